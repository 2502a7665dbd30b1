package com.synoria.views.camera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of the camera preview shown under the AR map.
 */
public class CameraContainer extends FrameLayout {

    private final CameraView cameraView;

    public CameraContainer(Context context) {
        this(context, null);
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPreviewSizeListener(CameraView.PreviewSizeListener listener) {
        cameraView.setPreviewSizeListener(listener);
    }

    public void releaseCamera() {
        cameraView.releaseCamera();
    }
}
