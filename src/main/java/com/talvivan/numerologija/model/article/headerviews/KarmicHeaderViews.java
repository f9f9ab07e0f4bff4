/*
 * Caches references to the views of a karmic header so callers look them up once and then reach
 * them through getters. The constructor that takes a root View fills every field with findViewById
 * against that root's hierarchy. The no-argument constructor leaves every field null until the
 * setters supply views. Karmic lessons and karmic debt each get a container, a label and a value
 * TextView. Five debt groups each get two containers, a label and a number TextView, and one icon
 * sits beside them. The getters and setters only read and replace the stored references, with no
 * checks.
 */
package com.talvivan.numerologija.model.article.headerviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.numerologija.R;

public class KarmicHeaderViews {

    /**
     * Karmic lessons and karmic debt each have one container View plus a label and a value
     * TextView.
     */
    private View karmicLessonsLayout;
    private TextView karmicLessonsLabel;
    private TextView karmicLessonsTextView;
    private View karmicDebtLayout;
    private TextView karmicDebtLabel;
    private TextView karmicDebtTextView;
    /**
     * Each of the five debt groups from here on has a primary container, a second container, a
     * number TextView and a label TextView, filled from ids that share one suffix.
     */
    private View debtSolrotecLayout;
    private View debtSolrotecLayout2;
    private TextView debtSolrotecTextView;
    private TextView debtSolrotecLabel;
    private View debtExpressionLayout;
    private View debtExpressionLayout2;
    private TextView debtExpressionTextView;
    private TextView debtExpressionLabel;
    private View debtSoulLayout;
    private View debtSoulLayout2;
    private TextView debtSoulTextView;
    private TextView debtSoulLabel;
    private View debtPersonalityLayout;
    private View debtPersonalityLayout2;
    private TextView debtPersonalityTextView;
    private TextView debtPersonalityLabel;
    private View debtDayOfBirthLayout;
    private View debtDayOfBirthLayout2;
    private TextView debtDayOfBirthTextView;
    private TextView debtDayOfBirthLabel;
    /**
     * A single image taken from the same root, not tied to any one group.
     */
    private ImageView icon;

    /**
     * Leaves all fields null, so the setters must supply every view before a caller dereferences a
     * getter's result.
     */
    public KarmicHeaderViews () {

    }

    /**
     * Every lookup is relative to root, so root must be the inflated header layout. A view missing
     * from that hierarchy leaves its field null without an error.
     */
    public KarmicHeaderViews (View root) {

        // The generic findViewById casts to the field's type on assignment. An id bound to a
        // different widget class throws ClassCastException here, when construction runs rather
        // than later.
        this.karmicLessonsLayout = root.findViewById (R.id.karmic_lessons_layout);
        this.karmicLessonsLabel = root.findViewById (R.id.karmic_lessons_label);
        this.karmicLessonsTextView = root.findViewById (R.id.karmic_lessons_number);

        // The karmic debt value is read from an id ending in _text, unlike the _number ids used by
        // the other groups.
        this.karmicDebtLayout = root.findViewById (R.id.karmic_debt_layout);
        this.karmicDebtLabel = root.findViewById (R.id.karmic_debt_label);
        this.karmicDebtTextView = root.findViewById (R.id.karmic_debt_text);

        // The karmic_lp_* ids fill the debtSolrotec fields. Likewise ex, sl, pn and db fill the
        // Expression, Soul, Personality and DayOfBirth fields. The _layout_2 id supplies each
        // group's second container.
        this.debtSolrotecLayout = root.findViewById (R.id.karmic_lp_layout);
        this.debtSolrotecLayout2 = root.findViewById (R.id.karmic_lp_layout_2);
        this.debtSolrotecTextView = root.findViewById (R.id.karmic_lp_number);
        this.debtSolrotecLabel = root.findViewById (R.id.karmic_lp_label);

        this.debtExpressionLayout = root.findViewById (R.id.karmic_ex_layout);
        this.debtExpressionLayout2 = root.findViewById (R.id.karmic_ex_layout_2);
        this.debtExpressionTextView = root.findViewById (R.id.karmic_ex_number);
        this.debtExpressionLabel = root.findViewById (R.id.karmic_ex_label);

        this.debtSoulLayout = root.findViewById (R.id.karmic_sl_layout);
        this.debtSoulLayout2 = root.findViewById (R.id.karmic_sl_layout_2);
        this.debtSoulTextView = root.findViewById (R.id.karmic_sl_number);
        this.debtSoulLabel = root.findViewById (R.id.karmic_sl_label);

        this.debtPersonalityLayout = root.findViewById (R.id.karmic_pn_layout);
        this.debtPersonalityLayout2 = root.findViewById (R.id.karmic_pn_layout_2);
        this.debtPersonalityTextView = root.findViewById (R.id.karmic_pn_number);
        this.debtPersonalityLabel = root.findViewById (R.id.karmic_pn_label);

        this.debtDayOfBirthLayout = root.findViewById (R.id.karmic_db_layout);
        this.debtDayOfBirthLayout2 = root.findViewById (R.id.karmic_db_layout_2);
        this.debtDayOfBirthTextView = root.findViewById (R.id.karmic_db_number);
        this.debtDayOfBirthLabel = root.findViewById (R.id.karmic_db_label);

        // The icon id carries no karmic_ prefix but is still resolved only inside root. It stays
        // null if the header layout lacks it.
        this.icon = root.findViewById(R.id.start_icon);
    }

