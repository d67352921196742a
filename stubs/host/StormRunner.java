package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.midevex.electrictouchstormlivewallpaper.App;
import com.midevex.electrictouchstormlivewallpaper.MainActivity;
import com.midevex.electrictouchstormlivewallpaper.SoapBubbleWallpaper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands in for Android and this class does the host's part. It launches
 * MainActivity against the stubs/ list server, then runs the wallpaper on a phone-sized surface,
 * prints what happens and writes target/frames/storm.png and touch.png. It asserts nothing.
 * Run with: mvn -B test -Dtest=StormRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpaperEngine.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class StormRunner {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HttpServer server = AppsServer.start(context);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppsServer.awaitParse();
		server.stop(0);
		System.out.println("window: " + MainActivity.windowwidth + " x " + MainActivity.windowheight);
		if (MainActivity.appsList != null) {
			for (App app : MainActivity.appsList) {
				Bitmap icon = app.getImage();
				System.out.println("app: " + app.getAppName() + ", " + app.getAppUrl() + ", "
						+ (icon == null ? "no icon" : "icon " + icon.getWidth() + " x " + icon.getHeight()));
			}
		}

		ShadowWallpaperEngine.media(context);
		ShadowWallpaperEngine.surface(1080, 1920);
		WallpaperService.Engine engine = Robolectric.setupService(SoapBubbleWallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The system would call onSurfaceCreated before onSurfaceChanged; this run skips it.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		write("storm.png");

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		write("touch.png");
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		MediaPlayer player = ShadowWallpaperEngine.player;
		System.out.println("touch down: vibration " + shadowOf(vibrator).getMilliseconds()
				+ " ms, thunder playing: " + (player != null && player.isPlaying()));

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 540, 960, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		engine.onVisibilityChanged(false);
		System.out.println("frames drawn: " + ShadowWallpaperEngine.frames);
	}

	private static void write(String name) throws IOException {
		File file = new File("target/frames", name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			ShadowWallpaperEngine.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("wrote " + file);
	}
}
