/*
 * Binds AcceptTosUpdatePresenter's web view by id with findRequiredViewAsType, which fails when
 * the view is missing or is not a WebView. unbind clears the field and the target, so a second
 * unbind throws.
 */
package com.telmezo.custom.tos;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telmezo.custom.prod.app_c_47678.R;

public class AcceptTosUpdatePresenter_ViewBinding implements Unbinder {
  private AcceptTosUpdatePresenter target;

  public AcceptTosUpdatePresenter_ViewBinding(AcceptTosUpdatePresenter target, View source) {
    this.target = target;

    target._webview = Utils.findRequiredViewAsType(source, R.id.tos_webview, "field '_webview'", WebView.class);
  }

  @Override
  public void unbind() {
    AcceptTosUpdatePresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._webview = null;
  }
}
