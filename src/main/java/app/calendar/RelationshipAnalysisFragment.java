package app.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.talvivan.numerologija.R;

import app.data.LocalizedStrings;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileStore;
import app.data.ProfileManager;
import app.data.NumerologyHelper;
import app.data.AppUtils;

/**
 * Shows the relationship analysis between the main profile and a second profile.
 */
public class RelationshipAnalysisFragment extends Fragment {

    private AppCompatTextView mainSolrotecView;
    private AppCompatTextView mainSolrotecAltView;
    private AppCompatTextView mainNameView;
    private AppCompatTextView mainBioView;
    private AppCompatTextView mainGenView;
    private AppCompatTextView mainSolrotecLoveView;
    private AppCompatTextView secondSolrotecView;
    private AppCompatTextView secondSolrotecAltView;
    private AppCompatTextView secondNameView;
    private AppCompatTextView secondBioView;
    private AppCompatTextView secondGenView;
    private AppCompatTextView secondSolrotecLoveView;
    private AppCompatTextView summarySolrotecLoveView;

    private AdView adView1;
    private AdView adView2;

    private String language;

    //resolves the string resources, optionally inserting a name
    private LocalizedStrings stringFormatter;

    private int compatibility;

    /**
     * Unreduced solrotec as received. It is kept apart from the reduced value because the master
     * number check in refresh must see the number before it is reduced.
     */
    private int mainSolrotecRaw;
    private int secondSolrotecRaw;

    private int mainSolrotecNumber;
    private int mainBioNumber;
    private int secondSolrotecNumber;
    private int secondBioNumber;
    private int mainGenNumber;
    private int secondGenNumber;

    private String mainName;
    private String secondName;

    private View  masterNumberNote;

    //profiles
    Profile mainProfile;
    Profile secondProfile;

    private String argParam1;
    private String argParam2;





