package com.ralvenor.sdk.ui.widget.roundView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.SideDialog;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.OtherUtils;

/**
 * The floating ball. It sits on the visible activity's window once the user is logged in and the
 * config turns it on (xfq_open 1); a tap opens the SideDialog panel with the config's page.
 */
public class RoundView {
    private static RoundView instance;
    private Activity activity;
    private ImageView ball;
    private boolean left;
    private int x;
    private int y = 200;

    public static synchronized RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    /**
     * true docks the ball to the left edge, false to the right; x is measured from that edge.
     */
    public void setleft(boolean left) {
        this.left = left;
    }

    public void setRoundView(int x, int y) {
        this.x = x;
        this.y = y;
        if (ball != null) {
            activity.getWindowManager().updateViewLayout(ball, layoutParams());
        }
    }

    public void showRoundView(final Activity activity) {
        if (!Global.getInstance().isLoginState() || Global.getInstance().getXfq_open() != 1) {
            return;
        }
        // A window belongs to one activity, so the ball is rebuilt for another one.
        if (ball != null && this.activity != activity) {
            closeRoundView();
        }
        if (ball == null) {
            this.activity = activity;
            ball = new ImageView(activity);
            ball.setImageResource(FileUtil.getResIdFromFileName(activity, "drawable", "ralvenor_float_ball"));
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TzService.getInstance().sideDialog = new SideDialog(activity);
                    TzService.getInstance().sideDialog.setState("RoundWindow", Global.getInstance().getRole_id(), 1);
                    TzService.getInstance().sideDialog.show();
                }
            });
            activity.getWindowManager().addView(ball, layoutParams());
        } else {
            activity.getWindowManager().updateViewLayout(ball, layoutParams());
        }
        ball.setVisibility(View.VISIBLE);
    }

    public void hideRoundView() {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
    }

    public void closeRoundView() {
        if (ball != null) {
            activity.getWindowManager().removeViewImmediate(ball);
            ball = null;
            activity = null;
        }
    }

    private WindowManager.LayoutParams layoutParams() {
        int size = OtherUtils.dp2px(activity, 48);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT);
        params.x = x;
        params.y = y;
        return params;
    }
}
