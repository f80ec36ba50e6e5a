/*
 * Fetches episodes, episode messages and chapters from the API, and overlays the logged-in user's
 * locally stored state on the episodes it returns. Endpoints that return episodes build a request
 * with ApiClient.RequestBuilder, parse the JSON, then map the result through MAP_EPISODE or
 * MAP_EPISODE_PAGER. Those mapping functions change the episodes in place. They copy like,
 * bookmark, play and auto-download fields from the Episodes table, hand each episode's show to
 * ShowRepository for the same treatment, and then pass the episodes to the offline repository when
 * one is injected. Message and chapter endpoints skip this mapping and return their parsed results
 * directly.
 */
package com.telmezo.data.repositories;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.api.ApiResponsePagerParser;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.database.tables.Episodes;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeChapter;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.Show;
import com.telmezo.data.offline.OfflineEpisodesRepository;
import com.telmezo.data.parsers.EpisodeChapterJsonParser;
import com.telmezo.data.parsers.EpisodeJsonParser;
import com.telmezo.data.parsers.EpisodeMessageJsonParser;
import com.telmezo.data.util.FunctionalUtil;
import com.telmezo.data.util.ObjectUtil;
import com.telmezo.data.util.ObservableUtil;
import com.telmezo.data.util.StringUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Singleton
public class EpisodeRepository {
    private final ApiClient _api;
    private final DatabaseManager _database;
    private final UserManager _userManager;
    private final ShowRepository _showRepository;
    private final OfflineEpisodesRepository _offlineEpisodes;

    /**
     * Optional sections requested from the API when fetching episodes. _stringifyEpisodeExports
     * turns each one into an "episode_..." token for the export query parameter. ALL is sent as
     * its own token beside any others; it is not expanded into them.
     */
    public enum EpisodeExport {
        PROFILE,
        AUTHOR,
        SHOW,
        SEGMENTS,
        TAGS,
        STATS,
        MEDIA,
        STATUS,
        VISIBILITY,
        ALL
    }


    // Initialization
    @Inject
    public EpisodeRepository(ApiClient api, DatabaseManager database, UserManager userManager, ShowRepository showRepository, OfflineEpisodesRepository offlineEpisodes) {
        // The field initializers for the MAP_* functions run before these assignments. That works
        // only because each function reads the fields when it is applied, not when it is created.
        _api = api;
        _database = database;
        _userManager = userManager;
        _showRepository = showRepository;
        _offlineEpisodes = offlineEpisodes;
    }
    // - Initialization - End



    // Mapping
    public final Function<ApiPager<Episode>, ApiPager<Episode>> MAP_EPISODE_PAGER = new Function<ApiPager<Episode>, ApiPager<Episode>>() {
        @Override
        public ApiPager<Episode> apply(ApiPager<Episode> episodes) throws Exception {
            // Without an Episodes table the pager is returned untouched, so callers still get the
            // API data, just without local state.
            Episodes db = (Episodes)_database.getTable(Episodes.class);
            if(db == null) {
                return episodes;
            }

            // Load episodes and data from D.B.
            List<Episode> dbEpisodes = db.getEpisodes(
                _userManager.getLoggedUserId(),
                FunctionalUtil.mapToArray(episodes.getItems(), new FunctionalUtil.IntMapper<Episode>() {
                    // The ids of every item on this page select which rows the per-user query
                    // returns, so one database call covers the whole page.
                    public Integer getValue(Episode episode) {return episode.getEpisodeId();}
                })
            );

            // Create a map of episode by id
            Map<Integer, Episode> dbEpisodesById = new HashMap<>();
            // If the query returns more than one row for an id, the later row overwrites the
            // earlier one in the map.
            for(Episode dbEpisode : dbEpisodes) {
                dbEpisodesById.put(dbEpisode.getEpisodeId(), dbEpisode);
            }

            // Macro logic
            for(Episode episode : episodes.getItems()) {
                Episode dbEpisode = dbEpisodesById.get(episode.getEpisodeId());
                // Episodes with no stored row keep whatever the API sent for these fields.
                if(dbEpisode == null) {
                   continue; // Nothing to map
                }

                // Only these five user-state fields come from the database. Everything else,
                // including the show, stays as parsed from the API.
                episode.setLikedAt(dbEpisode.getLikedAt());
                episode.setBookmarkedAt(dbEpisode.getBookmarkedAt());
                episode.setPlayedAt(dbEpisode.getPlayedAt());
                episode.setPlayedLastPosition(dbEpisode.getPlayedLastPosition());
                episode.setAutoDownloadedAt(dbEpisode.getAutoDownloadedAt());
            }

            // Map shows
            List<Show> shows = FunctionalUtil.map(
                    episodes.getItems(),
                    new FunctionalUtil.ObjectMapper<Episode, Show>() {
                        @Override
                        public Show getValue(Episode source) {
                            return source.getShow();
                        }
                    }
            );

            // The pager returned by MAP_SHOW_PAGER is ignored; this works because that function
            // sets favorite fields on the same Show objects the episodes hold. When several
            // episodes share one Show instance, as getShowEpisodes arranges, that instance appears
            // several times in the list and is updated once per appearance.
            _showRepository.MAP_SHOW_PAGER.apply(new ApiPager<Show>().setItems(shows));

            // If we're using offline collection then pass data to it
            if(_offlineEpisodes != null) {
                // This runs after the database copy, so the offline repository sees episodes that
                // already carry their stored state.
                _offlineEpisodes.MAP_PAGER.apply(episodes);
            }

            // The same pager instance comes back, with its episodes changed in place.
            return episodes;
        }
    };

