/*
 * A horizontal tag made of a left icon, a spacer, a single-line label, a second spacer and a
 * cancel icon, drawn over a rounded GradientDrawable background with a stroke. The constructor
 * reads styled attributes and builds the children in that order, taking values from library
 * resources or fixed dp sizes when an attribute is missing. Setters change the stored stroke, fill
 * and radius values and reapply them to the same background drawable, or change the children
 * directly. Clicking the cancel icon passes the tag's extra object to an optional listener.
 */
package cn.cynevik.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import cn.cynevik.widget.R;

import java.util.Objects;

import cn.cynevik.widget.util.DensityUtil;

/**
 * 标签
 */
public class TagView extends LinearLayout {

    /**
     * Cached from the context for the resource-id setters.
     */
    private Resources resources;
    private int strokeWidth;
    /**
     * Kept as a ColorStateList so the getters can resolve the color for the current drawable
     * state.
     */
    private ColorStateList strokeColor;
    private ColorStateList fillColor;
    private int cornerRadius;
    private TextView label;
    private AppCompatImageView leftIcon;
    private AppCompatImageView cancelIcon;
    /**
     * A single drawable instance that every background setter updates and assigns again.
     */
    private GradientDrawable background;
    private int startSpacing;
    private int endSpacing;
    private Space startSpace;
    private Space endSpace;
    @Nullable
    private CancelClickListener cancelClickListener;
    /**
     * Arbitrary data passed unchanged to CancelClickListener.onCancel.
     */
    private Object extra;

