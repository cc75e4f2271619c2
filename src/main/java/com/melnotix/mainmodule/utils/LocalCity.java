/*
 * Maps a city name to its weather area id. CITIES holds flat name/id pairs, which the first call
 * of getCityIdByName loads into cityMap. Each call then trims the name, drops one trailing 市 and
 * looks it up.
 */
package com.melnotix.mainmodule.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市名到中国天气网城市编号（areaid）的对照，供 Utility.getWeatherHttpUrl 使用。
 * 收录直辖市、省会和几个大城市。
 */
public class LocalCity {

    /**
     * Even indexes are names and odd indexes their ids; the loader's i + 1 bound skips a trailing
     * name that has no id.
     */
    private static final String[] CITIES = {
            "北京", "101010100", "上海", "101020100", "天津", "101030100", "重庆", "101040100",
            "哈尔滨", "101050101", "长春", "101060101", "沈阳", "101070101", "大连", "101070201",
            "呼和浩特", "101080101", "石家庄", "101090101", "太原", "101100101", "西安", "101110101",
            "济南", "101120101", "青岛", "101120201", "乌鲁木齐", "101130101", "拉萨", "101140101",
            "西宁", "101150101", "兰州", "101160101", "银川", "101170101", "郑州", "101180101",
            "南京", "101190101", "苏州", "101190401", "武汉", "101200101", "杭州", "101210101",
            "宁波", "101210401", "温州", "101210701", "合肥", "101220101", "福州", "101230101",
            "厦门", "101230201", "南昌", "101240101", "长沙", "101250101", "贵阳", "101260101",
            "成都", "101270101", "广州", "101280101", "深圳", "101280601", "昆明", "101290101",
            "南宁", "101300101", "海口", "101310101", "三亚", "101310201", "香港", "101320101",
            "澳门", "101330101", "台北", "101340101"};

    private static Map<String, String> cityMap;

    /**
     * 城市名可带 "市"，例如 "杭州市" 和 "杭州" 都得到 101210101。查不到时返回 ""。
     */
    public static synchronized String getCityIdByName(String cityName) {
        // Built lazily under the method's lock, so concurrent first calls fill the map only once.
        if (cityMap == null) {
            cityMap = new HashMap<String, String>();
            for (int i = 0; i + 1 < CITIES.length; i += 2) {
                cityMap.put(CITIES[i], CITIES[i + 1]);
            }
        }
        if (cityName == null) {
            return "";
        }
        String name = cityName.trim();
        // Only one trailing 市 is removed; other suffixes such as 区, or names missing from the
        // table, give "".
        if (name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        String id = cityMap.get(name);
        return id == null ? "" : id;
    }
}
