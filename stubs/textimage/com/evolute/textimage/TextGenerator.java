/*
 * Replacement, written for this project, of the outside text-image library that the app calls
 * (com.evolute.textimage). It holds only the members the app calls: it draws text into a bitmap
 * one paper line wide and turns a bitmap into the bytes of a 24-bit BMP file.
 */
package com.evolute.textimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;

public class TextGenerator {

    /** Paper widths in printer dots. */
    public enum ImageWidth {
        Inch_3(576);

        public final int pixels;

        ImageWidth(int pixels) {
            this.pixels = pixels;
        }
    }

    public enum Justify {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    }

    public static Bitmap bmpDrawText(ImageWidth width, String text, int textSize, Justify justify) {
        return bmpDrawText(width, text, textSize, justify, false);
    }

    /**
     * Black text on white, a row for each line of the text, each placed as justify says. The
     * bitmap is as wide as the paper and as tall as its lines.
     */
    public static Bitmap bmpDrawText(ImageWidth width, String text, int textSize, Justify justify,
                                     boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        float x = 0;
        if (justify == Justify.ALIGN_CENTER) {
            paint.setTextAlign(Paint.Align.CENTER);
            x = width.pixels / 2f;
        } else if (justify == Justify.ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = width.pixels;
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int lineHeight = metrics.descent - metrics.ascent;
        String[] lines = text.split("\n", -1);
        Bitmap bitmap = Bitmap.createBitmap(width.pixels, lines.length * lineHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }

    /** An opaque copy of the bitmap, its transparency laid on white. */
    public static Bitmap bmpConvertTo_24Bit(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            pixels[i] = Color.rgb(overWhite(Color.red(pixels[i]), alpha),
                    overWhite(Color.green(pixels[i]), alpha), overWhite(Color.blue(pixels[i]), alpha));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int overWhite(int channel, int alpha) {
        return (channel * alpha + 255 * (255 - alpha)) / 255;
    }

    /**
     * The bytes of a 24-bit BMP file of the bitmap: file header, info header, then the rows from
     * the bottom up, blue, green, red, each row padded to four bytes.
     */
    public static byte[] bGetBmpFileData(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int rowSize = (width * 3 + 3) / 4 * 4;
        int dataSize = rowSize * height;
        ByteArrayOutputStream bmp = new ByteArrayOutputStream(54 + dataSize);
        bmp.write('B');
        bmp.write('M');
        writeInt(bmp, 54 + dataSize);
        writeInt(bmp, 0);
        writeInt(bmp, 54);
        writeInt(bmp, 40);
        writeInt(bmp, width);
        writeInt(bmp, height);
        writeShort(bmp, 1);
        writeShort(bmp, 24);
        writeInt(bmp, 0);
        writeInt(bmp, dataSize);
        writeInt(bmp, 2835);
        writeInt(bmp, 2835);
        writeInt(bmp, 0);
        writeInt(bmp, 0);
        int[] row = new int[width];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                bmp.write(Color.blue(pixel));
                bmp.write(Color.green(pixel));
                bmp.write(Color.red(pixel));
            }
            for (int i = width * 3; i < rowSize; i++) {
                bmp.write(0);
            }
        }
        return bmp.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
