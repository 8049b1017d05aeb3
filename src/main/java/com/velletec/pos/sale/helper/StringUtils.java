package com.velletec.pos.sale.helper;

public class StringUtils {
    /**
     * center the given string, by using space
     */
    public static String center(String s, int size) {
        return center(s, size, ' ');
    }

    /**
     * center the given string by specified character
     */
    public static String center(String s, int size, char c) {
        if (s == null || size <= s.length())
            return s;

        StringBuilder sb = new StringBuilder(size);

        for (int i = 0; i < (size - s.length()) / 2; i++) {
            sb.append(c);
        }
        sb.append(s);
        while (sb.length() < size) {
            sb.append(c);
        }
        return sb.toString();
    }
}
