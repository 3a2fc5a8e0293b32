/*
 * Sets up the process-wide image loader with its default configuration and builds the single set
 * of display options that the activities pass to each displayImage call.
 */
package com.calvotec.shzw;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /** Image options shared by every list and page: a grey placeholder, cached in memory. */
    public static DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the loader is initialised before the
        // first screen asks it for an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The same drawable stands in while loading, for an empty URI and on failure; options
        // stays null until this line has run.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .build();
    }
}
