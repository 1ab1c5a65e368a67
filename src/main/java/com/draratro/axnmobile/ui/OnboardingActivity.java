/*
 * Shows a two-column grid of personalization items taken from the HomeActivity instance and lets
 * the user select any of them. When Next is pressed, it sends one request per selected item and
 * then goes home. The adapter calls selected() after each change, and updateButton rescans the
 * data list so Next is enabled only while at least one item is selected. A scroll listener keeps
 * onBoardingPosition at the first visible grid cell, and the back and pause analytics events
 * report that value as the slides count. Skip, back and Next all end in openHome.
 */
package com.draratro.axnmobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.OnboardingAdapter;
import com.draratro.axnmobile.model.PersonalizationItem;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.sptApi.SptAnalytics;
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTPersonalizationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnboardingActivity extends BaseActivity implements OnboardingAdapter.OnboardingListener {

  /**
   * Changes only when the grid's scroll state changes, so it stays at the int default 0 until the
   * first scroll.
   */
  private int onBoardingPosition;

  /**
   * Filled by data() and read by sendPersonalization and updateButton for each item's selected
   * flag.
   */
  private List<PersonalizationItem> data;

  @BindView(R.id.recyclerList)
  RecyclerView recyclerView;

  @BindView(R.id.next) Button next;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    ButterKnife.bind(this);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    // data() runs before the adapter exists. With no personalization items it calls openHome, and
    // the grid gets an empty list.
    recyclerView.setAdapter(new OnboardingAdapter(data(), this));
    // The return value is dropped. The call only registers the scroll listener that keeps
    // onBoardingPosition current.
    getCurrentPosition();
    AnalyticsService.setScreenName(this, this, "Onboarding");
  }

  @OnClick(R.id.next)
  public void next(View view) {
    // The request is built before leaving, so it reflects the selection at the moment of the tap.
    sendPersonalization();
    openHome();
  }

  /**
   * @return current position
   */
  private int getCurrentPosition() {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Takes the adapter index of the top-left visible cell. For example, after scrolling past
        // two full rows of this 2-column grid it is 4.
        onBoardingPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      }
    });
    // Returns the value at the moment of registration, before any scroll has updated it.
    return this.onBoardingPosition;
  }

  @OnClick(R.id.skip)
  public void skip(View view) {
    openHome();
  }

  @Override
  public void onBackPressed() {
    // skip if back pressed
    openHome();
    AnalyticsService.trackEvent(this, "session_start",
        new ParamWrapper("slides count", Integer.toString(onBoardingPosition)));
  }

  private List<PersonalizationItem> data() {
    // getInstance() is dereferenced directly, so a null HomeActivity instance throws a
    // NullPointerException here.
    data = HomeActivity.getInstance().getPersonalization();
    if (data == null || data.isEmpty()) {
      data = new ArrayList<>();
      openHome();
    } else {
      // Sorts the list in place by PersonalizationItem's natural ordering, so the grid shows items
      // in that order.
      Collections.sort(data);
    }
    return data;
  }

  private void sendPersonalization() {
    List<SPTAppInteractionRequest> list = new ArrayList<>();
    for (PersonalizationItem item : data) {
      // Only selected items produce a request. With nothing selected, an empty list is passed to
      // sendInteraction.
      if (item.selected) list.add(new SPTPersonalizationRequest(item));
    }
    SptAnalytics.sendInteraction(list);
  }

  @Override
  public void selected() {
    updateButton();
  }

  private void updateButton() {
    // enabled as soon as at least one item is selected
    boolean anySelected = false;
    for (PersonalizationItem item : data) {
      if (item.selected) {
        anySelected = true;
        break;
      }
    }
    // The scan stops at the first selected item. If none is selected, for example after the last
    // selection is cleared, Next is disabled.
    next.setEnabled(anySelected);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Runs on every pause, not only when onboarding completes, and reports the last scrolled
    // position.
    AnalyticsService.trackEvent(this, "onboarding_done",
            new ParamWrapper("slides count", Integer.toString(onBoardingPosition)),
            new ParamWrapper("screen_name", "Onboarding"));
  }
}
