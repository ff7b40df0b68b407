/*
 * Wraps Facebook login and sharing behind a lazy singleton. One CallbackManager, made by create(),
 * is shared by the login callback and the share dialog. The host activity must forward its
 * onActivityResult here so that manager can deliver results. The expected order is create, then
 * registerCallback or initFBShare, then logInWithReadPermissions or doShare. Outcomes reach the
 * caller through its CallBack or ShareCallBack.
 */
package com.ralvenor.sdk.utils.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralvenor.sdk.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;

public class FBUtil {
    private static FBUtil fbUtil;
    /**
     * Shared by login and share registration; stays null until create() runs.
     */
    private CallbackManager callbackManager;
    private ShareDialog fbShareDialog;

    public static FBUtil getInstance(){
        if(fbUtil==null){
            synchronized (FBUtil.class){
                if(fbUtil==null){
                    fbUtil = new FBUtil();
                }
            }
        }
        return fbUtil;
    }

    /**
     * Repeat calls keep the first manager, so callbacks already registered on it remain attached.
     */
    public void create(){
        if(callbackManager==null){
            callbackManager = CallbackManager.Factory.create();
        }
    }

    public void registerCallback(final CallBack callBack){
        // If create() has not run, nothing is registered and login results reach no callback.
        if(callbackManager!=null){
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The caller is notified first; updateUI only logs afterwards.
                    callBack.onSuccess(loginResult);
                    updateUI();
                }

                @Override
                public void onCancel() {
                    callBack.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    callBack.onError();
                }
            });
        }
    }

    /**
     * Logs the profile name and user id only when both a current access token and a current
     * profile exist; otherwise it does nothing.
     */
    private void updateUI() {
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();

        if(enableButtons && profile != null){
            Log.i("tianzongsdk","昵称："+profile.getName());
            Log.i("tianzongsdk","UserId："+AccessToken.getCurrentAccessToken().getUserId());
        }
    }

    /**
     * Does nothing until create() has run; without this forwarding, neither login nor share
     * callbacks fire.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logInWithReadPermissions(Activity activity){
        // A still-valid token is logged out first, so every call starts a fresh login that asks
        // only for public_profile.
        if (AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired()) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void initFBShare(Activity activity,final ShareCallBack callBack){
        // Each call builds a new dialog that replaces the earlier one, and doShare always uses the
        // latest.
        fbShareDialog = new ShareDialog(activity);
        fbShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callBack.onSuccess();
                String data = String.format("cc.game.emit('ON_SHARE_RESULT',{'result':'%d'});", 1);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
                String data = String.format("cc.game.emit('ON_SHARE_RESULT',{'result':'%d'});", 2);
            }

            @Override
            public void onError(FacebookException error) {
                callBack.onError();
                String data = String.format("cc.game.emit('ON_SHARE_RESULT',{'result':'%d'});", 3);
            }
        });
    }

    /**
     * Type 0 shares a link and type 1 shares a photo, through the dialog that initFBShare built, so
     * its callbacks fire. Any other type, or a dialog that cannot be shown, does nothing and fires no
     * callback.
     */
    public void doShare(Activity activity,int type,String contentUrl,String imagePath,String quote){
        // type 0: link share, type 1: photo share
        if(type==0){
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(contentUrl))
                        .setQuote(quote).build();
                fbShareDialog.show(linkContent);
            }
        }else if(type==1){
            if (ShareDialog.canShow(SharePhotoContent.class)) {

                // A missing image file shows a toast and returns before the dialog opens, so no
                // ShareCallBack method is called.
                File file = new File(imagePath);
                if(!file.exists()){
                    ToastUtil.toastLongMessage(activity, "Share IMG file no exists");
                    return;
                }
                // The whole image is decoded into memory as a Bitmap before being attached to the
                // photo content.
                Bitmap img  = BitmapFactory.decodeFile(imagePath);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(img)
                        .setCaption(quote)
                        .build();
                // The photo content also carries the content URL, and quote is used as the photo
                // caption.
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .setContentUrl(Uri.parse(contentUrl))
                        .addPhoto(photo)
                        .build();
                fbShareDialog.show(photoContent);

            }
        }
    }

    /**
     * Login outcome listener; onError passes on no details, because the FacebookException is not
     * handed over.
     */
    public static abstract class CallBack {
        public abstract void onSuccess(LoginResult loginResult);
        public abstract void onCancel();
        public abstract void onError();
    }

    /**
     * Share outcome listener, called from the dialog callback registered in initFBShare.
     */
    public static abstract class ShareCallBack {
        public abstract void onSuccess();
        public abstract void onCancel();
        public abstract void onError();
    }
}
