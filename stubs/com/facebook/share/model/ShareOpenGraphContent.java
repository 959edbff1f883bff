// Stand-in for the Facebook SDK's ShareOpenGraphContent, which can't be had here.
package com.facebook.share.model;

public final class ShareOpenGraphContent {

    public static class Builder {

        /**
         * These setters drop their arguments, so build() gives empty content, unlike the SDK.
         */
        public Builder setPreviewPropertyName(String previewPropertyName) {
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent();
        }
    }
}
