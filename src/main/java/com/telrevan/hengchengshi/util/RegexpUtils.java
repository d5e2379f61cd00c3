/*
 * Checks user-entered strings against fixed patterns or a scan of character categories. The two
 * pattern checks return false for null; the emoji check needs a non-null source.
 */
package com.telrevan.hengchengshi.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexpUtils {
    /**
     * 是否全为数字
     */
    public static boolean isNumber(String str) {
        return str != null && Pattern.matches("[0-9]+", str);
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits: a 1, a second digit from 3 to 9, then nine more, for example
        // 13800000000.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * 是否含有表情字符
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            int type = Character.getType(source.charAt(i));
            // Characters outside the BMP arrive as surrogate halves, so any such pair counts, and
            // OTHER_SYMBOL catches BMP symbols such as ☺.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }
}
