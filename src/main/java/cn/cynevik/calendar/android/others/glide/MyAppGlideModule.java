/*
 * Configures the app's Glide setup: URL loads are fetched through the OkHttp client held by
 * ApiClient, builder settings stay at their defaults, and manifest scanning is turned off.
 */
package cn.cynevik.calendar.android.others.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import cn.cynevik.calendar.android.network.ApiClient;

public class MyAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops the loaders already registered for GlideUrl to InputStream, so image
        // downloads share that client's settings.
        registry.replace(GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory(ApiClient.getInstance().getHttpClient())
        );
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false keeps Glide from scanning the manifest for further modules, so this
        // module alone configures it.
        return false;
    }
}
