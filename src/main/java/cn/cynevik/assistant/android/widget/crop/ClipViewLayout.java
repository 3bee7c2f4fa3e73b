/*
 * Overlays a ClipView crop frame on an ImageView, lets the user pan and pinch-zoom the image
 * behind the frame, and cuts out the framed pixels. setImageSrc waits for the first layout pass.
 * Then loadImage decodes a downsampled copy of the file behind the Uri, turns it upright from its
 * EXIF tag, and fits it with a scale-and-translate Matrix. onTouchEvent rebuilds that matrix from
 * a snapshot taken when each gesture starts, holds the zoom between minScale and maxScale, and
 * calls centerImage so the image edges stay outside the frame. getClipBitmap then crops the
 * ImageView's drawn output at the ClipView's rectangle.
 */
package cn.cynevik.assistant.android.widget.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.util.UriUtils;

import java.io.IOException;

/**
 * Both children are added with MATCH_PARENT, so the clip rectangle from ClipView uses the same
 * coordinates as the ImageView and its drawing cache.
 */
public class ClipViewLayout extends RelativeLayout {
    private ImageView imageView;
    private ClipView clipView;

    /**
     * Pixel margin from each side of the view to the crop frame, read in init; centerImage keeps
     * the image's left and right edges outside it.
     */
    private float horizontalPadding;
    /**
     * Copied from the clip rectangle's top on each pan or zoom move, just before centerImage uses
     * it as the vertical margin; it is 0 until the first move.
     */
    private float verticalPadding;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * 图片缩放矩阵
     */
    private Matrix matrix = new Matrix();
    /**
     * 缩放开始时的图片缩放矩阵
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * 不缩放、不移动
     */
    private static final int MODE_NONE = 0;
    /**
     * 移动模式
     */
    private static final int MODE_DRAG = 1;
    /**
     * 缩放模式
     */
    private static final int MODE_ZOOM = 2;
    /**
     * 缩放或移动模式
     */
    private int touchMode = MODE_NONE;
    /**
     * 用于记录开始时候的坐标位置
     */
    private PointF startPoint = new PointF();
    /**
     * 两个手指的开始距离
     */
    private float oldDist = 1;
    /**
     * 两个触摸点的中点
     */
    private PointF midPoint = new PointF();
    /**
     * Reused buffer for getScale, so reading the scale allocates nothing per touch event.
     */
    private final float[] matrixValues = new float[9];

