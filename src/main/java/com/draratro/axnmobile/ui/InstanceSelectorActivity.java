/*
 * Startup screen for choosing a country. If a country code is already saved, it goes straight to
 * SplashActivity, passing on the launch extras. Otherwise it shows a list that CountryListServices
 * fills asynchronously and hides the spinner once the list loads or fails. When location
 * permission is granted, it also gives the adapter the detected country code. Choosing an item
 * enables Next, which stores the chosen code in upper case and opens the splash screen.
 */
package com.draratro.axnmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.InstanceAdapter;
import com.draratro.axnmobile.adapters.SelectedListener;
import com.draratro.axnmobile.model.Country;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.CountryListServices;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.ui.fragments.registration.LocationHandler;

import java.util.List;

import timber.log.Timber;

public class InstanceSelectorActivity extends BaseActivity implements SelectedListener<Country>,
		CountryListServices.Listener {
	private InstanceAdapter instanceAdapter;
	private Country selectedItem;

	@BindView(R.id.recyclerList)
	RecyclerView recyclerView;

	@BindView(R.id.next)
	Button next;

	@BindView(R.id.progress)
	View progress;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a code is saved, initSelector never runs, so the layout and bound views are never
		// set up for this instance.
		if(ApiManager.isSaved("country_code")){
			openSplash();
		} else {
			initSelector();
		}
	}

	private void initSelector() {
		setContentView(R.layout.instance_selector);
		ButterKnife.bind(InstanceSelectorActivity.this);
		instanceAdapter = new InstanceAdapter(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(instanceAdapter);
		// The request is async: either success or onNetworkError later hides the progress view.
		CountryListServices.getCountry(this, this);
		findLocation();
		AnalyticsService.setScreenName(this, this, "Country selector");
	}

	private void findLocation() {
		// If permission is missing, nothing is looked up here; onRequestPermissionsResult calls
		// this again when LocationHandler reports a grant.
		if (LocationHandler.permission(this)) {
			getLocation();
			AnalyticsService.trackEvent(this, "permission_request",
					new ParamWrapper(
							"permission", "granted"));
		} else {
			AnalyticsService.trackEvent(this, "permission_request",
					new ParamWrapper(
							"permission", "denied"));
		}
	}

	private void getLocation() {
		// Only the country code of the resolved address is used; it goes to the adapter.
		LocationHandler.currentAddress(this, address ->
			instanceAdapter.setCountryCode(address.getCountryCode()));
	}

	private void openSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		Timber.d("Instance: " +getIntent().getStringExtra("click_action"));
		// Copies the launch extras so that whatever started this activity still reaches
		// SplashActivity.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
			Timber.d("Instance: " + getIntent().getExtras().toString());
		}
		startActivity(intent);
		// Finishing takes the selector off the back stack, so Back from the splash screen does not
		// return here.
		finish();
	}

	@Override
	public void itemSelected(Country selectedItem) {
		this.selectedItem = selectedItem;
		// A null selection disables Next, and next() depends on this because it dereferences
		// selectedItem, e.g. abbr "us" is stored as "US".
		next.setEnabled(selectedItem != null);
		AnalyticsService.trackEvent(this, "country_selected",
				new ParamWrapper(
						"country_selected", selectedItem != null ? selectedItem.abbr.toUpperCase() : null),
				new ParamWrapper(
						"screen_name", "Country selector"));
	}

	@OnClick(R.id.next)
	public void next(View v) {
		ApiManager.getInstance().setCountryCode(selectedItem.abbr.toUpperCase());
		openSplash();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		if (LocationHandler.permissionResult(requestCode, permissions,
				grantResults))
			findLocation();

		// The base class still receives the result after the location check has run.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void success(List<Country> countries) {
		instanceAdapter.setData(countries);
		hideProgress();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onNetworkError(NetworkResponse error) {
		hideProgress();
	}
}