    /**
     * Gender 0 picks the "_f" strings and 1 picks the "_m" strings. Any other value uses the
     * unsuffixed strings. For "pt" only the bio stays unsuffixed, while the solrotec text still
     * takes the gender suffix.
     */
    private void bindGenderedDescriptions(){
        //MAIN DESCRIPTIONS BINDING
        if(mainProfile.getGender() == 0){
            //Use female strings - main profile
            if(language.equals("pt")){
                //no use of female version for now
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber);
                // The name is fully qualified as package:string/entry, so getIdentifier takes the
                // type from it and the "id" argument has no effect. A missing entry yields 0
                // rather than an exception.
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));
            }else{
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber) + "_f";
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));
            }

            String resName = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(mainSolrotecNumber) + "_f";
            int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
            mainSolrotecLoveView.setText(stringFormatter.getStringWithName(resId, mainName));

        }else if(mainProfile.getGender() == 1){
            //Use male string - main profile
            if(language.equals("pt")){
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber);
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));
            }else{
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber) + "_m";
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));
            }

            String resName = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(mainSolrotecNumber) + "_m";
            int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
            mainSolrotecLoveView.setText(stringFormatter.getStringWithName(resId, mainName));
        }else {
            String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber);
            int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
            mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));

            String resName2 = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(mainSolrotecNumber);
            int resId2 = getResources().getIdentifier(resName2, "id", getContext().getPackageName());
            mainSolrotecLoveView.setText(stringFormatter.getStringWithName(resId2, mainName));
        }

        //SECOND PROFILE DESCRIPTIONS BINDING
        if(secondProfile.getGender() == 0){
            //Use female strings - secondary profile
            if(language.equals("pt")){
                //no use of female string for now
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber);
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                secondBioView.setText(stringFormatter.getStringWithName(resId, secondName));
            }else {
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber) + "_f";
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                secondBioView.setText(stringFormatter.getStringWithName(resId, secondName));
            }

            String resName = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(secondSolrotecNumber) + "_f";
            int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
            secondSolrotecLoveView.setText(stringFormatter.getStringWithName(resId, secondName));

        }else if(secondProfile.getGender() == 1){
            //Use male strings - secondary profile
            if(language.equals("pt")){
                //no use of male version for pt strings
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber);
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                secondBioView.setText(stringFormatter.getStringWithName(resId, secondName));
            }else {
                String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber) + "_m";
                int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
                secondBioView.setText(stringFormatter.getStringWithName(resId, secondName));
            }

            String resName = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(secondSolrotecNumber) + "_m";
            int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
            secondSolrotecLoveView.setText(stringFormatter.getStringWithName(resId, secondName));
        }else {
            String resName3 = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber);
            int resId3 = getResources().getIdentifier(resName3, "id", getContext().getPackageName());
            secondBioView.setText(stringFormatter.getStringWithName(resId3, secondName));

            String resName4 = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(secondSolrotecNumber);
            int resId4 = getResources().getIdentifier(resName4, "id", getContext().getPackageName());
            secondSolrotecLoveView.setText(stringFormatter.getStringWithName(resId4, secondName));
        }

    }

    /**
     * The generation texts have no gender or language variants, so both profiles use the same key
     * pattern.
     */
    private void bindGenerationTexts(){
        String resName = getContext().getPackageName() + ":string/relationship_analysis_gen_" + String.valueOf(mainGenNumber);
        int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
        mainGenView.setText(stringFormatter.getStringWithName(resId, mainName));

        String resName2 = getContext().getPackageName() + ":string/relationship_analysis_gen_" + String.valueOf(secondGenNumber);
        int resId2 = getResources().getIdentifier(resName2, "id", getContext().getPackageName());
        secondGenView.setText(stringFormatter.getStringWithName(resId2, secondName));

    }

    //load the ad banners, or hide them when ads are not shown
    private void loadAds(){
        // Banners load only when the user is neither ad-free nor pro and the ads status is exactly
        // 1. In every other case both banners are hidden.
        if(!Prefs.isAdFreeOrPro(getContext()) && Prefs.getAdsStatus(getContext()) == 1) {
            NumerologyHelper adHelper = new NumerologyHelper(getContext());
            AdRequest adRequest = adHelper.buildAdRequest();
            adView1.loadAd(adRequest);

            // Each banner has its own listener, so a failed load hides only that banner.
            adView1.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // called when the ad fails to load
                    super.onAdFailedToLoad(loadAdError);

                    adView1.setVisibility(View.GONE);
                }

            });

            // A separate request is built for the second banner instead of reusing the first one.
            AdRequest adRequest2 = adHelper.buildAdRequest();
            adView2.loadAd(adRequest2);

            adView2.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // called when the ad fails to load
                    super.onAdFailedToLoad(loadAdError);

                    adView2.setVisibility(View.GONE);
                }

            });

        }else{
            // Hiding with GONE rather than INVISIBLE frees the banner space in the layout.
            adView1.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        }
    }

    /**
     * Only these locales are sent to the gendered lookup. Any other locale goes through
     * bindPlainDescriptions, so gender suffixed strings are only looked up for these four.
     */
    private boolean isSupportedLanguage(){
        return  language.equals("nl") || language.equals("pt") || language.equals("en") || language.equals("es");
    }

    /**
     * Fallback for locales outside isSupportedLanguage. It always uses the unsuffixed bio and
     * solrotec strings.
     */
    private void bindPlainDescriptions(){
        String resName = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(mainBioNumber);
        int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
        mainBioView.setText(stringFormatter.getStringWithName(resId, mainName));

        String resName2 = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(mainSolrotecNumber);
        int resId2 = getResources().getIdentifier(resName2, "id", getContext().getPackageName());
        mainSolrotecLoveView.setText(stringFormatter.getStringWithName(resId2, mainName));

        String resName3 = getContext().getPackageName() + ":string/relationship_analysis_bio_" + String.valueOf(secondBioNumber);
        int resId3 = getResources().getIdentifier(resName3, "id", getContext().getPackageName());
        secondBioView.setText(stringFormatter.getStringWithName(resId3, secondName));

        String resName4 = getContext().getPackageName() + ":string/relationship_analysis_solrotec_" + String.valueOf(secondSolrotecNumber);
        int resId4 = getResources().getIdentifier(resName4, "id", getContext().getPackageName());
        secondSolrotecLoveView.setText(stringFormatter.getStringWithName(resId4, secondName));

    }

    private void bindSummary(){
        // The summary is keyed by the reduced solrotec numbers of both profiles, main first.
        String resName = getContext().getPackageName() + ":string/relationship_analysis_" + String.valueOf(mainSolrotecNumber) + "_on_" + String.valueOf(secondSolrotecNumber);
        int resId = getResources().getIdentifier(resName, "id", getContext().getPackageName());
        // getIdentifier returns 0 when no string exists for this ordering. Only one of the two
        // orderings of a solrotec pair needs to be defined, so a pair like 3 and 7 can be found
        // under either 3_on_7 or 7_on_3.
        if(resId == 0){
            //the pair may only exist in the reverse order
            String resName2 = getContext().getPackageName() + ":string/relationship_analysis_" + String.valueOf(secondSolrotecNumber) + "_on_" + String.valueOf(mainSolrotecNumber);
            resId = getResources().getIdentifier(resName2, "id", getContext().getPackageName());
        }

        summarySolrotecLoveView.setText(stringFormatter.getString2(resId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_relationship_analysis, container, false);

        //load the data received from the activity
        Intent intent = getActivity().getIntent();

        //init the string formatter with the current context
        stringFormatter = new LocalizedStrings(getContext());

        // A missing extra defaults to 0. That gives resource names ending in "_0", whose lookups
        // return 0.
        mainSolrotecRaw = intent.getIntExtra("intent_extra_solrotec_main_profile", 0);
        mainSolrotecNumber = mainSolrotecRaw;
        // The number is reduced for display and for the string keys. mainSolrotecRaw keeps the
        // original.
        mainSolrotecNumber = AppUtils.reduceToSingleDigit(mainSolrotecNumber);

        mainBioNumber = intent.getIntExtra("intent_extra_bio_main_profile", 0);
        mainGenNumber = intent.getIntExtra("intent_extra_gen_main_profile", 0);
        mainName = intent.getStringExtra("intent_extra_profile_name_main_profile");

        //filter the name to display only the first part
        if(mainName.contains(" "))
            mainName = mainName.substring(0, mainName.indexOf(" "));

        secondSolrotecRaw = intent.getIntExtra("intent_extra_solrotec_second_profile", 0);
        secondSolrotecNumber = secondSolrotecRaw;
        secondSolrotecNumber = AppUtils.reduceToSingleDigit(secondSolrotecNumber);
        secondBioNumber = intent.getIntExtra("intent_extra_bio_second_profile", 0);
        secondGenNumber = intent.getIntExtra("intent_extra_gen_second_profile", 0);
        secondName = intent.getStringExtra("intent_extra_profile_name_second_profile");

        //filter the name to display only the first part
        if(secondName.contains(" "))
            secondName = secondName.substring(0, secondName.indexOf(" "));

        //calculate the compatibility
        compatibility = mainSolrotecNumber + secondSolrotecNumber;
        compatibility = AppUtils.reduceToSingleDigit(compatibility);

        //get the fragments views
        //main info
        mainSolrotecView = (AppCompatTextView) root.findViewById(R.id.main_profile_solrotec);
        mainSolrotecAltView = (AppCompatTextView) root.findViewById(R.id.main_profile_solrotec_2);
        mainNameView = (AppCompatTextView) root.findViewById(R.id.main_profile_name);
        // The name view shows the full name from the extra. mainName holds only the first word and
        // is inserted into the descriptions.
        mainNameView.setText(intent.getStringExtra("intent_extra_profile_name_main_profile"));
        mainBioView = (AppCompatTextView) root.findViewById(R.id.main_profile_bio_descrpition);
        mainGenView = (AppCompatTextView) root.findViewById(R.id.main_profile_gen_descrpition);
        mainSolrotecLoveView = (AppCompatTextView) root.findViewById(R.id.main_profile_solrotec_love_description);
        //second profile
        secondSolrotecView = (AppCompatTextView) root.findViewById(R.id.second_profile_solrotec);
        secondSolrotecAltView = (AppCompatTextView) root.findViewById(R.id.second_profile_solrotec_2);
        secondNameView = (AppCompatTextView) root.findViewById(R.id.second_profile_name);
        secondNameView.setText(intent.getStringExtra("intent_extra_profile_name_second_profile"));
        secondBioView = (AppCompatTextView) root.findViewById(R.id.second_profile_bio_descrpition);
        secondGenView = (AppCompatTextView) root.findViewById(R.id.second_profile_gen_descrpition);
        secondSolrotecLoveView = (AppCompatTextView) root.findViewById(R.id.second_profile_solrotec_love_description);
        //the summary
        summarySolrotecLoveView = (AppCompatTextView) root.findViewById(R.id.summary_solrotec_love_description);

        //the master number note
        masterNumberNote = root.findViewById(R.id.master_number_note);

        //adviews
        adView1 = (AdView) root.findViewById(R.id.adview_1);
        adView2 = (AdView) root.findViewById(R.id.adview_2);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banners go with the view they were loaded in; onStart loads them into the next one.
        adView1.destroy();
        adView2.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Ads are requested on every start, before the texts are bound.
        loadAds();

        // language must be set before refresh runs, because every bind method calls
        // language.equals. Defaulting to "en" keeps a null locale from reaching those calls.
        language = Prefs.getAppLocale(getContext());
        if(language == null)
            language = "en";

        refresh();
    }

    public void refresh(){
        // The profiles are fetched again on each refresh, because the gendered lookup reads
        // getGender from them rather than from the intent extras.
        mainProfile = ProfileManager.getInstance(getContext()).getActiveProfile();
        secondProfile = ProfileManager.getInstance(getContext()).getRelatedProfile();

        //load the profile texts according to the language
        if(isSupportedLanguage()){
            bindGenderedDescriptions();
        }else{
            bindPlainDescriptions();
        }

        bindGenerationTexts();
        bindSummary();

        //set the lifepaths - main profile
        mainSolrotecView.setText(String.valueOf(mainSolrotecNumber));
        mainSolrotecAltView.setText(String.valueOf(mainSolrotecNumber));

        secondSolrotecView.setText(String.valueOf(secondSolrotecNumber));
        secondSolrotecAltView.setText(String.valueOf(secondSolrotecNumber));

        //show or not the master number note
        if(AppUtils.isMasterNumber(mainSolrotecRaw) || AppUtils.isMasterNumber(secondSolrotecRaw)){
            masterNumberNote.setVisibility(View.VISIBLE);
        }else{
            masterNumberNote.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the second profile and refreshes the analysis texts.
     * @param profile the new second profile
     */
    public void updateSecondProfile(Profile profile){
        NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
        // The full display name is shown in the view, while secondName is cut to its first word
        // for the description texts.
        secondName = profile.getDisplayName();
        // Kept unreduced for the master number check further down.
        secondSolrotecRaw = profile.getSolrotec();
        secondNameView.setText(profile.getDisplayName());

        //filter the name to display only the first part
        if(secondName.contains(" "))
            secondName = secondName.substring(0, secondName.indexOf(" "));

        // The profiles must be fetched before the bind calls below, which read their gender. The
        // stored link still names the previous second profile until the end of this method.
        mainProfile = ProfileManager.getInstance(getContext()).getActiveProfile();
        secondProfile = profile;



        // The new second profile's numbers must be in place before the bind calls, because the
        // bio, generation and summary lookups read these fields.
        secondSolrotecNumber = AppUtils.reduceToSingleDigit(profile.getSolrotec());
        secondBioNumber = profile.getBiorhythm();
        secondGenNumber = profile.getGeneration();

        //load the profile texts according to the language
        if(isSupportedLanguage()){
            bindGenderedDescriptions();
        }else{
            bindPlainDescriptions();
        }
        bindGenerationTexts();
        bindSummary();

        mainSolrotecView.setText(String.valueOf(mainSolrotecNumber));
        mainSolrotecAltView.setText(String.valueOf(mainSolrotecNumber));

        secondSolrotecView.setText(String.valueOf(profile.getReducedSolrotec()));
        secondSolrotecAltView.setText(String.valueOf(profile.getReducedSolrotec()));

        secondSolrotecNumber = AppUtils.reduceToSingleDigit(profile.getSolrotec());

        //show or not the master number note
        if(AppUtils.isMasterNumber(mainSolrotecRaw) || AppUtils.isMasterNumber(profile.getSolrotec())){
            masterNumberNote.setVisibility(View.VISIBLE);
        }else{
            masterNumberNote.setVisibility(View.GONE);
        }

        //store the reference to the new profile on the active profile
        ProfileManager.getInstance(getContext()).getActiveProfile().setRelatedProfileId(profile.getGuid());
        // Writes the active profile back to the store, so the link set above outlasts this screen.
        new ProfileStore(getContext()).updateRecord(ProfileManager.getInstance(getContext()).getActiveProfile());
        //save the profile
        numerologyHelper.storeProfileChange(profile);
    }

}