    public final Function<List<Episode>, List<Episode>> MAP_EPISODES = new Function<List<Episode>, List<Episode>>() {
        @Override
        public List<Episode> apply(List<Episode> episodes) throws Exception {
            // Wrapping the list in a new pager only gives MAP_EPISODE_PAGER the input type it
            // expects. The pager holds the same Episode objects, so the edits land in the caller's
            // list, which is what gets returned.
            MAP_EPISODE_PAGER.apply(new ApiPager<Episode>().setItems(episodes));
            return episodes;
        }
    };

    public final Function<Episode, Episode> MAP_EPISODE = new Function<Episode, Episode>() {
        @Override
        public Episode apply(Episode episode) throws Exception {
            // Single-episode version of MAP_EPISODE_PAGER, using one keyed lookup instead of a
            // batch query. With no table it returns the episode unchanged.
            Episodes db = (Episodes) _database.getTable(Episodes.class);
            if (db == null) {
                return episode;
            }

            // Search episode in DB
            Episode dbEpisode = db.getEpisode(
                    _userManager.getLoggedUserId(),
                    episode.getEpisodeId()
            );

            if (dbEpisode != null) {
                episode.setLikedAt(dbEpisode.getLikedAt());
                episode.setBookmarkedAt(dbEpisode.getBookmarkedAt());
                episode.setPlayedAt(dbEpisode.getPlayedAt());
                episode.setPlayedLastPosition(dbEpisode.getPlayedLastPosition());
                episode.setAutoDownloadedAt(dbEpisode.getAutoDownloadedAt());
            }

            // Map show
            if (episode.getShow() != null) {
                // Unlike the pager path, this path checks for a missing show, so MAP_SHOW never
                // receives null.
                _showRepository.MAP_SHOW.apply(episode.getShow());
            }

            // If we're using offline collection then pass data to it
            if(_offlineEpisodes != null) {
                _offlineEpisodes.MAP_EPISODE.apply(episode);
            }

            return episode;
        }
    };
    // - Mapping - End



    // Endpoints
    public Observable<Episode> getEpisode(int episodeId) {
        // GET on route "episode" with episode_id in the URL. The entity parser reads the object
        // under the "episode" key, and then MAP_EPISODE adds local state.
        return _api
                .request(
                        new ApiClient.RequestBuilder<Episode>()
                                .get()
                                .route("episode")
                                .urlParams(ObjectUtil.mapStrings("episode_id", episodeId))
                                .parser(new ApiResponseEntityParser<>(EpisodeJsonParser.PARSER, "episode"))
                )
                .map(MAP_EPISODE);
    }

    /**
     * Same flow as the id lookup, but the episode is addressed on route "episode_permalink" by its
     * owner's permalink plus its own permalink.
     */
    public Observable<Episode> getEpisode(String userPermalink, String episodePermalink) {
        return _api
                .request(
                        new ApiClient.RequestBuilder<Episode>()
                                .get()
                                .route("episode_permalink")
                                .urlParams(ObjectUtil.mapStrings("user_permalink", userPermalink, "episode_permalink", episodePermalink))
                                .parser(new ApiResponseEntityParser<>(EpisodeJsonParser.PARSER, "episode"))
                )
                .map(MAP_EPISODE);
    }

    public Observable<Episode> getEpisodeWithSegments(int episodeId) {
        // Shorthand that requests only the segments export.
        return getEpisode(episodeId, EnumSet.of(EpisodeExport.SEGMENTS));
    }

