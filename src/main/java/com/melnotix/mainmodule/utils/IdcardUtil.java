/*
 * check runs a fixed sequence of tests and returns the message of the first one that fails:
 * emptiness, length, digit pattern, region prefix, birth date and, for 18-character numbers, the
 * weighted checksum. IdcardCheck can show that message as a toast and returns whether it was null.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643）：长度、地区码、出生日期和第 18 位校验码
 */
public class IdcardUtil {

    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 号码合法返回 true。showToast 为 true 时不合法的原因由这里提示。
     */
    public static boolean IdcardCheck(Context context, String idNo, boolean showToast) {
        String error = check(idNo);
        if (error != null && showToast) {
            // ToastUtils is given the context through getInstance before the static show displays
            // the message.
            ToastUtils.getInstance(context);
            ToastUtils.show(error);
        }
        return error == null;
    }

    /**
     * 返回不合法的原因，合法时返回 null
     */
    private static String check(String idNo) {
        if (idNo == null || idNo.length() == 0) {
            return "请输入身份证号码";
        }
        // Upper-casing lets a lowercase x pass as the check character.
        String id = idNo.toUpperCase(Locale.US);
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码应为15位或18位";
        }
        if (!(id.length() == 15 ? id.matches("\\d{15}") : id.matches("\\d{17}[\\dX]"))) {
            return "身份证号码格式错误";
        }
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        // A 15-digit number carries a two-digit year at positions 6–11, read as 19xx; an 18-digit
        // number carries yyyyMMdd at positions 6–13.
        String birthday = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        if (!isValidBirthday(birthday)) {
            return "身份证出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Each of the first 17 digits is multiplied by its weight and summed; sum % 11
                // (0–10) indexes CHECK_CODES for the expected last character.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return "身份证号码校验位错误";
            }
        }
        return null;
    }

    /**
     * yyyyMMdd 是真实存在的日期，且在 1900 年之后、不晚于今天
     */
    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects an impossible day, such as the 30th of February, instead of
        // rolling it into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // A 15-digit number always gives a year from 1900 to 1999 here, so only whether its
            // day and month exist can fail.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
