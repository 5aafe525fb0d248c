// Stand-in for com.ta.utdid2.android.utils.StringUtils, which no repository serves: only the
// isEmpty check the SDK calls; not the real utdid library.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** True when the string is null or has length 0. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
