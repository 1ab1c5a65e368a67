/*
 * Binds four child views found under a source view onto the SonyEditText's fields, and unbind
 * clears them again. Construction looks up each view by id and required type, so a missing or
 * wrong-typed child fails right there rather than on first use.
 */
package com.draratro.axnmobile.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class SonyEditText_ViewBinding implements Unbinder {
  private SonyEditText target;

  @UiThread
  public SonyEditText_ViewBinding(SonyEditText target) {
    this(target, target);
  }

  @UiThread
  public SonyEditText_ViewBinding(SonyEditText target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edittext_field, "field 'mEditText'", EditText.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.edittext_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'mDescription'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.edittext_error, "field 'mError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SonyEditText target = this.target;
    // Unbinding is allowed once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mError = null;
  }
}
