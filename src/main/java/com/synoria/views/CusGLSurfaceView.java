package com.synoria.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.DestinationInfoCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.GestureHandler;
import com.synoria.utils.SynoriaApplication;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map's GL surface. The native engine draws each frame (CTopWnd.RenderFrame) when
 * CTopWnd.JavaUpdate asks for one: it sets the renderer's flags, calls requestRender and waits
 * until bRendering is cleared. Touches go to the screen's GestureHandler; after each frame the
 * destination callback (if any) is told the map position.
 */
public class CusGLSurfaceView extends GLSurfaceView {

    public final MapRenderer m_renderer;
    /** Set between onPause and onResume; no frame is requested meanwhile. */
    public volatile boolean isPause;
    /** Set once a GL surface exists; before that JavaUpdate draws nothing. */
    public volatile boolean isViewReCreate;
    private GestureHandler glGesture;
    private DestinationInfoCallBack destinationInfoCallBack;

    public CusGLSurfaceView(Context context) {
        this(context, null);
    }

    public CusGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        m_renderer = new MapRenderer();
        setRenderer(m_renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Map gestures of the current screen; a null callback switches them off, so touches pass to
     * the views behind.
     */
    public void setGestureCallBack(GestureCallBack callBack, Context context, boolean isScale) {
        if (glGesture != null) {
            glGesture.removeFromHandle();
        }
        glGesture = callBack == null ? null : new GestureHandler(callBack, context, isScale);
    }

    public GestureHandler getGLGesture() {
        return glGesture;
    }

    public void setDestinationInfoCallBack(DestinationInfoCallBack callBack) {
        this.destinationInfoCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (glGesture != null) {
            return glGesture.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    /** Draws the engine's frames; its flags are shared with CTopWnd.JavaUpdate and MapLogic. */
    public class MapRenderer implements GLSurfaceView.Renderer {
        /** A frame is requested and not drawn yet; cleared when it is done. */
        public volatile boolean bRendering;
        /** The next frame is a full, synchronous redraw. */
        public volatile boolean isSysn;
        /** Set when a frame was requested on a surface without size: the view needs re-adding. */
        public volatile boolean isCorrect;
        /** The engine reported that its last frame is not complete; MapLogic asks again. */
        public volatile boolean isDrawNoFinished;
        private int surfaceWidth;
        private int surfaceHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            surfaceWidth = 0;
            surfaceHeight = 0;
            isViewReCreate = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            CTopWnd.SetupGraphics(width, height, getResources().getDisplayMetrics().densityDpi, 0);
            if (SynoriaApplication.m_topWnd != null) {
                SynoriaApplication.m_topWnd.SetScreenSize(width, height);
            }
            SynoriaApplication.isGlOnCreate = false;
            MapLogic.refreshMap();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            try {
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    isCorrect = true;
                    return;
                }
                isDrawNoFinished = CTopWnd.RenderFrame(isSysn);
                isSysn = false;
                DestinationInfoCallBack callBack = destinationInfoCallBack;
                if (callBack != null) {
                    callBack.callBack(CTopWnd.GetPosition());
                }
            } finally {
                bRendering = false;
            }
        }
    }
}
