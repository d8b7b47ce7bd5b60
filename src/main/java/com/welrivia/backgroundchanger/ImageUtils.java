package com.welrivia.backgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	//	Decodes the picture at uri, sampled down so that its longer side is at most maxSize; null when it can't be read.
	public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		decode(uri, context, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		// A stream that can't be decoded leaves outWidth and outHeight at -1, so an unreadable
		// file gives null here.
		if (longer <= 0) return null;
		options.inJustDecodeBounds = false;
		// The sample doubles while half of it still reaches maxSize, so the decoded side never
		// falls below maxSize. For example, 4000 with maxSize 1080 gives sample 2, which is 2000.
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2;
		Bitmap bitmap = decode(uri, context, options);
		// Power-of-two sampling leaves the side between maxSize and twice it, so a final scale
		// brings it down to exactly maxSize.
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) return bitmap;
		return resizeBitmap(bitmap, maxSize, maxSize);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	//	Scales the bitmap to fit inside width x height, keeping its aspect ratio.
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// max(1, ...) keeps a very thin picture from rounding to a zero side, which
		// createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	//	Draws the logo onto the bottom right of a copy of the bitmap.
	public static Bitmap mergelogo(Bitmap bitmap, Bitmap logo) {
		// The copy is mutable so a Canvas can draw into it, and the caller's bitmap is not
		// changed.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(logo, result.getWidth() - logo.getWidth(), result.getHeight() - logo.getHeight(), null);
		return result;
	}
}
