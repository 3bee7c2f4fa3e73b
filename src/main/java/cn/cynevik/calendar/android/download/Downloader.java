/*
 * Runs each download as a task on one background thread, so downloads happen one at a time in the
 * order they were submitted. fetch streams the response into the file and reports each chunk
 * through ProgressTracker. download turns the outcome into listener calls and an error code. It
 * then drops the url's progress listeners and always ends with onStop.
 */
package cn.cynevik.calendar.android.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a url into a file on a background thread, telling ProgressTracker's listeners of the
 * url how far it is and the DownloadListener how it ended.
 */
public final class Downloader {

    private static final Downloader INSTANCE = new Downloader();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * With a single thread, a second download waits until the first one, including its listener
     * callbacks, has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Downloader() {
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void download(String url, File destFile, DownloadListener listener) {
        executor.execute(() -> {
            // This stays 0 on success; otherwise it becomes the HTTP status, or -1 for any other
            // I/O or runtime failure.
            int errorCode = 0;
            try {
                fetch(url, destFile);
                listener.onComplete(url, destFile);
            } catch (HttpException e) {
                errorCode = e.code;
                listener.onError(e);
            } catch (IOException | RuntimeException e) {
                errorCode = -1;
                listener.onError(e);
            } finally {
                // This sits in finally so the listeners are released on every outcome; after this
                // line no more progress reaches them.
                ProgressTracker.remove(url);
                listener.onStop(url, errorCode);
            }
        });
    }

    private void fetch(String url, File destFile) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-success status or a missing body counts as an HTTP error; for example, a 404
            // ends with errorCode 404.
            if (!response.isSuccessful() || body == null) {
                throw new HttpException(response.code());
            }
            // This is -1 when the server sends no length, and percent then stays 0 until the final
            // report.
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destFile)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The math is done in long before the division: 4096 bytes of 16384 gives
                    // 409600 / 16384 = 25.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    ProgressTracker.notifyProgress(url, false, percent, total, n);
                }
            }
            // The completed report comes after the streams close, always with 100 percent and a
            // chunk size of 0.
            ProgressTracker.notifyProgress(url, true, 100, total, 0);
        }
    }

    /** The server answered with an HTTP error status. */
    static final class HttpException extends IOException {
        final int code;

        HttpException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
