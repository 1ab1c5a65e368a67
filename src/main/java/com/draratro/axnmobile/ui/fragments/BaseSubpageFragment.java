/*
 * Base fragment for content subpages that gates content behind an age-restriction dialog, wires a
 * share button, moves a pager in response to activity results and keeps the action bar in step
 * with the back stack. onCreateView registers a back stack listener and onDestroyView removes that
 * same instance, so the two calls must stay paired. The age dialog is guarded by a shared
 * visibility flag, and is deferred through a second flag when the fragment is not yet attached.
 * The playlist helpers lock on this fragment and delegate to the shared playlist service.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.ContentSubpageAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.AgeRestrictionService;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.VideoPlaylistService;
import com.draratro.axnmobile.ui.DynamicHeightViewPager;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.ArrayList;

import timber.log.Timber;

public class BaseSubpageFragment extends Fragment {

    /**
     * Key under which a returned result Intent carries the pager index to jump to, read in
     * onActivityResult.
     */
    public static final String BUNDLE_KEY_POSITION = "pos";
    /**
     * This key and the own-related key store the two related-content lists in onSaveInstanceState,
     * only when a pager exists.
     */
    public static final String BUNDLE_KEY_GENERAL_RELATED = "general-related";
    public static final String BUNDLE_KEY_OWN_RELATED = "own-related";
    /**
     * Saved pager index, written from pager.getCurrentItem() when the fragment state is saved.
     */
    public static final String BUNDLE_KEY_PAGER_POSITION = "pager-pos";
    public static final String RATING_TAG = "18+";


    /**
     * Set when the dialog is requested while the fragment is not added; nothing in this class
     * clears or reads it back.
     */
    protected boolean showAgeRestrictionDialogOnResume;
    /**
     * Prevents a second dialog from stacking; it becomes true after show() and returns to false
     * only through the positive button.
     */
    protected boolean ageRestrictionDialogIsVisible;
    protected BasicDesign design;
    protected LayoutInflater inflater;
    protected View mainView;
    protected ArrayList<GeneralContentWrapper> generalTypeRelatedContents;
    protected ArrayList<GeneralContentWrapper> ownTypeRelatedContents;
    protected ContentSubpageAdapter adapter;
    protected AbsListView listView;
    protected DynamicHeightViewPager pager;
    protected FragmentStatePagerAdapter pagerAdapter;
    protected int savedPagerPos = -1;
    /**
     * Kept as a field so onDestroyView can unregister exactly the instance that onCreateView
     * registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;
    protected FloatingActionButton shareButton;
    protected View loadingText;
    protected View relatedSeparator;


    public BaseSubpageFragment() {
        // Uses the application context because the constructor runs before the fragment has any
        // activity.
        this.inflater = LayoutInflater.from(SonyMobileApplication.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Returns at once if a dialog is already up, shows the overlay and a non-cancelable dialog
     * when attached, and otherwise only records that it is pending.
     */
    protected void showAgeRestrictionDialog() {
        Timber.d("showAgeRestrictionDialog...");
        if(ageRestrictionDialogIsVisible){
            return;
        }

        if(this.isAdded()) {

            // The overlay covers the content behind the dialog; a missing mainView or overlay is
            // logged and the dialog is still shown.
            try {
                View overlay = mainView.findViewById(R.id.age_restriction_overlay);
                overlay.setVisibility(View.VISIBLE);
            }catch (NullPointerException e){
                Timber.e(e, "Error while finding age restriction overlay");
            }


            // getContext() is not null here because isAdded() was checked just above.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder
                    .setMessage(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.age_restriction_message, "age_restriction_message"))
                    .setPositiveButton(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.age_restriction_message_allowed, "age_restriction_message_allowed"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                View overlay = mainView.findViewById(R.id.age_restriction_overlay);
                                overlay.setVisibility(View.GONE);
                            }catch (NullPointerException e){
                                Timber.e(e, "Error while finding age restriction overlay");
                            }
                            // Accepting hides the overlay, clears the guard so a later call can
                            // show the dialog again, and notifies the age service.
                            ageRestrictionDialogIsVisible = false;
                            AgeRestrictionService.onAccepted();

                        }
                    })
                    .setNegativeButton(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.age_restriction_message_not_allowed, "age_restriction_message_not_allowed"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Declining leaves the screen by popping the back stack; any
                                // exception, for example with no fragment manager, is only logged.
                                getFragmentManager().popBackStack();
                            }catch(Exception e){
                                Timber.e(e, "error on popbackstack");
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            ageRestrictionDialogIsVisible = true;

        } else {
            // Deferred case: no dialog is built and the visibility flag stays unchanged.
            showAgeRestrictionDialogOnResume = true;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from a previous fragment from piling up on top of the search
        // menu.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        HomeActivity.hideActionbarSearchView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Fragments without a pager save none of the pager index or related lists.
        if (pager != null) {
            outState.putInt(BUNDLE_KEY_PAGER_POSITION, pager.getCurrentItem());
            outState.putSerializable(BUNDLE_KEY_OWN_RELATED, this.ownTypeRelatedContents);
            outState.putSerializable(BUNDLE_KEY_GENERAL_RELATED, this.generalTypeRelatedContents);
        }

        super.onSaveInstanceState(outState);
    }


    protected void initShareButton(final GeneralContentWrapper item) {
        // The share URL is checked up front; when it is null, or there is no activity instance,
        // the button is hidden instead of wired, and shareButton must already be set either way.
        if (HomeActivity.getInstance()!=null && item.getShareUrl(HomeActivity.getInstance(), HomeActivity.getInstance().getChannelId()) != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "share_clicked", new ParamWrapper("itemId", item.getId()));
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The URL is computed again at click time from the current activity instance
                    // rather than reusing the value from the check.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, item.getShareUrl(HomeActivity.getInstance(), HomeActivity.getInstance().getChannelId()));
                    sendIntent.setType("text/plain");
                    // The chooser is started for a result with request code 568; onActivityResult
                    // acts only on the result code, not on this request code.
                    BaseSubpageFragment.this.startActivityForResult(Intent.createChooser(sendIntent, HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.share_via, "share_via")), 568);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Android Life cycle methods for fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 321 moves the pager to the returned index, 322 pops the back stack and any
        // other code is ignored; the outer catch logs whatever escapes.
        Timber.d("onActivityResult " + requestCode + " " + resultCode + " " + data );



        try {

            // OPEN CLICKED ITEM
            if (resultCode == 321) {
                // All four checks must pass, including a non-null adapter, before the index is
                // used; otherwise the result is dropped.
                if ((adapter != null) && (data != null) && (data.getExtras() != null) && (data.getExtras().containsKey(BUNDLE_KEY_POSITION))) {
                    final int position = data.getExtras().getInt(BUNDLE_KEY_POSITION);
                    setPagerPosition(position);
                }

            }
            // DO POP
            else if (resultCode == 322) {

                try {
                    getFragmentManager().popBackStack();

                }catch (Exception e){
                    Timber.e(e, "Error while handling age restriction");
                }
            }


        } catch (Exception e) {
            Timber.e(e, e.getClass().toString());
        }

    }

    private void setPagerPosition(final int position) {
        Timber.d("Setting current item to " + position);
        if (pager != null) {
            // Posting queues the change on the pager's UI thread, so a result index such as 3
            // becomes setCurrentItem(3) after the pending work already queued there.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(position);
                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Runs on every back stack change but acts only when this fragment is the one currently in
        // the container, meaning the user has returned to it; a "title" argument takes precedence
        // over the design, and getArguments() must not be null.
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                if (getFragmentManager() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.container) == BaseSubpageFragment.this) {

                    if(getArguments().getString("title") != null){
                        HomeActivity.setActionbarTitle(getArguments().getString("title"), true);
                    }
                    else if(BaseSubpageFragment.this.design != null) {
                        HomeActivity.applyActionbarDesign(getActivity(), BaseSubpageFragment.this.design);
                    }
                }

            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        // The base Fragment implementation returns null, so subclasses must build and return the
        // real view themselves.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The manager can be null once the fragment is detached; the field is cleared afterwards
        // regardless.
        if (backStackChangedListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        }
        backStackChangedListener = null;
        super.onDestroyView();
    }


    /**
     * This helper and addToPlaylist share this fragment's lock, so a reset and an add never
     * interleave through the same fragment.
     */
    protected synchronized void clearPlaylist() {
        VideoPlaylistService.getInstance().resetPlaylist();
        Timber.d("playlist cleared ");
    }


    protected synchronized void addToPlaylist(GeneralContentWrapper item) {
        VideoPlaylistService.getInstance().addVideo(item);
        Timber.d("mpx item added to playlist. Size: " + VideoPlaylistService.getInstance().size());

    }


}
