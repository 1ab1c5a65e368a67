/*
 * Shows a paged set of onboarding tips from the HomeActivity instance, with a badge view following
 * the pager. It picks the SystemApp or PlayStore list depending on Utilities.isExclusive() and
 * sorts it. The Done button slides in on the last page and slides out when the user leaves it.
 * Back, Done, a permission result and missing data all go through onBackPressed, which opens
 * OnboardingActivity and finishes. onCreate marks the tips as shown through
 * SharedPreferencesManager before any page is viewed.
 */
package com.draratro.axnmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.OnboardingPagerAdapter;
import com.draratro.axnmobile.model.Onboarding;
import com.draratro.axnmobile.model.OnboardingItem;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.ui.util.pager.PageTransformer;
import com.draratro.axnmobile.ui.util.pager.PagerBageView;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Onboarding
 */
@SuppressWarnings({"SameParameterValue", "Convert2Diamond"})
public class TipsAndTricksActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
  // onPageSelected uses it to find the index of the last page.
  private OnboardingPagerAdapter adapter;

  @BindView(R.id.pager) ViewPager pager;

  @BindView(R.id.badge_view) PagerBageView badgeView;

  @BindView(R.id.done) Button done;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tips_and_tricks);
    ButterKnife.bind(this);
    // data() never returns null. It may already have moved on and then yields an empty list.
    adapter = new OnboardingPagerAdapter(pager, data());
    pager.setAdapter(adapter);
    pager.setPageTransformer(true, new PageTransformer());
    // Runs after setAdapter so the pager already has its adapter when the badge reads it.
    badgeView.initFromPager(pager);
    pager.addOnPageChangeListener(this);
    // Set on every create, even when data() has already navigated away.
    SharedPreferencesManager.setTipsAndTricksShowed(true);
  }

  private List<OnboardingItem> data() {
    // if we are running on any exclusive device then get onboarding data for system app
    // else get onboarding data for play store
    List<OnboardingItem> data;
    Onboarding onboarding = null;
    try {
      // A missing HomeActivity instance makes this throw, and the screen moves on.
      onboarding = HomeActivity.getInstance().getOnboarding();
    } catch (Exception e) {
      onBackPressed();
      finish();
      return new ArrayList<OnboardingItem>();
    }
    // A null onboarding leaves data null, which falls into the empty-list case below.
    if (onboarding != null)
      data = Utilities.isExclusive() ? onboarding.SystemApp : onboarding.PlayStore;
    else
      data = null;

    // A missing or empty list navigates away at once but still returns an empty list, so the
    // adapter can be built.
    if (data == null || data.isEmpty()) {
      data = new ArrayList<OnboardingItem>();
      onBackPressed();
      finish();
    } else {
      // Sorts in place by OnboardingItem's natural ordering, which fixes the page order.
      Collections.sort(data);
    }
    // The page listener is added after this runs, so a single page would otherwise never show
    // Done.
    if (data.size() == 1) done.setVisibility(View.VISIBLE);
    return data;
  }


  @Override
  public void onBackPressed() {
    // skip if back pressed; the personalisation comes next, which then opens home
    startActivity(new Intent(this, OnboardingActivity.class));
    // finish keeps the tips screen from remaining behind OnboardingActivity.
    finish();
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {
  }

  @Override
  public void onPageSelected(int position) {
    // With 4 pages, position 3 slides Done up from 100 pixels below. Moving back to position 2
    // then slides it down again.
    if (position == adapter.getCount() - 1) {
      final TranslateAnimation animation = new TranslateAnimation(0, 0, 100, 0);
      animation.setDuration(300L);
      done.startAnimation(animation);
      done.setVisibility(View.VISIBLE);
    } else if (done.getVisibility() == View.VISIBLE) {
      final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 100);
      animation.setDuration(300L);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Hidden at the end rather than the start, so the button stays drawn while it slides
          // out. INVISIBLE keeps its layout space.
          done.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      done.startAnimation(animation);
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any permission result, granted or not, moves on to the next screen.
    onBackPressed();
    finish();
  }

  @OnClick(R.id.done)
  public void skip(View view) {
    onBackPressed();
    finish();
  }
}
