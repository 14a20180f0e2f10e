package com.velmetra.live;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the screen width in px and sets up the image loader.
 */
public class SystemApp extends Application {

    public static int screenWidth;

    private static SystemApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The running application, for work that gets no Context (file upload). */
    public static SystemApp getInstance() {
        return instance;
    }
}
