/*
 * Classifies single characters and gives the pinyin initial of a Chinese character, which lets
 * names be matched or sorted by letter.
 */
package com.ralsaza.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 字符类型判断与汉字拼音首字母
 */
public class StringHelper {

    public enum CharType {
        CHINESE, // 汉字
        LETTER,  // 英文字母
        NUM,     // 数字
        OTHER    // 其他字符
    }

    public static CharType checkType(char c) {
        // Only the block from U+4E00 to U+9FA5 counts as Chinese. Other ideograph blocks, and
        // full-width letters and digits, fall through to OTHER.
        if (c >= '\u4e00' && c <= '\u9fa5') {
            return CharType.CHINESE;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return CharType.LETTER;
        }
        if (c >= '0' && c <= '9') {
            return CharType.NUM;
        }
        return CharType.OTHER;
    }

    /**
     * The first letter (lower case) of the character's first pinyin reading; a character without
     * pinyin is returned as it is.
     */
    public static char getPinyinFirstLetter(char c) {
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin == null || pinyin.length == 0 || pinyin[0].length() == 0) {
            return c;
        }
        // For a character with several readings, only the first reading counts. pinyin4j gives
        // readings such as "zhong1", and the result here is 'z'.
        return pinyin[0].charAt(0);
    }
}
