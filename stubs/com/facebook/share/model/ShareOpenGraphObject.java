// Stand-in for the Facebook SDK's ShareOpenGraphObject, which can't be had here.
package com.facebook.share.model;

public final class ShareOpenGraphObject {

    public static class Builder {

        /**
         * Values are dropped here; the SDK's builder keeps them.
         */
        public Builder putString(String key, String value) {
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject();
        }
    }
}
