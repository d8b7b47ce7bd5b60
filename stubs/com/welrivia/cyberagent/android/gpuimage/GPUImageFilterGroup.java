// Stand-in for GPUImage's filter group (see GPUImage.java): applies its filters in the order they were added.
package com.welrivia.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
	private final List<GPUImageFilter> filters = new ArrayList<>();

	public void addFilter(GPUImageFilter filter) {
		filters.add(filter);
	}

	@Override
	public ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		for (GPUImageFilter filter : filters) matrix.postConcat(filter.getColorMatrix());
		return matrix;
	}
}
