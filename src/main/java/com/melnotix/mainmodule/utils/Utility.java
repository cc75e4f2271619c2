/*
 * Static helpers shared across the app. The logged-in account and the latest location are kept as
 * Gson JSON in LightDB; getAccountInfo and getCurrentLocation read them back and give null when
 * the entry is empty or won't parse. Region names and codes come from BaseApplication's
 * areaCodeMap (code to index path) and areaCodeBean tree, and the lookups return "" until those
 * are loaded. judgeStatusCode and openLoginPage send 401 answers to LoginActivity and show
 * plain-text server errors through ToastUtils, which shows nothing until it is initialized. The
 * rest are independent validators, date and number helpers, file deletion, phone calls and
 * popup-menu placement built on ViewUtil.createMenu.
 */
package com.melnotix.mainmodule.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.activity.LoginActivity;
import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.provider.LightDBManager;
import com.melnotix.mainmodule.response.AreaCodeParserBean;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用通用工具：账号与位置缓存、LightDB 读写、地区名称、校验、电话、菜单等
 */
public final class Utility {

    private static final String TAG = "Utility";

    /** 客服热线，callPhone 传 "" 时拨打 */
    private static final String SERVICE_PHONE = "400-000-0000";

    /** 中国天气网开放接口的 appid 和私钥 */
    private static final String WEATHER_APPID = "YOUR_WEATHER_APPID";
    private static final String WEATHER_PRIVATE_KEY = "YOUR_WEATHER_PRIVATE_KEY";

    private Utility() {
    }

    /**
     * 车型。常量名就是服务器上的取值，比较时用 toString()。
     */
    public enum VehicleModel {
        high_sided, flatbed, van, semitrailer, trailer, other
    }

    /**
     * 运单状态：待抢、待发车、途中、待签收、已完成、已关闭
     */
    public enum OrderState {
        inviting, todepart, underway, signing, completed, closed
    }

    /**
     * 货物类型：泡货、重货、其他
     */
    public enum CargoType {
        bulky, heavy, other
    }

    // 车型名称与代码，下标一一对应
    public static final String[] carModel = {"高栏", "平板", "箱式", "牵引车", "挂车(拖车式)", "其他"};
    /**
     * Built from the enum names in the same order as carModel, so a picker index in carModel maps
     * to the server code at the same index here.
     */
    public static final String[] carModelType = {VehicleModel.high_sided.toString(), VehicleModel.flatbed.toString(),
            VehicleModel.van.toString(), VehicleModel.semitrailer.toString(), VehicleModel.trailer.toString(),
            VehicleModel.other.toString()};
    // 车长（米），必须是纯数字
    public static final String[] lengthArray = {"4.2", "5.2", "6.2", "6.8", "7.2", "7.7", "8.2", "8.7", "9.6",
            "11.7", "12.5", "13", "13.5", "15", "16", "17.5"};

    // 货源大厅筛选：*Hall 是显示的文字，*_noHall 是对应的筛选代码，"" 表示不限
    public static final String[] typeArrayHall = {"不限", "高栏", "平板", "箱式", "牵引车", "挂车(拖车式)", "其他"};
    /**
     * The leading empty entry shifts indexes by one against carModelType: hall index 3 is van,
     * which is index 2 in carModelType.
     */
    public static final String[] typeArray_noHall = {"", VehicleModel.high_sided.toString(), VehicleModel.flatbed.toString(),
            VehicleModel.van.toString(), VehicleModel.semitrailer.toString(), VehicleModel.trailer.toString(),
            VehicleModel.other.toString()};
    public static final String[] lengthArrayHall = {"不限", "4.2米", "5.2米", "6.2米", "6.8米", "7.2米", "7.7米", "8.2米",
            "8.7米", "9.6米", "11.7米", "12.5米", "13米", "13.5米", "15米", "16米", "17.5米"};
    /**
     * Index i holds lengthArrayHall[i] without the 米 suffix, for example index 1 "4.2米" → "4.2".
     */
    public static final String[] lengthArray_noHall = {"", "4.2", "5.2", "6.2", "6.8", "7.2", "7.7", "8.2", "8.7", "9.6",
            "11.7", "12.5", "13", "13.5", "15", "16", "17.5"};

