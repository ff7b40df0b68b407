/*
 * Static helpers for two jobs. sdkLog posts a button or event log to a server on a background
 * thread. The other methods read or write small values in the "PreferencesTZPlatform" preferences
 * file, and every setter commits synchronously. With a null context, the setters write nothing and
 * the getters return a default: null, false or 0, except isAutoLogin, which returns true.
 */
package com.ralvenor.sdk.ui.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.PlatformLogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SDKInfo {

	private static String TAG = "ralvenorSdk";
	public static long idx;

	public static void appLog(final Context context, int log) {
	}

	// 日志记录
	public static void sdkLog(final Context context, final int log, final String ext) {
		// The request runs on a new thread so the network call does not block the caller; nothing
		// is returned and there are no callbacks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String , Object> map = new HashMap<String, Object>();
					map.put("button_id", log);
					// parseInt throws when the app or channel id is not numeric, and the catch
					// below then drops the whole event.
					map.put("app_id", Integer.parseInt(Global.getInstance().getAppId()));
					map.put("channel_id", Integer.parseInt(Global.getInstance().getChannel_id()));
					map.put("uuid", OtherUtils.getUuid(context));
					// An empty user or role id is sent as "0".
					String uid = "0";
					if(!TextUtils.isEmpty(Global.getInstance().getUser_id())){
						uid = Global.getInstance().getUser_id();
					}
					String rid = "0";
					if(!TextUtils.isEmpty(Global.getInstance().getRole_id())){
						rid = Global.getInstance().getRole_id();
					}
					map.put("user_id", uid);
					map.put("role_id", rid);
					// The click time is sent in seconds, not milliseconds.
					map.put("click_time", System.currentTimeMillis()/1000);
					map.put("phone_model", Global.getInstance().getPhoneModel());
					map.put("phone_ver", Global.getInstance().getSysVer());
					map.put("ext", ext);
					map.put("platform", "android");

					Log.v(TAG, "button_id:"+log);
					// The map is encoded by AppUtil.createLinkStringByGet and posted to
					// TzApi.APP_LOG.
					HttpRequest.sendPost(TzApi.APP_LOG , AppUtil.createLinkStringByGet(map));
				} catch (Exception e) {
					// Any failure is only logged; the event is lost and not retried.
					PlatformLogHelper.v(TAG, "sdkLog："+e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Returns a value generated once and then reused. The first call joins the current
	 * milliseconds with a random number from 0 to 666665 and stores the result. For example, 1000
	 * ms and 42 give "100042", and every later call returns that same stored string.
	 */
	public static String extstr(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
		String extstr = sharedPreferences.getString("extstr", null);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		if(!TextUtils.isEmpty(extstr)&&!extstr.equals("")){
			return extstr;
		}
		extstr = String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextInt(666666));
		sharedata.putString("extstr", ""+extstr);
		sharedata.commit();
		return extstr;
	}

	public static void setAutoLogin(Context context, boolean openAutoLogin) {
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putBoolean("autoLogin", openAutoLogin);
			sharedata.commit();
		}
	}

	/**
	 * A null context returns true, while a stored context with no entry returns false.
	 */
	public static boolean isAutoLogin(Context context){
		if(null != context) {
			SharedPreferences sharedPreferences =  context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean("autoLogin", false);
		}else{
			return true;
		}
	}

	public static void setChannelId(Context context, String channelId){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("channelId", channelId);
			sharedata.commit();
		}
	}
	/**
	 * Returns null if no channel id has been stored.
	 */
	public static String getChannelId(Context context){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("channelId",null);
		}else {
			return null;
		}
	}

	/**
	 * The event name is used as the key itself, and it is only ever set to true; nothing in this
	 * class clears it, so getLevelEvent stays true once this has run.
	 */
	public static void setLevelEvent(Context context, String levelEvent){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putBoolean(levelEvent, true);
			sharedata.commit();
		}
	}
	public static boolean getLevelEvent(Context context, String levelEvent){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getBoolean(levelEvent,false);
		}else {
			return false;
		}
	}
	// vrInfo log
	public static boolean getVrInfo(Context context){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getBoolean("vrInfoState",false);
		}else {
			return false;
		}
	}
	public static void setVrInfo(Context context, boolean vrInfoState){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putBoolean("vrInfoState", vrInfoState);
			sharedata.commit();
		}
	}
	//订单通知地址
	public static void setOrderNotify(Context context, String orderNotify){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("orderNotify", orderNotify);
			sharedata.commit();
		}
	}
	public static String getOrderNotify(Context context){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("orderNotify",null);
		}else {
			return null;
		}
	}
	//订单通知地址
	public static void setOrderMyCardNotify(Context context, String notifyUrl){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("orderMyCardNotify", notifyUrl);
			sharedata.commit();
		}
	}
	public static String getOrderMyCardNotify(Context context){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("orderMyCardNotify",null);
		}else {
			return null;
		}
	}
	// google url
	public static void setGoogleUrl(Context context, String googleUrl){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("googleUrl", googleUrl);
			sharedata.commit();
		}
	}

	/**
	 * Returns null if no value has been stored.
	 */
	public static String getGoogleUrl(Context context){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("googleUrl",null);
		}else {
			return null;
		}
	}
	/**
	 * Stores an int flag of 1 for each role under "facebookRvJson" plus roleId; for example,
	 * roleId "123" uses the key "facebookRvJson123", and a null roleId becomes
	 * "facebookRvJsonnull" through string concatenation.
	 */
	public static void setFacebookRvJson(Context context, String roleId){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putInt("facebookRvJson"+roleId, 1);
			sharedata.commit();
		}
	}

	/**
	 * Returns 0 unless setFacebookRvJson has been called for the same roleId.
	 */
	public static int getFacebookRvJson(Context context, String roleId){
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getInt("facebookRvJson"+roleId,0);
		}else {
			return 0;
		}
	}
	public static void setConsume(Context context, String consume){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("consume", consume);
			sharedata.commit();
		}
	}
	/**
	 * Returns null when nothing has been stored.
	 */
	public static String getConsume(Context context){
		if(null != context){
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("consume",null);
		}else {
			return null;
		}
	}
	public static void setNotification(Context context, String notification){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString("notification", notification);
			sharedata.commit();
		}
	}
	/**
	 * Returns null when nothing has been stored.
	 */
	public static String getNotification(Context context){
		if(null != context){
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getString("notification",null);
		}else {
			return null;
		}
	}

	/**
	 * Defaults to false until setTzPvVideoPlay stores a value.
	 */
	public static boolean getTzPvVideoPlay(Context context) {
		if(null != context) {
			return context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE).getBoolean("tzPvVideoPlay",false);
		}else {
			return false;
		}
	}
	public static void setTzPvVideoPlay(Context context, boolean isPlay){
		if(null != context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putBoolean("tzPvVideoPlay", isPlay);
			sharedata.commit();
		}
	}
}
