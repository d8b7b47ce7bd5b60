/*
 * Builds one of three colour filters and turns a slider percentage into that filter's setting.
 * createFilterForType picks the filter class, and a FilterAdjuster wrapped round the same filter
 * object sets contrast or saturation in 0..2 and brightness in -1..1 by straight-line
 * interpolation.
 */
package com.welrivia.backgroundchanger;

import android.content.Context;

import com.welrivia.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import com.welrivia.cyberagent.android.gpuimage.GPUImageContrastFilter;
import com.welrivia.cyberagent.android.gpuimage.GPUImageFilter;
import com.welrivia.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {
	public enum FilterType {CONTRAST, BRIGHTNESS, SATURATION}

	/**
	 * Any type other than CONTRAST or BRIGHTNESS falls to the saturation filter. The context
	 * argument is not used.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
			case CONTRAST:
				return new GPUImageContrastFilter();
			case BRIGHTNESS:
				return new GPUImageBrightnessFilter();
			default:
				return new GPUImageSaturationFilter();
		}
	}

	//	Maps a 0..100 value onto the filter's range; 50 leaves the picture unchanged.
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * A filter of any other class is left unchanged.
		 */
		public void adjust(int percentage) {
			if (filter instanceof GPUImageContrastFilter)
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
			else if (filter instanceof GPUImageBrightnessFilter)
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
			else if (filter instanceof GPUImageSaturationFilter)
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
		}

		private static float range(int percentage, float start, float end) {
			// For example, 25 on the brightness range gives -1 + 2 * 25 / 100 = -0.5, and 75 on
			// the contrast range gives 1.5.
			return start + (end - start) * percentage / 100f;
		}
	}
}