    // 银行卡类型名称与代码
    public static final String[] cardTypeArray = {"借记卡", "信用卡"};
    /**
     * Parallel to cardTypeArray, so index 1 信用卡 is sent as "CC".
     */
    public static final String[] cardTypeCodeArray = {"DC", "CC"};

    // 证件类型名称与代码
    public static final String[] certificateTypeArray = {"身份证", "护照"};
    public static final String[] certificateTypeCodeArray = {"ID", "PASSPORT"};

    // 装货、交货时间
    public static final SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    // 列表与详情中的时间
    public static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    // ------------------------------------------------------------------ 空值判断

    public static boolean isNull(String str) {
        return ElementUtil.isNull(str);
    }

    public static boolean isNotNull(String str) {
        return ElementUtil.isNotNull(str);
    }

    // ------------------------------------------------------------------ 账号

    /**
     * 缓存的账号信息，未登录（或缓存无法解析）时返回 null
     */
    public static UserInfoParserBean getAccountInfo(Context context) {
        // getStringFromLightDB never returns null, so a missing key arrives here as "" and is
        // caught by isNull.
        String json = getStringFromLightDB(context, ComParams.SP_MAIN_ACCOUNT_JSON);
        if (isNull(json)) {
            return null;
        }
        // A stored JSON that is malformed or doesn't fit the bean is logged and treated as logged
        // out instead of being thrown.
        try {
            return new Gson().fromJson(json, UserInfoParserBean.class);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return null;
        }
    }

    /**
     * The same lookup through the application instance, for callers that have no Context.
     */
    public static UserInfoParserBean getAccountInfo() {
        return getAccountInfo(BaseApplication.getInstance());
    }

    /**
     * 以 JSON 存入 LightDB，其他进程也能读到。传 null 清除。
     */
    public static void setAccountInfo(Context context, UserInfoParserBean bean) {
        // Null removes the key rather than storing a value, so getAccountInfo then reads "" and
        // isLogin turns false.
        if (bean == null) {
            removeValueFromLightDB(context, ComParams.SP_MAIN_ACCOUNT_JSON);
        } else {
            saveStringToLightDB(context, ComParams.SP_MAIN_ACCOUNT_JSON, new Gson().toJson(bean));
        }
    }

    /**
     * Being logged in means only that the cached account JSON exists and parses; the server is not
     * asked.
     */
    public static boolean isLogin(Context context) {
        return getAccountInfo(context) != null;
    }

    /**
     * 提示后打开登录页
     */
    public static void showLoginPage(Context context) {
        openLoginPage(context, "请先登录");
    }

    public static void showLoginPageNoToast(Context context) {
        openLoginPage(context, null);
    }

