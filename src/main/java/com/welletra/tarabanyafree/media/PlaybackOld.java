/*
 * Plays a take of 16-bit stereo bytes from RecordOld on its own thread, after searching at
 * construction for a sample rate the device accepts. The field initializer builds a track at the
 * current FREQUENCY; the constructor releases it and replaces it with the result of
 * findAudioTrack. FREQUENCY is static and findAudioTrack overwrites it, so a rate one instance
 * settled on is the first one the next instance tries. run signals MSG_SPEAK, waits 300 ms, writes
 * the bytes and signals MSG_RECORD. It shares Playback.isPlay with Playback, so Media.pause can
 * suppress that last message.
 */
package com.welletra.tarabanyafree.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;

public class PlaybackOld extends Thread {
	public static final String TAG = PlaybackOld.class.getSimpleName();
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	/**
	 * Static and rewritten by findAudioTrack, so it holds the last rate settled on, not
	 * necessarily 40000.
	 */
	private static int FREQUENCY = 40000;
	public static int DEFAULT_RATE = 50000;
	private static int[] mSampleRates = new int[] { 44100, 22050, 16000, 11025,
			8000 };
	private byte[] array;
	private int size;
	private int bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL,
			ENCODING);
	// создаем AudioTrack с указанием заранее определенных параметров и
	// размера буфера
	public AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
			FREQUENCY, CHANNEL, ENCODING, bufSize, AudioTrack.MODE_STREAM);
	private Handler handler;

	public PlaybackOld(Handler handler) {
		LogSystem.w(TAG, "PlaybackOld");
		this.handler = handler;
		audioTrack.release();
		// findAudioTrack can return null. run then fails on its first call to the track, and its
		// catch still clears Playback.isPlay and sends MSG_RECORD.
		audioTrack = findAudioTrack();
	}

	/**
	 * Tries FREQUENCY first, then twice RecordOld.FREQUENCY, then each rate in mSampleRates. Returns
	 * the first track that reaches STATE_INITIALIZED, or null if none does. With RecordOld.FREQUENCY
	 * at 24050, the second try is 48100 Hz.
	 */
	public AudioTrack findAudioTrack() {
		AudioTrack audioTrack = null;
		bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
			audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,
					CHANNEL, ENCODING, bufSize, AudioTrack.MODE_STREAM);
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				return audioTrack;
			}
			audioTrack.release();
		}
		// RecordOld.FREQUENCY changes when RecordOld falls back to another rate, so this doubled
		// rate follows the recorder. For example, a recorder on 22050 Hz gives 44100 Hz here.
		FREQUENCY = RecordOld.FREQUENCY * 2;
		bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
			audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,
					CHANNEL, ENCODING, bufSize, AudioTrack.MODE_STREAM);
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				return audioTrack;
			}
			audioTrack.release();
		}
		// Only the attempts in this loop are inside try. An exception at one rate is logged and
		// the loop moves on to the next rate.
		for (int rate : mSampleRates) {
			try {
				LogSystem.d(TAG,
						"Attempting rate " + rate + "Hz, bits: " + ENCODING
								+ ", channel: " + CHANNEL);
				bufSize = AudioTrack.getMinBufferSize(rate, CHANNEL, ENCODING);
				if (bufSize != AudioTrack.ERROR_BAD_VALUE) {

					FREQUENCY = rate;
					audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
							FREQUENCY, CHANNEL, ENCODING, bufSize,
							AudioTrack.MODE_STREAM);
					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						return audioTrack;
					}
					audioTrack.release();
				}
			} catch (Exception e) {
				LogSystem.e(TAG, rate + "Exception, keep trying.", e);
			}
		}
		return null;
	}

	public void setData(int size, byte[] array) {
		this.size = size;
		this.array = array;
	}

	@Override
	public void run() {
		try {
			Playback.isPlay = true;
			Log.i(TAG, "run");
			audioTrack.play();
			handler.sendEmptyMessage(Constants.MSG_SPEAK);
			sleep(300);
			audioTrack.write(array, 0, size);
			audioTrack.stop();
			audioTrack.release();
			if (Playback.isPlay)
				handler.sendEmptyMessage(Constants.MSG_RECORD);
			Playback.isPlay = false;
		} catch (Exception e) {
			Playback.isPlay = false;
			handler.sendEmptyMessage(Constants.MSG_RECORD);
		}
	}

}
