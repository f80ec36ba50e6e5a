/*
 * Binds AcceptTosUpdateActivity's toolbar by id with findRequiredViewAsType, which fails when the
 * view is missing or is not a Toolbar. unbind clears the field and the target, so a second unbind
 * throws.
 */
package com.telmezo.custom.tos;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telmezo.custom.prod.app_c_47678.R;

public class AcceptTosUpdateActivity_ViewBinding implements Unbinder {
  private AcceptTosUpdateActivity target;

  public AcceptTosUpdateActivity_ViewBinding(AcceptTosUpdateActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.tos_toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AcceptTosUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
  }
}
