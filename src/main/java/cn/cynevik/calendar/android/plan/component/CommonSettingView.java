/*
 * A settings row view. It inflates common_setting_layout into itself and copies the styled XML
 * attributes into fields during construction. In onFinishInflate it binds the four child views,
 * applies those fields through updateViews and wires click handling. The title, colour, size,
 * arrow, style and drawable fields reach the views only in that single updateViews call, so
 * changing them afterwards stores the value without redrawing. Row and switch clicks report the
 * switch state to clickListener, and the right button calls rightDrawableClick. The child-view
 * getters throw until onFinishInflate has run.
 */
package cn.cynevik.calendar.android.plan.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CommonSettingView extends LinearLayout {

    /**
     * Child views, bound by id in onFinishInflate. They are null before that, and the getters
     * below throw instead of returning null.
     */
    public TextView tvMainTitle;
    public TextView tvSecondTitle;
    public Switch checkBox;
    public ImageButton ibRight;
    /**
     * Called with the switch state after a row or switch click. When it is null, clicks still
     * toggle the switch but nobody is told.
     */
    private Function1<? super Boolean, Unit> clickListener;

    private Function0<Unit> rightDrawableClickListener;

    public CommonSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Inflates with this view as the parent, so the layout's views become children of this
        // LinearLayout; they are only looked up later, in onFinishInflate.
        inflate(context, R.layout.common_setting_layout, this);

        setClickable(true);
        // Java has already run the field initializers by this point, so the defaults declared
        // further down are in place before the loop overwrites any of them.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingView, defStyleAttr, 0);
        // getIndexCount and getIndex cover only the attributes actually present, so every
        // attribute left unset keeps its field initializer.
        int n = ta.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);

            // The cases are raw styleable indices, each copied into one field; an index matching
            // no case is ignored.
            switch (attr) {
                case 2:
                    String it = ta.getString(attr);
                    // A null string from the attribute throws here rather than leaving mainTitle
                    // null.
                    Intrinsics.checkExpressionValueIsNotNull(it, "getString(index)");
                    mainTitle = it;
                    break;
                case 3:
                    mainTitleColor = ta.getColor(attr, -16777216);
                    break;
                case 4:
                    // getDimension returns pixels, and setTextSize(float) in updateViews takes sp,
                    // hence the division. For example, 45px at a scaledDensity of 3.0 stores 15.
                    mainTitleSize = ta.getDimension(attr, 15F) / context.getResources().getDisplayMetrics().scaledDensity;
                    break;
                case 7:
                    showArrow = ta.getBoolean(attr, true);
                    break;
                case 6:
                    rightArrow = ta.getResourceId(attr, R.drawable.ic_right_arrow);
                    break;
                case 8:
                    String text = ta.getString(attr);
                    Intrinsics.checkExpressionValueIsNotNull(text, "getString(index)");
                    secondTitle = text;
                    break;
                case 9:
                    secondTitleColor = ta.getColor(attr, ContextExtensionsKt.getColor(R.color.colorPrimaryDark));
                    break;
                case 10:
                    secondTitleSize = ta.getDimension(attr, 14F) / context.getResources().getDisplayMetrics().scaledDensity;
                    break;
                case 11:
                    viewStyle = ta.getInt(attr, 1);
                    break;
                case 5:
                    drawableRight = ta.getDrawable(attr);
                    break;
                case 0:
                    enable = ta.getBoolean(attr, true);
                    break;
                case 1:
                    backgroundRes = ta.getResourceId(attr, R.drawable.selector_selectable_white_bg);
                    break;
                default:
                    break;
            }
        }

        // backgroundRes stays 0 unless index 1 was present, and in that case
        // setBackgroundResource(0) removes the background.
        setBackgroundResource(backgroundRes);

        // Recycled only after the last read; the TypedArray must not be touched afterwards.
        ta.recycle();
    }

    /**
     * Throws the uninitialized-property exception when called before onFinishInflate; the three
     * getters below behave the same way.
     */
    public final TextView getTvMainTitle() {
        TextView textView = tvMainTitle;
        if (textView == null)
            Intrinsics.throwUninitializedPropertyAccessException("tvMainTitle");
        return textView;
    }

    public final void setTvMainTitle(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        tvMainTitle = textView;
    }

    public final TextView getTvSecondTitle() {
        TextView textView = tvSecondTitle;
        if (textView == null)
            Intrinsics.throwUninitializedPropertyAccessException("tvSecondTitle");
        return textView;
    }

    public final void setTvSecondTitle(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        tvSecondTitle = textView;
    }

    public final Switch getCheckBox() {
        Switch switchView = checkBox;
        if (switchView == null)
            Intrinsics.throwUninitializedPropertyAccessException("checkBox");
        return switchView;
    }

    public final void setCheckBox(Switch switchView) {
        Intrinsics.checkParameterIsNotNull(switchView, "<set-?>");
        checkBox = switchView;
    }

    public final ImageButton getIbRight() {
        ImageButton imageButton = ibRight;
        if (imageButton == null)
            Intrinsics.throwUninitializedPropertyAccessException("ibRight");
        return imageButton;
    }

    public final void setIbRight(ImageButton imageButton) {
        Intrinsics.checkParameterIsNotNull(imageButton, "<set-?>");
        ibRight = imageButton;
    }

    public final int getMainTitleColor() {
        return mainTitleColor;
    }

    /**
     * Only stores the value, as do the other plain setters through setViewStyle. The views read
     * these fields only in updateViews during onFinishInflate.
     */
    public final void setMainTitleColor(int value) {
        mainTitleColor = value;
    }

    public final float getMainTitleSize() {
        return mainTitleSize;
    }

    public final void setMainTitleSize(float value) {
        mainTitleSize = value;
    }

    public final int getSecondTitleColor() {
        return secondTitleColor;
    }

    public final void setSecondTitleColor(int value) {
        secondTitleColor = value;
    }

    public final float getSecondTitleSize() {
        return secondTitleSize;
    }

    public final void setSecondTitleSize(float value) {
        secondTitleSize = value;
    }

    public final boolean getShowArrow() {
        return showArrow;
    }

    public final void setShowArrow(boolean value) {
        showArrow = value;
    }

    public final int getRightArrow() {
        return rightArrow;
    }

    public final void setRightArrow(int value) {
        rightArrow = value;
    }

    public final String getMainTitle() {
        return mainTitle;
    }

    public final void setMainTitle(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        mainTitle = value;
    }

    public final String getSecondTitle() {
        return secondTitle;
    }

    public final void setSecondTitle(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        secondTitle = value;
    }

    public final int getViewStyle() {
        return viewStyle;
    }

    public final void setViewStyle(int value) {
        viewStyle = value;
    }

    /**
     * Defaults used whenever the matching attribute is absent from the XML.
     */
    private int mainTitleColor = -16777216;
    private float mainTitleSize = 15.0F;
    private int secondTitleColor = ContextExtensionsKt.getColor(R.color.colorPrimaryDark);
    private float secondTitleSize = 14.0F;
    private boolean showArrow = true;
    private int rightArrow = R.drawable.ic_right_arrow;
    private String mainTitle = "";
    private String secondTitle = "";

    /**
     * 1 shows the second title and hides the switch, 2 does the reverse; updateViews leaves
     * visibility unchanged for any other value.
     */
    private int viewStyle = 1;

    public final Drawable getDrawableRight() {
        return drawableRight;
    }

    public final void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
    }

    /**
     * Non-null makes updateViews show ibRight with this image.
     */
    private Drawable drawableRight;

    public final boolean getCheckable() {
        return checkable;
    }

    public final void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Uses checkBox directly, so this must be called after onFinishInflate. Disabling the
        // switch blocks taps on the switch itself, and the click handlers also check the flag.
        checkBox.setEnabled(checkable);
    }

    public final int getBackgroundRes() {
        return backgroundRes;
    }

    public final void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    private int backgroundRes;

    public final boolean getEnable() {
        return enable;
    }

    public final void setEnable(boolean enable) {
        // Unlike setCheckable, this does not touch the switch; the click handlers read the flag at
        // click time.
        this.enable = enable;
    }

    private boolean checkable = true;
    private boolean enable = true;

    public CommonSettingView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no theme default style is applied.
        this(context, attrs, 0);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids come from the layout inflated in the constructor; the checks throw if one is
        // missing.
        View mainTitleView = findViewById(R.id.tv_main_title);
        Intrinsics.checkExpressionValueIsNotNull(mainTitleView, "findViewById(R.id.tv_main_title)");
        tvMainTitle = ((TextView) mainTitleView);
        View secondTitleView = findViewById(R.id.tv_second_title);
        Intrinsics.checkExpressionValueIsNotNull(secondTitleView, "findViewById(R.id.tv_second_title)");
        tvSecondTitle = ((TextView) secondTitleView);
        View chooseView = findViewById(R.id.cb_choose);
        Intrinsics.checkExpressionValueIsNotNull(chooseView, "findViewById(R.id.cb_choose)");
        checkBox = ((Switch) chooseView);
        View rightView = findViewById(R.id.iv_right);
        Intrinsics.checkExpressionValueIsNotNull(rightView, "findViewById(R.id.iv_right)");
        ibRight = ((ImageButton) rightView);

        // Applied once, at inflate time. A later setEnable(true) does not re-enable the switch.
        if (!checkable || !enable) {
            checkBox.setEnabled(false);
        }

        // Runs after the bindings above, because both methods dereference the child views.
        this.updateViews();
        this.initListeners();
    }

    /**
     * The row and the switch report through clickListener only while both checkable and enable are true.
     * The right button calls rightDrawableClick only while enable is true.
     */
    private void initListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (CommonSettingView.this.getCheckable() && CommonSettingView.this.getEnable()) {
                    Switch chb = CommonSettingView.this.getCheckBox();
                    // The row flips the switch itself, so the listener receives the new state; for
                    // example, a switch that was off reports true. This also happens when
                    // viewStyle 1 has hidden the switch.
                    chb.setChecked(!chb.isChecked());
                    Function1<Boolean, Unit> listener = CommonSettingView.this.getClickListener();
                    if (listener != null) {
                        listener.invoke(chb.isChecked());
                    }
                }
            }
        });
        // The Switch has already toggled itself before this runs, so the handler only reports the
        // current state.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (CommonSettingView.this.getCheckable() && CommonSettingView.this.getEnable()) {
                    Function1<Boolean, Unit> listener = CommonSettingView.this.getClickListener();
                    if (listener != null) {
                        listener.invoke(CommonSettingView.this.getCheckBox().isChecked());
                    }
                }
            }
        });
        ibRight.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (!CommonSettingView.this.getEnable()) {
                    return;
                }
                Function0<Unit> rightDrawableClick = CommonSettingView.this.getRightDrawableClick();
                if (rightDrawableClick != null) {
                    rightDrawableClick.invoke();
                }
            }
        });
    }

    public final void setSecondTitleText(String str) {
        Intrinsics.checkParameterIsNotNull(str, "str");
        if (tvSecondTitle == null)
            Intrinsics.throwUninitializedPropertyAccessException("tvSecondTitle");
        // Updates both the view and the field, whereas setSecondTitle only stores the field.
        this.tvSecondTitle.setText(str);
        secondTitle = str;
    }

    public final void setChecked(boolean check) {
        if (checkBox == null)
            Intrinsics.throwUninitializedPropertyAccessException("checkBox");
        // Goes through no click handler, so clickListener is not called.
        checkBox.setChecked(check);
    }

    private void updateViews() {
        if (this.tvMainTitle == null)
            Intrinsics.throwUninitializedPropertyAccessException("tvMainTitle");
        this.tvMainTitle.setText(mainTitle);
        this.tvMainTitle.setTextSize(mainTitleSize);
        this.tvMainTitle.setTextColor(mainTitleColor);
        if (tvSecondTitle == null)
            Intrinsics.throwUninitializedPropertyAccessException("tvSecondTitle");
        this.tvSecondTitle.setText(secondTitle);
        this.tvSecondTitle.setTextSize(secondTitleSize);
        this.tvSecondTitle.setTextColor(secondTitleColor);

        if (showArrow) {
            // The arrow is set as the end drawable of the second title rather than as a separate
            // view.
            ViewExtensionsKt.setDrawableEnd(tvSecondTitle, rightArrow);
        } else {
            ViewExtensionsKt.setDrawableEnd(tvSecondTitle, (Drawable) null);
        }

        // ibRight is only ever shown here. With no drawable, it keeps the visibility the layout
        // gives it.
        if (drawableRight != null) {
            if (ibRight == null)
                Intrinsics.throwUninitializedPropertyAccessException("ibRight");
            ViewExtensionsKt.show(ibRight);
            if (ibRight == null)
                Intrinsics.throwUninitializedPropertyAccessException("ibRight");
            ibRight.setImageDrawable(drawableRight);
        }

        switch (this.viewStyle) {
            case 1:
                if (this.tvSecondTitle == null)
                    Intrinsics.throwUninitializedPropertyAccessException("tvSecondTitle");
                ViewExtensionsKt.show(tvSecondTitle);
                if (checkBox == null)
                    Intrinsics.throwUninitializedPropertyAccessException("checkBox");
                ViewExtensionsKt.hide(checkBox);
                break;
            case 2:
                if (tvSecondTitle == null)
                    Intrinsics.throwUninitializedPropertyAccessException("tvSecondTitle");

                ViewExtensionsKt.hide(tvSecondTitle);
                if (checkBox == null)
                    Intrinsics.throwUninitializedPropertyAccessException("checkBox");
                ViewExtensionsKt.show(checkBox);
                break;
        }
    }

    public final Function1<Boolean, Unit> getClickListener() {
        // Unchecked cast from the wildcard type, so callers can invoke the listener with a
        // Boolean.
        return (Function1<Boolean, Unit>) clickListener;
    }

    public final void setClickListener(Function1<? super Boolean, Unit> clickListener) {
        this.clickListener = clickListener;
    }

    public final Function0<Unit> getRightDrawableClick() {
        return rightDrawableClickListener;
    }

    public final void setRightDrawableClick(Function0<Unit> rightDrawableClickListener) {
        this.rightDrawableClickListener = rightDrawableClickListener;
    }
}
