/*
 * Renders one page of an inline gallery carousel. onCreateView takes a content wrapper and an
 * absolute position from its arguments. It asks ExpandableGalleryManager for the image and the
 * item that owns it, then shows the title, the caption and a "current of count" index. Arrows are
 * hidden at either end, and clicks on them go to an optional Listener. onStart loads the thumbnail
 * with Glide inside a Firebase Performance trace, and onStop clears it and logs the shown index
 * and count as an analytics event. Tapping the thumbnail opens FullScreenGalleryActivity through
 * the parent fragment with the same content and position.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ExpandableGalleryManager;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.FullScreenGalleryActivity;
import com.draratro.axnmobile.ui.HomeActivity;

import timber.log.Timber;

public class GalleryPagerFragment extends Fragment {

    /**
     * The views are bound by ButterKnife only after both the image and its item are found, so they
     * remain null on any early return from onCreateView.
     */
    @BindView(sony.networks.ce.R.id.thumbnail)
    ImageView thumbnail;
    @BindView(R.id.image_title)
    TextView imageTitle;
    @BindView(R.id.image_caption)
    TextView caption;
    @BindView(R.id.left)
    View leftArrow;
    @BindView(R.id.right)
    View rightArrow;
    @BindView(R.id.pager_buttons)
    View pager_buttons;
    @BindView(R.id.gallery_index_current)
    TextView currentIndex;
    @BindView(R.id.gallery_index_count)
    TextView pageCount;
    /**
     * Must be set before onCreateView runs, because that is when it decides whether the pager
     * buttons are shown; null hides them.
     */
    private Listener listener;
    private boolean isDownloadStarted;

    private BaseItem.Image image;
    private GeneralContentWrapper parentItem;
    /**
     * Absolute index into the manager's gallery for parentItem; it is converted to a position
     * within the owning item for display.
     */
    private int position;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        Timber.d("GalleryPagerFragment lifecycle onStop");

        super.onStop();

        if (thumbnail != null) {
            Glide.clear(thumbnail);
        }

        // Sends the displayed text itself, e.g. "3" of "7", so it only fires when the views were
        // bound.
        if (currentIndex != null && pageCount != null) {
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                    "slide_viewed_percentage",
                    new ParamWrapper("viewedSlideCount", String.valueOf(currentIndex.getText())),
                    new ParamWrapper("allSlideCount", String.valueOf(pageCount.getText())));
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        if (image != null && thumbnail != null) {
            isDownloadStarted = true;

            // Each load gets a trace named after the image URI, started before the request and
            // stopped when the resource is ready.
            final Trace trace = FirebasePerformance.getInstance().newTrace(image.getUri());
            trace.start();
            trace.incrementMetric("gallery_loading_trace", 1);

            Glide.with(this).load(image.getUri()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide carry on with its default
                    // handling of the result.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    trace.stop();

                    return false;
                }
            }).into(thumbnail);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu; setHasOptionsMenu in onCreate is what makes this
        // callback run.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("GalleryPagerFragment lifecycle onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_gallery_pager_item, container, false);

        // With no HomeActivity instance, it triggers a reload and returns the unbound layout.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return rootView;
        }

        parentItem = (GeneralContentWrapper) getArguments().get("content");
        position = getArguments().getInt("pos");

        // A null image or a null owning item ends setup before binding, leaving the page blank.
        image = ExpandableGalleryManager.getInstance().getGallery(parentItem).getImageForPosition(position);

        if (image == null) {
            return rootView;
        }

        GeneralContentWrapper item = ExpandableGalleryManager.getInstance().getGallery(parentItem).getItemForPosition(position);

        if (item == null) {
            return rootView;
        }

        ButterKnife.bind(this, rootView);

        // The relative position is treated as 1-based. With 5 images in the item: at 1 the left
        // arrow hides, at 5 the right arrow hides, and at 3 both show with "3" and "5" as the
        // index texts.
        int relPosition = ExpandableGalleryManager.getInstance().getGallery(parentItem).getRelativePosition(position);
        int relCount = item.getGalleryItems().size();

        pager_buttons.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        leftArrow.setVisibility(relPosition == 1 ? View.INVISIBLE : View.VISIBLE);
        rightArrow.setVisibility(relPosition == relCount ? View.INVISIBLE : View.VISIBLE);
        currentIndex.setText(String.valueOf(relPosition));
        pageCount.setText(String.valueOf(relCount));
        imageTitle.setText(image.getTitle());
        caption.setText(image.getAlt());
        // Landscape images are cropped to fill the thumbnail; others are fitted whole.
        thumbnail.setScaleType(image.isLandscape() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        return rootView;
    }

    /**
     * This page must be nested in a parent fragment, because the full-screen activity is started
     * from it with request code 123 so the result returns there. The menu element argument is
     * passed along unchanged.
     */
    @OnClick(sony.networks.ce.R.id.thumbnail)
    public void thumbnailClick(View view) {
        Intent intent = new Intent(SonyMobileApplication.getContext(), FullScreenGalleryActivity.class);
        intent.putExtra("content", parentItem);
        intent.putExtra("pos", position);
        intent.putExtra("menu_element", (BasicDesign) getArguments().get("menu_element"));
        Timber.d("parent fragment: " + getParentFragment());
        getParentFragment().startActivityForResult(intent, 123);
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                "slide_viewed",
                new ParamWrapper("galleryId", parentItem.getId()));
    }

    /**
     * These are reachable only when the pager buttons were made visible, which requires a listener
     * at view creation.
     */
    @OnClick(R.id.left)
    public void previousPage(View view) {
        listener.previousPage();
    }

    @OnClick(R.id.right)
    public void nextPage(View view) {
        listener.nextPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        String bundlesFrameAsString = "WORKAROUND_FOR_BUG_19917_KEY";
        String erratasValue = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(bundlesFrameAsString, erratasValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the owner of the pager to move one page back or forward.
     */
    public interface Listener {
        void nextPage();

        void previousPage();
    }
}
