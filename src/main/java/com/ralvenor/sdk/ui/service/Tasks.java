/*
 * Asks the server for the logged-in user's anti-addiction state and, when the reply carries a
 * message, opens a reminder through RealNameView. As a TimerTask, run only calls the static
 * Screen, which reads the session from the Global singleton and the Context stored by the
 * constructor. Because that Context is static, the most recently built Tasks supplies it for every
 * later call, so one must be built before Screen is called directly. The static tenIsShow flag is
 * shared by all calls so a timed reminder does not repeat.
 */
package com.ralvenor.sdk.ui.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.widget.RealNameView;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Tasks extends TimerTask {

    /**
     * Static, so assigning it in the constructor replaces it for all instances and for direct
     * Screen calls.
     */
    private static Context context;
    /**
     * Set when a status-1 reminder is shown and not reset in this class, so later status-1 replies
     * with a positive time limit stay suppressed unless other code clears it.
     */
    public static boolean tenIsShow;//提醒弹窗是否已显示

    public Tasks(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        Screen();
    }

    /**
     * 防沉迷接口
     */
    public static void Screen(){
        // The request goes out only when config is loaded, a user id exists, the anti-addiction
        // setting is positive and the user is logged in; otherwise a tick does nothing.
        if(Global.getInstance().isConfigMessage() && !TextUtils.isEmpty(Global.getInstance().getUser_id())
                && Global.getInstance().getPreventionAddiction() > 0 && Global.getInstance().isLoginState()){
            Map<String,Object> map = new HashMap<>();
            map.put("user_id",Global.getInstance().getUser_id());
            map.put("token",Global.getInstance().getToken());
            map.put("app_id",Global.getInstance().getAppId());
            map.put("channel_id",Global.getInstance().getChannel_id());
            map.put("uuid",OtherUtils.getUuid(context));
            System.out.println("防沉迷系统发起请求");
            HttpRequest.sendPost(TzApi.ADDICTION_URL, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                @Override
                public void onFailure(int code, String msg) {
                    // A failure is only printed; nothing is retried here.
                    System.out.println("防沉迷系统请求失败："+msg);
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("防沉迷系统请求成功："+response);
                    try {
                        JSONObject jsonObject  = new JSONObject(response);
                        // A reply without a data object throws JSONException, which is caught
                        // below and printed, so no dialog opens.
                        JSONObject data = jsonObject.getJSONObject("data");
                        final long game_time_limit = data.optLong("game_time_limit",0);//可游戏时间限制
                        final String msg = data.optString("msg","");//提示语
                        final int status = data.optInt("status",0);//状态（1：提示）


                        // An empty message means nothing to show, whatever the status.
                        if(TextUtils.isEmpty(msg))return;

                        // An open real-name dialog takes precedence; this reply is dropped, not
                        // queued.
                        if(RealNameView.open){//实名框打开了  不做操作
                            return;
                        }


                        if (status == 1) {//提示

                            // Example: status 1 with game_time_limit 600 shows once and sets
                            // tenIsShow; a second such reply is skipped, but one with limit 0
                            // still shows.
                            if (game_time_limit > 0 && tenIsShow) return;
                            tenIsShow = true;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", msg);
                            bundle.putBoolean("isRemind", true);
                            bundle.putBoolean("clear",true);
                            new RealNameView(context, bundle).initView(context);
                        } else {
                            // Any status other than 1 shows on every reply with clear false and
                            // leaves tenIsShow untouched.
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", msg);
                            bundle.putBoolean("isRemind", true);
                            bundle.putBoolean("clear",false);
                            new RealNameView(context, bundle).initView(context);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
