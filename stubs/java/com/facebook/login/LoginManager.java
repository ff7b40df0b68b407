// Stand-in for the Facebook SDK's LoginManager. A login starts an activity for result (request 64206);
// the answer comes back through CallbackManager.onActivityResult and is "cancelled" unless a test
// queued a result with setNextLoginResult / setNextLoginError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    private static LoginManager instance;
    private static AccessToken nextToken;
    private static String nextName;
    private static String nextError;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** Stand-in only: the next login result with RESULT_OK is a success for this user. */
    public static synchronized void setNextLoginResult(String token, String userId, String name) {
        nextToken = new AccessToken(token, userId, null);
        nextName = name;
        nextError = null;
    }

    /** Stand-in only: the next login result is an error. */
    public static synchronized void setNextLoginError(String message) {
        nextError = message;
        nextToken = null;
    }

    /** Stand-in only: drops queued results and the current token and profile. */
    public static synchronized void reset() {
        nextToken = null;
        nextName = null;
        nextError = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onResult(resultCode, callback));
    }

    private boolean onResult(int resultCode, FacebookCallback<LoginResult> callback) {
        AccessToken token;
        String name;
        String error;
        synchronized (LoginManager.class) {
            token = nextToken;
            name = nextName;
            error = nextError;
            nextToken = null;
            nextName = null;
            nextError = null;
        }
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(name == null ? null : new Profile(token.getUserId(), name));
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
