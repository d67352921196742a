/*
 * Runs a live wallpaper engine that, on every frame, paints a background, sometimes a full-screen
 * lightning image, and ten sprites drifting left to right. A touch switches the sprites to their
 * dark images, adds a full-screen overlay, and can vibrate and play a sound. onCreate loads the
 * background and seeds the sprite positions. drawFrame rereads the preferences, locks the canvas
 * and calls draw. onTouchEvent writes isTouchDown, and draw reads it on the next frame, so a touch
 * shows up one frame later.
 */
package com.midevex.electrictouchstormlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SoapBubbleWallpaper extends AnimationWallpaper {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each wallpaper instance gets its own engine, and so its own sprite lists, random source
		// and media player.
		return new BokehEngine();
	}

	class BokehEngine extends AnimationWallpaper.AnimationEngine {
		
		public Bitmap bitmap; 
		public Bitmap bmp;
		public Bitmap bmpBack;
		public int width;
		public int height;
		private Bubble bubble;
		private Bubble darkbubble;
		private List<Integer> bitmaps;
		private List<Integer> darkbitmaps;
		private List<Integer> thunderbitmaps;
		
		
		public int nrStars;
		public int starLife;
		public int starStyle;
		
		public int iterationCount = 0;
		
		public int visibleWidth;
		public int offsetX;
		public int offsetY;
		public boolean vibrate;
		public boolean touch;
	    public boolean volume;
		
		public SharedPreferences prefs;
		
		/**
		 * Only the entries of bubbles are drawn and moved; darkbubbles receives copies of the same
		 * starting values at creation.
		 */
		public List<Bubble> bubbles = new ArrayList<Bubble>();
		public List<Bubble> darkbubbles = new ArrayList<Bubble>();
		public List<Bubble> smallBubbles = new ArrayList<Bubble>();
		
		/**
		 * Set to true on ACTION_DOWN and ACTION_MOVE and to false on ACTION_UP; draw reads it to
		 * choose between the normal and the touched look.
		 */
		private Boolean isTouchDown = false;
		private MediaPlayer mp = new MediaPlayer();
		
		
		public Paint paint = new Paint();
		private Random rand = new Random();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			prefs = PreferenceManager.getDefaultSharedPreferences(SoapBubbleWallpaper.this);

			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg3);
						
			
			bitmaps = new ArrayList<Integer>();
			bitmaps.add(R.drawable.c4);
			bitmaps.add(R.drawable.c2);
			bitmaps.add(R.drawable.c1);
			bitmaps.add(R.drawable.c5);
			bitmaps.add(R.drawable.c3);
			
			darkbitmaps = new ArrayList<Integer>();
			darkbitmaps.add(R.drawable.cloud08);
			darkbitmaps.add(R.drawable.cloud06);
			darkbitmaps.add(R.drawable.cloud02);
			darkbitmaps.add(R.drawable.cloud04);
			darkbitmaps.add(R.drawable.cloud07);
			
			thunderbitmaps = new ArrayList<Integer>();
			thunderbitmaps.add(R.drawable.thunder1);
			thunderbitmaps.add(R.drawable.thunder2);
			thunderbitmaps.add(R.drawable.thunder3);
			thunderbitmaps.add(R.drawable.thunder4);
			
			
			// A stored size of 0 is replaced by 500, because Random.nextInt needs a bound above
			// zero; w and h must therefore be at least 2.
			int w = MainActivity.windowwidth;
			int h = MainActivity.windowheight;

			 if(w == 0)
	     	    w = 500;
	            
	     	if(h == 0)
	     		h = 500;
			
			// Ten sprites start at x in 0..w-2 and y in 0..h-2, and move 2 to 4 pixels per frame
			// (nextInt(3) gives 0..2, plus 2).
			for (int i = 0; i < 10; i++) {
				
				bubble = new Bubble();
				darkbubble = new Bubble();
				
				bubble.setX(rand.nextInt(w - 1));
				bubble.setY(rand.nextInt(h - 1));
				bubble.setX_inc((rand.nextInt(3) + 2) * 1);
				
				
				darkbubble.setX(bubble.getX());
				darkbubble.setY(bubble.getY());
				darkbubble.setX_inc(bubble.getX_inc());

				bubbles.add(bubble);
				darkbubbles.add(darkbubble);
			}
			
			
			// After playback ends, the player is only stopped; the next touch-down releases it and
			// creates a new one.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                mp.stop();
	            }
	        }); 	
			
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// draw replaces this copy each frame with one scaled to the canvas size.
			this.bmpBack = Bitmap.createScaledBitmap(bmp, width * 2, height, true);
			this.height = height;

			// in preview the surface size is used as is; otherwise the width
			// is doubled and the height halved
			if (isPreview()) {
				this.width = width;
				this.height = height;

			} else {
				this.width = width * 2;
				this.height = height/2;
			}

			this.visibleWidth = height;

			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {

			// Stored only; draw always paints at 0,0 and does not read these offsets.
			this.offsetX = xPixelOffset;
			this.offsetY = yPixelOffset;

			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		
		@Override
		protected void drawFrame() {
			// starStyle comes from a string preference, default "3"; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException on every frame.
			this.nrStars = 1;
			// refresh settings
		    touch = prefs.getBoolean("touch", true);
		     
		    volume = prefs.getBoolean("volume", true);
		    vibrate = prefs.getBoolean("vibrate", true);
			
	        this.starLife = 250;  
	        this.starStyle = Integer.valueOf(prefs.getString("starStyle", "3")); 
			
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			
			// lockCanvas can return null when the surface is not ready; that frame is then
			// skipped. Unlocking in finally releases the canvas even if draw throws, and an
			// IllegalArgumentException from the unlock is ignored.
			try {
				c = holder.lockCanvas();
				if (c != null) {
					draw(c);
					System.gc();
				}
			} finally {
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		
		
		/**
		 * The layers go in this order: background, touch overlay, lightning, sprites, then the
		 * touch overlay again, so that while touched it also covers the sprites.
		 */
		void draw(Canvas canvas) {
            canvas.save();
                        
            // The background is rescaled from bmp every frame and recycled right after drawing;
            // bmp itself stays loaded.
            bmpBack = Bitmap.createScaledBitmap(bmp, canvas.getWidth(), canvas.getHeight() , true);
            canvas.drawBitmap(bmpBack, 0, 0, null);
            bmpBack.recycle();
            
            
            
            
            if(isTouchDown)
            {
            	bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.t6);
            	bitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight() , true);
            	canvas.drawBitmap(bitmap, 0, 0 , null);
            	bitmap.recycle();
            	            	
            }
            
            
            
            // rate is in 0..24, and the values 1 to 6 trigger lightning, so an untouched frame
            // shows it with odds of 6 in 25 (24%); a touch forces it on every frame.
            int rate = rand.nextInt(25);
            // nextInt(size) gives any index of thunderbitmaps, 0 to 3.
            int rand_thunder = rand.nextInt(thunderbitmaps.size());
            
            if(isTouchDown || (rate == 1) || (rate == 2) || (rate == 3) || (rate == 4) || (rate == 5) || (rate == 6))
            {
            	bitmap = BitmapFactory.decodeResource(getResources(),
						thunderbitmaps.get(rand_thunder));
            	bitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight() , true);
            	canvas.drawBitmap(bitmap, 0, 0 , null);
            	bitmap.recycle();
            	bitmap = null;
            }
            
            
            synchronized (bubbles) 
            {
                for (int i = 0; i < bubbles.size(); i++) 
                { 
                	// Cycles through the five images, so with ten sprites index 7 uses image 2.
                	int imageIndex = i % 5;
                	
                	
                	if (!isTouchDown)
                	{
                	  // A fresh nextInt(25) is drawn for each sprite; when it equals i (0..9),
                	  // that sprite uses its dark image, a 1 in 25 chance per frame.
                	  if(i != rand.nextInt(25))
                	  {
                	     bitmap = BitmapFactory.decodeResource(getResources(),
                			bitmaps.get(imageIndex));
                	     canvas.drawBitmap(
                	     bitmap,
                	     bubbles.get(i).getX() - bitmap.getWidth(),
		   		     bubbles.get(i).getY() - bitmap.getHeight()/2,
		   		     null);
                	  }
                	  else
                	  {
                	     bitmap = BitmapFactory.decodeResource(getResources(),
        			        darkbitmaps.get(imageIndex));
                	     canvas.drawBitmap(
                	     bitmap,
        			     bubbles.get(i).getX() - bitmap.getWidth(),
        			     bubbles.get(i).getY() - bitmap.getHeight()/2,
        			     null);
                	  }
                	}
                	else
                	{
                		bitmap = BitmapFactory.decodeResource(getResources(),
        				darkbitmaps.get(imageIndex));	
                	}
                	
                // This draw runs for every sprite in both modes, after the one inside the
                // untouched branch. The sprite's right edge sits at x and it is vertically centred
                // on y.
                canvas.drawBitmap(
    				 bitmap,
    				 bubbles.get(i).getX() - bitmap.getWidth(),
    				 bubbles.get(i).getY() - bitmap.getHeight()/2,
    				 null);
				
                
                
                // A sprite wraps once its left edge (x minus width) passes the right side. With a
                // 1080 px canvas and a 200 px sprite, x must exceed 1280; it then restarts at x
                // 0..9 and a new y in 0..height-1.
                bubbles.get(i).setX(bubbles.get(i).getX() + bubbles.get(i).getX_inc());
				if (bubbles.get(i).getX() > bitmap.getWidth() + canvas.getWidth()) {
				bubbles.get(i).setX(rand.nextInt(10));
				bubbles.get(i).setY(rand.nextInt(canvas.getHeight()));
				}
				
				// Each sprite bitmap is decoded again on every frame, so it is recycled right
				// after use.
				bitmap.recycle();				
				
                }
              }
        
                
            if(isTouchDown)
            {
            	bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.t6);
            	bitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight() , true);
            	canvas.drawBitmap(bitmap, 0, 0 , null);
            	bitmap.recycle();
            }
              
            canvas.restore();
		}
		

		@Override
		protected void iteration() {
			
		    super.iteration();
		}
		
		@Override
   	     public void onTouchEvent(MotionEvent event) { 
   	     	try
   	     	{
   	    	// Only ACTION_MOVE and ACTION_DOWN vibrate (500 ms each, so every move event vibrates
   	    	// again). Only ACTION_DOWN plays the sound, and only when the matching preference is
   	    	// on.
   	    	switch (event.getAction()) {

	        case MotionEvent.ACTION_DOWN:
	        	 isTouchDown = true;
	        	
	        	 if (vibrate) {
	     	     	Vibrator v = (Vibrator) SoapBubbleWallpaper.this.getSystemService(Context.VIBRATOR_SERVICE);
	     	     	v.vibrate(500);
	             }
	             if (volume) 
	             {
	             	// A new player is created on every touch-down; the previous one is released first.
	             	if (mp != null)
	             		mp.release();
	             	mp = MediaPlayer.create(SoapBubbleWallpaper.this.getApplicationContext(), R.raw.thunder1);
	                 mp.start();      
	             }
	        	 
	        	
	            break;
	            
	        case MotionEvent.ACTION_UP:
		    	   isTouchDown = false;
		          
			     break;
		           
	        case MotionEvent.ACTION_MOVE:
	        	
	        	isTouchDown = true;
	        	
	        	if (vibrate) {
	     	     	Vibrator v = (Vibrator) SoapBubbleWallpaper.this.getSystemService(Context.VIBRATOR_SERVICE);
	     	     	v.vibrate(500);
	             }
	        	
	        	 
	            break;
	            }
	        
   	     	}
   	    	catch(Exception ex)
   	    	{
   	    		
   	    	}
			
	        // Always reached, because any exception from the switch is swallowed above.
	        super.onTouchEvent(event); 
   	     }
		
		

		@Override
		public void onVisibilityChanged(boolean visible) {			
			super.onVisibilityChanged(visible);
		}
	}
}
