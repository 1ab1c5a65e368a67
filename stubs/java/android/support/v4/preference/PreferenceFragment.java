// Stand-in for android.support.v4.preference.PreferenceFragment (third-party android-support-v4-preferencefragment,
// not served here): a support Fragment that inflates a preference XML with the framework PreferenceManager and
// shows the resulting PreferenceScreen in a ListView. The preferences read and write the default
// SharedPreferences, and a click on a list item goes to Preference.performClick through the screen.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden framework constructor (public in android-all); it uses the default SharedPreferences.
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes preference dialogs still open (package-private in the framework).
        try {
            Method dispatch = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            dispatch.setAccessible(true);
            dispatch.invoke(mPreferenceManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the preferences of the XML to the current screen (a new screen the first time). */
    public void addPreferencesFromResource(int preferencesResId) {
        // Hidden framework method (public in android-all).
        mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
        if (mList != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        if (mPreferenceScreen == null) {
            return null;
        }
        return mPreferenceScreen.findPreference(key);
    }
}
