/*
 * Hosts a PreferencesFragment in the container view. It passes the HomeActivity instance's home
 * feed under "menu_element" and -2 under "position" as the fragment's arguments.
 */
package com.draratro.axnmobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.fragments.PreferencesFragment;

public class SettingsHelperActivity extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_helper);
    Bundle bundle = new Bundle();
    bundle.putSerializable("menu_element", HomeActivity.getInstance().getHomeFeed());
    // Integer.parseInt("-2") yields -2, which is autoboxed to an Integer so it can be stored as a
    // Serializable.
    bundle.putSerializable("position", Integer.parseInt("-2"));
    Fragment fragment = new PreferencesFragment();
    fragment.setArguments(bundle);
    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
  }
}
