/*
 * Pairs an ImageView with a PhotoViewAttacher, which draws it through a matrix. Each image setter
 * and each size change calls update, so a new picture or size is placed afresh and unzoomed.
 * setScaleType sends MATRIX to the view itself and every other type to the attacher, which uses it
 * for the base placement.
 */
package com.oblalor.android.jujiabibei.ui.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with zoom and a tap callback (see PhotoViewAttacher). A scale type set on it
 * places the unzoomed photo.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;
    /** A scale type set by the ImageView constructor, before the attacher exists. */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        // mPendingScaleType has no initializer, so a value stored during super() is still there
        // for the check below.
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The attacher's constructor sets MATRIX, and it must reach the view directly.
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else if (mAttacher != null) {
            mAttacher.setScaleType(scaleType);
        } else {
            mPendingScaleType = scaleType;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // These null checks cover calls made by the ImageView constructor, before mAttacher is
        // assigned.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs only after construction, so no null check is needed.
        mAttacher.update();
    }
}
