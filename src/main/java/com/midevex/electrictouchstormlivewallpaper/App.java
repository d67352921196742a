/*
 * Mutable holder with no checks: each field stays null until its setter runs, and the setters
 * accept null, so readers must test getImage() before using it.
 */
package com.midevex.electrictouchstormlivewallpaper;

import android.graphics.Bitmap;

/**
 * One entry of the app list: its icon (null when it could not be fetched), name and address.
 */
public class App {

	private Bitmap image;
	private String appName;
	private String appUrl;

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
