/*
 * Schema constants for the key-value table, namely its column names, its table name and a content
 * URI built from DBTable.AUTHORITY, shared by LightDBManager and the database helper.
 */
package com.melnotix.mainmodule.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface LightDB {

    public interface LightColumns extends BaseColumns {
        String CONTENT_URI_BASE = "content://" + DBTable.AUTHORITY + "/";
    }

    final class LightTB implements LightColumns {

        public static final String LIGHT_KEY = "light_key";
        public static final String LIGHT_VALUE_STRING = "light_value_string";
        public static final String LIGHT_VALUE_INT = "light_value_int";
        public static final String LIGHT_VALUE_LONG = "light_value_long";
        /**
         * Booleans are stored in this integer column as 1 or 0.
         */
        public static final String LIGHT_VALUE_BOOLEAN = "light_value_boolean";

        public static  String EXP1 = "exp1";
        public static  String EXP2 = "exp2";
        public static  String EXP3 = "exp3";
        public static  String EXP4 = "exp4";
        public static  String EXP5 = "exp5";
        public static  String EXP6 = "exp6";
        public static  String EXP7 = "exp7";
        public static  String EXP8 = "exp8";
        public static  String EXP9 = "exp9";
        public static  String EXP10 = "exp10";
        public static final String TABLE_NAME = "table_light";
        /**
         * Resolves to the authority followed by "/table_light"; every query, insert, update and
         * delete in LightDBManager goes through this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
                + TABLE_NAME);
    }
}
