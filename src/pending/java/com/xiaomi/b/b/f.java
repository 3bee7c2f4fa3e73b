/*
 * A Runnable that hands run straight to the ak given to its constructor, which also stores the b_2
 * owner.
 */
package com.xiaomi.b.b;

import com.xiaomi.push.ak;

class f implements Runnable {
    final b_2 b;
    final ak a;

    f(b_2 taskOwner, ak runnable) {
        this.b = taskOwner;
        this.a = runnable;
    }

    @Override
    public void run() {
        a.run();
    }
}
