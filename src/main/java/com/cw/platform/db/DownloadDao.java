/*
 * Reads and writes download-task rows in the shared SQLite database that DatabaseManager holds,
 * reaching it through DatabaseManager.getInstance(context) on each call. When the connection is
 * not open, insert, queryByType, updateById and markWaitingAsStopped return -1, null or false,
 * while queryUnfinished, queryByAppId and deleteById open it first. Statuses are stored as
 * DownStatus names, and queries split "finish" rows from all others. Each returned cursor belongs
 * to the caller, who must close it.
 */
package com.cw.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.platform.model.DownLoad.DownStatus;
import com.cw.platform.util.Logger;

public class DownloadDao {

	public static final String TABLE_NAME = "download";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_APK_URL = "apk_url";
	public static final String COLUMN_TOTAL = "total";
	public static final String COLUMN_CURRENT = "current";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_APP_ID = "app_id";
	public static final String COLUMN_FINISH_TIME = "finish_time";

	/**
	 * Schema: _id is an autoincrementing primary key; total, current, app_id and finish_time are
	 * integers; version and status are VARCHAR(100); the other columns are TEXT. DatabaseManager's
	 * helper runs this when the database file is created.
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
			.append("(").append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(COLUMN_ICON_URL)
			.append(" TEXT,").append(COLUMN_NAME).append(" TEXT,").append(COLUMN_VERSION).append(" VARCHAR(100),")
			.append(COLUMN_APK_URL).append(" TEXT,").append(COLUMN_TOTAL).append(" INTEGER,").append(COLUMN_CURRENT)
			.append(" INTEGER,").append(COLUMN_APP_ID).append(" INTEGER,").append(COLUMN_FINISH_TIME)
			.append(" INTEGER,").append(COLUMN_STATUS).append(" VARCHAR(100))").toString();

	private static DownloadDao instance;

	private Context context;

	private DownloadDao(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that only one DAO is ever built. The Context passed on the first call is
	 * kept for all later calls.
	 */
	public synchronized static DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(context);
		}
		return instance;
	}

	/**
	 * 添加新的下载任务
	 */
	public long insert(ContentValues values) {
		// -1 is also the value SQLiteDatabase.insert returns on failure, so a closed database and
		// a failed insert look the same to callers.
		long insertStatus = -1;
		if (!DatabaseManager.getInstance(context).isOpen()) {
			return insertStatus;
		}
		if (!DatabaseManager.getInstance(context).isOpen()) {
			DatabaseManager.getInstance(context).open();
		}

		// COLUMN_ID is the null-column hack, so an empty ContentValues still inserts a row with a
		// NULL _id, which SQLite fills with a new key. The return value is the new row id.
		insertStatus = DatabaseManager.getInstance(context).getDatabase().insert(TABLE_NAME, COLUMN_ID, values);
		return insertStatus;
	}

	/**
	 * 根据type查找下载信息 数据库未打开时返回null
	 * 
	 * @param type
	 * @return Cursor 游标， 调用完成需要关闭
	 */
	public Cursor queryByType(DownStatus type) {
		Cursor cursor = null;
		if (!DatabaseManager.getInstance(context).isOpen()) {
			return cursor;
		}
		String selectSql;
		// Finished tasks come newest-finish-time first. Every other status comes in insert order
		// by _id; for example, rows with wait and stop both match the second query. A null type
		// takes the second branch.
		if (DownStatus.finish.equals(type)) {
			selectSql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " = '" + type.name()
					+ "' ORDER BY " + COLUMN_FINISH_TIME + " DESC";
		} else {
			selectSql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " <> '" + DownStatus.finish.name()
					+ "' ORDER BY " + COLUMN_ID + " ASC";
		}

		Logger.i("selectSql", selectSql);
		cursor = DatabaseManager.getInstance(context).getDatabase().rawQuery(selectSql, null);
		return cursor;
	}

	/**
	 * 获取未完成的下载任务的id
	 * 
	 * @return Cursor 游标， 调用完成需要关闭
	 */
	public Cursor queryUnfinished() {
		// Unlike queryByType, this opens the connection on demand instead of returning null.
		if (!DatabaseManager.getInstance(context).isOpen()) {
			DatabaseManager.getInstance(context).open();
		}
		// Only the _id column is selected, for every row whose status is anything but finish.
		String selectSql = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " <> '"
				+ DownStatus.finish.name() + "'";
		return DatabaseManager.getInstance(context).getDatabase().rawQuery(selectSql, null);
	}

	/**
	 * 根据主键删除
	 */
	public boolean deleteById(long rowId) {
		if (!DatabaseManager.getInstance(context).isOpen()) {
			DatabaseManager.getInstance(context).open();
		}
		int delete = DatabaseManager.getInstance(context).getDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?",
				new String[]{String.valueOf(rowId)});
		// True when at least one row had this _id, false when none did.
		return delete <= 0 ? false : true;
	}

	/**
	 * 更新
	 * 
	 * @param rowId
	 *            WHERE %COLUMN_ID == ?
	 */
	public boolean updateById(ContentValues values, long rowId) {
		boolean status = false;
		// A closed database is not opened here. False therefore covers both a closed database and
		// an id that matched no row.
		if (DatabaseManager.getInstance(context).isOpen()) {
			int update = DatabaseManager.getInstance(context).getDatabase().update(TABLE_NAME, values,
					COLUMN_ID + " = ?", new String[]{String.valueOf(rowId)});
			status = update > 0;
		}
		return status;
	}

	/**
	 * 根据app_id查询下载信息
	 * 
	 * @param appid
	 *            要查询的id
	 */
	public Cursor queryByAppId(int appid) {
		if (!DatabaseManager.getInstance(context).isOpen()) {
			DatabaseManager.getInstance(context).open();
		}
		StringBuffer sql = new StringBuffer();
		// appid is appended straight into the SQL as an int. For example, 42 gives "SELECT _id
		// FROM download WHERE app_id=42", and the cursor is empty when no task has that app.
		sql.append("SELECT ").append(COLUMN_ID).append(" FROM ").append(TABLE_NAME).append(" WHERE ")
				.append(COLUMN_APP_ID).append("=").append(appid);
		Logger.i("sql", "has=" + sql.toString());
		return DatabaseManager.getInstance(context).getDatabase().rawQuery(sql.toString(), null);
	}
	
	/**
	 * 将等待中的任务,修改为已暂停
	 */
	public boolean markWaitingAsStopped() {
		// One UPDATE moves every row with status wait to stop. Returns true when at least one row
		// changed, and false when none were waiting or the database is closed.
		boolean update = false;
		if (DatabaseManager.getInstance(context).isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_STATUS, DownStatus.stop.name());
			int rowNum = DatabaseManager.getInstance(context).getDatabase().update(TABLE_NAME, cv,
					COLUMN_STATUS + " = ?", new String[]{DownStatus.wait.name()});
			update = rowNum > 0;
		}
		return update;
	}
}
