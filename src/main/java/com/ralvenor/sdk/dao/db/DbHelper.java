/*
 * Base class for per-table helpers that share one SQLite file named "db" at schema version 4. Each
 * subclass supplies its table name, table creation, save and delete, while onUpgrade adds newer
 * columns to the user table.
 */
package com.ralvenor.sdk.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库操作SQLiteOpenHelper
 * 
 * @param <T>
 */
public abstract class DbHelper<T> extends SQLiteOpenHelper {

	private static final String DB_NAME = "db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number the next time
	 * the database is opened.
	 */
	private static final int DATABASE_VERSION = 4;
	protected String table_name = "";

	public DbHelper(Context context, String tableName) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		table_name = tableName;
	}

	@Override
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * 保存数据
	 * 
	 * @param object
	 * @return
	 */
	public abstract long saveData(T object);

	/**
	 * 删除数据
	 * @return
	 */
	public abstract boolean deleteData(T object);

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from version 2 adds all four newer columns; an upgrade from version 3 adds
		// only isGoogle.
		if (oldVersion == 2)  {
			db.execSQL("ALTER TABLE 'user' ADD  'isFB' integer");
			db.execSQL("ALTER TABLE 'user' ADD  'isAccount' integer");
			db.execSQL("ALTER TABLE 'user' ADD  'nick' varchar");
			db.execSQL("ALTER TABLE 'user' ADD  'isGoogle' integer");
		} else if (oldVersion == 3) {
			db.execSQL("ALTER TABLE 'user' ADD  'isGoogle' integer");
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Failures are logged and swallowed, so callers get no signal that a statement did not run.
	 */
	public synchronized void execSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("sqlException", "------------sqlException----------------" + e.getMessage());
        }
    }
}
