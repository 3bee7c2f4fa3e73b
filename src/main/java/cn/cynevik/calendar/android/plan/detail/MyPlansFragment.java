/*
 * Shows the plans of one category as a tabbed pager of plan lists, with a top bar that switches
 * between a browse mode and a multi-select operate mode. The category id, title, editable flag and
 * icon type arrive as arguments from newInstance and are read back in onActivityCreated. The
 * edit/cancel label flips the bar and tells the current page's SingleTypePlanFragment to toggle
 * its select mode. The operate buttons forward to that same page. The fragment listens on the
 * event bus between onActivityCreated and onDestroy, retitling on category updates and finishing
 * the host activity on a PlaceholderPlan event.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.calendar.fragment.ViewPagerHelper;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity;
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity;
import cn.cynevik.calendar.android.plan.adapter.PlanTypePagerAdapter;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;
import cn.cynevik.calendar.android.plan.event.PlaceholderPlan;
import cn.cynevik.calendar.android.plan.event.PlanCategoryWrapper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 计划列表外层fragment
 */
public final class MyPlansFragment extends BaseFragment implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    /**
     * Static holder mirroring a Kotlin companion object, so callers build the fragment through
     * MyPlansFragment.Companion.newInstance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Category id from the arguments. It is handed to the pager adapter, compared with the special
     * ids to hide the add button, and passed to the edit-category and plan-detail screens.
     */
    private long cateId;
    /**
     * Decides in setupViews whether the settings icon that opens category editing is shown, so it
     * must be read before setupViews runs.
     */
    private boolean editable;
    /**
     * The initializer is always overwritten in onActivityCreated, with the argument or 0 when
     * there is no Bundle. The value is later stored as the sort order of the category sent to
     * PlanDetailActivity.
     */
    private int cateIconType = -110;
    /**
     * Replaced by applyTheme with the theme's top bar color, or with colorPrimary when no theme
     * attributes are given.
     */
    private int themeColor = ContextExtensionsKt.getColor(R.color.colorPrimary);

    public static final class Companion {

        private Companion() {
        }

        /**
         * The keys written here must match the keys read in onActivityCreated exactly. A
         * mismatched key silently falls back to 0, false or the default title.
         */
        public final MyPlansFragment newInstance(long cateId, String cateTitle, boolean editable,
                                                 int cateIconType) {
            MyPlansFragment fragment = new MyPlansFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("cate_id", cateId);
            bundle.putString("cate_title", cateTitle);
            bundle.putBoolean("cate_editable", editable);
            bundle.putInt("cate_icon_type", cateIconType);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_plans_layout;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration must precede any posted PlanCategoryWrapper or PlaceholderPlan event for
        // the subscribers below to fire, and is undone in onDestroy.
        ContextExtensionsKt.registerEventBus(this);
        Bundle bundle = getArguments();
        // Bundle getters return 0, false or null for absent keys. So with no arguments at all the
        // id and icon type become 0, editable becomes false, and the title falls through to the
        // plan_my_title string.
        cateId = bundle != null ? bundle.getLong("cate_id") : 0;
        bundle = getArguments();
        cateIconType = bundle != null ? bundle.getInt("cate_icon_type") : 0;
        bundle = getArguments();
        editable = bundle != null && bundle.getBoolean("cate_editable");
        bundle = getArguments();
        String title = bundle != null ? bundle.getString("cate_title") : null;
        if (title == null) {
            title = ContextExtensionsKt.getString(R.string.plan_my_title);
        }
        setTitle(title);
        // Runs after the arguments are read because it shows or hides the settings icon from
        // editable.
        setupViews();

        // The TabLayout is bound before the adapter exists. It builds its tabs from the pager's
        // adapter once the adapter is set two lines later.
        getTabLayout().setupWithViewPager(getPlanPager());
        getTabLayout().addOnTabSelectedListener(this);
        // Keeps up to five pages on each side of the current one alive, so swiping does not
        // recreate the child plan lists.
        getPlanPager().setOffscreenPageLimit(5);
        // Uses the manager this fragment belongs to, which is null when the fragment is detached,
        // and the adapter gets the category id to fill its pages.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            throw new NullPointerException();
        }
        getPlanPager().setAdapter(new PlanTypePagerAdapter(fragmentManager, cateId));
        getPlanPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getTvRight().setText(ContextExtensionsKt.getString(R.string.plan_detail_edit));
                ViewExtensionsKt.show(getIvLeft());
                ViewExtensionsKt.hide(getTvLeft());
                ViewExtensionsKt.hide(getLlOperate());
                ViewExtensionsKt.show(getTabLayout());
            }
        });

        View mRootView = getView();
        if (mRootView != null) {
            FloatingActionButton button = (FloatingActionButton) mRootView.findViewById(R.id.add_plan);
            if (button != null) {
                Long defaultId = SpecialCategoryIds.ID_DEFAULT;
                Long allId = SpecialCategoryIds.ID_ALL;
                // The add button stays hidden for the default and the all categories. The null
                // checks are needed because the special ids are boxed Long values.
                if ((defaultId != null && cateId == defaultId.longValue())
                        || (allId != null && cateId == allId.longValue())) {
                    ViewExtensionsKt.hide(button);
                }
                // Captures the resolved title, possibly the default string, for use inside the
                // click listener.
                final String cateTitle = title;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            throw new NullPointerException();
                        }
                        // Builds a category carrying this fragment's id, icon type (as sort order)
                        // and title. It is handed to PlanDetailActivity as the last launcher
                        // argument, with the other arguments null and false.
                        PlanCategory category = new PlanCategory();
                        category.setId(cateId);
                        category.setSortOrder(cateIconType);
                        category.setName(cateTitle);
                        PlanDetailActivity.launcher.start(activity, null, null, false, category);
                    }
                });
            }
        }

    }

    /**
     * Sets up browse mode: back icon and edit label visible, select-all label hidden, settings
     * icon depending on editable. It then wires every bar button.
     */
    private void setupViews() {
        ViewExtensionsKt.show(getIvLeft());
        ViewExtensionsKt.show(getTvRight());
        ViewExtensionsKt.hide(getTvLeft());
        if (editable)
            ViewExtensionsKt.show(getIvRight());
        else
            ViewExtensionsKt.hide(getIvRight());
        getIvRight().setImageResource(R.drawable.ic_nav_setting);
        getTvRight().setText(ContextExtensionsKt.getString(R.string.plan_detail_edit));
        getTvLeft().setText(ContextExtensionsKt.getString(R.string.plan_list_choose_all));

        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is the mode flag. Any change to these strings or to where
                // they are set must keep this comparison, resetOperateBar and the page listener in
                // agreement.
                if (getTvRight().getText().equals(ContextExtensionsKt.getString(R.string.plan_detail_edit))) {
                    //显示操作按钮
                    getTvRight().setText(ContextExtensionsKt.getString(R.string.cancel));
                    ViewExtensionsKt.hide(getIvLeft());
                    ViewExtensionsKt.show(getTvLeft());
                    ViewExtensionsKt.show(getLlOperate());
                    ViewExtensionsKt.hide(getTabLayout());

                } else {
                    //关闭操作按钮
                    getTvRight().setText(ContextExtensionsKt.getString(R.string.plan_detail_edit));
                    ViewExtensionsKt.show(getIvLeft());
                    ViewExtensionsKt.hide(getTvLeft());
                    ViewExtensionsKt.hide(getLlOperate());
                    ViewExtensionsKt.show(getTabLayout());
                }

                // The select mode of the visible page is toggled after the bar is swapped. If the
                // current page is not a SingleTypePlanFragment, only the bar changes.
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.toggleSelectMode();
                }
            }
        });
        // Opens the category editor for this category. A detached fragment throws here because
        // there is no activity.
        getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }
                PlanEditCategoryActivity.launcher.start(activity, cateId);
            }
        });
        // Select-all, like the operate buttons below, acts only on the page currently shown in the
        // pager.
        getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.selectAll();
                }
            }
        });
        // Marks the current page's selected plans done. The next three listeners delegate to that
        // page the same way to mark them undone, delete them or move them.
        getTvFinished().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.markSelectedDone();
                }
            }
        });
        getTvUnfinished().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.markSelectedUndone();
                }
            }
        });
        getTvDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.deleteSelected();
                }
            }
        });
        getTvMove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ViewPagerHelper.getCurrentFragment(getPlanPager());
                if (fragment instanceof SingleTypePlanFragment) {
                    SingleTypePlanFragment singleTypePlanFragment = (SingleTypePlanFragment) fragment;
                    singleTypePlanFragment.moveSelected();
                }
            }
        });
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String pageTag) {
        themeColor = attrs != null ? attrs.getPageTopBarColor() : ContextExtensionsKt.getColor(R.color.colorPrimary);
        return super.applyTheme(attrs, pageTag);
    }

    /**
     * Puts the top bar back in browse mode without calling anything on the pages, so the caller
     * handles any page-side select mode.
     */
    public void resetOperateBar() {
        //关闭操作按钮
        getTvRight().setText(ContextExtensionsKt.getString(R.string.plan_detail_edit));
        ViewExtensionsKt.show(getIvLeft());
        ViewExtensionsKt.hide(getTvLeft());
        ViewExtensionsKt.hide(getLlOperate());
        ViewExtensionsKt.show(getTabLayout());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPlanCategoryUpdate(PlanCategoryWrapper event) {
        setTitle(event.getCategory().getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPlanCategoryDelete(PlaceholderPlan event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onActivityCreated so the bus stops delivering to a
        // destroyed fragment.
        super.onDestroy();
        ContextExtensionsKt.unregisterEventBus(this);
    }

    /**
     * Each of these lazy lookups runs findViewById once, on first use, and keeps the result for
     * the fragment instance. First use must come after the view exists, or getView() is null and
     * the lookup throws.
     */
    private final Lazy ivLeftDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.iv_left);
        }
    });

    private ImageButton getIvLeft() {
        return (ImageButton) ivLeftDelegate.getValue();
    }

    private final Lazy tvRightDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_right);
        }
    });

    private TextView getTvRight() {
        return (TextView) tvRightDelegate.getValue();
    }

    private final Lazy tvLeftDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_left);
        }
    });

    private TextView getTvLeft() {
        return (TextView) tvLeftDelegate.getValue();
    }

    private final Lazy ivRightDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            // The settings icon is looked up under the iv_right2 id, not iv_right.
            return getView().findViewById(R.id.iv_right2);
        }
    });

    private ImageView getIvRight() {
        return (ImageView) ivRightDelegate.getValue();
    }

    private final Lazy tvFinishedDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_finished);
        }
    });

    private TextView getTvFinished() {
        return (TextView) tvFinishedDelegate.getValue();
    }

    private final Lazy tvUnfinishedDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_unfinished);
        }
    });

    private TextView getTvUnfinished() {
        return (TextView) tvUnfinishedDelegate.getValue();
    }

    private final Lazy tvDeleteDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_delete);
        }
    });

    private TextView getTvDelete() {
        return (TextView) tvDeleteDelegate.getValue();
    }

    private final Lazy tvMoveDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tv_move);
        }
    });

    private TextView getTvMove() {
        return (TextView) tvMoveDelegate.getValue();
    }

    private final Lazy llOperateDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            // Container holding the finished, unfinished, delete and move buttons. It is shown
            // only in operate mode, while the tabs are hidden.
            return getView().findViewById(R.id.ll_operate);
        }
    });

    private View getLlOperate() {
        return (View) llOperateDelegate.getValue();
    }

    private final Lazy tabLayoutDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            return getView().findViewById(R.id.tab_layout);
        }
    });

    private TabLayout getTabLayout() {
        return (TabLayout) tabLayoutDelegate.getValue();
    }

    private final Lazy planPagerDelegate = LazyKt.lazy(new Function0<View>() {
        @Override
        public View invoke() {
            // The pager whose current page receives every operate action through
            // ViewPagerHelper.getCurrentFragment.
            return getView().findViewById(R.id.plan_pager);
        }
    });

    private ViewPager getPlanPager() {
        return (ViewPager) planPagerDelegate.getValue();
    }

}
