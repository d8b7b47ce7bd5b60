// Stand-in for GPUImage's contrast filter (see GPUImage.java): moves each channel away from or towards
// mid-grey; 1 leaves the picture as it is.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
	private float contrast = 1f;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	@Override
	public ColorMatrix getColorMatrix() {
		return linear(contrast, 127.5f * (1 - contrast));
	}
}
