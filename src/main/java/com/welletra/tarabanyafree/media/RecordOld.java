/*
 * Runs the same voice-activated capture as Record, on raw 16-bit stereo bytes, and serves Media's
 * path when STInterface.isLoad is false. findAudioRecord tries FREQUENCY and then each rate in
 * mSampleRates, and keeps the first recorder that initializes. It leaves the chosen rate in the
 * static FREQUENCY, which PlaybackOld doubles for its own track. run idles until startRec, then
 * reads byte buffers and turns each into an RMS level over its little-endian samples. It stores
 * bytes from the second loud read until 650 ms after the level drops. Unless stopRecord was
 * called, the bytes and their count go to the handler as MSG_PLAYBACK.
 */
package com.welletra.tarabanyafree.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RecordOld extends Thread {
	public static final String TAG = RecordOld.class.getSimpleName();
	public static int DEFAULT_LP = 73;
	public static final String DATA_SIZE = "size";
	public static final String DATA_ARRAY = "array";
	public static final int SIZE = 1000000;
	/**
	 * Static and overwritten by findAudioRecord, so a later instance starts its search at the rate
	 * an earlier one settled on.
	 */
	public static int FREQUENCY = 24050;
	public static int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	public static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static int[] mSampleRates = new int[] { 44100, 22050, 16000, 11025,
			8000 };
	private int bufferSize;
	private byte[] buffer, buffer_lp;
	private byte[] array = new byte[SIZE];
	private int offset = 0;
	private int count_time = 0;
	private int count_lp;
	private AudioRecord rec = null;
	private Handler handler;
	private Timer recordTimer = new Timer();
	private volatile boolean isStop = false;
	public boolean isAnimate = true;
	public volatile boolean isRec = false;
	public volatile boolean isStartRecord = false;
	public volatile boolean runRec = false;
	public boolean isRecord = false;
	public volatile boolean isTimerStart = false;
	public boolean isFirst = true;

	private boolean isError = false;
	private volatile boolean isFinish = false;

	public RecordOld(Handler handler) {
		LogSystem.w(TAG, "RecordOld");
		this.handler = handler;
		runRec = false;
		isStop = false;
		isFirst = true;
		rec = findAudioRecord();
		if (bufferSize > 0)
			buffer = new byte[bufferSize];
	}

	public AudioRecord findAudioRecord() {
		AudioRecord recor = null;
		bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		// A recorder that fails to initialize is released before the next rate is tried. Only the
		// attempts in the loop below are inside try, so an exception there moves on to the next
		// rate.
		if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
			recor = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					FREQUENCY, CHANNEL, ENCODING, bufferSize);
			if (recor.getState() == AudioRecord.STATE_INITIALIZED) {
				return recor;
			}
			recor.release();
		}
		for (int rate : mSampleRates) {
			try {
				LogSystem.d(TAG,
						"Attempting rate " + rate + "Hz, bits: " + ENCODING
								+ ", channel: " + CHANNEL);
				bufferSize = AudioRecord.getMinBufferSize(rate, CHANNEL,
						ENCODING);
				if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {

					FREQUENCY = rate;
					recor = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
							FREQUENCY, CHANNEL, ENCODING, bufferSize);
					if (recor.getState() == AudioRecord.STATE_INITIALIZED) {
						return recor;
					}
					recor.release();
				}
			} catch (Exception e) {
				LogSystem.e(TAG, rate + "Exception, keep trying.", e);
			}
		}
		return null;
	}

	public void startRec() {
		LogSystem.e(TAG, "startRec");
		isStartRecord = true;
		runRec = true;
	}

	public void stopRecord() {
		LogSystem.e(TAG, "stopRecord");
		isStop = true;
		isStartRecord = false;
		runRec = false;
	}

	@SuppressWarnings("deprecation")
	public void close() {
		LogSystem.e(TAG, "close");
		try {

			if (recordTimer != null) {
				recordTimer.cancel();
			}
			isRec = false;
			isStartRecord = false;
			// the thread ends even when no recorder was found
			isFinish = true;
			if (rec != null) {
				rec.stop();
				rec.release();
				rec = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (!isFinish) {
			if (isStartRecord) {
				try {
					LogSystem.w(TAG, "run");
					double prms = 0.0;
					double pref = 2.0e-5;
					int shum = -80;
					TarabanyaActivity.getInstance().getRestrictsSystem()
							.setClick(false);
					sleep(600);
					array = new byte[SIZE];
					offset = 0;
					isAnimate = true;
					isError = false;
					count_time = 0;
					count_lp = 0;
					// a session stopped while storing leaves these set: each session waits for
					// its own loud reads
					isRecord = false;
					isTimerStart = false;
					buffer_lp = null;
					if (rec != null) {

						rec.startRecording();

						while (runRec) {
							Arrays.fill(buffer, (byte) (0));
							rec.read(buffer, 0, buffer.length);
							// первый прочитанный буфер пропускается
							if (isFirst) {
								isFirst = false;
								continue;
							}
							for (int i = 0; i < buffer.length / 2; i++) {
								short sample = getShort(buffer[i * 2],
										buffer[i * 2 + 1]);
								prms += (sample * sample);
							}

							prms = getPrms(buffer);

							int lp = getLp(prms, pref, shum);
							int max_lp = TarabanyaActivity.getInstance()
									.getLP();
							if (!isRecord) {
								if (lp > max_lp) {
									LogSystem.i(TAG, "lp = " + lp);
									count_lp++;
									// As in Record, the first loud read is held back and a second
									// one starts storing, so a single spike does not begin a take.
									// count_lp lives for the whole session, so after a quiet gap
									// one loud read is enough.
									if (count_lp != 1) {
										isRec = true;
										isTimerStart = true;
										isRecord = true;
										if (recordTimer != null) {
											recordTimer.cancel();
										}
										recordTimer = new Timer();
										if (isAnimate) {
											handler.sendEmptyMessage(Constants.MSG_ANIMATION);
											isAnimate = false;
										}
									}
									else {
										// a copy: the next read refills buffer
										buffer_lp = buffer.clone();
									}
								}
							} else {
								// The first quiet read while storing schedules the end 650 ms away
								// but keeps storing the tail. A loud read before then goes back
								// through the branch above and cancels this timer.
								if (lp <= max_lp) {
									isRecord = false;
									if (recordTimer != null) {
										recordTimer.cancel();
									}
									recordTimer = new Timer();
									TimerTask task1 = new TimerTask() {
										public void run() {
											isTimerStart = false;
											runRec = false;
											isStop = false;
										}
									};
									recordTimer.schedule(task1, 650);
									isTimerStart = true;

								}
							}
							if (isTimerStart) {
								count_time++;
								if (buffer_lp != null) {
									// Whole buffers are stored, and buffer.length bytes are added
									// to offset whatever read returned. Arrays.fill above zeroes
									// any part that a short read left unfilled.
									for (int i = 0; i < buffer_lp.length; i++) {
										array[offset + i] = buffer_lp[i];
									}
									offset = offset + buffer_lp.length;
									buffer_lp = null;
								}
								for (int i = 0; i < buffer.length; i++) {
									array[offset + i] = buffer[i];
								}
								offset = offset + buffer.length;
								// The check allows room for one more buffer. With 3584-byte
								// buffers, storing stops once offset passes 996,416 of the
								// 1,000,000 bytes.
								if ((offset + buffer.length) > SIZE) {
									runRec = false;
								}
							}
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(Constants.MSG_RECORD);
				}
				try {
					if (recordTimer != null) {
						recordTimer.cancel();
					}
					isRec = false;
					if (isError)
						handler.sendEmptyMessage(Constants.MSG_REC_BUTTON);
					if (rec != null) {
						// isStop is set by stopRecord and cleared only by the timer task, so a
						// session ended by stopRecord is not sent. A session interrupted by an
						// exception above is still sent when isStop is false.
						if (!isStop) {
							isStartRecord = false;
							Message m = new Message();
							m.arg1 = count_time;

							m.what = Constants.MSG_PLAYBACK;
							Bundle b = new Bundle();
							b.putInt(DATA_SIZE, offset);
							b.putByteArray(DATA_ARRAY, array);
							m.setData(b);
							handler.sendMessage(m);
						}

					}
				} catch (Exception e) {
					LogSystem.e("RecordOld", "error");
					handler.sendEmptyMessage(Constants.MSG_RECORD);
				}

			}

		}
	}

	private int getLp(double prms, double pref, int shum) {
		// Вычисляем уровень
		int db = (int) (20 * Math.log10(Math.max(prms, pref) / pref));
		// Поправка на датчик.

		return db + shum;
	}

	/**
	 * RMS of the buffer's buffer.length / 2 16-bit samples.
	 */
	private double getPrms(byte[] buffer) {
		double prms = 0;
		// Example: bytes 0x10 0x00 0xF0 0xFF give samples 16 and -16, a mean square of 256 and an
		// RMS of 16. An odd final byte is ignored.
		for (int i = 0; i < buffer.length / 2; i++) {
			short sample = getShort(buffer[i * 2], buffer[i * 2 + 1]);
			prms += (sample * sample);
		}
		return Math.sqrt((prms / (buffer.length / 2)));

	}

	// 16-битный отсчёт из двух байтов (младший байт первым)
	private short getShort(byte low, byte high) {
		// Masking low with 0xFF stops sign extension. Low 0xFF with high 0x00 gives 255, where the
		// unmasked byte would sign-extend to -1 and fill the high bits.
		return (short) ((high << 8) | (low & 0xFF));
	}
}
