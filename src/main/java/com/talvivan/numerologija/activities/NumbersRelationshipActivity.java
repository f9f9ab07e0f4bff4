/*
 * Draws the relationship screen for one life path number. It tints the status bar, shows the
 * number through AppUtils.formatMasterNumber, and hands the nine grid cells, in order from 1 to 9,
 * to NumerologyHelper.colorGridCells to be coloured.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.numerologija.R;

import app.data.AppUtils;
import app.data.NumerologyHelper;

/**
 * How the life path (extra "intent_extra_solrotec") relates to each number 1 to 9: the same grid
 * of nine cells as the home page's harmony card, coloured the same way (numbers adjacent to the
 * life path are dimmed).
 */
public class NumbersRelationshipActivity extends BaseActivity {

    /**
     * The order matters: colorGridCells takes the cells for the numbers 1 to 9 by position.
     */
    private static final int[] CELL_IDS = {R.id.relationship_cell_num1, R.id.relationship_cell_num2,
            R.id.relationship_cell_num3, R.id.relationship_cell_num4, R.id.relationship_cell_num5,
            R.id.relationship_cell_num6, R.id.relationship_cell_num7, R.id.relationship_cell_num8,
            R.id.relationship_cell_num9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers_relationship);

        Window window = getWindow();
        // The translucent status flag is cleared and bar backgrounds are enabled; without both,
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.solrotec_top_bar));

        // A missing extra gives 0, and 0 is then both shown and used for colouring.
        int solrotec = getIntent().getIntExtra("intent_extra_solrotec", 0);
        TextView solrotecText = findViewById(R.id.relationship_solrotec_number);
        solrotecText.setText(AppUtils.formatMasterNumber(solrotec));

        View[] cells = new View[CELL_IDS.length];
        for (int i = 0; i < CELL_IDS.length; i++) {
            cells[i] = findViewById(CELL_IDS[i]);
        }
        new NumerologyHelper(this).colorGridCells(solrotec, cells[0], cells[1], cells[2], cells[3], cells[4],
                cells[5], cells[6], cells[7], cells[8]);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
