/*
 * Turns a network failure into a user-facing message by testing the throwable's type and loading a
 * string resource looked up by name at runtime through FileUtil.
 */
package com.ralvenor.sdk.ui.service;

import android.content.res.Resources;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.utils.FileUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorService {
    /**
     * 网络错误提示
     */
    public static String getErrorMsg(Throwable e){
        // IxleRexApplication.context must already be set, since both the Resources and every
        // resource id are resolved from it on each call.
        Resources resource = IxleRexApplication.context.getResources();

        // 断网或者网络连接超时
        if (e instanceof UnknownHostException) {
            // UnknownHostException and SocketTimeoutException both extend IOException, so these
            // two tests must stay ahead of the IOException branch or they would get its generic
            // text.
            return resource.getString(FileUtil.getResIdFromFileName(IxleRexApplication.context, "string", "tz_http_error"));
        }
        // 请求超时
        else if(e instanceof SocketTimeoutException){
            return resource.getString(FileUtil.getResIdFromFileName(IxleRexApplication.context, "string", "tz_http_error_two"));
        }else if(e instanceof IOException){
            return resource.getString(FileUtil.getResIdFromFileName(IxleRexApplication.context, "string", "tz_http_error_three"));
        }else if(e instanceof Exception){
            return resource.getString(FileUtil.getResIdFromFileName(IxleRexApplication.context, "string", "tz_http_error_four"));
        }else{
            // A null throwable fails every instanceof test and lands here, getting the same text
            // as any other exception or Error.
            return resource.getString(FileUtil.getResIdFromFileName(IxleRexApplication.context, "string", "tz_http_error_four"));
        }
    }
}
