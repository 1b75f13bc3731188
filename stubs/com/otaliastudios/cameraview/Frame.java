// Stand-in for the otaliastudios CameraView preview frame (not served): the picture bytes, their
// size and their ImageFormat, as made by the stand-in CameraView.
package com.otaliastudios.cameraview;

public class Frame {

    private final byte[] data;
    private final Size size;
    private final int format;

    Frame(byte[] data, Size size, int format) {
        this.data = data;
        this.size = size;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public Size getSize() {
        return size;
    }

    public int getFormat() {
        return format;
    }
}
