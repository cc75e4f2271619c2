/*
 * Constants for the app database: the file name, the schema version, the content provider
 * authority and the MIME types for row sets and single rows.
 */
package com.melnotix.mainmodule.provider;

public interface DBTable {
	String DATABASE_NAME = "wuliubaodriverdb.db";
    int DATABASE_VERSION = 1;

    String AUTHORITY = "com.melnotix.mainmodule.provider";

    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.provider.wuliubaodriverdb";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.provider.wuliubaodriverdb";

    int LIGHT_ITEMS = 1;
}
