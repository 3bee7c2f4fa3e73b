/*
 * Supplies request options whose fluent calls stay typed as GlideOptions.
 * GlideRequests.setRequestOptions relies on this when it copies other options into a fresh
 * instance. The class holds no state of its own: every setting lives in the inherited fields, and
 * each method changes or copies them through the super implementation. Seven base signatures are
 * routed through differently named final methods, so a caller holding only a RequestOptions
 * reference still reaches the same code.
 */
package cn.cynevik.calendar.android.others.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose chained calls keep returning GlideOptions. The base methods whose names
 * differ here delegate to the named method, and that method calls the super version and casts the
 * result back.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * This is the entry point for override(w, h) calls made through a RequestOptions reference.
     * overrideDimensions must keep calling super.override, because calling override from there
     * would come straight back here and recurse without end.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return overrideDimensions(width, height);
    }

    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return decodeType(resourceClass);
    }

    /**
     * The varargs form passes the array unchanged to transforms, which applies the whole set in a
     * single base transform call.
     */
    @SafeVarargs
    @Override
    public final RequestOptions transform(Transformation<Bitmap>... transformations) {
        return transforms(transformations);
    }

    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions override(int size) {
        return overrideSize(size);
    }

    @Override
    public final GlideOptions sizeMultiplier(float multiplier) {
        // Each one-line override from here on changes the inherited setting and casts the chained
        // result back. A chain such as new GlideOptions().centerCrop().placeholder(id) therefore
        // stays a GlideOptions at every step.
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * Calls super.override rather than override, since override(int) here delegates back to this
     * method.
     */
    public final GlideOptions overrideSize(int size) {
        return (GlideOptions) super.override(size);
    }

    @Override
    public final GlideOptions placeholder(int res) {
        return (GlideOptions) super.placeholder(res);
    }

    @Override
    public final GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    public final GlideOptions overrideDimensions(int width, int height) {
        // Both dimensions go to the base override unchanged. overrideSize(n) is the square case of
        // this, the same as overrideDimensions(n, n).
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    /**
     * clone() lands here, so copies come out as GlideOptions too.
     */
    public final GlideOptions copyOptions() {
        return (GlideOptions) super.clone();
    }

    public final <T> GlideOptions setOption(Option<T> option, T value) {
        // The generic T ties value to the option's type at compile time; casting the result back
        // is the only step added to the base set.
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions decodeType(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        // The single-transformation form keeps its base name, since it can already declare
        // GlideOptions as its return type. Only the varargs form is routed through transforms.
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    @SafeVarargs
    public final GlideOptions transforms(Transformation<Bitmap>... transformations) {
        // This calls super.transform and not transform, because the varargs transform above
        // delegates to this method and the call would loop.
        return (GlideOptions) super.transform(transformations);
    }

    public final GlideOptions applyOptions(BaseRequestOptions<?> options) {
        // GlideRequests uses this to convert plain RequestOptions. Every setting that options has
        // set is merged onto this object and overwrites the value already held here.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }
}
