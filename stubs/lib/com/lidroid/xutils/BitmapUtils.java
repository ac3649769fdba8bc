// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads images from URLs
// off the main thread into ImageViews, keeping the latest request per view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();
	/**
	 * An unbounded in-memory map with no disk cache, unlike xUtils 2, whose memory LRU and disk
	 * caches are set up from the context that this constructor ignores.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		LATEST.put(view, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		HttpUtils.POOL.execute(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				LogUtils.e(url, e);
			}
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			final Bitmap loaded = bitmap;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (url.equals(LATEST.get(view))) {
					view.setImageBitmap(loaded);
				}
			});
		});
	}
}
