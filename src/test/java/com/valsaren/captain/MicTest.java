/*
 * Tests voice recording through AppActivity.startMIC and stopMIC, and voice playback through
 * Mic.recieveMIC. They move the main looper's virtual clock instead of waiting. The test sets
 * Microphone.heard to a file, and a recording of acceptable length is expected to hand the game
 * that file's bytes. Received clips are expected to play for as long as their frames last and then
 * report nativePlayEnd with their id.
 */
package com.valsaren.captain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valsaren.texaspoker.egame.AppActivity;
import com.valsaren.texaspoker.egame.Mic;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Game;
import standin.Microphone;

@RunWith(RobolectricTestRunner.class)
public class MicTest {
    // an AMR sound of that many 20 ms frames
    private static byte[] voice(int frames) {
        // A 6-byte header followed by 32 bytes per frame: voice(10) is 326 bytes and voice(50) is
        // 1606 bytes.
        byte[] sound = new byte[6 + 32 * frames];
        System.arraycopy("#!AMR\n".getBytes(), 0, sound, 0, 6);
        // The frame count is written into byte 7. With more than 127 frames the cast wraps it.
        sound[7] = (byte) frames;
        return sound;
    }

    private static void record(long millis) {
        AppActivity.startMIC();
        // Moving the main looper forward by the given time fires any timers the mic code posted,
        // as if that much time had passed between start and stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppActivity.stopMIC();
    }

    @Test
    public void recordingReachesTheGame() throws Exception {
        AppActivity app = Play.launch(null).get();
        byte[] heard = voice(10);
        File file = new File(app.getCacheDir(), "heard.amr");
        Files.write(file.toPath(), heard);
        Microphone.heard = file.getPath();
        Game.calls.clear();
        record(1000);
        // The game gets the recorded file as hex along with its length, 6 + 32 × 10 = 326.
        assertEquals(List.of("nativeStopMic(" + HexFormat.of().formatHex(heard) + ", 326)"), Game.calls);
    }

    @Test
    public void tooShortOrTooLongRecordingGivesTheGameNothing() throws Exception {
        Play.launch(null);
        Game.calls.clear();
        // Recordings of 500 ms and 10001 ms both fall outside the accepted length, and each gives
        // nativeStopMic(null, 0).
        record(500);
        record(10001);
        assertEquals(List.of("nativeStopMic(null, 0)", "nativeStopMic(null, 0)"), Game.calls);
    }

    @Test
    public void receivedVoicePlaysForItsLength() throws Exception {
        Play.launch(null);
        Game.calls.clear();
        // PATH is private, so reflection reads it; its parent folder is where the received clips
        // are written.
        Field path = Mic.class.getDeclaredField("PATH"); // the first activity's writable folder
        path.setAccessible(true);
        File folder = new File((String) path.get(null)).getParentFile();
        // 50 frames of 20 ms each make 1000 ms of sound. The clip is still playing at 999 ms and
        // must stop at exactly 1000 ms.
        Mic.recieveMIC(2, voice(50), 1606);
        assertTrue(Mic.getPlayState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(Mic.getPlayState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(Mic.getPlayState());
        assertEquals(List.of("nativePlayEnd(2)"), Game.calls);
        // Once playback ends, no file whose name starts with "recieve" may remain.
        assertEquals(List.of(), List.of(folder.list((dir, name) -> name.startsWith("recieve"))));
        Mic.recieveMIC(3, voice(50), 1606);
        Mic.recieveMIC(4, voice(50), 1606);
        assertTrue(Mic.getPlayState());
        // Starting the microphone ends playback. Clips 3 and 4 both report nativePlayEnd before
        // the empty recording result.
        record(0);
        assertEquals(List.of("nativePlayEnd(2)", "nativePlayEnd(3)", "nativePlayEnd(4)", "nativeStopMic(null, 0)"), Game.calls);
        // A clip that fails to prepare must not block the next one; clip 6 is still expected to
        // play.
        Mic.recieveMIC(5, new byte[8], 8); // not AMR: fails to prepare
        Mic.recieveMIC(6, voice(50), 1606);
        assertTrue(Mic.getPlayState());
        record(0);
    }
}
