/*
 * Shows the expression-number page in one of two modes, chosen by a boolean argument: the
 * birth-name number, with lessons and an adjacency note, or the current-name number, with an
 * influence section. newInstance packs the number string and the mode into arguments, onCreate
 * parses them, and onCreateView fills the texts, hides sections per mode and wires the collapsible
 * sections of NumberInfoFragment through its setters and bind calls. Description and lesson
 * strings are found by resource names built from the number. After the first layout, one-shot
 * flags in Prefs decide which sections open by themselves, and each flag is cleared once used. On
 * every start the notification banner is checked again for the host activity.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.BirthNameNumbersActivity;
import com.talvivan.numerologija.activities.CurrentNameNumbersActivity;

import app.data.AppUtils;
import app.data.LocalizedStrings;
import app.data.Prefs;
import app.data.ProfileManager;
import app.data.NumerologyHelper;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DestinyFragment extends NumberInfoFragment {

    private NumerologyHelper numerologyHelper;

    /**
     * Chooses the mode for the whole fragment: true takes the current-name texts and the influence
     * section, false takes the birth-name texts, the lessons and the note.
     */
    private boolean isCurrentName;
    private int expressionNumber;
    private LocalizedStrings textResolver;
    private TextView lessonsIntro;
    private TextView lessonsText;
    private View lessonsLayout;
    private TextView infoText;
    private TextView infoTitle;
    private TextView infoNote;
    private TextView influenceText;
    /**
     * Middle-section views; only the current-name mode hands them to the base class, while the
     * birth-name mode hides them.
     */
    private View influenceInfo, influenceLabel, calculationInfo, calculationLabel;
    private ExpandableLayout influenceInfoLayout, numberInfoLayout;
    private ExpandableLayout calculationInfoLayout;
    private TextView calculationText;
    private FrameLayout adContainer1;
    private FrameLayout adContainer2;
    private View infoLabel;
    private TextView descriptionText;
    private ImageView pathImage;
    /**
     * Kept so the notification banner inside this layout can be found again in onStart and
     * showNotificationPrompt; it is null until onCreateView runs.
     */
    private View rootView;
    private boolean animationPending = true;
    private View descriptionTopLayout;

    /**
     * The number stays a string here and is parsed only in onCreate, so these two keys must match
     * the ones read there.
     */
    public static DestinyFragment newInstance(String number, boolean isCurrentName) {
        Bundle args = new Bundle();

        args.putSerializable("bundle_number", number);
        args.putSerializable("bundle_current_name", isCurrentName);

        DestinyFragment fragment = new DestinyFragment();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Same banner check as onStart, callable from outside. Precondition: the fragment's view
     * exists and the host is one of the two name activities, because any host whose simple class
     * name is not CurrentNameNumbersActivity is cast to BirthNameNumbersActivity.
     */
    public void showNotificationPrompt() {
        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity")) {
                CurrentNameNumbersActivity activity = (CurrentNameNumbersActivity) getActivity();
                super.showCurrentNameNotice(rootView, activity,  "destiny");
            }
            else {
                BirthNameNumbersActivity activity = (BirthNameNumbersActivity) getActivity();
                super.showBirthNameNotice(rootView, activity, "destiny");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numerologyHelper = new NumerologyHelper(getContext());
        String expressionNumberItem = (String) getArguments().getSerializable("bundle_number");
        // expressionNumber holds the parsed argument number. It picks the description and lessons
        // strings further down.
        expressionNumber = numerologyHelper.parseNumber(expressionNumberItem);
        // Both arguments must be present, as newInstance puts them; this value is unboxed, so a
        // missing key fails here instead of falling back to false.
        isCurrentName = (boolean) getArguments().getSerializable("bundle_current_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.destiny_fragment, container, false);

        rootView = view;
        adContainer1 = view.findViewById(R.id.ad_container1);
        adContainer2 = view.findViewById(R.id.ad_container2);

        infoLabel = view.findViewById(R.id.info_label);
        numberInfoLayout = view.findViewById(R.id.number_info_expand);
        infoText = view.findViewById(R.id.info_text);
        infoTitle = view.findViewById(R.id.info_text_title);

        influenceInfoLayout = view.findViewById(R.id.influence_info_expand);
        influenceLabel = view.findViewById(R.id.influence_label);
        influenceInfo = view.findViewById(R.id.influence_info);
        calculationInfo = view.findViewById(R.id.calculation_info);

        calculationLabel = view.findViewById(R.id.calculation_label);
        influenceText = view.findViewById(R.id.influence_text);
        infoNote = view.findViewById(R.id.info_text_note);
        descriptionTopLayout = view.findViewById(R.id.description_top_layout);
        descriptionText = view.findViewById(R.id.description_text);

        calculationInfo = view.findViewById(R.id.calculation_info);
        calculationInfoLayout = view.findViewById(R.id.calculation_info_expand);
        calculationText = view.findViewById(R.id.calculation_text);
        lessonsLayout = view.findViewById(R.id.lessons);
        lessonsIntro = view.findViewById(R.id.lessons_intro);
        lessonsText = view.findViewById(R.id.lessons_text);


        // Each set call must come before its bind call, because the bind methods attach a listener
        // to the toggle that the set call stores; the top arrow is set further down, which is
        // enough since it is read only on a tap or when a scheduled expand runs.
        super.setTopLayout(numberInfoLayout);
        super.setTopToggle(infoLabel);
        super.bindTopToggle(view);

        if (isCurrentName) {
            infoNote.setVisibility(View.GONE);
            infoTitle.setText(R.string.minor_expression_label);
            infoText.setText(R.string.minor_expression_description);
            calculationText.setText(R.string.minor_expression_calculation);
            lessonsLayout.setVisibility(View.GONE);

            // Equal birth-name and current-name destinies leave nothing new to describe, so the
            // description area is hidden and the influence text says so; the layout listener below
            // then opens the influence section by itself.
            if (ProfileManager.getInstance(getContext()).getActiveProfile().getDestiny().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentDestiny())) {
                influenceText.setText(R.string.minor_expression_same_numbers);
                descriptionTopLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionTopLayout.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);

                influenceText.setText(R.string.minor_expression_influence_description);
            }

            // The middle section is bound only in this mode, so scheduleMiddleExpand is called
            // only for it; in birth-name mode those base-class fields stay unset.
            super.setMiddleLayout(influenceInfoLayout);
            super.setMiddleArrow(influenceInfo);
            super.setMiddleToggle(influenceLabel);
            super.bindMiddleToggle();
        } else {

            NumerologyHelper calculator = new NumerologyHelper(getContext());
            // The note is shown only when the active profile's reduced solrotec value and its
            // parsed destiny count as adjacent to AppUtils.areAdjacentNumbers.
            boolean areAdjacent = AppUtils.areAdjacentNumbers(ProfileManager.getInstance(getContext()).getActiveProfile().getReducedSolrotec(), calculator.parseNumber(ProfileManager.getInstance(getContext()).getActiveProfile().getDestiny()));
            if (areAdjacent) {
                infoNote.setVisibility(View.VISIBLE);
            } else {
                infoNote.setVisibility(View.GONE);
            }

            // Zero gets no lessons: the block is hidden here, and the lessons lookup below is
            // skipped by the same test.
            if (expressionNumber == 0) {
                lessonsLayout.setVisibility(View.GONE);
            } else {
                lessonsLayout.setVisibility(View.VISIBLE);

                lessonsIntro.setText(getString(R.string.expression_lessons, numerologyHelper.formatSolroTec(expressionNumber)));
            }

            calculationText.setText(R.string.expression_description_calculations);

            // Birth-name mode has no influence section, so both its label and its body are hidden.
            influenceLabel.setVisibility(View.GONE);
            influenceInfoLayout.setVisibility(View.GONE);

            infoText.setText(R.string.expression_description_info);
            infoTitle.setText(R.string.expression_label);
        }

        super.setBottomLayout(calculationInfoLayout);
        super.setBottomArrow(calculationInfo);
        super.setBottomToggle(calculationLabel);
        super.bindBottomToggle();

        pathImage = view.findViewById(R.id.path_info);
        super.setTopArrow(pathImage);

        textResolver = new LocalizedStrings(getContext());

        if (!isCurrentName) {

            // With expressionNumber 7, the name is the package name followed by
            // :string/expression_description_7, so a string of that form must exist for each
            // number that can arrive here.
            String textName = getActivity().getPackageName() + ":string/expression_description_" + expressionNumber;
            int textId = getActivity().getResources().getIdentifier(textName, "id", getActivity().getPackageName());
            descriptionText.setText(textResolver.getString2(textId));

            if (expressionNumber != 0) {
                // Lessons use a second name pattern, e.g. solrotec_7_lessons_text for 7, and are
                // loaded only for nonzero numbers, matching the visibility set above.
                textName = getActivity().getPackageName() + ":string/solrotec_" + expressionNumber + "_lessons_text";
                textId = getActivity().getResources().getIdentifier(textName, "id", getActivity().getPackageName());
                lessonsText.setText(textResolver.getString2(textId));
            }
        }
        else {
            // Mirrors the equality test above: when both destinies are equal the description views
            // are hidden, so no text is loaded for them.
            if (!ProfileManager.getInstance(getContext()).getActiveProfile().getDestiny().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentDestiny())) {

                String textName = getActivity().getPackageName() + ":string/minor_expression_description_" + expressionNumber;
                int textId = getActivity().getResources().getIdentifier(textName, "id", getActivity().getPackageName());
                descriptionText.setText(textResolver.getString2(textId));
            }
        }

        NumerologyHelper adLoader = new NumerologyHelper(getContext());
        adLoader.loadBannerAd(adContainer1);
        adLoader.loadBannerAd(adContainer2);

        // Auto-expansion waits for the first global layout so the sections are already measured;
        // the listener removes itself at the end, so it acts once per created view.
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {


                    if (isCurrentName) {
                        // These Prefs flags are one-shot requests: when one is set, its section
                        // opens and the flag is cleared at once, so the next time the view is
                        // built the section stays closed unless the flag is set again.
                        if (Prefs.isMinorExpressionDescriptionShown(getContext())) {
                            scheduleTopExpand();
                            Prefs.setMinorExpressionDescriptionShown(getContext(), false);
                        }
                        if (Prefs.isMinorExpressionInfluenceShown(getContext())) {
                            scheduleMiddleExpand();
                            Prefs.setMinorExpressionInfluenceShown(getContext(), false);
                        } else {
                            // Without a request, the influence section still opens when both
                            // destinies are equal, the case where the description is hidden and
                            // the influence text carries the message.
                            if (ProfileManager.getInstance(getContext()).getActiveProfile().getDestiny().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentDestiny()))
                                scheduleMiddleExpand();
                        }
                    }
                    else {
                        if (Prefs.isExpressionDescriptionShown(getContext())) {
                            scheduleTopExpand();
                            Prefs.setExpressionDescriptionShown(getContext(), false);
                        }

                    }

                    // Fetches the observer again instead of reusing the captured one, because a
                    // ViewTreeObserver obtained earlier may no longer be alive when this runs.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 }
            });
        }

        return view;
    }

    /**
     * Runs the banner check on each start, so a permission change made while the fragment was away
     * shows up when it returns; the same class-name rule as showNotificationPrompt picks the cast.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity")) {
                CurrentNameNumbersActivity activity = (CurrentNameNumbersActivity) getActivity();
                super.showCurrentNameNotice(rootView, activity, "destiny");
            }
            else {
                BirthNameNumbersActivity activity = (BirthNameNumbersActivity) getActivity();
                super.showBirthNameNotice(rootView, activity, "destiny");
            }
        }
    }

}
