package com.oblalor.android.jujiabibei.ui.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Gives an ImageView zoom: a double tap toggles between fitted and 2.5 times, a pinch scales
 * between 1 and 4 times, a drag moves a zoomed image. A single tap is reported to the
 * OnPhotoTapListener.
 * <p>
 * The ImageView draws through a matrix: the base matrix places the drawable as the chosen scale
 * type would (CENTER shows it at its own size, any other type fits it inside the view, centred),
 * and the zoom matrix scales and moves it from there.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /**
         * @param x where the tap fell across the photo, 0 at its left edge and 1 at its right
         *          (outside 0..1 when the tap missed the photo)
         * @param y the same from top to bottom
         */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF rect = getDisplayRect();
                            float x = e.getX(), y = e.getY();
                            if (rect != null && rect.width() > 0 && rect.height() > 0) {
                                x = (x - rect.left) / rect.width();
                                y = (y - rect.top) / rect.height();
                            }
                            mPhotoTapListener.onPhotoTap(mImageView, x, y);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (getScale() > 1.01f) {
                            mZoomMatrix.reset();
                            apply();
                        } else {
                            zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (getScale() > 1.01f) {
                            mZoomMatrix.postTranslate(-dx, -dy);
                            apply();
                        }
                        return true;
                    }
                });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Sets the type the base matrix follows; the view itself keeps drawing through the matrix.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != ScaleType.MATRIX) {
            mScaleType = scaleType;
            update();
        }
    }

    /**
     * Places a new drawable or a resized view afresh, unzoomed.
     */
    public void update() {
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (d != null && viewWidth > 0 && viewHeight > 0) {
            int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                if (mScaleType == ScaleType.CENTER) {
                    mBaseMatrix.setTranslate((viewWidth - w) / 2f, (viewHeight - h) / 2f);
                } else {
                    mBaseMatrix.setRectToRect(new RectF(0, 0, w, h),
                            new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
                }
            }
        }
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        float by = target / getScale();
        mZoomMatrix.postScale(by, by, focusX, focusY);
        apply();
    }

    /**
     * Keeps a zoomed photo covering the view where it is larger than the view, and centred where
     * it is smaller, then draws through the combined matrix.
     */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = fit(rect.left, rect.right, mImageView.getWidth()
                    - mImageView.getPaddingLeft() - mImageView.getPaddingRight());
            float dy = fit(rect.top, rect.bottom, mImageView.getHeight()
                    - mImageView.getPaddingTop() - mImageView.getPaddingBottom());
            mZoomMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mZoomMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed, the drag moves the photo and the pager around it must not turn the page.
        if (v.getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
