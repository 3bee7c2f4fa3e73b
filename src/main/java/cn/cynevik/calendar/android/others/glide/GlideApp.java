/*
 * Static entry points that return Glide's request manager for a Context or a Fragment, cast to
 * GlideRequests so callers get its typed load methods.
 */
package cn.cynevik.calendar.android.others.glide;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

}
