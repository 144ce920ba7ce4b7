/*
 * Records audio in segments and joins them into one AMR file that can be played back and returned
 * to the caller. Each start of recording reconfigures the shared MediaRecorder with a fresh
 * temporary file from getPath(true), and that path is collected in tmpFileList. The left button
 * ends recording and mergeAllAmrFiles concatenates the segments into mergedFile. The isMerged flag
 * then switches all three buttons from recording to playback of mergedFile. The right button
 * either returns the merged path as the "result" extra or, before merging, resets the session.
 * onPause releases the recorder, so the next recording builds and prepares a new one.
 */
package com.valnetec.android.sco.utils.widgets.soundrecorder;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.utils.DirsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SoundRecorderActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    /**
     * 是否正在录音
     */
    private boolean isStarting = false;
    /**
     * 是否合并的标志
     */
    private boolean isMerged = false;

    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    /**
     * 录音使用的 计时器
     */
    private Chronometer chronometer;
    private Button cancel, start, accept;
    /**
     * Temporary segment paths in recording order; the merge follows this order, and only the first
     * entry keeps its file header.
     */
    private List<String> tmpFileList = new ArrayList<>();
    /**
     * 合并以后的文件
     */
    private File mergedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_recorder);
        chronometer = (Chronometer) findView(R.id.chronometer);
        cancel = (Button) findView(R.id.cancel);
        start = (Button) findView(R.id.start);
        accept = (Button) findView(R.id.accept);
    }

    /**
     * 初始化 MediaRecorder
     */
    private void initMediaRecorder() {
        // After stop() the recorder is back in its initial state, so the source, format, encoder
        // and a new output file must be set again in this order before prepare(). As a result,
        // each call records into a different segment file.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        //  设置 音频的来源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //  设置 输出 的格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        //  设置 音频 的编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //  设置输出的位置 为 临时文件
        mediaRecorder.setOutputFile(getPath(true));
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.d("TAG", "" + e, e);
        }
    }

    /**
     * 获取存储的文件路径, 临时文件放在缓存目录, 否则放在 getApplicationRecorderPath 获取的路径
     *
     * @param isTmp 是否是临时路径
     * @return
     */
    private String getPath(boolean isTmp) {
        // Temporary paths go under the external cache directory and are added to tmpFileList as a
        // side effect, so every temporary path requested here becomes a segment to merge. Final
        // paths go in the application recorder directory. Both use a random UUID name, and the
        // file and any missing parent directories are created before the path is returned.
        String path;
        if (isTmp) {
            path = getExternalCacheDir().getPath()
                    + "/recorder/" + UUID.randomUUID() + ".amr";
            tmpFileList.add(path);
        } else {
            path = DirsUtils.getApplicationRecorderPath() + "/" + UUID.randomUUID() + ".amr";
        }
        File file = new File(path);
        if (!file.exists()) {
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d("TAG", "" + e, e);
            }
        }
        return path;
    }

    /**
     * 左边被点击
     *
     * @param view
     */
    public void onClickCancel(View view) {
        // In merged mode, cancel throws away the merged file and its player and returns to
        // recording mode; the segments were already deleted during the merge, so recording starts
        // a new session.
        if (isMerged) {
            //  取消合并
            mergedFile.delete();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isMerged = false;
            isStarting = false;
            cancel.setText("合并");
            start.setText("开始录音");
            accept.setText("重置");
        } else {
            // In recording mode, any running segment is finished first so that its file is
            // complete before it is merged.
            if (isStarting) {
                mediaRecorder.stop();
                isStarting = false;
            }
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
            // The merge loop deletes each segment file it reads, and clearing the list afterwards
            // keeps old entries out of any later merge.
            mergeAllAmrFiles();
            tmpFileList.clear();
            isMerged = true;
            cancel.setText("取消");
            start.setText("播放阶段");
            accept.setText("确认");
        }
    }

    /**
     * 右边按钮被点击
     *
     * @param view
     */
    public void onClickAccept(View view) {
        // In merged mode, the merged file's path is handed back to the caller under the result
        // key.
        if (isMerged) {
            Intent intent = new Intent();
            intent.putExtra("result", mergedFile.getPath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // In recording mode this acts as a reset: segments recorded so far drop out of the
            // next merge, and the chronometer returns to zero.
            tmpFileList.clear();
            // 重置录音 文件
            chronometer.setBase(SystemClock.elapsedRealtime());
            if (isStarting) {
                chronometer.stop();
                mediaRecorder.stop();
                isStarting = false;
            }
            start.setText("开始录音");
        }
    }

    /**
     * 中间被点击
     *
     * @param view
     */
    public void onClickStart(View view) {
        if (!isMerged) {
            if (isStarting) {
                // 正在录音 -> 停止
                isStarting = false;
                mediaRecorder.stop();
                chronometer.stop();
                start.setText("继续录音");
            } else {
                //  停止录音 -> 开始录音
                initMediaRecorder();
                mediaRecorder.start();
                isStarting = true;
                // The base comes from the displayed time so the count continues across segments;
                // 00:12 on screen gives now minus 12000.
                chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString()));
                chronometer.start();
                start.setText("停止录音");
            }
        } else {

            // The player is created on the first play after a merge and kept until cancel or
            // destroy, so later clicks only toggle pause and start.
            if (mediaPlayer == null) {
                Uri mMusicUri = Uri.fromFile(mergedFile);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                try {
                    mediaPlayer.setDataSource(this, mMusicUri);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.d("TAG", "" + e, e);
                }
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                chronometer.stop();
                start.setText("播放");
            } else {
                mediaPlayer.start();
                start.setText("停止");
                chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString()));
                chronometer.start();
            }
        }
    }

    /**
     * 将输入的时间转化为 毫秒
     *
     * @param strTime
     * @return
     */
    private long convertStrTimeToLong(String strTime) {

        // Turns the chronometer text (mm:ss or HH:mm:ss) into elapsed milliseconds and returns
        // elapsedRealtime minus that, which is the base that makes the chronometer show the same
        // text. "1:02:03" gives 3600000 + 120000 + 3000 = 3723000. Any other shape gives an offset
        // of 0.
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

    /**
     * 合并 amr文件, 将所有的临时文件合并到 mergedFile
     */
    private void mergeAllAmrFiles() {
        // The merged output gets a permanent path in the recorder directory rather than the cache.
        mergedFile = new File(getPath(false));
        if (!mergedFile.exists()) {
            try {
                mergedFile.createNewFile();
            } catch (IOException e) {
                Log.d("TAG", "" + e, e);
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mergedFile);
        } catch (FileNotFoundException e) {
            Log.d("TAG", "" + e, e);
        }
        // Segments are appended in list order; each one is read into a buffer sized from
        // available(), written out, flushed and then deleted.
        for (int index = 0; index < tmpFileList.size(); index++) {
            File file = new File(tmpFileList.get(index));
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                byte b[] = new byte[fileInputStream.available()];
                int length = b.length;
                // The first segment is copied whole, header included. Later segments skip their
                // 6-byte AMR header, so the output has one header followed by frames. For example,
                // a 606-byte second segment adds 600 bytes. An empty segment adds nothing.
                if (index == 0) {
                    while (fileInputStream.read(b) > 0) {
                        fileOutputStream.write(b);
                    }
                } else {
                    // 跳过 amr 文件头的 6 个字节
                    while (fileInputStream.read(b) > 0) {
                        fileOutputStream.write(b, 6, length - 6);
                    }
                }
                fileOutputStream.flush();
                fileInputStream.close();
                file.delete();
            } catch (FileNotFoundException e) {
                Log.d("TAG", "" + e, e);
            } catch (IOException e) {
                Log.d("TAG", "" + e, e);
            }
        }
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            Log.d("TAG", "" + e, e);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the recorder outright and ends the current segment. The
        // chronometer pauses, the button offers to continue, and the next start builds a fresh
        // recorder through initMediaRecorder.
        if (mediaRecorder != null) {
            if (isStarting) {
                isStarting = false;
                chronometer.stop();
                start.setText("继续录音");
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the player is released here; onPause has already released the recorder.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mMediaPlayer) {
        // When playback finishes, the chronometer is zeroed so the next play counts from the
        // start.
        start.setText("开始播放");
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
    }
}
