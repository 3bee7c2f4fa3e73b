/*
 * A Runnable that hands run straight to the aj given to its constructor, which also stores the b_2
 * owner.
 */
package com.xiaomi.b.b;

import com.xiaomi.push.aj;

class e implements Runnable {
    final b_2 b;
    final aj a;

    e(b_2 taskOwner, aj runnable) {
        this.b = taskOwner;
        this.a = runnable;
    }

    @Override
    public void run() {
        a.run();
    }
}
