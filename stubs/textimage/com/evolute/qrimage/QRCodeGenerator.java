/*
 * Replacement, written for this project, of the outside QR-image library that the app calls
 * (com.evolute.qrimage). ZXing encodes the QR code; this class only draws it into a bitmap.
 */
package com.evolute.qrimage;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evolute.textimage.TextGenerator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeGenerator {

    /**
     * The QR code of the text, black on white, as large as fits the paper width.
     *
     * @throws IllegalArgumentException when the text can't be encoded
     */
    public static Bitmap bmpDrawQRCode(TextGenerator.ImageWidth width, String text) {
        int size = width.pixels;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
