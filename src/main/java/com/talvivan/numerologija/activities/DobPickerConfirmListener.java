/*
 * Confirms the picker dialog opened by DobPickerClickListener. It stores the picked day, 0-based
 * month and year in the shared BirthDate and shows the formatted date in the insert form. Because
 * the date text is no longer empty, the form's check for a missing date now passes. Focus then
 * moves to the date text, and the dialog closes.
 */
package com.talvivan.numerologija.activities;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.data.AppUtils;
import app.data.Prefs;

class DobPickerConfirmListener implements View.OnClickListener {

    final DobPickerClickListener outer;
    final DatePicker picker;
    final AlertDialog dialog;

    DobPickerConfirmListener(DobPickerClickListener outer, DatePicker picker, AlertDialog dialog) {
        this.outer = outer;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        outer.birthDate.setDay(picker.getDayOfMonth());
        outer.birthDate.setMonth(picker.getMonth());
        outer.birthDate.setYear(picker.getYear());

        outer.nameInput.clearFocus();
        // Month +1 converts the picker's 0-based month for display; December (11) prints as 12.
        outer.dateText.setText(AppUtils.formatDate(Prefs.getDateFormat(outer.activity), picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()));

        outer.dateText.setFocusableInTouchMode(true);
        outer.dateText.setFocusable(true);
        outer.dateText.requestFocus();
        outer.confirmIcon.setFocusable(true);

        dialog.dismiss();
    }
}
