/*
 * Reads a QR code or barcode either from live camera frames or from an image URI, and on the first
 * success returns the text and finishes. openCamera is called from both surfaceCreated and
 * onResume (the latter only once a surface exists) and ignores a call while the camera is open.
 * onPause and surfaceDestroyed both close the camera. Preview frames are decoded on a new thread;
 * the decoding flag keeps at most one frame in flight and is cleared on the UI thread after a
 * failed attempt. Frame and picture decoding share one MultiFormatReader, so decode locks it.
 */
package com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.RequestConstant;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码/条码：识别相机预览帧，或识别从相册选取（或由 intent 的 data / "path" 传入）的图片，
 * 识别结果放在 SCAN_CODE_VALUE_INTENT_KEY 中，以 RESPONSE_SCAN_CODE_VALUE 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_PICK_IMAGE = 1;

    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * True while a frame is being decoded; later frames are dropped until it is cleared.
     */
    private volatile boolean decoding = false;
    /**
     * Used from worker threads and the UI thread alike; decode synchronizes on it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells the reader how to
        // interpret byte content.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // 传入的图片直接识别
        Intent intent = getIntent();
        // A data URI takes precedence over the "path" extra, and a successful decode here finishes
        // the activity before the camera is used.
        if (intent.getData() != null) {
            decodePicture(intent.getData());
        } else if (intent.getStringExtra("path") != null) {
            decodePicture(Uri.fromFile(new File(intent.getStringExtra("path"))));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // A second call while the camera is open does nothing, and a finishing activity does not
        // open it.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default mode
            // stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after the parameters are applied, because frames arrive at this size and
            // onPreviewFrame relies on it.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // This rotates only the displayed preview; frames still arrive in sensor orientation,
            // which is why decoding retries on a rotated copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "打开相机失败", e);
            closeCamera();
            Toast.makeText(this, "无法打开相机，可从相册选取图片识别", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping so that no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览帧在后台线程识别，一次只识别一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Skips frames while one is being decoded, before the preview size is known, or when a
        // frame is shorter than the width*height luminance plane.
        if (decoding || data == null || previewWidth == 0 || data.length < previewWidth * previewHeight) {
            return;
        }
        // Copied into locals so the worker uses the size from this moment even if the camera is
        // reopened later.
        final int width = previewWidth;
        final int height = previewHeight;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first width*height bytes of the frame form the luminance plane, and the crop
                // here covers the whole frame.
                String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                if (text == null) {
                    // 竖屏拿横着的条码时，预览帧里条码是竖的，转 90 度再识别一次
                    text = decode(new PlanarYUVLuminanceSource(rotate(data, width, height), height, width, 0, 0, height, width, false));
                }
                final String result = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A success finishes the activity and leaves decoding set, so no further
                        // frame is started.
                        if (result != null) {
                            returnResult(result);
                        } else {
                            // Only a failure re-arms frame decoding.
                            decoding = false;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 顺时针旋转 Y 分量
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y of an image that is height pixels
                // wide. With width 4 and height 3, pixel (0,0) lands at index 2, the top-right
                // corner.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }

    private String decode(LuminanceSource source) {
        synchronized (reader) {
            try {
                // decodeWithState uses the hints set in onCreate.
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return result.getText();
            } catch (ReaderException e) {
                // No code found returns null, which the callers treat as failure.
                return null;
            } finally {
                // Runs whether or not decoding succeeded, and before the lock is released.
                reader.reset();
            }
        }
    }

    public void onClickAlbum(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodePicture(data.getData());
        }
    }

    /**
     * 识别图片中的二维码/条码，识别成功即返回结果
     */
    private void decodePicture(Uri uri) {
        Bitmap bitmap = null;
        try {
            // A failed open or decode is logged and leaves bitmap null, which ends in the
            // not-found toast.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "读取图片失败:" + uri, e);
        }
        String text = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Copies every pixel as an ARGB int, the form RGBLuminanceSource takes.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            text = decode(new RGBLuminanceSource(width, height, pixels));
        }
        if (text != null) {
            returnResult(text);
        } else {
            Toast.makeText(this, "未识别到二维码或条码", Toast.LENGTH_SHORT).show();
        }
    }

    private void returnResult(String text) {
        // Once finishing, later results are ignored, so only the first result found is returned.
        if (isFinishing()) {
            return;
        }
        // Closed before finishing so that no more frames arrive.
        closeCamera();
        Intent data = new Intent();
        data.putExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY, text);
        setResult(RequestConstant.RESPONSE_SCAN_CODE_VALUE, data);
        finish();
    }
}
