/*
 * Handles the confirm tap in the date picker dialog that InsertDateClickListener opens. It writes
 * the picked day, month and year into that listener's BirthDate and puts a formatted date in the
 * form's date field. It then moves focus to that field and closes the dialog.
 */
package com.talvivan.numerologija.activities;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;
import app.data.Prefs;

/**
 * Copies the picked date into the shared BirthDate and shows it, formatted, in the form's date
 * field.
 */
class ConfirmDateClickListener implements View.OnClickListener {

    InsertDateClickListener listener;
    DatePicker datePicker;
    AlertDialog dialog;

    ConfirmDateClickListener(InsertDateClickListener listener, DatePicker datePicker, AlertDialog dialog) {
        this.listener = listener;
        this.datePicker = datePicker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The month is stored exactly as DatePicker returns it, 0-based, so code reading the
        // holder must add 1 itself.
        listener.dateHolder.setDay(datePicker.getDayOfMonth());
        listener.dateHolder.setMonth(datePicker.getMonth());
        listener.dateHolder.setYear(datePicker.getYear());
        listener.nameEdit.clearFocus();
        // Turns the 0-based month into a calendar month for display only: March comes back as 2
        // and is shown as 3.
        int displayMonth = datePicker.getMonth() + 1;
        int currentDay = datePicker.getDayOfMonth();
        int currentYear = datePicker.getYear();

        //formated date
        int dateFormat = Prefs.getDateFormat(listener.activity);
        String formattedDate = AppUtils.formatDate(dateFormat, currentDay, displayMonth, currentYear);
        // The insert-profile form treats an empty date field as no date, so this text is what lets
        // its confirm tap go through.
        listener.dateText.setText(formattedDate);
        listener.dateText.setFocusableInTouchMode(true);
        listener.dateText.setFocusable(true);
        listener.dateText.requestFocus();
        listener.confirmButton.setFocusable(true);
        dialog.dismiss();
    }
}
