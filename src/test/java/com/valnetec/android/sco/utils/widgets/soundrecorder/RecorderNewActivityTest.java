/*
 * Tests voice notes, videos and photos in the collect form, along with the standalone recorder and
 * player screens. DeviceMediaRecorder shadows the platform recorder, and ShadowMediaPlayer reports
 * every clip as 3000 ms long. Recorded files are checked by their bytes: a note must read
 * DeviceMediaRecorder.HEADER followed by the kept frame texts, such as frame1frame2. The
 * collect-form tests record through numbered tools, come back through returnResult and count the
 * gallery items; the first test also sends the form and reads the stored record and file from the
 * test server.
 */
package com.valnetec.android.sco.utils.widgets.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.maintaintask.ExecuteActivityTest;
import com.valnetec.android.sco.maintaintask.FieldTestCase;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@Config(shadows = DeviceMediaRecorder.class)
public class RecorderNewActivityTest extends FieldTestCase {

    @Before
    public void device() {
        // A fresh device for each test, so the frame texts the assertions expect are counted from
        // this test's recordings.
        DeviceMediaRecorder.newDevice();
        // Any source reports 3000 ms with no preparation delay, so the player can load every
        // recorded file at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The collect form opened from the 采集 tab: its steps include a voice note and a video. */
    private Activity collectForm() {
        Activity home = fieldLogin("m1");
        tab(home, "采集");
        choose("古树名木");
        return next(home);
    }

    private static void tapItem(Gallery gallery, int position) {
        // Clicks the item as a tap would, with a fresh view for the position and the position as
        // its id; the gallery's item-click listener then opens the preview.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    /** Records one voice note through the 录音 tool and returns its file. */
    private static String recordVoiceNote(Activity execute) {
        // In these tests tool 4 is the voice recorder, 5 the video camera and 2 the photo camera.
        tool(execute, 4);
        Activity recorder = next(execute);
        // The recorder screen shows a one-minute limit as /00:01:00.
        assertTrue(texts(recorder.getWindow().getDecorView()).contains("/00:01:00"));
        // Two taps on the image make one recording, and right_button accepts it.
        click(recorder, R.id.image);
        click(recorder, R.id.image);
        click(recorder, R.id.right_button);
        returnResult(execute, recorder);
        // The result intent's "result" extra holds the path of the recorded file.
        return Shadows.shadowOf(recorder).getResultIntent().getStringExtra("result");
    }

    @Test
    public void voiceNotesAreRecordedPlayedDeletedAndSent() throws IOException {
        Activity execute = collectForm();
        String first = recordVoiceNote(execute);
        String second = recordVoiceNote(execute);
        Gallery gallery = execute.findViewById(R.id.gl_image);
        assertEquals(2, gallery.getAdapter().getCount());

        // Deleting the first note leaves only the second, so the sent record must point at the
        // second file, whose content is frame2.
        tapItem(gallery, 0);
        Activity player = next(execute);
        click(player, R.id.image);
        // While playing, the title invites a tap to stop, and the right button deletes.
        assertEquals(app.getString(R.string.click_to_stop), ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.delete), ((TextView) player.findViewById(R.id.right_button)).getText().toString());
        click(player, R.id.right_button);
        returnResult(execute, player);
        assertEquals(1, gallery.getAdapter().getCount());
        // Deleting from the player removes the file from disk as well as from the gallery.
        assertFalse(new File(first).exists());

        ExecuteActivityTest.completeCollectForm(execute, "录音树");
        click(execute, R.id.commit);
        // Sending finishes the form, so isFinishing marks the upload as done.
        waitFor("the record to be sent", execute::isFinishing);

        JsonObject record = server.store().first("record", "resourceName", "录音树");
        String audio = ExecuteActivityTest.items(record, "录音").get("audio");
        // The record refers to the audio by the UUID derived from the local path, and the server
        // stores the file under that same UUID.
        assertEquals(LocalFileDao.getUuidFromPath(second), audio);
        assertEquals(DeviceMediaRecorder.HEADER + "frame2",
                new String(server.store().file(audio).bytes, StandardCharsets.US_ASCII));
    }

    @Test
    public void videosAndPhotosArePreviewedAndDeleted() throws IOException {
        Activity execute = collectForm();
        tool(execute, 5);
        // The video tool fires a capture intent instead of opening a screen; the test acts as the
        // camera by writing bytes to the EXTRA_OUTPUT file and returning RESULT_OK.
        Intent camera = nextIntent(execute);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The capture is limited to 30 seconds.
        assertEquals(30, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write("a video".getBytes(StandardCharsets.US_ASCII));
        }
        Shadows.shadowOf(execute).receiveResult(camera, Activity.RESULT_OK, null);
        tool(execute, 2);
        ExecuteActivityTest.takePhoto(execute);
        Gallery gallery = execute.findViewById(R.id.gl_image);
        assertEquals(2, gallery.getAdapter().getCount());

        tapItem(gallery, 0);
        Activity video = next(execute);
        // The video, added before the photo, sits at position 0.
        assertTrue(video instanceof PreViewVideoActivity);
        click(video, R.id.delete_image);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(execute, video);
        assertEquals(1, gallery.getAdapter().getCount());
        // Confirming the deletion removes the video file as well as its gallery item.
        assertFalse(new File(output.getPath()).exists());

        tapItem(gallery, 0);
        Activity photo = next(execute);
        assertTrue(photo instanceof PreviewActivity);
        assertNotNull(((android.widget.ImageView) photo.findViewById(R.id.imageView)).getDrawable());
        click(photo, R.id.delete_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(execute, photo);
        assertEquals(0, gallery.getAdapter().getCount());
    }

    /** Stops, accepts the merge and checks that the note holds the header and the two recorded frames. */
    private static String acceptMerged(SoundRecorderActivity recorder) throws IOException {
        // cancel stops recording and offers the merge, whose accept button must read 确认.
        click(recorder, R.id.cancel);
        assertEquals("确认", ((TextView) recorder.findViewById(R.id.accept)).getText().toString());
        click(recorder, R.id.accept);
        String path = Shadows.shadowOf(recorder).getResultIntent().getStringExtra("result");
        // The merged note holds one header in front of both frames.
        assertEquals(DeviceMediaRecorder.HEADER + "frame1frame2",
                new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII));
        return path;
    }

    @Test
    public void segmentsAreMergedIntoOneNoteThatCanBePlayedAndDeleted() throws IOException {
        login("m1");
        SoundRecorderActivity recorder = open(SoundRecorderActivity.class);
        // Start, pause and resume: pausing turns the button into 继续录音, and resuming begins a
        // second segment.
        click(recorder, R.id.start);
        click(recorder, R.id.start);
        assertEquals("继续录音", ((TextView) recorder.findViewById(R.id.start)).getText().toString());
        click(recorder, R.id.start);
        String path = acceptMerged(recorder);

        Intent play = new Intent(app, PlayRecorderActivity.class);
        play.putExtra("path", path);
        // With allow_delete, accept deletes the note; the player must answer RESULT_OK and the
        // file must be gone.
        play.putExtra("allow_delete", true);
        PlayRecorderActivity player = open(PlayRecorderActivity.class, play);
        click(player, R.id.start);
        assertEquals(app.getString(R.string.stop), ((TextView) player.findViewById(R.id.start)).getText().toString());
        click(player, R.id.accept);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(player).getResultCode());
        assertFalse(new File(path).exists());
    }

