/*
 * Loads the signed-in user's latest-terms page in a WebView, and asks UserManager to reload the
 * user after each page finishes. Any acceptance made on the page is then picked up. Injection runs
 * in onBind, before _userManager is first read.
 */
package com.telmezo.custom.tos;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmezo.custom.Application;
import com.telmezo.custom.common.Presenter;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.data.managers.UserManager;

import javax.inject.Inject;

import butterknife.BindView;

/**
 * Shows the user's updated terms; the user is reloaded after each page, which may accept them
 */
public class AcceptTosUpdatePresenter extends Presenter {
	@Inject UserManager _userManager;

	@BindView(R.id.tos_webview) WebView _webview;

	@Override
	protected void onBind() {
		Application.injector().inject(this);
		_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				_userManager.reload();
			}
		});
		_webview.loadUrl(_userManager.getUser().getAcceptLatestTosUrl());
	}
}
