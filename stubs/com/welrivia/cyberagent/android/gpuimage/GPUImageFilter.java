// Stand-in for GPUImage's base filter (see GPUImage.java): a colour matrix that leaves the picture as it is.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
	public ColorMatrix getColorMatrix() {
		return new ColorMatrix();
	}
}
