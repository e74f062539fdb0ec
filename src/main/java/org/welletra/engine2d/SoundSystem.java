package org.welletra.engine2d;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The engine's sound effects, played through a SoundPool. The activity silences them with
 * stopAll() before it records the user's voice.
 */
public class SoundSystem extends BaseObject {
    private static final int MAX_STREAMS = 8;

    private final SoundPool mSoundPool;

    public SoundSystem() {
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Stops every sound that is playing.
     */
    public void stopAll() {
        mSoundPool.autoPause();
    }

    @Override
    public void reset() {
    }
}
