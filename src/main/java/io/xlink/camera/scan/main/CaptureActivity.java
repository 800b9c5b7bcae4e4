/*
 * Polls camera frames on the main thread and runs each one through a single zxing reader until one
 * decodes. onResume sets the scanning flag and posts the polling runnable, which reposts itself
 * every FRAME_INTERVAL ms. onPause clears the flag and removes the runnable. A successful decode
 * stops the loop before handleDecode runs, so no further frame is taken until the next resume.
 */
package io.xlink.camera.scan.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import io.xlink.camera.R;
import io.xlink.camera.scan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR scan screen. While resumed it takes the camera's preview frames from CameraManager and
 * decodes them with zxing; the first decoded code goes to handleDecode, which subclasses override.
 */
public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";
	// 每200ms取一帧
	private static final long FRAME_INTERVAL = 200;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * decodeRun reads this before each frame, so clearing it ends the loop even when a post is
	 * already queued.
	 */
	private boolean scanning;

	private final Runnable decodeRun = new Runnable() {
		@Override
		public void run() {
			if (!scanning) {
				return;
			}
			// A null frame is not treated as an error; the runnable simply tries again after the
			// interval.
			Bitmap frame = CameraManager.get().takeFrame();
			if (frame != null) {
				Result result = decode(frame);
				if (result != null) {
					// Cleared before handleDecode so the runnable is not reposted; scanning only
					// resumes when onResume sets it again.
					scanning = false;
					handleDecode(result, frame);
					return;
				}
			}
			handler.postDelayed(this, FRAME_INTERVAL);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture_activity);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades more work per frame for finding codes more often; the hints are set
		// once here and used for every decode.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanning = true;
		handler.post(decodeRun);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanning = false;
		handler.removeCallbacks(decodeRun);
	}

	private Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One ARGB int per pixel with a row stride equal to the width, e.g. a 640x480 frame fills
		// 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
		} catch (NotFoundException e) {
			return null;
		} finally {
			// Runs after every attempt, found or not, so each frame starts from a reset reader.
			reader.reset();
		}
	}

	/**
	 * 扫描结果: shows the decoded text and hands it back to the caller as the "result" extra.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		String text = rawResult.getText();
		Log.e(TAG, "decoded: " + text);
		((TextView) findViewById(R.id.txtResult)).setText(text);
		setResult(RESULT_OK, new Intent().putExtra("result", text));
	}
}
