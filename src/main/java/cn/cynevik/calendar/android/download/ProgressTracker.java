/*
 * A static registry of progress listeners keyed by url, shared between callers that add listeners
 * and the download thread that notifies and removes them. The concurrent map and copy-on-write
 * lists let a notification loop run while listeners are being added.
 */
package cn.cynevik.calendar.android.download;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The progress listeners of the downloads, by url; a url's listeners go when its download ends. */
public final class ProgressTracker {

    private static final Map<String, List<ProgressListener>> listeners = new ConcurrentHashMap<>();

    private ProgressTracker() {
    }

    public static void addListener(String url, ProgressListener listener) {
        // computeIfAbsent creates at most one list per url, even when calls race.
        listeners.computeIfAbsent(url, u -> new CopyOnWriteArrayList<>()).add(listener);
    }

    static void notifyProgress(String url, boolean completed, int percent, long totalSize, long singleSize) {
        List<ProgressListener> list = listeners.get(url);
        if (list != null) {
            for (ProgressListener l : list) {
                l.onProgress(url, completed, percent, totalSize, singleSize);
            }
        }
    }

    static void remove(String url) {
        listeners.remove(url);
    }
}
