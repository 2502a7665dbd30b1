package com.synoria.views.camera.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Live preview of the back camera. The camera is opened when the surface exists and released
 * when it goes away (or on releaseCamera); the chosen preview size, in the view's orientation,
 * is reported to the PreviewSizeListener so the host can size the container.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private PreviewSizeListener previewSizeListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewSizeListener(PreviewSizeListener listener) {
        this.previewSizeListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = bestSize(parameters.getSupportedPreviewSizes(), portrait ? height : width, portrait ? width : height);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
        }
        camera.setDisplayOrientation(portrait ? 90 : 0);
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            return;
        }
        if (size != null && previewSizeListener != null) {
            if (portrait) {
                previewSizeListener.previewSize(size.height, size.width);
            } else {
                previewSizeListener.previewSize(size.width, size.height);
            }
        }
    }

    /** The supported size closest in aspect ratio to w x h, the largest among equals. */
    private static Camera.Size bestSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) {
            return null;
        }
        double target = (double) w / h;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double diff = Math.abs((double) s.width / s.height - target);
            if (diff < bestDiff - 0.01 || (Math.abs(diff - bestDiff) <= 0.01 && best != null && s.width > best.width)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public interface PreviewSizeListener {
        void previewSize(float width, float height);
    }
}