    public Observable<Episode> getEpisode(int episodeId, EnumSet<EpisodeExport> exports) {
        // exports must not be null, and an empty set sends no export parameter at all. Token order
        // comes from _stringifyEpisodeExports, not from the enum: {SEGMENTS, STATS} yields
        // episode_stats before episode_segments, although SEGMENTS is declared first.
        HashMap<String, String> urlParams = ObjectUtil.mapStrings("episode_id", episodeId);
        if(exports.size() > 0) {
            urlParams.put("export", StringUtil.implode(_stringifyEpisodeExports(exports), ","));
        }

        return _api.request(
            new ApiClient.RequestBuilder<Episode>()
                .get()
                .route("episode")
                .urlParams(urlParams)
                .parser(new ApiResponseEntityParser<>(EpisodeJsonParser.PARSER, "episode"))
        ).map(MAP_EPISODE);
    }

    public Observable<Episode> mapEpisodeActions(Episode episode) {
        // Runs MAP_EPISODE on an episode the caller already holds, refreshing its local state
        // without any network request.
        return Observable
                .just(episode)
                .map(MAP_EPISODE);
    }

    public Observable<ApiPager<Episode>> getShowEpisodes(Show show, boolean withSegments, boolean withStats, String sorting, int limit) {
        // Defaults editable to false, so no filter parameter is sent.
        return getShowEpisodes(show, false, withSegments, withStats, sorting, limit);
    }

    public Observable<ApiPager<Episode>> getShowEpisodes(Show show, boolean editable, boolean withSegments, boolean withStats, String sorting, int limit) {
        // Translates the two flags into an export set. With both flags false the request carries
        // no export parameter.
        EnumSet<EpisodeExport> exports = EnumSet.noneOf(EpisodeExport.class);
        if(withSegments){
            exports.add(EpisodeExport.SEGMENTS);
        }

        if(withStats) {
            exports.add(EpisodeExport.STATS);
        }

        return getShowEpisodes(show, editable, exports, sorting, limit);
    }
    public Observable<ApiPager<Episode>> getShowEpisodes(Show show, boolean editable, EnumSet<EpisodeExport> exports, String sorting, int limit) {

        // show_id and limit are always sent. sorting is added only when it is non-null, and
        // filter=editable only when editable is requested.
        HashMap<String, String> urlParams = ObjectUtil.mapStrings("show_id", show.getShowId(), "limit", limit);
        if(sorting != null) {
            urlParams.put("sorting", sorting);
        }
        if(editable) {
            urlParams.put("filter", "editable");
        }

        if(exports.size() > 0) {
            urlParams.put("export", StringUtil.implode(_stringifyEpisodeExports(exports), ","));
        }

        return _api
                .request(
                        new ApiClient.RequestBuilder<ApiPager<Episode>>()
                                .get()
                                .route("show_episodes")
                                .urlParams(urlParams)
                                .parser(new ApiResponsePagerParser<>(EpisodeJsonParser.PARSER))
                )
                .map(new Function<ApiPager<Episode>, ApiPager<Episode>>() {
                    @Override
                    public ApiPager<Episode> apply(ApiPager<Episode> pager) {
                        // Each parsed episode is given the caller's Show instance and its id,
                        // replacing whatever the parser set. Because this map runs before
                        // MAP_EPISODE_PAGER, the show mapping then works on, and updates, the
                        // caller's own object.
                        for(Episode episode : pager.getItems()) {
                            episode.setShowId(show.getShowId());
                            episode.setShow(show);
                        }

                        return pager;
                    }
                })
                .map(MAP_EPISODE_PAGER);
    }

    public Observable<ApiPager<Episode>> getEpisodesPager(String route) {
        // Fetches a page from any route the caller names, adds no URL parameters, and applies the
        // same episode mapping.
        return _api
                .request(new ApiClient.RequestBuilder<ApiPager<Episode>>()
                        .get()
                        .route(route)
                        .parser(new ApiResponsePagerParser<>(EpisodeJsonParser.PARSER))
                )
                .map(MAP_EPISODE_PAGER);
    }

    public Observable<ApiPager<EpisodeMessage>> getEpisodeMessages(Episode episode, int limit) {
        // Messages skip the episode mapping; this first request is bounded only by limit.
        return _api.request(
            new ApiClient.RequestBuilder<ApiPager<EpisodeMessage>>()
                .get()
                .route("episode_messages")
                .urlParams(ObjectUtil.mapStrings("episode_id", episode.getEpisodeId(), "limit", limit))
                .parser(new ApiResponsePagerParser<>(EpisodeMessageJsonParser.PARSER))
        );
    }

