package org.welletra.engine2d;

/**
 * Game clock. GameThread asks it for the length of each frame; reset() flushes it, so the first
 * frame after a reset (for example after a level load or a pause) lasts zero seconds.
 */
public class TimeSystem extends BaseObject {
    // Time of the last tick in nanoseconds, 0 when flushed
    private long mLastTime;

    @Override
    public synchronized void reset() {
        mLastTime = 0;
    }

    /**
     * @param now current time in nanoseconds
     * @return seconds since the previous tick
     */
    public synchronized float tick(long now) {
        float timeDelta = 0.0f;
        if (mLastTime != 0) {
            timeDelta = (now - mLastTime) / 1000000000.0f;
        }
        mLastTime = now;
        return timeDelta;
    }
}
