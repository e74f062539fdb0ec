/*
 * Replacement for com.soundtouch.STInterface (JNI wrapper of the SoundTouch C++ library, which is
 * not served). Written from the app's calls in media/Media and media/Playback: it changes pitch and
 * rate of 16-bit mono samples in Java, in place, by resampling with linear interpolation.
 */
package com.soundtouch;

import java.util.Arrays;

/**
 * Pitch and rate changer. The rate change is a difference in percent (0 means unchanged); the pitch
 * is set in semitones. process() resamples the samples by the combined factor: the voice gets
 * higher and the sound shorter; the rest of the given length is filled with silence, so the caller
 * can write the same count afterwards.
 */
public class STInterface {

	/** The app takes the Playback/Record path while this is true. */
	public static boolean isLoad = true;

	private float rateChange;
	private float pitchSemiTones;

	public void setRateChange(float rateChange) {
		this.rateChange = rateChange;
	}

	public void setPitchSemiTones(float pitchSemiTones) {
		this.pitchSemiTones = pitchSemiTones;
	}

	// The app asks for one channel, no tempo change and no filter, seek or speech tuning, which
	// plain resampling needs no setting for.
	public void createSoundTouch() {
	}

	public void setChannels(int channels) {
	}

	public void setSampleRate(int sampleRate) {
	}

	public void setTempoChange(float tempoChange) {
	}

	public void setSettingAAFILTER(int aaFilter) {
	}

	public void setSettingQUICKSEEK(int quickSeek) {
	}

	public void setSettingSpeech(int speech) {
	}

	/**
	 * Rewrites samples[0..count) with the changed sound; returns the number of samples of sound
	 * written, the rest up to count being silence.
	 */
	public int process(short[] samples, int count) {
		// Above 1 the input is read faster than the output is written.
		double factor = Math.pow(2.0, pitchSemiTones / 12.0) * (1.0 + rateChange / 100.0);
		short[] src = Arrays.copyOf(samples, count);
		int written = (int) Math.min(count, Math.floor((count - 1) / factor) + 1);
		for (int i = 0; i < written; i++) {
			double pos = i * factor;
			int p = (int) pos;
			int q = Math.min(p + 1, count - 1);
			samples[i] = (short) Math.round(src[p] + (src[q] - src[p]) * (pos - p));
		}
		Arrays.fill(samples, written, count, (short) 0);
		return written;
	}
}
