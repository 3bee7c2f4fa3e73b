/*
 * Request builder subclass whose load, apply and clone calls return GlideRequest, so chains
 * started from GlideRequests keep the typed builder. The base overloads forward to named methods,
 * and those call the super version and cast the result. The constructor is package-private, so
 * instances come from GlideRequests.as, which passes in its own Glide instance, itself as manager,
 * and its context.
 */
package cn.cynevik.calendar.android.others.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder load(Drawable drawable) {
        // The base load overloads below forward to loadDrawable, loadResourceId, loadAny and
        // loadUrl. Those call super.load, so each call runs the base logic once and does not
        // recurse.
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions<?> options) {
        return applyRequestOptions(options);
    }

    @Override
    public RequestBuilder load(Integer drawableResourceId) {
        return loadResourceId(drawableResourceId);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadAny(model);
    }

    @Override
    public RequestBuilder load(String url) {
        return loadUrl(url);
    }

    /**
     * The copy keeps the GlideRequest type, so clone never yields the plain base type.
     */
    @Override
    public RequestBuilder clone() {
        return copy();
    }

    /**
     * Package-private on purpose: GlideRequests.as is the caller, passing the manager itself as
     * requestManager.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> overrideSize(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    public GlideRequest<TranscodeType> placeholderResId(int resId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resId);
    }

    public GlideRequest<TranscodeType> centerCropped() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * The transformations array reaches super.transform unchanged. This class has no varargs
     * override of transform, so transformWith is the typed route for several transformations.
     */
    public GlideRequest<TranscodeType> transformWith(Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    public GlideRequest<TranscodeType> applyRequestOptions(BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    public GlideRequest<TranscodeType> loadAny(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> loadDrawable(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    public GlideRequest<TranscodeType> loadUrl(String url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    public GlideRequest<TranscodeType> loadResourceId(Integer drawableResourceId) {
        return (GlideRequest<TranscodeType>) super.load(drawableResourceId);
    }

    public GlideRequest<TranscodeType> copy() {
        // Goes through super.clone so that the clone override above, which calls this method, is
        // not entered again.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
