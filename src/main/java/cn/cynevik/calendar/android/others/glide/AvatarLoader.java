package cn.cynevik.calendar.android.others.glide;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/** The signed-in user's avatar from its url, cut to a circle, into an image view. */
public final class AvatarLoader {

    private AvatarLoader() {
    }

    /** Loads with the fragment's lifecycle: a request stops when the fragment goes away. */
    public static void loadAvatar(Fragment fragment, String url, ImageView view) {
        into(Glide.with(fragment), url, view);
    }

    public static void load(Fragment fragment, String url, ImageView view) {
        loadAvatar(fragment, url, view);
    }

    public static void load(Context context, String url, ImageView view) {
        into(Glide.with(context), url, view);
    }

    private static void into(RequestManager glide, String url, ImageView view) {
        glide.load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }
}
