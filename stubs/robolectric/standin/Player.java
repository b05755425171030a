// Stand-in for the media player's sound output: a sound from a file plays for as long as its AMR frames last
// (a 6-byte header, then 32-byte frames of 20 ms each), on Robolectric's clock.
package standin;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class Player extends ShadowMediaPlayer {
    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        long frames = (new FileInputStream(fd).getChannel().size() - 6) / 32;
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo((int) frames * 20, 0));
        super.setDataSource(fd, offset, length);
    }
}
