package com.miritec.MiriTec.ui.transformer;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that box-blurs a bitmap, one horizontal and one vertical pass. As
 * Picasso requires, the source is recycled and a new bitmap returned.
 */
public class BlurTransform implements Transformation {

    private static final int RADIUS = 8;

    public BlurTransform(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, tmp, h, w, w, 1);
        blur(tmp, pixels, w, h, 1, w);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel over 2 * RADIUS + 1 pixels of its line. Line number l starts at
     * l * lineStep and its len pixels lie step apart.
     */
    private static void blur(int[] in, int[] out, int lines, int len, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, i - RADIUS);
                int to = Math.min(len - 1, i + RADIUS);
                for (int k = from; k <= to; k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String key() {
        return "blur";
    }
}
