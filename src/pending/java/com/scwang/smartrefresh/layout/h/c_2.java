/*
 * Lets a listener follow AppBarLayout offsets inside a CoordinatorLayout. The public method acts
 * only on a CoordinatorLayout: it calls kernel.a().f(false), then registers a callback on each
 * direct AppBarLayout child; nested bars are not searched. Anything thrown is swallowed.
 */
package com.scwang.smartrefresh.layout.h;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.h;

public class c_2 {

    public static void a(View view, h kernel, final com.scwang.smartrefresh.layout.g.a_2 listener) {
        try {
            if (view instanceof CoordinatorLayout) {
                ViewGroup content = (ViewGroup) view;
                kernel.a().f(false);
                a(content, listener);
            }
        } catch (Throwable ignored){}
    }

    private static void a(ViewGroup group, final com.scwang.smartrefresh.layout.g.a_2 listener) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout)child).a(new AppBarLayout.c_2() {
                    @Override
                    public void a(AppBarLayout appBarLayout, int verticalOffset) {
                        // Start means an offset of 0 or more. End is reached once the offset hits
                        // minus the total range, e.g. range 200 and offset -200. With range 0,
                        // both hold at once.
                        boolean isAtStart = verticalOffset >= 0;
                        boolean isAtEnd = appBarLayout.getTotalScrollRange() + verticalOffset <= 0;
                        listener.a(isAtStart, isAtEnd);
                    }
                });
            }
        }
    }
}
