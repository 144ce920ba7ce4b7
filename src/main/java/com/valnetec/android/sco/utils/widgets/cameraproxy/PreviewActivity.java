/*
 * Displays one image file full screen and, when the caller allows it, offers a confirmed delete.
 * onCreate reads the two extras, shows or hides the delete button, and decodes the file through
 * decodeForScreen only when the file exists, so a missing file leaves the view empty instead of
 * failing. The delete button only opens a dialog. Its positive button alone calls
 * LocalFileDao.deleteItem with the path, sets RESULT_OK and finishes, so a caller that sees
 * RESULT_OK knows a deletion ran.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;

import java.io.File;

/**
 * Shows the photo named by the "path" extra full screen. With "allow_delete" true it shows a
 * delete button that removes the file through LocalFileDao and returns RESULT_OK.
 */
public class PreviewActivity extends Activity {
    private ImageView imageView;
    private ImageView deleteImage;
    private String path;
    private boolean isAllowDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        Intent intent = getIntent();
        isAllowDelete = intent.getBooleanExtra("allow_delete", false);
        path = intent.getStringExtra("path");
        // A missing path counts as a caller error, so the activity fails while it is being created
        // rather than showing an empty screen.
        if (path == null) {
            throw new IllegalStateException("path is null");
        }
        imageView = (ImageView) findViewById(R.id.imageView);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        if (isAllowDelete) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the rest of
            // the screen looks the same in both modes.
            deleteImage.setVisibility(View.INVISIBLE);
        }
        if (new File(path).exists()) {
            imageView.setImageBitmap(decodeForScreen(path));
        }
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
                builder.setTitle(getString(R.string.is_delete));
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalFileDao.deleteItem(PreviewActivity.this, path);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });
    }

    /**
     * 按屏幕大小缩小采样，避免大照片占满内存
     */
    private Bitmap decodeForScreen(String filePath) {
        // Decodes in two passes, so only a bitmap already reduced for the screen is ever
        // allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        // Doubles the sample while the longer side, divided by twice the current sample, still
        // reaches the screen's longer side, so the result never drops below screen size. For a
        // 4000x3000 photo on a 1080x1920 screen, 4000/2=2000 is at least 1920, so sample becomes
        // 2. Then 4000/4=1000 is under 1920 and the loop stops, giving a 2000x1500 bitmap. If
        // maxSide is 0 the loop is skipped and sample stays 1.
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory divides each side by this power-of-two sample on the real decode.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
