/*
 * Hosts the SDK login pages in a container driven by MiddleManager. initParam keeps the launch
 * extras, and initView uses them to choose the opening pages. A "phone" extra opens
 * LoginSelectView, LoginView and LoginPhoneView in turn. A "page" extra opens LoginView or
 * LoginPhoneView, and with neither extra the choice depends on whether any saved accounts are
 * listed. Permission and activity results are forwarded to MPermissionUtils and FBUtil. updateUI
 * posts a token to the login URL on a background thread; on success it stores the user in Global
 * and the local database, then finishes.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.NetWorkUtils;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.Permission.MPermissionUtils;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private int RC_SIGN_IN = 1;

	private RelativeLayout ii_middle;

	private Bundle bundle;

	@Override
	public void initParam(Bundle savedInstanceState) {

		// The argument is the Intent extras passed in by BaseActivity.onCreate, not saved instance
		// state, and may be null.
		this.bundle = savedInstanceState;

		if (savedInstanceState != null) {

			// Only the key's presence matters; alpha 00 makes the window background fully
			// transparent.
			if (savedInstanceState.containsKey("Transparent")) {
				getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
			}

		}

	}

	@Override
	public int bindLayout() {
		return getResId("layout", "ralvenor_activity_login");
	}

	@Override
	public void initView(View view) {

		// FBUtil is created only when getLg_fb() returns 1.
		if (Global.getInstance().getLg_fb() == 1) {
			FBUtil.getInstance().create();
		}

		ii_middle = (RelativeLayout) findViewById(getResId("id", "ii_middle"));

		MiddleManager.getInstance().setMiddle(ii_middle);

		// Opens LoginSelectView, LoginView and LoginPhoneView in that order. Only on this path is
		// LoginView given isBackHide false, and LoginPhoneView receives the phone from the extras.
		if (bundle != null && bundle.containsKey("phone")) {

			MiddleManager.getInstance().changeUI(LoginSelectView.class);

			Bundle loginBundle = new Bundle();
			loginBundle.putBoolean("isBackHide", false);
			MiddleManager.getInstance().changeUI(LoginView.class, loginBundle);

			Bundle phoneBundle = new Bundle();
			phoneBundle.putString("phone", this.bundle.getString("phone"));
			MiddleManager.getInstance().changeUI(LoginPhoneView.class, phoneBundle);

		} else if (bundle != null && bundle.containsKey("page")) {

			int page = bundle.getInt("page");

			Bundle bdl = new Bundle();

			// Only page values 1 and 2 open a page; any other value leaves the container empty.
			switch (page) {
			case 1:
				bdl.putBoolean("isBackHide", true);
				MiddleManager.getInstance().changeUI(LoginView.class, bdl);
				break;

			case 2:
				MiddleManager.getInstance().changeUI(LoginPhoneView.class);
				break;
			}

		} else {

			// Saved accounts that the selection page lists lead to it. With none, the login page
			// opens with back hidden.
			if (!LoginSelectView.listedRows().isEmpty()) {

				MiddleManager.getInstance().changeUI(LoginSelectView.class);

			} else {

				Bundle bdl = new Bundle();
				bdl.putBoolean("isBackHide", true);
				MiddleManager.getInstance().changeUI(LoginView.class, bdl);
			}

		}
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void setListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared MiddleManager is cleared, and the container is emptied and released, after
		// super.onDestroy has closed the wait dialog.
		MiddleManager.getInstance().clear();
		ii_middle.removeAllViews();
		ii_middle = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed only when goBack returns true; every other case returns false without
		// calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (MiddleManager.getInstance().goBack()) {

				return true;
			}

		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Permission results reach MPermissionUtils before the framework's handling.
		MPermissionUtils.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	// 如果需要在Activity中处理回调，需要加这段。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is passed to FBUtil before super, whatever the request code.
		FBUtil.getInstance().onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null token does nothing. Otherwise the request is built and sent on a new thread.
	 * CallBackUtil posts onResponse and onFailure to the main looper, so the dialog, toast and
	 * finish calls inside them run on the UI thread.
	 */
	private void updateUI(final String token) {
		if (token != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Fields such as ext, ad_id, create_unique and system are sent as empty
					// strings. AppUtil.createLinkStringByGet turns the map into the POST body.
					Map<String, Object> params = new HashMap<String, Object>();

					params.put("sdk", "google");
					params.put("app_id", Global.getInstance().getAppId());
					params.put("channel_id", Global.getInstance().getChannel_id());
					params.put("token", token);
					params.put("ext", "");
					params.put("imei_idfa", OtherUtils.getIMEI(LoginActivity.this));
					params.put("phone_model", Global.getInstance().getPhoneModel());
					params.put("sys_ver", Global.getInstance().getSysVer());
					params.put("platform", "android");
					params.put("ad_id", "");
					params.put("create_unique", "");
					params.put("system", "");
					params.put("network", NetWorkUtils.getAPNType(LoginActivity.this));
					params.put("uuid", OtherUtils.getUuid(LoginActivity.this));

					HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
						@Override
						public void onResponse(String response) {
							try {

								JSONObject json = new JSONObject(response);

								// token and user_id use get calls, which throw JSONException when
								// missing and land in the catch. is_new, nick and name use opt
								// calls, which fall back to 0 or "". data is already known to
								// exist once the first line succeeds.
								String token = json.getJSONObject("data").getString("token");
								String user_id = json.getJSONObject("data").getString("user_id");
								int is_new = json.optJSONObject("data").optInt("is_new");
								String nick = json.optJSONObject("data").optString("nick");
								String name = json.optJSONObject("data").optString("name");
								// When is_new is 1, a completed-registration event is logged to
								// both Facebook App Events and Firebase Analytics, with UserId as
								// a parameter.
								if (is_new == 1) {
									AppEventsLogger logger = AppEventsLogger.newLogger(LoginActivity.this);
									logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
									Bundle bundle = new Bundle();
									bundle.putString("UserId", String.valueOf(user_id));
									TzService.getInstance().mFirebaseAnalytics.logEvent("complete_registration", bundle);
								}
								// Global is updated and auto-login turned on before the login
								// record is saved and the dialog shown.
								Global.getInstance().setIs_new(is_new);
								Global.getInstance().setToken(token);
								Global.getInstance().setUser_id(user_id);
								Global.getInstance().setNick(nick);
								Global.getInstance().setUserName(name);
								SDKInfo.setAutoLogin(LoginActivity.this, true);

								// The saved record keeps the token, user id and login time in
								// milliseconds.
								LoginInfo info = new LoginInfo();
								info.setToken(token);
								info.setSdk("google");
								info.setUser_id(user_id);
								info.setLogin_time(System.currentTimeMillis());
								UserDbHelper.getInstance().saveData(info);

								SDKInfo.sdkLog(LoginActivity.this, 31, "");

								// The dialog is shown on TzService's activity rather than this
								// one, since this activity finishes right after. It is skipped
								// when no login callback is registered.
								if (TzService.getInstance().getLoginCall() != null) {

									new AutoLoginDialog(TzService.getInstance().activity,
											TzService.getInstance().getLoginCall(),
											null).show();

								}

								LoginActivity.this.finish();

							} catch (JSONException e) {
								// On a parse failure two sdkLog codes are sent, and the activity
								// stays open.
								e.printStackTrace();
								SDKInfo.sdkLog(LoginActivity.this,
										823, "");
								SDKInfo.sdkLog(LoginActivity.this,
										32, "");
							}
						}

						@Override
						public void onFailure(int status, String message) {
							// The server message is shown as a long toast, and the activity stays
							// open.
							ToastUtil.toastLongMessage(LoginActivity.this,
									message);
							SDKInfo.sdkLog(LoginActivity.this,
									32, "");
						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
