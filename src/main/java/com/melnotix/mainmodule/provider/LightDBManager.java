/*
 * Stores key-value settings through a content provider, one row per key in table_light with a
 * separate column for each value type. Each save method calls containsKey and then either inserts
 * a new row or updates the existing one. The getters query by key, read the first row by _ID and
 * return the default when no row matches or an exception is thrown. Exceptions are logged and
 * swallowed throughout, so a caller learns of a failure only through removeFromLight's result. A
 * key's row holds every type column, so saving an int under a key that already has a string leaves
 * the string column untouched.
 */
package com.melnotix.mainmodule.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melnotix.mainmodule.utils.loggerUtils;

public class LightDBManager {

    private static final String TAG = "LightDBManager";
    /**
     * Stored exactly as the first caller passes it; the contexts passed on later getIntance calls
     * are ignored.
     */
    private Context context;
    private static LightDBManager instance;

    private LightDBManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LightDBManager getIntance(Context context) {
        if (instance == null) {
            instance = new LightDBManager(context);
        }
        return instance;
    }

    /**
     * Upsert by key. When the key is new, the inserted row holds only the key and the string, and
     * its other value columns stay NULL.
     */
    public void saveString(String key, String value) {
        try {
            if(containsKey(key)){
                updateString(key, value);
            }else{
                ContentValues values = new ContentValues();
                values.put(LightDB.LightTB.LIGHT_KEY,key);
                values.put(LightDB.LightTB.LIGHT_VALUE_STRING,value);
                context.getContentResolver().insert(LightDB.LightTB.CONTENT_URI, values);
                Log.d(TAG, "LightDBManager saveString--- > success ");
            }

        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * Same upsert as saveString, but it writes only the int column.
     */
    public void saveInt(String key, int value) {
        try {
            if(containsKey(key)){
                updateInt(key, value);
            }else{
                ContentValues values = new ContentValues();
                values.put(LightDB.LightTB.LIGHT_KEY,key);
                values.put(LightDB.LightTB.LIGHT_VALUE_INT,value);
                context.getContentResolver().insert(LightDB.LightTB.CONTENT_URI, values);
                Log.d(TAG, "LightDBManager saveInt--- > success ");
            }

        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * Same upsert as saveString, but it writes only the long column.
     */
    public void saveLong(String key, long value) {
        try {
            if(containsKey(key)){
                updateLong(key, value);
            }else{
                ContentValues values = new ContentValues();
                values.put(LightDB.LightTB.LIGHT_KEY,key);
                values.put(LightDB.LightTB.LIGHT_VALUE_LONG,value);
                context.getContentResolver().insert(LightDB.LightTB.CONTENT_URI, values);
                Log.d(TAG, "LightDBManager saveLong--- > success ");
            }

        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    public void saveBoolean(String key, boolean value) {
        try {
            if(containsKey(key)){
                updateBoolean(key, value);
            }else{
                ContentValues values = new ContentValues();
                values.put(LightDB.LightTB.LIGHT_KEY,key);
                // true is stored as 1 and false as 0; getBoolean reads any positive value as true.
                values.put(LightDB.LightTB.LIGHT_VALUE_BOOLEAN,value ? 1 : 0);
                context.getContentResolver().insert(LightDB.LightTB.CONTENT_URI, values);
                Log.d(TAG, "LightDBManager saveBoolean--- > success ");
            }

        } catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * The result means only that the delete did not throw. A key that is not present deletes 0
     * rows and still returns true.
     */
    public boolean removeFromLight(String key) {
        boolean success = false;
        try {
            String whereClause = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            int Count = context.getContentResolver().delete(LightDB.LightTB.CONTENT_URI, whereClause, new String[] { key });
            Log.i(TAG, "LightDBManager removeFromLight success count----->> " + Count);
            success = true;
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            success = false;
        }
        return success;
    }

    /**
     * Updates every row that has this key; LIGHT_KEY is written back with the same value, so the
     * key does not change. If the key is absent, 0 rows change and nothing is stored, which is why
     * the save methods check containsKey first.
     */
    public void updateString(String key, String value) {
        Log.w(TAG, "updateString ----  > ");
        try {
            ContentValues values = new ContentValues();
            values.put(LightDB.LightTB.LIGHT_KEY,key);
            values.put(LightDB.LightTB.LIGHT_VALUE_STRING,value);

            String whereClause = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            // The logged count is the number of rows changed; 0 means the key was missing.
            int Count = context.getContentResolver().update(LightDB.LightTB.CONTENT_URI, values,whereClause, new String[] { key });
            Log.i(TAG, "LightDBManager updateString success count----->> " + Count);

        }catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    public void updateInt(String key, int value) {
        Log.w(TAG, "updateInt ----  > ");
        try {
            ContentValues values = new ContentValues();
            values.put(LightDB.LightTB.LIGHT_KEY,key);
            values.put(LightDB.LightTB.LIGHT_VALUE_INT,value);

            String whereClause = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            int Count = context.getContentResolver().update(LightDB.LightTB.CONTENT_URI, values,whereClause, new String[] { key });
            Log.i(TAG, "LightDBManager updateInt success count----->> " + Count);

        }catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    public void updateLong(String key, long value) {
        Log.w(TAG, "updateLong ----  > ");
        try {
            ContentValues values = new ContentValues();
            values.put(LightDB.LightTB.LIGHT_KEY,key);
            values.put(LightDB.LightTB.LIGHT_VALUE_LONG,value);

            String whereClause = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            int Count = context.getContentResolver().update(LightDB.LightTB.CONTENT_URI, values,whereClause, new String[] { key });
            Log.i(TAG, "LightDBManager updateLong success count----->> " + Count);

        }catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    public void updateBoolean(String key, boolean value) {
        Log.w(TAG, "updateBoolean ----  > ");
        try {
            ContentValues values = new ContentValues();
            values.put(LightDB.LightTB.LIGHT_KEY,key);
            values.put(LightDB.LightTB.LIGHT_VALUE_BOOLEAN,value ? 1 : 0);

            String whereClause = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            int Count = context.getContentResolver().update(LightDB.LightTB.CONTENT_URI, values,whereClause, new String[] { key });
            Log.i(TAG, "LightDBManager updateBoolean success count----->> " + Count);

        }catch (Exception e) {
            loggerUtils.E(TAG, e);
        }
    }

    /**
     * True when at least one row matches. A null cursor or a failed query gives false, in which
     * case a save method inserts a new row instead of updating.
     */
    public  boolean containsKey(String key){
        boolean contains = false;
        Cursor cursor = null;
        try {
            String selection = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            cursor = context.getContentResolver().query(LightDB.LightTB.CONTENT_URI, null, selection, new String[] { key }, LightDB.LightTB._ID);
            if(cursor != null && cursor.getCount() > 0){
                Log.i(TAG, "LightDBManager haveString success count----->> " + cursor.getCount());
                contains = true;
            }
        }catch (Exception e){
            loggerUtils.E(TAG, e);
            contains = false;
        }finally {
            // Closing the cursor in finally releases it on both the success path and the exception
            // path.
            if(cursor != null){
                cursor.close();
            }
        }
        return contains;
    }

    /**
     * When several rows share the key, ordering by _ID picks the oldest one. A row created by
     * another type's save has a NULL string column, so this then returns null and not defValue.
     */
    public String getString(String key,String defValue){
       String  value = defValue;
        Cursor cursor = null;
        try {
            String selection = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            cursor = context.getContentResolver().query(LightDB.LightTB.CONTENT_URI, null, selection, new String[] {key}, LightDB.LightTB._ID);
            if(cursor != null && cursor.getCount() > 0){
                Log.i(TAG, "LightDBManager getString success count----->> " + cursor.getCount());
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(LightDB.LightTB.LIGHT_VALUE_STRING));
            }
        }catch (Exception e){
            loggerUtils.E(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    public int getInt(String key,int defValue){
        int  value = defValue;
        Cursor cursor = null;
        try {
            String selection = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            cursor = context.getContentResolver().query(LightDB.LightTB.CONTENT_URI, null, selection, new String[] {   key }, LightDB.LightTB._ID);
            if(cursor != null && cursor.getCount() > 0){
                Log.i(TAG, "LightDBManager getInt success count----->> " + cursor.getCount());
                cursor.moveToFirst();
                // SQLite reads a NULL integer as 0, so a key saved only as another type returns 0
                // here and not defValue.
                value = cursor.getInt(cursor.getColumnIndex(LightDB.LightTB.LIGHT_VALUE_INT));
            }
        }catch (Exception e){
            loggerUtils.E(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    public long getLong(String key,long defValue){
        long  value = defValue;
        Cursor cursor = null;
        try {
            String selection = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            cursor = context.getContentResolver().query(LightDB.LightTB.CONTENT_URI, null, selection, new String[] {   key }, LightDB.LightTB._ID);
            if(cursor != null && cursor.getCount() > 0){
                Log.i(TAG, "LightDBManager getLong success count----->> " + cursor.getCount());
                cursor.moveToFirst();
                // As in getInt, a NULL long column reads as 0 rather than defValue.
                value = cursor.getLong(cursor.getColumnIndex(LightDB.LightTB.LIGHT_VALUE_LONG));
            }
        }catch (Exception e){
            loggerUtils.E(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    public boolean getBoolean(String key,boolean defValue){
        boolean  value = defValue;
        Cursor cursor = null;
        try {
            String selection = LightDB.LightTB.LIGHT_KEY + " = ?" ;
            cursor = context.getContentResolver().query(LightDB.LightTB.CONTENT_URI, null, selection, new String[] {   key }, LightDB.LightTB._ID);
            if(cursor != null && cursor.getCount() > 0){
                Log.i(TAG, "LightDBManager getBoolean success count----->> " + cursor.getCount());
                cursor.moveToFirst();
                int  tint = cursor.getInt(cursor.getColumnIndex(LightDB.LightTB.LIGHT_VALUE_BOOLEAN));
                // A stored value of 1 gives true; 0, or a NULL column read as 0, gives false.
                value = tint > 0 ? true : false;
            }
        }catch (Exception e){
            loggerUtils.E(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }
}
