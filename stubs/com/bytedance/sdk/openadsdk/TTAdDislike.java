// Stand-in for the ByteDance CSJ (Pangle) ad SDK, which no registry serves. Only the members the app
// calls; no ad is ever available: every load reports an error through the caller's own callback.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
