/*
 * The Builder collects the title, message, text sizes and two button texts with their listeners.
 * create then builds the dialog from style, layout and view ids looked up by name and shows it at
 * once. Each button is hidden when its text is null. Otherwise a click runs its listener, if there
 * is one, with BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses the dialog.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenor.sdk.utils.FileUtil;

/**
 * The update prompt: a message and two buttons. It cannot be cancelled by back or an outside
 * touch; each button calls its listener and closes the dialog.
 */
public class PopUpWindowAlertDialog extends Dialog {

    public PopUpWindowAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int titleSize;
        private String message;
        private int messageSize;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * textSize goes to TextView.setTextSize, which reads it as sp; 16 gives 16sp text.
         */
        public Builder setTitle(String title, int textSize) {
            this.title = title;
            this.titleSize = textSize;
            return this;
        }

        /**
         * If this is never called, message is null and messageSize is 0, and create passes those
         * values to the message view unchanged.
         */
        public Builder setMessage(String message, int textSize) {
            this.message = message;
            this.messageSize = textSize;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog and shows it.
         */
        public PopUpWindowAlertDialog create() {
            // create shows the dialog itself, so it has to run on the UI thread.
            final PopUpWindowAlertDialog dialog = new PopUpWindowAlertDialog(context, getResId("style", "AlertDialogStyle"));
            dialog.setContentView(getResId("layout", "ralvenor_pop_alert_dialog"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = dialog.findViewById(getResId("id", "tv_title"));
            // A null or empty title hides the title view; the message view has no such check.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
                tvTitle.setTextSize(titleSize);
            }
            TextView tvMessage = dialog.findViewById(getResId("id", "tv_message"));
            tvMessage.setText(message);
            tvMessage.setTextSize(messageSize);
            // Both buttons go through bindButton, each with its own view id and DialogInterface
            // constant.
            bindButton(dialog, "btn_positive", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, "btn_negative", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.show();
            return dialog;
        }

        private void bindButton(final PopUpWindowAlertDialog dialog, String id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(getResId("id", id));
            // Only null hides the button; an empty string still shows a button with no text.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener is allowed; the click still dismisses the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // dismiss runs after the listener, so the listener sees the dialog still
                    // showing and can read its views.
                    dialog.dismiss();
                }
            });
        }

        private int getResId(String type, String name) {
            return FileUtil.getResIdFromFileName(context, type, name);
        }
    }
}
