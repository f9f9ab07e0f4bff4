/*
 * When the confirm icon of the picker dialog is tapped, this copies the chosen day, month and year
 * into the shared BirthDate and writes the date, formatted, into the date text. It then moves
 * focus from the name field to the date text and closes the dialog.
 */
package app.calendar;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;
import app.data.Prefs;

class DatePickerConfirmListener implements View.OnClickListener {

    final DatePickerClickListener clickListener;
    final DatePicker datePicker;
    final AlertDialog datePickerDialog;

    DatePickerConfirmListener(DatePickerClickListener clickListener, DatePicker datePicker, AlertDialog datePickerDialog) {
        this.clickListener = clickListener;
        this.datePicker = datePicker;
        this.datePickerDialog = datePickerDialog;
    }

    @Override
    public void onClick(View view) {
        // The month is stored zero-based, as the picker returns it, so a reopened picker can be
        // seeded from BirthDate directly; HomeFragment adds 1 when it builds a Profile.
        clickListener.birthDate.setDay(datePicker.getDayOfMonth());
        clickListener.birthDate.setMonth(datePicker.getMonth());
        clickListener.birthDate.setYear(datePicker.getYear());

        clickListener.nameInput.clearFocus();
        // Only the shown text gets month + 1: picking 5 March passes day 5, month 3 and the year
        // to AppUtils.formatDate with the format stored in Prefs.
        clickListener.dateText.setText(AppUtils.formatDate(
                Prefs.getDateFormat(clickListener.homeFragment.getContext()),
                datePicker.getDayOfMonth(),
                datePicker.getMonth() + 1,
                datePicker.getYear()
        ));
        // Focusable in touch mode must be set before requestFocus, or the request fails on a touch
        // screen and focus stays nowhere after the name field is cleared.
        clickListener.dateText.setFocusableInTouchMode(true);
        clickListener.dateText.setFocusable(true);
        clickListener.dateText.requestFocus();
        clickListener.confirmIcon.setFocusable(true);
        datePickerDialog.dismiss();
    }
}
