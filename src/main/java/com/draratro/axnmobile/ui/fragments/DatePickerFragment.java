/*
 * Shows a date picker dialog that opens on today's date and passes the chosen date to a listener
 * given through setCallback before the dialog is created.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * User interface for date picker.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Not kept in saved state, so a recreated fragment holds null here until setCallback is called
     * again.
     */
    private DatePickerDialog.OnDateSetListener callback;

    public void setCallback(final DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so January is
        // passed as 0.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), callback, year, month, day);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The constant entry is never read back in this class.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
