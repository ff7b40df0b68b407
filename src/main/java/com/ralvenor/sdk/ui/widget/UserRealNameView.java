/*
 * Collects a real name and an ID number, posts them with the stored user id, token and channel id
 * from a background thread, and on success completes the pending login. A successful reply fires
 * the stored login callback, clears it, marks the login state, shows the round view, saves the
 * returned real_auth value and closes the screen. Closing dismisses the host dialog when one was
 * given and otherwise finishes the activity. onStart sets which close and switch-account controls
 * are visible, and touch handling hides the keyboard when a tap lands outside the focused field.
 */
package com.ralvenor.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.Tasks;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRealNameView extends BaseView {

	private Button btn_next;
	private ImageView ivClear;
	private EditText editUserName, editIdNumber;

	/**
	 * Set only by the two-argument constructor; when null, every close path finishes the activity
	 * instead, and keyboard hiding finds no focused view because focus is read only from this
	 * dialog.
	 */
	private Dialog dialog;
	private TextView tv_real_name_content;
	private boolean isClearHint = false;
	private LinearLayout liQiehuan;
	
	public UserRealNameView(Context context) {
		super(context);
	}
	public UserRealNameView(Context context, Dialog dialog) {
		super(context);
		this.dialog = dialog;
		SDKInfo.sdkLog(context, 815, "");
		SDKInfo.appLog(context, 162);
	}

	public UserRealNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserRealNameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void bindView() {
		// The inflated layout is attached to this view and kept in showInMiddle; all the
		// findViewById lookups below depend on it.
		showInMiddle =  LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_user_real_name"),this);
		ivClear = (ImageView) findViewById(getResId("id", "iv_clear"));
		editUserName = (EditText) findViewById(getResId("id", "edit_user_name"));
		editIdNumber = (EditText) findViewById(getResId("id", "edit_id_number"));
		btn_next = (Button) findViewById(getResId("id", "btn_next"));
		tv_real_name_content = (TextView) findViewById(getResId("id", "tv_real_name_content"));
		liQiehuan = (LinearLayout) findViewById(getResId("id", "li_qiehuan"));
		// The layout's default text stays in place when this message is null or empty.
		String real_auth_msg = Global.getInstance().getReal_auth_msg();
		if (real_auth_msg != null && !real_auth_msg.equals("")){
			tv_real_name_content.setText(real_auth_msg);
		}

	}

	@Override
	protected void init(Context context) {

	}

	@Override
	public void setFind() {

	}

	@Override
	public void setListener() {
		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				} else {
					activity.finish();
				}
			}
		});

		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed first, so a field holding only spaces fails the empty
				// checks below and no request is sent.
				final String username = editUserName.getText().toString().trim();
				final String id_card = editIdNumber.getText().toString().trim();

				if (username == null || username.trim().equals("")) {
					ToastUtil.toastLongMessage(context, "请输入您的真实姓名");
					return;
				}

				if (id_card == null || id_card.trim().equals("")) {
					ToastUtil.toastLongMessage(context, "请输入您的身份证号");
					return;
				}
				// The progress dialog shown here is closed by both the success and the failure
				// callback.
				showDialog();
				SDKInfo.sdkLog(context, 57, "");

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The map is turned into a string by AppUtil.createLinkStringByGet and
						// posted to TzApi.USER_REAL_AUTH.
						Map<String, Object> params = new HashMap<>();
						params.put("id_card", id_card);
						params.put("real_name", username);
						params.put("user_id", Global.getInstance().getUser_id());
						params.put("token", Global.getInstance().getToken());
						params.put("channel_id",Global.getInstance().getChannel_id());
						HttpRequest.sendPost(TzApi.USER_REAL_AUTH, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
							@Override
							public void onResponse(String json) {
								// The callback gets the stored user id and token, then is cleared
								// so the same login is not reported again through the service.
								LoginCallBack loginCall = TzService.getInstance().getLoginCall();
								if (loginCall != null){
									loginCall.onLoginSuccess(Global.getInstance().getUser_id(), Global.getInstance().getToken());
								}
								TzService.getInstance().setLoginCall(null);
								Global.getInstance().setLoginState(true);
								RoundView.getInstance().showRoundView(activity);
								ToastUtil.toastLongMessage(context, "实名认证成功");
								SDKInfo.sdkLog(context, 58, "");
								SDKInfo.appLog(context, 163);
								// If the reply has no data object or no real_auth int, the
								// exception is printed, Global keeps its old value and the screen
								// still closes.
								try {
									JSONObject jsonObject = new JSONObject(json);
									JSONObject data = jsonObject.getJSONObject("data");
									Global.getInstance().setReal_auth(data.getInt("real_auth"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								closeDialog();
								if (dialog != null) {
									dialog.dismiss();
								} else {
									activity.finish();
								}
								// Tasks.Screen runs on its own thread after the screen has been
								// closed.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Tasks.Screen();
									}
								}).start();
							}
							@Override
							public void onFailure(int code, String msg) {
								// On failure the server message is shown and only the progress
								// dialog closes, so the form stays open for another try.
								ToastUtil.toastLongMessage(context, msg);
								SDKInfo.sdkLog(context, 59, "");
								closeDialog();
							}
						});
					}
				}).start();
			}
		});
		// Switching account closes this screen and logs out, then opens the login again through the
		// game's logout callback on the service activity's UI thread, so the new login reaches the
		// game; nothing is shown if that activity is null.
		liQiehuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				} else {
					activity.finish();
				}
				TzService.getInstance().sdkLogOut();
				if (TzService.getInstance().activity != null) {
					TzService.getInstance().activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TzService.getInstance().getLogOutCall().onLogOut();
						}
					});
				}
			}
		});
	}

	@Override
	public void onStart() {
		// Only the values 1 and 2 change the close icon; any other value leaves the layout's
		// default visibility.
		if (Global.getInstance().getPreventionAddiction() == 1) {
			ivClear.setVisibility(View.VISIBLE);
		}else if (Global.getInstance().getPreventionAddiction() == 2) {
			ivClear.setVisibility(View.GONE);
		}
		// Without a "switch" key the switch-account row keeps its current visibility.
		if (this.bundle.containsKey("switch")) {
			if (this.bundle.getBoolean("switch")) {
				liQiehuan.setVisibility(View.VISIBLE);
			} else {
				liQiehuan.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onStop() {

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a press checks the keyboard; the event is always passed on afterwards, so the
		// tapped view still receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = dialog != null ? dialog.getCurrentFocus() : null;
			if (isShouldHideKeyboard(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}


	/**
	 * Returns true only for a focused EditText when the raw screen point lies strictly outside its
	 * bounds. Example: a field at left 100, top 400, 300 by 80 pixels gives right 400 and bottom
	 * 480; a tap at (50, 420) returns true, (200, 420) returns false, and a tap exactly on an edge
	 * counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			v.getLocationOnScreen(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}


	private void hideKeyboard(IBinder token) {
		// A view no longer in a window has no token, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
