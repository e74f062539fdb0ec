/*
 * Fronts two pairs of audio workers and picks one pair by STInterface.isLoad. When it is true,
 * Record and Playback are used and exchange 16-bit short samples; otherwise RecordOld and
 * PlaybackOld are used and exchange raw bytes. start creates and starts a recorder thread, which
 * idles until startRecord arms it. The recorder later posts a message whose bundle initPlayback
 * unpacks to start a one-shot playback thread. pause and stop both end recording; pause also halts
 * a playing track, and stop also closes the recorder so its thread can exit.
 */
package com.welletra.tarabanyafree.media;

import android.os.Handler;
import android.os.Message;

import com.welletra.tarabanyafree.utils.LogSystem;
import com.soundtouch.STInterface;

public class Media {
	private Playback playback = null;
	private Record rec = null;
	private RecordOld recOld = null;
	private PlaybackOld playbackOld = null;

	public Media() {

	}

	public void initPlayback(Message m, Handler handler) {
		LogSystem.w("Media", "initPlayback");
		// The keys "size" and "array" match DATA_SIZE and DATA_ARRAY in the recorder's playback
		// message. size is the count of stored samples or bytes, not the length of the array.
		int size = m.getData().getInt("size");
		if (STInterface.isLoad) {
			short[] samples = m.getData().getShortArray("array");
			playback = new Playback(handler);
			playback.setData(size, samples);
			playback.start();
		} else {
			byte[] samples = m.getData().getByteArray("array");
			playbackOld = new PlaybackOld(handler);
			playbackOld.setData(size, samples);
			playbackOld.start();
		}
	}

	public void startRecord() {
		LogSystem.w("Media", "startRecord");
		if (STInterface.isLoad) {
			if (rec != null)
				if (!rec.isRec) {
					rec.startRec();
				}
		} else {
			if (recOld != null)
				if (!recOld.isRec) {
					recOld.startRec();
				}
		}
	}

	public void stopRecord() {
		LogSystem.w("Media", "stopRecord");
		if (STInterface.isLoad) {
			if (rec != null) {
				rec.stopRecord();
			}
		} else {
			if (recOld != null) {
				recOld.stopRecord();
			}
		}
	}

	public void pause() {
		LogSystem.w("Media", "pause");
		if (STInterface.isLoad) {
			if (playback != null) {
				// isPlay is static and shared by both playback classes, so this check also covers
				// PlaybackOld. Clearing it makes the playing thread skip MSG_RECORD when it
				// reaches its own check of isPlay.
				if (Playback.isPlay) {
					playback.audioTrack.stop();
					playback.audioTrack.release();
					playback.isPlay = false;
				}
			}
			if (rec != null)
				rec.stopRecord();
		} else {
			if (playbackOld != null) {
				if (Playback.isPlay) {
					playbackOld.audioTrack.stop();
					playbackOld.audioTrack.release();
					Playback.isPlay = false;
				}
			}
			if (recOld != null)
				recOld.stopRecord();
		}
	}

	public void start(Handler handler) {
		LogSystem.w("Media", "start");
		if (STInterface.isLoad) {
			rec = new Record(handler);
			rec.setName("Record");
			rec.setPriority(Thread.MAX_PRIORITY - 4);
			rec.start();
		} else {
			recOld = new RecordOld(handler);
			recOld.setName("Record");
			recOld.setPriority(Thread.MAX_PRIORITY - 4);
			recOld.start();
		}
	}

	@SuppressWarnings("deprecation")
	public void stop() {
		LogSystem.w("Media", "stop");
		if (STInterface.isLoad) {
			if (rec != null) {
				rec.stopRecord();
				rec.close();
			}
		} else {
			if (recOld != null) {
				recOld.stopRecord();
				recOld.close();
			}
		}
	}

	public boolean isRec() {
		LogSystem.w("Media", "isRec");
		if ((rec != null) && (!rec.isRec))
			return true;
		else if ((recOld != null) && (!recOld.isRec))
			return true;
		else
			return false;
	}
}
