/*
 * Both the pull-to-refresh listener set in the constructor and the scroll listener that
 * onViewAdded attaches to a RecyclerView child read the current config. Until setConfig is called,
 * neither callback fires. Pulling down calls onRefresh, and a scroll that stops at the bottom of
 * the list calls onLoadMore.
 */
package cn.cynevik.calendar.android.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list container with pull-to-refresh and load-more, each switched on or off by its RefreshConfig.
 * Load-more fires when the RecyclerView inside can scroll no further down.
 */
public class RefreshLoadMoreLayout extends SwipeRefreshLayout {

    public interface RefreshCallback {
        void onRefresh();

        void onLoadMore();
    }

    public static class RefreshConfig {
        final RefreshCallback callback;
        /**
         * Both features are on unless switched off before or after setConfig.
         */
        boolean refreshEnabled = true;
        boolean loadMoreEnabled = true;

        public RefreshConfig(RefreshCallback callback) {
            this.callback = callback;
        }

        public RefreshConfig setRefreshEnabled(boolean enabled) {
            refreshEnabled = enabled;
            return this;
        }

        public RefreshConfig setLoadMoreEnabled(boolean enabled) {
            loadMoreEnabled = enabled;
            return this;
        }
    }

    /**
     * Null until setConfig; both listeners check it before calling back.
     */
    private RefreshConfig config;

    public RefreshLoadMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public RefreshLoadMoreLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (config != null) config.callback.onRefresh();
        });
    }

    public void setConfig(RefreshConfig config) {
        this.config = config;
        // refreshEnabled is applied only here, so changing it later has no effect until setConfig
        // runs again; loadMoreEnabled is read at each scroll stop instead.
        setEnabled(config.refreshEnabled);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Checking only the idle state fires once per stop rather than on every scroll
                    // frame; canScrollVertically(1) false means the bottom is reached.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && config != null && config.loadMoreEnabled
                            && !recyclerView.canScrollVertically(1)) {
                        config.callback.onLoadMore();
                    }
                }
            });
        }
    }
}
