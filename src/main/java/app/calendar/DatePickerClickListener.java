/*
 * Opens a dialog with a date picker each time its view is tapped, seeding the picker from the
 * shared BirthDate when a day and year are already set. The confirm icon inside that dialog gets a
 * DatePickerConfirmListener that holds this listener. That listener writes the picked date back
 * into the same BirthDate and updates the name field, date text and confirm icon given here.
 */
package app.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.BirthDate;

import com.talvivan.numerologija.R;

class DatePickerClickListener implements View.OnClickListener {

    /**
     * These fields are package-visible because DatePickerConfirmListener reads them through its
     * clickListener reference to store the date and update the views.
     */
    final HomeFragment homeFragment;
    final BirthDate birthDate;
    final EditText nameInput;
    final TextView dateText;
    final ImageView confirmIcon;

    DatePickerClickListener(HomeFragment homeFragment, BirthDate birthDate, EditText nameInput, TextView dateText, ImageView confirmIcon) {
        this.homeFragment = homeFragment;
        this.birthDate = birthDate;
        this.nameInput = nameInput;
        this.dateText = dateText;
        this.confirmIcon = confirmIcon;
    }

    @Override
    public void onClick(View view) {
        // A fresh layout is inflated on every tap, so each dialog has its own picker and never
        // reuses one from an earlier dialog.
        View datePickerView = LayoutInflater.from(homeFragment.getContext()).inflate(R.layout.datepicker, null);
        DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.timePicker);

        // if the date is inserted already, restore it (month 0 is January, so only the day and
        // year mark an empty date)
        if (birthDate.getDay() != 0 && birthDate.getYear() != 0) {
            datePicker.init(birthDate.getYear(), birthDate.getMonth(), birthDate.getDay(), null);
        } else {
            // With no stored date the picker opens on a fixed default; picker months are
            // zero-based, so 1 here is February.
            datePicker.init(1981, 1, 12, null);
        }

        ImageView confirmDate = (ImageView) datePickerView.findViewById(R.id.confirm_date);

        AlertDialog datePickerDialog = new AlertDialog.Builder(homeFragment.getContext(), R.style.AppCompatAlertDialogStyle)
                .setView(datePickerView).show();

        // Making the background transparent and grey
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        datePickerDialog.getWindow().setDimAmount(0.95f);

        // A new confirm listener is made for each dialog and bound to that dialog's picker, so
        // confirming always reads the picker the user just saw and dismisses that dialog.
        confirmDate.setOnClickListener(new DatePickerConfirmListener(this, datePicker, datePickerDialog));
    }
}
