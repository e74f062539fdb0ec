package com.dranevik.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class Barcodes {

    /**
     * Draws the code as black bars on white. zxing widens the image to the code's minimum width
     * if width is smaller, and centres the bars, each a whole number of pixels wide. Returns null
     * when the code can't be encoded in the format (for EAN-13: not 12 or 13 digits, or a 13th
     * digit that fails the checksum).
     */
    public static Bitmap encodeBarcodeAsBitmap(String contents, BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.e(e.getMessage(), Logger.createParams("Code>" + contents));
            return null;
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
