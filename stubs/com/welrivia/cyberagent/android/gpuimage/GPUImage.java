// Stand-in for GPUImage, which renders through OpenGL ES: this one does the same colour work on the CPU,
// drawing the picture through its filter's ColorMatrix with android.graphics.
package com.welrivia.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImage {
	private GPUImageFilter filter = new GPUImageFilter();

	/**
	 * Ignores context. The real constructor throws without OpenGL ES 2.0.
	 */
	public GPUImage(Context context) {
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	// Nothing is drawn on screen here: getBitmapWithFilterApplied renders on request.
	public void requestRender() {
	}

	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}
}
