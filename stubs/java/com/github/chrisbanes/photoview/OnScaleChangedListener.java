// Stand-in for PhotoView (not the real library): told when a pinch changes the zoom.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
