package org.welletra.engine2d;

/**
 * The game loop: about 60 times a second it updates the object tree with the frame's length in
 * seconds and hands the frame's drawables to the renderer, without waiting for it to draw them.
 */
public class GameThread implements Runnable {
    // Shortest frame, in nanoseconds
    private static final long FRAME_TIME = 1000000000L / 60;

    private final GameRenderer mRenderer;
    private ObjectManager mGameRoot;
    private final Object mPauseLock = new Object();
    private volatile boolean mFinished;
    private volatile boolean mPaused;

    public GameThread(GameRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public void run() {
        // When the next frame is due
        long nextFrame = System.nanoTime();
        while (!mFinished) {
            long frameStart = System.nanoTime();
            if (mGameRoot != null) {
                float timeDelta = BaseObject.sSystemRegistry.timeSystem.tick(frameStart);
                mGameRoot.update(timeDelta, null);
                BaseObject.sSystemRegistry.renderSystem.swap(mRenderer);
            }

            nextFrame += FRAME_TIME;
            long wait = nextFrame - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                } catch (InterruptedException e) {
                    // Woken early: the next frame just starts sooner.
                }
            } else {
                // Running late: carry on from now rather than rushing frames to catch up.
                nextFrame = System.nanoTime();
            }

            synchronized (mPauseLock) {
                if (mPaused) {
                    while (mPaused && !mFinished) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            // Keep waiting until resumed or stopped.
                        }
                    }
                    nextFrame = System.nanoTime();
                }
            }
        }
    }

    public void setGameRoot(ObjectManager gameRoot) {
        mGameRoot = gameRoot;
    }

    public void pauseGame() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    /**
     * Wakes the loop; the time spent paused does not count as a frame.
     */
    public void resumeGame() {
        synchronized (mPauseLock) {
            mPaused = false;
            BaseObject.sSystemRegistry.timeSystem.reset();
            mPauseLock.notifyAll();
        }
    }

    public void stopGame() {
        synchronized (mPauseLock) {
            mFinished = true;
            mPauseLock.notifyAll();
        }
    }

    public boolean getPaused() {
        return mPaused;
    }
}
