package cn.cynevik.calendar.android.download;

import java.io.File;

/** The outcome of one Downloader.download, reported on the download thread. */
public interface DownloadListener {
    /** The file is complete. Comes before onStop. */
    void onComplete(String url, File file);

    /** The download failed. Comes before onStop. */
    void onError(Throwable t);

    /** The download ended, whatever the outcome: errorCode 0 after success, else the failure's code. */
    void onStop(String url, int errorCode);
}