    /**
     * Each getter returns the stored reference itself, so changes a caller makes, such as setting
     * text or visibility, act on the live view in the hierarchy. Each getter may return null under
     * the conditions noted on the constructors.
     */
    public TextView getDebtDayOfBirthLabel() {
        return debtDayOfBirthLabel;
    }

    public View getDebtDayOfBirthLayout() {
        return debtDayOfBirthLayout;
    }

    public View getDebtDayOfBirthLayout2() {
        return debtDayOfBirthLayout2;
    }

    public TextView getDebtDayOfBirthTextView() {
        return debtDayOfBirthTextView;
    }

    public TextView getDebtExpressionLabel() {
        return debtExpressionLabel;
    }

    public View getDebtExpressionLayout() {
        return debtExpressionLayout;
    }

    public View getDebtExpressionLayout2() {
        return debtExpressionLayout2;
    }

    public TextView getDebtExpressionTextView() {
        return debtExpressionTextView;
    }

    public TextView getDebtSolrotecLabel() {
        return debtSolrotecLabel;
    }

    public View getDebtSolrotecLayout() {
        return debtSolrotecLayout;
    }

    public View getDebtSolrotecLayout2() {
        return debtSolrotecLayout2;
    }

    public TextView getDebtSolrotecTextView() {
        return debtSolrotecTextView;
    }

    public TextView getDebtPersonalityLabel() {
        return debtPersonalityLabel;
    }

    public View getDebtPersonalityLayout() {
        return debtPersonalityLayout;
    }

    public View getDebtPersonalityLayout2() {
        return debtPersonalityLayout2;
    }

    public TextView getDebtPersonalityTextView() {
        return debtPersonalityTextView;
    }

    public TextView getDebtSoulLabel() {
        return debtSoulLabel;
    }

    public View getDebtSoulLayout() {
        return debtSoulLayout;
    }

    public View getDebtSoulLayout2() {
        return debtSoulLayout2;
    }

    public TextView getDebtSoulTextView() {
        return debtSoulTextView;
    }

    /**
     * Returns whatever the constructor found for start_icon or the last setIcon value.
     */
    public ImageView getIcon() {
        return icon;
    }

    /**
     * The karmic debt getters expose the view found through the karmic_debt_text id as the value
     * TextView.
     */
    public TextView getKarmicDebtLabel() {
        return karmicDebtLabel;
    }

    public View getKarmicDebtLayout() {
        return karmicDebtLayout;
    }

    public TextView getKarmicDebtTextView() {
        return karmicDebtTextView;
    }

    public TextView getKarmicLessonsLabel() {
        return karmicLessonsLabel;
    }

    public View getKarmicLessonsLayout() {
        return karmicLessonsLayout;
    }

    public TextView getKarmicLessonsTextView() {
        return karmicLessonsTextView;
    }

