// Stands in for the unserved com.fastlib library: stores objects in SQLite, one table per class and one column per field.
package com.fastlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fastlib.annotation.Database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FastDatabase {
    private static final Config sConfig = new Config();
    private static FastDatabase sInstance;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private FastDatabase(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, "fastlib.db", null, sConfig.mVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            /**
             * Tables follow their classes' fields, so a new version starts them again
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
                while (cursor.moveToNext())
                    db.execSQL("DROP TABLE \"" + cursor.getString(0) + "\"");
                cursor.close();
            }
        };
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static synchronized FastDatabase getDefaultInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app)
            sInstance = new FastDatabase(app);
        return sInstance;
    }

    /**
     * Inserts the object's row, or replaces the row with the same @Database(keyPrimary = true) value
     */
    public void saveOrUpdate(Object bean) {
        List<Field> fields = fields(bean.getClass());
        StringBuilder columns = new StringBuilder(), marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                columns.append(i == 0 ? "" : ",").append(fields.get(i).getName());
                marks.append(i == 0 ? "?" : ",?");
                values[i] = fields.get(i).get(bean);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        table(bean.getClass(), fields).execSQL("INSERT OR REPLACE INTO " + bean.getClass().getSimpleName()
                + "(" + columns + ") VALUES(" + marks + ")", values);
    }

    /**
     * The first stored object of that class, or null when there is none
     */
    public <T> T getFirst(Class<T> cls) {
        List<Field> fields = fields(cls);
        Cursor cursor = table(cls, fields).rawQuery("SELECT * FROM " + cls.getSimpleName() + " LIMIT 1", null);
        try {
            if (!cursor.moveToFirst())
                return null;
            T bean = cls.getDeclaredConstructor().newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (cursor.isNull(index))
                    continue;
                if (type == int.class || type == Integer.class)
                    field.set(bean, cursor.getInt(index));
                else if (type == long.class || type == Long.class)
                    field.set(bean, cursor.getLong(index));
                else if (type == boolean.class || type == Boolean.class)
                    field.set(bean, cursor.getInt(index) != 0);
                else
                    field.set(bean, cursor.getString(index));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields())
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    private SQLiteDatabase table(Class<?> cls, List<Field> fields) {
        StringBuilder columns = new StringBuilder();
        for (Field field : fields) {
            Database database = field.getAnnotation(Database.class);
            columns.append(columns.length() == 0 ? "" : ",").append(field.getName())
                    .append(database != null && database.keyPrimary() ? " PRIMARY KEY" : "");
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName() + "(" + columns + ")");
        return db;
    }

    public static class Config {
        private int mVersion = 1;

        public void setVersion(int version) {
            mVersion = version;
        }
    }
}
