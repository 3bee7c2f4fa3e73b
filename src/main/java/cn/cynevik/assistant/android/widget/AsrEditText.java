/*
 * A text field that keeps its caret at the end: each selection change is followed by
 * setSelection(length()), and the context menu is suppressed.
 */
package cn.cynevik.assistant.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;

import androidx.appcompat.widget.AppCompatEditText;

public class AsrEditText extends AppCompatEditText {
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 光标始终保持在文本末尾
        setSelection(length());
    }

    /**
     * Not calling super adds no menu items, so a long press shows no menu.
     */
    @Override
    public void createContextMenu(ContextMenu menu) {
        // 不显示上下文菜单
    }

    protected AsrEditText() {
        super(null);
    }

    public AsrEditText(Context context) {
        super(context);
    }

    public AsrEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
