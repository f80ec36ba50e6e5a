/*
 * Base for one notification of the notification service. It creates the channel on Android O and
 * later, and posts the notification either as the service's foreground notification or as a plain
 * one. Each show cancels any image load still running, posts with the placeholder icon, then
 * starts a new load. That load reposts the same builder with the image on the main thread.
 * exitForeground(true) and onDestroy clear the visible flag and cancel the load.
 */
package com.telmezo.custom.system.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One notification of the service; its large icon is a placeholder until the image is loaded
 */
public abstract class BaseSystemNotificationModule {
	private final SystemNotificationsService _service;
	private final String _channelId;
	/**
	 * The same id is used for every post from this module, so foreground, plain and image updates
	 * all replace one notification.
	 */
	private final int _notificationId;
	private final ImageLoader _imageLoader;
	/**
	 * Drawable resource decoded as the large icon until the real image arrives.
	 */
	private final int _placeholderResId;
	/**
	 * Set by each show; cleared only by exitForeground(true). exitForeground(false) leaves it set.
	 */
	private boolean _visible;
	/**
	 * The latest show's image load, or null. It is disposed before a new show and on removal, so
	 * only one load can update the notification.
	 */
	private Disposable _imageSubscription;

	public BaseSystemNotificationModule(SystemNotificationsService service, String channelId, int notificationId, ImageLoader imageLoader, int placeholderResId) {
		_service = service;
		_channelId = channelId;
		_notificationId = notificationId;
		_imageLoader = imageLoader;
		_placeholderResId = placeholderResId;
	}

	public void onCreate() {
		// Notification channels exist only from API 26, so getNotificationChannel is not called on
		// older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			_getNotificationManager().createNotificationChannel(getNotificationChannel());
		}
	}

	/**
	 * Does nothing here; subclasses override it to handle the intents the service receives in
	 * onStartCommand.
	 */
	public void onIntent(Intent intent, int flags, int startId) {
	}

	public void onDestroy() {
		exitForeground(true);
	}

	protected abstract NotificationChannel getNotificationChannel();

	public SystemNotificationsService getService() {
		return _service;
	}

	public Class<?> getServiceClass() {
		return _service.getClass();
	}

	public String getNotificationChannelId() {
		return _channelId;
	}

	public Resources getResources() {
		return _service.getResources();
	}

	public boolean isVisible() {
		return _visible;
	}

	protected void enterForeground(NotificationCompat.Builder builder, String imageUrl) {
		_show(builder, imageUrl, true);
	}

	protected void exitForeground(boolean remove) {
		// With remove false the notification stays, so the visible flag and the image load are
		// kept.
		_service.stopForeground(remove);
		if(remove) {
			_visible = false;
			_disposeImage();
		}
	}

	protected void show(NotificationCompat.Builder builder, String imageUrl) {
		_show(builder, imageUrl, false);
	}

	private void _show(final NotificationCompat.Builder builder, String imageUrl, boolean foreground) {
		// Cancels the previous load first; otherwise its image could arrive after this post and
		// repost that older builder over the new content.
		_disposeImage();
		// Resets the large icon to the placeholder on every show, so the builder never shows an
		// earlier image while the new one loads.
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), _placeholderResId));
		if(foreground) {
			// startForeground both posts the notification and keeps the service in the foreground.
			_service.startForeground(_notificationId, builder.build());
		}
		else {
			_getNotificationManager().notify(_notificationId, builder.build());
		}
		_visible = true;

		if(imageUrl != null) {
			_imageSubscription = _imageLoader.load(imageUrl)
				.observeOn(RxSchedulers.mainThread())
				.subscribe(new Consumer<Bitmap>() {
					@Override
					public void accept(Bitmap image) {
						// Sets the image on the builder captured for this show and reposts it
						// under the same id; observeOn delivers this on the main thread.
						builder.setLargeIcon(image);
						_getNotificationManager().notify(_notificationId, builder.build());
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) {
						// A failed load is only logged, and the placeholder stays.
						Log.w("SystemNotification", "Image not loaded", e);
					}
				});
		}
	}

	private void _disposeImage() {
		if(_imageSubscription != null) {
			_imageSubscription.dispose();
			_imageSubscription = null;
		}
	}

	private NotificationManager _getNotificationManager() {
		return (NotificationManager)_service.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
