/*
 * A task that, when run, builds an am from the owner's e and h fields and passes it to a.b's
 * execute method.
 */
package com.xiaomi.b.b;

import com.xiaomi.push.am;

class d implements Runnable {
    final b_2 a;

    d(b_2 owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        am pushJob = new am(a.e, a.h);
        a.b.execute(pushJob);
    }
}
