package com.ixlerex.tzchannellibrary.channelsdk;

import android.content.Context;

/**
 * ClassName: SDKInit
 * Function: 渠道专属初始化
 *
 */

public class SDKInit {

    /**
     * 渠道初始化
     *
     * @param act
     * @param platformId
     * @param gameId
     */
    public static void sdkInit(Context act, String platformId, String gameId) {

    }
}
