package com.ixvobex.vids.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread into image views and keeps the recent ones in memory.
 */
public class ImageLoader {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three downloads run at once.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * sizeOf is not overridden, so the limit counts entries: up to 60 pictures.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<>(60);
	/**
	 * Weak keys let views that are gone be collected.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	/**
	 * A null or empty URL leaves the view as it is. A recycled view shows only the picture it
	 * asked for last.
	 */
	public void loadImage(final String url, final ImageView view) {
		// Recorded before the empty check, so an empty URL also drops a recycled view's earlier
		// request.
		wanted.put(view, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this URL is served
				// at once.
				cache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked just before showing, so a view reused meanwhile keeps its newer
						// picture.
						if (url.equals(wanted.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
