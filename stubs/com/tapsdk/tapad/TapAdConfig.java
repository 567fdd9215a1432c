// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

/**
 * The stand-in serves no real ads, so it reads none of the config's values.
 */
public class TapAdConfig {
    public static class Builder {
        public Builder withMediaId(long mediaId) {
            return this;
        }

        public Builder withMediaName(String mediaName) {
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig();
        }
    }
}
