/*
 * Runnable that downloads one file into the app's download directory, resuming from the length of
 * any partial file already there. download() checks the stored record against the server's size,
 * requests the remaining byte range, and copies the stream while a second thread posts progress
 * every second. It then marks the record finish or stop, saves it through DownloadRepository and
 * reports through the Handler. The shared running flag ends both the copy loop and the progress
 * thread, so setRunning(false) from another thread halts a download.
 */
package com.cw.platform.session;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cw.platform.model.DownLoad;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务
 */
public class DownloadTask implements Runnable {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private DownLoad downloadInfo;
    /**文件名*/
    private String fileName;
    /**已下载的字节数*/
    private long downloadedBytes ;
    private Handler handler;
    /**是否下载状态*/
    private volatile boolean running;
    private Context context;
    private Thread downloadThread;
    /**下载过程中每秒发送一次下载进度*/
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread from the start of the copy loop. Every second it copies
            // downloadedBytes into the record and posts message 49 with the record attached. It
            // stops when running turns false, or when download() interrupts it during sleep and it
            // returns.
            while (running) {
                synchronized (downloadInfo) {
                    try {
                        Thread.sleep(1000);
                        if (handler != null) {
                            downloadInfo.setCurDown(downloadedBytes);
                            Message msg = handler.obtainMessage(49);
                            msg.obj = downloadInfo;
                            handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        Logger.d(TAG, "InterruptedException");
                        return;
                    }
                }
            }
        }
    };

    /**
     * running is the initial running state. If it is false, the copy loop still writes the first
     * buffer before stopping.
     */
    public DownloadTask(DownLoad downLoad, Context context, Handler handler, boolean running) {
        this.downloadInfo = downLoad;
        this.context = context;
        this.handler = handler;
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        download();
    }

    /**
     * Synchronized on the task, so a second call on the same instance waits for the first. Size
     * rule by example, with a 1000-byte server size: a 400-byte local file resumes at 400, a
     * 1000-byte file is marked finished without connecting, and a 1200-byte file is saved as
     * stopped and reported with 54.
     */
    public synchronized void download() {
        InputStream is = null;
        RandomAccessFile outputStream = null;
        try {

            String url = (downloadInfo.getDownUrl());
            String fileName = DownloadManager.getFileName(downloadInfo);
            // A record with no file name does nothing, but the finally block still runs and
            // notifies the tab.
            if (StringUtils.isEmpty(fileName)) {
                return;
            }

            if (!DownloadManager.ensureDownloadDir()) {
                Logger.e(TAG, "获取下载目录出错,请检查是否存在SD卡,或是否有读写权限");
                return;
            }
            File downloadFile = new File(AppConfig.downloadDir + System.getProperty("file.separator")
                    + fileName);
            if (!downloadFile.exists()) {
                if (!downloadFile.createNewFile()) {
                    return;
                }
            }
            // 文件已下载的大小
            downloadedBytes = downloadFile.length();
            // 记录中的文件大小
            long reallySize = downloadInfo.getTotalSize();
            // The size read from the URL overrides the stored total, so a file that changed on the
            // server changes what counts as complete.
            long netSize = DownloadManager.getFileSize(url);
            Logger.i(TAG, "netSize=" + netSize);
            if (netSize != reallySize) {
                // 以网络上获取的大小为准
                reallySize = netSize;
            }
            // This check runs before connecting, so a complete file never triggers a request.
            if (downloadedBytes >= reallySize) {
                if (downloadedBytes == reallySize) {
                    Logger.i(TAG, "文件已下载完.");
                    downloadInfo.setCurDown(downloadedBytes);
                    downloadInfo.setDownType(DownLoad.DownStatus.finish);
                    downloadInfo.setFinishTime(System.currentTimeMillis());// 设置完成时间
                    DownloadRepository.getInstance(context).update(downloadInfo);
                    notifyStatus(50);
                    return;
                } else {
                    if (null != downloadThread && downloadThread.isAlive())
                        downloadThread.interrupt();
                    Logger.i(TAG, "下载出错了,文件大小出错");
                    downloadInfo.setCurDown(downloadedBytes);
                    downloadInfo.setDownType(DownLoad.DownStatus.stop);
                    DownloadRepository.getInstance(context).update(downloadInfo);
                    notifyStatus(54);
                    return;
                }
            }
            // These values are set in memory only; the repository is updated once the download
            // ends.
            downloadInfo.setCurDown(downloadedBytes);// 设置已下载的大小
            downloadInfo.setTotalSize(reallySize);// 设置文件大小
            downloadInfo.setDownType(DownLoad.DownStatus.start);
            Logger.d(TAG, "本地文件大小" + downloadedBytes);
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(25 * 1000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Asks for the bytes from the current local length onward, e.g. bytes=400- for a
            // 400-byte partial file.
            connection.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");// 设置起始位置
            connection.connect();
            // A server that ignores the range sends the whole file without status 206. The count
            // then restarts at zero so writing begins at the file's start instead of appending a
            // second copy.
            if (downloadedBytes > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedBytes = 0;
            }
            is = connection.getInputStream();
            if (null == is) {
                Logger.e(TAG, "无法与服务器创建输入流,下载失败");
                return;
            }
            outputStream = new RandomAccessFile(downloadFile, "rw");
            outputStream.seek(downloadedBytes);
            byte[] buf = new byte[DownloadManager.BYTE_SIZE];
            int numread;
            downloadThread = new Thread(progressRunnable);
            downloadThread.start();
            // running is checked after each write, so a stop request takes effect only after the
            // buffer in hand is written; a blocking read can delay it up to the 25-second read
            // timeout.
            while ((numread = is.read(buf)) != -1) {
                outputStream.write(buf, 0, numread);
                downloadedBytes += numread;
                if (!running) {
                    Logger.d(TAG, "下载停止=" + downloadInfo.getName());
                    break;
                }
            }
            try {
                if (null != downloadThread && downloadThread.isAlive())
                    downloadThread.interrupt();
                // The exact size means finished. Any other count, whether from a stop request, an
                // early end of stream or excess data, means stopped.
                if (downloadedBytes == reallySize) {
                    downloadInfo.setCurDown(downloadedBytes);
                    downloadInfo.setDownType(DownLoad.DownStatus.finish);
                    downloadInfo.setFinishTime(System.currentTimeMillis());// 设置完成时间
                    DownloadRepository.getInstance(context).update(downloadInfo);
                    notifyStatus(50);
                    Logger.i(TAG, "下载完成===");
                } else {
                    Logger.i(TAG, "下载停止了");
                    downloadInfo.setCurDown(downloadedBytes);
                    downloadInfo.setDownType(DownLoad.DownStatus.stop);
                    DownloadRepository.getInstance(context).update(downloadInfo);
                    notifyStatus(54);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != downloadThread && downloadThread.isAlive())
                    downloadThread.interrupt();
                Logger.i(TAG, "下载出错了" + e.getMessage());
                downloadInfo.setCurDown(downloadedBytes);
                downloadInfo.setDownType(DownLoad.DownStatus.stop);
                DownloadRepository.getInstance(context).update(downloadInfo);
                notifyStatus(54);
            }
        } catch (Exception e) {
            // A connection, timeout or file error before or during the copy is saved as stop with
            // the bytes counted so far; the next run resumes from the local file length.
            e.printStackTrace();
            if (null != downloadThread && downloadThread.isAlive())
                downloadThread.interrupt();
            Logger.i(TAG, "下载出错了" + e.getMessage());
            downloadInfo.setCurDown(downloadedBytes);
            downloadInfo.setDownType(DownLoad.DownStatus.stop);
            DownloadRepository.getInstance(context).update(downloadInfo);
            notifyStatus(54);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit, including the early returns, so the tab's download count is
            // refreshed whatever the outcome.
            RefreshDispatcher.notifyTab(RefreshDispatcher.RefreshType.tab_down_count);
        }

    }

    /**
     * 通知下载信息
     */
    private void notifyStatus(int what) {
        // Nothing is posted without a handler, though the caller has already saved the record. For
        // 50 the reported progress is forced to the total size, for 54 it is the bytes counted so
        // far, and any other code goes out as an empty message.
        if (handler != null) {
            if (50 == what) {
                downloadInfo.setCurDown(downloadInfo.getTotalSize());
                downloadInfo.setDownType(DownLoad.DownStatus.finish);
                Message msg = handler.obtainMessage();
                msg.what = 50;
                msg.obj = downloadInfo;
                handler.sendMessage(msg);
            } else if (54 == what) {
                downloadInfo.setCurDown(downloadedBytes);
                downloadInfo.setDownType(DownLoad.DownStatus.stop);
                Message msg = handler.obtainMessage();
                msg.what = 54;
                msg.obj = downloadInfo;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }
}
