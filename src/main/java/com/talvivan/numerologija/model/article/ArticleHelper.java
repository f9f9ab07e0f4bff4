/*
 * Loads the article file once into a static cache and hands out per-call copies of its rows, so
 * callers may edit them freely. For the karmic screen, resolveKarmicTab picks the tab,
 * buildKarmicArticle writes that tab into the header row and appends the tab's rows, which
 * karmicTabElements builds from templates filled with the active profile's numbers.
 * setKarmicHeaderViews stores the header views, which setKarmicHeaderSelection falls back to when
 * passed null, so it must run first. arrangeKarmicElements keeps the header and swaps the rows
 * below it when the tab changes.
 */
package com.talvivan.numerologija.model.article;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.article.headerviews.KarmicHeaderViews;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.Profile;
import app.data.ProfileManager;

/**
 * Reads the articles shipped in assets/articles.json and builds the karmic-numbers article of the
 * active profile. The karmic article is its header (a KARMIC_HEADER row whose selectedHeaderView
 * is the open tab) followed by the open tab's rows. Tabs: 6 karmic lessons; 8 karmic debt, for a
 * profile with no karmic debt; 1 to 5 the separate debts of the life path, expression, soul,
 * personality and day of birth.
 */
public class ArticleHelper {

    private static final String TAG = "ArticleHelper";
    private static final String FILE_NAME = "articles.json";

    /**
     * Tab numbers are shared with the header: selectedHeaderView and the tabs styled in
     * setKarmicHeaderSelection use these values, and 1 to 5 are the separate debts.
     */
    public static final int TAB_KARMIC_LESSONS = 6;
    /** The "karmic debt" request: the combined tab, or the first separate debt. */
    public static final int TAB_KARMIC_DEBT_REQUEST = 7;
    public static final int TAB_KARMIC_DEBT = 8;

    /**
     * Process-wide cache filled on first use by data() and shared by every instance; nothing here
     * clears it.
     */
    private static ArticleData articleData;

    private final Context context;
    /**
     * Set by setKarmicHeaderViews, used by setKarmicHeaderSelection when it receives null views.
     */
    private KarmicHeaderViews karmicHeaderViews;

    /** The file's shape: article rows and list rows by name. */
    private static class ArticleData {
        /**
         * Either map is null when the file lacks that key or could not be read; the loaders then
         * return empty lists.
         */
        private Map<String, List<ArticleElement>> articles;
        private Map<String, List<ArticleListElement>> lists;
    }

