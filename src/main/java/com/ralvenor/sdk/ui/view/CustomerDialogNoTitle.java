/*
 * Both constructors lead to the first one, which removes the title, sets the layout and fills
 * tv_content. The second constructor then changes the dim amount on the window that has already
 * been built.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ralvenor.sdk.utils.FileUtil;

/**
 * A dialog without a title that shows the given layout with content in its tv_content text.
 */
public class CustomerDialogNoTitle extends Dialog {

    public CustomerDialogNoTitle(Context context, int themeResId, int layoutResId, String content) {
        super(context, themeResId);
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        TextView tvContent = findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_content"));
        // A layout without a tv_content view is allowed; the text is then not shown.
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public CustomerDialogNoTitle(Context context, int themeResId, int layoutResId, float dimAmount, String content) {
        this(context, themeResId, layoutResId, content);
        // dimAmount runs from 0, no dimming, to 1, fully dark; it is set on the window's
        // attributes before the dialog is shown.
        getWindow().getAttributes().dimAmount = dimAmount;
    }
}
