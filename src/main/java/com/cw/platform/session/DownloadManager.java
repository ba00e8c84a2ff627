/*
 * Singleton that runs download tasks one at a time on a single-thread pool and tracks them in
 * taskMap, keyed by their DownLoad. startTask wraps a DownLoad in a DownloadTask that uses the
 * current handler and queues it. pauseTask and removeTask clear the task's running flag and take
 * it out of the queue. stopTask stops every task and shuts the pool down, and the next startTask
 * replaces that pool. updateHandler passes a new UI handler to every tracked task. Static helpers
 * work out the APK file name, prepare the download directory and ask for the remote file size.
 */
package com.cw.platform.session;

import android.content.Context;
import android.os.Handler;

import com.cw.platform.net.NetUtils;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;
import com.cw.platform.model.DownLoad;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理中心
 *
 */

public class DownloadManager {
    /** 日志标签 */
    private static final String TAG = DownloadManager.class.getSimpleName();
    /** 单例对象 */
    private static DownloadManager instance;
    /** 二进制字节数组大小 */
    public static final int BYTE_SIZE = 8 * 1024;
    
    /** 线程池 */
    protected ThreadPoolExecutor executor;
    /** 下载管理中心，负责执行下载任务 */
    private static Map<DownLoad, DownloadTask> taskMap;
    
    /** 通知下载通知界面更新ui的handler */
    private Handler handler;

