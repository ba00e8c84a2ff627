/*
 * Lazily creates one shared manager that holds a single SQLite connection to the download
 * database. Callers must call open() before getDatabase(), which returns null until then. The
 * nested helper runs DownloadDao's table SQL when the database file is first created.
 */
package com.cw.platform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

	public static DatabaseManager instance;

	private SQLiteDatabase database = null;
	private Context mContext = null;

	public static final String DB_NAME = "changwan.db";
	public static final int DB_VERSION = 1;

	// 数据库帮助器
	private DatabaseHelper helper = null;

	private DatabaseManager(Context context) {
		mContext = context;
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the manager exists, and the
	 * inner check stops two threads that both saw null from each building one. The Context from
	 * the first call is kept for every later call.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {

			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A new helper is built, and the database reopened, only when there is no connection or it has
	 * been closed. If getWritableDatabase throws, it falls back to getReadableDatabase.
	 */
	public void open() {
		if (database == null || !database.isOpen()) {
			helper = new DatabaseHelper(mContext, DB_NAME, null, DB_VERSION);
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				database = helper.getReadableDatabase();
			}
		}
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	public void close() {
		
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * 第一次创建执行 后面不再执行
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DownloadDao.CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
