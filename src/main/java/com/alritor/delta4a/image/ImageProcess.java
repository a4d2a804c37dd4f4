/*
 * Converts an Android Bitmap to grey levels weighted toward green and builds a 256-bin histogram.
 * It then stretches contrast so the darkest and brightest rate percent of pixels clip to 0 and
 * 255, and returns one byte per pixel in row-major order.
 */
package com.alritor.delta4a.image;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Image処理
 */
public class ImageProcess    {

    /**
     * RGBをgrayに変換する
     */
    public byte[] rgbToGray(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] graydata = new int[pixels.length];

        final int flowlevel = 255;
        int histgramgray[] = new int[flowlevel + 1];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            // Shifting right by 7 and masking with 0x1FE yields twice the green channel with the
            // low bit cleared, so gray = (r + 2g + b) / 4 stays within 0 to 255 and fits the
            // histogram.
            int g = ((pixels[i] >> 7) & 0x1FE); //2倍になってるけどシフトします。
            int b = pixels[i] & 0xff;
            int gray = (r + g + b) / 4; //わたしの好みで1/4(緑を重視)
            graydata[i] = gray;
            histgramgray[gray]++; //自作で使うならコレ(減色された分,処理時間短縮ﾒﾘｯﾄもある)
        }

        return this.imadjustAndroid(graydata, histgramgray, 1, width, height);
    }
    public byte[] imadjustAndroid(int src[], int histgram[], int rate, int width, int height) {

        int cumulative[] = new int[histgram.length];
        cumulative[0] = histgram[0];
        for(int i = 1; i < histgram.length; ++i) {
            cumulative[i] = cumulative[i - 1] + histgram[i];
        }

        int typicalvalue = rate;           //1%
        int minrate_video = (width * height) * typicalvalue / 100;
        int maxrate_video = (width * height) * (100 - typicalvalue) / 100;
        // binarySearch returns k when a bin matches exactly, giving k - 1. Otherwise it returns
        // -(insertion point) - 1, giving the insertion point. E.g. 10000 pixels at rate 1 gives
        // thresholds of 100 and 9900 pixels.
        int mingrayvideo = (Math.abs(Arrays.binarySearch(cumulative, minrate_video)) - 1);
        int maxgrayvideo = (Math.abs(Arrays.binarySearch(cumulative, maxrate_video)) - 1);
        float adjust = 255f / (maxgrayvideo - mingrayvideo);

        byte[] imaged = new byte[width * height];

        for(int y = 0; y < height; y++)     {
            for(int x = 0; x < width; ++x) {
                int ypos = y * width;
                int Yvalue = src[y * width + x];
                // Values below the low level become 0, the rest are scaled, rounded by adding 0.5
                // and capped at 255; the byte cast makes values above 127 negative, so readers
                // must treat the bytes as unsigned.
                imaged[ypos+x] = (byte)Math.min(0f + adjust * (Math.max(Yvalue - mingrayvideo, 0)) + 0.5f, 255f);
            }
        }

        return imaged;
    }
}
