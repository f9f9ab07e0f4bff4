/*
 * Opens a date picker dialog when the birth-date field is tapped. The picker starts from the date
 * held in the shared BirthDate, or from a fixed default when none is set. The BirthDate, name
 * field, date label and confirm icon are passed through this listener to
 * DatePickerConfirmListener, which writes the choice back when the dialog's confirm icon is
 * tapped.
 */
package com.talvivan.numerologija.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvivan.numerologija.R;

import app.data.BirthDate;

class DatePickerClickListener implements View.OnClickListener {
    /**
     * Kept as fields so that the confirm listener can reach them through its outer reference.
     */
    final SplashActivity activity;
    final BirthDate birthDate;
    final EditText nameField;
    final TextView dateText;
    final ImageView confirmView;

    DatePickerClickListener(SplashActivity activity, BirthDate birthDate, EditText nameField, TextView dateText, ImageView confirmView) {
        this.activity = activity;
        this.birthDate = birthDate;
        this.nameField = nameField;
        this.dateText = dateText;
        this.confirmView = confirmView;
    }

    public void onClick(View view) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View datePickerView = factory.inflate(R.layout.datepicker, null);

        final DatePicker datePicker = datePickerView.findViewById(R.id.timePicker);

        // A zero day or year is treated as no date chosen yet (month 0 is January). The picker
        // then starts at 12 February 1981, because DatePicker months are 0-based and index 1 is
        // February.
        if (birthDate.getDay() == 0 || birthDate.getYear() == 0)
            datePicker.init(1981, 1, 12, null);
        else
            datePicker.init(birthDate.getYear(), birthDate.getMonth(), birthDate.getDay(), null);

        ImageView confirmDate = datePickerView.findViewById(R.id.confirm_date);

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(datePickerView)
                .show();
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.95f);

        // Registered after show() so that the listener gets the live dialog it has to dismiss.
        confirmDate.setOnClickListener(new DatePickerConfirmListener(this, datePicker, dialog));
    }
}
