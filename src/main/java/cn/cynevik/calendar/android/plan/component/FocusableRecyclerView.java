/*
 * A RecyclerView that, once listening is switched on, reacts to changes in the Activity content
 * view's height on every global layout. It resizes the root layout, its own height and the bottom
 * view's margin. The first callback only records a baseline; later callbacks compare against it.
 * It needs an Activity context and a FrameLayout with id root_layout, and onGlobalLayout uses
 * bottomView directly, so setBottomView must be called before listening starts.
 */
package cn.cynevik.calendar.android.plan.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 根据内容视图高度的变化调整根布局和自身的高度
 */
public class FocusableRecyclerView extends RecyclerView implements
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 根布局，即 R.id.root_layout
     */
    private FrameLayout rootLayout;
    /**
     * 屏幕内容视图，通过 findViewById(android.R.id.content) 获得
     */
    private View contentView;
    /**
     * Content height minus this view's first measured height, fixed on the first layout callback.
     */
    private int heightDiff;
    private int statusBarHeight;
    private int screenHeight;
    /**
     * First non-zero height from onSizeChanged; later size changes do not overwrite it.
     */
    private int initialHeight;
    private View bottomView;
    /**
     * 0 marks that the first layout callback has not run yet.
     */
    private int contentHeight = 0;

    public FocusableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The cast requires the view to be created with an Activity context.
        contentView = ((Activity) getContext()).findViewById(android.R.id.content);
        rootLayout = (FrameLayout) contentView.findViewById(R.id.root_layout);

        // 计算屏幕的真实高度
        WindowManager wm = ((Activity) getContext()).getWindowManager();
        Point displaySize = new Point();
        // getRealSize includes the system bars, unlike the usable display size.
        wm.getDefaultDisplay().getRealSize(displaySize);
        screenHeight = displaySize.y;

        // 计算状态栏高度
        statusBarHeight = ActivityUtils.getStatusBarHeight(getContext());
    }

    public void setLayoutListening(boolean listening) {
        // Removing first means calling this twice with true still registers the listener only
        // once.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (listening) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public void setBottomViewMargin(int margin) {
        if (bottomView == null) {
            return;
        }
        bottomView.setVisibility(VISIBLE);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
        // Only changes the existing params object; no setLayoutParams call follows here.
        flp.bottomMargin = margin;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // 只有 QuickOperateEditText 才执行 Focus 操作
        if(focused instanceof QuickOperateEditText)
            super.requestChildFocus(child , focused);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (initialHeight == 0) {
            initialHeight = h;
        }
    }

    @Override
    public void onGlobalLayout() {
        // First callback: stores the baseline only. For example, content 1800 and initialHeight
        // 1500 give heightDiff 300.
        if (contentHeight == 0) {
            contentHeight = contentView.getHeight();
            heightDiff = contentHeight - initialHeight;
            return;
        }

        int height = contentView.getHeight();
        // 内容视图高度小于屏幕高度时，将根布局高度设为屏幕高度减去状态栏高度
        if (height < screenHeight) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // The guard keeps each callback from setting params again, because setLayoutParams
            // triggers another layout pass and therefore another callback.
            if (params.height != screenHeight - statusBarHeight) {
                params.height = screenHeight - statusBarHeight;
                rootLayout.setLayoutParams(params);
                bottomView.setVisibility(View.GONE);
            }
        } else {
            // 否则将根布局高度恢复为屏幕高度
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // Compares the content height against the current params height, not against
            // screenHeight.
            if (contentView.getHeight() != params.height) {
                params.height = screenHeight;
                rootLayout.setLayoutParams(params);
                bottomView.setVisibility(View.GONE);
            }
        }

        if (contentHeight != contentView.getHeight()) {
            contentHeight = contentView.getHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            // This view keeps the same gap to the content. For example, content shrinking to 1100
            // with heightDiff 300 gives 800.
            params.height = contentView.getHeight() - heightDiff;
            setLayoutParams(params);
            if (contentView.getHeight() < (screenHeight - statusBarHeight)) {
                // For example, screen 2000, status bar 60 and content 1100 give a margin of 840.
                setBottomViewMargin(screenHeight - contentView.getHeight() - statusBarHeight);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }


}
