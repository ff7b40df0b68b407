package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.GoogleLoginUtil;
import com.ralvenor.sdk.utils.pay.FBUtil;

/**
 * The manual login dialog. It hosts the MiddleManager screens, which need the Activity itself as
 * their context, so the layout is inflated with the activity and not with the dialog's context.
 */
public class LoginDialog extends Dialog {

    public LoginDialog(Activity activity) {
        super(activity, FileUtil.getResIdFromFileName(activity, "style", "RalveNorLoginDialog"));
        // The Facebook and Google buttons need their clients before any click.
        if (Global.getInstance().getLg_fb() == 1) {
            FBUtil.getInstance().create();
        }
        if (Global.getInstance().getLg_google() == 1) {
            GoogleLoginUtil.getInstance().create(activity);
        }
        View view = LayoutInflater.from(activity).inflate(FileUtil.getResIdFromFileName(activity, "layout", "ralvenor_activity_login"), null);
        RelativeLayout ii_middle = view.findViewById(FileUtil.getResIdFromFileName(activity, "id", "ii_middle"));
        MiddleManager.getInstance().clearUI();
        MiddleManager.getInstance().setMiddle(ii_middle);
        // Saved accounts that the selection page lists lead to it. With none, the login page
        // opens with back hidden.
        if (!LoginSelectView.listedRows().isEmpty()) {
            MiddleManager.getInstance().changeUI(LoginSelectView.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackHide", true);
            MiddleManager.getInstance().changeUI(LoginView.class, bundle);
        }
        setContentView(view);
        // Only a screen's close button cancels the login, after reporting it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setBackgroundDrawableResource(FileUtil.getResIdFromFileName(activity, "color", "ralvenor_transparent"));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MiddleManager.getInstance().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the dialog, drops its screens and lets the next login open a dialog again.
     */
    public void dialogDismiss() {
        dismiss();
        MiddleManager.getInstance().clear();
        TzService.getInstance().isLoginShow = false;
    }
}
