package com.telmezo.custom;

import android.content.Intent;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;
import com.telmezo.custom.tos.AcceptTosUpdateActivity;
import com.telmezo.custom.tos.AcceptTosUpdatePresenter;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.repositories.UserCollectionsRepository;
import com.telmezo.data.repositories.UserRepository;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app: builds the dependency graph, starts the system notifications and loads the app's data
 */
public class Application extends android.app.Application {
	private static Injector _injector;

	@Singleton
	@Component(modules = AppModule.class)
	public interface Injector {
		void inject(PlaybackSystemNotificationModule module);
		void inject(AcceptTosUpdateActivity activity);
		void inject(AcceptTosUpdatePresenter presenter);
		DataManager dataManager();
		DatabaseManager databaseManager();
		ImageLoader imageLoader();
		PlaybackManager playbackManager();
		UserManager userManager();
		UserRepository userRepository();
		EpisodeRepository episodeRepository();
		UserCollectionsRepository userCollectionsRepository();
	}

	public static Injector injector() {
		return _injector;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_injector = DaggerApplication_Injector.builder().appModule(new AppModule(this)).build();
		startService(new Intent(this, SystemNotificationsService.class));
		_injector.dataManager().load();
	}
}
