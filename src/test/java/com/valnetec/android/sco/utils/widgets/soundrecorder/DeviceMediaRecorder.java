package com.valnetec.android.sco.utils.widgets.soundrecorder;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's recorder for the recording tests: Robolectric's shadow, which also leaves an AMR
 * file (the 6-byte header and one frame per recording, "frame1", "frame2"...) at the output path
 * when recording stops, as the hardware would.
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {

    static final String HEADER = "#!AMR\n";
    private static int recordings;

    static void newDevice() {
        recordings = 0;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write((HEADER + "frame" + (++recordings)).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
