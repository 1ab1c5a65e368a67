/*
 * A full-screen image pager over an expandable gallery, opened with a start position ("pos") and a
 * parent content item ("content") in its intent extras. onCreate looks up the gallery for that
 * item, builds one FullscreenGalleryPagerFragment per image, and jumps to the start page. Each
 * page selection returns the position as result 321. Half a second later it checks whether the
 * page belongs to a different content item: if so, it shows that item's title, rebinds share, and
 * may raise an age dialog whose refusal returns result 322. Overlay and slider state live here and
 * are pushed to each pager fragment.
 */
package com.draratro.axnmobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.ExpandableGallery;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.AgeRestrictionService;
import com.draratro.axnmobile.services.ExpandableGalleryManager;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.ui.fragments.FullscreenGalleryPagerFragment;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

public class FullScreenGalleryActivity extends FragmentActivity implements Observer {
    /**
     * Set once in onCreate; the adapter and the delayed page check both read it.
     */
    private ExpandableGallery expandableGallery;
    private ViewPager pager;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Blocks a second dialog while one is open; only the accept button clears it, because refusing
     * closes the activity.
     */
    protected boolean ageRestrictionDialogIsVisible;
    /**
     * Content item of the page last checked; it stays null until the first delayed check seeds it
     * from item.
     */
    private GeneralContentWrapper currentGalleryItem;
    private FloatingActionButton closeButton;
    private TextView newGalleryNotifier;
    private FloatingActionButton shareButton;
    /**
     * Content item at the start position: the first share target and the first baseline for page
     * checks.
     */
    private GeneralContentWrapper item;
    /**
     * Intent content used as the key for fetching the gallery.
     */
    private GeneralContentWrapper parentItem;

    /**
     * Flipped by toggleOverlayVisiblity and pushed to every held page fragment.
     */
    public boolean isOverlayVisible = true;
    public boolean isSliderOpen = false;

