/*
 * Static Android helpers that build a sorted, URL-encoded query string from a map, make random
 * strings of ASCII letters, and open a URL through an ACTION_VIEW intent. handleAppUrl asks
 * checkApkExist first, so the intent is started only when some installed activity can resolve it;
 * otherwise a short toast is shown.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Description:app工具类
 */
public class AppUtil {

    /**
     * 拼接URL
     */
    public static String createLinkStringByGet(Map<String, Object> params) {
        // Keys are sorted so the output order does not depend on map order, e.g. {b=2, a=1} gives
        // "a=1&b=2".
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        String prestr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // String.valueOf turns a null map value into the text "null" before it is encoded.
            String value = String.valueOf(params.get(key));
            try {
                value = URLEncoder.encode(value,"UTF-8");
                // The separator is added after every pair except the one for the last key.
                if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
                    prestr = prestr + key + "=" + value;
                } else {
                    prestr = prestr + key + "=" + value + "&";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return prestr;
    }

    /**
     * 随机字母生成
     */
    public static String randomChar(int length){
        Random random = new Random();
        String returnStr = "";
        for (int i = 0; i < length; i++) {
            // Picks the base 65 ('A') or 97 ('a') with equal odds, choosing between uppercase and
            // lowercase.
            int numOrChar = random.nextInt(2) % 2 == 0 ? 65 : 97;
            // Adding 0 to 25 keeps the character in A-Z or a-z, e.g. base 97 + 3 gives 'd'.
            int randomNum = numOrChar + random.nextInt(26);
            returnStr = returnStr + (char)randomNum;
        }
        return returnStr;
    }

    /**
     *open some app
     */
    public static void handleAppUrl(Context context,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (checkApkExist(context, intent)){
            context.startActivity(intent);
        }else{
            Toast.makeText(context, "app not found！", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkApkExist(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Returns true when at least one activity matches the intent's action and data.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

}
