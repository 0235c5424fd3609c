/*
 * Stand-in for the Bilibili dynamic-share SDK's request (not served by any registry).
 */
package com.bilibili.bplus.followingshare.api.entity;

public class MediaRequest {
    public final String[] localImages;
    public final String inputContent;

    private MediaRequest(Builder builder) {
        this.localImages = builder.localImages;
        this.inputContent = builder.inputContent;
    }

    public static class Builder {
        private String[] localImages;
        private String inputContent;

        public Builder setLocalImages(String[] localImages) {
            this.localImages = localImages;
            return this;
        }

        public Builder setInputContent(String inputContent) {
            this.inputContent = inputContent;
            return this;
        }

        public MediaRequest build() {
            return new MediaRequest(this);
        }
    }
}
