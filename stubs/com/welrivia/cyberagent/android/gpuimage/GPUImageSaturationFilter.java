// Stand-in for GPUImage's saturation filter (see GPUImage.java): 0 gives grey, 1 leaves the picture as it is.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private float saturation = 1f;

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	@Override
	public ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		return matrix;
	}
}
