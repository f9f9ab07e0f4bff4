/*
 * Fills the numerology cycle screens from state the caller sets: a personal number, a current day
 * and a Context. The number selects which string resources, colour layout, four theme icons and
 * crystal images are shown, and the day's parity picks one of two daily texts. Texts are found by
 * building resource names at run time, resolving them with Resources.getIdentifier and passing the
 * resulting id to LocalizedStrings.getString2. Crystal views get click listeners that show a
 * toast, open CrystalActivity or show a popup through the stored activity result launcher,
 * depending on the AppUtils language check and the Prefs subscription flag. Callers must set
 * personalNum, and currentDay for daily text, before calling the fill methods. The launcher must
 * also be stored, through setCrystals or its setter, before a daily crystal tap can reach the
 * popup.
 */
package com.talvivan.numerologija.model;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.CrystalActivity;

import app.data.AppUtils;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.Prefs;

/**
 * Fills the cycle views: prediction texts, colors, icons and crystals.
 */

public class CyclesHelper {

    /**
     * Used for every resource lookup, string, Toast and startActivity in this class. The anonymous
     * listeners read this field when tapped, not when they are attached, so a later setContext
     * also changes what already-attached listeners use.
     */
    private Context context;
    private Context activityContext;

    /**
     * Selects every per-number table and resource name, and is 0 until setPersonalNum runs. Values
     * outside a switch's cases go to that switch's default branch. The text methods splice the
     * value into resource names as it is.
     */
    private int personalNum;
    private int universalNum;
    /**
     * Read once from Prefs in the constructor, so a later change to the stored locale does not
     * update this field.
     */
    private String mLocale;

    /**
     * Passed to AppUtils.showPopup when a tap takes the popup branch. It is null until setCrystals
     * or setCrystalsActivityResult stores one. The click handler reads it at tap time, so a
     * launcher stored after the listeners are attached still takes effect.
     */
    private ActivityResultLauncher<Intent> mCrystalsActivityResult;

    /**
     * The text methods use only currentDay % 2, which picks one of two daily prediction variants.
     * The default of 0 selects the "_0" variant.
     */
    private int currentDay;

    /**
     * Only the context and the locale snapshot are set here. The number, the day and the launcher
     * come from their setters or from setCrystals, and the fill methods depend on them.
     */
    public CyclesHelper(Context context){

        this.context = context;
        this.mLocale = Prefs.getAppLocale(context);
    }

    /**
     * Shows or hides the six padlock overlays on the crystal grid. The condition matches the click
     * handler's popup branch: with the values read at the time of this call, locks appear exactly
     * when the language check passes and there is no subscription. Root must contain all six lock
     * ids, because both branches call setVisibility on each of them.
     */
    private void handleGemstoneLocks(View root){

        final ImageView crystal_lock_1 = root.findViewById(R.id.crystal_lock_1);
        final ImageView crystal_lock_2 = root.findViewById(R.id.crystal_lock_2);
        final ImageView crystal_lock_3 = root.findViewById(R.id.crystal_lock_3);
        final ImageView crystal_lock_4 = root.findViewById(R.id.crystal_lock_4);
        final ImageView crystal_lock_5 = root.findViewById(R.id.crystal_lock_5);
        final ImageView crystal_lock_6 = root.findViewById(R.id.crystal_lock_6);

        /*
        check if basic user
         */
        boolean isBasicUser = AppUtils.isBasicLanguage(context) && !Prefs.isProSubscribed(context);

        // Both branches set all six locks, so calling this again after the subscription or the
        // language changes replaces overlays left by an earlier call.
        if(isBasicUser){
            crystal_lock_1.setVisibility(View.VISIBLE);
            crystal_lock_2.setVisibility(View.VISIBLE);
            crystal_lock_3.setVisibility(View.VISIBLE);
            crystal_lock_4.setVisibility(View.VISIBLE);
            crystal_lock_5.setVisibility(View.VISIBLE);
            crystal_lock_6.setVisibility(View.VISIBLE);
        }
        else {
            crystal_lock_1.setVisibility(View.GONE);
            crystal_lock_2.setVisibility(View.GONE);
            crystal_lock_3.setVisibility(View.GONE);
            crystal_lock_4.setVisibility(View.GONE);
            crystal_lock_5.setVisibility(View.GONE);
            crystal_lock_6.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the gated tap behaviour to a crystal view. toastMessage is the already-localized
     * crystal name, shown when the language check fails. crystalName is the key sent to
     * CrystalActivity and used to build the popup article key. Both are captured as final values,
     * while context and the launcher are read from fields at tap time.
     */
    private void setCrystalClickListener(View view, final String toastMessage, final String crystalName){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked on every tap, with three outcomes. If the language check is false, a
                // short toast shows the name. If it is true and there is a subscription,
                // CrystalActivity opens. If it is true and there is no subscription, the popup
                // appears. The toast path never looks at the subscription.
                if(!AppUtils.isBasicLanguage(context)){
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Read on each tap, so a subscription change while the screen is open alters
                    // the very next tap without reattaching listeners. The lock overlays change
                    // only when setCrystals runs again.
                    if(Prefs.isProSubscribed(context)){

                        // The ungated overload below uses the same literal extra key. Changing it
                        // in only one place makes the two paths send different keys.
                        Intent crystalIntent = new Intent(context, CrystalActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                        // from a non-Activity context such as an application context. The stored
                        // context may be either kind.
                        crystalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        crystalIntent.putExtra("intent_extra_crystal_name", crystalName);
                        context.startActivity(crystalIntent);
                    }
                    else {

                        // For example, crystalName "garnet" gives "article_garnet". The 102 and
                        // the launcher are passed through unchanged, and the launcher is still
                        // null if neither setCrystals nor the setter has run.
                        String articleKey = "article_" + crystalName;
                        AppUtils.showPopup(context, 102, articleKey, mCrystalsActivityResult);
                    }
                }
            }
        });
    }