    /**
     * 初始化
     *
     * @param context 本View所在的上下文
     */
    public void init(Context context, AttributeSet attrs) {
        // Styleable index 2 gives the horizontal padding (default 50dp), index 0 the border width
        // (default 1dp) and index 1 the clip type; the dp defaults are converted to pixels with
        // the display metrics.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
        horizontalPadding = a.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        int borderWidth = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // A clip type of 1, which is also the default, selects a circular frame; any other value
        // selects a rectangle.
        int clipType = a.getInt(1, 1);
        a.recycle();

        clipView = new ClipView(context);
        clipView.setClipType(clipType == 1 ? ClipView.ClipType.CIRCLE : ClipView.ClipType.RECTANGLE);
        clipView.setClipBorderWidth(borderWidth);
        clipView.setHorizontalPadding(horizontalPadding);

        imageView = new ImageView(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ImageView is added first so the ClipView is drawn on top of it.
        addView(imageView, layoutParams);
        addView(clipView, layoutParams);
    }

    /**
     * Zooming in is applied only while the current scale is at most this value.
     */
    private float maxScale = 4;
    /**
     * Set by loadImage so that the image's shorter side is at least the matching side of the crop
     * frame; it is 0 until an image is loaded.
     */
    private float minScale;

    /**
     * 加载初始图片
     */
    public void loadImage(Uri uri) {
        // A null uri, a Uri with no file path, or a file that fails to decode leaves the current
        // image unchanged.
        if (uri == null) {
            return;
        }

        Log.d("evan", "**********clip_view uri*******  " + uri);
        String path = UriUtils.getPath(getContext(), uri);
        Log.d("evan", "**********clip_view path*******  " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Bitmap bitmap = decodeSampledBitmap(path, 720, 1280);
        if (bitmap == null) {
            return;
        }

        int degree = getExifRotation(path);

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(degree);

        // Rotating by the EXIF angle makes the bitmap upright, so the width and height read below
        // are the ones shown on screen.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        float scale;
        // Example: a 1280x720 bitmap in a view 1080 pixels wide with a crop frame 800 pixels tall
        // starts at 1080/1280 = 0.84. minScale is 800/720 ≈ 1.11, so the bitmap is shown at 1.11
        // and its height fills the frame.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            scale = (float) imageView.getWidth() / bitmap.getWidth();
            minScale = (float) clipView.getClipRect().height() / bitmap.getHeight();
            if (scale < minScale) {
                scale = minScale;
            }
        } else {
            scale = (float) imageView.getHeight() / bitmap.getHeight();
            minScale = (float) clipView.getClipRect().width() / bitmap.getWidth();
            if (scale < minScale) {
                scale = minScale;
            }
        }

        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled bitmap: at scale 1.11 the 1280-pixel width becomes about 1422, so dx
        // is 540 - 711 = -171 in a 1080-pixel view, and the image overhangs both sides equally.
        int dx = imageView.getWidth() / 2;
        int dy = imageView.getHeight() / 2;
        dx -= (int) (bitmap.getWidth() * scale / 2f);
        dy -= (int) (bitmap.getHeight() * scale / 2f);
        matrix.postTranslate(dx, dy);

        // MATRIX scale type makes the ImageView draw with the given matrix instead of its own
        // fitting.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so any extra finger going down or up arrives
        // as ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each drag move rebuilds the matrix from this snapshot plus the total finger
                // travel since ACTION_DOWN, so per-event corrections do not build up.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // If the fingers are 10 pixels apart or less, the pinch is ignored and the mode
                // stays as it was, which keeps the later newDist / oldDist ratio off a tiny
                // divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    touchMode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers stops all movement until a fresh ACTION_DOWN;
                // ACTION_UP and other actions change no state.
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    matrix.set(savedMatrix);
                    float distanceX = event.getX() - startPoint.x; // 得到x轴的移动距离
                    float distanceY = event.getY() - startPoint.y; // 得到y轴的移动距离
                    verticalPadding = clipView.getClipRect().top;
                    matrix.postTranslate(distanceX, distanceY);
                    centerImage();
                } else if (touchMode == MODE_ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // The factor is relative to the spacing at ACTION_POINTER_DOWN and is
                        // applied to the snapshot. For example, fingers that started 200 pixels
                        // apart and are now 100 apart give 0.5, half the scale the pinch began
                        // with.
                        float scale = newDist / oldDist;
                        if (scale < 1) {
                            // Shrinking is applied only while the scale is above minScale. If the
                            // factor undershoots it, the loop grows the image in 1% steps around
                            // the same midpoint until it is back at minScale or above.
                            if (getScale() > minScale) {
                                matrix.set(savedMatrix);
                                verticalPadding = clipView.getClipRect().top;
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                while (getScale() < minScale) {
                                    matrix.postScale(1.01f, 1.01f, midPoint.x, midPoint.y);
                                }
                            }
                            // Only the shrinking branch calls centerImage; zooming in leaves the
                            // image where the pinch put it.
                            centerImage();
                        } else {
                            // The limit is checked against the scale before this move's factor is
                            // applied.
                            if (getScale() <= maxScale) {
                                matrix.set(savedMatrix);
                                verticalPadding = clipView.getClipRect().top;
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                    }
                }
                // 设置imageview图片变换矩阵
                imageView.setImageMatrix(matrix);
                break;
        }

        // Returning true for every event keeps this view receiving the rest of each gesture,
        // including its move events.
        return true;
    }

