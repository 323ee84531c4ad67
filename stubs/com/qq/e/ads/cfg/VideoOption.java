// Stand-in for the ad SDK's VideoOption (com.qq.e, not served here): video ad settings built with a Builder; no ad is
// ever shown, so it keeps none.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
