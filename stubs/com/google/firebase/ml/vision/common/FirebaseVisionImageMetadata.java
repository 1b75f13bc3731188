// Stand-in for Firebase ML Kit's image metadata (not served): format, width and height of the
// raw image bytes.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    /** Same values as android.graphics.ImageFormat.NV21 and YV12. */
    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    private final int format;
    private final int width;
    private final int height;

    private FirebaseVisionImageMetadata(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private int format;
        private int width;
        private int height;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * No rotation is kept; ML Kit's metadata also carries one, set with setRotation.
         */
        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(format, width, height);
        }
    }
}
