/*
 * Keeps one Matrix that maps the drawable into the view and rebuilds it whenever the image or the
 * view size changes. fitImage scales and centres the image to fit and resets the relative zoom
 * mScale to 1. A pinch or double tap goes through zoom, which clamps mScale and scales around the
 * focus point, and a drag moves the matrix by the scroll distance. Both paths then call
 * fixTranslation, which centres the image on an axis where it is smaller than the view and leaves
 * no empty edge where it is larger. onTouchEvent gives every event to the scale detector, and
 * gives it to the gesture detector only when no pinch is in progress.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动、双击放大/还原的 ImageView。
 * 图片先按控件大小居中适配，缩放范围为适配大小的 1 到 MAX_SCALE 倍。
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    /**
     * Zoom relative to the fitted size: 1 means fitted and MAX_SCALE is the largest allowed.
     */
    private float mScale = 1f;
    /**
     * Factor from drawable pixels to view pixels at the fitted size, worked out in fitImage.
     */
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only has an effect while the scale type is MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector follow the rest of the gesture, so
                // scroll and double tap get reported.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted goes back to fit, and fitted goes to 2x. The factor passed
                // on is target/mScale: at 1 it is 2/1=2, and at 3 it is 1/3.
                float target = mScale > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoom(target / mScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    public float getCurrentZoom() {
        return mScale;
    }

    public void resetZoom() {
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片按比例缩放到控件内并居中 */
    private void fitImage() {
        if (mMatrix == null) {
            // 父类构造中设置图片时本类字段尚未初始化
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mScale = 1f;
        mMatrix.reset();
        // Without a laid-out size or an intrinsic image size there is nothing to fit, so the
        // identity matrix is applied.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(mMatrix);
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Taking the smaller ratio makes the whole image fit. A 1000x500 image in a 500x800 view
        // gets min(0.5, 1.6)=0.5, which makes it 500x250, and then a translation of (0, 275)
        // centres it vertically.
        mFitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((viewWidth - dw * mFitScale) / 2f, (viewHeight - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the target scale to the range 1 to MAX_SCALE, then recomputes the factor actually
        // applied so that mScale and the matrix stay in step. At mScale 3, a pinch factor of 2
        // gives newScale 4 and an applied factor of 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = newScale / mScale;
        mScale = newScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /** 图片比控件小时居中，比控件大时不留空边 */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the current matrix to get its on-screen rectangle.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = fixOffset(rect.left, rect.right, getWidth());
        float dy = fixOffset(rect.top, rect.bottom, getHeight());
        mMatrix.postTranslate(dx, dy);
    }

    private float fixOffset(float start, float end, int viewSize) {
        float content = end - start;
        // Content that fits the view is centred. In a 500-pixel view, content 250 wide starting at
        // 100 gets (500-250)/2-100=25, which moves its start to 125.
        if (content <= viewSize) {
            return (viewSize - content) / 2f - start;
        }
        // Content larger than the view: close a gap at the start edge first, otherwise one at the
        // end edge, otherwise leave it where it is.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so that both detectors receive the whole touch sequence.
        return true;
    }
}
