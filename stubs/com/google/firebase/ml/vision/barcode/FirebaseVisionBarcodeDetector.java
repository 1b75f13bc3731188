// Stand-in for Firebase ML Kit's barcode detector (not served). It really decodes QR codes: the
// image's first plane (the luminance of an NV21 or YV12 picture, width x height bytes) goes to
// zxing's QR reader. The task succeeds with every QR code found (an empty list when none is), and
// fails with an IllegalArgumentException for another image format or bytes that do not fill the
// metadata's size. Detection runs at once, so the returned task is already complete.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetector {

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        // A mask without the QR bit, 0 included, gives an empty list here; in ML Kit 0 is
        // FORMAT_ALL_FORMATS and every format, QR among them, is sought.
        if ((options.getBarcodeFormats() & FirebaseVisionBarcode.FORMAT_QR_CODE) == 0) {
            return Tasks.forResult(barcodes);
        }
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        byte[] bytes = image.getBytes();
        if (metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21
                && metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_YV12) {
            return Tasks.forException(new IllegalArgumentException(
                    "unsupported image format " + metadata.getFormat()));
        }
        if (width <= 0 || height <= 0 || bytes == null || bytes.length < width * height) {
            return Tasks.forException(new IllegalArgumentException(
                    "image bytes do not fit " + width + "x" + height));
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, width, height,
                0, 0, width, height, false);
        try {
            Result[] results = new QRCodeMultiReader()
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            for (Result result : results) {
                barcodes.add(new FirebaseVisionBarcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no QR code in this image
        }
        // The task is complete before it is returned, while ML Kit detects in the background and
        // completes it later.
        return Tasks.forResult(barcodes);
    }
}
