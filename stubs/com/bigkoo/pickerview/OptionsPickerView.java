package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (the library is not on Maven Central), with
 * only the members the app calls: a dialog with one wheel of options under a cancel / title /
 * submit bar. Submit reports the selected index to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> {

    /** Receives the picked indexes (the second and third are 0: one column only) . */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int bgColor = 0xFFFFFFFF, submitColor = 0xFF000000, textColorOut = 0xFFB2B2B2, textColorCenter = 0xFF4A4A4A;
        private String cancelText = "", submitText = "", titleText = "";
        private boolean cyclic;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The size is ignored in this stub, unlike Android-PickerView, which applies it to the
         * wheel text.
         */
        public Builder setContentTextSize(int size) { return this; }
        public Builder setBgColor(int color) { this.bgColor = color; return this; }
        public Builder setSubmitColor(int color) { this.submitColor = color; return this; }
        public Builder setCancelText(String text) { this.cancelText = text; return this; }
        public Builder setSubmitText(String text) { this.submitText = text; return this; }
        public Builder setTitleText(String text) { this.titleText = text; return this; }
        /**
         * Stored but never used in this stub, unlike the library, where it colours the items away
         * from the centre.
         */
        public Builder setTextColorOut(int color) { this.textColorOut = color; return this; }
        public Builder setTextColorCenter(int color) { this.textColorCenter = color; return this; }
        /**
         * Only cyclic1 is used in this stub, which has one wheel; the library sets each of its
         * three columns separately.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) { this.cyclic = cyclic1; return this; }

        public <T> OptionsPickerView<T> build() { return new OptionsPickerView<>(this); }
    }

    private final Dialog dialog;
    private final WheelView wheel;

    private OptionsPickerView(Builder b) {
        Context ctx = b.context;
        dialog = new Dialog(ctx);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.bgColor);
        LinearLayout bar = new LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(ctx);
        cancel.setText(b.cancelText);
        cancel.setTextColor(b.submitColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView title = new TextView(ctx);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(b.textColorCenter);
        title.setText(b.titleText);
        Button submit = new Button(ctx);
        submit.setText(b.submitText);
        submit.setTextColor(b.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        wheel = new WheelView(ctx);
        wheel.setCyclic(b.cyclic);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ctx.getResources().getDisplayMetrics().density * 200)));
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (b.listener != null) b.listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, v);
        });
        dialog.setContentView(root);
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setPicker(List<T> options) {
        wheel.setAdapter(new ArrayWheelAdapter<>(options));
        wheel.setCurrentItem(0);
    }

    public void setSelectOptions(int option1) {
        wheel.setCurrentItem(option1);
    }

    public void show() {
        dialog.show();
    }
}
