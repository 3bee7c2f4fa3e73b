/*
 * Request manager that creates GlideRequest builders in place of the base builder and makes sure
 * stored default options are GlideOptions. as() is the factory for builders. The double casts in
 * asBitmap, asDrawable and the load methods rely on the base methods building their results
 * through as. setRequestOptions wraps any other options type in a new GlideOptions before storing
 * it.
 */
package cn.cynevik.calendar.android.others.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public GlideRequest<Drawable> load(Integer drawableResourceId) {
        return loadResourceId(drawableResourceId);
    }

    @Override
    public GlideRequest<Drawable> load(String url) {
        return loadUrl(url);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                  RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager as the builder's requestManager, along with the inherited glide and
        // context fields.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) (GlideRequest<?>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) (GlideRequest<?>) super.asDrawable();
    }

    public GlideRequest<Drawable> loadDrawable(Drawable drawable) {
        // The load overloads keep their base names but narrow the return type. Each forwards to a
        // named method that calls super.load, so there is no loop.
        return (GlideRequest<Drawable>) (GlideRequest<?>) super.load(drawable);
    }

    public GlideRequest<Drawable> loadUrl(String url) {
        return (GlideRequest<Drawable>) (GlideRequest<?>) super.load(url);
    }

    public GlideRequest<Drawable> loadResourceId(Integer drawableResourceId) {
        return (GlideRequest<Drawable>) (GlideRequest<?>) super.load(drawableResourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that are already GlideOptions are stored as they are. Any other RequestOptions
        // are merged onto a fresh GlideOptions through applyOptions. For example, a plain
        // RequestOptions with centerCrop set is stored as a GlideOptions with centerCrop set.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(options));
        }
    }
}
