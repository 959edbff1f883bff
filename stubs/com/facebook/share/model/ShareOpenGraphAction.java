// Stand-in for the Facebook SDK's ShareOpenGraphAction, which can't be had here.
package com.facebook.share.model;

public final class ShareOpenGraphAction {

    public static class Builder {

        /**
         * These setters drop their arguments, so build() gives an empty action, unlike the SDK.
         */
        public Builder setActionType(String actionType) {
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction();
        }
    }
}
