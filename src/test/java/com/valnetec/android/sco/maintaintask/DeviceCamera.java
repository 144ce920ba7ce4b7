package com.valnetec.android.sco.maintaintask;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for the scanning tests: Robolectric's shadow, which also remembers the camera
 * that is previewing so that a test can hold a code in front of it.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static Camera previewing;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    static boolean aCameraIsPreviewing() {
        return previewing != null && Shadows.shadowOf(previewing).isPreviewing();
    }

    /** Shows the camera a QR code of this text: one NV21 preview frame, the code in the middle. */
    static void show(String text) throws WriterException {
        Camera.Size size = previewing.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - side) / 2;
                int cy = y - (height - side) / 2;
                boolean black = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                frame[y * width + x] = black ? (byte) 0 : (byte) 255;
            }
        }
        Shadows.shadowOf(previewing).invokePreviewCallback(frame);
    }

    static void forget() {
        previewing = null;
    }
}
