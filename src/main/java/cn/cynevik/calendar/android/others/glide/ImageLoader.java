package cn.cynevik.calendar.android.others.glide;

import android.widget.ImageView;

import cn.cynevik.assistant.android.main.WMApplication;

/** Icons and pictures of subscriptions, books and events, loaded with GlideApp. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The picture at url (or a resource, file or content url Glide accepts) into the view. */
    public static void load(ImageView view, String url) {
        GlideApp.with(view.getContext()).load(url).into(view);
    }

    /** As load, showing the placeholder drawable until the picture arrives or when it fails. */
    public static void load(ImageView view, String url, int placeholderRes) {
        GlideApp.with(view.getContext()).loadUrl(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    public static void loadIcon(ImageView view, String url) {
        load(view, url);
    }

    /** The drawable resource of the app named iconName; 0 when there is none. */
    public static int getIconRes(String iconName) {
        WMApplication app = WMApplication.getInstance();
        return iconName == null ? 0 : app.getResources().getIdentifier(iconName, "drawable", app.getPackageName());
    }
}
