// Stand-in for GPUImage's base filter (see GPUImage.java): a colour matrix that leaves the picture as it is.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
	public ColorMatrix getColorMatrix() {
		return new ColorMatrix();
	}

	//	Multiplies each colour channel by scale, then adds offset (in 0..255 units).
	static ColorMatrix linear(float scale, float offset) {
		return new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0});
	}
}
