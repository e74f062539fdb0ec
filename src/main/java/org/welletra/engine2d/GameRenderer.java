package org.welletra.engine2d;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer GLSurfaceView calls on its GL thread. It tells the Game when the surface is
 * created (load the level) and ready (resume the game), and draws the latest frame GameThread
 * handed over; a frame not drawn in time is replaced by the next, so the game thread never
 * waits for drawing.
 *
 * GL STAND-IN: these machines cannot run OpenGL ES, so onDrawFrame takes the frame but issues
 * no GL calls.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    private final Game mGame;
    private Context mContext;
    // Size of the game area, scaled to the surface when drawing
    private final int mGameWidth;
    private final int mGameHeight;
    // Latest frame not drawn yet
    private ArrayList<RenderSystem.RenderElement> mDrawQueue;

    public GameRenderer(Context context, Game game, int gameWidth, int gameHeight) {
        mContext = context;
        mGame = game;
        mGameWidth = gameWidth;
        mGameHeight = gameHeight;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGame.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mGame.onSurfaceReady();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ArrayList<RenderSystem.RenderElement> frame;
        synchronized (this) {
            frame = mDrawQueue;
            mDrawQueue = null;
        }
        // GL stand-in: here each element of frame, lowest priority first, would be drawn as a
        // quad of its texture at (x, y), scaled from mGameWidth x mGameHeight to the surface.
    }

    /**
     * Called by GameThread at the end of each frame.
     */
    public synchronized void setDrawQueue(ArrayList<RenderSystem.RenderElement> frame) {
        mDrawQueue = frame;
    }

    /**
     * The surface is going away: the frame not drawn yet is dropped.
     */
    public synchronized void onPause() {
        mDrawQueue = null;
    }
}
