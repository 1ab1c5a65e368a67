/*
 * Base fragment for screens that show a progress dialog, hold RxJava subscriptions and show error
 * dialogs. Subscriptions added through manageSubscription are cleared in onDestroy, and any
 * progress dialog is dismissed there too. showError hides the progress dialog before showing a
 * dialog with the throwable's message.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.view.SonyDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

public class BaseFragment extends Fragment {

    protected Progress mProgress;
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no live home activity, the activity is reloaded and the options menu is not
        // enabled.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Clearing disposes every managed subscription, so none of them outlives the fragment.
        mDisposables.clear();
        hideProgress();
        super.onDestroy();
    }

    protected void showProgress() {
        // Any earlier dialog is dismissed first, so only one progress dialog is kept in mProgress.
        hideProgress();
        mProgress = Progress.Companion.newInstance();
        mProgress.show(getFragmentManager(), "progress");
    }

    protected void hideProgress() {
        // Before the first showProgress, mProgress is null; the resulting exception is caught and
        // logged, so calling this is harmless then.
        try {
            mProgress.dismiss();
        } catch (Exception e) {
            Timber.d("Failed to dismiss progress!");
        }
    }

    protected void manageSubscription(@NonNull Disposable d){
       if(mDisposables != null) {
           mDisposables.add(d);
       }
    }

    protected void removeSubscription(@NonNull Disposable d){
        if(mDisposables != null) {
            mDisposables.remove(d);
        }
    }

    protected void showError(Throwable throwable){
        hideProgress();
        // Falls back to the generic unexpected-error string when the throwable has no localized
        // message.
        String message = throwable.getLocalizedMessage() == null ? getString(R.string.unexpected_error) : throwable.getLocalizedMessage();
        SonyDialog.Companion.newInstance(R.drawable.ic_alert, "", message, getString(R.string.ok), null, () -> null, () -> null, true)
                .setLayout(R.layout.fragment_dialog_vertical)
                .show(getChildFragmentManager(), "");
    }
}
