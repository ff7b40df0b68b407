/*
 * Shows a full-screen, centered, transparent dialog with the ralvenor_transition_dialog layout.
 * Every constructor sets it up the same way through initView, and show adds nothing to the base
 * behavior.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralvenor.sdk.utils.FileUtil;

public class TransitionDialog extends Dialog {
    private Context context;
    public TransitionDialog(Context context) {
        // Uses the AutoLoginDialog style, the same one SideDialog uses.
        super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
        this.context = context;
        initView();
    }

    public TransitionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected TransitionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    /**
     * Runs at construction, after the content view is set and before any show. Taps outside do not
     * cancel it, so it stays until the back key cancels it or the caller dismisses it, unless it
     * was built with cancelable false.
     */
    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context,"layout","ralvenor_transition_dialog"), null);
        setContentView(contentView);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(FileUtil.getResIdFromFileName(context,"color","ralvenor_transparent"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (getWindow() != null) {
            //隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // On P and later, content also extends into the cutout and lays out behind the system
            // bars, so the overlay covers the whole screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //设置当前屏的显示区域
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                //设置当前屏全屏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
