// Stand-in for the media player's sound output: a sound from a file plays for as long as its AMR frames last
// (a 6-byte header, then 32-byte frames of 20 ms each), on Robolectric's clock. As on a device, a file that isn't
// AMR fails to prepare, leaving the player in its error state, and a call in the wrong state throws.
package standin;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class Player extends ShadowMediaPlayer {
    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        FileInputStream in = new FileInputStream(fd);
        long frames = Arrays.equals(in.readNBytes(6), "#!AMR\n".getBytes()) ? (in.getChannel().size() - 6) / 32 : -1;
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo((int) frames * 20, 0));
        super.setDataSource(fd, offset, length);
    }

    @Implementation(methodName = "prepare")
    protected void prepareOrFail() throws IOException {
        if (getMediaInfo().duration < 0) {
            setState(State.ERROR);
            throw new IOException("Prepare failed.");
        }
        super.prepare();
    }
}
