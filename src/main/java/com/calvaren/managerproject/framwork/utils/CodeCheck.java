package com.calvaren.managerproject.framwork.utils;

import java.util.regex.Pattern;

public class CodeCheck {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * False for null and for empty text; any other object counts as present.
     */
    public static boolean isNotNull(Object obj) {
        if (obj == null) {
            return false;
        }
        return !(obj instanceof CharSequence) || ((CharSequence) obj).length() > 0;
    }

    public static boolean isNotNullString(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 11 位大陆手机号: 1 then 3-9 then nine digits.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
