// Stand-in for PhotoView (not the real library): an ImageView that zooms by pinch (1x to 3x) and by setScale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector detector;
    private OnScaleChangedListener onScaleChangedListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScale(getScale() * d.getScaleFactor());
                if (onScaleChangedListener != null) {
                    onScaleChangedListener.onScaleChange(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                }
                return true;
            }
        });
    }

    public float getScale() {
        return getScaleX();
    }

    /**
     * Values outside 1 to 3 are clamped here, whereas the library's setScale throws
     * IllegalArgumentException for a scale outside its min and max.
     */
    public void setScale(float scale) {
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setScaleX(clamped);
        setScaleY(clamped);
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        onScaleChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
