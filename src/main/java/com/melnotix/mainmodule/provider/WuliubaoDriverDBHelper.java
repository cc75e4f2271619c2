/*
 * Creates and upgrades the SQLite database file that holds the light key-value table. onCreate
 * builds table_light with an autoincrement _ID, a key column, one column per value type and ten
 * spare text columns. onUpgrade drops the table and rebuilds it, so any change of version erases
 * every stored key.
 */
package com.melnotix.mainmodule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WuliubaoDriverDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "WuliubaoDriverDBHelper";
	private Context mContext;

	public WuliubaoDriverDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

    /**
     * Uses DBTable.DATABASE_NAME and no cursor factory; the caller still supplies the version.
     */
    public WuliubaoDriverDBHelper(Context context, int version) {
        super(context,DBTable.DATABASE_NAME, null, version);
        mContext = context;
    }

	@Override
	public void onCreate(SQLiteDatabase database) {
		createLightTB(database);

	}

    private void createLightTB(SQLiteDatabase database) {
        // The key column has no unique constraint, so keys stay unique only through LightDBManager
        // checking containsKey before each insert.
        database.execSQL(" create table " + LightDB.LightTB.TABLE_NAME + " ( " + LightDB.LightTB._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LightDB.LightTB.LIGHT_KEY + " text, " + LightDB.LightTB.LIGHT_VALUE_STRING + " text, "
                + LightDB.LightTB.LIGHT_VALUE_INT + " INTEGER, " + LightDB.LightTB.LIGHT_VALUE_LONG + " LONG, " + LightDB.LightTB.LIGHT_VALUE_BOOLEAN + " INTEGER, "
                + LightDB.LightTB.EXP1+" text, " + LightDB.LightTB.EXP2+" text, " + LightDB.LightTB.EXP3+" text, " + LightDB.LightTB.EXP4+" text, "
                + LightDB.LightTB.EXP5+" text, " + LightDB.LightTB.EXP6+" text, " + LightDB.LightTB.EXP7+" text, " + LightDB.LightTB.EXP8+" text, "
                + LightDB.LightTB.EXP9+" text, " + LightDB.LightTB.EXP10+" text );");
        Log.i(TAG, " db execSQL " + "createLightTB");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before onCreate is needed because the create statement has no IF NOT EXISTS and
		// would fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + LightDB.LightTB.TABLE_NAME);
		onCreate(db);
	}

}
