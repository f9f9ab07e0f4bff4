/*
 * Builds a screen from the active profile's solrotec number: a scratch card hiding the
 * affirmation, a colour row with its text, crystals, gemstones and a spinning lucky-number frame,
 * each with a dialog that saves a rendered layout as a JPEG and shares it. onCreateView inflates a
 * shell at once and the content later through AsyncLayoutInflater, whose callback binds the views
 * and then runs refreshContent; onStart repeats that refresh only once loading is false. Until the
 * card is revealed, page scrolling stays locked, and scratching past a preference threshold
 * reveals it, saves the profile and notifies the host, which must implement Listener.
 */
package app.calendar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvivan.numerologija.LockableScrollView;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.ScratchImageView;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.model.CyclesHelper;

import app.data.Prefs;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.AppUtils;
import app.data.ProfileManager;
import app.data.ProfileStore;

import java.io.File;
import java.util.Random;

/**
 * Shows a scratch card over the solrotec affirmation, plus solrotec colours, gemstones, crystals
 * and lucky number, each of which can be shared as an image. Views live in content inflated
 * asynchronously into rootLayout.
 */
public class SpiritualFragment extends Fragment {
  /**
   * Bundle keys that onCreate reads into argument1 and argument2 when arguments are present.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private String argument1;
  private String argument2;

  /**
   * Host activity, set by the cast in onAttach and cleared in onDetach; onScratchProgress and
   * CardBitmapTask check it for null before calling it.
   */
  private Listener listener;
  /**
   * Hint hand and its backdrop. bindViews first takes them from the content layout, and each new
   * scratch card then replaces them with its own, so playTapHint animates the views on the current
   * card.
   */
  private ImageView tapHand;
  private FrameLayout animationBackground;

  /**
   * Snapshot of affirmationFrame taken when a new scratch card is set up, and given to the scratch
   * view as its first image.
   */
  private Bitmap drawingCache;
  private FrameLayout scratchParent;
  /**
   * Scratch view inside scratchCardLayout; it is replaced along with the card each time
   * setupScratchCard inflates a new one, and it stays null until the first unrevealed setup.
   */
  private ScratchImageView scratchImage;
  private View scratchCardLayout;
  private View scratchShareLayout;
  private LocalizedStrings textResolver;
  /**
   * Registered only when AppUtils.isBasicLanguage holds in onCreate; otherwise it stays null when
   * refreshContent passes it to cyclesHelper.setCrystals.
   */
  private ActivityResultLauncher crystalLauncher;

  private LockableScrollView scrollView;
  private ImageView affirmationImage;
  private TextView affirmationText;
  private View affirmationView1;
  private View affirmationView2;
  private FrameLayout affirmationFrame;
  private TextView luckyNumberText;
  private ImageView luckyFrame;
  /**
   * Screen density in pixels per dp, set at the end of onCreateView. The share dialogs use it to
   * turn 16 dp into an inset margin, for example 16 * 2.0 = 32 px.
   */
  private float density;
  /**
   * Side in pixels of the square affirmation and scratch images. updateCardSize computes it from
   * the screen width, and it is zero until that first runs.
   */
  private int cardSize;
  /**
   * One colour row per solrotec number; showNumberSection toggles which of them is visible.
   */
  private LinearLayout colorsNumber1;
  private LinearLayout colorsNumber2;
  private LinearLayout colorsNumber3;
  private LinearLayout colorsNumber4;
  private LinearLayout colorsNumber5;
  private LinearLayout colorsNumber6;
  private LinearLayout colorsNumber7;
  private LinearLayout colorsNumber8;
  private LinearLayout colorsNumber9;
  private LinearLayout colorsNumber11;
  private LinearLayout colorsNumber22;
  private LinearLayout colorsNumber33;
  private TextView colorsText;
  private TextView gemstonesText;
  private View shareAffirmationLayout;
  private View shareCrystalsLayout;
  private View shareColorsLayout;
  private View shareLuckyNumbersLayout;
  private View infoButton;
  private View redInfoCircle;
  /**
   * Drawing cache of affirmationFrame, captured in CardBitmapTask.onPreExecute and replaced by its
   * padded square copy in the background step.
   */
  private Bitmap cardBitmap;
  private ProfileManager profileManager;
  /**
   * Content view from the async inflation, handed to cyclesHelper.setCrystals. It is null until
   * inflation finishes.
   */
  private View contentView;
  private FrameLayout rootLayout;
  /**
   * Set while the async content is inflating and cleared only after its callback has run
   * refreshContent, so onStart does not refresh views that are not yet bound.
   */
  private boolean loading;
  private LinearLayout rootLinear;
  private NumerologyHelper numerologyCalculator;
  private CyclesHelper cyclesHelper;

