/*
 * Base for screens whose views are driven by a Presenter. The subclass supplies the presenter in
 * onCreate, and each time the content changes the presenter is bound to the root content view. The
 * presenter is unbound before the activity is destroyed, and each resume logs the subclass's
 * screen name.
 */
package com.telmezo.custom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.telmezo.custom.common.Presenter;

/**
 * A screen driven by a presenter, which is bound to the content view once it is set
 */
public abstract class BaseActivity extends AppCompatActivity {
	private Presenter _presenter;

	protected abstract Presenter onCreatePresenter();

	protected abstract String _getAnalyticsScreenName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_presenter = onCreatePresenter();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs after setContentView, so the views exist when ButterKnife binds them. Subclasses
		// must set their content after super.onCreate, so that _presenter is already set.
		_presenter.bind(findViewById(android.R.id.content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Analytics", "Screen " + _getAnalyticsScreenName());
	}

	@Override
	protected void onDestroy() {
		_presenter.unbind();
		super.onDestroy();
	}
}
