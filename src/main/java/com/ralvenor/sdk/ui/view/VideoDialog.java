/*
 * Plays the bundled raw video ralvenor_pv full screen in a dialog and reports the end of the flow
 * through CallBack.Over. initView resolves the resource and sets the play flag; show then starts
 * playback and wires completion and the close icon, or dismisses at once when no video was found.
 * Each exit path dismisses the dialog and then calls Over if a callback was given, while focus
 * changes pause playback and resume it at the saved position.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvenor.sdk.utils.FileUtil;

/**
 * 视频弹窗
 */
public class VideoDialog extends Dialog {
    private Context context;
    private CallBack callBack;
    private VideoView videoView;
    private ImageView iv_tg;
    /**
     * Set only when the raw resource lookup returns a positive id; without it show skips playback.
     */
    private boolean play = false;
    /**
     * Playback position in milliseconds, saved when the window loses focus so playback can resume
     * there.
     */
    private int mVideoCurrantPosition = 0;

    /**
     * This constructor sets no callback, so the dialog closes without reporting Over.
     */
    public VideoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public VideoDialog(Context context, CallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        initView();
    }

    private void initView() {
        int direction = context.getResources().getConfiguration().orientation;
        View contentView = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "dialog_video"), null);

        videoView = (VideoView) contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "videoView"));
        iv_tg = (ImageView) contentView.findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_tg"));
        setContentView(contentView);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        // Zero decor padding lets the video reach the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //将综合界面变暗程度置为0
        params.dimAmount = 0;
        getWindow().setAttributes(params);
        Window window = getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //设置当前屏的显示区域
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                //设置当前屏全屏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        //播放视频本地，自动播放，铺满整个屏幕
        int resId = FileUtil.getResIdFromFileName(context, "raw", "ralvenor_pv");
        if (resId > 0) {
            play = true;
        }
        // The android.resource URI addresses the raw resource by numeric id; with id 0 the URI is
        // still built, but play stays false, so it is never started.
        Uri mVideoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        videoView.setVideoURI(mVideoUri);
        // Attaches standard playback controls to the video.
        MediaController mController = new MediaController(context);
        videoView.setMediaController(mController);
        //videoView获取焦点
        videoView.requestFocus();
    }

    @Override
    public void show() {
        super.show();
        // Listeners are set on each show; without a video the dialog closes right away and still
        // calls Over, so callers continue in both cases.
        if (play) {
            videoView.start();//播放
            //播放结束执行监听
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    dismiss();
                    if (callBack != null) {
                        callBack.Over();
                    }
                }
            });
            //角标关闭视频
            iv_tg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callBack != null) {
                        callBack.Over();
                    }
                }
            });
        } else {
            dismiss();
            if (callBack != null) {
                callBack.Over();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog when it is cancelable; dismiss and Over then run regardless.
        super.onBackPressed();
        dismiss();
        if (callBack != null) {
            callBack.Over();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus seeks to the saved position and plays, so the first focus starts at 0;
        // losing focus, such as when another window covers the dialog, saves the position and
        // pauses.
        if (hasFocus) {
            videoView.seekTo(mVideoCurrantPosition);//跳转到某个时间点播放
            videoView.start();
        } else {
            mVideoCurrantPosition = videoView.getCurrentPosition();//记录当前播放时间点
            videoView.pause();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Single callback fired when the video flow ends, whether by completion, the close icon, back,
     * or a missing video.
     */
    public static abstract class CallBack {
        public abstract void Over();
    }
}
