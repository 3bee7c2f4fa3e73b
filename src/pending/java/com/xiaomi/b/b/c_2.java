/*
 * A task that, when run, builds an am from the owner's e and g fields and passes it to a.b's
 * execute method.
 */
package com.xiaomi.b.b;

import com.xiaomi.push.am;

class c_2 implements Runnable {
    final b_2 a;

    c_2(b_2 owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        am pushJob = new am(a.e, a.g);
        a.b.execute(pushJob);
    }
}
