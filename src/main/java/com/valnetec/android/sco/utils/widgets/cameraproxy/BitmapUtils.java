/*
 * Turns camera photos into new, smaller image files, optionally with text lines drawn in one
 * corner. The source is decoded with a sample size chosen against a byte budget, and the text is
 * drawn on a copy. The result is written to a new random-named file under the app picture
 * directory, whose path is returned. dealWithSubActionConfig builds the budget, format, corner and
 * text lines from a config list and runs that chain. compressAddExif instead saves an unmarked
 * JPEG and copies selected EXIF tags from the source into it, adding the user name, corner and
 * text lines as attributes.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.MapHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BitmapUtils {
    /**
     * Defaults are a 1 MiB budget, JPEG and the top-left corner. Properties are applied in list
     * order, so a later entry for the same property overrides an earlier one.
     */
    public static String dealWithSubActionConfig(Context context, String filePath, List<SubActionConfig> mConfig) {
        long compressSize = 1024 * 1024;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        List<String> list = new ArrayList<>();
        int position = 0;
        for (SubActionConfig config : mConfig) {
            String property = config.getProperty();
            if ("ifMarker".equals(property)) {
                if (config.getPropertyValue().equals("0")) {

                } else {
                }
            } else if ("format".equals(property)) {
                if (config.getPropertyValue().equals("jpg")) {
                    format = Bitmap.CompressFormat.JPEG;
                } else if (config.getPropertyValue().equals("png")) {
                    format = Bitmap.CompressFormat.PNG;
                }
            } else if ("size".equals(property)) {
                String size = config.getPropertyValue();
                // "size" is in KB: "500" gives 512000 bytes. A non-numeric value throws
                // NumberFormatException.
                compressSize = Long.valueOf(size) * 1024;
            } else if ("markerPropertyList".equals(property)) {
                // Text lines are semicolon-separated and empty segments are dropped, so "a;;b"
                // adds "a" and "b".
                String[] split = config.getPropertyValue().split(";");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s);
                    }
                }
            } else if ("markerPlace".equals(property)) {
                String place = config.getPropertyValue();
                // These codes match the corner switch in addMask: 0 top-left, 1 bottom-left, 2
                // bottom-right, 3 top-right. Unknown names keep the previous value.
                if (place.equals("topRight")) {
                    position = 3;
                } else if (place.equals("bottomRight")) {
                    position = 2;
                } else if (place.equals("bottomLeft")) {
                    position = 1;
                } else if (place.equals("topLeft")) {
                    position = 0;
                }
            } else if ("minSheets".equals(property)) {
                int minSheets = Integer.valueOf(config.getPropertyValue());
            } else {
                // Any other property adds one generated line, but only if it is one of these three
                // flags and its value is exactly "1".
                if (thisValueTrue("ifUserName", config)) {
                    list.add(ScoGlobal.userData.getName());
                } else if (thisValueTrue("ifShootingTimer", config)) {
                    // The timestamp is taken when the config is processed, not read from the
                    // photo.
                    list.add(ScoGlobal.TIMESTAMP_FMT.format(new Date()));
                } else if (thisValueTrue("ifPosition", config)) {
                    // The address line is skipped while no current address is known.
                    if (MapHelper.currentAddress != null) {
                        list.add(MapHelper.currentAddress);
                    }
                }
            }
        }
        // If no lines were collected, the picture is saved without marks.
        String s = addMaskAndCompressSave(filePath, position, list, format, compressSize);
        return s;
    }

    private static boolean thisValueTrue(@NonNull String property, SubActionConfig config) {
        // A match needs both the exact property name and the value "1"; "true" or "01" do not
        // count.
        if (property.equals(config.getProperty()) && "1".equals(config.getPropertyValue())) {
            return true;
        }
        return false;
    }

    /**
     * @param filePath 带有EXIF信息的图块文件路径
     * @param position 遮罩位置 左上0 左下1 右下 2 右上3
     * @param mask    遮罩列表
     * @param maxSize 最大保存多少单位 B
     */
    public static String compressAddExif(Context context, String filePath, int position, List<String> mask, long maxSize) {
        // The output is always JPEG here, whatever the source format.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        Bitmap b = compressBitmap(filePath, format, maxSize);
        String path = getPath();
        saveBitmap2File(b, format, new File(path));
        try {
            // EXIF copy failures are only logged; the new path is still returned.
            writeExif(context, path, filePath, position, mask);
        } catch (IOException e) {
            Log.d("TAG", e + "", e);
        }

        return path;

    }

    @NonNull
    public static String getPath() {
        // A random UUID name means every call creates a new file. The ".jpg" extension is used
        // even when the content is PNG.
        String path = DirsUtils.getApplicationPicturePath()
            + "/"
            + UUID.randomUUID().toString()
            + ".jpg";
        return path;
    }

    private static void writeExif(
            Context context, String newImgPath, String sourceImagePath, int position, List<String> mask) throws IOException {
        // Tags are read from the source photo and written into the newly saved file.
        ExifInterface exifSource = new ExifInterface(sourceImagePath);
        ExifInterface exifNew = new ExifInterface(newImgPath);
        int SDK_INT = Build.VERSION.SDK_INT;
        // Each version block copies its tags only on devices at or above that API level.
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Each tag is copied only when the source has it, so absent tags are not written.
            if (exifSource.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_F_NUMBER, exifSource.getAttribute(ExifInterface.TAG_F_NUMBER));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_EXPOSURE_TIME,
                        exifSource.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_ISO) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_ISO, exifSource.getAttribute(ExifInterface.TAG_ISO));
            }
        }
        if (SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_GPS_ALTITUDE,
                        exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_GPS_ALTITUDE_REF,
                        exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
        }
        if (SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (exifSource.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_FOCAL_LENGTH,
                        exifSource.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_GPS_DATESTAMP,
                        exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_GPS_PROCESSING_METHOD,
                        exifSource.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
            }
            if (exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
                exifNew.setAttribute(
                        ExifInterface.TAG_GPS_TIMESTAMP, "" + exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
            }
        }
        if (exifSource.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_DATETIME, exifSource.getAttribute(ExifInterface.TAG_DATETIME));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_FLASH) != null) {
            exifNew.setAttribute(ExifInterface.TAG_FLASH, exifSource.getAttribute(ExifInterface.TAG_FLASH));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_GPS_LATITUDE,
                    exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_GPS_LATITUDE_REF,
                    exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_GPS_LONGITUDE,
                    exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_GPS_LONGITUDE_REF,
                    exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        }
        // Both dimension tags are set to the saved bitmap's real size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decodes only the header of the saved file to get its width and height.
        BitmapFactory.decodeFile(newImgPath, bounds);
        exifNew.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + bounds.outHeight);
        exifNew.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + bounds.outWidth);
        if (exifSource.getAttribute(ExifInterface.TAG_MAKE) != null) {
            exifNew.setAttribute(ExifInterface.TAG_MAKE, exifSource.getAttribute(ExifInterface.TAG_MAKE));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_MODEL) != null) {
            exifNew.setAttribute(ExifInterface.TAG_MODEL, exifSource.getAttribute(ExifInterface.TAG_MODEL));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_ORIENTATION, exifSource.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        if (exifSource.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            exifNew.setAttribute(
                    ExifInterface.TAG_WHITE_BALANCE, exifSource.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginSetting", Context.MODE_PRIVATE);
        // When no user name is stored, the literal text "null" is written.
        String userName = sharedPreferences.getString("userName", "null");
        exifNew.setAttribute("userName", userName);

        // Custom attribute names store the corner code and the text lines alongside the standard
        // tags.
        exifNew.setAttribute("position", String.valueOf(position));
        StringBuilder stringBuilder = new StringBuilder();
        // Every line is followed by a comma: ["a","b"] becomes "a,b,", and an empty list becomes
        // "".
        for (String s : mask) {
            stringBuilder.append(s).append(",");
        }
        exifNew.setAttribute("list", stringBuilder.toString());

        // Nothing reaches the file until saveAttributes rewrites it with all the tags set above.
        exifNew.saveAttributes();
    }

    public static Bitmap addMaskAndCompress(String filePath, int position, List<String> mask, Bitmap.CompressFormat format, long maxSize) {
        Bitmap b = compressBitmap(filePath, format, maxSize);
        // Null when the bitmap could not be decoded; without mask lines it comes back unmarked.
        Bitmap result = addMask(b, position, mask);
        // Falls back to the plain downsampled bitmap; this is null when decoding failed.
        return result == null ? b : result;
    }

    public static String addMaskAndCompressSave(String filePath, int position, List<String> mask, Bitmap.CompressFormat format, long maxSize) {
        Bitmap b = addMaskAndCompress(filePath, position, mask, format, maxSize);
        String path = getPath();
        // A null bitmap writes no file, but the path is still returned.
        saveBitmap2File(b, format, new File(path));
        return path;
    }

    public static Bitmap addMask(Bitmap originBitmap, int position, List<String> mask) {
        // Returns null when there is nothing to draw on or nothing to draw; callers treat null as
        // "use the original".
        if (originBitmap == null || mask == null || mask.isEmpty()) {
            return null;
        }
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint draws red text, 20 pixels high, with the SRC_IN transfer mode.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(20);
        mPaint.setTypeface(Typeface.DEFAULT);
        Bitmap newBitmap;
        Bitmap b = originBitmap;
        int startX, startY, maxLong = 0;
        int width = b.getWidth();
        int height = b.getHeight();
        startX = width;
        startY = height;
        int margin = 2;

        // maxLong becomes the widest line's pixel width, so right-hand corners can keep the whole
        // block inside the right margin.
        for (String s : mask) {
            if (mPaint.measureText(s) > maxLong) {
                maxLong = (int) mPaint.measureText(s);
            }
        }
        // Line height is descent minus ascent plus one pixel; each following baseline moves down
        // by this amount.
        int eachLengthY = (int) (mPaint.descent() - mPaint.ascent() + 1);
        // startY is the first baseline. Top corners put it one line height below the margin.
        // Bottom corners lift the whole block, e.g. height 1000, 3 lines of 24 gives 1000-2-72 =
        // 926, then 950 and 974. Any other position leaves the start at the bitmap's width and
        // height.
        switch (position) {
            case 0:
                startX = margin;
                startY = margin + eachLengthY;
                break;
            case 1:
                startX = margin;
                startY = height - margin - mask.size() * eachLengthY;
                break;
            case 2:
                startX = width - margin - maxLong;
                startY = height - margin - mask.size() * eachLengthY;
                break;
            case 3:
                startX = width - margin - maxLong;
                startY = margin + eachLengthY;
        }

        // Drawing goes onto a new ARGB_8888 bitmap of the same size; originBitmap itself is not
        // changed.
        newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(b, 0, 0, null);

        for (String s : mask) {
            canvas.drawText(s, startX, startY, mPaint);
            startY = startY + eachLengthY;
        }


        canvas.save(
                Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.restore();

        return newBitmap;
    }

    public static Bitmap compressBitmap(
            String filePath, Bitmap.CompressFormat format, long maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // The sample grows until height/sample times width/sample, divided by 4, fits maxSize,
        // using integer division from left to right. For 4000x3000 and 1048576, sample 1 gives
        // 3000000 and sample 2 gives 750000, so 2 is used. The format argument plays no part.
        while (options.outHeight / sample * options.outWidth / sample / 4 > maxSize) {
            sample++;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen sample size; BitmapFactory returns null
        // if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static void saveBitmap2File(
            Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        // A null bitmap writes nothing. Otherwise any existing file at that path is replaced.
        if (bitmap != null) {
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Quality is 95; the PNG format ignores the quality value.
                bitmap.compress(format, 95, fos);
                fos.flush();
                fos.close();
                // The bitmap is recycled after a successful write, so callers must not use it
                // afterwards. I/O errors are only logged.
                bitmap.recycle();
            } catch (FileNotFoundException e) {
                Log.d("TAG", e + "", e);
            } catch (IOException e) {
                Log.d("TAG", e + "", e);
            }
        }
    }
}
