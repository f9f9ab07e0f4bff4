/*
 * Opens a date-picker dialog when the birth-date field of the new-profile form is tapped.
 * ProfilesActivity.showInsertProfileDialog passes in an empty BirthDate, so the picker first opens
 * on its default date. After a pick it opens on the stored one. The confirm icon gets a
 * DobPickerConfirmListener, which fills the BirthDate that the insert form reads when saving.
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

class DobPickerClickListener implements View.OnClickListener {

    final ProfilesActivity activity;
    final BirthDate birthDate;
    final EditText nameInput;
    final TextView dateText;
    final ImageView confirmIcon;

    DobPickerClickListener(ProfilesActivity activity, BirthDate birthDate, EditText nameInput, TextView dateText, ImageView confirmIcon) {
        this.activity = activity;
        this.birthDate = birthDate;
        this.nameInput = nameInput;
        this.dateText = dateText;
        this.confirmIcon = confirmIcon;
    }

    @Override
    public void onClick(View view) {
        LayoutInflater factory = LayoutInflater.from(activity);
        // No parent is given; the dialog hosts this view through setView.
        final View datePickerView = factory.inflate(R.layout.datepicker, null);

        final DatePicker picker = (DatePicker) datePickerView.findViewById(R.id.timePicker);

        // A zero day or year means no date has been picked yet (month 0 is January). BirthDate
        // keeps DatePicker's 0-based month, so its values go to init unchanged.
        if (!(birthDate.getDay() == 0 || birthDate.getYear() == 0)) {

            picker.init(birthDate.getYear(), birthDate.getMonth(), birthDate.getDay(), null);
        } else {
            // The fallback date is used while the BirthDate still has a zero day or year, as it
            // does when the form first opens.
            picker.init(1981, 1, 12, null);
        }

        View dateConfirm = (ImageView) datePickerView.findViewById(R.id.confirm_date);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(datePickerView)
                .show();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        // Transparent window background, fade animation and a 0.95 dim match the other dialogs of
        // this screen.
        dialog.getWindow().setDimAmount(0.95f);

        // Wired after show(), with the dialog passed in so the confirm tap can dismiss it.
        dateConfirm.setOnClickListener(new DobPickerConfirmListener(this, picker, dialog));
    }
}