    public TagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // The TypedArray is shared by every init method below and recycled only after the last one
        // has run.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        // The children are added in call order, which sets their left-to-right order: left icon,
        // start space, label, end space, cancel icon.
        initLeftIcon(context, array);
        initStartSpace(context, array);
        initLabel(context, array);
        initEndSpace(context, array);
        initCancelIcon(context, array);
        initPadding(context, array);
        // Padding and background are applied after the children are added.
        applyBackground(array);
        array.recycle();
    }

    private void applyBackground(TypedArray array) {
        // Falls back to library dimension resources when the stroke width or corner radius is not
        // set in XML.
        strokeWidth = array.getDimensionPixelSize(R.styleable.TagView_tag_strokeWidth, resources.getDimensionPixelOffset(R.dimen.cynevik_widget_dimenTagStrokeWidth));
        strokeColor = array.getColorStateList(R.styleable.TagView_tag_strokeColor);
        fillColor = array.getColorStateList(R.styleable.TagView_tag_fillColor);
        cornerRadius = array.getDimensionPixelSize(R.styleable.TagView_tag_cornerRadius, resources.getDimensionPixelOffset(R.dimen.cynevik_widget_dimenTagCornerRadius));
        // A plain color value gives no ColorStateList, so a single color is read and wrapped, with
        // a library color as the default.
        if (strokeColor == null) {
            strokeColor = ColorStateList.valueOf(array.getColor(R.styleable.TagView_tag_strokeColor, resources.getColor(R.color.cynevik_widget_colorTagViewStroke)));
        }
        if (fillColor == null) {
            fillColor = ColorStateList.valueOf(array.getColor(R.styleable.TagView_tag_fillColor, resources.getColor(R.color.cynevik_widget_colorTagViewFill)));
        }
        background = new GradientDrawable();
        background.setStroke(strokeWidth, strokeColor);
        background.setColor(fillColor);
        background.setCornerRadius(cornerRadius);
        setBackground(background);
    }

    private void initCancelIcon(Context context, TypedArray array) {
        cancelIcon = new AppCompatImageView(context);
        cancelIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable cancelDrawable = array.getDrawable(R.styleable.TagView_tag_cancelDrawable);
        // The cancel icon defaults to 14dp wide and to MATCH_PARENT height.
        int cancelIconWidth = array.getDimensionPixelSize(R.styleable.TagView_tag_cancelDrawableWidth, DensityUtil.dpToPx(context, 14.0F));
        int cancelIconHeight = array.getDimensionPixelSize(R.styleable.TagView_tag_cancelDrawableHeight, LayoutParams.MATCH_PARENT);
        ColorStateList cancelIconTint = array.getColorStateList(R.styleable.TagView_tag_cancelDrawableTint);
        if (cancelIconTint == null) {
            // A tint color of 0 (fully transparent) is treated as no tint, because 0 is also the
            // default when the attribute is absent.
            int argb = array.getColor(R.styleable.TagView_tag_cancelDrawableTint, 0);
            if (argb != 0) {
                cancelIconTint = ColorStateList.valueOf(argb);
            }
        }
        if (cancelDrawable == null) {
            // Without a cancelDrawable attribute, the bundled mipmap icon is used.
            cancelIcon.setImageResource(R.mipmap.cynevik_widget_ic_tag_cancel);
        } else {
            cancelIcon.setImageDrawable(cancelDrawable);
        }
        if (cancelIconTint != null) {
            cancelIcon.setImageTintList(cancelIconTint);
        }
        addView(cancelIcon, cancelIconWidth, cancelIconHeight);
        // Clicks go to onCancelClick, which reports the extra object to the listener, if one is
        // set.
        cancelIcon.setOnClickListener(v -> onCancelClick(v));
        // The attribute is read as an int and passed to setVisibility, so it must hold a View
        // visibility constant; the default is VISIBLE.
        int cancelVisibility = array.getInt(R.styleable.TagView_tag_cancelDrawableVisibility, VISIBLE);
        cancelIcon.setVisibility(cancelVisibility);
    }

    private void initEndSpace(Context context, TypedArray array) {
        endSpacing = array.getDimensionPixelSize(R.styleable.TagView_tag_endSpacing, DensityUtil.dpToPx(context, 4.0F));
        endSpace = new Space(context);
        // The spacer has height 0 and only its width matters; the width defaults to 4dp.
        addView(endSpace, endSpacing, 0);
    }

    private void initLeftIcon(Context context, TypedArray array) {
        leftIcon = new AppCompatImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Handled like the cancel icon, with its own bundled default image and 14dp default width.
        Drawable leftDrawable = array.getDrawable(R.styleable.TagView_tag_leftDrawable);
        int leftDrawableWidth = array.getDimensionPixelSize(R.styleable.TagView_tag_leftDrawableWidth, DensityUtil.dpToPx(context, 14.0F));
        int leftDrawableHeight = array.getDimensionPixelSize(R.styleable.TagView_tag_leftDrawableHeight, LayoutParams.MATCH_PARENT);
        ColorStateList leftDrawableTint = array.getColorStateList(R.styleable.TagView_tag_leftDrawableTint);
        if (leftDrawableTint == null) {
            int argb = array.getColor(R.styleable.TagView_tag_leftDrawableTint, 0);
            if (argb != 0) {
                leftDrawableTint = ColorStateList.valueOf(argb);
            }
        }
        if (leftDrawable == null) {
            leftIcon.setImageResource(R.mipmap.cynevik_widget_ic_default_left_drawable);
        } else {
            leftIcon.setImageDrawable(leftDrawable);
        }
        if (leftDrawableTint != null) {
            leftIcon.setImageTintList(leftDrawableTint);
        }
        addView(leftIcon, leftDrawableWidth, leftDrawableHeight);
        int leftVisibility = array.getInt(R.styleable.TagView_tag_leftDrawableVisibility, VISIBLE);
        leftIcon.setVisibility(leftVisibility);
    }

    private void initPadding(Context context, TypedArray array) {
        // Uses -1 to mean not set, and each side falls back first to android:padding and then to
        // 12dp horizontally and 4dp vertically; for example, padding="8dp" alone gives 8dp on all
        // sides.
        int all = array.getDimensionPixelSize(R.styleable.TagView_android_padding, -1);
        int left = array.getDimensionPixelSize(R.styleable.TagView_android_paddingLeft, all);
        int top = array.getDimensionPixelSize(R.styleable.TagView_android_paddingTop, all);
        int right = array.getDimensionPixelSize(R.styleable.TagView_android_paddingRight, all);
        int bottom = array.getDimensionPixelSize(R.styleable.TagView_android_paddingBottom, all);
        left = left == -1 ? DensityUtil.dpToPx(context, 12.0F) : left;
        top = top == -1 ? DensityUtil.dpToPx(context, 4.0F) : top;
        right = right == -1 ? DensityUtil.dpToPx(context, 12.0F) : right;
        bottom = bottom == -1 ? DensityUtil.dpToPx(context, 4.0F) : bottom;
        setPadding(left, top, right, bottom);
    }

    private void initStartSpace(Context context, TypedArray array) {
        startSpacing = array.getDimensionPixelSize(R.styleable.TagView_tag_startSpacing, DensityUtil.dpToPx(context, 4.0F));
        startSpace = new Space(context);
        addView(startSpace, startSpacing, 0);
    }

    /**
     * 默认显示区域通过 {@link LinearLayout.LayoutParams#weight}设置为百分百显示
     */
    private void initLabel(Context context, TypedArray array) {
        label = new TextView(context);
        // Width 0 with weight 1 lets the label take all width left after the icons and spacers.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        String text = array.getString(R.styleable.TagView_android_text);
        // The size is read in pixels, so it is applied with COMPLEX_UNIT_PX below, which avoids
        // scaling it a second time.
        int textSize = array.getDimensionPixelSize(R.styleable.TagView_android_textSize, resources.getDimensionPixelSize(R.dimen.cynevik_widget_dimenTagTextSize));
        // The label's own current text color is the fallback when textColor is not set.
        int textColor = array.getColor(R.styleable.TagView_android_textColor, label.getCurrentTextColor());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        addView(label, layoutParams);
    }

    private void updateBackground() {
        // Reapplies all three stored values together, so any single setter leaves the others
        // unchanged.
        background.setStroke(strokeWidth, strokeColor);
        background.setColor(fillColor);
        background.setCornerRadius(cornerRadius);
        setBackground(background);
    }

    private void onCancelClick(View view) {
        if (cancelClickListener != null) {
            cancelClickListener.onCancel(extra);
        }
    }

    public void setCancelDrawableVisibility(int visibility) {
        // The end spacer is hidden together with the icon, so no gap remains after the label.
        cancelIcon.setVisibility(visibility);
        endSpace.setVisibility(visibility);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    public void setCornerRadiusRes(@DimenRes int cornerRadiusRes) {
        this.cornerRadius = resources.getDimensionPixelSize(cornerRadiusRes);
        updateBackground();
    }

    public void setEndSpacing(int endSpacing) {
        this.endSpacing = endSpacing;
        // Changes the width of the spacer's existing layout params; setLayoutParams is needed for
        // the new width to be applied.
        ViewGroup.LayoutParams layoutParams = endSpace.getLayoutParams();
        layoutParams.width = this.endSpacing;
        endSpace.setLayoutParams(layoutParams);
    }

    public void setFillColor(@ColorInt int fillColorInt) {
        this.fillColor = ColorStateList.valueOf(fillColorInt);
        updateBackground();
    }

    public void setLeftDrawableVisibility(int visibility) {
        leftIcon.setVisibility(visibility);
        // The start spacer follows the left icon's visibility for the same reason.
        startSpace.setVisibility(visibility);
    }

    public void setStartSpacing(int startSpacing) {
        this.startSpacing = startSpacing;
        ViewGroup.LayoutParams layoutParams = startSpace.getLayoutParams();
        layoutParams.width = this.startSpacing;
        startSpace.setLayoutParams(layoutParams);
    }

    public void setStrokeColor(@ColorInt int strokeColorInt) {
        this.strokeColor = ColorStateList.valueOf(strokeColorInt);
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    public void setStrokeWidthRes(@DimenRes int strokeWidthRes) {
        this.strokeWidth = resources.getDimensionPixelSize(strokeWidthRes);
        updateBackground();
    }

    public void setText(@NonNull CharSequence text) {
        Objects.requireNonNull(text);
        label.setText(text);
    }

    @Nullable
    public Drawable getCancelDrawable() {
        return cancelIcon.getDrawable();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getEndSpacing() {
        return endSpacing;
    }

    @Nullable
    public Object getExtra() {
        return extra;
    }

    @ColorInt
    public int getFillColor() {
        // Resolves the state list against the view's current drawable state, giving 0 when no
        // color matches.
        return fillColor.getColorForState(getDrawableState(), 0);
    }

    @Nullable
    public Drawable getLeftDrawable() {
        return leftIcon.getDrawable();
    }

    public int getStartSpacing() {
        return startSpacing;
    }

    @ColorInt
    public int getStrokeColor() {
        return strokeColor.getColorForState(getDrawableState(), 0);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    @NonNull
    public CharSequence getText() {
        return label.getText();
    }

    /**
     * TextView reports its size in pixels.
     */
    public float getTextSize() {
        return label.getTextSize();
    }

    public void setCancelDrawable(@Nullable Drawable cancelDrawable) {
        cancelIcon.setImageDrawable(cancelDrawable);
    }

    public void setCancelDrawableRes(@DrawableRes int cancelDrawableRes) {
        cancelIcon.setImageResource(cancelDrawableRes);
    }

    public void setEndSpacingRes(@DimenRes int endSpacingRes) {
        setEndSpacing(resources.getDimensionPixelSize(endSpacingRes));
    }

    public void setExtra(@Nullable Object extra) {
        this.extra = extra;
    }

    public void setFillColorRes(@ColorRes int fillColorRes) {
        setFillColor(resources.getColor(fillColorRes));
    }

    public void setLeftDrawable(@Nullable Drawable leftDrawable) {
        leftIcon.setImageDrawable(leftDrawable);
    }

    public void setLeftDrawableRes(@DrawableRes int leftDrawableRes) {
        leftIcon.setImageResource(leftDrawableRes);
    }

    public void setOnCancelClickListener(@Nullable CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setStartSpacingRes(@DimenRes int startSpacingRes) {
        setStartSpacing(resources.getDimensionPixelSize(startSpacingRes));
    }

    public void setStrokeColorRes(@ColorRes int strokeColorRes) {
        setStrokeColor(resources.getColor(strokeColorRes));
    }

    public void setTextRes(@StringRes int textRes) {
        label.setText(textRes);
    }

    /**
     * TextView treats this value as sp, while getTextSize returns pixels.
     */
    public void setTextSize(float textSize) {
        label.setTextSize(textSize);
    }

    public interface CancelClickListener {

        /**
         * Receives the object last given to setExtra, which may be null.
         */
        void onCancel(Object extra);
    }
}
