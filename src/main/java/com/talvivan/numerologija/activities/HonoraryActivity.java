/*
 * Shows a screen that lists translation languages with their completion percentage and
 * contributors, a single line of editor names and, for users who are not ad-free or pro, a banner
 * ad. onCreate reads translators and editors from the TranslationData singleton. If the translator
 * list is null or empty, it shows an error toast and finishes before any list, link or banner is
 * set up. Otherwise TranslatorAdapter binds each Translator to a LanguageViewHolder, and a remote
 * config flag decides whether the contact link or the paused notice is visible. The banner is
 * built at the end of onCreate and destroyed in onDestroy.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvivan.numerologija.AdLoader;
import com.talvivan.numerologija.ItemDivider;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.TranslationData;
import com.talvivan.numerologija.model.api.Translator;

import java.util.List;

import app.data.AppUtils;
import app.data.Prefs;

public class HonoraryActivity extends BaseActivity {

   private RecyclerView recyclerView;
   private TranslatorAdapter adapter;
   private TextView editorsView, contributorsLabel, contactUsView, programPausedView;
   /**
    * Assigned in initRemoteConfig, which onCreate calls before the translators_program flag is
    * read.
    */
   private FirebaseRemoteConfig remoteConfig;

   private SwipeRefreshLayout swipeLayout;
   private View backArrow;
   private Group editorsGroup;

   /**
    * Stays null when the user is ad-free or pro, so the load-failure listener and onDestroy both
    * check for null before using it.
    */
   private AdView adView;
   private RelativeLayout adContainer;


   /**
    * Makes the container visible and adds a newly built banner only when the user is neither
    * ad-free nor pro; in every other case the container is hidden and no AdView is created.
    */
   private void setupAdBanner() {
      adContainer = findViewById(R.id.ad_container);

      if (!Prefs.isAdFreeOrPro(this)) {
         adContainer.setVisibility(View.VISIBLE);
         adView = new AdView(this);
         new AdLoader(this).configureAdView(adView, "ca-app-pub-0000000000000000~0000000000", AppUtils.getAdSize(this));
         adContainer.addView(adView);
         adView.loadAd(new AdRequest.Builder().build());
         adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            // Hide the banner when it fails to load
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
               // Only the banner is hidden; the container keeps the visibility set above.
               if (adView != null) {
                  adView.setVisibility(View.GONE);
               }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdOpened() {

            }
         });
      } else {
         adContainer.setVisibility(View.GONE);
      }
   }


   /**
    * Initializes Firebase before getting the Remote Config instance and applies default settings.
    * No fetch or activate call is made here, so later reads see only values that are already
    * active or defaults.
    */
   public void initRemoteConfig() {
      FirebaseApp.initializeApp(this);
      remoteConfig = FirebaseRemoteConfig.getInstance();
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                              .build();
      remoteConfig.setConfigSettingsAsync(configSettings);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_honorary);
      initRemoteConfig();
      recyclerView = findViewById(R.id.recycler_view);
      contactUsView = findViewById(R.id.contact_us);
      programPausedView = findViewById(R.id.program_paused);
      editorsGroup = findViewById(R.id.editors_group);
      editorsView = findViewById(R.id.editors);
      contributorsLabel = findViewById(R.id.contributors_label);
      swipeLayout = findViewById(R.id.swipe_layout);
      // Pull-to-refresh reloads nothing; it only stops the spinner 450 ms after the gesture
      // starts.
      swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {

            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  swipeLayout.setRefreshing(false);


               }
            }, 450);
         }
      });
      backArrow = findViewById(R.id.back_arrow);
      backArrow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onBackPressed();
         }
      });
      // Both null and empty translator lists lead to the error toast and finish(), so the adapter
      // never receives an empty list from this path.
      if (TranslationData.getInstance(this).getTranslators() != null && TranslationData.getInstance(this).getTranslators().size() != 0) {
         adapter = new TranslatorAdapter(TranslationData.getInstance(this).getTranslators());
         recyclerView.setAdapter(adapter);
         recyclerView.hasFixedSize();
         recyclerView.addItemDecoration(new ItemDivider(getResources().getDrawable(R.drawable.divider), this));

         // When true, the contact link is shown and the paused notice is hidden. When false, the
         // reverse is done, and the label text changes to match.
         if (remoteConfig.getBoolean("translators_program")) {
            contactUsView.setVisibility(View.VISIBLE);
            programPausedView.setVisibility(View.GONE);
            contributorsLabel.setText(R.string.honorary_info_activity);
            contactUsView.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                  Intent intent = new Intent(Intent.ACTION_SENDTO,
                                            Uri.parse("mailto:" + Uri.encode(
                                                  "contact@apps.example")));
                  intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@apps.example"});
                  intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_honorary_mail_subject));
                  Intent chooser = Intent.createChooser(intent, getString(R.string.posalji_pomocu));
                  // The chooser is started only if some mail app resolves the intent; the chooser
                  // itself always resolves. Otherwise a toast is shown instead of an empty chooser.
                  if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                     startActivity(chooser);
                  } else {
                     Toast.makeText(HonoraryActivity.this, getString(R.string.ne_postoji_app),
                                    Toast.LENGTH_LONG).show();
                  }
               }
            });
         } else {
            contactUsView.setVisibility(View.GONE);
            programPausedView.setVisibility(View.VISIBLE);
            contributorsLabel.setText(R.string.honorary_info_activity_p);
         }
         // The editors group is shown only when at least one editor exists; otherwise the whole
         // group is hidden.
         if (TranslationData.getInstance(this).getEditors() != null && TranslationData.getInstance(this).getEditors().size() > 0) {
            editorsGroup.setVisibility(View.VISIBLE);
            // Builds one line of editor names. All editors' names are joined by a bullet, with
            // none after the last; for example "A", "B" and then "C" give "A  •  B  •  C".
            String editors = "";
            for (int i = 0; i < TranslationData.getInstance(this).getEditors().size(); i++) {
               for (int j = 0; j < TranslationData.getInstance(this).getEditors().get(i).getContributors().length; j++) {
                  // A separator follows a name unless it is the last contributor of the last
                  // editor. For example, with editors [A, B] and [C], A and B are followed by a
                  // bullet and C is not.
                  if (j < TranslationData.getInstance(this).getEditors().get(i).getContributors().length - 1 || i < TranslationData.getInstance(this).getEditors().size() - 1) {
                     editors += TranslationData.getInstance(this).getEditors().get(i).getContributors()[j] + "  \u2022  ";
                  } else {
                     editors += TranslationData.getInstance(this).getEditors().get(i).getContributors()[j];
                  }
               }
            }
            editorsView.setText(editors);

         } else {
            editorsGroup.setVisibility(View.GONE);
         }

         // Reached only when translators exist, so the banner is never set up on a screen that is
         // about to finish.
         setupAdBanner();
      } else {
         Toast.makeText(this, getString(R.string.oops_wrong), Toast.LENGTH_LONG).show();
         finish();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The banner goes with the screen it was loaded in.
      if (adView != null) {
         adView.destroy();
      }
   }


   /**
    * Keeps the list it is given. Row count and bound data therefore follow that list as it stands
    * when rows are bound.
    */
   public class TranslatorAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
      List<Translator> translators;


      public TranslatorAdapter(List<Translator> translators) {
         this.translators = translators;
      }


      @NonNull
      @Override
      public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         // Inflates without attaching to the parent, so the RecyclerView controls when the row is
         // added.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
         return new LanguageViewHolder(view);
      }


      @Override
      public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
         // The same Translator supplies every field of the row, so language, percentage, bar and
         // names always describe one entry.
         holder.languageView.setText(translators.get(position).getLanguage());
         // A percentComplete of 75 shows "75%", and the same integer sets the progress bar.
         holder.percentView.setText(String.valueOf(translators.get(position).getPercentComplete()) + "%");
         holder.progressBar.setProgress(translators.get(position).getPercentComplete());
         // Contributor names are joined with a spaced bullet between them and none after the last;
         // [A, B] gives "A  •  B". An empty array leaves the text empty.
         String contributors = "";
         for (int i = 0; i < translators.get(position).getContributors().length; i++) {
            contributors += translators.get(position).getContributors()[i];
            if (i != translators.get(position).getContributors().length - 1) {
               contributors += "  \u2022  ";
            }
         }
         holder.contributorsView.setText(contributors);
      }


      @Override
      public int getItemCount() {
         return translators.size();
      }
   }


   /**
    * Looks up the row's four views once at creation, so onBindViewHolder can set them without
    * searching the layout on each bind.
    */
   public class LanguageViewHolder extends RecyclerView.ViewHolder {
      TextView languageView;
      TextView contributorsView;
      TextView percentView;
      ProgressBar progressBar;


      public LanguageViewHolder(View view) {
         super(view);
         languageView = view.findViewById(R.id.language);
         percentView = view.findViewById(R.id.percent_complete);
         contributorsView = view.findViewById(R.id.contributors);
         progressBar = view.findViewById(R.id.determinateBar);
      }
   }
}