    /**
     * The matrix only ever gets uniform scales and translations, so the X scale entry equals the
     * zoom factor.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * On each axis the image is shifted only when it is at least as large as the space between the
     * margins. That size test rules out both edges being inside at once. Example: in a view 1080
     * pixels wide with a padding of 150, an image 900 wide whose left edge is at 200 moves by -50,
     * so that edge lands on 150.
     */
    private void centerImage() {
        RectF rect = getDisplayRect(matrix);

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        float deltaX = 0;
        float deltaY = 0;

        if (rect.width() >= viewWidth - 2 * horizontalPadding) {
            if (rect.left > horizontalPadding) {
                deltaX = -rect.left + horizontalPadding;
            }
            if (rect.right < viewWidth - horizontalPadding) {
                deltaX = viewWidth - horizontalPadding - rect.right;
            }
        }

        if (rect.height() >= viewHeight - 2 * verticalPadding) {
            if (rect.top > verticalPadding) {
                deltaY = -rect.top + verticalPadding;
            }
            if (rect.bottom < viewHeight - verticalPadding) {
                deltaY = viewHeight - verticalPadding - rect.bottom;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers; it is
        // called only on ACTION_POINTER_DOWN.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 计算两个手指间的距离
     */
    private float spacing(MotionEvent event) {
        // Points at (0,0) and (30,40) give a distance of 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Maps the drawable's intrinsic bounds through the given matrix into view coordinates; with no
     * drawable the result is an empty rectangle at the origin.
     */
    private RectF getDisplayRect(Matrix matrix) {
        RectF rectF = new RectF();
        Drawable d = imageView.getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * 裁切图片
     */
    public Bitmap getClipBitmap() {
        // The drawing cache holds the image as it is currently panned and zoomed, so the result is
        // the on-screen pixels under the frame, not the full-resolution file.
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        Rect rect = clipView.getClipRect();
        Bitmap clipBitmap = null;
        // Any exception from the crop, such as a frame reaching past the cached bitmap, is printed
        // and null is returned.
        try {
            clipBitmap = Bitmap.createBitmap(imageView.getDrawingCache(), rect.left, rect.top, rect.width(), rect.height());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is released whether or not the crop succeeded.
        imageView.destroyDrawingCache();
        return clipBitmap;
    }

    /**
     * minSideLength limits the width and maxSideLength the height, and options must already hold
     * the bounds from a bounds-only decode. Within both limits the sample size is 1. Otherwise the
     * smaller rounded ratio is used, with 3 to 6 becoming 4, 7 becoming 8, and 8 or more kept.
     * Against 720 by 1280, a 3000x4000 image gives ratios 4 and 3, so the result is 4. A 4000x3000
     * image gives 6 and 2, so the result is 2. An 800x600 image gives 1 and 0, so the result is 0.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxSideLength) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 8;
        if (height <= maxSideLength && width <= minSideLength) {
            inSampleSize = 1;
        } else {
            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / maxSideLength);
            int widthRatio = Math.round((float) width / minSideLength);
            // Choose the smaller ratio
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            }
            // Ratios from 3 up are rounded to 4 or 8
            if (heightRatio >= 3) {
                if (heightRatio < 6.5) {
                    return 4;
                }
                if (heightRatio < 8) {
                    return inSampleSize;
                }
            }
            inSampleSize = heightRatio;
        }
        return inSampleSize;
    }


    /**
     * The first decode, with inJustDecodeBounds, only fills outWidth and outHeight for
     * computeSampleSize. The second decodes the pixels at that sample size. RGB_565 uses two bytes
     * per pixel and has no alpha. The result is null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String imgPath, int shortSize, int longSize) {
        // Raw height and width of image
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, option);

        option.inSampleSize = computeSampleSize(option, shortSize, longSize);

        // Decode bitmap with inSampleSize set
        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, option);
        return bitmap;
    }

    /**
     * Gives the angle that loadImage passes to Matrix.setRotate. An unreadable file, a missing tag
     * (read as -1) and any orientation other than the three rotations all give 0.
     */
    public static int getExifRotation(String filepath) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // We only recognize a subset of orientation tag values
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * loadImage sizes the image from the ImageView's width and height, which are 0 before layout,
     * so loading waits for the next global layout. The listener then removes itself, so each call
     * loads the image once.
     */
    public void setImageSrc(final Uri uri) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadImage(uri);
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
