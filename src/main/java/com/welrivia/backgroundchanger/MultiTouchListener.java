package com.welrivia.backgroundchanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

//	Moves a view with one finger, and scales and rotates it with two.
public class MultiTouchListener implements View.OnTouchListener {
	public interface TouchCallbackListener {
		void onTouchCallback(View v);

		void onTouchUpCallback(View v);
	}

	private boolean isRotationEnabled, handleTransparency;
	private float minScale = 0.5f;
	private TouchCallbackListener listener;
	//	The last touch in the parent's coordinates; after a finger goes down or up the next move only sets it.
	private float lastX, lastY, lastDistance, lastAngle;
	private boolean isNewGesture;

	public MultiTouchListener enableRotation(boolean enabled) {
		isRotationEnabled = enabled;
		return this;
	}

	public MultiTouchListener setHandleTransparency(boolean handle) {
		handleTransparency = handle;
		return this;
	}

	public MultiTouchListener setMinScale(float scale) {
		minScale = scale;
		return this;
	}

	public MultiTouchListener setOnTouchCallbackListener(TouchCallbackListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		// event.getX and getY are in the view's own coordinates, which match its drawing. Refusing
		// the down over a clear pixel lets the touch reach views below, and no later event of that
		// gesture comes here.
		if (action == MotionEvent.ACTION_DOWN && handleTransparency && isTransparent(view, (int) event.getX(), (int) event.getY()))
			return false;
		// The view's matrix takes the touch from the view's own, moved, scaled and turned coordinates
		// to its parent's, where the gesture is measured.
		float[] p = {event.getX(0), event.getY(0), 0, 0};
		if (event.getPointerCount() > 1) {
			p[2] = event.getX(1);
			p[3] = event.getY(1);
		}
		view.getMatrix().mapPoints(p);
		// With one finger, the second point is the view's mapped origin. The distance and angle
		// stored from it are replaced before any two-finger move uses them.
		float distance = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
		float angle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				isNewGesture = false;
				if (listener != null) listener.onTouchCallback(view);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// A change in finger count would make the distance and angle jump. The next move
				// therefore only records them, and returning here leaves the last values
				// untouched.
				isNewGesture = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isNewGesture) {
					isNewGesture = false;
				} else if (event.getPointerCount() > 1) {
					// Scales by the change in finger spread, never below minScale. For example, a
					// spread going from 20 to 40 doubles the scale.
					float scale = Math.max(minScale, view.getScaleX() * distance / lastDistance);
					view.setScaleX(scale);
					view.setScaleY(scale);
					if (isRotationEnabled) view.setRotation(view.getRotation() + angle - lastAngle);
				} else {
					// Deltas are taken in the parent's coordinates, so the view moving under the
					// finger does not feed back into them.
					view.setTranslationX(view.getTranslationX() + p[0] - lastX);
					view.setTranslationY(view.getTranslationY() + p[1] - lastY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) listener.onTouchUpCallback(view);
				return true;
		}
		lastX = p[0];
		lastY = p[1];
		lastDistance = distance;
		lastAngle = angle;
		return true;
	}

	//	Whether the view draws nothing opaque at (x, y) of its own coordinates.
	private static boolean isTransparent(View view, int x, int y) {
		// A touch outside the view counts as clear, so it passes through.
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) return true;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return Color.alpha(bitmap.getPixel(x, y)) == 0;
	}
}
