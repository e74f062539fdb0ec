package org.welletra.engine2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.welletra.tarabanyafree.TarabanyaActivity;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view the game is drawn in (R.layout.main, id glsurfaceview). Its GL thread tells the
 * renderer when the surface is created and ready, runs the queued texture work, and has the
 * renderer draw about 60 times a second while the surface exists.
 *
 * GL STAND-IN: these machines have no EGL or OpenGL ES. The GL thread holds no GL context and
 * passes a null GL10; the surface counts as created when the renderer is set or the view is
 * resumed (posted to the main thread, so it follows the activity's lifecycle call, as a real
 * surface does) and as lost when the view is paused.
 */
public class GLSurfaceView extends SurfaceView {

    /**
     * Called on the GL thread.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLThread mGLThread;
    private boolean mPaused;

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GL stand-in: there is no EGL configuration to choose.
     */
    public void setEGLConfigChooser(boolean needDepth) {
    }

    public void setRenderer(Renderer renderer) {
        mGLThread = new GLThread(renderer);
        mGLThread.start();
        if (!mPaused) {
            postSurfaceCreated();
        }
    }

    public void onResume() {
        mPaused = false;
        if (mGLThread != null) {
            postSurfaceCreated();
        }
    }

    public void onPause() {
        mPaused = true;
        if (mGLThread != null) {
            mGLThread.surfaceDestroyed();
        }
    }

    /**
     * Loads the library's textures on the GL thread.
     */
    public void loadTextures(final TextureLibrary library) {
        mGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                library.loadAll();
            }
        });
    }

    /**
     * Marks the library's textures unloaded: the GL context that held them is going away.
     */
    public void flushTextures(final TextureLibrary library) {
        mGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                library.invalidateAll();
            }
        });
    }

    /**
     * Loads the textures allocated since the last load (a new background, the music game),
     * then lets the activity close the screen that asked for them (Gallery or Description,
     * which show a progress spinner meanwhile).
     */
    public void loadNewTexture() {
        mGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                BaseObject.sSystemRegistry.shortTermTextureLibrary.loadAll();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TarabanyaActivity.getInstance().popFragment();
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mGLThread != null) {
            mGLThread.requestExit();
        }
        super.onDetachedFromWindow();
    }

    private void postSurfaceCreated() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPaused) {
                    mGLThread.surfaceCreated(getWidth(), getHeight());
                }
            }
        });
    }

    /**
     * Runs queued events first, then a pending surface creation, then draws a frame about every
     * 16 ms while there is a surface.
     */
    private static class GLThread extends Thread {
        private static final long FRAME_MILLIS = 16;

        private final Renderer mRenderer;
        private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
        private boolean mHasSurface;
        private boolean mCreatePending;
        private boolean mExit;
        private int mWidth;
        private int mHeight;

        GLThread(Renderer renderer) {
            super("GLThread");
            setDaemon(true);
            mRenderer = renderer;
        }

        synchronized void surfaceCreated(int width, int height) {
            mHasSurface = true;
            mCreatePending = true;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }

        synchronized void surfaceDestroyed() {
            mHasSurface = false;
            mCreatePending = false;
            notifyAll();
        }

        synchronized void queueEvent(Runnable event) {
            mEvents.add(event);
            notifyAll();
        }

        synchronized void requestExit() {
            mExit = true;
            notifyAll();
        }

        @Override
        public void run() {
            while (true) {
                Runnable event = null;
                boolean create = false;
                boolean draw;
                int width;
                int height;
                synchronized (this) {
                    if (mEvents.isEmpty() && !mCreatePending && !mExit) {
                        try {
                            if (mHasSurface) {
                                wait(FRAME_MILLIS);
                            } else {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (mExit) {
                        return;
                    }
                    if (!mEvents.isEmpty()) {
                        event = mEvents.remove(0);
                    } else if (mCreatePending) {
                        mCreatePending = false;
                        create = true;
                    }
                    draw = mHasSurface;
                    width = mWidth;
                    height = mHeight;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (create) {
                    mRenderer.onSurfaceCreated(null, null);
                    mRenderer.onSurfaceChanged(null, width, height);
                }
                if (draw) {
                    mRenderer.onDrawFrame(null);
                }
            }
        }
    }
}
