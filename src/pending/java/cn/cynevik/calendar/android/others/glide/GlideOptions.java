package cn.cynevik.calendar.android.others.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose chained calls keep returning GlideOptions. Each short-named base override
 * delegates to a named method here, and that method calls the super version and casts the result
 * back.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public RequestOptions override(int width, int height) {
        return overrideDimensions(width, height);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions b(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return decodeType(resourceClass);
    }

    @SafeVarargs
    @Override
    public final RequestOptions b(Transformation<Bitmap>... transformations) {
        return transforms(transformations);
    }

    @Override
    public RequestOptions c(int res) {
        return placeholder(res);
    }

    @Override
    public RequestOptions c(boolean flag) {
        return useAnimationPool(flag);
    }

    @Override
    public Object clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions d(int size) {
        return overrideSize(size);
    }

    @Override
    public RequestOptions d(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions h() {
        return circleCrop();
    }

    @Override
    public RequestOptions i() {
        return centerInside();
    }

    @Override
    public RequestOptions j() {
        return centerCrop();
    }

    @Override
    public RequestOptions k() {
        return fitCenter();
    }

    @Override
    public RequestOptions l() {
        return dontAnimate();
    }

    @Override
    public RequestOptions m() {
        return dontTransform();
    }

    @Override
    public RequestOptions n() {
        return copyOptions();
    }

    @Override
    public final GlideOptions sizeMultiplier(float multiplier) {
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    /**
     * Every named method relies on the super call returning a GlideOptions for its cast to
     * succeed.
     */
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.d(skip);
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
     * Calls super.d rather than d, since d(int) here delegates back to this method.
     */
    public final GlideOptions overrideSize(int size) {
        return (GlideOptions) super.d(size);
    }

    public final GlideOptions placeholder(int res) {
        return (GlideOptions) super.c(res);
    }

    public final GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.c(flag);
    }

    /**
     * Must call super.override, not override. The override above calls back into this method, so a
     * plain call would recurse until the stack overflows.
     */
    public final GlideOptions overrideDimensions(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    /**
     * clone() and n() both land here, so copies come out as GlideOptions too.
     */
    public final GlideOptions copyOptions() {
        return (GlideOptions) super.n();
    }

    public final <T> GlideOptions setOption(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions decodeType(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    public final GlideOptions dontTransform() {
        return (GlideOptions) super.m();
    }

    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.l();
    }

    public final GlideOptions fitCenter() {
        return (GlideOptions) super.k();
    }

    public final GlideOptions centerCrop() {
        return (GlideOptions) super.j();
    }

    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @SafeVarargs
    public final GlideOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.b(transformations);
    }

    public final GlideOptions applyOptions(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    public final GlideOptions centerInside() {
        return (GlideOptions) super.i();
    }

    public final GlideOptions circleCrop() {
        return (GlideOptions) super.h();
    }
}