  /**
   * Opens the system chooser to send one JPEG. The read-grant flag lets the receiving app open the
   * FileProvider content URI.
   */
  private void shareImage(Uri uri) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.setType("image/jpeg");
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_intent_chooser)));
  }

  /**
   * Centres the source on a transparent square whose side is the longer edge; the source itself is
   * left as it is. Example: a 300 by 200 source gives a 300 square with the image drawn at (0,
   * 50), leaving 50-pixel bands above and below. Odd differences round down, so 300 by 199 is
   * drawn at y = 50.
   */
  private static Bitmap padToSquare(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();

    int size = Math.max(width, height);

    Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(square);
    canvas.drawColor(Color.TRANSPARENT);
    canvas.drawBitmap(source, (size - width) / 2, (size - height) / 2, null);

    return square;
  }

  /**
   * Builds a dialog holding a copy of the affirmation card for the active profile. Its positive
   * button saves the root_draw view as a JPEG and opens the share chooser. A failure while
   * building the dialog is reported to Crashlytics and shown as a short toast, while a failure
   * while saving is only printed.
   */
  private void showAffirmationShareDialog() {
    try {
      View shareDialogView = LayoutInflater.from(getContext()).inflate(R.layout.affirmation_share, null);
      final ConstraintLayout root = (ConstraintLayout)shareDialogView.findViewById(R.id.root_draw);
      root.setDrawingCacheEnabled(true);
      root.buildDrawingCache();
      final ImageView affirmationImage = (ImageView)shareDialogView.findViewById(R.id.affirmation_image);
      ImageView affirmationFooter = (ImageView)shareDialogView.findViewById(R.id.affirmation_footer);
      affirmationFooter.setImageResource(AppUtils.getShareFooterRes(getContext()));
      final TextView affirmationText = (TextView)shareDialogView.findViewById(R.id.affirmation_text);
      NumerologyHelper numerologyCalculator = new NumerologyHelper(getContext());
      Resources resources = getResources();
      int imageResId = numerologyCalculator.numberIconId(ProfileManager.getInstance(getContext()).getActiveProfile());
      // cardSize comes from the last updateCardSize call, so the dialog image is requested at the
      // same square size as the on-screen card.
      affirmationImage.setImageBitmap(AppUtils.decodeSampledResourceRgb565(resources, imageResId, cardSize, cardSize));
      int textResId = numerologyCalculator.affirmationTextId(ProfileManager.getInstance(getContext()).getActiveProfile());
      affirmationText.setText(textResolver.getString2(textResId));
      AlertDialog shareDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(shareDialogView).setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          try {
            // Runs on the button click, after the dialog has laid out root, so the saved image
            // contains the filled-in text and picture.
            File file = AppUtils.saveViewAsJpeg(root, "affirmation_share", getContext(), true);
            // The authority is the application package name plus ".fileprovider", so it must match
            // the FileProvider declared for the app, or getUriForFile throws and the catch below
            // prints it.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
            shareImage(uri);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).create();
      Window dialogWindow = shareDialog.getWindow();
      dialogWindow.setWindowAnimations(R.style.dialog_animation_fade);
      ColorDrawable dialogBackgroundColor = new ColorDrawable(Color.TRANSPARENT);
      // 16 dp in pixels from the fragment's density. The transparent inset keeps the dialog
      // content that far from every window edge.
      int margin = (int)(16 * density);
      InsetDrawable insetDrawable = new InsetDrawable(dialogBackgroundColor, margin);
      shareDialog.getWindow().setBackgroundDrawable(insetDrawable);
      // Dims the screen behind the dialog to 95 percent.
      shareDialog.getWindow().setDimAmount(0.95f);
      shareDialog.show();
    }
    catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows exactly one of the twelve colour rows for the solrotec number, plus its description. Any
   * other number hides rows 1 to 9, leaves 11, 22 and 33 as they were, and sets the text to a
   * single space.
   */
  private void showNumberSection(int number) {
    // Each numbered case shows its own row, hides the other eleven and sets the description from
    // spiritualColorsId of the same number; for example, 7 shows colorsNumber7 and the text for 7.
    switch (number) {
      case 1:
        colorsNumber1.setVisibility(View.VISIBLE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(1)));
        break;
      case 2:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.VISIBLE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(2)));
        break;
      case 3:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.VISIBLE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(3)));
        break;
      case 4:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.VISIBLE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(4)));
        break;
      case 5:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.VISIBLE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(5)));
        break;
      case 6:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.VISIBLE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(6)));
        break;
      case 7:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.VISIBLE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(7)));
        break;
      case 8:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.VISIBLE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(8)));
        break;
      case 9:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.VISIBLE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(9)));
        break;
      case 11:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.VISIBLE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(11)));
        break;
      case 22:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.VISIBLE);
        colorsNumber33.setVisibility(View.GONE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(22)));
        break;
      case 33:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsNumber11.setVisibility(View.GONE);
        colorsNumber22.setVisibility(View.GONE);
        colorsNumber33.setVisibility(View.VISIBLE);
        colorsText.setText(textResolver.getString2(numerologyCalculator.spiritualColorsId(33)));
        break;
      // Reached for 0, 10, 12 or any other value outside the twelve cases.
      default:
        colorsNumber1.setVisibility(View.GONE);
        colorsNumber2.setVisibility(View.GONE);
        colorsNumber3.setVisibility(View.GONE);
        colorsNumber4.setVisibility(View.GONE);
        colorsNumber5.setVisibility(View.GONE);
        colorsNumber6.setVisibility(View.GONE);
        colorsNumber7.setVisibility(View.GONE);
        colorsNumber8.setVisibility(View.GONE);
        colorsNumber9.setVisibility(View.GONE);
        colorsText.setText(" ");
    }
  }

  private void setLuckyNumber() {
    // The lucky number shown is the active profile's solrotec number.
    int luckyNumber = profileManager.getActiveProfile().getSolrotec();
    // Writes the number as plain decimal text; for example, 22 shows "22".
    luckyNumberText.setText(String.valueOf(luckyNumber));
  }

  /**
   * Sizes the affirmation card square to the screen width and reloads its image and text for the
   * active profile. It returns at once when the fragment has no activity, since the window metrics
   * come from it.
   */
  private void updateCardSize() {
    if (getActivity() == null) {
      return;
    }
    affirmationFrame.setVisibility(View.VISIBLE);
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    final float density = metrics.density;
    FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams)(rootLinear.getLayoutParams());
    // Picks the start-side margin of rootLinear: the right margin for right-to-left layouts, the
    // left one otherwise.
    int marginStart = getResources().getBoolean(R.bool.is_right_to_left) ? rootParams.rightMargin : rootParams.leftMargin;

    // Screen width minus 32 dp and twice the start margin, treating both side margins as equal.
    // Example: 1080 px wide at density 3 with no margin gives 1080 - 96 - 0 = 984 px.
    cardSize = metrics.widthPixels - (int)(32 * density) - 2 * marginStart;
    NumerologyHelper numerologyCalculator = new NumerologyHelper(getContext());
    int imageResId = numerologyCalculator.numberIconId(ProfileManager.getInstance(getContext()).getActiveProfile());
    affirmationImage.setImageBitmap(AppUtils.decodeSampledResourceRgb565(getResources(), imageResId, cardSize, cardSize));
    int textResId = numerologyCalculator.affirmationTextId(ProfileManager.getInstance(getContext()).getActiveProfile());
    affirmationText.setText(textResolver.getString2(textResId));

    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)affirmationImage.getLayoutParams();
    // Makes the image's existing params square, with both sides equal to cardSize.
    params.height = params.width = cardSize;

    // Each of the four views gets its own copy of these params, including size, margins and
    // gravity, so later changes to one do not reach the others.
    affirmationImage.setLayoutParams(new FrameLayout.LayoutParams(params));
    affirmationText.setLayoutParams(new FrameLayout.LayoutParams(params));
    affirmationView1.setLayoutParams(new FrameLayout.LayoutParams(params));
    affirmationView2.setLayoutParams(new FrameLayout.LayoutParams(params));
  }

  /**
   * Chooses between the two card states for the active profile. If the card is unrevealed, a new
   * scratch card replaces any previous one and the page scrolls to the top. After the next layout
   * pass the card gets a random cover image and a background snapshot. If it is revealed, the card
   * is removed, scrolling is unlocked and the share button opens the affirmation dialog.
   */
  private void setupScratchCard() {
    numerologyCalculator.refreshDailyState();
    
    if (!profileManager.getActiveProfile().isAffirmationCardRevealed()) {
      shareAffirmationLayout.setVisibility(View.INVISIBLE);

      if (scrollView != null) {
        scrollView.scrollTo(0, 0);
      }

      scratchParent.setVisibility(View.VISIBLE);
      // Removes the card from a previous call so that repeated refreshes do not stack cards inside
      // scratchParent.
      if (scratchCardLayout != null) {
        scratchParent.removeView(scratchCardLayout);
      }
      // Inflated without a parent and then added below. The cast needs the layout's root to be a
      // FrameLayout, or a ClassCastException is thrown.
      scratchCardLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.scratch_card, null);
      scratchImage = (ScratchImageView)scratchCardLayout.findViewById(R.id.scratch_image);
      scratchShareLayout = scratchCardLayout.findViewById(R.id.share_affirmation_layout);
      scratchParent.addView(scratchCardLayout);

      // These replace the hint views bound from the content layout, so playTapHint animates the
      // ones on this new card.
      tapHand = (ImageView)scratchCardLayout.findViewById(R.id.tap_hand);
      animationBackground = (FrameLayout)scratchCardLayout.findViewById(R.id.animation_background);
      updateCardSize();
      scratchImage.setVisibility(View.VISIBLE);
      // Taken before the resized frame has been laid out again, so the scratch view starts with
      // whatever cache the frame holds at this moment.
      drawingCache = affirmationFrame.getDrawingCache();
      setScratchBitmap(drawingCache);
      // The listener removes itself on its first call, so this setup runs once per scratch card
      // even though global layout fires many times.
      ViewTreeObserver vto = affirmationFrame.getViewTreeObserver();
      if (vto.isAlive()) {
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            affirmationFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            updateCardSize();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)affirmationImage.getLayoutParams();
            params.height = cardSize;
            params.width = cardSize;
            // Builds a name from card_1 to card_7, since nextInt(7) + 1 ranges from 1 to 7, and
            // looks it up as a resource identifier in this package.
            String imgName = getContext().getPackageName() + ":drawable/card_" + (new Random().nextInt(7) + 1);
            int resId = getContext().getResources().getIdentifier(imgName, "id", getContext().getPackageName());
            // The cover bitmap is requested at cardSize on both sides, as recomputed by
            // updateCardSize just above.
            scratchImage.setImageBitmap(AppUtils.decodeSampledResource(getResources(), resId, cardSize, cardSize));

            scratchImage.setLayoutParams(new FrameLayout.LayoutParams(params));
            animationBackground.setLayoutParams(new FrameLayout.LayoutParams(params));

            // Started after layout so affirmationFrame has been drawn at the new card size before
            // onPreExecute captures it.
            new CardBitmapTask().execute();
          }
        });
      }
    }
    else {
      // Only when a card exists from an earlier call; before that, scratchImage has never been
      // set.
      if (scratchCardLayout != null) {
        scratchParent.removeView(scratchCardLayout);
        scratchImage.setVisibility(View.GONE);
      }
      updateCardSize();
      // Unlocks both the host and the scroll view, the same two steps the reveal callback takes.
      listener.onScrollUnlock();
      scrollView.setScrollingEnabled(true);
      shareAffirmationLayout.setVisibility(View.VISIBLE);
      shareAffirmationLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showAffirmationShareDialog();
        }
      });
    }
  }

  /**
   * Configures the scratch view with the given image, a 5 dp stroke and reveal handling. It then
   * locks page scrolling unless the view reports it is already revealed.
   */
  private void setScratchBitmap(Bitmap bitmap) {
    scratchImage.setVisibility(View.VISIBLE);
    // One dp truncated to whole pixels, so the stroke is 15 px at density 3.0 but only 5 px at
    // density 1.5, where 1.5 truncates to 1.
    int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    scratchImage.setStrokeWidth(5 * pixels);
    scratchImage.setImageBitmap(bitmap);
    scratchImage.setRevealListener(new ScratchImageView.RevealListener() {
      @Override
      public void onRevealDone(ScratchImageView iv) {
        // Unlocks scrolling and saves the revealed flag through ProfileStore, so the next
        // setupScratchCard takes the revealed branch. It then fades in the card's share button,
        // waiting 1.5 s and fading over another 1.5 s.
        scrollView.setScrollingEnabled(true);
        listener.onScrollUnlock();
        profileManager.getActiveProfile().setAffirmationCardRevealed(true);
        ProfileStore.getInstance(getContext()).updateRecord(profileManager.getActiveProfile());
        listener.onRevealDone();
        if (scratchShareLayout != null) {
          scratchShareLayout.setVisibility(View.VISIBLE);
          scratchShareLayout.setAlpha(0f);
          scratchShareLayout.animate().alpha(1f).setDuration(1500).setStartDelay(1500).start();
          scratchShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showAffirmationShareDialog();
            }
          });
        }
      }

      @Override
      public void onScratchProgress(ScratchImageView iv, float percent) {
        if (listener != null) {
          listener.onScratchProgress();
        }
        // The preference holds a whole percentage and is divided by 100 before comparing; for
        // example, a value of 70 reveals once percent reaches 0.70.
        if (percent >= (float) Prefs.getCardPercent(getContext()) / 100) {
          scratchImage.reveal();
        }
      }
    });
    if (scratchImage.isRevealed()) {
      scrollView.setScrollingEnabled(true);
    }
    else {
      scrollView.setScrollingEnabled(false);
    }
  }

  /**
   * Looks up every view of the async content, wires the info button and the three share buttons,
   * and hides the red dot when the preference says so. It must run before refreshContent, which
   * reads these fields.
   */
  private void bindViews(View rootView) {
    affirmationText = (TextView)rootView.findViewById(R.id.affirmation_text);
    affirmationText.setDrawingCacheEnabled(true);
    affirmationText.buildDrawingCache();
    affirmationImage = (ImageView)rootView.findViewById(R.id.affirmation_image);
    affirmationView1 = rootView.findViewById(R.id.affirmation_view_1);
    affirmationView2 = rootView.findViewById(R.id.affirmation_view_2);
    affirmationFrame = (FrameLayout)rootView.findViewById(R.id.affirmation_frame_layout);
    luckyNumberText = (TextView)rootView.findViewById(R.id.lucky_number_textview);
    scrollView = (LockableScrollView)rootView.findViewById(R.id.scroll_view);
    // Initial hint views from the content layout; setupScratchCard replaces them with the card's
    // own when it inflates one.
    tapHand = (ImageView)rootView.findViewById(R.id.tap_hand);
    animationBackground = (FrameLayout)rootView.findViewById(R.id.animation_background);

    colorsNumber1 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_1);
    colorsNumber2 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_2);
    colorsNumber3 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_3);
    colorsNumber4 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_4);
    colorsNumber5 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_5);
    colorsNumber6 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_6);
    colorsNumber7 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_7);
    colorsNumber8 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_8);
    colorsNumber9 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_9);
    colorsNumber11 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_11);
    colorsNumber22 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_22);
    colorsNumber33 = (LinearLayout)rootView.findViewById(R.id.spiritual_colors_number_33);
    colorsText = (TextView)rootView.findViewById(R.id.spiritual_colors_textview);
    gemstonesText = (TextView)rootView.findViewById(R.id.spiritual_gemstones_textview);
    shareAffirmationLayout = rootView.findViewById(R.id.share_affirmation_layout);
    shareCrystalsLayout = rootView.findViewById(R.id.share_crystals_layout);
    shareColorsLayout = rootView.findViewById(R.id.share_colors_layout);
    shareLuckyNumbersLayout = rootView.findViewById(R.id.share_lucky_numbers_layout);
    scratchParent = (FrameLayout)rootView.findViewById(R.id.scratch_parent);
    rootLinear = (LinearLayout)rootView.findViewById(R.id.root_linear);

    infoButton = rootView.findViewById(R.id.info_button);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening the info dialog clears the red-dot preference and hides the dot, so later
        // bindings hide it straight away through the check below.
        View infoDialogView = LayoutInflater.from(getContext()).inflate(R.layout.affirmation_info, null);
        AlertDialog infoDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(infoDialogView).setPositiveButton(getString(R.string.ok), null).create();
        Window dialogWindow = infoDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_animation_fade);
        ColorDrawable dialogBackgroundColor = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(dialogBackgroundColor, 0);
        infoDialog.getWindow().setBackgroundDrawable(insetDrawable);
        infoDialog.getWindow().setDimAmount(0.95f);
        infoDialog.show();
        Prefs.setRedDotAffirmationsShown(getContext(), false);
        redInfoCircle.setVisibility(View.GONE);

      }
    });
    // Looked up after the click listener above is created. That listener reads the field only when
    // clicked, and by then it is set.
    redInfoCircle = rootView.findViewById(R.id.red_info_circle);
    // The dot is hidden when the preference is false; the null check skips reading preferences
    // when there is no context.
    if (getContext() != null && !Prefs.isRedDotAffirmationsShown(getContext())) {
      redInfoCircle.setVisibility(View.GONE);
    }
    luckyFrame = (ImageView)rootView.findViewById(R.id.lucky_number_frame);
    // Builds a share card of the solrotec crystals and gemstones, which the positive button saves
    // as a JPEG and shares. Errors while building it are printed, reported to Crashlytics and
    // shown as a toast.
    shareCrystalsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          LayoutInflater inflater = LayoutInflater.from(getContext());
          View shareDialogView = inflater.inflate(R.layout.crystals_share_solrotec, null);
          final View root = shareDialogView.findViewById(R.id.root_draw);
          root.setDrawingCacheEnabled(true);
          root.buildDrawingCache();
          TextView gemstonesText = (TextView)shareDialogView.findViewById(R.id.spiritual_gemstones_textview);
          TextView crystalsDescription = (TextView)shareDialogView.findViewById(R.id.crystals_share_line);
          // The share line is formatted with the solrotec number as its argument.
          crystalsDescription.setText(getString(R.string.crystals_share_solrotec, profileManager.getActiveProfile().getSolrotec()));
          gemstonesText.setText(textResolver.getString2(numerologyCalculator.spiritualGemstonesId(profileManager.getActiveProfile().getSolrotec())));
          ImageView footer = (ImageView)shareDialogView.findViewById(R.id.footer);
          footer.setImageResource(AppUtils.getShareFooterRes(getContext()));
          CyclesHelper cyclesHelper = new CyclesHelper(getContext());
          // A new CyclesHelper fills the crystal views inside the dialog layout, apart from the
          // one the page uses.
          cyclesHelper.setCrystalsForShare(profileManager.getActiveProfile().getSolrotec(), shareDialogView);
          AlertDialog shareDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(shareDialogView).setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                File file = AppUtils.saveViewAsJpeg(root, "crystals_solrotec_share", getContext(), false);
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                shareImage(uri);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).create();
          Window dialogWindow = shareDialog.getWindow();
          dialogWindow.setWindowAnimations(R.style.dialog_animation_fade);
          ColorDrawable dialogBackgroundColor = new ColorDrawable(Color.TRANSPARENT);
          int margin = (int)(16 * density);
          InsetDrawable insetDrawable = new InsetDrawable(dialogBackgroundColor, margin);
          shareDialog.getWindow().setBackgroundDrawable(insetDrawable);
          shareDialog.getWindow().setDimAmount(0.95f);
          shareDialog.show();
        }
        catch (Exception e) {
          e.printStackTrace();
          FirebaseCrashlytics.getInstance().recordException(e);
          Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Same flow for colours. The dialog's own twelve rows and description are handed to
    // setColorsForShare with the solrotec number, and that call decides what the shared card
    // shows.
    shareColorsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          LayoutInflater inflater = LayoutInflater.from(getContext());
          View shareDialogView = inflater.inflate(R.layout.colors_share_solrotec, null);
          final View root = shareDialogView.findViewById(R.id.root_draw);
          root.setDrawingCacheEnabled(true);
          root.buildDrawingCache();

          LinearLayout spiritualColorsNumber1 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_1);
          LinearLayout spiritualColorsNumber2 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_2);
          LinearLayout spiritualColorsNumber3 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_3);
          LinearLayout spiritualColorsNumber4 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_4);
          LinearLayout spiritualColorsNumber5 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_5);
          LinearLayout spiritualColorsNumber6 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_6);
          LinearLayout spiritualColorsNumber7 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_7);
          LinearLayout spiritualColorsNumber8 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_8);
          LinearLayout spiritualColorsNumber9 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_9);
          LinearLayout spiritualColorsNumber11 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_11);
          LinearLayout spiritualColorsNumber22 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_22);
          LinearLayout spiritualColorsNumber33 = (LinearLayout)shareDialogView.findViewById(R.id.spiritual_colors_number_33);
          TextView colorsDescription = (TextView)shareDialogView.findViewById(R.id.spiritual_colors_textview);
          TextView shareText = (TextView)shareDialogView.findViewById(R.id.colors_share_line);
          ImageView footer = (ImageView)shareDialogView.findViewById(R.id.footer);
          footer.setImageResource(AppUtils.getShareFooterRes(getContext()));
          shareText.setText(getString(R.string.colors_share_solrotec, profileManager.getActiveProfile().getSolrotec()));
          NumerologyHelper colorsCalculator = new NumerologyHelper(getContext());
          colorsCalculator.setColorsForShare(spiritualColorsNumber1, spiritualColorsNumber2, spiritualColorsNumber3,
              spiritualColorsNumber4, spiritualColorsNumber5, spiritualColorsNumber6, spiritualColorsNumber7,
              spiritualColorsNumber8, spiritualColorsNumber9, spiritualColorsNumber11, spiritualColorsNumber22,
              spiritualColorsNumber33, colorsDescription, profileManager.getActiveProfile().getSolrotec());
          AlertDialog shareDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(shareDialogView).setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                File file = AppUtils.saveViewAsJpeg(root, "colors_solrotec_share", getContext(), false);
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                shareImage(uri);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).create();
          Window dialogWindow = shareDialog.getWindow();
          dialogWindow.setWindowAnimations(R.style.dialog_animation_fade);
          ColorDrawable dialogBackgroundColor = new ColorDrawable(Color.TRANSPARENT);
          int margin = (int)(16 * density);
          InsetDrawable insetDrawable = new InsetDrawable(dialogBackgroundColor, margin);
          shareDialog.getWindow().setBackgroundDrawable(insetDrawable);
          shareDialog.getWindow().setDimAmount(0.95f);
          shareDialog.show();

        }
        catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Same flow for the lucky number, which is the solrotec number written as plain text.
    shareLuckyNumbersLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          LayoutInflater inflater = LayoutInflater.from(getContext());
          View shareDialogView = inflater.inflate(R.layout.lucky_number_share_solrotec, null);
          final View root = shareDialogView.findViewById(R.id.root_draw);
          root.setDrawingCacheEnabled(true);
          root.buildDrawingCache();
          TextView luckyNumberText = (TextView)shareDialogView.findViewById(R.id.lucky_number_textview);
          luckyNumberText.setText(String.valueOf(profileManager.getActiveProfile().getSolrotec()));
          ImageView footer = (ImageView)shareDialogView.findViewById(R.id.footer);
          footer.setImageResource(AppUtils.getShareFooterRes(getContext()));
          AlertDialog shareDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(shareDialogView).setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                File file = AppUtils.saveViewAsJpeg(root, "lucky_number_share", getContext(), false);
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                shareImage(uri);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).create();
          Window dialogWindow = shareDialog.getWindow();
          dialogWindow.setWindowAnimations(R.style.dialog_animation_fade);
          ColorDrawable dialogBackgroundColor = new ColorDrawable(Color.TRANSPARENT);
          int margin = (int)(16 * density);
          InsetDrawable insetDrawable = new InsetDrawable(dialogBackgroundColor, margin);
          shareDialog.getWindow().setBackgroundDrawable(insetDrawable);
          shareDialog.getWindow().setDimAmount(0.95f);
          shareDialog.show();
        }
        catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Only when the stored device class is 2, the lucky-number frame turns once every 15 s around
   * its centre at constant speed, without end; other classes leave the frame still.
   */
  private void startLuckyFrameSpin() {
    if (Prefs.getDeviceClass(getContext()) == 2) {
      RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      rotate.setDuration(15000);
      rotate.setInterpolator(new LinearInterpolator());
      rotate.setRepeatCount(Animation.INFINITE);
      rotate.setRepeatMode(Animation.INFINITE);
      luckyFrame.startAnimation(rotate);
    }
  }

  /**
   * Plays the hint hand while the counter is 5 or less and adds one after each play, so counts 0
   * to 5 play, six times in all. A zero width means the hand is not laid out yet, and then nothing
   * plays and the counter is unchanged.
   */
  public void playTapHint() {
    if (Prefs.getAffirmationHandCounter(getContext()) <= 5 && tapHand != null && tapHand.getWidth() > 0) {

      // All animators start at once and are ordered only by start delays. The hand fades in at 300
      // ms and slides down one hand width until 1900 ms. It sways left from 300 to 700 ms and
      // right from 700 to 1500 ms. It returns to centre and fades out from 1500 to 1900 ms.
      ObjectAnimator alphaHandAnimator = ObjectAnimator.ofFloat(tapHand, View.ALPHA, 0, 1);
      alphaHandAnimator.setStartDelay(300);
      alphaHandAnimator.setDuration(400);
      alphaHandAnimator.start();

      ObjectAnimator alphaBackAnimator = ObjectAnimator.ofFloat(animationBackground, View.ALPHA, 0, 1);
      alphaBackAnimator.setStartDelay(300);
      alphaBackAnimator.setDuration(400);
      alphaBackAnimator.start();

      ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(tapHand, View.TRANSLATION_Y, 0, tapHand.getWidth());
      translateAnimator.setDuration(1600);
      translateAnimator.setStartDelay(300);
      translateAnimator.start();

      // The sway is half the hand width in integer division; a width of 121 gives 60 px each way.
      ObjectAnimator tremorLeftAnimator = ObjectAnimator.ofFloat(tapHand, View.TRANSLATION_X, -tapHand.getWidth() / 2);
      tremorLeftAnimator.setDuration(400);
      tremorLeftAnimator.setStartDelay(300);
      tremorLeftAnimator.start();

      ObjectAnimator tremorRightAnimator = ObjectAnimator.ofFloat(tapHand, View.TRANSLATION_X, tapHand.getWidth() / 2);
      tremorRightAnimator.setStartDelay(700);
      tremorRightAnimator.setDuration(800);
      tremorRightAnimator.start();

      tremorRightAnimator = ObjectAnimator.ofFloat(tapHand, View.TRANSLATION_X, 0);
      tremorRightAnimator.setStartDelay(1500);
      tremorRightAnimator.setDuration(400);
      tremorRightAnimator.start();

      alphaHandAnimator = ObjectAnimator.ofFloat(tapHand, View.ALPHA, 1, 0);
      alphaHandAnimator.setStartDelay(1500);
      alphaHandAnimator.setDuration(400);
      alphaHandAnimator.start();

      alphaBackAnimator = ObjectAnimator.ofFloat(animationBackground, View.ALPHA, 1, 0);
      alphaBackAnimator.setStartDelay(1500);
      alphaBackAnimator.setDuration(400);
      alphaBackAnimator.start();
      Prefs.setAffirmationHandCounter(getContext(), Prefs.getAffirmationHandCounter(getContext()) + 1);
    }
  }

  /**
   * Only acts once the content is bound; before that, scrollView is null.
   */
  public void resetScroll() {
    if (scrollView != null) {
      scrollView.scrollTo(0, 0);
    }
  }

  /**
   * Refills every section from the active profile, starting with the card. It does nothing while
   * the fragment is not added, because the views, resources and context it uses need an attached
   * fragment.
   */
  public void refreshContent() {
    if (!isAdded()) {
      return;
    }
    setupScratchCard();
    // The solrotec number selects the colours, crystals, gemstones and lucky number shown below.
    showNumberSection(profileManager.getActiveProfile().getSolrotec());
    // Needs contentView, so it runs only after the async inflation has finished.
    cyclesHelper.setCrystals(profileManager.getActiveProfile().getSolrotec(), contentView, crystalLauncher);
    int gemstonesTextId = numerologyCalculator.spiritualGemstonesId(profileManager.getActiveProfile().getSolrotec());
    gemstonesText.setText(textResolver.getString2(gemstonesTextId));
    setLuckyNumber();
    // Each refresh starts a new rotation on the frame, which replaces any animation already
    // running there.
    startLuckyFrameSpin();

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host does not implement Listener, so a wrong host fails as
    // soon as the fragment is attached.
    listener = (Listener)context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FirebaseCrashlytics.getInstance();
    if (getArguments() != null) {
      argument1 = getArguments().getString(ARG_PARAM1);
      argument2 = getArguments().getString(ARG_PARAM2);
    }

    // getContext is non-null from onAttach on, so these helpers receive the host context.
    profileManager = ProfileManager.getInstance(getContext());
    cyclesHelper = new CyclesHelper(getContext());
    if (AppUtils.isBasicLanguage(getContext())) {
      // AndroidX requires registerForActivityResult before the fragment is started, which is why
      // it is called here in onCreate. The launcher is used later when refreshContent hands it to
      // cyclesHelper.setCrystals.
      crystalLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          // Only an OK result whose activity_request extra contains article_ opens
          // CrystalActivity. The name passed on is everything after the first 8 characters, so
          // article_amethyst gives amethyst.
          if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            String activityRequest = data.getStringExtra("activity_request");
            if (activityRequest.contains("article_")) {
              Intent articleIntent = new Intent(getContext(), CrystalActivity.class);
              // strip the "article_" prefix
              String crystalName = activityRequest.substring(8);
              articleIntent.putExtra("intent_extra_crystal_name", crystalName);
              startActivity(articleIntent);
            }
          }
        }
      });
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    // The shell layout is inflated synchronously. The content follows through AsyncLayoutInflater,
    // whose callback runs on the main thread.
    View view = inflater.inflate(R.layout.fragment_spiritual, container, false);
    textResolver = new LocalizedStrings(getContext());
    numerologyCalculator = new NumerologyHelper(getContext());
    rootLayout = (FrameLayout)view.findViewById(R.id.root_layout);
    AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(getContext());
    loading = true;
    asyncLayoutInflater.inflate(R.layout.fragment_spiritual_content, rootLayout, new AsyncLayoutInflater.OnInflateFinishedListener() {
      @Override
      public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
        // Order matters here: the view is attached and bound before refreshContent reads the
        // fields, and loading is cleared only after that.
        rootLayout.addView(view);
        contentView = view;
        bindViews(view);
        refreshContent();
        loading = false;
      }
    });
    // The async callback is posted to the main thread, so it cannot run before this method
    // returns, and density is set before any share dialog can read it.
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    this.density = metrics.density;
    return view;
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that callbacks outliving the attachment see null and skip the host calls that
    // check for it.
    listener = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Rebuilds the card and solrotec sections each time the fragment starts again, once the
    // content is bound.
    if (!loading) {
      refreshContent();
    }
  }
  
  /**
   * Snapshots the affirmation frame on the main thread and pads it to a square in the background.
   * Afterwards it shows the padded image, centred, on the scratch view, but only while the
   * fragment is visible and still has a listener.
   */
  private class CardBitmapTask extends AsyncTask<Void, Void, Void> {
    
    @Override
    protected Void doInBackground(Void... params) {
      // A null cache stays null here and is still set on the scratch view in onPostExecute.
      if (cardBitmap != null) {
        cardBitmap = padToSquare(cardBitmap);
      }
      return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
      if (isVisible() && SpiritualFragment.this.listener != null) {
        // CENTER draws the square at its own pixel size without scaling it.
        scratchImage.setScaleType(ImageView.ScaleType.CENTER);
        scratchImage.setImageBitmap(cardBitmap);
        listener.onScratchProgress();
        // Scrolling stays locked while the fresh, unrevealed card is on screen.
        scrollView.setScrollingEnabled(false);
      }
    }
    
    @Override
    protected void onPreExecute() {
      // Runs on the main thread before doInBackground, so the view is touched only from that
      // thread.
      affirmationFrame.buildDrawingCache();
      cardBitmap = affirmationFrame.getDrawingCache();
    }
  }

  /**
   * Callbacks the host activity implements. onScratchProgress fires on each scratch step and once
   * the card image is ready, onScrollUnlock when scrolling is re-enabled, and onRevealDone after
   * the revealed flag is saved.
   */
  public interface Listener {
    public void onScrollUnlock();
    public void onScratchProgress();
    public void onRevealDone();
  }
}
