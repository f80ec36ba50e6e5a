/*
 * Fetches this app's settings from the API, keeps the latest result in memory and announces it on
 * the event bus. load sends a background GET to the application route with the configured id. It
 * unwraps the "application" object from the answer, stores it and posts LOADED or EXPIRED.
 * getApplication returns null until a load has succeeded.
 */
package com.telmezo.custom.data;

import android.content.Context;
import android.graphics.Color;

import com.telmezo.custom.data.events.DataManagerStateChangeEvent;
import com.telmezo.custom.events.AppEventQueues;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.parsers.JsonParser;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.util.ObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads this custom app's data from the API
 */
@Singleton
public class DataManager {
	private final ApiClient _api;
	private final EventBus _bus;
	/**
	 * Read once from string resources and sent as the application_id query parameter.
	 */
	private final String _applicationId;
	private UserApplication _application;

	@Inject
	public DataManager(Context context, ApiClient api, EventBus bus) {
		_api = api;
		_bus = bus;
		_applicationId = context.getString(R.string.application_id);
	}

	public UserApplication getApplication() {
		return _application;
	}

	/**
	 * Loads the app's data, then posts LOADED, or EXPIRED when the API says the app has expired
	 */
	public void load() {
		_api.request(
			new ApiClient.RequestBuilder<UserApplication>()
				.get()
				.route("application")
				.urlParams(ObjectUtil.mapStrings("application_id", _applicationId))
				.background(true)
				.parser(new ApiResponseEntityParser<>(new JsonParser<UserApplication>() {
					@Override
					public UserApplication parse(JSONObject json) throws JSONException {
						// Color.parseColor and getString throw on a missing or malformed
						// primary_color, which fails the parse. A missing help_email gives null,
						// and a missing expired gives false.
						return new UserApplication(Color.parseColor(json.getString("primary_color")), json.optString("help_email", null), json.optBoolean("expired"));
					}
				}, "application"))
		).subscribe(new DefaultObserver<UserApplication>() {
			@Override
			protected void _onNext(UserApplication application) {
				// Stored before posting, so subscribers reacting to the event can already read it
				// through getApplication.
				_application = application;
				_bus.post(AppEventQueues.DATAMANAGER_STATE_CHANGE, new DataManagerStateChangeEvent(
					application.isExpired() ? DataManagerStateChangeEvent.State.EXPIRED : DataManagerStateChangeEvent.State.LOADED));
			}
		});
	}
}
