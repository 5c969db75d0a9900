// Stand-in for Connect SDK (no registry serves it): a media file for the TV to fetch and play.
package com.connectsdk.core;

public class MediaInfo {
    private final String url;

    MediaInfo(Builder builder) {
        url = builder.url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        final String url;

        /**
         * The mime type and title are dropped here; Connect SDK keeps both.
         */
        public Builder(String url, String mimeType) {
            this.url = url;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
