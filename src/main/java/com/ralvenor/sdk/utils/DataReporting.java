/*
 * Reports player role data to the server. reporting merges the session values held by Global with
 * role fields read from a JSONObject into one map. AppUtil.createLinkStringByGet sorts and encodes
 * that map into a query string, which is posted to TzApi.DATA_REPORT on a new thread. The result
 * is only logged, and the caller gets nothing back. getInstance creates one shared instance on
 * first use, without locking.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataReporting {

    private static DataReporting dataReporting;

    public static DataReporting getInstance() {
        if (dataReporting == null) {
            dataReporting = new DataReporting();
        }
        return dataReporting;
    }

    public synchronized void reporting(JSONObject jsonObject, Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", Global.getInstance().getAppId());
        map.put("channel_id", Global.getInstance().getChannel_id());
        map.put("user_id", Global.getInstance().getUser_id());
        map.put("token", Global.getInstance().getToken());

        // optString falls back to "" for absent keys, so every listed field is always sent,
        // possibly empty.
        map.put("server_id", jsonObject.optString("server_id", ""));
        map.put("server_name", jsonObject.optString("server_name", ""));
        map.put("create_role_time", jsonObject.optString("create_role_time", ""));
        map.put("role_id", jsonObject.optString("role_id", ""));
        map.put("role_nick", jsonObject.optString("role_nick", ""));
        map.put("level", jsonObject.optString("level", ""));
        map.put("vip_level", jsonObject.optString("vip_level", ""));
        map.put("has_gold", jsonObject.optString("has_gold", ""));
        map.put("is_reg", jsonObject.optString("is_reg", ""));

        // The POST runs on its own thread, so the caller is not blocked. The synchronized lock
        // covers only building the map and starting the thread, not the request.
        new Thread(() -> HttpRequest.sendPost(TzApi.DATA_REPORT, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
            @Override
            public void onResponse(String response) {
                Log.i("TZ","上报成功");
            }

            @Override
            public void onFailure(int error, String msg) {
                Log.i("TZ","上报失败");
            }
        })).start();
    }
}
