// Stand-in for the Facebook SDK's ShareDialog. show(content) records the content and starts an activity
// for result (request 64207); the answer comes back through CallbackManager.onActivityResult to the
// callback registered on this dialog and is "cancelled" unless a test queued a result with
// setNextShareResult / setNextShareError. The static show(activity, content) helper invokes no callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    // Without the Facebook app a link can still be shared on the web, a photo cannot.
    private static final Map<Class<?>, Boolean> canShow = new HashMap<>();
    private static final List<Object> shared = new ArrayList<>();
    private static String nextPostId;
    private static String nextError;

    static {
        reset();
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, (resultCode, data) -> {
            String postId;
            String error;
            synchronized (ShareDialog.class) {
                postId = nextPostId;
                error = nextError;
                nextPostId = null;
                nextError = null;
            }
            if (error != null) callback.onError(new FacebookException(error));
            else if (resultCode == Activity.RESULT_OK && postId != null) callback.onSuccess(new Sharer.Result(postId));
            else callback.onCancel();
            return true;
        });
    }

    public static synchronized boolean canShow(Class<?> contentType) {
        return Boolean.TRUE.equals(canShow.get(contentType));
    }

    public void show(ShareLinkContent content) {
        start(activity, content, true);
    }

    public void show(SharePhotoContent content) {
        start(activity, content, true);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        start(activity, content, false);
    }

    public static void show(Activity activity, SharePhotoContent content) {
        start(activity, content, false);
    }

    private static void start(Activity activity, Object content, boolean forResult) {
        synchronized (ShareDialog.class) {
            shared.add(content);
        }
        if (forResult) {
            activity.startActivityForResult(new Intent(ACTION_SHARE), CallbackManagerImpl.SHARE_REQUEST_CODE);
        } else {
            activity.startActivity(new Intent(ACTION_SHARE));
        }
    }

    /** Stand-in only: what canShow answers for a content class. */
    public static synchronized void setCanShow(Class<?> contentType, boolean value) {
        canShow.put(contentType, value);
    }

    /** Stand-in only: the next share result with RESULT_OK is a success with this post id. */
    public static synchronized void setNextShareResult(String postId) {
        nextPostId = postId;
        nextError = null;
    }

    /** Stand-in only: the next share result is an error. */
    public static synchronized void setNextShareError(String message) {
        nextError = message;
        nextPostId = null;
    }

    /** Stand-in only: contents passed to show(), oldest first. */
    public static synchronized List<Object> getSharedContent() {
        return new ArrayList<>(shared);
    }

    /** Stand-in only. */
    public static synchronized void reset() {
        canShow.clear();
        canShow.put(ShareLinkContent.class, true);
        canShow.put(SharePhotoContent.class, false);
        shared.clear();
        nextPostId = null;
        nextError = null;
    }
}
