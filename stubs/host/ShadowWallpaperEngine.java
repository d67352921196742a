package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.midevex.electrictouchstormlivewallpaper.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the system's wallpaper host, which Robolectric does not attach to an engine:
 * isPreview() answers a flag, and getSurfaceHolder() gives a surface drawn on Bitmaps that keeps
 * the frame posted last and counts the frames.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	public static boolean preview;
	public static Bitmap posted;
	public static int frames;
	// The media player created last, once media() has been called.
	public static MediaPlayer player;
	// Size of the surface; 0 while there is none, and lockCanvas() then returns null.
	private static int width;
	private static int height;
	private static final SurfaceHolder HOLDER = new Holder();

	/**
	 * Gives the engines a surface of this size, with no frame posted yet.
	 */
	public static void surface(int w, int h) {
		width = w;
		height = h;
		posted = null;
		frames = 0;
	}

	/**
	 * Lets the host's media decoder know the thunder sound, and keeps each new player in player.
	 */
	public static void media(Context context) {
		player = null;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.thunder1), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {

			@Override
			public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
				player = created;
			}
		});
	}

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return HOLDER;
	}

	static class Holder implements SurfaceHolder {

		private Bitmap drawing;

		@Override
		public Canvas lockCanvas() {
			if (width == 0) {
				return null;
			}
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted = drawing;
			frames++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}

		/**
		 * Callbacks are dropped, so no surface callbacks ever reach the engine, unlike a real
		 * holder.
		 */
		@Override
		public void addCallback(Callback callback) {}
		@Override
		public void removeCallback(Callback callback) {}
		@Override
		public boolean isCreating() { return false; }
		@Override
		public void setType(int type) {}
		@Override
		public void setFixedSize(int width, int height) {}
		@Override
		public void setSizeFromLayout() {}
		@Override
		public void setFormat(int format) {}
		@Override
		public void setKeepScreenOn(boolean screenOn) {}
		@Override
		public Surface getSurface() { return null; }
	}
}
