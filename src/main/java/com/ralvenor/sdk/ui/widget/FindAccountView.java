/*
 * A two-step screen for recovering an account name. The first step takes a mailbox and POSTs it to
 * the find-account endpoint. The second step shows the returned account and can copy it to the
 * clipboard. The copy then removes this screen and LoginPwdView from MiddleManager and fills the
 * account into the LoginView kept there. The two steps are the li_one and li_two containers in one
 * layout; the response handler switches them by visibility, so the view is never replaced.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAccountView extends BaseView {
    private EditText edit_phone;
    private TextView btn_next;
    /**
     * Back arrow; pops one screen through MiddleManager.
     */
    private ImageView iv_back;
    private TextView tvKefu;
    /**
     * Container for the input step; it is shown first and hidden once an account comes back.
     */
    private LinearLayout li_one;
    /**
     * Container for the result step; it holds tvAccount and the copy button.
     */
    private LinearLayout li_two;
    private TextView tvAccount;
    private Button btn_copy;

    public FindAccountView(Context context) {
        super(context);
    }

    public FindAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(Context context) {

    }

    @Override
    public void onStart() {
        // Each start shows the view again through BaseView; onStop hides it through BaseView.
        show();
    }

    @Override
    public void onStop() {
        hide();
    }

    @Override
    public void setFind() {

    }

    @Override
    public void bindView() {
        // The layout is chosen by orientation when the view is bound, and both layouts must
        // provide every id looked up below.
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_find_account_portrait"), this);
        }else{
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_find_account"), this);
        }
        iv_back = this.findViewById(getResId("id", "iv_back"));
        tvKefu = this.findViewById(getResId("id", "tv_kefu"));
        edit_phone = this.findViewById(getResId("id", "edit_phone"));
        btn_next = this.findViewById(getResId("id", "btn_next"));
        li_one = this.findViewById(getResId("id", "li_one"));
        li_two = this.findViewById(getResId("id", "li_two"));
        tvAccount = this.findViewById(getResId("id", "tv_account"));
        btn_copy = this.findViewById(getResId("id", "btn_copy"));

    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiddleManager.getInstance().goBack();
            }
        });
        tvKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches MiddleManager to the customer-service screen instead of popping this
                // one.
                MiddleManager.getInstance().changeUI(KefuView.class);
            }
        });
        btn_next.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Text is trimmed before the test, so a field holding only spaces goes to the
                // toast branch and no request is sent.
                final String mailbox = edit_phone.getText().toString().trim();
                if (mailbox != null && !mailbox.trim().equals("")) {
                    // The request runs on a new thread with no loading dialog, so the button stays
                    // active while it is in flight.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> signParamsByMap = new HashMap<String, Object>();
                            // The server reads the typed text under the key "mailbox".
                            signParamsByMap.put("mailbox", mailbox);
                            HttpRequest.sendPost(TzApi.FIND_ACCOUNT_MAILBOX, AppUtil.createLinkStringByGet(signParamsByMap), new CallBackUtil() {
                                @Override
                                public void onResponse(final String result) {
                                    // Parsing and the visibility switch are posted to the view's
                                    // thread, because they change views from a network callback.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // getJSONObject throws when "data" is missing or is
                                                // not an object, and that path ends in the catch
                                                // below.
                                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                                // optString yields an empty string when "account" is
                                                // absent, so the result step can show a blank
                                                // account. A reply without data is shown as a
                                                // failure.
                                                tvAccount.setText(jsonData.optString("account"));
                                                // The input step is hidden and the result step shown
                                                // only after the account text is set.
                                                li_one.setVisibility(GONE);
                                                li_two.setVisibility(VISIBLE);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A parse error goes through the same onFailure path
                                                // as a network failure, so the user sees
                                                // ErrorService's message as a toast.
                                                onFailure(0, ErrorService.getErrorMsg(e));
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int code, final String result) {
                                    // The toast is posted because onFailure may be called from a
                                    // background thread; it uses activity, where the success path
                                    // uses context.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.toastLongMessage(activity, result);
                                        }
                                    });

                                }
                            });
                        }
                    }).start();
                } else {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_mailbox_input")));
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
        btn_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard takes what tvAccount shows, so a blank account copies an empty
                // string.
                ClipData mClipData = ClipData.newPlainText("Label", tvAccount.getText().toString());
                cm.setPrimaryClip(mClipData);
                ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_copied_success")));
                // Both screens are removed from MiddleManager before LoginView is looked up, so
                // the login screen becomes the one the user returns to.
                MiddleManager.getInstance().goRemove(FindAccountView.class);
                MiddleManager.getInstance().goRemove(LoginPwdView.class);
                BaseView specifyUI = MiddleManager.getInstance().getSpecifyUI(LoginView.class);
                // The instanceof check also covers a null result, so nothing is filled in when no
                // LoginView is held.
                if(specifyUI instanceof LoginView){
                    // setEditUser runs after onStart, so the copied account replaces anything
                    // onStart put in the user field.
                    specifyUI.onStart();
                    ((LoginView) specifyUI).setEditUser(tvAccount.getText().toString());
                }
            }
        });

    }
}
