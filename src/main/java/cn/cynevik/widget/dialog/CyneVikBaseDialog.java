/*
 * Extends AppCompatDialog with helpers that adjust the dialog window: decor background and
 * padding, animation, gravity and size. Each helper does nothing when the dialog has no window.
 * showBoundTo ties the dialog to a LifecycleOwner by registering an observer that dismisses the
 * dialog when the owner reaches ON_DESTROY, and dismiss removes that observer again. The owner and
 * the observer are kept in fields so that dismiss can undo the registration.
 */
package cn.cynevik.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Objects;

public abstract class CyneVikBaseDialog extends AppCompatDialog {

    /**
     * Set only by showBoundTo and never cleared, so getLifecycleOwner keeps returning the last
     * owner even after dismiss.
     */
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * The observer registered by showBoundTo; dismiss uses it to unregister.
     */
    @Nullable
    private LifecycleObserver lifecycleObserver;

    public CyneVikBaseDialog(Context context) {
        super(context);
    }

    protected CyneVikBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setDecorBackgroundColor(int color) {
        Window window = getWindow();
        // getWindow may return null, so each window helper returns early in that case rather than
        // throw.
        if (window == null) {
            return;
        }
        window.getDecorView().setBackgroundColor(color);
    }

    public void setDecorPadding(int left, int top, int right, int bottom) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().setPadding(left, top, right, bottom);
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first; the observer cleanup that follows runs only for a dialog
        // shown through showBoundTo.
        super.dismiss();
        if (lifecycleOwner == null) {
            return;
        }
        // A lifecycle that is already destroyed is left alone, which includes a dismiss triggered
        // by the ON_DESTROY observer itself.
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (lifecycleObserver != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    public void setWindowAnimation(@StyleRes int resId) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(resId);
    }

    public void setWindowGravity(int gravity) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(gravity);
    }

    public void setWindowSize(int width, int height) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Reads the current attributes, changes only the size, and writes them back, so changes
        // take effect only through setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    /**
     * 通过 {@link WindowManager.LayoutParams#MATCH_PARENT} or {@link WindowManager.LayoutParams#WRAP_CONTENT} 来控制 {@link android.app.Dialog}
     * 的外显宽度
     */
    public void setWindowWidth(int width) {
        // Unlike setWindowSize, this leaves the height as it is.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);
    }

    /**
     * 用一个 {@link LifecycleOwner} 绑定当前 {@link android.app.Dialog}，在 {@link LifecycleOwner#getLifecycle()} 销毁时，该 {@link android.app.Dialog}
     * 将自动消失。
     */
    public void showBoundTo(@NonNull LifecycleOwner lifecycleOwner) {
        Objects.requireNonNull(lifecycleOwner);
        // An owner that is already destroyed gets neither an observer nor a shown dialog, so the
        // call does nothing.
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.lifecycleOwner = lifecycleOwner;
        // A new observer replaces the field on every call, so after repeated calls dismiss can
        // unregister only the most recent one.
        lifecycleObserver = new LifecycleObserver() {

            // The annotated method is invoked through the lifecycle library's annotation handling
            // when the owner's ON_DESTROY event is dispatched.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroyed() {
                dismiss();
            }
        };
        this.lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        // The dialog is shown only after the observer is registered.
        show();
    }
}
