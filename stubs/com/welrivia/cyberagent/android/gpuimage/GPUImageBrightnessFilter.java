// Stand-in for GPUImage's brightness filter (see GPUImage.java): adds the brightness, -1..1 of the full
// channel range, to each channel; 0 leaves the picture as it is.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float brightness = 0f;

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	@Override
	public ColorMatrix getColorMatrix() {
		return linear(1, 255 * brightness);
	}
}
