// Stand-in for the ByteDance GroMore mediation SDK, which no registry serves. Only the members the
// app calls; no ad is ever available: every load reports a failure through the caller's callback.
package com.bytedance.msdk.api.v2.slot;

/** What a splash request asks for; kept only as a request description. */
public class GMAdSlotSplash {
    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setSplashPreLoad(boolean preload) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setTimeOut(int millis) {
            return this;
        }

        public Builder setSplashButtonType(int type) {
            return this;
        }

        public Builder setDownloadType(int type) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
