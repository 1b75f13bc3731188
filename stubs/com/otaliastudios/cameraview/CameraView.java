// Stand-in for the otaliastudios CameraView (not served). There is no camera: start() reads the
// picture file named by the system property "cameraview.picture" (the test hook), decodes it with
// BitmapFactory, turns it into NV21 bytes (Y plane = grey value of each pixel, then the UV plane
// all 128) and hands that one Frame to each frame processor, on the calling thread. With no
// property, or a file that does not decode, there are no frames. stop() ends the delivery.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    private final List<FrameProcessor> frameProcessors = new CopyOnWriteArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private volatile boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // Only stored; the real view opens and closes the camera with this owner's lifecycle,
        // while here frames come only from start().
        lifecycleOwner = owner;
    }

    public void addFrameProcessor(FrameProcessor processor) {
        if (processor != null) {
            frameProcessors.add(processor);
        }
    }

    public void start() {
        started = true;
        String path = System.getProperty("cameraview.picture");
        if (path == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Frame frame = new Frame(toNv21(bitmap), new Size(bitmap.getWidth(), bitmap.getHeight()),
                ImageFormat.NV21);
        for (FrameProcessor processor : frameProcessors) {
            if (!started) {
                break;
            }
            // Called once, on the thread that called start(); the real view calls processors on a
            // background thread for every preview frame.
            processor.process(frame);
        }
    }

    public void stop() {
        started = false;
    }

    private static byte[] toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int chromaSize = 2 * ((width + 1) / 2) * ((height + 1) / 2);
        byte[] nv21 = new byte[width * height + chromaSize];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            nv21[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
        }
        for (int i = pixels.length; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
