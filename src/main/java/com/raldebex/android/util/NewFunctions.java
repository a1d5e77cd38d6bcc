/*
 * Tracks which features should show a NEW badge as bits of one long stored in UserConfig under a
 * single key. A set bit hides the badge and a clear bit shows it, so nothing is hidden until
 * hideNewFunction is called.
 */
package com.raldebex.android.util;

import com.raldebex.android.config.UserConfig;

public class NewFunctions {

    /**
     * Each constant is a distinct bit, so the constants can be combined with | and handled in one
     * call.
     */
    public static final int MERCHANT_NEW_MESSAGE = 1<<0;
    public static final int MERCHANT_NEW_ORDER_MESSAGE = 1<<1;
    public static final int MERCHANT_NEW_DISTRIBUTION = 1<<2;
    /**
     *
     * 隐藏一个标志
     * @param type
     */
    public static void hideNewFunction(int type){
        long functions = UserConfig.getInstance().getLong("key.new.functions",0);
        // OR sets the flag's bit; for example, with a stored value of 0, hiding 2 stores 2.
        long newfunctions = functions|type;
        UserConfig.getInstance().put("key.new.functions",newfunctions);

    }
    /**
     * 重新显示NEW标志
     * @param type
     */

    public static void setShowNewFuction(int type){
        long functions = UserConfig.getInstance().getLong("key.new.functions",0);
        // AND with the complement clears only the given bits; stored 3 with type 2 becomes 1.
        long newfunctions =functions&(~type);
        UserConfig.getInstance().put("key.new.functions",newfunctions);
    }

    public static boolean isShowNewFuction(int type){
        long functions = UserConfig.getInstance().getLong("key.new.functions",0);
        long result = functions&type;
        // Returns true when none of the given bits are set; with 2 stored, type 2 gives false and
        // type 1 gives true.
        return result>0?false:true;
    }

}