    @Test
    public void recordingGoesOnAfterTheScreenWasPausedMidRecording() {
        login("m1");
        SoundRecorderActivity recorder = open(SoundRecorderActivity.class);
        click(recorder, R.id.start);
        // the screen turns off while recording, and on again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(recorder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(recorder);
        assertEquals("继续录音", ((TextView) recorder.findViewById(R.id.start)).getText().toString());
        click(recorder, R.id.start);
        assertEquals("停止录音", ((TextView) recorder.findViewById(R.id.start)).getText().toString());
    }

    /** A segment cut off by the screen turning off leaves nothing on file: the merged note holds the other segments. */
    @Test(timeout = 60000)
    public void aSegmentCutOffByThePausedScreenIsLeftOutOfTheMerge() throws IOException {
        login("m1");
        SoundRecorderActivity recorder = open(SoundRecorderActivity.class);
        click(recorder, R.id.start);
        click(recorder, R.id.start);
        // This third tap starts the second segment, which the pause below cuts off.
        click(recorder, R.id.start); // a second segment
        // the screen turns off while recording: the recorder is let go before it wrote anything
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(recorder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(recorder);
        // The cut segment wrote nothing, so this third segment supplies frame2, and the merge must
        // read header, frame1, frame2.
        click(recorder, R.id.start);
        click(recorder, R.id.start);
        acceptMerged(recorder);
    }

    @Test
    public void aMergeUndoneAndMadeAgainHoldsTheNewSegmentsWithTheirHeader() throws IOException {
        login("m1");
        SoundRecorderActivity recorder = open(SoundRecorderActivity.class);
        click(recorder, R.id.start);
        click(recorder, R.id.start);
        // The first cancel stops recording and offers the merge; the second undoes it, and the
        // button returns to 开始录音.
        click(recorder, R.id.cancel);
        click(recorder, R.id.cancel);
        assertEquals("开始录音", ((TextView) recorder.findViewById(R.id.start)).getText().toString());
        click(recorder, R.id.start);
        click(recorder, R.id.start);
        click(recorder, R.id.cancel);
        click(recorder, R.id.accept);
        // Only the segment recorded after the undo is merged, so the note holds one header and
        // frame2, and frame1 is gone.
        String path = Shadows.shadowOf(recorder).getResultIntent().getStringExtra("result");
        assertEquals(DeviceMediaRecorder.HEADER + "frame2",
                new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII));
    }
}
