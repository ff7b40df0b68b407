/*
 * Lazily created singleton that resets the signed-in session kept in Global. logOut clears the
 * session fields and also switches auto-login off. logClear only clears the fields and leaves the
 * auto-login setting as it was.
 */
package com.ralvenor.sdk.utils.core;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;

public class CoreFuncUtil {
    private static CoreFuncUtil coreFuncUtil;

    /**
     * The instance is created on the first call; the lock is taken only while it is still null.
     */
    public static CoreFuncUtil getInstance(){
        if(coreFuncUtil==null){
            synchronized (CoreFuncUtil.class){
                if(coreFuncUtil == null){
                    coreFuncUtil = new CoreFuncUtil();
                }
            }
        }
        return coreFuncUtil;
    }

    public void logOut() {
        logClear();
        // 清除自动登录
        SDKInfo.setAutoLogin(TzService.getInstance().context, false);
    }

    public void logClear(){
        Global.getInstance().setUser_id("");
        Global.getInstance().setToken("");
        Global.getInstance().setLoginState(false);

        // Numeric fields go back to 0 and string fields to empty strings, not null.
        Global.getInstance().setBind_phone(0);
        Global.getInstance().setPhone("");
        Global.getInstance().setReg_sdk_id(0);

        Global.getInstance().setRole_id("");
    }
}
