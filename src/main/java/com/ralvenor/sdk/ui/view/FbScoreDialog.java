/*
 * Full-screen transparent dialog that loads the image im with Glide; confirm opens gl through an
 * ACTION_VIEW intent, and the close image dismisses it.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.utils.FileUtil;

public class FbScoreDialog extends Dialog {
    private ImageView ImageClose;
    private ImageView ImageUrl;
    private ImageView btn_confirm;
    private Context context;
    private String im;
    private String gl;

    public FbScoreDialog(Context context,String im,String gl) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "RalveNorLoginDialog"));
        this.context = context;
        this.im = im;
        this.gl = gl;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_fb_score_dialog"), null);
        ImageClose = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "image_close"));
        ImageUrl = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "image_url"));
        btn_confirm = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "btn_confirm"));

        setContentView(view);
        // Glide loads asynchronously, so the dialog can appear before the image arrives.
        Glide.with(context).load(im).into(ImageUrl);

        getWindow().setGravity(Gravity.CENTER);
        // Outside touches can't close it; only the close image does.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
        // Filling both axes with a transparent window background lets the layout supply its own
        // full-screen backdrop.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Window window = getWindow();

        // 设置屏幕的刘海区域
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置刘海区的模式
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // 当前窗口沉浸顶部状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm leaves the dialog open behind the page it launches.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(gl);
                intent.setData(content_url);
                context.startActivity(intent);
            }
        });
    }
}
