/*
 * Base activity that publishes its support fragment manager through a static field, opens
 * HomeActivity in place of itself, and logs each back press to analytics after the normal back
 * handling.
 */
package com.draratro.axnmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.services.AnalyticsService;

public class BaseActivity extends AppCompatActivity {


    /**
     * One value for the whole process: each onCreate overwrites it, so it holds the manager of the
     * most recently created BaseActivity.
     */
    private static FragmentManager fragmentManager;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    public static FragmentManager getStaticFragmentManager() {
        return fragmentManager;
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        BaseActivity.fragmentManager = fragmentManager;
    }

    /**
     * Finishing right after the start removes this activity from the back stack, so back from
     * HomeActivity does not return here.
     */
    public void openHome() {
        Intent intent = new Intent(BaseActivity.this, HomeActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "back_clicked");
    }


}
