/*
 * Copies the WebViewFragment's three views out of its inflated layout into the fragment's fields
 * by id, and unbind sets those fields back to null.
 */
package com.draratro.axnmobile.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted field name appears in
    // that error.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mShare = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'mShare'", FloatingActionButton.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.webview_progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // Because target is cleared at the next line, a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mShare = null;
    target.mProgress = null;
  }
}
