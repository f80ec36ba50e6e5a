package com.telmezo.custom;

import android.content.Context;

import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.ApiApplication;
import com.telmezo.data.offline.OfflineEpisodesRepository;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.repositories.ShowRepository;
import com.telmezo.data.repositories.UserRepository;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the parts that take settings or have no injectable constructor
 */
@Module
public class AppModule {
	private final Context _context;

	public AppModule(Context context) {
		_context = context;
	}

	@Provides
	Context context() {
		return _context;
	}

	@Provides @Singleton
	ApiClient apiClient(Provider<UserManager> userManager) {
		return new ApiClient(_context.getString(R.string.api_base_url), userManager);
	}

	@Provides @Singleton
	UserRepository userRepository(ApiClient api) {
		return new UserRepository(api, new ApiApplication(_context.getString(R.string.api_client_id), _context.getString(R.string.api_client_secret)));
	}

	@Provides @Singleton
	ShowRepository showRepository(ApiClient api, DatabaseManager database, UserManager userManager) {
		return new ShowRepository(api, database, userManager);
	}

	@Provides @Singleton
	EpisodeRepository episodeRepository(ApiClient api, DatabaseManager database, UserManager userManager, ShowRepository showRepository, OfflineEpisodesRepository offlineEpisodes) {
		return new EpisodeRepository(api, database, userManager, showRepository, offlineEpisodes);
	}
}
