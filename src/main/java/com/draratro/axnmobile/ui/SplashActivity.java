/*
 * Decides where the app goes at launch. Each onStart checks connectivity, then asks
 * VersionCheckServices for the required version. requiredVersion either shows an update-or-exit
 * dialog or asks InstanceService for the instance, and handleInstance stores that instance in
 * HomeActivity and calls moveToHome. moveToHome forwards a page link or schedule item from the
 * launching intent to HomeActivity; otherwise it opens HomeActivity or TipsAndTricksActivity
 * depending on the tips-shown preference. When offline, or when error() is called, a retry dialog
 * repeats the connectivity check, and a flag set by onNetworkError stops moveToHome from
 * navigating.
 */
package com.draratro.axnmobile.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.InstanceService;
import com.draratro.axnmobile.services.InstanceServiceListener;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.RegistrationIntentService;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.VersionCheckServices;
import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.ui.view.SonyDialog;
import com.draratro.axnmobile.utils.Utilities;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

import timber.log.Timber;

/**
 * check instance
 */
public class SplashActivity extends BaseActivity implements InstanceServiceListener,
        VersionCheckServices.Listener {
  public static final String BUNDLE_KEY_GCM_TOPIC = "gcm-topic";

  @BindView(R.id.splashScreenBackground) ImageView splashScreenBackground;

  @BindView(R.id.debugInfo) TextView debugInfo;

  private InstanceService instanceService;

  /**
   * Set only when onCreate finds a HomeActivity instance already present. It makes handleInstance
   * ignore later results.
   */
  private boolean initialized;

  /**
   * Reset on each onStart and set by onNetworkError. While it is true, moveToHome does nothing.
   */
  private boolean errorOccured = false;

  private CompositeDisposable mCompositedisposable;

  /**
   * constructor
   */
  public SplashActivity() {
    // Created with the activity and cleared in onDestroy.
    this.mCompositedisposable = new CompositeDisposable();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Clears a failure from an earlier start so a restarted activity can navigate again.
    errorOccured = false;
    // A new InstanceService is created on every start, and onStop cancels its content requests.
    instanceService = new InstanceService(this, this, true);
    checkNetworkConnected();
  }

  private void checkNetworkConnected() {
    // When connected, the flow continues in requiredVersion or error(); otherwise the retry dialog
    // is shown.
    if (NetworkStatusService.getInstance(this).isConnected()) {   // if connected to internet
      VersionCheckServices.getVersion(this, this);
    } else {
      showInternetDialog();
    }
  }

  private void showInternetDialog() {
    String description = HomeActivity.getTranslation(this, R.string.no_internet_dialog_description,
            "no_internet_dialog_description_key");
    String title = HomeActivity.getTranslation(this, R.string.no_internet_dialog_title,
            "no_internet_dialog_title_key");
    String buttonText = HomeActivity.getTranslation(this, R.string.no_internet_dialog_try_again,
            "no_internet_dialog_try_again_key");

    // Tapping retry reruns checkNetworkConnected, which shows a new dialog if the device is still
    // offline.
    SonyDialog dialog = SonyDialog.Companion.newInstance(R.drawable.ic_synchronize_warning, title, description, buttonText,
            () -> {
                checkNetworkConnected();
                return Unit.INSTANCE;
            },
            true);
    dialog.show(getSupportFragmentManager(), "");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Cancels HTTP requests tagged with this activity, then any content requests from the current
    // InstanceService.
    HTTPService.getInstance(this).cancelRequestbyTag(this);
    if (instanceService != null) {
      instanceService.cancelContentRequests();
    }
  }

  /**
   * onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Timber.d("splashactivity lifecycle onCreate");
    super.onCreate(savedInstanceState);

    if (Utilities.isPhone(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    // With an existing instance, the layout, binding and splash image are skipped and navigation
    // happens at once.
    if (HomeActivity.getInstance() != null) {
      Timber.d("HomeActivity inited, movetohome");
      initialized = true;
      moveToHome();
      return;
    }
    // setContentView must come before ButterKnife.bind so the bound views exist.
    setContentView(R.layout.activity_splash);
    ButterKnife.bind(this);
    debugInfo.setVisibility(View.GONE);
    //loading previous splash image to view immediately
    if (SharedPreferencesManager.getSplashImageUrl().length() != 0) {
      Utilities.loadFromCache(this,
              SharedPreferencesManager.getSplashImageUrl(),
              splashScreenBackground);
    }
  }

  /**
   * onHandleInstance
   */
  @Override
  public void handleInstance(final Instance instance) {
    if (initialized) {
      return;
    }
    Timber.d("fcm reg service start...");
    // Subscribes to the instance's topic ID before the instance is stored and navigation starts.
    RegistrationIntentService.subscribeTopic(instance.getTopicID());
    HomeActivity.setInstance(instance);

    // All stored filters are dropped each time a new instance is handled.
    SharedPreferencesManager.dropAllStoredFilter(SplashActivity.this);

    if (instance.getSplashScreenImage() != null) {
      // Fetches the new instance's splash image URL. The listener below only logs load failures.
      Utilities.fetch(this, instance.getSplashScreenImage().getUrl());
      Utilities.downloadImageFromUrl(this)
              .listener((picasso, uri, e) -> Timber.d("Failed to load image "
                      + String.valueOf(e)));
    }
    moveToHome();
  }

  /**
   * onHandleInstanceError
   */
  @Override
  public void handleInstanceError() {
    try {
      // findViewById returns null when onCreate skipped setContentView, and the catch absorbs the
      // resulting exception.
      findViewById(R.id.progress).setVisibility(View.GONE);
    } catch (Exception ex) {
      Timber.d(ex);
    }
  }

  /**
   * onNoInstanceFound
   */
  @Override
  public void noInstanceFound() {
    // Clears the country code before the user picks an instance.
    ApiManager.getInstance().setCountryCode(null);
    startActivity(new Intent(this, InstanceSelectorActivity.class));
    finish();
  }

  /**
   * Redirects the user to the home page, or to the tips and tricks screen if not shown yet.
   */
  private void moveToHome() {
    // After a recorded network error no branch runs, and the splash screen stays open.
    if (!errorOccured) {
      Intent intent = new Intent(this, HomeActivity.class);

      //If we have gcm request or deep link request we will immediately send it to homepage
      if (getIntent().getExtras() != null
              && (getIntent().hasExtra("pageLink")
              || getIntent().hasExtra("schedule-item"))) {
        Timber.d("Splash: " + getIntent().getExtras().toString());

        if (getIntent().hasExtra("pageLink")) {
          intent.putExtra("pageLink", getIntent().getSerializableExtra("pageLink"));
        }

        if (getIntent().hasExtra("schedule-item")) {
          intent.putExtra("schedule-item",
                  (ScheduleItem) getIntent().getSerializableExtra("schedule-item"));
        }

        startActivity(intent);
        finish();
      } else if (SharedPreferencesManager.isTipsAndTrickShowed()) {
        startActivity(intent);
        finish();
      } else {
        startActivity(new Intent(this, TipsAndTricksActivity.class));
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    if (mCompositedisposable != null) {
      mCompositedisposable.clear();
    }
    super.onDestroy();
  }

  @Override
  public void onNetworkError(NetworkResponse error) {
    Timber.e("Network error: " + error);
    errorOccured = true;
  }

  @Override
  public void requiredVersion(VersionCheckServices.Data data) {
    // A reported version above 2232, for example 2233, shows the dialog. A value of 2232 or lower
    // requests the instance with getInstance(true).
    if (data.version > 2232) {
      SonyDialog dialog = SonyDialog.Companion.newInstance(R.drawable.ic_alert,
              HomeActivity.getTranslation(this, R.string.outdated_app, "outdated_app"),
              HomeActivity.getTranslation(this, R.string.outdated_app_description,
                      "outdated_app_description"),
              HomeActivity.getTranslation(this, R.string.update, "update"),
              HomeActivity.getTranslation(this, R.string.exit, "exit"),
              () -> {
                // Opens the app's store page for this package name, clears the stored instance and
                // closes the splash screen.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                HomeActivity.setInstance(null);
                finish();
                return Unit.INSTANCE;
              },
              () -> {
                // Exit clears the stored instance and closes the splash screen without opening the
                // store.
                HomeActivity.setInstance(null);
                finish();
                return Unit.INSTANCE;
              }, false);
      dialog.setLayout(R.layout.fragment_dialog_vertical).show(getSupportFragmentManager(), "");
    } else
      instanceService.getInstance(true);
  }

  @Override
  public void error() {
    showInternetDialog();
  }

}
