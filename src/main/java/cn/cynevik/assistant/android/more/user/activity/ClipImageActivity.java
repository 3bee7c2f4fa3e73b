/*
 * Lets the user crop the image whose URI comes in as the intent data, using a ClipViewLayout. On
 * OK the cropped bitmap is saved as a JPEG in the cache folder, and its file URI goes back to the
 * caller as the result with RESULT_OK.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.assistant.android.widget.crop.ClipViewLayout;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;

import cn.cynevik.calendar.android.util.FileUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import java.io.File;
import java.io.OutputStream;

public class ClipImageActivity extends BaseActivity {

    @BindView(R.id.clipViewLayout)
    ClipViewLayout clipViewLayout;

    /**
     * The image source is set again on each resume, so coming back to this screen reloads the
     * image from the intent data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clipViewLayout.setImageSrc(getIntent().getData());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finishes without setResult, so the caller gets Android's default RESULT_CANCELED.
     */
    @OnClick(R.id.btnCancel)
    public void onCancel() {
        finish();
    }

    @OnClick(R.id.btnOK)
    public void onOK() {
        saveCroppedImage();
    }

    /**
     * A null crop shows a toast and keeps the screen open so the user can retry.
     */
    private void saveCroppedImage() {
        Bitmap bitmap = clipViewLayout.getClipBitmap();
        if (bitmap == null) {
            ToastUtils.show(this, "裁剪失败");
            return;
        }
        // The timestamp gives each crop its own file, e.g. "cropped_" followed by the current
        // milliseconds and ".jpg".
        Uri imageUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (imageUri == null) {
            ToastUtils.show(this, "裁剪失败");
            return;
        }
        OutputStream os = null;
        try {
            os = getContentResolver().openOutputStream(imageUri);
            // JPEG quality 90 on Android's 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            Log.e("android", "Cannot open file: " + imageUri, e);
        } finally {
            // Closes the stream whether or not writing failed.
            FileUtils.closeQuietly(os);
        }
        // The result carries the saved file's URI as its data.
        Intent intent = new Intent();
        intent.setData(imageUri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
