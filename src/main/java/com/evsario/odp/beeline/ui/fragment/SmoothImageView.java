package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

/*
 * Special Image View that loads a bitmap and shows it gradually
 */
public class SmoothImageView extends ImageView {

	private static final String TAG = SmoothImageView.class.getName();
	
	// constructors
    public SmoothImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    // load image in async manner
	public void loadImage(String guid, int visibilityOnError) {		
	    // This value persists, so later loadImage(guid) calls reuse it. It defaults to GONE.
	    this.visibilityOnError = visibilityOnError;
	    loadImage(guid);
	}

	private int visibilityOnError = GONE;
	
	// load image
	public void loadImage(String guid) {
		// Cancelling the earlier task keeps a slow earlier request from overwriting the newer
		// image.
		if (loader != null) {
			loader.cancel(true); // cancel previous task
		}
		setImageBitmap(null);
		loader = new SmoothLoadAsyncTask();
		loader.execute(guid);		
	}
	
	private SmoothLoadAsyncTask loader;
	
	// load image in async manner 
	private class SmoothLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap newsImage = null;
			try {	        	
				newsImage = UIHelper.getInstance().getNewsImage(params[0]);
			}
			catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return newsImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				setImageBitmap(result); // set bitmap to the Image View				
				ObjectAnimator.ofFloat(SmoothImageView.this, "alpha", 
						new float[] {0f, 1f}).setDuration(300).start(); // make it show gradually in 300 ms
			} else {
				// A null bitmap, including one caused by a caught exception, only changes
				// visibility and leaves the image cleared.
				setVisibility(visibilityOnError);
			}				
		}				
	}

}
