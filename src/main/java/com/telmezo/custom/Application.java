/*
 * Builds one Dagger graph when the process starts and keeps it in a static field, so code that is
 * not injected can reach it through injector(). After the graph exists, onCreate starts the
 * notification service and asks DataManager to load the app's data. AppModule supplies the Context
 * and the values read from string resources. Types such as DataManager, ImageLoader and EventBus
 * come from their own @Inject constructors, and @Singleton ones are shared across the whole graph.
 */
package com.telmezo.custom;

import android.content.Context;
import android.content.Intent;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;
import com.telmezo.custom.tos.AcceptTosUpdateActivity;
import com.telmezo.custom.tos.AcceptTosUpdatePresenter;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.ApiApplication;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.repositories.UserCollectionsRepository;
import com.telmezo.data.repositories.UserRepository;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

/**
 * The app: builds the dependency graph, starts the system notifications and loads the app's data
 */
public class Application extends android.app.Application {
	/**
	 * Assigned once in onCreate; injector() returns null before that.
	 */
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

	/**
	 * Provides the context and the parts made from settings
	 */
	@Module
	static class AppModule {
		private final Context _context;

		AppModule(Context context) {
			_context = context;
		}

		@Provides
		Context context() {
			return _context;
		}

		/**
		 * One client for the graph. It holds a Provider rather than a UserManager, so UserManager
		 * is obtained only when a request runs and needs the user's token.
		 */
		@Provides @Singleton
		ApiClient apiClient(Provider<UserManager> userManager) {
			return new ApiClient(_context.getString(R.string.api_base_url), userManager);
		}

		/**
		 * Not scoped, so each injection builds a new ApiApplication from the client id and secret
		 * resources.
		 */
		@Provides
		ApiApplication apiApplication() {
			return new ApiApplication(_context.getString(R.string.api_client_id), _context.getString(R.string.api_client_secret));
		}
	}

	public static Injector injector() {
		return _injector;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, since the service's onCreate and the data load both reach the graph
		// through it.
		_injector = DaggerApplication_Injector.builder().appModule(new AppModule(this)).build();
		startService(new Intent(this, SystemNotificationsService.class));
		// The request runs on the io scheduler, so the result arrives later as a
		// DATAMANAGER_STATE_CHANGE event.
		_injector.dataManager().load();
	}
}
