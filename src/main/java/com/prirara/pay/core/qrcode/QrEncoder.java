package com.prirara.pay.core.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code with zxing.
 */
public class QrEncoder {

    /**
     * The content as a width x height bitmap, onColor on offColor; null when it can't be made.
     *
     * @param errorCorrection "L", "M", "Q" or "H"
     * @param margin          the quiet zone, in modules
     */
    public static Bitmap encode(String content, int width, int height, String charset,
                                String errorCorrection, String margin, int onColor, int offColor) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
            // valueOf throws IllegalArgumentException for any level other than L, M, Q or H, so
            // the result is null.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorCorrection));
            // zxing parses the margin from text. A non-numeric one throws NumberFormatException,
            // an IllegalArgumentException, so the result is null.
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major: pixel (x, y) sits at y * width + x. For width 300, (5, 2) is index 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? onColor : offColor;
                }
            }
            // ARGB_8888 takes onColor and offColor as full ARGB ints, alpha included.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
