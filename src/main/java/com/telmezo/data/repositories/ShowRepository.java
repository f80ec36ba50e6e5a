/*
 * Overlays the logged-in user's locally stored favorite settings on Show objects, either for a
 * whole pager in one database query or for a single show in one lookup. Both functions change the
 * shows they receive and return the same instances. They leave the shows untouched when no Shows
 * table is available or no stored row matches. EpisodeRepository relies on this in-place behavior
 * when it maps the shows of its episodes.
 */
package com.telmezo.data.repositories;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.database.tables.Shows;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Show;
import com.telmezo.data.util.FunctionalUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class ShowRepository {
    private final ApiClient _api;
    private final DatabaseManager _database;
    private final UserManager _userManager;


    // Initialization
    @Inject
    public ShowRepository(ApiClient api, DatabaseManager database, UserManager userManager) {
        _api = api;
        _database = database;
        _userManager = userManager;
    }
    // - Initialization - End


    // Mapping
    public final Function<ApiPager<Show>, ApiPager<Show>> MAP_SHOW_PAGER = new Function<ApiPager<Show>, ApiPager<Show>>() {
        @Override
        public ApiPager<Show> apply(ApiPager<Show> shows) throws Exception {
            // Batch path: the ids of every item choose which rows are fetched for the current
            // user, and the rows are then matched back to the items by id.
            Shows db = (Shows)_database.getTable(Shows.class);
            if(db == null) {
                return shows;
            }

            // Load shows and data from D.B.
            List<Show> dbShows = db.getShows(
                _userManager.getLoggedUserId(),
                FunctionalUtil.mapToArray(shows.getItems(), new FunctionalUtil.IntMapper<Show>() {
                    @Override
                    public Integer getValue(Show show) {
                        return show.getShowId();
                    }
                })
            );

            // Create a map of show by id
            Map<Integer, Show> dbShowsById = new HashMap<>();
            for(Show dbShow : dbShows) {
                // If an id is repeated in the result, the last row wins. Items in the pager that
                // share an id all match that same row.
                dbShowsById.put(dbShow.getShowId(), dbShow);
            }

            // Macro logic
            for(Show show : shows.getItems()) {
                Show dbShow = dbShowsById.get(show.getShowId());
                if(dbShow == null) {
                    continue; // Nothing to map
                }

                // Six fields are copied: the favorite timestamps, the two favorite toggles, and
                // any per-show override of episode sorting.
                show.setFavoritedAt(dbShow.getFavoriteAt());
                show.setFavoritedLastSeenAt(dbShow.getFavoriteLastSeenAt());
                show.setFavoritedLastEpisodeAt(dbShow.getFavoriteLastEpisodeAt());
                show.setFavoritedAutodownloadEnabled(dbShow.isFavoriteAutodownloadEnabled());
                show.setFavoritedNotificationsEnabled(dbShow.isFavoriteNotificationsEnabled());
                show.setOverrideEpisodesSorting(dbShow.getOverrideEpisodesSorting());
            }

            return shows;
        }
    };

    public final Function<Show, Show> MAP_SHOW = new Function<Show, Show>() {
        @Override
        public Show apply(Show show) throws Exception {
            // Without a Shows table the show is returned as it came.
            Shows db = (Shows)_database.getTable(Shows.class);
            if(db == null) {
                return show;
            }

            // Single-show path: one keyed lookup for the current user. A miss returns the show as
            // it came.
            Show dbShow = db.getShow(
                    _userManager.getLoggedUserId(),
                    show.getShowId()
            );

            if(dbShow == null) {
                return show; // Nothing to map
            }

            show.setFavoritedAt(dbShow.getFavoriteAt());
            show.setFavoritedLastSeenAt(dbShow.getFavoriteLastSeenAt());
            show.setFavoritedLastEpisodeAt(dbShow.getFavoriteLastEpisodeAt());
            show.setFavoritedAutodownloadEnabled(dbShow.isFavoriteAutodownloadEnabled());
            show.setFavoritedNotificationsEnabled(dbShow.isFavoriteNotificationsEnabled());
            show.setOverrideEpisodesSorting(dbShow.getOverrideEpisodesSorting());

            return show;
        }
    };
    // - Mapping - End

}
