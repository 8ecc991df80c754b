/*
 * Stand-in for the LitePal ORM (not served by any registry here): the static calls this app makes,
 * done for real over SQLite. The model classes that assets/litepal.xml lists get their tables when
 * the database opens (any other model on first use), named after the class; the columns are the
 * class's own non-static fields, "id" being the row id.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize was not called");
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override public void onCreate(SQLiteDatabase db) {}
                @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
            };
            for (String name : listedModels()) {
                try {
                    Table.of(Class.forName(name, true, LitePal.class.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    // A listed model that is not in this build has no table to make.
                }
            }
        }
        return helper.getWritableDatabase();
    }

    private static List<String> listedModels() {
        List<String> names = new java.util.ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            Matcher m = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(scanner.hasNext() ? scanner.next() : "");
            while (m.find()) names.add(m.group(1));
        } catch (java.io.IOException e) {
            // Without litepal.xml each table is made when its model is first used.
        }
        return names;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery order(String order) {
        return new FluentQuery().order(order);
    }

    public static FluentQuery limit(int limit) {
        return new FluentQuery().limit(limit);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return new FluentQuery().where("id = ?", String.valueOf(id)).findFirst(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static int delete(Class<?> modelClass, long id) {
        Table table = Table.of(modelClass);
        return getDatabase().delete(table.name, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        Table table = Table.of(modelClass);
        return getDatabase().delete(table.name, FluentQuery.clause(conditions), FluentQuery.args(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        Table table = Table.of(modelClass);
        return getDatabase().update(table.name, values, "id = ?", new String[]{String.valueOf(id)});
    }

}
