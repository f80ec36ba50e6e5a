/*
 * Builds the account requests: token grants, fetching the current user, blocking a user, and
 * obtaining a single sign-on redirect. Each grant method posts the app's client id and secret,
 * plus grant-specific fields, to the oauth_token route and parses the response as an ApiToken,
 * with an OAuth error parser. getMe can then be called with the returned token. Booleans are sent
 * as the strings true and false, because all parameters go through string maps.
 */
package com.telmezo.data.repositories;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.ApiApplication;
import com.telmezo.data.models.AuthSSO;
import com.telmezo.data.models.User;
import com.telmezo.data.parsers.ApiErrorOauthJsonParser;
import com.telmezo.data.parsers.ApiTokenJsonParser;
import com.telmezo.data.parsers.AuthSSOJsonParser;
import com.telmezo.data.parsers.UserJsonParser;
import com.telmezo.data.util.ObjectUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

import java.util.HashMap;

@Singleton
public class UserRepository {
    private final ApiClient _api;
    private final ApiApplication _apiApplication;


    // Initialization
    @Inject
    public UserRepository(ApiClient api, ApiApplication apiApplication) {
        _api = api;
        _apiApplication = apiApplication;
    }
    // - Initialization - End


    // Endpoints
    public Observable<ApiToken> authenticateWithCredentials(String username, String password) {
        // Password grant; like every grant here, it asks for scope "basic telmezo".
        HashMap<String, String> bodyParams = ObjectUtil.mapStrings(
            "client_id", _apiApplication.getClientId(),
            "client_secret", _apiApplication.getClientSecret(),
            "grant_type", "password",
            "username", username,
            "password", password,
            "scope", "basic telmezo"
        );

        // Failures are read with ApiErrorOauthJsonParser, so a rejected grant is parsed in the
        // OAuth error format.
        return _api
                .request(
                        new ApiClient.RequestBuilder<ApiToken>()
                                .post()
                                .route("oauth_token")
                                .bodyParams(bodyParams)
                                .parser(ApiTokenJsonParser.PARSER)
                                .errorParser(ApiErrorOauthJsonParser.PARSER)
                );
    }

    public Observable<ApiToken> authenticateWithFacebook(String accessToken, boolean termsAccepted) {
        // Exchanges an access token from an external sign-in for an app token under its own grant
        // type. terms_accepted is passed through from the caller as true or false.
        HashMap<String, String> bodyParams = ObjectUtil.mapStrings(
                "client_id", _apiApplication.getClientId(),
                "client_secret", _apiApplication.getClientSecret(),
                "grant_type", "urn:telmezo:oauth2:grant-type:facebook",
                "access_token", accessToken,
                "scope", "basic telmezo",
                "terms_accepted", termsAccepted ? "true" : "false"
        );

        return _api
                .request(
                        new ApiClient.RequestBuilder<ApiToken>()
                                .post()
                                .route("oauth_token")
                                .bodyParams(bodyParams)
                                .parser(ApiTokenJsonParser.PARSER)
                                .errorParser(ApiErrorOauthJsonParser.PARSER)
                );
    }

    public Observable<ApiToken> authenticateWithTwitter(String token, String tokenSecret, boolean termsAccepted) {
        // Same exchange, but for a token and token secret pair, each under its own body field.
        HashMap<String, String> bodyParams = ObjectUtil.mapStrings(
                "client_id", _apiApplication.getClientId(),
                "client_secret", _apiApplication.getClientSecret(),
                "grant_type", "urn:telmezo:oauth2:grant-type:twitter",
                "token", token,
                "token_secret", tokenSecret,
                "scope", "basic telmezo",
                "terms_accepted", termsAccepted ? "true" : "false"
        );

        return _api
                .request(
                        new ApiClient.RequestBuilder<ApiToken>()
                                .post()
                                .route("oauth_token")
                                .bodyParams(bodyParams)
                                .parser(ApiTokenJsonParser.PARSER)
                                .errorParser(ApiErrorOauthJsonParser.PARSER)
                );
    }

    public Observable<ApiToken> authenticateWithSignup(String fullname, String email, String password) {
        // Signup creates the account and returns a token in one call. terms_accepted is always
        // sent as true here, so callers must have obtained acceptance before calling.
        HashMap<String, String> bodyParams = ObjectUtil.mapStrings(
                "client_id", _apiApplication.getClientId(),
                "client_secret", _apiApplication.getClientSecret(),
                "grant_type", "urn:telmezo:oauth2:grant-type:signup",
                "fullname", fullname,
                "email", email,
                "password", password,
                "scope", "basic telmezo",
                "terms_accepted", "true"
        );

        return _api
                .request(
                        new ApiClient.RequestBuilder<ApiToken>()
                                .post()
                                .route("oauth_token")
                                .bodyParams(bodyParams)
                                .parser(ApiTokenJsonParser.PARSER)
                                .errorParser(ApiErrorOauthJsonParser.PARSER)
                );
    }

    public Observable<User> getMe(ApiToken token) {
        // Sends the given token explicitly through auth, so a token just returned by one of the
        // grant methods can be used directly. This is the only request in this class marked
        // background(true).
        return _api
                .request(
                        new ApiClient.RequestBuilder<User>()
                                .get()
                                .route("me")
                                .background(true)
                                .parser(new ApiResponseEntityParser<>(UserJsonParser.PARSER, "user"))
                                .auth(token)
                );
    }

    public Observable<Void> blockUser(User user, User blockedUser) {
        // PUT with the acting user's id and the blocked user's id in the URL. With no parser set,
        // no parsed value is emitted.
        return _api
                .request(
                        new ApiClient.RequestBuilder<Void>()
                                .put()
                                .route("blocked_user")
                                .urlParams(ObjectUtil.mapStrings("user_id", user.getUserId(), "blocked_id", blockedUser.getUserId()))
                );
    }

    public Observable<AuthSSO> authenticateUrl(String redirectUrl) {
        // Posts the redirect URL and reads the "sso" object from the response. Unlike the grants,
        // it sends no client credentials or scope.
        return _api
                .request(
                        new ApiClient.RequestBuilder<AuthSSO>()
                                .post()
                                .route("oauth_redirect")
                                .bodyParams(ObjectUtil.mapStrings("redirect", redirectUrl))
                                .parser(new ApiResponseEntityParser<>(AuthSSOJsonParser.PARSER, "sso"))
                );
    }
    // - Endpoints - End
}
