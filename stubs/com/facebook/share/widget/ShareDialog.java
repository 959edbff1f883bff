// Stand-in for the Facebook SDK's ShareDialog, which can't be had here: every share is posted and gets a new post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {

    private static final AtomicLong lastPostId = new AtomicLong(System.currentTimeMillis());

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Reports success on the main looper, as the dialog's result would come back. */
    public void show(ShareOpenGraphContent content) {
        // content is ignored and no dialog opens, unlike the SDK.
        final FacebookCallback<Sharer.Result> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null)
                callback.onSuccess(new Sharer.Result(String.valueOf(lastPostId.incrementAndGet())));
        });
    }
}
