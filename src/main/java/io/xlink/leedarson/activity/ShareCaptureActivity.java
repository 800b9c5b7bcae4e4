/*
 * Scans a QR code for a device-sharing invite. It hides the base scanner's manual input and flash
 * controls. A decoded text starting with "leedarson-" has that prefix stripped, and the rest is
 * handed to AcceptSharedActivity. The scanner always closes afterwards.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;

import io.xlink.camera.scan.main.CaptureActivity;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;

public class ShareCaptureActivity extends CaptureActivity{
	

	@Override public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		findViewById(R.id.lay_input).setVisibility(View.GONE);
		findViewById(R.id.lay_flash).setVisibility(View.GONE);

	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		
		String resultString = rawResult.getText();

		if(resultString.startsWith("leedarson-")){
			// The prefix is 10 characters long, so for example "leedarson-abc" passes "abc" as
			// Constant.EXTRA_DATA.
			startActivity(new Intent(this, AcceptSharedActivity.class).putExtra(Constant.EXTRA_DATA, resultString.substring(resultString.indexOf("leedarson-") +10)));
		}
		// Runs whether or not the prefix matched, so an unrelated code just closes the scanner.
		finish();
	}



}
