package cn.cynevik.calendar.android.base;

/**
 * 基类search容器activity
 */
public abstract class BaseSearchActivity<T extends BaseFragment> extends BaseFragmentContainerActivity<T> {

    /**
     * Left empty, so the container's ActivityUtils.initStatusBar call never runs here.
     */
    @Override
    protected void initSystemBar() {
    }

}
