/*
 * Shows a preview of a captured photo with a mask drawn onto it and, on confirmation, saves the
 * masked image as a new JPEG and returns its path. The source path and MaskInfo arrive as intent
 * extras in onCreate. onResume builds the masked, compressed bitmap into the shared result field
 * and displays it. The OK handler picks a new file name, writes result there, and copies selected
 * EXIF tags from the source file onto the new one, while Cancel just finishes with
 * RESULT_CANCELED.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valnetec.android.sco.R;

import java.io.File;
import java.io.IOException;

public class PreviewPictureActivity extends Activity {

    TouchImageView imageView;
    private MaskInfo maskInfo;
    /**
     * Path of the source photo from the "path" extra; onResume reads it for masking and writeExif
     * uses it as the EXIF source.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        imageView = (TouchImageView) findViewById(R.id.imageView);
        // Hidden here and shown in onResume only after the masked bitmap is set, so an empty view
        // is never displayed.
        imageView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        // Mask parameters (position, list, format, size) that onResume passes on to
        // BitmapUtils.addMaskAndCompress.
        maskInfo = (MaskInfo) intent.getSerializableExtra("maskInfo");
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each confirmation makes a fresh file name from the stored user id and the
                // current time, so repeated confirmations get distinct names unless they fall in
                // the same millisecond.
                String path2 = getPath();
                Intent data = new Intent();
                data.putExtra("result", path2);
				// The caller receives the new path in the "result" extra before the file itself
				// has been written.
				setResult(Activity.RESULT_OK, data);
                // finish() only schedules teardown, so the save and EXIF copy below still run
                // synchronously on the UI thread.
                finish();
                // The file must exist before writeExif runs, because writeExif opens newPath with
                // ExifInterface to add tags to it.
                BitmapUtils.saveBitmap2File(result, Bitmap.CompressFormat.JPEG, new File(path2));
                try {
                    writeExif(path2);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Masked bitmap built in onResume and written to disk by the OK handler; it is null until the
     * first onResume.
     */
    Bitmap result;

    /**
     * Copies EXIF tags from the source photo to newPath one at a time, each only if the source has
     * it, so absent tags stay unset instead of being written as null. Groups of tags are gated by
     * SDK level. A userName attribute is added last, and nothing reaches the file until
     * saveAttributes commits all of them together.
     */
    private void writeExif(String newPath) throws IOException {
        ExifInterface oldExif = new ExifInterface(path);
        ExifInterface newExif = new ExifInterface(newPath);

        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.HONEYCOMB) {
            //光圈
            if (null != oldExif.getAttribute(ExifInterface.TAG_F_NUMBER)) {
                newExif.setAttribute(ExifInterface.TAG_F_NUMBER, oldExif.getAttribute(ExifInterface.TAG_F_NUMBER));
            }
            //快门
            if (null != oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)) {
                newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            }
            if (null != oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)) {
                newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            }
        }
        if(sdk >= Build.VERSION_CODES.GINGERBREAD){
            if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
            }
            if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
        }
        if(sdk >= Build.VERSION_CODES.FROYO){
            if (null != oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)) {
                newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            }
            if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)) {
                newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            }
            if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)) {
                newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
            }
            if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)) {
                newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, "" + oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
            }
        }
        //时间
        if (null != oldExif.getAttribute(ExifInterface.TAG_DATETIME)) {
            newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME));
        }
        //闪光灯
        if (null != oldExif.getAttribute(ExifInterface.TAG_FLASH)) {
            newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH));
        }
        //经纬度
        if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }
        if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        }
        if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        }
        if (null != oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        }
        // Unlike the tags around them, these two are written unconditionally with the fixed value
        // 200 instead of being copied from the source.
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "200");
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "200");
        if (null != oldExif.getAttribute(ExifInterface.TAG_MAKE)) {
            newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE));
        }

        if (null != oldExif.getAttribute(ExifInterface.TAG_MODEL)) {
            newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL));
        }
        //照片方向
        if (null != oldExif.getAttribute(ExifInterface.TAG_ORIENTATION)) {
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        //白平衡
        if (null != oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE)) {
            newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        }

        // The login user name from the "loginSetting" preferences goes into the custom attribute
        // "userName"; when no name is saved, the literal text "null" is written.
        SharedPreferences sharedPreferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        String userName = sharedPreferences.getString("userName", "null");
        newExif.setAttribute("userName", userName);
        newExif.saveAttributes();
        Log.d("TAG", "Over");
    }
    /**
     * Builds <external cache dir>/local/<userId><millis>.jpg. For example, userId "42" at 1234 ms
     * gives .../local/421234.jpg. Without a stored userId, string concatenation puts the text
     * "null" in front of the timestamp.
     */
    private String getPath() {
        SharedPreferences sharedPreferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", null);
        String fileName = userId + System.currentTimeMillis() + ".jpg";
        String path = getExternalCacheDir() + "/local/" + fileName;
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt from the original file on every resume, so result follows the source photo and
        // the maskInfo as passed in.
        result = BitmapUtils.addMaskAndCompress(path, maskInfo.getPosition(), maskInfo.getList(),
                maskInfo.getFormat(), maskInfo.getSize());
        imageView.setImageBitmap(result);
        imageView.setVisibility(View.VISIBLE);
    }
}
