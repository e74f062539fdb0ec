/*
 * Replacement for com.soundtouch.STInterface (JNI wrapper of the SoundTouch C++ library, which is
 * not served). Written from the app's calls in media/Media and media/Playback: it changes pitch and
 * rate of 16-bit samples in Java, in place, by resampling with linear interpolation.
 */
package com.soundtouch;

import java.util.Arrays;

/**
 * Pitch and rate changer for interleaved 16-bit samples. The "...Change" settings are differences
 * in percent (0 means unchanged); the pitch is set in semitones. process() resamples the samples by
 * the combined factor pitch * rate * tempo: the voice gets higher and the sound shorter; the rest of
 * the given length is filled with silence, so the caller can write the same count afterwards.
 */
public class STInterface {

	/** True once this class is set up (the app then takes the Playback/Record path). */
	public static boolean isLoad = false;

	static {
		isLoad = true;
	}

	private int channels = 1;
	private int sampleRate = 0;
	private float rateChange = 0.0f;
	private float tempoChange = 0.0f;
	private float pitchSemiTones = 0.0f;
	private int aaFilter = 0;
	private int quickSeek = 0;
	private int speech = 0;

	public STInterface() {
	}

	/** Starts from the neutral settings: no pitch, rate or tempo change. */
	public void createSoundTouch() {
		rateChange = 0.0f;
		tempoChange = 0.0f;
		pitchSemiTones = 0.0f;
	}

	public void setChannels(int channels) {
		this.channels = Math.max(1, channels);
	}

	/** Kept for the settings; the resampling factor does not depend on it. */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/** Rate difference in percent: 10 plays 10% faster and higher. */
	public void setRateChange(float rateChange) {
		this.rateChange = rateChange;
	}

	/** Tempo difference in percent; with resampling it also moves the pitch. */
	public void setTempoChange(float tempoChange) {
		this.tempoChange = tempoChange;
	}

	public void setPitchSemiTones(float pitchSemiTones) {
		this.pitchSemiTones = pitchSemiTones;
	}

	/** Kept for the settings (anti-alias filter on/off); resampling here applies none. */
	public void setSettingAAFILTER(int aaFilter) {
		this.aaFilter = aaFilter;
	}

	/** Kept for the settings (quick seek on/off). */
	public void setSettingQUICKSEEK(int quickSeek) {
		this.quickSeek = quickSeek;
	}

	/** Kept for the settings (speech tuning on/off). */
	public void setSettingSpeech(int speech) {
		this.speech = speech;
	}

	/** The combined resampling factor: above 1 reads the input faster than it writes output. */
	private double getFactor() {
		return Math.pow(2.0, pitchSemiTones / 12.0) * (1.0 + rateChange / 100.0) * (1.0 + tempoChange / 100.0);
	}

	/**
	 * Rewrites samples[0..count) with the changed sound; returns the number of frames-times-channels
	 * samples of sound written, the rest up to count being silence.
	 */
	public int process(short[] samples, int count) {
		double factor = getFactor();
		if (samples == null || count <= 0 || factor <= 0.0) {
			return 0;
		}
		count = Math.min(count, samples.length);
		int frames = count / channels;
		short[] src = Arrays.copyOf(samples, frames * channels);
		int outFrames = (int) Math.min(frames, Math.floor((frames - 1) / factor) + 1);
		for (int i = 0; i < outFrames; i++) {
			double pos = i * factor;
			int p = (int) pos;
			double frac = pos - p;
			int q = Math.min(p + 1, frames - 1);
			for (int c = 0; c < channels; c++) {
				double v = src[p * channels + c] * (1.0 - frac) + src[q * channels + c] * frac;
				samples[i * channels + c] = (short) Math.round(v);
			}
		}
		int written = outFrames * channels;
		Arrays.fill(samples, written, count, (short) 0);
		return written;
	}
}
