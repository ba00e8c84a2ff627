/*
 * Singleton over DownloadDao that converts between DownLoad objects and download rows.
 * toContentValues writes the fields to named columns, and queryByType reads the same columns back
 * along with "_id". insert refuses an app id that is already stored. getDownloadItems builds two
 * groups, one for status none and one for status finish. getDownloadCount and update open the
 * database first if it is closed, and update closes it again only when it did the opening. Every
 * public instance method is synchronized on the singleton.
 */
package com.cw.platform.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.platform.db.DatabaseManager;
import com.cw.platform.db.DownloadDao;
import com.cw.platform.model.DownLoad;
import com.cw.platform.model.DownloadGroup;
import com.cw.platform.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理本地的下载db数据，进行业务逻辑层交互
 * 
 */

public class DownloadRepository {
	
	private Context context;
	
	private static DownloadRepository instance;
	
	private DownloadRepository(Context context) {
		// The context from the first getInstance call is kept for the singleton's whole life, and
		// contexts passed to later calls are ignored.
		this.context = context;
	}
	
	public synchronized static DownloadRepository getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadRepository(context);
		}
		
		return instance;
	}
	
	/**
	 * 保存下载数据。
	 * @param downLoad 下载对象
	 * @return 数据库插入流水号，已存在该应用时为-1
	 */
	public synchronized long insert(DownLoad downLoad) {
		// The long app id is cast to int before the lookup, so values outside the int range wrap:
		// 4294967297 becomes 1.
		if(existsApp((int)downLoad.getAppId())){
		    Logger.i("DownloadManager","插入时已经存在该ID");
		    return -1L;
		}

		ContentValues initialValues = toContentValues(downLoad);
		return DownloadDao.getInstance(context).insert(initialValues);
	}

	/**
	 * 获取下载分组信息。
	 * @return 分组列表
	 */
    public synchronized List<DownloadGroup> getDownloadItems() {
		List<DownloadGroup> downLoadItems = new ArrayList<DownloadGroup>();
		// 正在下载
		List<DownLoad> downLoadings = getInstance(context).queryByType(DownLoad.DownStatus.none);
		DownloadGroup downLoadItem = new DownloadGroup();
		// Both branches set the count to the list size; an empty list gives 0.
		if (downLoadings.isEmpty()) {
		    downLoadItem.setCount(0);
		} else {
		    downLoadItem.setCount(downLoadings.size());
		}

		downLoadItem.setDownLoads(downLoadings);
		downLoadItems.add(downLoadItem);
		
		// 下载结束
		downLoadItem = new DownloadGroup();
		List<DownLoad> downLoadeds = getInstance(context).queryByType(DownLoad.DownStatus.finish);
		if (downLoadeds.isEmpty()) {
		    downLoadItem.setCount(0);
		} else {
		    downLoadItem.setCount(downLoadeds.size());
		}

		downLoadItem.setDownLoads(downLoadeds);
		downLoadItems.add(downLoadItem);
		
		return downLoadItems;
	}
	
	/**
	 * 根据下载类型获取下载对象列表。
	 * @param downType 下载类型
	 * @return 下载对象列表
	 */
    public synchronized List<DownLoad> queryByType(DownLoad.DownStatus downType)
	{
		List<DownLoad> downLoads = new ArrayList<DownLoad>();
		Cursor cursor = DownloadDao.getInstance(context).queryByType(downType);
		if (cursor != null) {
		    while (cursor.moveToNext()) {
		        DownLoad downLoad = new DownLoad();
		        // Columns are found by name, so these names must match the keys in
		        // toContentValues. The status column holds the enum name and is turned back into a
		        // value with fromName.
		        downLoad.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		        downLoad.setCurDown(cursor.getLong(cursor.getColumnIndex("current")));
		        downLoad.setTotalSize(cursor.getLong(cursor.getColumnIndex("total")));
		        downLoad.setAppId(cursor.getLong(cursor.getColumnIndex("app_id")));
		        downLoad.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
		        downLoad.setDownType(DownLoad.DownStatus.fromName(cursor.getString(cursor.getColumnIndex("status"))));
		        downLoad.setDownUrl(cursor.getString(cursor.getColumnIndex("apk_url")));
		        downLoad.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		        downLoad.setName(cursor.getString(cursor.getColumnIndex("name")));
		        downLoad.setVersion(cursor.getString(cursor.getColumnIndex("version")));
		        downLoads.add(downLoad);
		    }
		    // The cursor is closed only after all rows are read. A null cursor gives an empty
		    // list.
		    cursor.close();
		} else {
		    return downLoads;
		}

		return downLoads;
	}
	
	/**
	 * 获取当前下载任务个数。
	 * @return 下载任务个数
	 */
	public synchronized int getDownloadCount() {
	    boolean bOpen = DatabaseManager.getInstance(context).isOpen();
	    if (!bOpen) {
	        // This opens the database if it is closed but, unlike update, leaves it open
	        // afterwards.
	        DatabaseManager.getInstance(context).open();
	    }
	    
	    Cursor cursor = DownloadDao.getInstance(context).queryUnfinished();
	    if (cursor != null) {
	        int iCount = cursor.getCount();
	        cursor.close();
	        return iCount;
	    } else {
	        return 0;
	    }
	}
	
	/**
	 * 清除未完成的下载任务记录。
	 */
	public synchronized void clearRecords() {
	    boolean isOpen = DatabaseManager.getInstance(context).isOpen();
        // Nothing changes when the database is closed. This method does not open it first, unlike
        // getDownloadCount and update.
        if (isOpen) {
        	DownloadDao.getInstance(context).markWaitingAsStopped();
        }
	}
	
	/**
	 * 根据id删除下载数据。
	 * @param id 下载数据id
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteById(long id) {
		return DownloadDao.getInstance(context).deleteById(id);
	}
	
	/**
	 * 更新下载数据。
	 * @param downLoad 下载对象
	 * @return 是否更新成功
	 */
	public synchronized boolean update(DownLoad downLoad) {
		// bClose records whether this call opened the database, so the method closes only a
		// connection it opened itself and leaves an already-open one for other callers.
		boolean bClose = false;
		boolean bOpen = DatabaseManager.getInstance(context).isOpen();
		if(!bOpen) {
			DatabaseManager.getInstance(context).open();
			bClose = true;
		}
		ContentValues tempValues =  toContentValues(downLoad);
		// The row is matched by the DownLoad's id, so the object must carry the _id from a query.
		// toContentValues has no _id entry, so the id itself never changes.
		boolean flag = DownloadDao.getInstance(context).updateById(tempValues, downLoad.getId());
		if (bClose) {
			DatabaseManager.getInstance(context).close(); 
		}
		return flag;
	}
	
	/**
	 * 根据appId查询是否存在这条下载记录。
	 * @param appId 应用程序ID
	 * @return 是否存在
	 */
	public synchronized boolean existsApp(int appId) {
		Cursor cursor = DownloadDao.getInstance(context).queryByAppId(appId);
		// The cursor is closed on both the found and the not-found path.
		if (cursor != null && cursor.getCount()>0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
	
	private ContentValues toContentValues(DownLoad downLoad) {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("icon_url", downLoad.getIconUrl());
        initialValues.put("name", downLoad.getName());
        initialValues.put("version", downLoad.getVersion());
        initialValues.put("total", downLoad.getTotalSize());
        initialValues.put("current", downLoad.getCurDown());
        initialValues.put("app_id", downLoad.getAppId());
        initialValues.put("finish_time", downLoad.getFinishTime());
        initialValues.put("apk_url", downLoad.getDownUrl());
        // getDownType must not be null, because name() is called on it. The status is stored as
        // the enum constant's name, which queryByType reads back with fromName.
        initialValues.put("status", downLoad.getDownType().name());
        return initialValues;
	}
}