    /**
     * Result extra set to true when the viewer refuses the age check.
     */
    public static final String RESULT_KEY_RESTRICTED = "restricted";
    /**
     * Argument key under which each page fragment receives its image.
     */
    public static final String BUNDLE_KEY_GALLERY_ITEM = "galleryItem";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_gallery);

        // Hide the status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        shareButton = ((FloatingActionButton)findViewById(R.id.share_button));
        
        newGalleryNotifier = (TextView)findViewById(R.id.new_gallery_notifier);

        closeButton = ((FloatingActionButton) findViewById(R.id.close_button));
        pager = ((ViewPager)findViewById(R.id.pager));

        // A missing extras bundle or a null gallery throws NullPointerException in this block. The
        // error is logged and the activity finishes, and the return stops it from building a pager
        // over a null gallery.
        int pos;
        try {
            pos = getIntent().getExtras().getInt("pos");
            parentItem = (GeneralContentWrapper) getIntent().getExtras().get("content");
            expandableGallery = ExpandableGalleryManager.getInstance().getGallery(parentItem);
            item = expandableGallery.getItemForPosition(pos);
            setupShare(item);
        } catch (NullPointerException ex) {
            Timber.e(ex, "Error while init fullscreen gallery " + expandableGallery);
            finish();
            return;
        }

        newGalleryNotifier.setTypeface(FontService.getInstace(this).getGothamBook());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // FragmentStatePagerAdapter creates pages on demand and may drop off-screen ones, so
        // getItem must be able to rebuild any page from its position alone.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()){
            @Override
            public Fragment getItem(int position) {
                FullscreenGalleryPagerFragment fragment = new FullscreenGalleryPagerFragment();
                Bundle args = new Bundle();
                args.putSerializable(BUNDLE_KEY_GALLERY_ITEM, expandableGallery.getImageForPosition(position));
                fragment.setArguments(args);

                return fragment;
            }

            @Override
            public int getCount() {
                // With no gallery the pager has no pages.
                return expandableGallery != null ? expandableGallery.size() : 0;
            }
        };

        pager.setAdapter(pagerAdapter);
        
        expandableGallery.addPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                Timber.d("onpageselected: " + position);

                pageSelect(position);
                
                // The same immersive flags as in onCreate are applied again on every page change.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The listener is attached first, so moving to a non-zero start page runs pageSelect for
        // it; a start at page 0 triggers no selection.
        pager.setCurrentItem(pos);
    }

    /**
     * Binds the share button to send item's share URL as plain text through a chooser. If
     * HomeActivity has no live instance, nothing is bound and any earlier listener stays.
     * pageSelect calls this again for each new item.
     */
    private void setupShare(final GeneralContentWrapper item) {
        if(HomeActivity.getInstance() != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, item.getShareUrl(HomeActivity.getInstance
                            (), item.getLongId()));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, HomeActivity.getTranslation
                            (getApplicationContext(), R.string.share_via, "share_via")));
                }
            });
        }
    }

    /**
     * The result is recorded at once. The item check runs 500 ms later, when position may no
     * longer be the page on screen, and is skipped if the gallery has closed by then.
     */
    public void pageSelect(final int position) {
        Intent intent = new Intent();
        intent.putExtra("pos", position);

        // Each selection overwrites the previous result, so the caller gets the last selected
        // position.
        setResult(321, intent);

        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(expandableGallery != null && !isFinishing() && !isDestroyed()) {
                    final GeneralContentWrapper galleryItem = expandableGallery.getItemForPosition(position);
                    if(galleryItem != null){
                        // The item the gallery opened on is the baseline, so the first page of a
                        // different item is checked like any later one.
                        if(currentGalleryItem == null) {
                            currentGalleryItem = item;
                        }
                        // Example: opening on an image of item A, swiping within A hides the
                        // notifier. Reaching an image of item B shows B's title, rebinds share to
                        // B and may raise the age dialog; B then becomes the baseline, so
                        // returning to A counts as a change again.
                        if(!galleryItem.equals(currentGalleryItem)) {
                            // The item switch below happens whether or not the dialog is raised.
                            if(AgeRestrictionService.checkAgeRestriction(galleryItem)) {
                                showAgeRestrictionDialog();
                            }

                            currentGalleryItem = galleryItem;

                            newGalleryNotifier.setText(currentGalleryItem.getTitle());
                            newGalleryNotifier.setVisibility(View.VISIBLE);

                            setupShare(currentGalleryItem);

                        } else {
                            newGalleryNotifier.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Stores the slider state and forwards it only to the pager fragments the fragment manager
     * currently holds.
     */
    public void broadcastSliderState(boolean isOpen) {
        isSliderOpen = isOpen;

        for(Fragment f : getSupportFragmentManager().getFragments()) {
            if(f instanceof FullscreenGalleryPagerFragment) {
                ((FullscreenGalleryPagerFragment) f).onSliderStateChanged(isSliderOpen);
            }
        }
    }

    /**
     * Global toggle for all pages of the fullscreen gallery.
     */
    public void toggleOverlayVisiblity() {
        isOverlayVisible = !isOverlayVisible;

        View decorView = getWindow().getDecorView();

        if(isOverlayVisible) {
            shareButton.show();
            closeButton.show();
        } else {
            shareButton.hide();
            closeButton.hide();
        }

        // Both branches apply the same immersive flags again.
        decorView.setSystemUiVisibility(
                 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );


        for(Fragment f : getSupportFragmentManager().getFragments()) {
            if(f instanceof FullscreenGalleryPagerFragment) {
                ((FullscreenGalleryPagerFragment) f).onOverlayVisiblityChanged(isOverlayVisible);
            }
        }

    }

    /**
     * When an observed object notifies, the adapter is told to re-read the gallery's size and
     * pages. Before onCreate builds the adapter, the call does nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        Timber.d("Observer update called...");

        if(pagerAdapter != null){
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Covers the pages with the restriction overlay and shows a dialog that cannot be cancelled.
     * Accepting hides the overlay, clears the guard and reports acceptance. Refusing returns the
     * restricted result and closes the gallery.
     */
    protected void showAgeRestrictionDialog() {
        Timber.d("showAgeRestrictionDialog...");

        if(ageRestrictionDialogIsVisible) {
            return;
        }

        // A layout without the overlay view only logs the error; the dialog is still shown.
        try{
            findViewById(R.id.age_restriction_overlay).setVisibility(View.VISIBLE);
        } catch (NullPointerException ex) {
            Timber.e(ex, "Error while finding age restriction overlay");
        }


        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                        R.string.age_restriction_message, "age_restriction_message"))

                .setPositiveButton(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                        R.string.age_restriction_message_allowed,"age_restriction_message_allowed"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            findViewById(R.id.age_restriction_overlay).setVisibility(View.GONE);
                        } catch (NullPointerException ex) {
                            Timber.e(ex, "Error while finding age restriction overlay");
                        }
                        ageRestrictionDialogIsVisible = false;
                        AgeRestrictionService.onAccepted();
                    }
                })

                .setNegativeButton(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                        R.string.age_restriction_message_not_allowed,"age_restriction_message_not_allowed"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_KEY_RESTRICTED, true);

                        // This replaces any position result stored by pageSelect, so the caller
                        // sees the refusal instead.
                        setResult(322, intent);

                        finish();
                    }
                })
                .setCancelable(false)
                .create();

        dialog.show();

        // The guard is set here, so later restricted pages return early instead of stacking
        // dialogs.
        ageRestrictionDialogIsVisible = true;
    }
}
