/*
 * Feeds the app's recorder a synthetic sine tone through a ShadowAudioRecord source and captures
 * what the app plays through a ShadowAudioTrack listener. Mic gives a loud amplitude for a set
 * number of reads and a soft one after that, so a phrase starts and then ends in quiet.
 * hearAndRepeat waits for listening, for playback and for the recorder to read again, and toneHz
 * measures the pitch that was played. The tests cover the SoundTouch path, the RecordOld and
 * PlaybackOld path when STInterface.isLoad is false, a phrase cut off by pausing, and input that
 * never reaches the threshold. tearDown puts the static listener, source and isLoad back.
 */
package com.welletra.tarabanyafree.media;

import static com.welletra.tarabanyafree.AppTestSupport.petAction;
import static com.welletra.tarabanyafree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import com.soundtouch.STInterface;
import com.welletra.tarabanyafree.AppTestSupport;
import com.welletra.tarabanyafree.TarabanyaActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.welletra.engine2d.GameObject.ActionType;

/** Voice repeat: the pet hears a phrase at the microphone and plays it back in a higher voice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceRepeatTest.ShadowShortAudioTrack.class)
public class VoiceRepeatTest {

    private static final int TONE_HZ = 400;
    /** Above the default sensitivity 73 (about 90 on Record's scale)... */
    private static final int LOUD = 10000;
    /** ...and below it (about 57). */
    private static final int SOFT = 200;

    /** Robolectric's AudioTrack shadow shows byte writes to its listeners, not short ones (Playback's). */
    @Implements(AudioTrack.class)
    public static class ShadowShortAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, offset, size);
            return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
        }
    }

    /**
     * The microphone: a tone, at one amplitude for the first reads and another after. A read takes
     * 50 ms, a few times faster than real time, so 650 ms of quiet stays well inside Record.SIZE.
     */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts every read; the tests wait on it and compare it across playback.
         */
        final AtomicInteger reads = new AtomicInteger();
        private final int firstAmplitude;
        private final int firstReads;
        private final int thenAmplitude;
        /**
         * Taken from the AudioRecord the app opens and read on the recorder's reading thread, so
         * it is volatile.
         */
        private volatile int rate;
        private volatile int channels;
        /** Soft from now on, whatever the count. */
        volatile boolean hushed;
        /**
         * Keeps counting across reads, so the sine keeps its phase from one buffer to the next.
         */
        private long frame;

        Mic(int firstAmplitude, int firstReads, int thenAmplitude) {
            this.firstAmplitude = firstAmplitude;
            this.firstReads = firstReads;
            this.thenAmplitude = thenAmplitude;
        }

        Mic of(AudioRecord record) {
            rate = record.getSampleRate();
            channels = record.getChannelCount();
            return this;
        }

        private int nextAmplitude() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short, and the interrupt flag is set again for the
                // caller.
                Thread.currentThread().interrupt();
            }
            // Reads numbered below firstReads get firstAmplitude unless hushed, and all later
            // reads get thenAmplitude; with firstReads 14, reads 0 to 13 are loud.
            return reads.getAndIncrement() < firstReads && !hushed ? firstAmplitude : thenAmplitude;
        }

        private short sample(int amplitude) {
            // At 8000 Hz, a 400 Hz tone repeats every 20 frames.
            return (short) Math.round(amplitude * Math.sin(2 * Math.PI * TONE_HZ * frame++ / rate));
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            int amplitude = nextAmplitude();
            // One value per frame, copied to each channel; a trailing partial frame is left
            // untouched, yet size is returned as if the whole buffer were filled.
            for (int i = 0; i + channels <= size; i += channels) {
                short value = sample(amplitude);
                for (int c = 0; c < channels; c++) {
                    buffer[offset + i + c] = value;
                }
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            int amplitude = nextAmplitude();
            for (int i = 0; i + 2 * channels <= size; i += 2 * channels) {
                short value = sample(amplitude);
                for (int c = 0; c < channels; c++) {
                    // 16-bit little-endian PCM: the low byte comes first, then the high byte.
                    buffer[offset + i + 2 * c] = (byte) value;
                    buffer[offset + i + 2 * c + 1] = (byte) (value >> 8);
                }
            }
            return size;
        }
    }

    private ActivityController<TarabanyaActivity> controller;
    private Mic mic;
    /**
     * Written by the listener on the playing thread and polled by waitUntil.
     */
    private volatile byte[] played;
    private volatile AudioFormat playedFormat;
    private volatile ActionType petWhilePlaying;
    private volatile int readsWhilePlaying;

    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // Playback sends 8 (SPEAK) before it writes: let the main looper (run by waitUntil) take it.
        while (controller.get().getHandler().hasMessages(8)) {
            Thread.yield();
        }
        petWhilePlaying = petAction();
        readsWhilePlaying = mic.reads.get();
        playedFormat = format;
        played = data;
    };

    @Before
    public void setUp() {
        // targetSdk 25: the manifest's RECORD_AUDIO is granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The listener list in ShadowAudioTrack is static, so tearDown removes this listener
        // again.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        // isLoad is static and one test sets it to false, so it is restored for the next test.
        STInterface.isLoad = true;
    }

    private void speak(int firstAmplitude, int firstReads) {
        // After firstReads the Mic turns SOFT, which is below the threshold and ends the phrase.
        mic = new Mic(firstAmplitude, firstReads, SOFT);
        // Each AudioRecord the app creates reads from this Mic, which takes on that record's rate
        // and channel count.
        ShadowAudioRecord.setSourceProvider(record -> mic.of(record));
    }

    /** Waits for the pet to listen, then for the played phrase; returns the played tone's frequency. */
    private double hearAndRepeat() throws Exception {
        TarabanyaActivity activity = controller.get();
        waitUntil(() -> petAction() == ActionType.LISTEN);
        // Communication and counter 1 are read while the pet listens, before the phrase is stored
        // and played.
        int communication = activity.getCondition().getConditionCommunication();
        int counter = activity.getAchievements().getCount(1);
        waitUntil(() -> played != null);
        assertEquals(ActionType.SPEAK, petWhilePlaying);
        assertTrue(activity.getCondition().getConditionCommunication() > communication);
        assertTrue(activity.getAchievements().getCount(1) > counter);
        // then 2: the recorder reads the microphone again
        waitUntil(() -> mic.reads.get() > readsWhilePlaying);
        return toneHz(played, playedFormat);
    }

    /** The tone's frequency from its zero crossings on the first channel, silence left out. */
    private static double toneHz(byte[] pcm, AudioFormat format) {
        // Samples are 16-bit little-endian; frame f of channel 0 sits at index f * channels.
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int channels = format.getChannelCount();
        int sign = 0;
        int crossings = 0;
        int first = -1;
        int last = -1;
        for (int frame = 0; frame * channels < samples.limit(); frame++) {
            short value = samples.get(frame * channels);
            // Zero samples leave the sign unchanged, so silence adds no crossings.
            if (value == 0) {
                continue;
            }
            int s = value > 0 ? 1 : -1;
            if (sign != 0 && s != sign) {
                crossings++;
                if (first < 0) {
                    first = frame;
                }
                last = frame;
            }
            sign = s;
        }
        // There are two crossings per period, and the span from the first crossing to the last
        // holds crossings - 1 half-periods. For 400 Hz at 8000 Hz, 21 crossings over 200 frames
        // give 10 periods, and 10 * 8000 / 200 = 400. Fewer than two crossings give a non-finite
        // result.
        return (crossings - 1) / 2.0 * format.getSampleRate() / (last - first);
    }

    @Test
    public void aPhraseComesBackHigherThroughSoundTouch() throws Exception {
        // 14 loud reads, about 700 ms of tone, then soft.
        speak(LOUD, 14);
        controller = AppTestSupport.startApp();

        double hz = hearAndRepeat();
        // Playback keeps the recording's rate, so the pitch change comes from SoundTouch alone:
        // the expected value is about 400 * 1.634 * 1.011, about 661 Hz, within 6 Hz.
        assertEquals(Record.FREQUENCY, playedFormat.getSampleRate());
        // +8.5 semitones, and rate 1.1 read as +1.1 %
        assertEquals(TONE_HZ * Math.pow(2, 8.5 / 12) * 1.011, hz, TONE_HZ * 0.015);
    }

    @Test
    public void withoutSoundTouchBytesComeBackPlayedFaster() throws Exception {
        // Set before launch, so the app takes the RecordOld and PlaybackOld path.
        STInterface.isLoad = false;
        speak(LOUD, 14);
        // (startApp waits for Record, not RecordOld)
        controller = AppTestSupport.launch();
        // Advances the main looper by TIME_PAUSE, so messages the activity posted with that delay
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));

        double hz = hearAndRepeat();
        // There are two channels here, so toneHz reads every other sample. The expected pitch is
        // 400 * 40000 / 24050, about 665 Hz, within 6 Hz.
        assertEquals(2, playedFormat.getChannelCount());
        // recorded at RecordOld's 24050 Hz, played at PlaybackOld's 40000 Hz
        assertEquals(TONE_HZ * 40000.0 / 24050, hz, TONE_HZ * 0.015);
        // the first loud read leads the phrase, the next one follows it
        int read = AudioRecord.getMinBufferSize(RecordOld.FREQUENCY, RecordOld.CHANNEL, RecordOld.ENCODING);
        // read is RecordOld's minimum buffer size in bytes; the first two blocks of that size in
        // the played data must differ.
        assertFalse(Arrays.equals(Arrays.copyOfRange(played, 0, read), Arrays.copyOfRange(played, read, 2 * read)));
    }

    @Test
    public void aPhraseCutByAPauseLeavesTheNextSessionWaitingForSound() throws Exception {
        // The tone never turns soft by itself, so the phrase is still being recorded when the
        // pause comes.
        speak(LOUD, Integer.MAX_VALUE);
        controller = AppTestSupport.startApp();
        waitUntil(() -> petAction() == ActionType.LISTEN);
        controller.pause();
        // The activity's media field holds the Record in rec; isRec turning false shows that the
        // pause ended that session.
        Record record = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "media"), "rec");
        waitUntil(() -> !record.isRec);
        // the microphone is soft now: the next session stores and plays nothing
        mic.hushed = true;
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));
        int reads = mic.reads.get();
        // 25 more soft reads, about 1.25 s at 50 ms each, give the new session time to act.
        waitUntil(() -> mic.reads.get() > reads + 25);
        // Runs anything the recorder posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(played);
    }

    @Test
    public void silenceAndQuietSoundRecordNothing() throws Exception {
        // digital silence, then a soft tone
        speak(0, 10);
        controller = AppTestSupport.startApp();

        // More than 14 reads covers the 10 silent reads and several soft ones.
        waitUntil(() -> mic.reads.get() > 14);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(ActionType.LISTEN, petAction());
        // No message 1 is pending on the handler and nothing has been played, so the quiet input
        // started no phrase.
        assertFalse(controller.get().getHandler().hasMessages(1));
        assertNull(played);
    }
}
