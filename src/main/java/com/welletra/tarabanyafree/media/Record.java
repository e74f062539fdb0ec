/*
 * Runs a voice-activated microphone recorder on its own thread. The constructor picks a sample
 * rate and opens a mono 16-bit AudioRecord. run idles until startRec; each session then reads
 * buffers, turns each buffer's RMS into a level, and starts storing samples at the second read
 * above the activity's threshold. When the level drops, a 650 ms timer ends the session. Unless
 * stopRecord was called, the samples then go to the handler as MSG_PLAYBACK. close ends the outer
 * loop and releases the recorder.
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

import java.util.Timer;
import java.util.TimerTask;

public class Record extends Thread {

	public static final String TAG = Record.class.getSimpleName();
	public static int DEFAULT_LP = 73;
	public static final String DATA_SIZE = "size";
	public static final String DATA_ARRAY = "array";
	public static final int SIZE = 1000000;
	/**
	 * Set by every constructor and read by Playback for its track rate, so playback uses the rate
	 * of the most recently constructed recorder.
	 */
	public static int FREQUENCY = 0;
	public static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	public static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int[] mSampleRates = new int[] { 16000, 8000, 44100,
			22050, 11025 };
	private int bufferSize;
	private short[] buffer, buffer_lp;
	private short[] array = new short[SIZE];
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

	private boolean isError = false;
	private volatile boolean isFinish = false;

	public Record(Handler handler) {
		LogSystem.w(TAG, "Record");
		this.handler = handler;
		runRec = false;
		isStop = false;
		FREQUENCY = getFrequency();
		bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		// Создаем объект класса AudioRecord
		rec = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY,
				CHANNEL, ENCODING, bufferSize);
		if (bufferSize > 0)
			buffer = new short[bufferSize];
	}

	/**
	 * Stops at the first rate whose minimum buffer size is non-negative. If every rate fails, the
	 * loop runs out and returns the last rate tried, 11025.
	 */
	public int getFrequency() {
		int tryRate = 0;
		int minBuf = AudioRecord.ERROR;
		int index = 0;
		while (minBuf < 0 && index < mSampleRates.length) {
			tryRate = mSampleRates[index];
			minBuf = AudioRecord.getMinBufferSize(tryRate, CHANNEL, ENCODING);
			index++;

		}
		return tryRate;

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
			if (rec != null) {
				rec.stop();
				rec.release();
				rec = null;
				isFinish = true;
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
					array = new short[SIZE];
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

							buffer = new short[bufferSize];

							int readCount = rec.read(buffer, 0,
									buffer.length);

							prms = getPrms(buffer);

							int lp = getLp(prms, pref, shum);
							int max_lp = TarabanyaActivity.getInstance()
									.getLP();
							if (!isRecord) {
								if (lp > max_lp) {
									LogSystem.i(TAG, "lp = " + lp);
									count_lp++;
									// The first loud read is only held in buffer_lp; storing
									// starts at the next loud read, which stores both reads, so
									// one isolated spike does not start a take. buffer is a fresh
									// array on each read, so the reference keeps the old samples
									// without a copy. count_lp is reset only per session, so after
									// a quiet gap a single loud read restarts storing.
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
										buffer_lp = buffer;
									}
								}
							} else {
								// While storing, the first quiet read schedules the end 650 ms
								// later and keeps isTimerStart set, so the quiet tail is still
								// stored. A loud read before then goes through the branch above,
								// which cancels this timer.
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
									for (int i = 0; i < readCount; i++) {
										array[offset + i] = buffer_lp[i];
									}
									offset = offset + readCount;
									buffer_lp = null;
								}
								for (int i = 0; i < readCount; i++) {
									array[offset + i] = buffer[i];
								}
								offset = offset + readCount;
								// The check allows room for one more read. With 640-sample reads,
								// storing stops once offset passes 999,360 of the 1,000,000
								// samples.
								if ((offset + readCount) > SIZE) {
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
						// session ended through stopRecord is not delivered. This block also runs
						// after an exception above, so a take cut short by an error is still sent
						// when isStop is false.
						if (!isStop) {
							isStartRecord = false;
							Message m = new Message();
							m.arg1 = count_time;

							m.what = Constants.MSG_PLAYBACK;
							Bundle b = new Bundle();
							b.putInt(DATA_SIZE, offset);
							b.putShortArray(DATA_ARRAY, array);
							m.setData(b);
							handler.sendMessage(m);
						}
					}
				} catch (Exception e) {
					LogSystem.e("Record", "error");
					handler.sendEmptyMessage(Constants.MSG_RECORD);
				}

			}

		}
	}

	/**
	 * Gives the level in dB against pref, shifted by shum. An RMS of 2.0 gives 100 - 80 = 20.
	 * Silence is clamped to pref and gives -80. With a threshold of 73, lp first exceeds it at an
	 * RMS of about 1002.
	 */
	private int getLp(double prms, double pref, int shum) {
		// Вычисляем уровень
		int db = (int) (20 * Math.log10(Math.max(prms, pref) / pref));
		// Поправка на датчик.

		return db + shum;
	}

	private double getPrms(short[] buffer) {
		double prms = 0;
		for (int i = 0; i < buffer.length; i++) {
			prms += (buffer[i] * buffer[i]);
		}
		return Math.sqrt((prms / buffer.length));

	}

}
