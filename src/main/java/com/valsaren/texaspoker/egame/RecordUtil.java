/*
 * Records the microphone to a single AMR narrow-band file at the path given to the constructor and
 * reads a file back as bytes. Each start creates a new MediaRecorder. stop and reset release it
 * and set the field back to null, so the next start begins fresh.
 */
package com.valsaren.texaspoker.egame;

import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

// 用 MediaRecorder 把麦克风录成 AMR 文件
public class RecordUtil {
    private final String mPath;
    private MediaRecorder mRecorder;

    public RecordUtil(String path, String name) {
        mPath = path;
    }

    public void start() throws IOException {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, in that order,
        // before prepare. Changing the order makes the recorder throw.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
    }

    public void stop() throws IOException {
        // Calling stop before start leaves mRecorder null and throws a NullPointerException.
        mRecorder.stop();
        reset();
    }

    /**
     * Can be called at any time. A null recorder is skipped, so calling it twice does nothing the
     * second time.
     */
    public void reset() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public byte[] upload(String path) {
        try {
            // Reads the file at the given path, not mPath. Any read error returns null instead of
            // throwing.
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
