/*
 * Plays back one existing audio file whose path comes from the launching intent, with a
 * chronometer that follows playback. onCreate prepares one MediaPlayer, the middle button toggles
 * it between start and pause, the completion callback resets the display, and onDestroy releases
 * the player. The right button deletes the file through LocalFileDao and returns RESULT_OK, and it
 * is visible only when the allow_delete extra is true.
 */
package com.valnetec.android.sco.utils.widgets.soundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;

import java.io.IOException;

public class PlayRecorderActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * 左边按钮
     */
    private Button left;
    /**
     * 中间按钮
     */
    private Button middle;
    /**
     * 右边按钮
     */
    private Button right;
    /**
     * 当前的 playPath
     */
    private String path;
    private MediaPlayer mMediaPlayer;

    /**
     * 计时器
     */
    private Chronometer mChronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_recorder);
        left = (Button) findViewById(R.id.cancel);
        middle = (Button) findViewById(R.id.start);
        right = (Button) findViewById(R.id.accept);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);

        Intent intent = getIntent();
        // A missing allow_delete extra reads as false, so the delete button stays hidden unless
        // the caller asks for it.
        boolean isAllowDelete = intent.getBooleanExtra("allow_delete",false);
        path = intent.getStringExtra("path");
        if (path != null){
            if (!isAllowDelete){
                right.setVisibility(View.INVISIBLE);
            }else {
                right.setText(getString(R.string.delete));
            }
            middle.setText(getString(R.string.play));
            left.setText(getString(R.string.cancel));

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is prepared synchronously so it is ready before any click; if the source
            // can't be read, the play button is disabled and the user cannot start it.
            try {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                Log.d("TAG",""+e,e);
                middle.setEnabled(false);
            }
            mMediaPlayer.setOnCompletionListener(this);
        }else {
            // The path extra is required, and the activity fails during creation without it.
            throw new RuntimeException("path can not be null");
        }
    }

    /**
     * 左边 按钮被点击
     * @param view
     */
    public void onClickCancel(View view){
        onBackPressed();
    }

    /**
     * 中间 按钮被点击
     * @param view
     */
    public void onClickStart(View view){
        if (mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            mChronometer.stop();
            middle.setText(getString(R.string.play));
        }else {
            mMediaPlayer.start();
            middle.setText(getString(R.string.stop));
            // The base is rebuilt from the time already shown, so after a pause the chronometer
            // carries on from that value instead of restarting at zero.
            mChronometer.setBase(convertStrTimeToLong(mChronometer.getText().toString()));
            mChronometer.start();
        }
    }

    /**
     * 右边 按钮被点击
     * @param view
     */
    public void onClickAccept(View view){
        //  删除
        LocalFileDao.deleteItem(this,path);
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        middle.setText(getString(R.string.play));
        // Setting the base to now zeroes the display, so the next play counts from 00:00 as the
        // file starts again.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.stop();
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }


    /**
     * 将输入的时间转化为 毫秒
     * @param strTime
     * @return
     */
    private long convertStrTimeToLong(String strTime) {

        // Splits the chronometer text, either mm:ss or HH:mm:ss, into milliseconds and subtracts
        // the total from elapsedRealtime. For "01:30" that is 60000 + 30000 = 90000, so the base
        // is now minus 90000 and 01:30 shows again; any other shape gives an offset of 0.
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
}
