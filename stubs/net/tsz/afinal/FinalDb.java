// Stand-in for afinal's FinalDb: a small SQLite object store (one table per entity class, columns from its fields, `id` as primary key).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sql.Table;
import net.tsz.afinal.annotation.sql.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    private static final String TAG = "FinalDb";

    /** Called when the database file is older than the version given to create. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion,
                    final DbUpdateListener listener) {
        debug = isDebug;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each entity class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        helper.getWritableDatabase();
    }

    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                 DbUpdateListener listener) {
        return new FinalDb(context, dbName, isDebug, dbVersion, listener);
    }

    public void save(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        ContentValues values = toValues(entity);
        values.remove("id");
        long rowId = db.insert(tableName(entity.getClass()), null, values);
        log("insert " + tableName(entity.getClass()) + " " + values + " -> " + rowId);
        Field id = idField(entity.getClass());
        if (rowId != -1 && id != null) {
            writeField(entity, id, rowId);
        }
    }

    public void update(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        ContentValues values = toValues(entity);
        Object id = values.get("id");
        values.remove("id");
        int n = db.update(tableName(entity.getClass()), values, "id=?", new String[]{String.valueOf(id)});
        log("update " + tableName(entity.getClass()) + " id=" + id + " " + values + " -> " + n);
    }

    public void delete(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        Object id = toValues(entity).get("id");
        int n = db.delete(tableName(entity.getClass()), "id=?", new String[]{String.valueOf(id)});
        log("delete " + tableName(entity.getClass()) + " id=" + id + " -> " + n);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        int n = open(clazz).delete(tableName(clazz), where, null);
        log("delete " + tableName(clazz) + " where " + where + " -> " + n);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        return query(clazz, where, orderBy);
    }

    private <T> List<T> query(Class<T> clazz, String where, String orderBy) {
        log("select " + tableName(clazz) + " where " + where + " order by " + orderBy);
        List<T> list = new ArrayList<T>();
        Cursor c = open(clazz).query(tableName(clazz), null, where, null, null, null, orderBy);
        try {
            List<Field> fields = columns(clazz);
            while (c.moveToNext()) {
                T item = newInstance(clazz);
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        writeField(item, f, readColumn(c, i, f.getType()));
                    }
                }
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Opens the database and creates the entity's table if this instance has not done so yet. */
    private SQLiteDatabase open(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(clazz);
        synchronized (checkedTables) {
            if (!checkedTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
                boolean first = true;
                for (Field f : columns(clazz)) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    sql.append(f.getName());
                    if ("id".equals(f.getName())) {
                        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                    } else {
                        sql.append(' ').append(sqlType(f.getType()));
                    }
                }
                sql.append(')');
                log(sql.toString());
                db.execSQL(sql.toString());
                checkedTables.add(table);
            }
        }
        return db;
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getName().replace('.', '_');
    }

    /** The stored fields: basic-typed, non-static, non-transient fields of the class and its superclasses. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if ("id".equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(name, ((Date) v).getTime());
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(name, ((Number) v).longValue());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object readColumn(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (t == Date.class) {
            return new Date(c.getLong(i));
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return c.getDouble(i);
        }
        return c.getLong(i);
    }

    /** Sets a field, narrowing the numbers read from SQLite to the field's type. */
    private static void writeField(Object target, Field f, Object v) {
        Class<?> t = f.getType();
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) {
                v = n.intValue();
            } else if (t == long.class || t == Long.class) {
                v = n.longValue();
            } else if (t == short.class || t == Short.class) {
                v = n.shortValue();
            } else if (t == float.class || t == Float.class) {
                v = n.floatValue();
            } else if (t == double.class || t == Double.class) {
                v = n.doubleValue();
            }
        }
        try {
            f.set(target, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("FinalDb needs a no-arg constructor in " + clazz.getName(), e);
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
