// Stand-in for the ID-card OCR SDK class com.exidcard.ExIDCardReco (a native recogniser; the
// short names a, b, d, e are the SDK's own).
// A plain stand-in: the exidcard SDK is not served. It recognises nothing: no text is ever found
// in a bitmap and nothing is decoded.
package com.exidcard;

import android.graphics.Bitmap;

public class ExIDCardReco {
    /** Raw result buffer the recogniser writes into. */
    public byte[] a = new byte[4096];
    /** Length of the raw result. */
    public int b;
    /** Whether the last DecodeResult produced a result. */
    public boolean d;
    /** The decoded result. */
    public ExIDCardResult e = new ExIDCardResult();

    private String text = "";

    public static int nativeInit(byte[] path) {
        return 0;
    }

    public static void nativeDone() {
    }

    public static int nativeRecoBitmap(Bitmap bitmap, byte[] result, int maxSize) {
        return 0;
    }

    public void DecodeResult(byte[] result, int length) {
        d = false;
    }

    public String getText() {
        return text;
    }
}
