package com.welbeno.browser.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析器使用的字符串工具
 */
public class StringUtils {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * The given group of the first match of regex in input. Null when nothing matches.
     */
    public static String match(String regex, String input, int group) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
