/*
 * Downloads an image from a URL and decodes it into a Bitmap, lazily and once for each
 * subscription.
 */
package com.telmezo.custom.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmezo.data.rx.RxSchedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

@Singleton
public class ImageLoader {
	@Inject
	public ImageLoader() {
	}

	public Observable<Bitmap> load(final String url) {
		return Observable.fromCallable(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				// Opened inside the callable, so the download runs on the io scheduler and is
				// repeated for each subscriber. The finally block closes the stream even when
				// decoding throws.
				InputStream stream = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(stream);
				}
				finally {
					stream.close();
				}
			}
		}).subscribeOn(RxSchedulers.io());
	}
}