    /**
     * Ungated overload: every tap opens CrystalActivity for crystalName. It makes no language or
     * subscription check and shows no toast or popup. setDailyCrystals uses it for the clear
     * quartz view, so that view opens regardless of those flags.
     */
    public void setCrystalClickListener(View view, final String crystalName){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the same extra as the gated path, but never consults Prefs, AppUtils or
                // the launcher.
                Intent crystalIntent = new Intent(context, CrystalActivity.class);
                crystalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                crystalIntent.putExtra("intent_extra_crystal_name", crystalName);
                context.startActivity(crystalIntent);
            }
        });
    }

    /**
     * Shows the single crystal for a "personalNum_key" string on the daily card. It attaches the
     * gated listener, so taps follow the same toast, open or popup rules as the grid. The image
     * goes on crystal_of_the_day and the listener on crystal_of_the_day_layout, so both ids must
     * exist in root.
     */
    private void setDailyCrystal(View root, String crystalKey){

        ImageView gemstone = root.findViewById(R.id.crystal_of_the_day);
        View crystalRoot = root.findViewById(R.id.crystal_of_the_day_layout);
        // Keys are "personalNum_key" with personalNum 1–9 and key 1–6, and every one of the 54
        // pairs has a case. For personalNum 1–4, key k gives the k-th crystal that setCrystals
        // shows for that number. For 5–9, positions 5 and 6 are swapped: "6_5" is onyx, but
        // setCrystals puts onyx sixth. Keep this in mind when editing either table.
        switch (crystalKey){

            // Keys that share a crystal are stacked case labels; for example, "3_1" and "1_3" both
            // give amber. Java rejects duplicate case labels at compile time, so a key can appear
            // only once in this switch.
            case "3_1":
            case "1_3":
                gemstone.setImageResource(R.drawable.crystal_amber);
                setCrystalClickListener(crystalRoot, context.getString(R.string.cilibar), "amber");
                break;

            case "1_2":
                gemstone.setImageResource(R.drawable.crystal_ruby);
                setCrystalClickListener(crystalRoot, context.getString(R.string.rubin), "ruby");
                break;

            case "9_1":
            case "2_4":
            case "3_4":
                gemstone.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(crystalRoot, context.getString(R.string.granat), "garnet");
                break;

            case "1_4":
                gemstone.setImageResource(R.drawable.crystal_citrine);
                setCrystalClickListener(crystalRoot, context.getString(R.string.citrin), "citrine");
                break;

            case "1_6":
            case "8_4":
                gemstone.setImageResource(R.drawable.crystal_turquoise2);
                setCrystalClickListener(crystalRoot, context.getString(R.string.tirkiz), "turquoise");
                break;

            case "3_6":
                gemstone.setImageResource(R.drawable.crystal_amethyst);
                setCrystalClickListener(crystalRoot, context.getString(R.string.ametist), "amethyst");
                break;

            case "3_5":
            case "7_5":
                gemstone.setImageResource(R.drawable.crystal_agate_tree);
                setCrystalClickListener(crystalRoot, context.getString(R.string.ahat_drvo), "agate_tree_agate");
                break;

            case "1_5":
                gemstone.setImageResource(R.drawable.crystal_agate);
                setCrystalClickListener(crystalRoot, context.getString(R.string.ahat_crveni), "agate_red_agate");
                break;

            case "2_1":
            case "4_5":
                gemstone.setImageResource(R.drawable.crystal_moonstone);
                setCrystalClickListener(crystalRoot, context.getString(R.string.mesecev_kamen), "moonstone");
                break;

            case "2_6":
                gemstone.setImageResource(R.drawable.crystal_tourmaline_watermelon);
                setCrystalClickListener(crystalRoot, context.getString(R.string.turmalin_lubenica), "tourmaline_watermelon");
                break;

            case "2_3":
            case "9_5":
                gemstone.setImageResource(R.drawable.crystal_agate_green);
                setCrystalClickListener(crystalRoot, context.getString(R.string.green_agate), "agate_green_agate");

                break;

            case "2_2":
                gemstone.setImageResource(R.drawable.crystal_aquamarine);
                setCrystalClickListener(crystalRoot, context.getString(R.string.akvamarin), "aquamarine");
                break;

            case "3_3":
                gemstone.setImageResource(R.drawable.crystal_lapislazuli);
                setCrystalClickListener(crystalRoot, context.getString(R.string.lapis_lazuli), "lapis_lazuli");
                break;

            case "3_2":
                gemstone.setImageResource(R.drawable.crystal_aventurine);
                setCrystalClickListener(crystalRoot, context.getString(R.string.aventurin), "aventurine");
                break;

            case "4_2":
                gemstone.setImageResource(R.drawable.crystal_tigers_eye);
                setCrystalClickListener(crystalRoot, context.getString(R.string.tigrovo_oko), "tigers_eye");
                break;

            case "5_1":
                gemstone.setImageResource(R.drawable.crystal_alexandrite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.aleksandrit), "alexandrite");
                break;

            case "5_3":
                gemstone.setImageResource(R.drawable.crystal_carnelian);
                setCrystalClickListener(crystalRoot, context.getString(R.string.karneol), "carnelian");
                break;

            case "8_6":
                gemstone.setImageResource(R.drawable.crystal_selenite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.selenit), "selenite");
                break;

            case "5_4":
                gemstone.setImageResource(R.drawable.crystal_agate_lace);
                setCrystalClickListener(crystalRoot, context.getString(R.string.ahat_plavi_cipkasti), "agate_lace_agate");
                break;

            case "4_6":
            case "6_2":
                gemstone.setImageResource(R.drawable.crystal_emerald);
                setCrystalClickListener(crystalRoot, context.getString(R.string.smaragd), "emerald");
                break;

            case "9_4":
            case "7_2":
                gemstone.setImageResource(R.drawable.crystal_kunzite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.kunzit), "kunzite");
                break;

            case "6_1":
                gemstone.setImageResource(R.drawable.crystal_topaz);
                setCrystalClickListener(crystalRoot, context.getString(R.string.topaz), "topaz");
                break;

            case "7_1":
            case "2_5":
                gemstone.setImageResource(R.drawable.crystal_jade);
                setCrystalClickListener(crystalRoot, context.getString(R.string.zad), "jade");
                break;

            case "6_3":
                gemstone.setImageResource(R.drawable.crystal_jasper_red);
                setCrystalClickListener(crystalRoot, context.getString(R.string.jasper_red), "jasper_red_jasper");
                break;

            case "5_5":
            case "6_6":
                gemstone.setImageResource(R.drawable.crystal_diamond);
                setCrystalClickListener(crystalRoot, context.getString(R.string.dijamant), "diamond");
                break;

            case "6_4":
                gemstone.setImageResource(R.drawable.crystal_rose_quartz);
                setCrystalClickListener(crystalRoot, context.getString(R.string.rozenkvarc), "rose_quartz");
                break;

            case "8_5":
                gemstone.setImageResource(R.drawable.crystal_sapphire);
                setCrystalClickListener(crystalRoot, context.getString(R.string.safir), "sapphire");
                break;

            case "6_5":
                gemstone.setImageResource(R.drawable.crystal_onyx);
                setCrystalClickListener(crystalRoot, context.getString(R.string.onyx), "onyx");
                break;

            case "5_6":
            case "7_3":
                gemstone.setImageResource(R.drawable.crystal_rubellite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.rubellite), "tourmaline_rubellite");
                break;

            case "7_4":
            case "9_3":
                gemstone.setImageResource(R.drawable.crystal_rhodonite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.rodonit), "rhodonite");
                break;

            case "7_6":
                gemstone.setImageResource(R.drawable.crystal_cats_eye_black);
                setCrystalClickListener(crystalRoot, context.getString(R.string.macje_oko), "cats_eye");
                break;

            case "8_2":
                gemstone.setImageResource(R.drawable.crystal_opal);
                setCrystalClickListener(crystalRoot, context.getString(R.string.opal), "opal");
                break;

            case "5_2":
            case "8_1":
                gemstone.setImageResource(R.drawable.crystal_calcite_orange);
                setCrystalClickListener(crystalRoot, context.getString(R.string.calcite_orange), "calcite_orange_calcite");
                break;

            case "4_1":
                gemstone.setImageResource(R.drawable.crystal_ametrine);
                setCrystalClickListener(crystalRoot, context.getString(R.string.ametrin), "ametrine");
                break;

            case "4_3":
                gemstone.setImageResource(R.drawable.crystal_calcite_green);
                setCrystalClickListener(crystalRoot, context.getString(R.string.calcite_green), "calcite_green_calcite");
                break;

            case "8_3":
                gemstone.setImageResource(R.drawable.crystal_lepidolite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.lepidolit), "lepidolite");
                break;

            case "4_4":
                gemstone.setImageResource(R.drawable.crystal_tourmaline_black);
                setCrystalClickListener(crystalRoot, context.getString(R.string.tourmaline_black), "tourmaline");
                break;

            case "9_2":
                gemstone.setImageResource(R.drawable.crystal_malachite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.malahit), "malachite");
                break;

            case "9_6":
                gemstone.setImageResource(R.drawable.crystal_hematite);
                setCrystalClickListener(crystalRoot, context.getString(R.string.hematit), "hematite");
                break;

            case "1_1":
                gemstone.setImageResource(R.drawable.crystal_sun);
                setCrystalClickListener(crystalRoot, context.getString(R.string.suncev_kamen), "sunstone");
                break;

            // Any other string leaves the image and the listener as they were, so an earlier
            // call's crystal and its tap behaviour stay on screen. Examples are keys built from a
            // personalNum of 0 or 11, or from a key of 7.
            default:
                break;
        }
    }

    /**
     * setIcons reads the context through this getter, while the other methods use the field
     * directly. Both see the same value.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns null until setCrystals or setCrystalsActivityResult has stored a launcher.
     */
    public ActivityResultLauncher<Intent> getCrystalsActivityResult() {
        return mCrystalsActivityResult;
    }

    /**
     * Returns the raw stored day, not its parity.
     */
    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * Builds "prediction_day_<personalNum>_<parity>_long". Because % binds tighter than +,
     * currentDay % 2 is computed as a number before it is appended. With personalNum 3, day 17
     * gives "prediction_day_3_1_long" and day 16 gives "prediction_day_3_0_long". Java's remainder
     * keeps the dividend's sign, so a negative day gives "_-1".
     */
    public String getDailyText(){

        // A new LocalizedStrings is built on each call from the current context field, so a
        // context set with setContext is used from the next call on.
        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        String extendedTextKey = "prediction_day_" + personalNum + "_" + currentDay % 2 + "_long";
        // getIdentifier returns 0 when no string resource has that name. The result, 0 or not,
        // goes straight to getString2.
        int textId = context.getResources().getIdentifier(extendedTextKey, "string", context.getPackageName());
        return localizedStrings.getString2(textId);
    }

    /**
     * Uses the same key scheme as getDailyText but with a short suffix. For example, personalNum
     * 5, day 8 and isTomorrow true give "prediction_day_5_0_short_tomorrow". The parity still
     * comes from the stored currentDay, and the flag changes only the suffix.
     */
    public String getNotificationDailyShortText(boolean isTomorrow){

        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        String shortTextKey = "prediction_day_" + personalNum + "_" + currentDay % 2;
        if(!isTomorrow){
            shortTextKey += "_short";
        }
        else {
            shortTextKey += "_short_tomorrow";
        }
        // Same lookup as getDailyText, including the 0 result when the name does not exist.
        int textId = context.getResources().getIdentifier(shortTextKey, "string", context.getPackageName());
        return localizedStrings.getString2(textId);
    }

    /**
     * Returns the number that every table in this class keys on, or 0 if it was never set.
     */
    public int getPersonalNum() {
        return personalNum;
    }

    public int getUniversalNum() {
        return universalNum;
    }

    /**
     * Shows the one colour layout out of nine that matches personalNum and hides the other eight.
     * It then fills textView with the day colour text when isDay is true, or the year colour text
     * otherwise. Every branch sets all nine visibilities, so reusing the same views never leaves
     * two layouts showing. All ten views must be non-null.
     */
    public void setColors(TextView textView, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3, LinearLayout layout4,
                           LinearLayout layout5, LinearLayout layout6, LinearLayout layout7, LinearLayout layout8, LinearLayout layout9, boolean isDay){

        // Both helpers are created per call from the current context.
        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        // Each case passes its own literal number, so case 4 asks for predictionDayColorId(4) or
        // predictionYearColorsId(4). The int that comes back goes to getString2, just as the text
        // methods pass getIdentifier results.
        switch (personalNum){

            case 1:
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(1)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(1)));

                break;

            case 2:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(2)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(2)));
                break;

            case 3:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(3)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(3)));
                break;

            case 4:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.VISIBLE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(4)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(4)));
                break;

            case 5:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.VISIBLE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(5)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(5)));
                break;

            case 6:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.VISIBLE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(6)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(6)));
                break;

            case 7:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.VISIBLE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(7)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(7)));
                break;

            case 8:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.VISIBLE);
                layout9.setVisibility(View.GONE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(8)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(8)));
                break;

            case 9:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.VISIBLE);

                if(isDay) textView.setText(localizedStrings.getString2(numerologyHelper.predictionDayColorId(9)));
                else textView.setText(localizedStrings.getString2(numerologyHelper.predictionYearColorsId(9)));
                break;

            // Numbers outside 1 to 9 hide all nine layouts and clear the text rather than leaving
            // earlier content.
            default:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout8.setVisibility(View.GONE);
                layout9.setVisibility(View.GONE);
                textView.setText("");
                break;
        }
    }

    /**
     * Replaces the context for all later work, including listeners already attached, because their
     * onClick bodies read this field when tapped. mLocale is not refreshed.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Fills the six-crystal grid for key and makes each touch area tappable through the gated
     * listener. The keys handled are 1 to 9, 11, 22 and 33. Any other key leaves the images and
     * listeners from the previous call in place, though the launcher is still stored and the locks
     * are still refreshed.
     */
    public void setCrystals(int key, View root, ActivityResultLauncher<Intent> crystalsActivityResult){

        // Stored before any listener is attached. The daily crystal's listener in setDailyCrystal
        // also reads this field, so calling this method once covers both.
        this.mCrystalsActivityResult = crystalsActivityResult;

        // All twelve views are looked up up front. For a handled key, a missing id yields null,
        // and the first setImageResource or setOnClickListener on that view throws.
        ImageView gemstone1 = root.findViewById(R.id.gemstone_1);
        ImageView gemstone2 = root.findViewById(R.id.gemstone_2);
        ImageView gemstone3 = root.findViewById(R.id.gemstone_3);
        ImageView gemstone4 = root.findViewById(R.id.gemstone_4);
        ImageView gemstone5 = root.findViewById(R.id.gemstone_5);
        ImageView gemstone6 = root.findViewById(R.id.gemstone_6);
        // Listeners go on the separate crystal_N_touch views, not on the ImageViews. The tap
        // target is therefore whatever area the layout gives those views.
        View touch1 = root.findViewById(R.id.crystal_1_touch);
        View touch2 = root.findViewById(R.id.crystal_2_touch);
        View touch3 = root.findViewById(R.id.crystal_3_touch);
        View touch4 = root.findViewById(R.id.crystal_4_touch);
        View touch5 = root.findViewById(R.id.crystal_5_touch);
        View touch6 = root.findViewById(R.id.crystal_6_touch);

        // Runs before the switch, so lock overlays are refreshed even when key has no case.
        handleGemstoneLocks(root);

        // Each case pairs slot N's drawable with the listener on touch N, and that listener
        // carries the matching name string and crystal key. Keep all three in step when editing a
        // slot, and copy the image order to setCrystalsForShare.
        switch (key) {

            case 1:
                gemstone1.setImageResource(R.drawable.crystal_sun);
                setCrystalClickListener(touch1, context.getString(R.string.suncev_kamen), "sunstone");

                gemstone2.setImageResource(R.drawable.crystal_ruby);
                setCrystalClickListener(touch2, context.getString(R.string.rubin), "ruby");

                gemstone3.setImageResource(R.drawable.crystal_amber);
                setCrystalClickListener(touch3, context.getString(R.string.cilibar), "amber");

                gemstone4.setImageResource(R.drawable.crystal_citrine);
                setCrystalClickListener(touch4, context.getString(R.string.citrin), "citrine");

                gemstone5.setImageResource(R.drawable.crystal_agate);
                setCrystalClickListener(touch5, context.getString(R.string.ahat_crveni), "agate_red_agate");

                gemstone6.setImageResource(R.drawable.crystal_turquoise2);
                setCrystalClickListener(touch6, context.getString(R.string.tirkiz), "turquoise");
                break;

            case 2:
                gemstone1.setImageResource(R.drawable.crystal_moonstone);
                setCrystalClickListener(touch1, context.getString(R.string.mesecev_kamen), "moonstone");

                gemstone2.setImageResource(R.drawable.crystal_aquamarine);
                setCrystalClickListener(touch2, context.getString(R.string.akvamarin), "aquamarine");

                gemstone3.setImageResource(R.drawable.crystal_agate_green);
                setCrystalClickListener(touch3, context.getString(R.string.green_agate), "agate_green_agate");

                gemstone4.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(touch4, context.getString(R.string.granat), "garnet");

                gemstone5.setImageResource(R.drawable.crystal_jade);
                setCrystalClickListener(touch5, context.getString(R.string.zad), "jade");

                gemstone6.setImageResource(R.drawable.crystal_tourmaline_watermelon);
                setCrystalClickListener(touch6, context.getString(R.string.turmalin_lubenica), "tourmaline_watermelon");
                break;

            case 3:
                gemstone1.setImageResource(R.drawable.crystal_amber);
                setCrystalClickListener(touch1, context.getString(R.string.cilibar), "amber");

                gemstone2.setImageResource(R.drawable.crystal_aventurine);
                setCrystalClickListener(touch2, context.getString(R.string.aventurin), "aventurine");

                gemstone3.setImageResource(R.drawable.crystal_lapislazuli);
                setCrystalClickListener(touch3, context.getString(R.string.lapis_lazuli), "lapis_lazuli");

                gemstone4.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(touch4, context.getString(R.string.granat), "garnet");

                gemstone5.setImageResource(R.drawable.crystal_agate_tree);
                setCrystalClickListener(touch5, context.getString(R.string.ahat_drvo), "agate_tree_agate");

                gemstone6.setImageResource(R.drawable.crystal_amethyst);
                setCrystalClickListener(touch6, context.getString(R.string.ametist), "amethyst");
                break;

            case 4:
                gemstone1.setImageResource(R.drawable.crystal_ametrine);
                setCrystalClickListener(touch1, context.getString(R.string.ametrin), "ametrine");

                gemstone2.setImageResource(R.drawable.crystal_tigers_eye);
                setCrystalClickListener(touch2, context.getString(R.string.tigrovo_oko), "tigers_eye");

                gemstone3.setImageResource(R.drawable.crystal_calcite_green);
                setCrystalClickListener(touch3, context.getString(R.string.calcite_green), "calcite_green_calcite");

                gemstone4.setImageResource(R.drawable.crystal_tourmaline_black);
                setCrystalClickListener(touch4, context.getString(R.string.tourmaline_black), "tourmaline");

                gemstone5.setImageResource(R.drawable.crystal_moonstone);
                setCrystalClickListener(touch5, context.getString(R.string.mesecev_kamen), "moonstone");

                gemstone6.setImageResource(R.drawable.crystal_emerald);
                setCrystalClickListener(touch6, context.getString(R.string.smaragd), "emerald");
                break;

            case 5:
                gemstone1.setImageResource(R.drawable.crystal_alexandrite);
                setCrystalClickListener(touch1, context.getString(R.string.aleksandrit), "alexandrite");

                gemstone2.setImageResource(R.drawable.crystal_calcite_orange);
                setCrystalClickListener(touch2, context.getString(R.string.calcite_orange), "calcite_orange_calcite");

                gemstone3.setImageResource(R.drawable.crystal_carnelian);
                setCrystalClickListener(touch3, context.getString(R.string.karneol), "carnelian");

                gemstone4.setImageResource(R.drawable.crystal_agate_lace);
                setCrystalClickListener(touch4, context.getString(R.string.ahat_plavi_cipkasti), "agate_lace_agate");

                gemstone5.setImageResource(R.drawable.crystal_rubellite);
                setCrystalClickListener(touch5, context.getString(R.string.rubellite), "tourmaline_rubellite");

                gemstone6.setImageResource(R.drawable.crystal_diamond);
                setCrystalClickListener(touch6, context.getString(R.string.dijamant), "diamond");
                break;

            case 6:
                gemstone1.setImageResource(R.drawable.crystal_topaz);
                setCrystalClickListener(touch1, context.getString(R.string.topaz), "topaz");

                gemstone2.setImageResource(R.drawable.crystal_emerald);
                setCrystalClickListener(touch2, context.getString(R.string.smaragd), "emerald");

                gemstone3.setImageResource(R.drawable.crystal_jasper_red);
                setCrystalClickListener(touch3, context.getString(R.string.jasper_red), "jasper_red_jasper");

                gemstone4.setImageResource(R.drawable.crystal_rose_quartz);
                setCrystalClickListener(touch4, context.getString(R.string.rozenkvarc), "rose_quartz");

                gemstone5.setImageResource(R.drawable.crystal_diamond);
                setCrystalClickListener(touch5, context.getString(R.string.dijamant), "diamond");

                gemstone6.setImageResource(R.drawable.crystal_onyx);
                setCrystalClickListener(touch6, context.getString(R.string.onyx), "onyx");
                break;

            case 7:
                gemstone1.setImageResource(R.drawable.crystal_jade);
                setCrystalClickListener(touch1, context.getString(R.string.zad), "jade");

                gemstone2.setImageResource(R.drawable.crystal_kunzite);
                setCrystalClickListener(touch2, context.getString(R.string.kunzit), "kunzite");

                gemstone3.setImageResource(R.drawable.crystal_rubellite);
                setCrystalClickListener(touch3, context.getString(R.string.rubellite), "tourmaline_rubellite");

                gemstone4.setImageResource(R.drawable.crystal_rhodonite);
                setCrystalClickListener(touch4, context.getString(R.string.rodonit), "rhodonite");

                gemstone5.setImageResource(R.drawable.crystal_cats_eye_black);
                setCrystalClickListener(touch5, context.getString(R.string.macje_oko), "cats_eye");

                gemstone6.setImageResource(R.drawable.crystal_agate_tree);
                setCrystalClickListener(touch6, context.getString(R.string.ahat_drvo), "agate_tree_agate");
                break;

            case 8:
                gemstone1.setImageResource(R.drawable.crystal_calcite_orange);
                setCrystalClickListener(touch1, context.getString(R.string.calcite_orange), "calcite_orange_calcite");

                gemstone2.setImageResource(R.drawable.crystal_opal);
                setCrystalClickListener(touch2, context.getString(R.string.opal), "opal");

                gemstone3.setImageResource(R.drawable.crystal_lepidolite);
                setCrystalClickListener(touch3, context.getString(R.string.lepidolit), "lepidolite");

                gemstone4.setImageResource(R.drawable.crystal_turquoise2);
                setCrystalClickListener(touch4, context.getString(R.string.tirkiz), "turquoise");

                gemstone5.setImageResource(R.drawable.crystal_selenite);
                setCrystalClickListener(touch5, context.getString(R.string.selenit), "selenite");

                gemstone6.setImageResource(R.drawable.crystal_sapphire);
                setCrystalClickListener(touch6, context.getString(R.string.safir), "sapphire");

                break;

            case 9:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(touch1, context.getString(R.string.granat), "garnet");

                gemstone2.setImageResource(R.drawable.crystal_malachite);
                setCrystalClickListener(touch2, context.getString(R.string.malahit), "malachite");

                gemstone3.setImageResource(R.drawable.crystal_rhodonite);
                setCrystalClickListener(touch3, context.getString(R.string.rodonit), "rhodonite");

                gemstone4.setImageResource(R.drawable.crystal_kunzite);
                setCrystalClickListener(touch4, context.getString(R.string.kunzit), "kunzite");

                gemstone5.setImageResource(R.drawable.crystal_hematite);
                setCrystalClickListener(touch5, context.getString(R.string.hematit), "hematite");

                gemstone6.setImageResource(R.drawable.crystal_agate_green);
                setCrystalClickListener(touch6, context.getString(R.string.green_agate), "agate_green_agate");

                break;

            // Only this method and setCrystalsForShare have tables for 11, 22 and 33. Those same
            // values as personalNum reach the default branch in setColors, setIcons and
            // setDailyCrystal.
            case 11:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(touch1, context.getString(R.string.granat), "garnet");

                gemstone2.setImageResource(R.drawable.crystal_turquoise2);
                setCrystalClickListener(touch2, context.getString(R.string.tirkiz), "turquoise");

                gemstone3.setImageResource(R.drawable.crystal_ametrine);
                setCrystalClickListener(touch3, context.getString(R.string.ametrin), "ametrine");

                gemstone4.setImageResource(R.drawable.crystal_citrine);
                setCrystalClickListener(touch4, context.getString(R.string.citrin), "citrine");

                gemstone5.setImageResource(R.drawable.crystal_moonstone);
                setCrystalClickListener(touch5, context.getString(R.string.mesecev_kamen), "moonstone");

                gemstone6.setImageResource(R.drawable.crystal_celestite);
                setCrystalClickListener(touch6, context.getString(R.string.celestit), "celestite");
                break;

            case 22:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                setCrystalClickListener(touch1, context.getString(R.string.granat), "garnet");

                gemstone2.setImageResource(R.drawable.crystal_agate);
                setCrystalClickListener(touch2, context.getString(R.string.ahat_crveni), "agate_red_agate");

                gemstone3.setImageResource(R.drawable.crystal_calcite_orange);
                setCrystalClickListener(touch3, context.getString(R.string.calcite_orange), "calcite_orange_calcite");

                gemstone4.setImageResource(R.drawable.crystal_tigers_eye);
                setCrystalClickListener(touch4, context.getString(R.string.tigrovo_oko), "tigers_eye");

                gemstone5.setImageResource(R.drawable.crystal_aquamarine);
                setCrystalClickListener(touch5, context.getString(R.string.akvamarin), "aquamarine");

                gemstone6.setImageResource(R.drawable.crystal_lapislazuli);
                setCrystalClickListener(touch6, context.getString(R.string.lapis_lazuli), "lapis_lazuli");
                break;

            case 33:
                gemstone1.setImageResource(R.drawable.crystal_amber);
                setCrystalClickListener(touch1, context.getString(R.string.cilibar), "amber");

                gemstone2.setImageResource(R.drawable.crystal_aventurine);
                setCrystalClickListener(touch2, context.getString(R.string.aventurin), "aventurine");

                gemstone3.setImageResource(R.drawable.crystal_kunzite);
                setCrystalClickListener(touch3, context.getString(R.string.kunzit), "kunzite");

                gemstone4.setImageResource(R.drawable.crystal_rhodonite);
                setCrystalClickListener(touch4, context.getString(R.string.rodonit), "rhodonite");

                gemstone5.setImageResource(R.drawable.crystal_sapphire);
                setCrystalClickListener(touch5, context.getString(R.string.safir), "sapphire");

                gemstone6.setImageResource(R.drawable.crystal_diamond);
                setCrystalClickListener(touch6, context.getString(R.string.dijamant), "diamond");

                break;
        }
    }

    /**
     * Stores the launcher without filling the grid. setCrystals does the same thing itself.
     * Listeners already attached use the new value on their next tap.
     */
    public void setCrystalsActivityResult(ActivityResultLauncher<Intent> crystalsActivityResult) {
        mCrystalsActivityResult = crystalsActivityResult;
    }

    /**
     * Uses the same key-to-image table as setCrystals, but sets images only. It looks up no touch
     * views, attaches no listeners, changes no locks and stores no launcher, so root needs only
     * the six gemstone ids. The two tables match entry for entry. An edit to one has to be copied
     * to the other, or the two views show different crystals for the same key.
     */
    public void setCrystalsForShare(int key, View root){

        ImageView gemstone1 = root.findViewById(R.id.gemstone_1);
        ImageView gemstone2 = root.findViewById(R.id.gemstone_2);
        ImageView gemstone3 = root.findViewById(R.id.gemstone_3);
        ImageView gemstone4 = root.findViewById(R.id.gemstone_4);
        ImageView gemstone5 = root.findViewById(R.id.gemstone_5);
        ImageView gemstone6 = root.findViewById(R.id.gemstone_6);

        // Keys outside 1 to 9, 11, 22 and 33 leave the six images unchanged.
        switch (key) {

            case 1:
                gemstone1.setImageResource(R.drawable.crystal_sun);
                gemstone2.setImageResource(R.drawable.crystal_ruby);
                gemstone3.setImageResource(R.drawable.crystal_amber);
                gemstone4.setImageResource(R.drawable.crystal_citrine);
                gemstone5.setImageResource(R.drawable.crystal_agate);
                gemstone6.setImageResource(R.drawable.crystal_turquoise2);
                break;

            case 2:
                gemstone1.setImageResource(R.drawable.crystal_moonstone);
                gemstone2.setImageResource(R.drawable.crystal_aquamarine);
                gemstone3.setImageResource(R.drawable.crystal_agate_green);
                gemstone4.setImageResource(R.drawable.crystal_garnet);
                gemstone5.setImageResource(R.drawable.crystal_jade);
                gemstone6.setImageResource(R.drawable.crystal_tourmaline_watermelon);
                break;

            case 3:
                gemstone1.setImageResource(R.drawable.crystal_amber);
                gemstone2.setImageResource(R.drawable.crystal_aventurine);
                gemstone3.setImageResource(R.drawable.crystal_lapislazuli);
                gemstone4.setImageResource(R.drawable.crystal_garnet);
                gemstone5.setImageResource(R.drawable.crystal_agate_tree);
                gemstone6.setImageResource(R.drawable.crystal_amethyst);
                break;

            case 4:
                gemstone1.setImageResource(R.drawable.crystal_ametrine);
                gemstone2.setImageResource(R.drawable.crystal_tigers_eye);
                gemstone3.setImageResource(R.drawable.crystal_calcite_green);
                gemstone4.setImageResource(R.drawable.crystal_tourmaline_black);
                gemstone5.setImageResource(R.drawable.crystal_moonstone);
                gemstone6.setImageResource(R.drawable.crystal_emerald);
                break;

            case 5:
                gemstone1.setImageResource(R.drawable.crystal_alexandrite);
                gemstone2.setImageResource(R.drawable.crystal_calcite_orange);
                gemstone3.setImageResource(R.drawable.crystal_carnelian);
                gemstone4.setImageResource(R.drawable.crystal_agate_lace);
                gemstone5.setImageResource(R.drawable.crystal_rubellite);
                gemstone6.setImageResource(R.drawable.crystal_diamond);
                break;

            case 6:
                gemstone1.setImageResource(R.drawable.crystal_topaz);
                gemstone2.setImageResource(R.drawable.crystal_emerald);
                gemstone3.setImageResource(R.drawable.crystal_jasper_red);
                gemstone4.setImageResource(R.drawable.crystal_rose_quartz);
                gemstone5.setImageResource(R.drawable.crystal_diamond);
                gemstone6.setImageResource(R.drawable.crystal_onyx);
                break;

            case 7:
                gemstone1.setImageResource(R.drawable.crystal_jade);
                gemstone2.setImageResource(R.drawable.crystal_kunzite);
                gemstone3.setImageResource(R.drawable.crystal_rubellite);
                gemstone4.setImageResource(R.drawable.crystal_rhodonite);
                gemstone5.setImageResource(R.drawable.crystal_cats_eye_black);
                gemstone6.setImageResource(R.drawable.crystal_agate_tree);
                break;

            case 8:
                gemstone1.setImageResource(R.drawable.crystal_calcite_orange);
                gemstone2.setImageResource(R.drawable.crystal_opal);
                gemstone3.setImageResource(R.drawable.crystal_lepidolite);
                gemstone4.setImageResource(R.drawable.crystal_turquoise2);
                gemstone5.setImageResource(R.drawable.crystal_selenite);
                gemstone6.setImageResource(R.drawable.crystal_sapphire);
                break;

            case 9:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                gemstone2.setImageResource(R.drawable.crystal_malachite);
                gemstone3.setImageResource(R.drawable.crystal_rhodonite);
                gemstone4.setImageResource(R.drawable.crystal_kunzite);
                gemstone5.setImageResource(R.drawable.crystal_hematite);
                gemstone6.setImageResource(R.drawable.crystal_agate_green);
                break;

            case 11:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                gemstone2.setImageResource(R.drawable.crystal_turquoise2);
                gemstone3.setImageResource(R.drawable.crystal_ametrine);
                gemstone4.setImageResource(R.drawable.crystal_citrine);
                gemstone5.setImageResource(R.drawable.crystal_moonstone);
                gemstone6.setImageResource(R.drawable.crystal_celestite);
                break;

            case 22:
                gemstone1.setImageResource(R.drawable.crystal_garnet);
                gemstone2.setImageResource(R.drawable.crystal_agate);
                gemstone3.setImageResource(R.drawable.crystal_calcite_orange);
                gemstone4.setImageResource(R.drawable.crystal_tigers_eye);
                gemstone5.setImageResource(R.drawable.crystal_aquamarine);
                gemstone6.setImageResource(R.drawable.crystal_lapislazuli);
                break;

            case 33:
                gemstone1.setImageResource(R.drawable.crystal_amber);
                gemstone2.setImageResource(R.drawable.crystal_aventurine);
                gemstone3.setImageResource(R.drawable.crystal_kunzite);
                gemstone4.setImageResource(R.drawable.crystal_rhodonite);
                gemstone5.setImageResource(R.drawable.crystal_sapphire);
                gemstone6.setImageResource(R.drawable.crystal_diamond);
                break;
        }
    }

    /**
     * The text methods use only day % 2, so days 3 and 5 give the same texts.
     */
    public void setCurrentDay(int day){
        this.currentDay = day;
    }

    /**
     * Fills the daily crystal card for personalNum and key. It sets the card text and delegates
     * the crystal image and gated listener to setDailyCrystal. It makes clear quartz open
     * unconditionally and shows the lock layout whenever there is no subscription. It does not
     * store a launcher, so the daily crystal's popup uses whatever setCrystals or
     * setCrystalsActivityResult stored earlier.
     */
    public void setDailyCrystals(View root, int key){

        // For example, personalNum 6 and key 5 give "6_5", which setDailyCrystal maps to onyx.
        String crystalKey = String.valueOf(personalNum) + "_" + String.valueOf(key);
        TextView textView = root.findViewById(R.id.gemstone_textview);

        View clearQuartzRoot = root.findViewById(R.id.crystal_clear_quartz_layout);

        LocalizedStrings localizedStrings = new LocalizedStrings(context);
        // No separator follows "crystal_day", so key "6_5" gives
        // "<package>:string/crystal_day6_5". Because the name is fully qualified, getIdentifier
        // takes the type "string" from it. The "id" argument is only a default and is not used.
        String gemstoneTextId = context.getPackageName() + ":string/crystal_day" + crystalKey;
        textView.setText(localizedStrings.getString2(context.getResources().getIdentifier(gemstoneTextId, "id", context.getPackageName())));

        View lockLayout = root.findViewById(R.id.crystal_lock);

        // Runs after the text is set. If crystalKey has no case, the text changes but the image
        // and listener from an earlier call stay.
        setDailyCrystal(root, crystalKey);

        // Registered on every call, replacing any previous listener on the clear quartz layout.
        setCrystalClickListener(clearQuartzRoot, "clear_quartz");

        // This lock depends only on the subscription, unlike the six grid locks, which also need
        // the language check. A user without a subscription who fails the language check therefore
        // sees this lock, while their tap on the daily crystal takes the toast path.
        if(Prefs.isProSubscribed(context)){
            lockLayout.setVisibility(View.GONE);
        }
        else {
            lockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same key and parity rules as getDailyText.
     */
    public void setDailyText(TextView textView){

        textView.setText(getDailyText());
    }

    /**
     * Sets the four theme icons for personalNum. When hasRedDot is true, it also sets the red-dot
     * tips and the tap toasts. Tip N is visible only if the Prefs flag for day icon N is set. With
     * hasRedDot false, all four tips are hidden and no listeners are set here, so an icon keeps
     * any listener it already had.
     */
    public void setIcons(ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, boolean hasRedDot,
                              View tip1, View tip2, View tip3, View tip4){

        if(hasRedDot){
            AppUtils.setVisibleOrGone(tip1, Prefs.isRedDotIconDay1Shown(getContext()));
            AppUtils.setVisibleOrGone(tip2, Prefs.isRedDotIconDay2Shown(getContext()));
            AppUtils.setVisibleOrGone(tip3, Prefs.isRedDotIconDay3Shown(getContext()));
            AppUtils.setVisibleOrGone(tip4, Prefs.isRedDotIconDay4Shown(getContext()));
        }
        else {
            tip1.setVisibility(View.GONE);
            tip2.setVisibility(View.GONE);
            tip3.setVisibility(View.GONE);
            tip4.setVisibility(View.GONE);
        }

        // Some drawables recur across numbers: ic_heart for 1 and 6, ic_work for 4 and 8,
        // ic_success for 6 and 8, and ic_gold for 5 and 8. The label set in each case decides the
        // toast text, and ic_heart carries R.string.love both times.
        switch (personalNum){

            case 1:
                icon1.setImageResource(R.drawable.ic_new);
                icon2.setImageResource(R.drawable.ic_idea);
                icon3.setImageResource(R.drawable.ic_roadmap);
                icon4.setImageResource(R.drawable.ic_heart);

                // The position argument N is passed with tip N and icon N. When icons are
                // reordered, keep the drawable, label, tip and position aligned.
                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.new_activities), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.work_on_ideas), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.make_a_plan), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.love), getContext(), tip4, 4);
                }

                break;

            case 2:
                icon1.setImageResource(R.drawable.ic_confusion);
                icon2.setImageResource(R.drawable.ic_hands);
                icon3.setImageResource(R.drawable.ic_peacemaking);
                icon4.setImageResource(R.drawable.ic_piggybank);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.confusion), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.cooperation), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.peacemaking), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.spend_carefully), getContext(), tip4, 4);
                }
                break;

            case 3:
                icon1.setImageResource(R.drawable.ic_lightbulb);
                icon2.setImageResource(R.drawable.ic_paint);
                icon3.setImageResource(R.drawable.ic_friends);
                icon4.setImageResource(R.drawable.ic_kiss);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.new_ideas), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.creativity), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.socializing), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.flirting), getContext(), tip4, 4);
                }
                break;

            case 4:
                icon1.setImageResource(R.drawable.ic_already_done);
                icon2.setImageResource(R.drawable.ic_work);
                icon3.setImageResource(R.drawable.ic_contracts);
                icon4.setImageResource(R.drawable.ic_saving);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.burden), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.work), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.contracts), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.save_money), getContext(), tip4, 4);
                }

                break;

            case 5:
                icon1.setImageResource(R.drawable.ic_freedom);
                icon2.setImageResource(R.drawable.ic_adventure);
                icon3.setImageResource(R.drawable.ic_traveling);
                icon4.setImageResource(R.drawable.ic_gold);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.freedom), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.adventure), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.traveling), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.fin_income), getContext(), tip4, 4);
                }

                break;

            case 6:
                icon1.setImageResource(R.drawable.ic_care);
                icon2.setImageResource(R.drawable.ic_heart);
                icon3.setImageResource(R.drawable.ic_success);
                icon4.setImageResource(R.drawable.ic_relax);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.care), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.love), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.work_success), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.selfcare), getContext(), tip4, 4);
                }

                break;

            case 7:
                icon1.setImageResource(R.drawable.ic_brain);
                icon2.setImageResource(R.drawable.ic_brain_inner);
                icon3.setImageResource(R.drawable.ic_arrow);
                icon4.setImageResource(R.drawable.ic_hammock_relax);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.brainstorm), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.inner_conflicts), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.problem_solving), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.relaxation), getContext(), tip4, 4);
                }

                break;

            case 8:
                icon1.setImageResource(R.drawable.ic_work);
                icon2.setImageResource(R.drawable.ic_success);
                icon3.setImageResource(R.drawable.ic_gold);
                icon4.setImageResource(R.drawable.ic_balance_icon);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.work_accomplishment), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.success), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.financial_gain), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.balance), getContext(), tip4, 4);
                }

                break;

            case 9:
                icon1.setImageResource(R.drawable.ic_finish);
                icon2.setImageResource(R.drawable.ic_great_chance);
                icon3.setImageResource(R.drawable.ic_entire_icon);
                icon4.setImageResource(R.drawable.ic_breakfree);

                if(hasRedDot){

                    AppUtils.setToastOnClick(icon1, getContext().getString(R.string.finish), getContext(), tip1, 1);
                    AppUtils.setToastOnClick(icon2, getContext().getString(R.string.great_chance), getContext(), tip2, 2);
                    AppUtils.setToastOnClick(icon3, getContext().getString(R.string.let_go), getContext(), tip3, 3);
                    AppUtils.setToastOnClick(icon4, getContext().getString(R.string.breakfree), getContext(), tip4, 4);
                }

                break;

            // Numbers outside 1 to 9 get placeholder images. No listeners are set even when
            // hasRedDot is true, although the tips were already updated above.
            default:

                icon1.setImageResource(R.drawable.placeholder);
                icon2.setImageResource(R.drawable.placeholder);
                icon3.setImageResource(R.drawable.placeholder);
                icon4.setImageResource(R.drawable.placeholder);
                break;
        }
    }

    /**
     * Fills four monthly texts from names built on personalNum. For example, personalNum 4 gives
     * prediction_month_4_long, then the _work, _love and _health variants. Only personalNum
     * matters, and currentDay has no effect.
     */
    public void setMonthlyTexts(TextView generalText, TextView workText, TextView loveText, TextView healthText){

        LocalizedStrings localizedStrings = new LocalizedStrings(context);
        String generalTextId = "prediction_month_" + personalNum + "_long";
        // Here the name is bare, so getIdentifier uses the separate "string" and package
        // arguments. The next three lookups embed both in the name and so ignore the "id"
        // argument, which resolves them the same way.
        generalText.setText(localizedStrings.getString2(context.getResources().getIdentifier(generalTextId, "string", context.getPackageName())));

        String workTextId = context.getPackageName() + ":string/prediction_month_" + personalNum + "_work";
        workText.setText(localizedStrings.getString2(context.getResources().getIdentifier(workTextId, "id", context.getPackageName())));

        String loveTextId = context.getPackageName() + ":string/prediction_month_" + personalNum + "_love";
        loveText.setText(localizedStrings.getString2(context.getResources().getIdentifier(loveTextId, "id", context.getPackageName())));

        String healthTextId = context.getPackageName() + ":string/prediction_month_" + personalNum + "_health";
        healthText.setText(localizedStrings.getString2(context.getResources().getIdentifier(healthTextId, "id", context.getPackageName())));
    }

    /**
     * Not range-checked. Switch-based methods fall back to their default branches for unknown
     * values, while the text methods use the number in resource names as it is.
     */
    public void setPersonalNum(int personalNum) {
        this.personalNum = personalNum;
    }

    public void setUniversalNum(int universalNum) {
        this.universalNum = universalNum;
    }

    /**
     * Fills six yearly texts, each from "<package>:string/prediction_year_<personalNum>_<suffix>".
     * The suffixes are long, work, love, health, task and gemstones; for example, personalNum 9
     * fills taskText from prediction_year_9_task. The yearly texts depend only on personalNum, not
     * on currentDay.
     */
    public void setYearlyText(TextView generalText, TextView workText, TextView loveText, TextView healthText, TextView taskText, TextView gemstoneText){

        LocalizedStrings localizedStrings = new LocalizedStrings(context);
        String generalTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_long";
        generalText.setText(localizedStrings.getString2(context.getResources().getIdentifier(generalTextId, "id", context.getPackageName())));

        String workTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_work";
        workText.setText(localizedStrings.getString2(context.getResources().getIdentifier(workTextId, "id", context.getPackageName())));

        String loveTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_love";
        loveText.setText(localizedStrings.getString2(context.getResources().getIdentifier(loveTextId, "id", context.getPackageName())));

        String healthTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_health";
        healthText.setText(localizedStrings.getString2(context.getResources().getIdentifier(healthTextId, "id", context.getPackageName())));

        String taskTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_task";
        taskText.setText(localizedStrings.getString2(context.getResources().getIdentifier(taskTextId, "id", context.getPackageName())));

        // This is text only. The crystal images come separately from setCrystals or
        // setCrystalsForShare, keyed by their own parameter.
        String gemstoneTextId = context.getPackageName() + ":string/prediction_year_" + personalNum + "_gemstones";
        gemstoneText.setText(localizedStrings.getString2(context.getResources().getIdentifier(gemstoneTextId, "id", context.getPackageName())));
    }
}
