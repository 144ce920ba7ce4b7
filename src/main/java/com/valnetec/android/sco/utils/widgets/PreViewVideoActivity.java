/*
 * Plays a local video file, passed in the "path" extra, with a MediaController, and can let the
 * user delete it. When the "allow_delete" extra is true a delete image appears. Confirming in a
 * dialog removes the item through LocalFileDao, returns RESULT_OK and closes the activity.
 */
package com.valnetec.android.sco.utils.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;

import java.io.File;

public class PreViewVideoActivity extends Activity {
    private VideoView mVideoView;
    private MediaController mMediaController;
    private String path;
    private ImageView deleteImage;
    private boolean isAllowDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_vedio);
        Intent intent = getIntent();
        // allow_delete defaults to false when the extra is absent.
        isAllowDelete = intent.getBooleanExtra("allow_delete", false);
        path = intent.getStringExtra("path");
        // A missing path stops the activity here, before any view is set up.
        if (path == null) {
            throw new IllegalStateException("path is null");
        }
        mVideoView = (VideoView) findViewById(R.id.video_view);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        mMediaController = new MediaController(this);
        if (isAllowDelete) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space in the layout, and an invisible view receives no
            // taps, so its listener is never reached.
            deleteImage.setVisibility(View.INVISIBLE);
        }
        File file = new File(path);
        // Only an existing file is handed to the video view; otherwise no path is set and nothing
        // plays.
        if (file.exists()) {
            mVideoView.setVideoPath(path);
            mVideoView.setMediaController(mMediaController);
            // Links the controller back to the view, so its play, pause and seek controls drive
            // this VideoView.
            mMediaController.setMediaPlayer(mVideoView);
        }
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreViewVideoActivity.this);
                builder.setTitle(getString(R.string.is_delete));

                builder
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalFileDao.deleteItem(PreViewVideoActivity.this, path);
                        // RESULT_OK tells a caller that used startActivityForResult that the file
                        // was deleted.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                // Back or a touch outside closes the dialog without deleting anything.
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Playback is requested as soon as setup in onCreate is done.
        mVideoView.start();
    }


}
