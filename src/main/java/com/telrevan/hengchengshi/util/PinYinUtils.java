/*
 * Builds a pinyin spelling of a string character by character, so that the result can be used
 * where Latin text is needed.
 */
package com.telrevan.hengchengshi.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：汉字取第一个读音的小写无声调拼音，其他字符原样保留；空串返回"#"
 */
public class PinYinUtils {

    public static String getPinyin(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return "#";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // The input is trimmed first, so a string of only spaces leaves the builder empty and also
        // gives "#".
        for (char c : chinese.trim().toCharArray()) {
            String[] pinyins = null;
            // Characters up to 127 are ASCII and are copied without a lookup; for example, "a中"
            // becomes "azhong".
            if (c > 127) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    pinyins = null;
                }
            }
            // A null or empty array, as for a character with no known reading, or a format
            // exception falls back to copying the character itself.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.length() > 0 ? sb.toString() : "#";
    }
}
