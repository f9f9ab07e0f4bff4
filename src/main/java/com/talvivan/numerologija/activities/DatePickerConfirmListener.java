/*
 * Copies the picker's day, month and year into the shared BirthDate and shows the formatted date
 * in the label. It then moves focus from the name field to the date label and closes the dialog.
 */
package com.talvivan.numerologija.activities;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;
import app.data.Prefs;

class DatePickerConfirmListener implements View.OnClickListener {
    final DatePicker picker;
    final AlertDialog dialog;
    final DatePickerClickListener outer;

    DatePickerConfirmListener(DatePickerClickListener outer, DatePicker picker, AlertDialog dialog) {
        this.outer = outer;
        this.picker = picker;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        outer.birthDate.setDay(picker.getDayOfMonth());
        // The 0-based picker month is stored unchanged, and the label below adds 1. A June pick
        // stores 5 and displays month 6.
        outer.birthDate.setMonth(picker.getMonth());
        outer.birthDate.setYear(picker.getYear());

        outer.nameField.clearFocus();
        outer.dateText.setText(AppUtils.formatDate(Prefs.getDateFormat(outer.activity), picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()));
        outer.dateText.setFocusableInTouchMode(true);
        outer.dateText.setFocusable(true);
        outer.dateText.requestFocus();
        outer.confirmView.setFocusable(true);
        dialog.dismiss();
    }
}
