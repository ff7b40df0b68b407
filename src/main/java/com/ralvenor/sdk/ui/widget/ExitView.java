/*
 * Shows a static, shared exit dialog with exit, gift and close controls and passes the user's
 * choice to an IExitClickListener. initView builds the dialog, or reuses the one kept in static
 * fields, shows it, then sets the key and click handlers again. The latest caller's listener and
 * context are therefore the ones in use. DialogDismiss and isShow act on that same static Dialog.
 */
package com.ralvenor.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.core.CoreFuncUtil;

public class ExitView extends View {

    private static Button exit_exit;
    private static Button exit_gift;
    private static Button exit_more;
    private static ImageView iv_clear;


    private static Dialog builder;

    public ExitView(Context context) {
        super(context);
    }

    /**
     * Needs an earlier initView call, since builder stays null until the first one.
     */
    public static void DialogDismiss() {
        builder.dismiss();
    }

    /**
     * The layout is inflated on every call, but when the dialog is reused it is dropped and the
     * stored button references are used instead.
     */
    public static void initView(final Context context, final IExitClickListener listener) {
        View rootView = LayoutInflater.from(context)
                .inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_exit_dialog"), null);

        // The dialog and its buttons are built on the first call, and again when called from
        // another activity than the one the dialog was built for; otherwise they are reused and
        // the rootView inflated here is never shown.
        if (builder == null || ((ContextWrapper) builder.getContext()).getBaseContext() != context) {
            builder = new Dialog(context, FileUtil.getResIdFromFileName(context, "style", "AlertDialogStyle"));
            builder.setContentView(rootView);
            exit_exit = rootView.findViewById(FileUtil.getResIdFromFileName(context, "id", "exit_exit"));
            exit_gift = rootView.findViewById(FileUtil.getResIdFromFileName(context, "id", "exit_gift"));
            exit_more = rootView.findViewById(FileUtil.getResIdFromFileName(context, "id", "exit_more"));
            iv_clear = rootView.findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_clear"));
        }
        builder.show();
        // The key listener is set after show() on every call; it calls onBack for each key event
        // the dialog gets, and returning false lets the dialog's own key handling run as well.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (listener != null) {
                    listener.onBack();
                }
                return false;
            }
        });

        exit_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit does nothing unless a listener is given; with one, it clears the
                // CoreFuncUtil log and closes the RoundView before onExit, then logs event 220 and
                // dismisses.
                if (listener != null) {
                    CoreFuncUtil.getInstance().logClear();
                    RoundView.getInstance().closeRoundView();
                    listener.onExit();
                    SDKInfo.appLog(context, 220);
                    builder.dismiss();
                }
            }
        });
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the gift button behave the same: onCancer if a listener
                // exists, then event 210 is logged and the dialog is dismissed, whether or not
                // there is a listener.
                if (listener != null) {
                    listener.onCancer();
                }
                SDKInfo.appLog(context, 210);
                builder.dismiss();
            }
        });
        exit_gift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancer();
                }
                SDKInfo.appLog(context, 210);
                builder.dismiss();
            }
        });


    }


    /**
     * Gives false before the first initView and after a dismiss; gives true only while the stored
     * dialog is on screen.
     */
    public static boolean isShow() {
        if (builder != null && builder.isShowing()) {
            return true;
        }
        return false;
    }
}
