// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves. Only the members the
// app calls; the app never receives one, since no ad is ever available.
package com.qq.e.ads.nativ;

/** A loaded native ad. */
public interface NativeUnifiedADData {
    boolean isValid();
}
