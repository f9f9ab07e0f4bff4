/*
 * Builds the list from FAQ_ENTRIES: for each pair it inflates a faq_item, fills in the question
 * and answer, makes the question toggle the answer, and adds the item to faq_list. The order of
 * the array is the order on screen.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivan.numerologija.R;

import app.data.LocalizedStrings;

/**
 * Frequently asked questions. Each question opens and closes its answer; the answers are the
 * app's encrypted texts, read through LocalizedStrings.
 */
public class FAQActivity extends BaseActivity {

    // Question and answer of each entry, in the order shown
    private static final int[][] FAQ_ENTRIES = {
            {R.string.faq_q_what_is_numerology, R.string.faq_a_what_is_numerology},
            {R.string.faq_q_life_path, R.string.faq_a_life_path},
            {R.string.faq_q_name_numbers, R.string.faq_a_name_numbers},
            {R.string.faq_q_current_name, R.string.faq_a_current_name},
            {R.string.faq_q_master_numbers, R.string.faq_a_master_numbers},
            {R.string.faq_q_alphabet_not_listed, R.string.faq_a_alphabet_not_listed},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout faqList = findViewById(R.id.faq_list);
        LocalizedStrings texts = new LocalizedStrings(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int[] entry : FAQ_ENTRIES) {
            // Inflated with the list as parent so the layout params fit the list. It is attached
            // only afterwards, by addView.
            View item = inflater.inflate(R.layout.faq_item, faqList, false);
            TextView question = item.findViewById(R.id.faq_question);
            final TextView answer = item.findViewById(R.id.faq_answer);
            // Every answer except the alphabet one goes through LocalizedStrings.getString2.
            question.setText(entry[0]);
            // The alphabet answer is a plain text (also shown as a toast by the name steps).
            answer.setText(entry[1] == R.string.faq_a_alphabet_not_listed ? getString(entry[1]) : texts.getString2(entry[1]));
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between VISIBLE and GONE. The starting state comes from the faq_item
                    // layout.
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            faqList.addView(item);
        }
    }
}
