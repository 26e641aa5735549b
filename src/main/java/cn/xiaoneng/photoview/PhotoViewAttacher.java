/*
 * Drives an ImageView through a single Matrix that this class owns. Every touch goes first to a
 * ScaleGestureDetector, whose scale steps multiply into the matrix around the fingers' focus, and
 * then to a GestureDetector, whose scroll steps translate the matrix and whose taps and long
 * presses are passed on to the listeners. After every change the matrix is set on the view again,
 * and a confirmed tap is mapped back through the inverse matrix into the drawable's own
 * coordinates.
 */
package cn.xiaoneng.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets the picture in an ImageView be zoomed with two fingers and moved with one. A tap on the
 * picture is reported with its place in the picture (0 to 1 each way), a long press to the
 * long-click listener.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The matrix starts as a copy of the view's current image matrix, and switching to
        // ScaleType.MATRIX makes the view draw with whatever matrix is set on it.
        matrix.set(imageView.getImageMatrix());
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        gestureDetector = new GestureDetector(imageView.getContext(), this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so applying each
                // factor with postScale adds up to the whole pinch.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                PhotoViewAttacher.this.imageView.setImageMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims every event, so both detectors receive the complete gesture from
        // the first down to the last up.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distances are the previous position minus the current one, so they are negated to
        // make the picture follow the finger.
        matrix.postTranslate(-distanceX, -distanceY);
        imageView.setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Drawable drawable = imageView.getDrawable();
        Matrix inverse = new Matrix();
        // When invert fails, for example because the matrix has been scaled to zero, no tap is
        // reported.
        if (photoTapListener != null && drawable != null && matrix.invert(inverse)) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // Dividing the mapped point by the drawable's intrinsic size gives fractions. With a
            // 200 x 100 drawable scaled by 2 and no shift, a tap at view point (100, 50) maps to
            // (50, 25), which becomes (0.25, 0.25).
            float x = point[0] / drawable.getIntrinsicWidth();
            float y = point[1] / drawable.getIntrinsicHeight();
            // Taps that land outside the picture's bounds are dropped.
            if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                photoTapListener.onPhotoTap(imageView, x, y);
            }
        }
        // The tap counts as handled even when no listener is set.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (longClickListener != null) {
            longClickListener.onLongClick(imageView);
        }
    }
}
