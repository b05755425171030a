// Stand-in for the microphone: when a recording stops, the recorder's file holds the bytes of the sound file
// named in `heard` (what the microphone heard), or nothing when none is named.
package standin;

import android.media.MediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    public static String heard;

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), heard == null ? new byte[0] : Files.readAllBytes(Paths.get(heard)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
