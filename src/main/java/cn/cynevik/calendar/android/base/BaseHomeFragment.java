package cn.cynevik.calendar.android.base;

/**
 * 通用主页fragment
 */
public abstract class BaseHomeFragment extends BaseMainFragment {

}