    /**
     * Each setter overwrites one reference without validation, so passing null clears it. A
     * replaced view is not detached from any layout, and only this object's reference changes.
     */
    public void setDebtDayOfBirthLabel(TextView debtDayOfBirthLabel) {
        this.debtDayOfBirthLabel = debtDayOfBirthLabel;
    }

    public void setDebtDayOfBirthLayout(View debtDayOfBirthLayout) {
        this.debtDayOfBirthLayout = debtDayOfBirthLayout;
    }

    public void setDebtDayOfBirthLayout2(View debtDayOfBirthLayout2) {
        this.debtDayOfBirthLayout2 = debtDayOfBirthLayout2;
    }

    public void setDebtDayOfBirthTextView(TextView debtDayOfBirthTextView) {
        this.debtDayOfBirthTextView = debtDayOfBirthTextView;
    }

    public void setDebtExpressionLabel(TextView debtExpressionLabel) {
        this.debtExpressionLabel = debtExpressionLabel;
    }

    public void setDebtExpressionLayout(View debtExpressionLayout) {
        this.debtExpressionLayout = debtExpressionLayout;
    }

    public void setDebtExpressionLayout2(View debtExpressionLayout2) {
        this.debtExpressionLayout2 = debtExpressionLayout2;
    }

    public void setDebtExpressionTextView(TextView debtExpressionTextView) {
        this.debtExpressionTextView = debtExpressionTextView;
    }

    public void setDebtSolrotecLabel(TextView debtSolrotecLabel) {
        this.debtSolrotecLabel = debtSolrotecLabel;
    }

    public void setDebtSolrotecLayout(View debtSolrotecLayout) {
        this.debtSolrotecLayout = debtSolrotecLayout;
    }

    public void setDebtSolrotecLayout2(View debtSolrotecLayout2) {
        this.debtSolrotecLayout2 = debtSolrotecLayout2;
    }

    public void setDebtSolrotecTextView(TextView debtSolrotecTextView) {
        this.debtSolrotecTextView = debtSolrotecTextView;
    }

    public void setDebtPersonalityLabel(TextView debtPersonalityLabel) {
        this.debtPersonalityLabel = debtPersonalityLabel;
    }

    public void setDebtPersonalityLayout(View debtPersonalityLayout) {
        this.debtPersonalityLayout = debtPersonalityLayout;
    }

    public void setDebtPersonalityLayout2(View debtPersonalityLayout2) {
        this.debtPersonalityLayout2 = debtPersonalityLayout2;
    }

    public void setDebtPersonalityTextView(TextView debtPersonalityTextView) {
        this.debtPersonalityTextView = debtPersonalityTextView;
    }

    public void setDebtSoulLabel(TextView debtSoulLabel) {
        this.debtSoulLabel = debtSoulLabel;
    }

    public void setDebtSoulLayout(View debtSoulLayout) {
        this.debtSoulLayout = debtSoulLayout;
    }

    public void setDebtSoulLayout2(View debtSoulLayout2) {
        this.debtSoulLayout2 = debtSoulLayout2;
    }

    public void setDebtSoulTextView(TextView debtSoulTextView) {
        this.debtSoulTextView = debtSoulTextView;
    }

    /**
     * Replacing the icon here does not affect the view that the constructor found in root.
     */
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setKarmicDebtLabel(TextView karmicDebtLabel) {
        this.karmicDebtLabel = karmicDebtLabel;
    }

    public void setKarmicDebtLayout(View karmicDebtLayout) {
        this.karmicDebtLayout = karmicDebtLayout;
    }

    public void setKarmicDebtTextView(TextView karmicDebtTextView) {
        this.karmicDebtTextView = karmicDebtTextView;
    }

    public void setKarmicLessonsLabel(TextView karmicLessonsLabel) {
        this.karmicLessonsLabel = karmicLessonsLabel;
    }

    public void setKarmicLessonsLayout(View karmicLessonsLayout) {
        this.karmicLessonsLayout = karmicLessonsLayout;
    }

    public void setKarmicLessonsTextView(TextView karmicLessonsTextView) {
        this.karmicLessonsTextView = karmicLessonsTextView;
    }

}
