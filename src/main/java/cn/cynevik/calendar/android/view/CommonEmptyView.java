/*
 * Compound empty-state view that inflates common_empty_layout into itself. It fills its image and
 * text from the emptyImage and emptyText XML attributes, and the setters can replace both later.
 */
package cn.cynevik.calendar.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;


public class CommonEmptyView extends ConstraintLayout {

    private ImageView imageView;

    private TextView textView;

    /**
     * Only the constructor that takes an AttributeSet exists, so the view is built through layout
     * inflation or with explicit attributes.
     */
    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // With attachToRoot true, the layout's children are added to this view and the view itself
        // is returned, so the findViewById calls search its own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_empty_layout, this, true);
        imageView = view.findViewById(R.id.empty_image);
        textView = view.findViewById(R.id.empty_text);

        // An unset attribute yields a null drawable or null text.
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);
        Drawable drawable = tArray.getDrawable(R.styleable.CommonEmptyView_emptyImage);
        imageView.setImageDrawable(drawable);
        String text = tArray.getString(R.styleable.CommonEmptyView_emptyText);
        textView.setText(text);
        tArray.recycle();
    }

    public void setImage(int drawableRes) {
        if (imageView != null)
            imageView.setImageResource(drawableRes);
    }

    public void setText(String text) {
        if (textView != null)
            textView.setText(text);
    }

    public void setText(int textRes) {
        if (textView != null)
            textView.setText(getContext().getString(textRes));
    }

    /**
     * Overload taking a boolean: false gives GONE, which removes the view from layout, rather than
     * INVISIBLE.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : View.GONE);
    }
}
