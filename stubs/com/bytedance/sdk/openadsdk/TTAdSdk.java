// Stand-in for the ByteDance CSJ (Pangle) ad SDK, which no registry serves. Only the members the app
// calls; no ad is ever available: every load reports an error through the caller's own callback.
package com.bytedance.sdk.openadsdk;

/** Entry point: its ad manager's loaders answer every request with "not available". */
public final class TTAdSdk {
    /** Error code reported for every request: no ad network is reachable. */
    private static final int ERROR_NOT_AVAILABLE = -1;

    private static final TTAdNative NATIVE = (slot, listener) ->
            listener.onError(ERROR_NOT_AVAILABLE, "ad SDK not available");

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return context -> NATIVE;
    }
}
