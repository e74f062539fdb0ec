/*
 * Plays one sound resource at a time through a single static MediaPlayer. play with a resource
 * first stops and releases any current player, then creates and starts a new one that loops only
 * for music1 and music2. pause and the no-argument play act on that player and do nothing when
 * none exists.
 */
package com.welletra.tarabanyafree.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.welletra.tarabanyafree.R;

public class Music {
    public static final String TAG = Music.class.getSimpleName();
    
    private static MediaPlayer mp = null;

    /**
     * Stop old song and start new one
     * */
    public static void play (Context context, int idResource) {
		stop();
		LogSystem.i(TAG, "play(resource = " + idResource + ")");
		mp = MediaPlayer.create(context, idResource);
		// MediaPlayer.create returns null when no player can be made, and then nothing plays.
		if (mp != null) {
			if (idResource == R.raw.music1 || idResource == R.raw.music2) {
				mp.setLooping(true);
			} else {
				mp.setLooping(false);
			}
			mp.start();
		}
	}
	
    /**
     * Stop current playing song
     * */
	public static void stop() {
		LogSystem.i(TAG, "stop");
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
     * Pause current playing song
     * */
	public static void pause() {
		LogSystem.i(TAG, "pause");
		if (mp != null) {
			mp.pause();
		}
	}
	
	/**
     * Play paused song
     * */
	public static void play() {
		LogSystem.i(TAG, "play");
		if (mp != null) {
			mp.start();
		}
	}
}