    public ArticleHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls on different threads cannot both parse the file; later calls
     * return the cached object at once.
     */
    private static synchronized ArticleData data(Context context) {
        if (articleData == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
                articleData = new Gson().fromJson(reader, ArticleData.class);
            } catch (Exception e) {
                Log.e(TAG, "cannot read " + FILE_NAME, e);
            }
            // fromJson gives null for an empty file and a failed read leaves the field null; both
            // become an empty ArticleData, which is cached, so a failed read is not retried.
            if (articleData == null) {
                articleData = new ArticleData();
            }
        }
        return articleData;
    }

    /** A fresh copy of the named article's rows; empty for an unknown name. */
    public static List<ArticleElement> loadArticle(Context context, String name) {
        List<ArticleElement> result = new ArrayList<>();
        ArticleData data = data(context);
        // Copies matter: fill edits txt and textArgument in place, which on the cached rows would
        // carry one profile's numbers into every later build.
        if (name != null && data.articles != null && data.articles.get(name) != null) {
            for (ArticleElement element : data.articles.get(name)) {
                result.add(new ArticleElement(element));
            }
        }
        return result;
    }

    /** The named list's rows (a new list each call); empty for an unknown name. */
    public static List<ArticleListElement> loadList(Context context, String name) {
        List<ArticleListElement> result = new ArrayList<>();
        ArticleData data = data(context);
        if (name != null && data.lists != null && data.lists.get(name) != null) {
            for (ArticleListElement element : data.lists.get(name)) {
                result.add(new ArticleListElement(element));
            }
        }
        return result;
    }

    /**
     * Looked up on each call, so every build reflects the profile active at that moment.
     */
    private Profile profile() {
        return ProfileManager.getInstance(context).getActiveProfile();
    }

    /** The debt label ("13/4") of separate tab 1 to 5, or null when the profile has none. */
    private String debtLabel(Profile profile, int tab) {
        switch (tab) {
            case 1:
                return profile.getSolrotecDebtLabel();
            case 2:
                return profile.getDestinyDebtLabel();
            case 3:
                return profile.getSoulDebtLabel();
            case 4:
                return profile.getPersonalityDebtLabel();
            case 5:
                return profile.getBirthdayDebtLabel();
            default:
                return null;
        }
    }

    /** The karmic number (13, 14, 16 or 19) of separate tab 1 to 5; valid when its label is set. */
    private int debtNumber(Profile profile, int tab) {
        // The default branch covers tab 5 and any other value, so callers check debtLabel first,
        // as karmicTabElements does.
        switch (tab) {
            case 1:
                return profile.getSolrotecDebt();
            case 2:
                return profile.getDestinyDebt();
            case 3:
                return profile.getSoulDebt();
            case 4:
                return profile.getPersonalityDebt();
            default:
                return profile.getBirthdayDebt();
        }
    }

    /**
     * The tab a request opens: 6 stays the lessons; anything else is the debt request, which opens
     * the combined tab for a profile without karmic debt, else its first separate debt.
     */
    public int resolveKarmicTab(int requested) {
        // Every request other than 6, including 1 to 5 and 8, is treated as the debt request; e.g.
        // a profile whose only labels are on tabs 2 and 5 opens tab 2.
        if (requested == TAB_KARMIC_LESSONS) return TAB_KARMIC_LESSONS;
        Profile profile = profile();
        if (!profile.hasKarmicDebt()) return TAB_KARMIC_DEBT;
        for (int tab = 1; tab <= 5; tab++) {
            if (debtLabel(profile, tab) != null) return tab;
        }
        // A profile that reports karmic debt but has no label on tabs 1 to 5 still gets the
        // combined tab.
        return TAB_KARMIC_DEBT;
    }

    /** The whole karmic article with the given tab open (see resolveKarmicTab). */
    public List<ArticleElement> buildKarmicArticle(int requestedTab) {
        int tab = resolveKarmicTab(requestedTab);
        List<ArticleElement> elements = loadArticle(context, "karmic_numbers");
        // Makes element 0 a header before it receives the tab, so get(0) below cannot fail and
        // arrangeKarmicElements can keep index 0 as the header.
        if (elements.isEmpty() || elements.get(0).getType() != ArticleAdapter.KARMIC_HEADER) {
            ArticleElement header = new ArticleElement();
            elements.clear();
            elements.add(header);
            Log.e(TAG, "karmic_numbers has no header row");
        }
        elements.get(0).setSelectedHeaderView(tab);
        elements.addAll(karmicTabElements(tab));
        return elements;
    }

    /** The rows of one tab, from the file's templates; "{n}" and "{label}" are filled in. */
    private List<ArticleElement> karmicTabElements(int tab) {
        List<ArticleElement> rows = new ArrayList<>();
        Profile profile = profile();
        if (tab == TAB_KARMIC_LESSONS) {
            rows.addAll(loadArticle(context, "karmic_lessons"));
            // counts[i] is read as the count for number i + 1; e.g. counts {2, 0, 1, ...} makes 2
            // a lesson and appends the karmic_lesson template with {n} and {label} both "2".
            int[] counts = profile.getLetterCounts();
            if (counts != null) {
                // A number no letter of the name gives is a karmic lesson.
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] == 0) {
                        rows.addAll(fill(loadArticle(context, "karmic_lesson"), String.valueOf(i + 1), String.valueOf(i + 1)));
                    }
                }
            }
        } else if (tab >= 1 && tab <= 5 && debtLabel(profile, tab) != null) {
            // For a debt of 14 labelled "14/5", the template rows get {n} = "14" and {label} =
            // "14/5".
            rows.addAll(fill(loadArticle(context, "karmic_debt_number"),
                    String.valueOf(debtNumber(profile, tab)), debtLabel(profile, tab)));
        } else {
            rows.addAll(loadArticle(context, "karmic_debt"));
        }
        return rows;
    }

    /**
     * Edits rows in place, which is why they must be loadArticle's copies; txt receives only {n},
     * while textArgument receives both {n} and {label}.
     */
    private List<ArticleElement> fill(List<ArticleElement> rows, String number, String label) {
        for (ArticleElement row : rows) {
            if (row.getTxt() != null) {
                row.setTxt(row.getTxt().replace("{n}", number));
            }
            if (row.getTextArgument() != null) {
                row.setTextArgument(row.getTextArgument().replace("{n}", number).replace("{label}", label));
            }
        }
        return rows;
    }

    /**
     * Fills the header with the profile's numbers: the lessons, and either the combined debt ("-"
     * for none) or each separate debt the profile has (the others are hidden).
     */
    public void setKarmicHeaderViews(KarmicHeaderViews views) {
        this.karmicHeaderViews = views;
        Profile profile = profile();
        String lessons = profile.getKarmicLessons();
        // A null or blank lessons string shows as "-".
        setText(views.getKarmicLessonsTextView(), lessons != null && !lessons.trim().isEmpty() ? lessons : "-");

        // Only one mode is shown: the combined cell when the profile has no karmic debt, the
        // separate cells otherwise; the combined number is always "-" since that mode has no debt
        // to show.
        boolean separate = profile.hasKarmicDebt();
        setVisible(views.getKarmicDebtLayout(), !separate);
        setText(views.getKarmicDebtTextView(), "-");
        View[] layouts = {views.getDebtSolrotecLayout(), views.getDebtExpressionLayout(), views.getDebtSoulLayout(),
                views.getDebtPersonalityLayout(), views.getDebtDayOfBirthLayout()};
        TextView[] numbers = {views.getDebtSolrotecTextView(), views.getDebtExpressionTextView(), views.getDebtSoulTextView(),
                views.getDebtPersonalityTextView(), views.getDebtDayOfBirthTextView()};
        for (int tab = 1; tab <= 5; tab++) {
            // A null label hides the cell and clears its number, so text from an earlier call does
            // not linger.
            String label = separate ? debtLabel(profile, tab) : null;
            setVisible(layouts[tab - 1], label != null);
            setText(numbers[tab - 1], label);
        }
    }

    /** Marks the newly selected tab (white, indigo text) and un-marks the one it replaces. */
    public void setKarmicHeaderSelection(int newSelection, int previousSelection, KarmicHeaderViews views) {
        // Null views fall back to those stored by setKarmicHeaderViews; before that has run the
        // call does nothing.
        if (views == null) views = karmicHeaderViews;
        if (views == null) return;
        // Every tab is restyled, so the one marked before is reset whatever it was.
        for (int tab : new int[]{1, 2, 3, 4, 5, TAB_KARMIC_LESSONS, TAB_KARMIC_DEBT}) {
            styleTab(views, tab, tab == newSelection);
        }
    }

    private void styleTab(KarmicHeaderViews views, int tab, boolean selected) {
        View layout;
        TextView[] texts;
        switch (tab) {
            case 1:
                layout = views.getDebtSolrotecLayout2();
                texts = new TextView[]{views.getDebtSolrotecTextView(), views.getDebtSolrotecLabel()};
                break;
            case 2:
                layout = views.getDebtExpressionLayout2();
                texts = new TextView[]{views.getDebtExpressionTextView(), views.getDebtExpressionLabel()};
                break;
            case 3:
                layout = views.getDebtSoulLayout2();
                texts = new TextView[]{views.getDebtSoulTextView(), views.getDebtSoulLabel()};
                break;
            case 4:
                layout = views.getDebtPersonalityLayout2();
                texts = new TextView[]{views.getDebtPersonalityTextView(), views.getDebtPersonalityLabel()};
                break;
            case 5:
                layout = views.getDebtDayOfBirthLayout2();
                texts = new TextView[]{views.getDebtDayOfBirthTextView(), views.getDebtDayOfBirthLabel()};
                break;
            case TAB_KARMIC_LESSONS:
                layout = views.getKarmicLessonsLayout();
                texts = new TextView[]{views.getKarmicLessonsTextView(), views.getKarmicLessonsLabel()};
                break;
            // Covers TAB_KARMIC_DEBT and any other value.
            default:
                layout = views.getKarmicDebtLayout();
                texts = new TextView[]{views.getKarmicDebtTextView(), views.getKarmicDebtLabel()};
                break;
        }
        if (layout != null) {
            layout.setBackgroundResource(selected ? R.drawable.gradient_white_2 : R.drawable.gradient_indigo);
        }
        // Selected: white background with indigo text; unselected: indigo background with white
        // text.
        int color = context.getResources().getColor(selected ? R.color.indigo : R.color.white);
        for (TextView text : texts) {
            if (text != null) text.setTextColor(color);
        }
    }

    /**
     * The list with the header kept and the rows after it replaced by the new tab's rows, and the
     * offset (1) from which the rows changed; null when the tab did not change.
     */
    public ArticlesItemsListPosition arrangeKarmicElements(List<ArticleElement> elements, int newSelection, int previousSelection) {
        // Returns null for an empty list too. The header object is reused, not copied, so its
        // selectedHeaderView stays as it was; rows come from karmicTabElements with newSelection
        // as given, without resolveKarmicTab.
        if (newSelection == previousSelection || elements.isEmpty()) return null;
        List<ArticleElement> arranged = new ArrayList<>();
        arranged.add(elements.get(0));
        arranged.addAll(karmicTabElements(newSelection));
        // Offset 1: everything from index 1 on changed, the header at 0 did not.
        return new ArticlesItemsListPosition(arranged, 1);
    }

    /**
     * Null-tolerant, so a layout lacking a view does not break the header update; null text clears
     * the view.
     */
    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
