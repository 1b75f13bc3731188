/*
 * fastblur copies the bitmap, reads its pixels into an int array and runs boxBlur along rows and
 * then columns on each pass, bouncing the data between that array and an equal-sized buffer, then
 * writes the result back into the copy. boxBlur keeps running sums of the four 8-bit channels over
 * a window of 2 * radius + 1 pixels, so one pass costs the same for any radius.
 */
package ch.swift.engine.utility;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Software blur: three passes of a box blur, each a horizontal then a vertical running-sum pass,
 * which comes close to a gaussian blur.
 */
public class Blur {

    /**
     * Each pass sweeps the image twice, once per direction, so the image is swept six times in
     * all.
     */
    private static final int PASSES = 3;

    /**
     * Returns a new ARGB_8888 bitmap; the source is left as it is and may be recycled afterwards.
     * Pixels past the edges count as copies of the edge pixels. A radius below 1 gives an
     * unblurred copy.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // mutable = true lets setPixels write the result into this copy.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two arrays of width * height ints: a 400 x 300 bitmap needs 120,000 ints each, about 480
        // KB per array.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int pass = 0; pass < PASSES; pass++) {
            // rows into buffer, then columns back into pixels
            boxBlur(pixels, buffer, width, height, 1, width, radius);
            // Here the roles swap: count is the height and lines the width, pixel i of column n
            // sits at n + i * width, and the result lands back in pixels, ready for the next pass
            // or for setPixels.
            boxBlur(buffer, pixels, height, width, width, 1, radius);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs lines of length count along one direction: pixel i of line n is at
     * n * lineStep + i * step.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        // Example: radius 2 gives a window of 5, so each output channel is the integer mean of 5
        // pixels.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            // window around the first pixel
            for (int k = -radius; k <= radius; k++) {
                // With radius 2 the indices -2..2 clamp to 0, 0, 0, 1, 2, so the first pixel
                // counts three times.
                int p = in[start + clamp(k, count) * step];
                // >>> takes alpha unsigned; >> would carry the sign bit into it.
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                // Integer division truncates; each channel mean stays within 0..255, so the four
                // shifted values never overlap.
                out[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                // slide the window by one: drop the leftmost, add the next
                int leaving = in[start + clamp(i - radius, count) * step];
                // After this step the sums cover i + 1 - radius to i + 1 + radius, the window of
                // the next pixel; near the end the entering index clamps to count - 1, repeating
                // the last pixel.
                int entering = in[start + clamp(i + radius + 1, count) * step];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sumB += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int count) {
        // Indices below 0 map to 0 and past the end to count - 1; with count 10, -2 gives 0 and 11
        // gives 9.
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }
}
