// Stand-in for the ByteDance GroMore mediation SDK, which no registry serves. Only the members the
// app calls; no ad is ever available: every load reports a failure through the caller's callback.
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
