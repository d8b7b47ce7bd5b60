/*
 * Opens the system image picker as soon as it starts and decodes the chosen picture into the
 * static bitmap field, where AddBackgroundActivity picks it up. It then opens that screen. A
 * cancelled pick, a failed decode or a successful one all end with the activity finishing itself.
 */
package com.welrivia.backgroundchanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

//	The launcher: asks for a picture, hands it over as the cut-out and opens AddBackgroundActivity.
public class AdvanceEditActivity extends AppCompatActivity {
	private static final int REQUEST_GALLERY = 764;
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// The picture is resampled so that its longer side is at most the screen width in
				// pixels.
				bitmap = ImageUtils.getResampleImageBitmap(data.getData(), this, getResources().getDisplayMetrics().widthPixels);
				// A null result becomes an exception, so an unreadable picture reaches the same
				// error toast as a decode failure.
				if (bitmap == null) throw new Exception();
				startActivity(new Intent(this, AddBackgroundActivity.class));
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			}
		}
		// This is reached on success, failure and cancel alike, so the launcher leaves the back
		// stack in every case.
		finish();
	}
}
