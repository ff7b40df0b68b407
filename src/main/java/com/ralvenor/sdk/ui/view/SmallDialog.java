/*
 * Loading dialog showing a given message, built from the myDialog style and small_dailog layout
 * looked up by name.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;

import com.ralvenor.sdk.utils.FileUtil;

/**
 * 功能：小弹窗
 */
public class SmallDialog extends CustomerDialogNoTitle {

    /**
     * @param context
     * @param content 提示内容
     */
    public SmallDialog(Context context, String content) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"), FileUtil.getResIdFromFileName(context, "layout", "small_dailog"), content);
        // Taps outside do not close it, so it stays until code dismisses it, as SideDialog does
        // when a page finishes.
        setCanceledOnTouchOutside(false);
    }

    public SmallDialog(Context context, String content, float dimAmount) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"), FileUtil.getResIdFromFileName(context, "layout", "small_dailog"), dimAmount, content);
        setCanceledOnTouchOutside(false);
    }
}
