/*
 * Mutable holder with no checks: fields start at 0, and the engine moves a cloud by adding x_inc
 * to x each frame.
 */
package com.midevex.electrictouchstormlivewallpaper;

/**
 * One cloud sprite: its position and horizontal speed in pixels per frame.
 */
public class Bubble {

	private int x;
	private int y;
	private int x_inc;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getX_inc() {
		return x_inc;
	}

	public void setX_inc(int x_inc) {
		this.x_inc = x_inc;
	}
}
