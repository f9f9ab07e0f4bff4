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

/**
 * Opens the date picker dialog for the insert-profile form. The confirmed date is written into the
 * BirthDate shared with that form.
 */
class InsertDateClickListener implements View.OnClickListener {

    RelationshipAnalysisActivity activity;
    BirthDate dateHolder;
    EditText nameEdit;
    TextView dateText;
    ImageView confirmButton;

    public InsertDateClickListener(RelationshipAnalysisActivity activity,  BirthDate dateHolder, EditText nameEdit, TextView dateText, ImageView confirmButton) {
        this.activity = activity;
        this.dateHolder = dateHolder;
        this.nameEdit = nameEdit;
        this.dateText = dateText;
        this.confirmButton = confirmButton;

    }

    @Override
    public void onClick(View v) {

        //inflate view
        View dateView = LayoutInflater.from(activity).inflate(R.layout.datepicker, null);
        DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.timePicker);
        // Reopens at the previously confirmed date once a day and a year are stored (month 0 is
        // January). The month is passed 0-based, as DatePicker expects.
        if (dateHolder.getDay() != 0 && dateHolder.getYear() != 0) {
            datePicker.init(dateHolder.getYear(), dateHolder.getMonth(), dateHolder.getDay(), null);
        } else {
            // Default when no date is stored. DatePicker months are 0-based, so month 1 here is
            // February.
            datePicker.init(1981, 1, 12, null);
        }
        final ImageView confirmDate = (ImageView) dateView.findViewById(R.id.confirm_date);

        //custom dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(dateView);
        AlertDialog alertDialog = alert.show();


        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setDimAmount(0.95f);

        confirmDate.setOnClickListener(new ConfirmDateClickListener(this, datePicker, alertDialog));
    }
}
