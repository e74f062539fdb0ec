/*
 * Plays one recorded take of mono 16-bit samples on its own thread, at the rate the latest Record
 * chose, after handing the samples to a SoundTouch instance shared by every Playback. The owner
 * calls setData and then start. run signals MSG_SPEAK before writing and MSG_RECORD afterwards,
 * and an exception also ends with MSG_RECORD.
 */
package com.welletra.tarabanyafree.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;
import com.soundtouch.STInterface;

public class Playback extends Thread {

	public static final String TAG = Playback.class.getSimpleName();
	public static boolean isPlay = false;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
	/**
	 * Built on the first construction only. The settings below are applied just then and kept for
	 * every later Playback.
	 */
	private static STInterface soundtouch = null;
	private short[] array;
	private int size;
	private int bufSize = 0;
	private Handler handler;
	public AudioTrack audioTrack = null;

	public Playback(Handler handler) {
		LogSystem.w(TAG, "Playback");
		this.handler = handler;
		bufSize = AudioTrack.getMinBufferSize(Record.FREQUENCY, CHANNEL,
				ENCODING);
		// создаем AudioTrack с указанием заранее определенных параметров и
		// размера буфера
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				Record.FREQUENCY, CHANNEL, ENCODING, bufSize,
				AudioTrack.MODE_STREAM);
		if (soundtouch == null) {
			soundtouch = new STInterface();
			soundtouch.createSoundTouch();
			soundtouch.setChannels(1);
			soundtouch.setSampleRate(Record.FREQUENCY);
			soundtouch.setRateChange(1.1f);
			soundtouch.setTempoChange(0.0f);
			soundtouch.setPitchSemiTones(8.5f);
			soundtouch.setSettingAAFILTER(0);
			soundtouch.setSettingQUICKSEEK(0);
			soundtouch.setSettingSpeech(1);
		}
	}

	public void setData(int size, short[] array) {
		this.size = size;
		this.array = array;
	}

	@Override
	public void run() {
		try {
			isPlay = true;
			Log.i(TAG, "run");
			audioTrack.play();
			soundtouch.process(array, size);
			handler.sendEmptyMessage(Constants.MSG_SPEAK);
			// In stream mode write blocks until the samples are queued. So the flush, stop and
			// release below run only after the whole take has been handed to the track.
			audioTrack.write(array, 0, size);
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
			if (isPlay)
				handler.sendEmptyMessage(Constants.MSG_RECORD);
			isPlay = false;
		} catch (Exception e) {
			audioTrack.release();
			isPlay = false;
			handler.sendEmptyMessage(Constants.MSG_RECORD);
		}
	}
}
