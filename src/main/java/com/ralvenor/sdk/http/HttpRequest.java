/*
 * Sends blocking HTTP requests to the backend on the caller's thread, most of them tagged with
 * headers taken from global state: uuid, app id, channel, device id, language and version codes.
 * The two-argument sendGet and sendPost use URLConnection and return the response text. The
 * callback variants read the whole body and parse it as JSON. When its "status" field is 200 they
 * pass the body to onSeccess; otherwise they call onError with that status and "msg", and any
 * exception calls onError with code 0. sendGetTwo sends only the language and version headers.
 */
package com.ralvenor.sdk.http;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.utils.LogHelper;
import com.ralvenor.sdk.utils.OtherUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 網絡請求
 *
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";

	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param param
	 *            请求参数
	 * @return URL 所代表远程资源的响应结果
	 */
	public static String sendGet(String url, String param) {
		String result = "";
		BufferedReader in = null;
		try {
			// A "&" joins param to url, so url must already carry a query string: "api?a=1" and
			// "b=2" give "api?a=1&b=2".
			String urlNameString = url + "&" + param;

			URL realUrl = new URL(urlNameString);

			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();

			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection
					.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.setRequestProperty("uuid", OtherUtils.getUuid());
			connection.setRequestProperty("app_id", Global.getInstance()
					.getAppId());
			connection.setRequestProperty("channel_id", Global.getInstance()
					.getChannel_id());
			connection.setRequestProperty("imei_idfa",
					OtherUtils.getIMEI(IxleRexApplication.context));
			connection.setRequestProperty("lg_type", IxleRexApplication.language);
			connection.setRequestProperty("ver", Global.getInstance()
					.getGetVersionCode() + "");
			connection.setRequestProperty("app_ver", Global.getInstance()
					.getApp_ver());
			// Only connecting is limited to 2 seconds; no read timeout is set, so reading waits as
			// long as the server takes.
			connection.setConnectTimeout(2 * 1000);
			// 建立实际的连接
			connection.connect();
			// 获取所有响应头字段
			Map<String, List<String>> map = connection.getHeaderFields();
			// 遍历所有的响应头字段
			for (String key : map.keySet()) {
				System.out.println(key + "--->" + map.get(key));
			}
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			// Lines are appended without separators, so a body with lines "a" and "b" comes back
			// as "ab".
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			// The exception is only logged, so the caller gets the text read so far, "" if nothing
			// was read, and cannot tell a failure from an empty body.
			LogHelper.e(TAG, "sendGet", "发送GET请求异常" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				LogHelper.e(TAG, "sendGet", "资源释放异常" + ex.getMessage());
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url
	 *            发送请求的 URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return 所代表远程资源的响应结果
	 */
	public static String sendPost(String url, String param) {
		String result = "";
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			// The URL is used exactly as given; param travels only in the request body.
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setRequestProperty("uuid", OtherUtils.getUuid());
			conn.setRequestProperty("app_id", Global.getInstance().getAppId());
			conn.setRequestProperty("channel_id", Global.getInstance()
					.getChannel_id());
			conn.setRequestProperty("imei_idfa",
					OtherUtils.getIMEI(IxleRexApplication.context));
			conn.setRequestProperty("lg_type", IxleRexApplication.language);
			conn.setRequestProperty("ver", Global.getInstance()
					.getGetVersionCode() + "");
			conn.setRequestProperty("app_ver", Global.getInstance()
					.getApp_ver());
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// As in sendGet, only the connect step has the 2-second limit.
			conn.setConnectTimeout(2 * 1000);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "sendPost", "post请求异常" + e.getMessage());
			e.printStackTrace();
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {

				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				LogHelper.e(TAG, "sendPost", "资源释放异常" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reports the outcome only through callBackUtil, on the caller's thread, before returning.
	 */
	public static void sendPost(final String url, final String param, final CallBackUtil callBackUtil) {
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setRequestProperty("uuid", OtherUtils.getUuid());
			conn.setRequestProperty("app_id", Global.getInstance().getAppId());
			conn.setRequestProperty("channel_id", Global.getInstance()
					.getChannel_id());
			conn.setRequestProperty("imei_idfa",
					OtherUtils.getIMEI(IxleRexApplication.context));
			conn.setRequestProperty("lg_type", IxleRexApplication.language);
			conn.setRequestProperty("ver", Global.getInstance()
					.getGetVersionCode() + "");
			conn.setRequestProperty("app_ver", Global.getInstance()
					.getApp_ver());
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(2 * 1000);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			String result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}

			// The body must be a JSON object, or the parse throws and onError gets code 0. A
			// missing "status" reads as 0, so {"msg":"x"} gives onError(0, "x"), and
			// {"status":500,"msg":"x"} gives onError(500, "x").
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("status") == 200) {
				callBackUtil.onSeccess(result);
			} else {
				callBackUtil.onError(jsonObject.optInt("status"),
						jsonObject.optString("msg"));
			}

		} catch (Exception e) {
			// An exception thrown from inside the callbacks also lands here, so onError can follow
			// an onSeccess call.
			LogHelper.e(TAG, "sendPost", "post请求异常" + e.getMessage());
			e.printStackTrace();
			callBackUtil.onError(0, ErrorService.getErrorMsg(e));
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				LogHelper.e(TAG, "sendPost", "资源释放异常" + ex.getMessage());
				ex.printStackTrace();
			}
		}

		return;
	}

	/**
	 * Unlike the two-argument sendGet, url and param are joined with no separator, so param must
	 * bring its own "?" or "&"; a new OkHttpClient is built on every call.
	 */
	public static String sendGet(String url, String param,
			final CallBackUtil callBackUtil) {

		String result = "";

		String urlNameString = url + param;

		OkHttpClient okHttpClient = new OkHttpClient();
		// 创建一个Request
		final Request request = new Request.Builder().url(urlNameString)
				.header("uuid", OtherUtils.getUuid())
				.header("app_id", Global.getInstance().getAppId())
				.header("channel_id", Global.getInstance().getChannel_id())
				.header("lg_type", IxleRexApplication.language)
				.header("imei_idfa", OtherUtils.getIMEI(IxleRexApplication.context))
				.header("ver", Global.getInstance().getGetVersionCode() + "")
				.header("app_ver", Global.getInstance().getApp_ver()).build();

		final Call call = okHttpClient.newCall(request);
		try {
			// execute blocks until the response arrives. Only the JSON "status" field is checked,
			// not the HTTP status code, and the body text is both passed to the callback and
			// returned.
			result = call.execute().body().string();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("status") == 200) {
				callBackUtil.onSeccess(result);
			} else {
				callBackUtil.onError(jsonObject.optInt("status"),
						jsonObject.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "sendGet", "发送GET请求异常" + e.getMessage());
			// On failure the returned value is "" if no body was read, or the raw body if only the
			// JSON parse failed.
			callBackUtil.onError(0, ErrorService.getErrorMsg(e));
		}

		return result;

	}

	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param param
	 *            请求参数
	 * @return URL 所代表远程资源的响应结果
	 */
	public static String sendGetTwo(String url, String param,
			final CallBackUtil callBackUtil) {

		// Follows the same flow as the callback sendGet, but the request carries only the language
		// and version headers, without the device and app identifiers.
		String result = "";

		String urlNameString = url +param;

		OkHttpClient okHttpClient = new OkHttpClient();
		// 创建一个Request
		final Request request = new Request.Builder().url(urlNameString)
	        .header("lg_type", IxleRexApplication.language)
			.header("ver", Global.getInstance().getGetVersionCode() +"")
			.header("app_ver", Global.getInstance().getApp_ver())
			.build();
		
		final Call call = okHttpClient.newCall(request);
		try {
			result = call.execute().body().string();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("status") == 200) {
				callBackUtil.onSeccess(result);
			} else {
				callBackUtil.onError(jsonObject.optInt("status"),
						jsonObject.optString("msg"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "sendGet", "发送GET请求异常" + e.getMessage());
			callBackUtil.onError(0, ErrorService.getErrorMsg(e));
		}

		return result;
	}

}
