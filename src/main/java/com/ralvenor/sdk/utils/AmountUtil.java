package com.ralvenor.sdk.utils;

import android.content.Context;

import java.math.BigDecimal;

/**
 * 金额处理
 */
public class AmountUtil {
    /**
     * 以分为单位的金额，如：1000
     */
    public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";

    /**
     * 分转换成元
     */
    public static String changeF2Y(Context context,String amount) {
        // Accepts an optional leading minus followed by digits only, e.g. "1000" or "-5". Any
        // other amount is reported and given back unchanged.
        if (!amount.matches(CURRENCY_FEN_REGEX)) {
            ToastUtil.toastLongMessage(context,context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_jinrong_no")));
            return amount;
        }
        // Dividing fen by 100 gives yuan: "1050" becomes "10.5" and "-200" becomes "-2".
        return BigDecimal.valueOf(Long.valueOf(amount)).divide(new BigDecimal(100)).toString();
    }


}
