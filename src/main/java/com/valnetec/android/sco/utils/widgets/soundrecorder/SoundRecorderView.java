/*
 * A reusable view that records one AMR clip into mFile, plays it back and reports the outcome
 * through SoundRecorderViewInterface. Clicks on the image drive a state machine in
 * changeImageState. START begins recording and STOP ends it and prepares a MediaPlayer. PLAY and
 * PLAY_PAUSE toggle playback, PLAY_STOP rewinds after completion, and DELETE returns to START. The
 * buttons and the recorder's info callback feed the same machine by setting mImageStatus before
 * calling it. Detaching from the window ends a running recording and releases the player, and
 * attaching again rebuilds the player when the view is ready to play.
 */
package com.valnetec.android.sco.utils.widgets.soundrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.DirsUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

public class SoundRecorderView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener {

    private TextView title;
    private TextView maxTime;
    private ImageView mImageView;
    private Chronometer mChronometer;
    private LinearLayout layoutBtn;
    private Button leftButton, middleButton, rightButton;


    /**
     * 当前录音或者播放的文件
     */
    private File mFile;
    /**
     * 当前图片的状态, 默认是开始
     */
    private ImageStatus mImageStatus = ImageStatus.START;

    private Context mContext;
    /**
     * 是否允许删除的状态
     */
    private boolean isAllowDelete;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    private SoundRecorderViewInterface mSoundRecorderViewInterface;

    /**
     * Maximum recording length in milliseconds; the default -1, or any value not above zero, means
     * no limit and no maximum is shown.
     */
    private int time = -1;

    public SoundRecorderView(Context context) {
        super(context);
        init(context);
    }

    public SoundRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Takes seconds and ignores zero or negative values. setMaxTime(90) stores 90000 and shows
     * "/00:01:30". It has to be called before recording starts, because initMedia reads time when
     * it configures the recorder.
     */
    public void setMaxTime(int time) {
        if (time > 0) {
            //  毫秒
            this.time = time * 1000;
            maxTime.setText(convertMillisecondToString(this.time));
        }
    }

