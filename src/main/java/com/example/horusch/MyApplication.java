/*
 * Configures the shared ImageLoader once at process start. Every later image load then uses an
 * unlimited disc cache in FileUtil.PATH_ROOT/catch.
 */
package com.example.horusch;

import android.app.Application;

import com.example.horusch.utils.FileUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 初始化图片加载器。The disc cache is PATH_ROOT/catch, the folder that settings clears.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		File cacheDir = new File(FileUtil.PATH_ROOT + "/catch");
		// mkdirs also creates any missing parent folders of the cache, such as PATH_ROOT, and does
		// nothing when the folder already exists.
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
