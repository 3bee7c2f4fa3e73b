/*
 * Implements c_2 with all eleven methods left empty, so an instance ignores every call and a
 * subclass overrides only the ones it needs. The overloads differ only in whether an e, an f or an
 * i comes first, and none reads its arguments.
 */
package com.scwang.smartrefresh.layout.g;

import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.b.b_2;

public class g implements c_2 {

    @Override
    public void a(e footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void a(e footer, boolean success) {

    }

    @Override
    public void a(e footer, boolean isPercentMode, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void a(f header, int headerHeight, int extendHeight) {

    }

    @Override
    public void a(f header, boolean success) {

    }

    @Override
    public void a(f header, boolean isPercentMode, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void a(i layout) {

    }

    @Override
    public void a(i refreshLayout, b_2 oldState, b_2 newState) {

    }

    @Override
    public void b(e footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void b(f header, int headerHeight, int extendHeight) {

    }

    @Override
    public void b(i layout) {

    }
}
