package com.dranevik.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)  // the util package needs no app setup
public class BarcodesTest {

    /**
     * An EAN-13 code is 95 modules between quiet zones; at twice the minimum width (115 modules
     * with margins) every module is 2 pixels. A 13th digit that fails the checksum gives null.
     */
    @Test
    public void ean13BitmapHasBarsOfModuleWidth() {
        Bitmap bitmap = Barcodes.encodeBarcodeAsBitmap("4006381333931", BarcodeFormat.EAN_13, 230, 40);
        assertEquals(230, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());

        StringBuilder modules = new StringBuilder();
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            int pixel = bitmap.getPixel(x, 20);
            assertEquals(pixel, bitmap.getPixel(x + 1, 20));
            modules.append(pixel == Color.BLACK ? '1' : pixel == Color.WHITE ? '0' : '?');
        }
        String bars = modules.toString().replaceAll("^0+|0+$", "");
        assertEquals(95, bars.length());
        // start guard, first left digit 0 (odd parity "0001101"), centre guard, end guard
        assertEquals("101" + "0001101", bars.substring(0, 10));
        assertEquals("01010", bars.substring(45, 50));
        assertEquals("101", bars.substring(92));

        assertNull(Barcodes.encodeBarcodeAsBitmap("4006381333932", BarcodeFormat.EAN_13, 230, 40));
    }
}