    private static void openLoginPage(Context context, String toast) {
        // With no context, the application context is used; it is not an Activity, so the NEW_TASK
        // flag below is added.
        Context ctx = context != null ? context : BaseApplication.getInstance();
        if (toast != null) {
            // The toast is shown before the activity starts, and it is skipped silently if
            // ToastUtils was never initialized.
            ToastUtils.show(toast);
        }
        Intent intent = new Intent(ctx, LoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 处理非 200 的应答。401（未登录或会话过期）打开登录页；其他错误码带有服务器的文字说明时
     * 直接提示该文字。已处理返回 true，调用方只在 false 时给出自己的失败提示。
     * -1（网络失败、无结果）不在这里处理。
     */
    public static boolean judgeStatusCode(Context context, int status, String body) {
        // 401 is checked first, so it leads to the login page even when the body holds a message.
        if (status == 401) {
            openLoginPage(context, "登录已失效，请重新登录");
            return true;
        }
        // Only status 400 and above is considered. For example, 500 with body "库存不足" shows that
        // text and returns true, while 500 with a JSON object or an HTML page returns false, so
        // the caller shows its own message.
        if (status >= 400 && isNotNull(body)) {
            String text = body.trim();
            // 服务器的错误说明是纯文本，JSON 或网页不直接给用户看
            if (!text.startsWith("{") && !text.startsWith("[") && !text.startsWith("<")) {
                ToastUtils.show(text);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ LightDB（跨进程键值存储）

    private static LightDBManager lightDB(Context context) {
        // Passes the application context when there is one, so any Context the caller holds gives
        // the same argument to LightDBManager.getIntance.
        Context app = context.getApplicationContext();
        return LightDBManager.getIntance(app != null ? app : context);
    }

    public static void saveStringToLightDB(Context context, String key, String value) {
        lightDB(context).saveString(key, value);
    }

    /**
     * 没有该键时返回 ""，不返回 null
     */
    public static String getStringFromLightDB(Context context, String key) {
        String value = lightDB(context).getString(key, "");
        // Also maps a null from the store to "", so callers only need the empty check.
        return value == null ? "" : value;
    }

    public static void saveBooleanToLightDB(Context context, String key, boolean value) {
        lightDB(context).saveBoolean(key, value);
    }

    public static boolean getBooleanFromLightDB(Context context, String key, boolean defValue) {
        return lightDB(context).getBoolean(key, defValue);
    }

    public static void saveLongToLightDB(Context context, String key, long value) {
        lightDB(context).saveLong(key, value);
    }

    public static long getLongFromLightDB(Context context, String key, long defValue) {
        return lightDB(context).getLong(key, defValue);
    }

    /**
     * setAccountInfo and setCurrentLocation use this to clear their keys.
     */
    public static void removeValueFromLightDB(Context context, String key) {
        lightDB(context).removeFromLight(key);
    }

    // ------------------------------------------------------------------ 位置与地区

    /**
     * 保存最新定位（时间为收到定位的时刻）；传 null 或定位失败时清除（读取方以 null 判断定位失败）
     */
    public static void setCurrentLocation(Context context, BDLocation location) {
        // Removing the key, instead of keeping the previous fix, makes getCurrentLocation return
        // null after a failed fix rather than an older position.
        if (location == null || location.getLocType() == BDLocation.TypeCriteriaException) {
            removeValueFromLightDB(context, ComParams.SP_MAIN_CURRENT_LOCATION);
            return;
        }
        // Only latitude, longitude and the local time of receipt are stored; the two null
        // constructor arguments stay empty.
        LocationSearchBean bean = new LocationSearchBean(location.getLatitude(), location.getLongitude(),
                null, null, System.currentTimeMillis());
        saveStringToLightDB(context, ComParams.SP_MAIN_CURRENT_LOCATION, new Gson().toJson(bean));
    }

    /**
     * 最新定位，没有时返回 null
     */
    public static LocationSearchBean getCurrentLocation(Context context) {
        // Same read pattern as getAccountInfo: "" means no location, and unparseable JSON is
        // logged and gives null.
        String json = getStringFromLightDB(context, ComParams.SP_MAIN_CURRENT_LOCATION);
        if (isNull(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, LocationSearchBean.class);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return null;
        }
    }

    /**
     * 地区代码所属城市的名称。直辖市等城市一级为"市辖区"或"县"时用省级名称；
     * 省级代码返回省名。城市表未加载或查不到时返回 ""。
     */
    public static String getCity(Context context, String areaCode) {
        // For example, a code whose path is {3, 0} gives provinces[3] and that province's city 0.
        // A one-element path has no city, so the province name is used.
        Object[] place = findPlace(areaCode);
        if (place == null) {
            return "";
        }
        AreaCodeParserBean.ProvinceParserBean province = (AreaCodeParserBean.ProvinceParserBean) place[0];
        AreaCodeParserBean.ProvinceParserBean.CityParserBean city = (AreaCodeParserBean.ProvinceParserBean.CityParserBean) place[1];
        return city == null || isCityPlaceholder(city.getName()) ? province.getName() : city.getName();
    }

    /**
     * 城市代码，规则同 getCity（与 TreeMenuViewMiddle 选出的代码一致）
     */
    public static String getCityCode(Context context, String areaCode) {
        // Mirrors getCity's choice but returns codes, so a code under a 市辖区 or 县 city yields the
        // province code.
        Object[] place = findPlace(areaCode);
        if (place == null) {
            return "";
        }
        AreaCodeParserBean.ProvinceParserBean province = (AreaCodeParserBean.ProvinceParserBean) place[0];
        AreaCodeParserBean.ProvinceParserBean.CityParserBean city = (AreaCodeParserBean.ProvinceParserBean.CityParserBean) place[1];
        return city == null || isCityPlaceholder(city.getName()) ? province.getCode() : city.getCode();
    }

    /**
     * 省市区全名，查不到时返回 ""
     */
    public static String getCityAndArea(Context context, String areaCode) {
        // Full names come from a separate precomputed map keyed by the trimmed code, without
        // walking the province tree.
        BaseApplication app = BaseApplication.getInstance();
        if (app == null || app.areaCodeFullNameMap == null || areaCode == null) {
            return "";
        }
        String name = app.areaCodeFullNameMap.get(areaCode.trim());
        return name == null ? "" : name;
    }

    private static boolean isCityPlaceholder(String cityName) {
        return "市辖区".equals(cityName) || "县".equals(cityName);
    }

    /**
     * 按 areaCodeMap 的下标路径找到 {省, 市（省级代码时为 null）}
     */
    private static Object[] findPlace(String areaCode) {
        // Returns null while any of the application's area tables is not loaded, or when the code
        // is unknown.
        BaseApplication app = BaseApplication.getInstance();
        if (app == null || app.areaCodeMap == null || app.areaCodeBean == null || areaCode == null) {
            return null;
        }
        // The path holds list indexes, not codes. path[0] indexes getProvinces(), and path[1],
        // when present, indexes that province's getCities().
        int[] path = app.areaCodeMap.get(areaCode.trim());
        if (path == null || path.length == 0) {
            return null;
        }
        AreaCodeParserBean.ProvinceParserBean province = app.areaCodeBean.getProvinces().get(path[0]);
        AreaCodeParserBean.ProvinceParserBean.CityParserBean city = path.length > 1 ? province.getCities().get(path[1]) : null;
        // Callers cast element 0 to ProvinceParserBean and element 1 to CityParserBean, which is
        // null for province-level codes.
        return new Object[]{province, city};
    }

    // ------------------------------------------------------------------ 校验

    /**
     * 11 位手机号
     */
    public static boolean isMobileNO(String mobile) {
        // The number starts with 1, then a digit from 3 to 9, then nine more digits. For example,
        // 13812345678 matches and 12812345678 does not.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 固定电话（可带区号和分机号，如 0571-88888888-123），也接受手机号
     */
    public static boolean checkPhone(String phone) {
        // The landline form is an optional area code (0 plus 2–3 digits, with an optional hyphen),
        // then a 7–8 digit number not starting with 0, then an optional hyphen and a 1–6 digit
        // extension. If that fails, isMobileNO is tried.
        return phone != null && (phone.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$") || isMobileNO(phone));
    }

    /**
     * 17 位车辆识别代码（不含 I、O、Q），第 9 位为校验位
     */
    public static boolean checkVIN(String vin) {
        if (vin == null) {
            return false;
        }
        // Uppercasing with Locale.US lets lowercase input pass, independent of the device's
        // language rules.
        String code = vin.toUpperCase(Locale.US);
        // The character class excludes I, O and Q, so every letter that passes is found in letters
        // below and indexOf never returns -1.
        if (!code.matches("^[A-HJ-NPR-Z0-9]{17}$")) {
            return false;
        }
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        // letterValues[k] is the value of letters.charAt(k); both arrays have 23 entries.
        int[] letterValues = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
        // There is one weight per position. The weight at index 8 is 0, so the check character
        // itself adds nothing to the sum.
        int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = code.charAt(i);
            // A digit counts as its own value; for example, '5' at position 0 adds 5 × 8 = 40.
            int value = Character.isDigit(c) ? c - '0' : letterValues[letters.indexOf(c)];
            sum += value * weights[i];
        }
        // The remainder picks the required character at index 8. For example, a sum of 351 gives
        // 351 % 11 = 10, which requires 'X'; remainders 0–9 require that digit.
        int check = sum % 11;
        return code.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }

    /**
     * 车牌号：省份简称 + 字母 + 5 或 6 位字母数字（最后一位可为 挂学警港澳）
     */
    public static boolean isCarNo(String carNo) {
        return carNo != null && carNo.toUpperCase(Locale.US).matches(
                "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");
    }

    /**
     * 18 位统一社会信用代码（GB 32100），含第 18 位校验码
     */
    public static boolean isValid(String code) {
        if (code == null) {
            return false;
        }
        String upper = code.toUpperCase(Locale.US);
        String chars = "0123456789ABCDEFGHJKLMNPQRTUWXY";
        // The 18 characters are two from the code alphabet, six digits, then ten from the
        // alphabet. The class matches chars exactly, so indexOf below is never -1.
        if (!upper.matches("^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$")) {
            return false;
        }
        // Each of the first 17 characters adds its index in chars times its weight.
        int[] weights = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += chars.indexOf(upper.charAt(i)) * weights[i];
        }
        // check runs from 1 to 31, and 31 (a sum divisible by 31) maps to index 0, '0'. For
        // example, sum % 31 == 1 gives check 30, so the 18th character must be 'Y'.
        int check = 31 - sum % 31;
        return chars.charAt(check == 31 ? 0 : check) == upper.charAt(17);
    }

    /**
     * 非负数字，可带小数，例如 "10"、"2.5"
     */
    public static boolean isMath(String str) {
        // Digits are required before any point, so ".5", "5." and "-1" are all rejected.
        return str != null && str.matches("^\\d+(\\.\\d+)?$");
    }

    // ------------------------------------------------------------------ 日期与数字

    /**
     * a、b 均为 yyyy-MM-dd HH:mm:ss，b 晚于 a 时返回 true；无法解析时返回 false
     */
    public static boolean compare(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // after() is strict, so equal times return false.
            return format.parse(b).after(format.parse(a));
        } catch (ParseException e) {
            loggerUtils.E(TAG, e);
            return false;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为毫秒时间戳文本，无法解析时返回 ""
     */
    public static String getDateTime(String dateTime) {
        try {
            // Parsed in the device's default time zone, so the same text can give different
            // millisecond values on devices set to different zones.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime());
        } catch (ParseException e) {
            loggerUtils.E(TAG, e);
            return "";
        }
    }

    /**
     * start、end 均为 yyyy-MM-dd HH:mm，间隔不超过 30 天时返回 true；无法解析时返回 false
     */
    public static boolean timeForMonth(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            long span = format.parse(end).getTime() - format.parse(start).getTime();
            // The 30L keeps the product in long: 30 days is 2,592,000,000 ms, which is above the
            // int maximum of 2,147,483,647. A span of exactly 30 days passes, and abs makes the
            // order of start and end irrelevant.
            return Math.abs(span) <= 30L * 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            loggerUtils.E(TAG, e);
            return false;
        }
    }

    /**
     * 四舍五入保留两位小数，例如 3 → "3.00"
     */
    public static String get2Dot(double value) {
        // Going through String.valueOf rounds the decimal text rather than the binary double. So
        // 2.675 gives "2.68", whereas new BigDecimal(2.675) would round to 2.67.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3dp at density
        // 1.5 gives 4.5 + 0.5 → 5.
        return (int) (dpValue * scale + 0.5f);
    }

    // ------------------------------------------------------------------ 文件

    /**
     * 文件直接删除；文件夹则清空其中的全部内容（文件夹本身保留）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when the folder can't be listed, and that
            // case is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The recursive call empties each child first, and then the child is removed;
                    // File.delete only succeeds on an empty directory.
                    deleteFile(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * 删除文件夹中的文件（不进入子文件夹）
     */
    public static void deleteFilesOfDir(String dirPath) {
        if (dirPath == null) {
            return;
        }
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // deleted. Subfolders are left untouched.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    // ------------------------------------------------------------------ 其他

    /**
     * 拨打电话，number 为空时拨打客服热线。有 CALL_PHONE 权限时直接呼出，否则打开拨号盘。
     */
    public static void callPhone(Context context, String number) {
        String phone = isNull(number) ? SERVICE_PHONE : number.trim();
        // ACTION_CALL needs the CALL_PHONE runtime permission. Without it, ACTION_DIAL opens the
        // dialer with the number filled in, which needs no permission.
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivity can throw when no app handles the intent, and the user then gets a toast
        // instead of a crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            ToastUtils.show("无法拨打电话");
        }
    }

    /**
     * 服务器上文件的地址
     */
    public static String getNetPicPath(String fileName) {
        // Plain concatenation: fileName is appended as given, with no encoding or separator added.
        return ComParams.IMAGE_PREFIX + fileName;
    }

    /**
     * 中国天气网常规预报（forecast_f）的请求地址（服务地址为 R.string.weather_host_url），带 HMAC-SHA1 签名
     */
    public static String getWeatherHttpUrl(String cityId) {
        // The minute-resolution timestamp is part of the signed text, so a call in a new minute
        // produces a different key.
        String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date());
        String base = BaseApplication.getInstance().getString(R.string.weather_host_url) + "data/?areaid=" + cityId + "&type=forecast_f&date=" + date + "&appid=";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(WEATHER_PRIVATE_KEY.getBytes("UTF-8"), "HmacSHA1"));
            // The HMAC covers the URL up to "appid=" followed by the full appid, while the
            // returned URL carries only its first six characters plus the key.
            byte[] sign = mac.doFinal((base + WEATHER_APPID).getBytes("UTF-8"));
            // Base64 output is kept on one line with NO_WRAP and then URL-encoded, because it can
            // contain +, / and =.
            String key = URLEncoder.encode(Base64.encodeToString(sign, Base64.NO_WRAP), "UTF-8");
            // 地址里只带 appid 的前 6 位
            return base + WEATHER_APPID.substring(0, Math.min(6, WEATHER_APPID.length())) + "&key=" + key;
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            // On any failure the URL is returned without a key and with the full appid.
            return base + WEATHER_APPID;
        }
    }

    public static String getCurrentVersionName(Context context) {
        try {
            // Returns versionName from the installed package's info, or "" if the lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return "";
        }
    }

    /**
     * manifest 中 application 的数值型 meta-data，没有或不是数字时返回 0
     */
    public static int getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return 0;
            }
            Object value = info.metaData.get(key);
            // Numeric manifest values arrive as Integer. Other values, such as strings, are
            // trimmed and parsed, and a non-numeric one throws and yields 0.
            if (value instanceof Integer) {
                return (Integer) value;
            }
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return 0;
        }
    }

    /**
     * className 为完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this list covers only the app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The fully qualified class name must match exactly; a bare class name without its
            // package does not match.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在 anchor 下方（下方放不下而上方更宽裕时在上方）弹出与其同宽的列表菜单。
     * rowHeight 为每行高度（px），菜单高度按行数计算，超出屏幕可用空间时可滚动。
     * 点击条目只回调 listener，由调用方关闭菜单。
     */
    public static PopupWindow showMenuAuto(Activity activity, View anchor, int xoff, int yoff, int rowHeight,
                                           ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        Rect frame = new Rect();
        // The visible display frame excludes system bars, so free space is measured only inside
        // what the user can see.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Space below is measured from the anchor's bottom to the frame bottom, minus yoff; space
        // above is measured from the frame top to the anchor's top.
        int spaceBelow = frame.bottom - (location[1] + anchor.getHeight()) - yoff;
        int spaceAbove = location[1] - frame.top;
        int wanted = rowHeight * adapter.getCount();

        // For example, 6 rows of 100px want 600. With 400 below and 900 above, 600 > 400 and 400 <
        // 900, so the menu opens above at min(600, 900) = 600. With 500 below and 400 above, it
        // stays below at 500 and scrolls.
        boolean below = wanted <= spaceBelow || spaceBelow >= spaceAbove;
        // The menu is at least one row tall even when the chosen side has almost no room.
        int height = Math.max(rowHeight, Math.min(wanted, below ? spaceBelow : spaceAbove));
        PopupWindow popupWindow = ViewUtil.createMenu(activity, anchor, adapter, listener, height);
        if (below) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        } else {
            // Screen coordinates put the popup's top height pixels above the anchor's top, raised
            // further by yoff.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xoff, location[1] - height - yoff);
        }
        return popupWindow;
    }
}
