/*
 * Keeps one self-reposting Runnable on a Handler: iteration() posts it again 25 ms later while
 * visible is true, and each run then draws. Becoming visible runs the first frame at once. Hiding,
 * losing the surface or being destroyed calls stop(), which ends the chain. Surface and offset
 * changes draw one frame outside the chain.
 */
package com.midevex.electrictouchstormlivewallpaper;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engine animates: while visible, a Handler calls iteration() and then
 * drawFrame() again and again.
 */
public abstract class AnimationWallpaper extends WallpaperService {

	protected abstract class AnimationEngine extends Engine {

		// Delay between frames in ms, about 40 frames a second.
		private static final int FRAME_DELAY = 25;

		/**
		 * new Handler() binds to the looper of the thread that builds the engine, so every frame
		 * runs on that thread.
		 */
		private Handler handler = new Handler();
		private boolean visible;

		private Runnable frame = new Runnable() {

			@Override
			public void run() {
				iteration();
				drawFrame();
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
			stop();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			if (visible) {
				frame.run();
			} else {
				stop();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			stop();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			drawFrame();
		}

		protected abstract void drawFrame();

		/**
		 * Schedules the next frame while the engine is visible.
		 */
		protected void iteration() {
			// Removing first keeps at most one frame queued, even when visibility turns on twice
			// in a row.
			handler.removeCallbacks(frame);
			if (visible) {
				handler.postDelayed(frame, FRAME_DELAY);
			}
		}

		private void stop() {
			visible = false;
			handler.removeCallbacks(frame);
		}
	}
}
