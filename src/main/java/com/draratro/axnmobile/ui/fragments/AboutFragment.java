/*
 * Builds the About screen: when its view is created, it records the screen for analytics, marks
 * the about page as current, and fills a text view with the HTML content of the "menu_element"
 * argument. The text takes the home feed's colors when that feed is loaded. Links in the text open
 * inside the app in a web view fragment, and each click is tracked. The options menu is enabled in
 * onCreate but emptied in onCreateOptionsMenu, so this screen shows no menu items.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.AboutPage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class AboutFragment extends Fragment {

  public static final String pageHash = "about";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AnalyticsService.setScreenName(SonyMobileApplication.getContext(), getActivity(), "About");
    HomeActivity.setCurrentPageHash(pageHash);
    View result = inflater.inflate(R.layout.fragment_about, container, false);

    // Without a live home activity there is no brand design to read, so the activity is reloaded
    // and the bare layout is returned with no content set.
    if (HomeActivity.getInstance() == null){
      HomeActivity.reloadInstance(getActivity());
      return result;
    }

    BasicDesign brand = HomeActivity.getInstance().getHomeFeed();
    AboutPage aboutFeed = (AboutPage) getArguments().get("menu_element");

    TextView aboutText = (TextView) result.findViewById(R.id.content);
    // The title and text color are applied only when a home feed is loaded; the content and font
    // are set either way.
    if (brand != null) {
      HomeActivity.applyActionbarDesign(getActivity(), brand, aboutFeed.getTitle(), false);
      aboutText.setTextColor(brand.getTxtColor());

    }

    // Returning true marks the click as handled, so the URL opens only in the in-app web view
    // fragment.
    BetterLinkMovementMethod.linkify(Linkify.ALL, aboutText).setOnLinkClickListener((textView, url) -> {
      HomeActivity.changeFragment(WebViewFragment.newInstance(url), 0);
      AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
              "Internal browser ",
              new ParamWrapper("URL", url));
      return true;
    });

    aboutText.setText(Html.fromHtml(aboutFeed.getContent()));
    aboutText.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());


    return result;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // A constant key and value are written before delegating, so the saved bundle always holds at
    // least one entry.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing removes items added by the activity or by other fragments, so this screen shows no
    // menu.
    menu.clear();
  }
}
