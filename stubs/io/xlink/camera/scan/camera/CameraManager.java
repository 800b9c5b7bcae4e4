package io.xlink.camera.scan.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the phone camera that the QR scan screen reads. The camera is a device, so here a
 * test or run hands in the preview frames (as bitmaps) that the camera would deliver, and the scan
 * screen takes them one by one and decodes them itself.
 */
public class CameraManager {
	private static final CameraManager instance = new CameraManager();
	private Bitmap frame;

	public static CameraManager get() {
		return instance;
	}

	/** Puts the frame the camera sees now; it replaces any frame not yet taken. */
	public synchronized void offerFrame(Bitmap bitmap) {
		frame = bitmap;
	}

	/** Returns the pending frame, or null while the camera has delivered none. */
	public synchronized Bitmap takeFrame() {
		Bitmap b = frame;
		frame = null;
		return b;
	}
}
