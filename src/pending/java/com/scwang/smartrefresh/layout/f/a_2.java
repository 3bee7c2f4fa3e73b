/*
 * Abstract RelativeLayout that wraps a view so it can act as a g, forwarding g's methods to a
 * delegate x. Each forwarding method first checks that x is non-null and not this object, so a
 * self-delegating wrapper never calls back into itself. With no delegate, methods with results
 * fall back to 0, false, or a spinner style derived from the wrapped view's layout params. getView
 * exposes the wrapped view v, or this layout when nothing is wrapped, and equals compares by that
 * view.
 */
package com.scwang.smartrefresh.layout.f;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.c_2;

/**
 * 刷新组件包装
 */
public abstract class a_2 extends RelativeLayout implements g {

    /**
     * Delegate for forwarded calls; null when inflated or when the wrapped view does not implement
     * g.
     */
    protected g x;
    protected View v;
    /**
     * Cached spinner style; once set, it is returned without consulting the delegate or layout
     * params.
     */
    protected c_2 w;

    //<editor-fold desc="View">
    protected a_2(View wrapper) {
        // The wrapped view becomes the delegate too when it already implements g.
        this(wrapper, (wrapper instanceof g) ? (g) wrapper : null);
    }

    protected a_2(View wrapper, g wrapperHeader) {
        super(wrapper.getContext(), null, 0);
        this.v = wrapper;
        this.x = wrapperHeader;
    }

    /**
     * Inflation path: v, x and w stay null, so getView returns this and the forwarding methods do
     * nothing or return defaults.
     */
    protected a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean equals(Object obj) {
        // Any other g counts as equal when both getView calls return the same object.
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof g) {
            return getView() == ((g) obj).getView();
        }
        return false;
    }

    @Override
    public View getView() {
        return v == null ? this : v;
    }

    /**
     * 结束动画
     *
     * @param layout      包含此 Header 的 RefreshLayout 对象
     * @param success     加载成功或者失败 true or false
     * @return 返回延迟时间（当在结束尾部刷新之后想继续保持尾部一段时间继续展示，需要设置这个延迟参数）
     */
    @Override
    public int a(i layout, boolean success) {
        if (x != null && x != this) {
            return x.a(layout, success);
        }
        return 0;
    }

    /**
     * 设置主题颜色
     * @param colors 主题颜色数组
     */
    @Deprecated
    @Override
    public void setPrimaryColors(int... colors) {
        if (x != null && x != this) {
            x.setPrimaryColors(colors);
        }
    }
    //</editor-fold>


    //<editor-fold desc="RefreshComponent">

    @Override
    public c_2 getSpinnerStyle() {
        // Order: cached w, then the delegate's style (not cached), then a style stored in the
        // wrapped view's SmartRefreshLayout.c_2 params, then Scale when that view's height is 0 or
        // MATCH_PARENT, else Translate. So a MATCH_PARENT view with no stored style gets Scale,
        // and w keeps returning Scale even if its params change later.
        if (w != null) {
            return w;
        }
        if (x != null && x != this) {
            return x.getSpinnerStyle();
        }

        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c_2) {
                w = ((SmartRefreshLayout.c_2) lp).b;
                if (w != null) {
                    return w;
                }
            }
            if (lp != null && (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                return w = c_2.Scale;//拉伸平移
            }
        }

        return w = c_2.Translate;
    }

    @Override
    public void a(h kernel, int height, int extendHeight) {
        if (x != null && x != this) {
            x.a(kernel, height, extendHeight);
        } else if (v != null){
            // Without a delegate, calls kernel.a with this wrapper and the params' a field, but
            // only when the wrapped view's params are SmartRefreshLayout.c_2.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c_2) {
                SmartRefreshLayout.c_2 slp = (SmartRefreshLayout.c_2)lp;
                kernel.a(this, slp.a);
            }
        }
    }

    @Override
    public boolean a() {
        return x != null && x != this && x.a();
    }

    @Override
    public void a(float percent, int offset, int headerHeight) {
        if (x != null && x != this) {
            x.a(percent, offset, headerHeight);
        }
    }

    /**
     * 释放时
     */
    @Override
    public void a(boolean isPercentMode, float percent, int offset, int headerHeight, int extendHeight) {
        if (x != null && x != this) {
            x.a(isPercentMode, percent, offset, headerHeight, extendHeight);
        }
    }

    /**
     * 准备刷新
     */
    @Override
    public void a(i layout, int headerHeight, int extendHeight) {
        if (x != null && x != this) {
            x.a(layout, headerHeight, extendHeight);
        }
    }

    @Override
    public void b(i layout, int headerHeight, int extendHeight) {
        if (x != null && x != this) {
            x.b(layout, headerHeight, extendHeight);
        }
    }


    @Override
    public void a(i refreshLayout, b_2 oldState, b_2 newState) {
        if (x != null && x != this) {
            // In a com.scwang.smartrefresh.layout.e.b_2 wrapping an f, each state with s set is
            // replaced by its b(). In an e.c_2 wrapping an e, each state with r set is replaced by
            // its a(). Otherwise the states pass through unchanged.
            if (this instanceof com.scwang.smartrefresh.layout.e.b_2 && x instanceof f) {
                if (oldState.s) {
                    oldState = oldState.b();
                }
                if (newState.s) {
                    newState = newState.b();
                }
            } else if (this instanceof com.scwang.smartrefresh.layout.e.c_2 && x instanceof e){
                if (oldState.r) {
                    oldState = oldState.a();
                }
                if (newState.r) {
                    newState = newState.a();
                }
            }
            x.a(refreshLayout, oldState, newState);
        }
    }
    //</editor-fold>
}
