/*
 * Loads the episodes of one of the user's collections (bookmarked, liked, offline or played) from
 * the repository that owns it. It then runs them through EpisodeRepository's pager mapping so they
 * carry local state. Each source yields a plain List, which is wrapped in an ApiPager holding only
 * those items before mapping. Any other collection type gives an empty Observable.
 */
package com.telmezo.data.repositories;

import com.telmezo.data.collections.bookmarks.BookmarkedEpisodesRepository;
import com.telmezo.data.collections.history.PlayedEpisodesRepository;
import com.telmezo.data.collections.likes.LikedEpisodesRepository;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.UserCollection;
import com.telmezo.data.offline.OfflineEpisodesRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserCollectionsRepository {
    private EpisodeRepository _episodeRepository;
    private BookmarkedEpisodesRepository _bookmarks;
    private LikedEpisodesRepository _likes;
    private OfflineEpisodesRepository _offline;
    private PlayedEpisodesRepository _played;

    @Inject
    public UserCollectionsRepository(EpisodeRepository episodeRepository, BookmarkedEpisodesRepository bookmarks, LikedEpisodesRepository likes, OfflineEpisodesRepository offline, PlayedEpisodesRepository played) {
        _episodeRepository = episodeRepository;
        _bookmarks = bookmarks;
        _likes = likes;
        _offline = offline;
        _played = played;
    }

    public Observable<ApiPager<Episode>> getCollectionEpisodes(UserCollection collection, int limit, String sorting, int size, boolean pages) {
        // limit, sorting, size and pages are forwarded as given. The offline source takes no
        // limit, so limit is ignored for that type.
        switch(collection.getType()) {
            case BOOKMARKED_EPISODES:
                return _bookmarks.getBookmarkedEpisodes(limit, sorting, size, pages)
                    .map(new Function<List<Episode>, ApiPager<Episode>>() {
                        public ApiPager<Episode> apply(List<Episode> episodes) {
                            // Only setItems is called on the new pager, so it holds nothing but
                            // the episodes from the source.
                            return new ApiPager<Episode>().setItems(episodes);
                        }
                    })
                    .map(_episodeRepository.MAP_EPISODE_PAGER)
                ;

            case LIKED_EPISODES:
                return _likes.getLikedEpisodes(limit, sorting, size, pages)
                    .map(new Function<List<Episode>, ApiPager<Episode>>() {
                        public ApiPager<Episode> apply(List<Episode> episodes) {
                            return new ApiPager<Episode>().setItems(episodes);
                        }
                    })
                    .map(_episodeRepository.MAP_EPISODE_PAGER)
                ;

            case OFFLINE_EPISODES:
                // Offline episodes also pass through MAP_EPISODE_PAGER, which in turn hands them
                // to the offline repository's MAP_PAGER when one is injected there.
                return _offline.getOfflineEpisodes(sorting, size, pages)
                    .map(new Function<List<Episode>, ApiPager<Episode>>() {
                        public ApiPager<Episode> apply(List<Episode> episodes) {
                            return new ApiPager<Episode>().setItems(episodes);
                        }
                    })
                    .map(_episodeRepository.MAP_EPISODE_PAGER)
                ;

            case PLAYED_EPISODES:
                return _played.getPlayedEpisodes(limit, sorting, size, pages)
                    .map(new Function<List<Episode>, ApiPager<Episode>>() {
                        public ApiPager<Episode> apply(List<Episode> episodes) {
                            return new ApiPager<Episode>().setItems(episodes);
                        }
                    })
                    .map(_episodeRepository.MAP_EPISODE_PAGER)
                ;
        }

        // Reached for any type without a case. The Observable completes without emitting a pager,
        // so subscribers must not expect one.
        return Observable.empty();
    }
}
