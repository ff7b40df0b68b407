/*
 * Wraps Google Sign-In. create builds one shared static GoogleSignInClient that requests id,
 * profile, email and an ID token for the server client id read from string resources. login signs
 * out any cached account and starts the sign-in screen with request code 111. The host must
 * forward onActivityResult, which turns the outcome into a call on the CallBack set by
 * registerCallback. registerCallback and create must run before login and result delivery, or the
 * callback or client is still null.
 */
package com.ralvenor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ralvenor.sdk.ui.service.TzService;

public class GoogleLoginUtil {
    private static GoogleLoginUtil googleLoginUtil;

    /**
     * Receives the sign-in outcome: onSuccess gets the signed-in account, and onError covers both
     * failures and results returned as cancelled.
     */
    public abstract static class CallBack {
        public abstract void onSuccess(GoogleSignInAccount googleSignInAccount);

        public abstract void onError();

        public abstract void onCancel();
    }

    //登录客户端
    public static GoogleSignInClient mGoogleSignInClient;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static GoogleLoginUtil getInstance() {
        if (googleLoginUtil == null) {
            synchronized (GoogleLoginUtil.class) {//锁定类对象
                if (googleLoginUtil == null) {
                    googleLoginUtil = new GoogleLoginUtil();
                }
            }
        }
        return googleLoginUtil;
    }


    public void create(Context context) {
        // The client is built only once, so later calls reuse the first client and its options.
        if (mGoogleSignInClient == null) {
            String mServerClientId = context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "server_client_id"));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .requestIdToken(mServerClientId)
                    .requestEmail()
                    .build();
            // The client is bound to TzService's activity, not to the context passed in.
            mGoogleSignInClient = GoogleSignIn.getClient(TzService.getInstance().activity, gso);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111, the one login uses, is handled. Other codes fall through
        // silently, so the host can forward every result.
        if (requestCode == 111 && resultCode != Activity.RESULT_CANCELED) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            Log.v("ralvenorSdk", "谷歌回调成功");
        } else if (requestCode == 111) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Log.v("ralvenorSdk", "谷歌回调失败，data：" + data);
            Log.v("ralvenorSdk", "谷歌回调失败，resultCode：" + resultCode);
            callBack.onError();
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, and its status code is logged
            // below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.v("ralvenorSdk", "获取谷歌参数成功");
            callBack.onSuccess(account);
        } catch (
                ApiException e) {
            Log.v("ralvenorSdk", "signInResult:failed code=" + e.getStatusCode());
            Log.v("ralvenorSdk", "获取谷歌参数不可用");
            callBack.onError();
        }
    }

    private CallBack callBack;

    public void registerCallback(CallBack callBack) {
        this.callBack = callBack;
    }

    public void login(Activity activity) {
        //退出谷歌账号，删除本地保存的谷歌登录信息，每次都重新登录谷歌
        if (GoogleSignIn.getLastSignedInAccount(TzService.getInstance().context) != null) {
            mGoogleSignInClient.signOut();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // This request code must stay equal to the 111 checked in onActivityResult.
        activity.startActivityForResult(signInIntent, 111);
    }
}
