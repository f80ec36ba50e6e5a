/*
 * Blocking screen shown when the logged user has updated terms to accept; the page itself is
 * handled by AcceptTosUpdatePresenter. The back button does nothing, so the activity ends only
 * through finish calls driven by three bus queues: a logged-user update with no pending terms URL,
 * a logout, or the data manager reaching EXPIRED. The toolbar menu offers help through a support
 * email and logout. All subscriptions are made in onCreate and disposed together in onDestroy.
 */
package com.telmezo.custom.tos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telmezo.custom.Application;
import com.telmezo.custom.BaseActivity;
import com.telmezo.custom.common.Presenter;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.data.events.DataManagerStateChangeEvent;
import com.telmezo.custom.events.AppEventQueues;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.custom.support.CustomAppSupportManager;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.AuthStateChangeEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.LoggedUserUpdatedEvent;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.rx.RxSchedulers;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class AcceptTosUpdateActivity extends BaseActivity {

	// Bus
	@Inject EventBus _bus;
	private Disposable _busSubscription;

	// Component
	@Inject DataManager _dataManager;
	@Inject UserManager _userManager;
	@Inject CustomAppSupportManager _supportManager;
	
	// UI references
	@BindView(R.id.tos_toolbar) Toolbar _toolbar;
	
	/**
	 * Create the presenter
	 */
	@Override
	protected Presenter onCreatePresenter() {
		return new AcceptTosUpdatePresenter();
	}
	
	/**
	 * On create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inject dependencies
		Application.injector().inject(this);
		
		// Init the view
		setContentView(R.layout.tos_activity);
		// Binding must follow setContentView so that tos_toolbar exists, and must come before
		// setSupportActionBar, which reads _toolbar.
		ButterKnife.bind(this);
		
		// Configure the toolbar
		setSupportActionBar(_toolbar);
		// The up arrow is hidden to match the blocked back button. The three queue subscriptions
		// below are grouped in one CompositeDisposable so that a single dispose ends them all.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Subscribe to events
		_busSubscription =
			new CompositeDisposable(
				_bus.queue(EventQueues.LOGGED_USER_UPDATE)
					.observeOn(RxSchedulers.mainThread())
					.subscribe(new HandleLoggedUserUpdate()),
				_bus.queue(EventQueues.AUTH_STATUS_CHANGE)
					.observeOn(RxSchedulers.mainThread())
					.subscribe(new HandleAuthStateChange()),
				_bus.queue(AppEventQueues.DATAMANAGER_STATE_CHANGE)
					.observeOn(RxSchedulers.mainThread())
					.subscribe(new HandleDataManagerStateChange()));
	}

	/**
	 * On destroy
	 */
	@Override
	protected void onDestroy() {

		// Un-subscribe from events
		if(_busSubscription!= null) {
			// Disposing the composite cancels all three queue subscriptions at once, so no handler
			// calls finish on a destroyed activity.
			_busSubscription.dispose();
			_busSubscription = null;
		}

		super.onDestroy();
	}

	/**
	 * Handle creating options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu instance
		getMenuInflater().inflate(R.menu.menu_accept_terms, menu);
		
		// Update the visibility of actions
		menu.findItem(R.id.action_logout).setVisible(_userManager.isUserLogged());
		// Visibility is evaluated when the menu is created. Help shows only when the application
		// is known and has a help email; logout shows only for a logged user.
		menu.findItem(R.id.action_help).setVisible(
			_dataManager.getApplication() != null &&
			_dataManager.getApplication().getHelpEmail() != null);
		
		return true;
	}

	/**
	 * Handle options item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
			case R.id.action_help:
				// The support email intent is built on the io scheduler, and the chooser is
				// started on the main thread.
				_supportManager.createSupportEmailIntent()
					.subscribeOn(RxSchedulers.io())
					.observeOn(RxSchedulers.mainThread())
					.subscribe(new DefaultObserver<Intent>() {
						@Override protected void _onNext(Intent intent) {
							startActivity(
								Intent.createChooser(
									intent,
									getResources().getString(R.string.support_title)));
					}});
				return true;
			case R.id.action_logout:
				// Logout does not close the screen here; closing happens when the LOGOUT event
				// reaches HandleAuthStateChange.
				_userManager.logout();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Get the analytics screen name
	 */
	@Override protected String _getAnalyticsScreenName() {
		return "/accept-terms";
	}
	
	/**
	 * Do not allow going back
	 */
	@Override public void onBackPressed() {}

	/**
	 * Handle the DataManager state change
	 */
	private class HandleDataManagerStateChange extends DefaultConsumer<DataManagerStateChangeEvent> {
		@Override protected void _accept(DataManagerStateChangeEvent event) {
			// Only EXPIRED closes the screen; other data manager states are ignored.
			switch(event.getState()) {
				case EXPIRED:
					finish();
					break;
			}
		}
	}
	
	/**
	 * Handle user logout
	 */
	private class HandleAuthStateChange extends DefaultConsumer<AuthStateChangeEvent> {
		@Override protected void _accept(AuthStateChangeEvent event) {
			if(event.getState() == AuthStateChangeEvent.State.LOGOUT) {
				finish();
			}
		}
	}
	
	/**
	 * Handle logged user update
	 */
	private class HandleLoggedUserUpdate extends DefaultConsumer<LoggedUserUpdatedEvent> {
		@Override protected void _accept(LoggedUserUpdatedEvent event) {
			// Close once there are no terms left to accept
			if(event.getUser().getAcceptLatestTosUrl() == null) {
				finish();
			}
		}
	}
}