    /**
     * 私有化构造方法。
     */
    private DownloadManager() {
        // One worker thread and a queue of 5, so one download runs and up to five wait. With
        // AbortPolicy any further task is rejected, and startTask then leaves it out of
        // taskMap.
        this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5));
        this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        
        // taskMap is static but is created here, so it exists only after getInstance has been
        // called once.
        taskMap = new HashMap<DownLoad, DownloadTask>();
    }

    /**
     * 返回单例对象。
     */
    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        
        return instance;
    }
    
    /**
     * 更新通知ui的handler。
     * 
     * @param handler
     *            处理器对象
     */
    public synchronized void updateHandler(Handler handler) {
        // The handler stored here is also given to tasks that startTask creates later. Tasks that
        // already exist receive it through setHandler below.
        this.handler = handler;
        // 遍历map
        if (!taskMap.isEmpty()) {
            Iterator<Map.Entry<DownLoad, DownloadTask>> iterator = taskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<DownLoad, DownloadTask> entry = iterator.next();
                DownloadTask curTask = entry.getValue();
                curTask.setHandler(handler);
            }
        }
    }

    /**
     * 开始下载一个任务，同时下载多个任务处于排队状态。
     * 
     * @param downLoad
     *            下载对象
     * @param context
     *            上下文对象
     */
    public synchronized void startTask(DownLoad downLoad, Context context) {
        Logger.i(TAG,"开启新任务");
        // 如果线程池之前关闭过，线程池不可用，会报错，重新开启一个线程池
        if(executor.isShutdown()){
            Logger.i(TAG,"上一次终止任务，重新开启线程池");
            this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5));
            this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        }
        
        DownloadTask newTask = new DownloadTask(downLoad, context, handler, true);
        try {
            // execute comes before put, so a rejected task is never tracked. HashMap.put replaces
            // any entry that already uses the same DownLoad key.
            executor.execute(newTask);
            taskMap.put(downLoad, newTask);
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, "任务队列已满，任务未加入");
        }
    }
    
    /**
     * 
     * removeTask(移除任务)
     * 移除指定任务
     */
    public synchronized void removeTask(DownLoad downLoad) {
        if (!taskMap.isEmpty()) {
            // The running flag tells a task that has already started to stop. executor.remove only
            // takes out a task that is still waiting in the queue.
            DownloadTask taskRun = taskMap.remove(downLoad);
            if(taskRun!=null){
                Logger.e(TAG , "任务已移除:"+"appName"+downLoad.getName()+ "任务数：" + taskMap.size());
                taskRun.setRunning(false);
                taskMap.remove(taskRun);
                executor.remove(taskRun);
            }
        }
    }
    
    /**
     * 
     * pauseTask(暂停任务)
     * 暂停指定任务
     */
    public synchronized void pauseTask(DownLoad downLoad) {
        if (downLoad == null) {
            Logger.i(TAG,"pauseTask 任务为空");
        } else {
            // Unlike removeTask, this handles a null DownLoad by only logging it. Otherwise it
            // untracks the task, clears its running flag and dequeues it in the same way.
            DownloadTask taskRun = taskMap.remove(downLoad);
            if(taskRun!=null){
                Logger.i(TAG,"pauseTask 进入");
                taskRun.setRunning(false);
                executor.remove(taskRun);
            }
        }

    }

    /***
     * 停止下载线程
     * 
     */
    public synchronized List<Runnable> stopTask(DownLoad downLoad) {
        // stopTask first pauses the given task, then clears the running flag of every other
        // tracked task. shutdown still lets queued tasks start, so they rely on that flag to
        // finish quickly.
        pauseTask(downLoad);
        // 停止队列中所有下载
        Collection<DownloadTask> tasks = taskMap.values();
        Iterator<DownloadTask> taskIt = tasks.iterator();
        while (taskIt.hasNext()) {
            DownloadTask task = taskIt.next();
            Logger.i(TAG,"stopTask 遍历"+task.isRunning());
            task.setRunning(false);
        }
        
        executor.shutdown();
        try {
            // Waits at most one second. If the wait is interrupted, shutdownNow interrupts the
            // worker at once.
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            executor.shutdownNow();
            e.printStackTrace();
        }
        if (taskMap != null) {
            taskMap.clear();
        }
        // shutdownNow drains the queue, so the returned list holds the tasks that had not started
        // within the one-second wait.
        return executor.shutdownNow();
    }

    /***
     * 获取文件名。
     * 
     * 下载地址最后一段，去掉.apk后再补上.apk
     */
    public static String getFileName(DownLoad downLoad) {
    	
    	String fileName = null;
    	 
        String url = downLoad.getDownUrl();
        
        if (StringUtils.isEmpty(url)) {
            Logger.w(TAG,"下载地址为空");
            return fileName;
        }
        
        // Takes the text after the last slash and makes sure it ends with exactly one ".apk". For
        // example, ".../game.apk" gives "game.apk" and ".../get?id=7" gives "get?id=7.apk". The
        // check is case-sensitive, so "game.APK" becomes "game.APK.apk".
        fileName = url.substring(url.lastIndexOf("/") + 1);
        if( fileName.endsWith(APK_SUFFIX)) {
        	fileName = fileName.substring(0,fileName.length() - APK_SUFFIX.length());
            Logger.i(TAG,"截取名字=" + fileName);
        }
        
        fileName = fileName + APK_SUFFIX;
        Logger.i(TAG,"最终文件名=" + fileName);
        
        return fileName;
    }
    /** apk后缀 */
    public static final String APK_SUFFIX = ".apk";

    /**
     * 确保下载目录存在。
     */
    public static boolean ensureDownloadDir() {
        // Returns false when there is no SD card or mkdirs fails, and true when the directory
        // already exists.
        boolean bExist = ApkInstaller.hasSdCard();
        
        if (bExist) {
            File apkDir = new File(AppConfig.downloadDir);
            if (!apkDir.exists()) {
                return apkDir.mkdirs();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    
    /**
     * 获取文件大小。
     * 
     * @param link
     *            下载链接
     * @return 网络文件大小，其中-2表示文件路径错误
     */
    public static long getFileSize(final String link) {
        long totalSize = 0;
        try {
            // -2 is returned only for a malformed URL. Any other value comes unchanged from
            // NetUtils.getContentLength.
            totalSize = NetUtils.getContentLength(new URL(link));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -2L;
        }
        
        return totalSize;
    }
}
