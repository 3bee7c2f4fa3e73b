package cn.cynevik.calendar.android.download;

/** Progress of the download of one url (ProgressTracker). */
public interface ProgressListener {
    /**
     * percent is the percentage done (0-100); totalSize the length of the file (-1 when the server
     * does not say); singleSize the bytes of the chunk just written.
     */
    void onProgress(String url, boolean completed, int percent, long totalSize, long singleSize);
}