    public Observable<ApiPager<EpisodeMessage>> getEpisodeMessages(Episode episode, int lastId, int limit) {
        // Variant that also sends last_id, alongside episode_id and limit, on the same route.
        return _api.request(
                new ApiClient.RequestBuilder<ApiPager<EpisodeMessage>>()
                        .get()
                        .route("episode_messages")
                        .urlParams(ObjectUtil.mapStrings("episode_id", episode.getEpisodeId(), "last_id", lastId, "limit", limit))
                        .parser(new ApiResponsePagerParser<>(EpisodeMessageJsonParser.PARSER))
        );
    }

    public Observable<EpisodeMessage> postEpisodeMessage(Episode episode, String messageText, String localId) {
        // POSTs to the same episode_messages route that the reads use. episode_id goes in the URL,
        // the text and the caller's local_id go in the body, and the created message is read from
        // the "message" key.
        return _api
                .request(
                        new ApiClient.RequestBuilder<EpisodeMessage>()
                            .post()
                            .route("episode_messages")
                            .urlParams(ObjectUtil.mapStrings("episode_id", episode.getEpisodeId()))
                            .bodyParams(ObjectUtil.mapStrings("text", messageText, "local_id", localId))
                            .parser(new ApiResponseEntityParser<>(EpisodeMessageJsonParser.PARSER, "message"))
                );
    }

    public Observable<Void> deleteEpisodeMessage(EpisodeMessage message) {
        // No parser is set, so the Observable carries no parsed value. Both ids for route
        // episode_message are taken from the message itself.
        return _api
                .request(
                        new ApiClient.RequestBuilder<Void>()
                                .delete()
                                .route("episode_message")
                                .urlParams(ObjectUtil.mapStrings("episode_id", message.getEpisodeId(), "message_id", message.getMessageId()))
                );
    }

    public Observable<ApiPager<EpisodeChapter>> getEpisodeChapters(int episodeId) {
        // limit is passed as the string "100" rather than as an int. This first request, the
        // client and the chapter parser are then handed to ObservableUtil.navigatePager, and its
        // result is returned unchanged.
        final Observable<ApiPager<EpisodeChapter>> request = _api.request(
            new ApiClient.RequestBuilder<ApiPager<EpisodeChapter>>()
                .get()
                .route("episode_chapters")
                .urlParams(ObjectUtil.mapStrings("episode_id", episodeId, "limit", "100"))
                .parser(new ApiResponsePagerParser<>(EpisodeChapterJsonParser.PARSER))
        );

        return ObservableUtil.navigatePager(request, _api, EpisodeChapterJsonParser.PARSER);
    }

    public Observable<Void> reportEpisodeMessage(EpisodeMessage message) {
        // POST with both ids in the URL and no body or parser.
        return _api.request(
            new ApiClient.RequestBuilder<Void>()
                .post()
                .route("report_episode_message")
                .urlParams(ObjectUtil.mapStrings("episode_id", message.getEpisodeId(), "message_id", message.getMessageId()))
        );
    }
    // - Endpoints - End

    // Private API
    private List<String> _stringifyEpisodeExports(EnumSet<EpisodeExport> exports) {
        // The checks are independent, so every member of the set yields one token, in the fixed
        // order of these checks. A set holding only ALL yields the single token episode_all.
        LinkedList<String> include = new LinkedList<>();

        if(exports.contains(EpisodeExport.PROFILE)) {
            include.add("episode_profile");
        }

        if(exports.contains(EpisodeExport.AUTHOR)) {
            include.add("episode_author");
        }

        if(exports.contains(EpisodeExport.SHOW)) {
            include.add("episode_show");
        }

        if(exports.contains(EpisodeExport.STATS)) {
            include.add("episode_stats");
        }

        if(exports.contains(EpisodeExport.SEGMENTS)) {
            include.add("episode_segments");
        }

        if(exports.contains(EpisodeExport.TAGS)) {
            include.add("episode_tags");
        }

        if(exports.contains(EpisodeExport.MEDIA)) {
            include.add("episode_media");
        }

        if(exports.contains(EpisodeExport.STATUS)) {
            include.add("episode_status");
        }

        if(exports.contains(EpisodeExport.VISIBILITY)) {
            include.add("episode_visibility");
        }

        // ALL adds its own token and does not suppress the others, so {ALL, TAGS} gives
        // episode_tags followed by episode_all.
        if(exports.contains(EpisodeExport.ALL)) {
            include.add("episode_all");
        }

        return include;
    }
    // - Private API - END

}
