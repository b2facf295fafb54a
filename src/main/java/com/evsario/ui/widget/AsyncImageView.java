/*
 * An ImageView that loads an image by uuid and target size. Each loadImage overload builds the URL
 * with SyncAdapter.getImageUrl, logs it, and passes it to the Universal Image Loader singleton
 * with the shared DISPLAY_IMAGE_OPTIONS. The overloads differ only in their listener: one reports
 * failures, one also hides the view, and one uses the caller's listener. Failures that carry a
 * cause are sent to YandexMetrica through reportError.
 */
package com.evsario.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.sync.SyncAdapter;
import com.yandex.metrica.YandexMetrica;

public class AsyncImageView extends ImageView {

    /**
     * Options shared by every load. Images are cached in memory and on disk, and EXIF orientation
     * is applied. They are decoded with a power-of-two sample size into RGB_565, which uses 2
     * bytes per pixel instead of 4. They fade in over 500 ms when they come from the network or
     * disk, but not when they come from the memory cache. The view is cleared before each load so
     * a reused view does not keep showing its old image.
     */
    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(500, true, true, false))
            .resetViewBeforeLoading(true)
            .build();

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @SuppressLint("NewApi")
    public boolean loadImage(String uuid, int width, int height) {
        String url = SyncAdapter.getImageUrl(uuid, width, height);
        L.e(url);
        // displayImage works asynchronously, so the listener callbacks run after this method has
        // already returned.
        ImageLoader.getInstance().displayImage(url, this, DISPLAY_IMAGE_OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                reportError(failReason);
            }
        });
        // Returns true whatever the outcome, so the return value says nothing about whether the
        // load succeeded.
        return true;
    }

    /**
     * With hideOnError the view is set GONE on failure, on cancellation or on a null bitmap,
     * and made visible again when a bitmap loads.
     */
    public boolean loadImage(String uuid, int width, int height, final boolean hideOnError){
        String url = SyncAdapter.getImageUrl(uuid, width, height);
        L.e(url);
        ImageLoader.getInstance().displayImage(url, this, DISPLAY_IMAGE_OPTIONS, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                reportError(failReason);
                if(hideOnError) setVisibility(GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(hideOnError) setVisibility(GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(hideOnError) setVisibility(loadedImage==null ? GONE : VISIBLE);
            }
        });
        return true;
    }

    public boolean loadImage(String uuid, int width, int height, SimpleImageLoadingListener imageLoadingListener){
        String url = SyncAdapter.getImageUrl(uuid, width, height);
        L.e(url);
        // The caller's listener receives every callback, and reportError is not called here,
        // unlike in the other overloads.
        ImageLoader.getInstance().displayImage(url, this, DISPLAY_IMAGE_OPTIONS, imageLoadingListener);
        return true;
    }

    private void reportError(FailReason failReason){
        // Only failures with a cause are reported. The event name joins the fixed prefix with the
        // failure type, for example IMAGE_LOADING_ERROR:IO_ERROR.
        Throwable t = failReason.getCause();
        if(t!=null) {
            YandexMetrica.reportError("IMAGE_LOADING_ERROR:" + failReason.getType(), t);
        }
    }

}
