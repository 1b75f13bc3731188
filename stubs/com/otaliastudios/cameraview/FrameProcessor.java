// Stand-in for the otaliastudios CameraView frame processor (not served): receives each frame
// that the stand-in CameraView delivers.
package com.otaliastudios.cameraview;

public interface FrameProcessor {

    void process(Frame frame);
}
