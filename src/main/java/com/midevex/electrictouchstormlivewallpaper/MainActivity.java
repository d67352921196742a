/*
 * Records the default display's pixel size in static fields, then starts a thread that parses the
 * list at the apps_url address into the static appsList. Nothing joins that thread, so onCreate
 * returns before the parse ends, and appsList may still be null or partly filled when it is read
 * elsewhere.
 */
package com.midevex.electrictouchstormlivewallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Launcher activity. Records the window size for the wallpaper's clouds and loads the app list
 * in the background.
 */
public class MainActivity extends Activity {

	public static int windowwidth;
	public static int windowheight;
	/**
	 * Filled by XmlDataParser; null until the list's root tag is read.
	 */
	public static ArrayList<App> appsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		windowwidth = metrics.widthPixels;
		windowheight = metrics.heightPixels;

		// Network access is not allowed on the main thread.
		final String url = getString(R.string.apps_url);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					new XmlDataParser().parseXmlData(url);
				} catch (HttpHostConnectException e) {
					Log.e("MainActivity", e.getMessage());
				}
			}
		}).start();
	}
}