    /**
     * 一旦到设置的 file,  就会显示 图片的状态会变为 play
     *
     * @param file          需要被播放的文件
     * @param isAllowDelete 是否允许被删除
     */
    public void setFileAndIsAllowDelete(File file, boolean isAllowDelete) {
        // Switches the view to playback of an existing file. When deletion is allowed, the button
        // row shows only the left and right buttons, with the right one relabelled as delete.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("file is illegal");
        }
        this.mFile = file;
        this.isAllowDelete = isAllowDelete;
        mImageStatus = ImageStatus.PLAY;
        mImageView.setBackgroundResource(R.drawable.btn_click_play);
        if (this.isAllowDelete) {
            layoutBtn.setVisibility(VISIBLE);
            middleButton.setVisibility(GONE);
            rightButton.setText(mContext.getString(R.string.delete));
        }
        intPlayer();
    }


    private void init(Context context) {
        mContext = context;
        // Each view instance gets a new random name without dashes; only the parent directory is
        // created here, not the file itself.
        mFile = new File(DirsUtils.getApplicationRecorderPath(), UUID.randomUUID().toString().replace("-", "") + ".amr");
        if (!mFile.exists()) {
            File parent = mFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.linear_sound_recorder, this);

        title = (TextView) layout.findViewById(R.id.title);
        maxTime = (TextView) layout.findViewById(R.id.max_time);
        layoutBtn = (LinearLayout) layout.findViewById(R.id.layout_btn);
        leftButton = (Button) layout.findViewById(R.id.left_button);
        rightButton = (Button) layout.findViewById(R.id.right_button);
        middleButton = (Button) layout.findViewById(R.id.middle_button);
        mImageView = (ImageView) layout.findViewById(R.id.image);
        mChronometer = (Chronometer) layout.findViewById(R.id.chronometer);

        mImageView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
    }

    private void initMedia() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        //  设置 音频的来源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //  设置 输出 的格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        //  设置 音频 的编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The limit is applied only when one is set; reaching it reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener registered next.
        if (time > 0) {
            //  设置最大的录音时间
            mediaRecorder.setMaxDuration(time);
        }
        mediaRecorder.setOnInfoListener(this);
        String path = mFile.getPath();
        Log.d("TAG", "path = " + path);
        mediaRecorder.setOutputFile(path);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.d("TAG", "" + e, e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                changeImageState();
                break;
            // Left button: deletes the clip, notifies the listener, hides the buttons and runs the
            // DELETE branch, which releases the player and goes back to START.
            case R.id.left_button:
                if (mFile.exists()) {
                    mFile.delete();
                }
                if (mSoundRecorderViewInterface != null) {
                    mSoundRecorderViewInterface.onCancelClick();
                }
                layoutBtn.setVisibility(GONE);
                mImageStatus = ImageStatus.DELETE;
                changeImageState();
                break;
            case R.id.middle_button:
                //  表示的是 重置的功能
                mImageStatus = ImageStatus.START;
                mImageView.performClick();
                break;
            case R.id.right_button:
                // Right button: the player is released before the path is handed over; if no file
                // exists, the listener gets a cancel instead of an accept.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (mSoundRecorderViewInterface != null) {
                    if (mFile.exists()) {
                        mSoundRecorderViewInterface.onAcceptClick(mFile.getPath());
                    } else {
                        mSoundRecorderViewInterface.onCancelClick();
                    }
                }
                Log.d("TAG", "you clicked right button");
                break;
            default:
                // Only the four views registered in init use this listener, so any other id is
                // treated as a programming error.
                throw new IllegalStateException("please Check you code, it's your errno");
        }
    }

    public interface SoundRecorderViewInterface {

        void onAcceptClick(String path);

        void onCancelClick();
    }

    public void setSoundRecorderViewInterface(SoundRecorderViewInterface soundRecorderViewInterface) {
        this.mSoundRecorderViewInterface = soundRecorderViewInterface;
    }

    /**
     * Performs the action named by mImageStatus and moves it to the next state; onClick,
     * onCompletion and onInfo set mImageStatus first when they need a particular action.
     */
    private void changeImageState() {
        switch (mImageStatus) {
            case START:
                layoutBtn.setVisibility(GONE);
                title.setText(mContext.getString(R.string.click_to_stop_recorder));
                if (time > 0) {
                    maxTime.setText(convertMillisecondToString(time));
                }
                mImageStatus = ImageStatus.STOP;
                mImageView.setBackgroundResource(R.drawable.btn_click_stop);
                initMedia();
                // initMedia creates or reconfigures the recorder before start(), and the
                // chronometer counts from zero for each recording.
                mediaRecorder.start();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                break;
            case STOP:
                title.setText(mContext.getString(R.string.click_to_play));
                mImageStatus = ImageStatus.PLAY;
                mImageView.setBackgroundResource(R.drawable.btn_click_play);
                // The recorder is stopped, released and set to null so the next START builds a new
                // one; the clip then loads into a fresh player, whose duration replaces the
                // maximum time label.
                mediaRecorder.stop();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                layoutBtn.setVisibility(VISIBLE);
                intPlayer();
                break;
            case PLAY:
                title.setText(mContext.getString(R.string.click_to_stop));
                mImageStatus = ImageStatus.PLAY_PAUSE;
                mediaPlayer.start();
                mImageView.setBackgroundResource(R.drawable.btn_click_stop);
                // The base comes from the displayed time, so resumed playback continues the count;
                // 00:07 on screen gives now minus 7000.
                mChronometer.setBase(convertStrTimeToLong(mChronometer.getText().toString()));
                mChronometer.start();
                break;
            case PLAY_PAUSE:
                title.setText(mContext.getString(R.string.click_to_play));
                mImageStatus = ImageStatus.PLAY;
                mediaPlayer.pause();
                mImageView.setBackgroundResource(R.drawable.btn_click_play);
                mChronometer.stop();
                break;
            case PLAY_STOP:
                mImageStatus = ImageStatus.PLAY;
                // After completion the player is rewound and the chronometer zeroed, and the state
                // is left at PLAY so the next click plays from the start.
                mediaPlayer.seekTo(0);
                mImageView.setBackgroundResource(R.drawable.btn_click_play);
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.stop();
                break;
            case DELETE:
                mImageStatus = ImageStatus.START;
                title.setText(mContext.getString(R.string.click_to_recorder));
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mImageView.setBackgroundResource(R.drawable.btn_click_recorder);
                if (time > 0) {
                    maxTime.setText(convertMillisecondToString(time));
                }
                break;
            default:
                throw new IllegalStateException("please Check you code, it's your errno");
        }
    }

    enum ImageStatus {
        START, STOP, PLAY, PLAY_PAUSE, PLAY_STOP, DELETE;
    }

    /**
     * Any earlier player is released before the new one is built, so at most one exists. The
     * duration read at the end fills the maximum time label with the clip length; 5000 ms shows
     * "/00:00:05".
     */
    private void intPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        try {
            Uri uri = Uri.parse(mFile.getPath());
            mediaPlayer.setDataSource(mContext, uri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.d("TAG", "" + e, e);
        }
        //  获取到 播放 的时间
        maxTime.setText(convertMillisecondToString(mediaPlayer.getDuration()));
    }

    /**
     * 将输入的时间转化为 毫秒
     *
     * @param strTime
     * @return
     */
    private long convertStrTimeToLong(String strTime) {

        // Converts mm:ss or HH:mm:ss chronometer text into milliseconds and subtracts it from
        // elapsedRealtime; "00:45" yields now minus 45000, and any other shape yields now.
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) { // 分:秒
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60
                    + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) { // 时:分:秒
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60
                    + Integer.parseInt(timeArry[1]) * 1000 * 60
                    + Integer.parseInt(timeArry[2]) * 1000;
        }

        return SystemClock.elapsedRealtime() - longTime;
    }

    private String convertMillisecondToString(long millisecond) {
        Log.d("TAG", "millisecond = " + millisecond);
        // Formatting the millisecond count as a time of day in GMT makes HH:mm:ss read as elapsed
        // time; 3723000 ms becomes "/01:02:03".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return "/" + format.format(millisecond);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the player that detaching released, but only when the view is waiting to play.
        if (mediaPlayer == null && mImageStatus == ImageStatus.PLAY) {
            intPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // && binds tighter than ||, so a running recording (STOP) is always ended here, while a
        // pause applies only when the view is playing with a live player. changeImageState stops
        // the recorder or pauses the player before the player is released below.
        if (mImageStatus == ImageStatus.STOP || mImageStatus == ImageStatus.PLAY_PAUSE && mediaPlayer != null) {
            changeImageState();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is routed through PLAY_STOP so rewinding and resetting the display go through
        // the state machine.
        mImageStatus = ImageStatus.PLAY_STOP;
        changeImageState();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Forcing STOP makes changeImageState run the same stop, release and player setup as a
        // user click that ends the recording.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Toast.makeText(mContext, mContext.getString(R.string.recoder_max_time),
                    Toast.LENGTH_LONG).show();
            mImageStatus = ImageStatus.STOP;
            changeImageState();
        }
    }
}
