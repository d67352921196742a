/*
 * Drives SoapBubbleWallpaper's BokehEngine on a 480 x 800 shadow surface. It checks the engine
 * through the shadow's frame count and last posted bitmap, Robolectric's vibrator and media player
 * shadows, and the engine's own fields. Time passes only when the main looper is idled, which runs
 * the 25 ms frame chain. The shadow keeps its state in statics, so setUp resets it before each
 * test.
 */
package com.midevex.electrictouchstormlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.ShadowWallpaperEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpaperEngine.class)
public class StormWallpaperTest {

	private Context context = RuntimeEnvironment.getApplication();
	private SoapBubbleWallpaper.BokehEngine engine;

	@Before
	public void setUp() {
		ShadowWallpaperEngine.preview = false;
		ShadowWallpaperEngine.surface(480, 800);
		engine = (SoapBubbleWallpaper.BokehEngine) Robolectric.setupService(SoapBubbleWallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		ShadowWallpaperEngine.media(context);
	}

	@Test
	public void animatesWhileVisibleOnly() {
		engine.onVisibilityChanged(true);
		Bubble cloud = engine.bubbles.get(0);
		// onVisibilityChanged(true) has already drawn one frame synchronously, so x is read after
		// it; idling 25 ms then runs exactly one queued frame.
		int x = cloud.getX();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
		assertEquals(x + cloud.getX_inc(), cloud.getX());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowWallpaperEngine.frames > 30);

		engine.onVisibilityChanged(false);
		int frames = ShadowWallpaperEngine.frames;
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// stop() removed the queued frame, so a second of idling draws nothing.
		assertEquals(frames, ShadowWallpaperEngine.frames);
	}

	@Test
	public void surfaceSizeAndOffsetsAreRecordedAndRedrawn() {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		// Not in preview, a 480 x 800 surface is stored as 960 x 400; in preview the size is kept
		// as given.
		assertEquals(960, engine.width);
		assertEquals(400, engine.height);
		ShadowWallpaperEngine.preview = true;
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		assertEquals(480, engine.width);
		assertEquals(800, engine.height);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		assertEquals(-240, engine.offsetX);
		// Three frames: each onSurfaceChanged and the onOffsetsChanged draw once, and the engine
		// was never made visible, so no chain adds more.
		assertEquals(3, ShadowWallpaperEngine.frames);
	}

	@Test
	public void touchFlashesVibratesAndThundersUntilUp() {
		// Without clouds the corner shows the background, or the flash over it.
		engine.bubbles.clear();
		engine.drawFrame();
		// The touch alone starts the 500 ms vibration and the thunder, before any frame is drawn.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(500, shadowOf(vibrator()).getMilliseconds());
		assertTrue(ShadowWallpaperEngine.player.isPlaying());
		engine.drawFrame();
		assertTrue(Color.red(ShadowWallpaperEngine.posted.getPixel(0, 0)) > 128);

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		engine.drawFrame();
		assertTrue(Color.red(ShadowWallpaperEngine.posted.getPixel(0, 0)) < 64);

		// The next touch-down releases the previous player.
		MediaPlayer first = ShadowWallpaperEngine.player;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// END is the state a MediaPlayer reaches once release() is called.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(ShadowWallpaperEngine.player.isPlaying());
	}

	@Test
	public void everyThunderFrameCanBeShown() {
		// While touching, every frame shows a thunder frame; only thunder4's bolt covers this point.
		engine.bubbles.clear();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		boolean shown = false;
		// Capped at 60 frames, so the test ends even if thunder4 never appears; red above 225
		// marks its bolt.
		for (int i = 0; i < 60 && !shown; i++) {
			engine.drawFrame();
			shown = Color.red(ShadowWallpaperEngine.posted.getPixel(414, 85)) > 225;
		}
		assertTrue(shown);
	}

	@Test
	public void preferencesTurnVibrationAndSoundOff() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("vibrate", false).putBoolean("volume", false).commit();
		engine.drawFrame();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertNull(ShadowWallpaperEngine.player);
	}

	@Test
	public void cloudPastTheRightEdgeStartsAgainAtTheLeft() {
		Bubble cloud = engine.bubbles.get(0);
		// Far past any right edge; one frame must bring it back near x = 0 with y inside the
		// 800-pixel height.
		cloud.setX(10000);
		engine.drawFrame();
		assertTrue(cloud.getX() < 10);
		assertTrue(cloud.getY() < 800);
	}

	@Test
	public void frameIsSkippedWithoutACanvas() {
		// With size 0 lockCanvas() returns null, and the engine must skip the whole frame, neither
		// posting nor moving clouds.
		ShadowWallpaperEngine.surface(0, 0);
		int x = engine.bubbles.get(0).getX();
		engine.drawFrame();
		assertEquals(0, ShadowWallpaperEngine.frames);
		assertEquals(x, engine.bubbles.get(0).getX());
	}

	private Vibrator vibrator() {
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
}
