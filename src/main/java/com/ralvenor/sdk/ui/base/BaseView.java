/*
 * Base for screens built as RelativeLayouts inside an activity. Each constructor runs bindView,
 * setFind, setListener and init in that order, so the layout must be inflated before views are
 * looked up. It also provides string access to the "config" preferences file, a lazily created
 * waiting dialog that closes on detach, and show and hide for the showInMiddle view.
 */
package com.ralvenor.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.ToastUtil;

public abstract class BaseView extends RelativeLayout {

    protected Activity activity;
    /**
     * Subclasses must assign this before getChild is called, since getChild dereferences it
     * without a check; show and hide do nothing while it is null.
     */
    protected View showInMiddle;
    public SmallDialog dialog;
    protected SharedPreferences sp;
    protected Context context;
    protected int height;
    protected int width;
    protected Bundle bundle;

    public BaseView(Context context) {
        super(context);
        initView(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.context = context;
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // These abstract methods run from the superclass constructor, before any subclass field
        // initializers have run, so subclass fields are still at their default values here.
        bindView();
        setFind();
        setListener();
        init(context);
    }

    //加载自己的布局
    public abstract void bindView();

    //findViewById
    public abstract void setFind();

    //setListener
    public abstract void setListener();

    protected abstract void init(Context context);

    /**
     * 获取资源Id
     */
    public int getResId(String resType, String resName) {
        return FileUtil.getResIdFromFileName(context, resType, resName);
    }

    protected void showToast(String message) {
        ToastUtil.toastLongMessage(context, message);
    }


    public abstract void onStart();

    public abstract void onStop();

    /**
     * 根据key ，保存String型value
     *
     * @param key   不为null，value同理
     * @param value
     */
    protected void putSPreference(String key, String value) {
        if (null != key && null != value) {
            // commit writes synchronously on the calling thread; a null key or value is ignored
            // and nothing is written.
            sp.edit().putString(key, value).commit();
        }
    }

    protected String getSPreference(String key) {
        if (null != key) {
            return sp.getString(key, "");
        }
        return "";
    }

    protected String getSPreference(String key, String defValue) {
        if (null != key) {
            return sp.getString(key, defValue);
        }
        // A null key returns "", not defValue.
        return "";
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    public View getChild() {
        // Default MATCH_PARENT params are added only when none are set; existing params are kept
        // as they are.
        if (showInMiddle.getLayoutParams() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            showInMiddle.setLayoutParams(params);
        }

        return showInMiddle;
    }

    public void show() {
        if (showInMiddle != null) {
            showInMiddle.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (showInMiddle != null) {
            showInMiddle.setVisibility(View.GONE);
        }
    }


    public void showDialog() {
        // The dialog is created once and reused until closeDialog clears it.
        if (dialog == null) {
            dialog = new SmallDialog(activity, getResources().getString(getResId("string", "tz_qingshaohou")));
        }

        dialog.show();
    }


    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Setting it to null makes the next showDialog build a fresh dialog.
            dialog = null;
        }
    }


    public void launchActivity(Intent i) {
        context.startActivity(i);
    }

    /**
     * 杀死当前进程
     */
    public void killMyself() {
        // This ends the whole app process, not just this view.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * View被系统remove后 调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the dialog here stops it from outliving the view once the view leaves its
        // window.
        closeDialog();
    }
}
