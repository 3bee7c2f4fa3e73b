// Stand-in for the ByteDance CSJ (Pangle) ad SDK, which no registry serves. Only the members the app
// calls; no ad is ever available: every load reports an error through the caller's own callback.
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for. */
public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
