/*
 * Full-screen zoomable viewer for an image identified by the GUID in the intent. onCreate shows
 * the image UIHelper returns at once, then FullImageLoader downloads the image from the image URL
 * in the background and swaps it in when it decodes. PhotoViewAttacher adds zoom and pan, and it
 * is cleaned up in onDestroy.
 */
package com.evsario.odp.beeline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;

import java.lang.ref.WeakReference;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import tj.beeline.odp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewImageActivity extends Activity {

    /**
     * Intent extra holding the image GUID; without it the view stays empty and nothing is
     * downloaded.
     */
    public static final String EXTRA_GUID = "extra_guid";

    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private String mGUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_image_activity);
        mImageView = (ImageView) findViewById(R.id.photo);
        mAttacher = new PhotoViewAttacher(mImageView);

        if (getIntent().hasExtra(EXTRA_GUID)) {
            mGUID = getIntent().getStringExtra(EXTRA_GUID);

            // Shown immediately while the download runs, so the screen is not blank.
            mImageView.setImageBitmap(UIHelper.getInstance().getImage(mGUID, 0,0));
            
            new FullImageLoader(mImageView).execute(mGUID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the attacher's hold on the ImageView when the activity ends.
        mAttacher.cleanup();
    }

    private class FullImageLoader extends AsyncTask<String, Void, Bitmap> {

        /**
         * Weak reference, so a slow download does not keep the view alive after the activity is
         * gone.
         */
        private WeakReference<ImageView> mImage;


        public FullImageLoader(ImageView image) {
            mImage = new WeakReference<ImageView>(image);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
        	final HttpClient httpclient = ODPApplication.getInstance().getHttpClient();

    		HttpRequestBase get;
    		try{
    			// If building the URL fails, the task returns null and the placeholder stays.
    			get = new HttpGet(SyncAdapter.getImageUrl(params[0], 0,0));
    		} catch (Exception ex){
    			return null;
    		}
    		byte[] bytes = null;
    		try {
        		get.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
    			HttpResponse res = httpclient.execute(get);
    			HttpEntity entity = res.getEntity();
    			if (entity != null){
    				// Only a 200 response is read; a gzip-encoded body is decompressed before it
    				// is read in full.
    				if (res.getStatusLine().getStatusCode()==200){
    					if (HttpDownloader.isGZiped(entity)) bytes = FileCache.readFull(new GZIPInputStream(entity.getContent()));
    					else bytes = FileCache.readFull(entity.getContent());
    				}
    			}
    			entity.consumeContent();

    			if (bytes != null){
    				// BitmapFactory returns null for bytes it cannot decode, so the placeholder
    				// stays in that case.
    				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			}
    		}catch (Exception ex){
    			// Aborting frees the connection after any failure while reading or decoding.
    			get.abort();

    		}
    		return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result keeps the placeholder, and a view that has been collected is skipped.
            if (result != null) {
                final ImageView image = mImage.get();

                if (image != null) {
                    image.setImageBitmap(result);
                    // The downloaded image is centred without scaling.
                    mAttacher.setScaleType(ImageView.ScaleType.CENTER);
                }
            }

        }


    }

}
