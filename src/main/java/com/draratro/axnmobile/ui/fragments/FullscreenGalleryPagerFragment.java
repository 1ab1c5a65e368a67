/*
 * Shows one gallery image full-screen, with a sliding panel below it that holds the image's title
 * and description. The hosting FullScreenGalleryActivity, captured in onAttach, holds the state
 * that all pages share. A tap on the placeholder asks it to toggle the overlay, and panel expand
 * or collapse is reported to it through broadcastSliderState. It calls back
 * onOverlayVisiblityChanged and onSliderStateChanged so each page matches that state. onCreateView
 * reads the image from the "galleryItem" argument and applies the activity's current isSliderOpen
 * and isOverlayVisible flags; onStart loads the image with Glide and onStop clears it.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.ui.FullScreenGalleryActivity;
import com.draratro.axnmobile.ui.HomeActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import timber.log.Timber;

public class FullscreenGalleryPagerFragment extends Fragment {

    /**
     * Null until onCreateView gets past its early returns, which is why onStart and onStop check
     * it before use.
     */
    private ImageView imageView;
    /**
     * Taken from the "galleryItem" argument; stays null when HomeActivity had no instance or the
     * argument was missing.
     */
    private BaseItem.Image image;
    /**
     * Set in onAttach; every use checks it for null first.
     */
    private FullScreenGalleryActivity callback;
    private SlidingUpPanelLayout slidingLayout;
    private View slidingContent;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onStop() {
        Timber.d("FullscreenGalleryPagerFragment lifecycle onStop");
        super.onStop();
        // The view may never have been bound if onCreateView returned early, so clearing is
        // skipped then.
        if (imageView != null) {
            Glide.clear(imageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs both the image and the bound view; because onStop clears the view, each return to
        // the screen starts a new load here.
        if (image != null && imageView != null) {
            Glide.with(this).load(image.getUri()).into(imageView);
        }
    }

    /**
     * Needs onCreateView to have finished, since image and slidingContent are dereferenced. The
     * change is posted to slidingContent's queue so it runs on the UI thread. INVISIBLE keeps the
     * panel's space, and disabling the layout stops the panel from being dragged while the overlay
     * is hidden.
     */
    public void onOverlayVisiblityChanged(final boolean visible) {
        // The log label falls back to the alt text when the title is null.
        Timber.d("onOverlayVisiblityChanged: " + visible + " " + (image.getTitle() == null ? image.getAlt() : image.getTitle()));
        slidingContent.post(new Runnable() {
            @Override
            public void run() {
                slidingContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                slidingLayout.setEnabled(visible);
            }
        });

    }

    /**
     * True expands the panel and false collapses it; like the overlay change, it is posted to the
     * view's queue rather than applied at once.
     */
    public void onSliderStateChanged(final boolean open) {
        Timber.d("onSliderStateChanged: " + open + " " + (image.getTitle() == null ? image.getAlt() : image.getTitle()));
        slidingLayout.post(new Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(open ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fullscreen_gallery_pager_item, container, false);

        // With no HomeActivity instance, it asks HomeActivity to reload with this activity and
        // returns the bare layout, so every view field stays null.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return rootView;
        }

        this.image = (BaseItem.Image) getArguments().get("galleryItem");
        Timber.d("FullscreenGalleryPagerFragment lifecycle onCreateView " + image);

        // A missing image also returns the bare layout, which leaves later calls to the two state
        // methods without their views.
        if (image == null) {
            return rootView;
        }

        imageView = (ImageView) rootView.findViewById(R.id.image);
        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        slidingContent = slidingLayout.findViewById(R.id.content);

        View placeHolder = slidingLayout.findViewById(R.id.placeholder);

        // A plain click on the placeholder asks the host activity to flip overlay visibility.
        placeHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Timber.d("placeholder clicked: " + callback);
                if (callback != null) {
                    callback.toggleOverlayVisiblity();
                }
            }
        });

        // A double tap finishes the whole gallery activity; a confirmed single tap is only logged
        // and keeps the default result.
        final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Timber.d("onDoubleTap: " + callback);
                getActivity().finish();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Timber.d("onSingleTapConfirmed: " + callback);

                return super.onSingleTapConfirmed(e);
            }
        };

        final GestureDetector gestureDetector = new GestureDetector(SonyMobileApplication.getContext(), listener);

        // Returns the detector's verdict. Events it marks handled, such as a double tap, are
        // consumed, while the rest fall through to the view's own handling, so the click listener
        // still fires.
        placeHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        TextView shortDesc = (TextView) slidingLayout.findViewById(R.id.short_desc);


        shortDesc.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        // The short text prefers a non-empty title, otherwise the alt text; with a title of "" the
        // alt text is shown in both views.
        shortDesc.setText(image.getTitle() != null && !image.getTitle().isEmpty() ? image.getTitle() : image.getAlt());

        TextView longDesc = (TextView) slidingLayout.findViewById(R.id.long_desc);
        longDesc.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        longDesc.setText(image.getAlt());

        // Only expand and collapse matter; they report the new state to the host so other pages
        // can follow. Slide, anchored and hidden events are ignored.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                Timber.d("Panel expanded");
                if (callback != null) {
                    callback.broadcastSliderState(true);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Timber.d("Panel collapsed");
                if (callback != null) {
                    callback.broadcastSliderState(false);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        // Brings a freshly created page in line with the host's current slider and overlay state.
        // A host of another type, or any other failure, is logged rather than thrown.
        try {
            onSliderStateChanged(((FullScreenGalleryActivity) getActivity()).isSliderOpen);
            onOverlayVisiblityChanged(((FullScreenGalleryActivity) getActivity()).isOverlayVisible);
        } catch (Exception e) {
            Timber.e(e, "Error while try to set slider status");
        }

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Adds one fixed string pair to the saved state before the superclass writes its own
        // entries.
        String bundlesFrameAsString = "WORKAROUND_FOR_BUG_19917_KEY";
        String erratasValue = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(bundlesFrameAsString, erratasValue);

        super.onSaveInstanceState(outState);
    }


    /**
     * The cast fixes FullScreenGalleryActivity as the only host this fragment accepts; any other
     * activity makes attach throw ClassCastException.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        try {
            this.callback = (FullScreenGalleryActivity) act;
        } catch (ClassCastException e) {
            throw new ClassCastException("Classcast error");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
