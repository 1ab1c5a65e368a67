/*
 * Shows the URL given to newInstance in a JavaScript-enabled WebView, with a progress bar and a
 * share button. newInstance stores the link in the arguments; onCreateView inflates and binds the
 * views, and onViewCreated loads the link and then wires the back key, the chrome client and the
 * share action. Page titles go to HomeActivity's action bar, and progress drives the bar until the
 * page is complete. onDestroy releases the WebView.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;

public class WebViewFragment extends BaseSubpageFragment {

    /**
     * Argument key written by newInstance and read both when loading and when sharing.
     */
    private static final String URL = "url";

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.share_button)
    FloatingActionButton mShare;

    @BindView(R.id.webview_progress)
    ProgressBar mProgress;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        // Fills the three @BindView fields; every later use of them depends on this call.
        ButterKnife.bind(this, view);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mProgress.setProgress(0);
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports.
        mProgress.setMax(100);
        mProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.primaryColor)));

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // getArguments is non-null only when the fragment was built through newInstance.
        mWebView.loadUrl(getArguments().getString(URL));
        backPressed();
        setWebViewChromeParams();
        shareUrl();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every options menu item, so no menu actions show on this page.
        menu.clear();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after destroy makes a repeated onDestroy skip the destroy call.
        if (mWebView != null) {

            mWebView.destroy();
            mWebView = null;
        }
    }


    public static WebViewFragment newInstance(String link) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, link);
        fragment.setArguments(args);
        return fragment;
    }


    private void shareUrl() {

        mShare.setOnClickListener(view -> {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The subject is whatever the action bar shows at click time, usually the page title
            // set by onReceivedTitle.
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, HomeActivity.getActionbarTitle().getText());
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getArguments().get(URL).toString());
            startActivity(shareIntent);
        });
    }


    private void backPressed()
    {
        mWebView.setOnKeyListener((view, keyCode, keyEvent) -> {

            // Every non-down event, for any key, is consumed here, so the back handling below runs
            // once per press, on key down.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Browser history is walked first; only with no history left does the back press
                // go to the host, which must be a HomeActivity for the cast to work.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                else {
                    ((HomeActivity) getActivity()).onBackPressed();
                }
                return true;
            }

            // Other keys on key down pass through to the WebView.
            return false;
        });
    }


    private void setWebViewChromeParams()
    {
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the action bar keeps its previous title.
                if (!TextUtils.isEmpty(title)) {
                    HomeActivity.setActionbarTitle(title, true);
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);

                // For example, 40 shows the bar at 40 percent, while 100 hides it until the next
                // load reports a lower value.
                if (newProgress == 100) {
                    mProgress.setVisibility(View.GONE);
                }
                else {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
