/*
 * Decodes the file whose path arrives in the "uri" extra into the screen's image view. The share
 * button then offers a chooser for an ACTION_SEND of that same file as a JPEG stream.
 */
package com.welrivia.backgroundchanger;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

//	Shows the picture that AddBackgroundActivity saved (its path in the extra "uri") and shares it.
public class ShareImageActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);
		// The path is final so that the anonymous click listener below can capture it.
		final String path = getIntent().getStringExtra("uri");
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
			}
		});
	}
}
