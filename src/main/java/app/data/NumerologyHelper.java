/*
 * Keeps the app's profile lists ordered, filtered, sorted and named, and turns a name into
 * numbers. Name numbers come from looking up each letter in an Alphabet's value table and reducing
 * the sums by the method stored in Prefs. The same helper stamps the active profile once a day and
 * counts that day, finds string and image resources by building their names from a number, and
 * fills icon, colour and grid views. It also shows AlertDialogs and attaches banners whose unit id
 * comes from Remote Config. Every method works through the one Context given at construction, so
 * dialogs and banners appear on whatever that Context is.
 */
package app.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.Alphabet;
import com.talvivan.numerologija.model.CyclesHelper;
import com.talvivan.numerologija.model.LettersValue;
import com.talvivan.numerologija.model.api.Language;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helper shared by the screens: profile lists (order, filter, sort, save), the name numbers
 * (letter values from assets/datav1.json), the daily state of the active profile (affirmation
 * card, unlock stamps), the ids of the texts and images chosen by a number, banners, and the
 * name dialogs.
 */
public class NumerologyHelper {

    // Date format labels, in the order of AppUtils.formatDate's formats 0 to 6.
    private static final String[] DATE_FORMAT_LABELS = {
            "MM/DD/YYYY", "MM-DD-YYYY", "DD/MM/YYYY", "DD-MM-YYYY", "DD.MM.YYYY.", "YYYY/MM/DD", "YYYY-MM-DD"
    };

    // Marks written after a letter that can be a vowel or a consonant (Y, W): '*' counts it as a
    // vowel, '#' as a consonant. Without a mark it counts as a consonant.
    private static final char VOWEL_MARK = '*';
    /**
     * letterValues never reads this mark. A '#' after Y or W is skipped like any character without
     * a value, which leaves that letter a consonant, the same as no mark. nonLetterChars lets it
     * through so it is not reported as invalid.
     */
    private static final char CONSONANT_MARK = '#';

    /**
     * Selects which letters reduceName adds. VOWELS and CONSONANTS double as the kind stored in
     * each letterValues entry, so reduceName compares letter[1] with the part directly.
     * ALL_LETTERS is never a kind and matches only through its own check.
     */
    private static final int ALL_LETTERS = 0;
    private static final int VOWELS = 1;
    private static final int CONSONANTS = 2;

    private final Context context;

    public NumerologyHelper(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------------------------------------------
    // Profile lists

    /**
     * The order value for a profile about to be added: one more than the highest order in
     * the list, or 0 for an empty list.
     */
    public int getNextOrder(List profiles) {
        // Orders {0, 3, 1} give 4; gaps are never reused. A null or empty list gives 0.
        int next = 0;
        if (profiles != null) {
            for (int i = 0; i < profiles.size(); i++) {
                // The raw list must hold only Profile objects, or the cast throws
                // ClassCastException.
                next = Math.max(next, ((Profile) profiles.get(i)).getOrder() + 1);
            }
        }
        return next;
    }

    /**
     * A new list with the profiles that can be chosen as the partner of the active (main)
     * profile, i.e. every profile except the active one.
     */
    public ArrayList filterActive(List profiles) {
        ArrayList filtered = new ArrayList();
        if (profiles == null) {
            return filtered;
        }
        // Both tests exclude: a profile still flagged main, and the one whose guid is the current
        // main id, so neither can be its own partner.
        String mainId = ProfileManager.getInstance(context).getMainProfileId();
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = (Profile) profiles.get(i);
            if (!profile.isMain() && !profile.getGuid().equals(mainId)) {
                filtered.add(profile);
            }
        }
        return filtered;
    }

    /**
     * Sorts the list in place. Codes: 0 name, 1 time added, 2 solrotec, 3 astrology (month,
     * then day), 4 date of birth (year, month, day). Other codes, such as the unset -1, keep the
     * order added.
     */
    public void sortProfiles(int sortCode, List profiles) {
        if (profiles == null) {
            return;
        }
        // Collections.sort is stable, so profiles equal under a comparator keep their current
        // relative order.
        switch (sortCode) {
            case 0:
                Collections.sort(profiles, Profile.BY_DISPLAY_NAME);
                break;
            case 2:
                Collections.sort(profiles, Profile.BY_SOLROTEC);
                break;
            case 3:
                Collections.sort(profiles, Profile.BY_MONTH_THEN_DAY);
                break;
            case 4:
                Collections.sort(profiles, Profile.BY_YEAR_THEN_MONTH);
                break;
            default:
                Collections.sort(profiles, Profile.BY_ORDER);
                break;
        }
    }

    /**
     * Writes the profile back to the store, after a change made on screen.
     */
    public void storeProfileChange(Profile profile) {
        // A null profile is ignored; nothing is written.
        if (profile != null) {
            ProfileStore.getInstance(context).updateRecord(profile);
        }
    }

    /**
     * The month passed must use the same numbering the profile stores, or no date ever matches.
     */
    public boolean isSameDate(Profile profile, int day, int month, int year) {
        return profile.getDay() == day && profile.getMonth() == month && profile.getYear() == year;
    }

    /**
     * A name for a profile entered with its date only. The first-start (splash) profile is "me";
     * any other gets the first free "Profile n".
     */
    public String createUniqueProfileName(boolean splashScreen) {
        if (splashScreen) {
            return context.getString(R.string.default_main_profile_name);
        }
        // Compared against names formatted in the current language, so profiles named in another
        // language never block a number.
        Set names = new HashSet();
        ArrayList profiles = ProfileStore.getInstance(context).getAllRecords();
        for (int i = 0; i < profiles.size(); i++) {
            names.add(((Profile) profiles.get(i)).getDisplayName());
        }
        int n = profiles.size() + 1;
        // Tries "Profile 1" up to "Profile size+1". Example: two profiles named "Profile 1" and
        // "Profile 3"; 1 is taken and 2 is free, so the result is "Profile 2". There are only size
        // names but size+1 candidates, so a free one is found whenever the formatted candidates
        // differ.
        for (int i = 1; i <= profiles.size() + 1; i++) {
            if (!names.contains(context.getString(R.string.default_profile_name, i))) {
                n = i;
                break;
            }
        }
        return context.getString(R.string.default_profile_name, n);
    }

    /**
     * Birthday key of a profile, "day-month" with the month 1 to 12; compared with monthDayKey.
     */
    public String birthDateKey(Profile profile) {
        // Neither part is padded, so a 5 March birthday gives "5-3", matching monthDayKey's
        // unpadded form as a plain string.
        return profile.getDay() + "-" + profile.getMonth();
    }

    /**
     * Today's "day-month" key, month 1 to 12.
     */
    public String monthDayKey() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The day comes from the device's default time
        // zone.
        return calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Logs that a profile was saved at first start. Only numbers are sent, no name or date.
     */
    public void trackProfile(FirebaseAnalytics analytics, Profile profile) {
        logProfileEvent(analytics, "profile_created", profile);
    }

    public void logProfileUpdate(FirebaseAnalytics analytics, Profile profile) {
        logProfileEvent(analytics, "profile_updated", profile);
    }

    /**
     * Quietly does nothing without an analytics instance or a profile. The bundle holds only the
     * solrotec number and whether a birth name is set.
     */
    private void logProfileEvent(FirebaseAnalytics analytics, String event, Profile profile) {
        if (analytics == null || profile == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("solrotec", profile.getSolrotec());
        params.putBoolean("birth_name", profile.getBirthName() != null);
        analytics.logEvent(event, params);
    }

    // ---------------------------------------------------------------------------------------
    // Name numbers

    /**
     * The alphabet with the given id from datav1.json, or null.
     */
    public Alphabet findAlphabet(int id) {
        return LanguageRepository.getInstance(context).findAlphabet(id);
    }

    /**
     * Expression (destiny) number of a name: 1-9, 11, 22 or 33, by the name-numbers method.
     */
    public int nameSum(String name, Alphabet alphabet) {
        return reduceName(name, alphabet, ALL_LETTERS, false);
    }

    /**
     * Karmic check of the same sum: the karmic number (13, 14, 16, 19) met while reducing, or 0.
     */
    public int nameKarmicDebt(String name, Alphabet alphabet) {
        // Same per-word sums as nameSum; only the last step differs.
        return reduceName(name, alphabet, ALL_LETTERS, true);
    }

    /**
     * Soul number: the vowels only.
     */
    public int vowelSum(String name, Alphabet alphabet) {
        return reduceName(name, alphabet, VOWELS, false);
    }

    public int vowelKarmicDebt(String name, Alphabet alphabet) {
        return reduceName(name, alphabet, VOWELS, true);
    }

    /**
     * Personality number: the consonants only.
     */
    public int consonantSum(String name, Alphabet alphabet) {
        return reduceName(name, alphabet, CONSONANTS, false);
    }

    public int consonantKarmicDebt(String name, Alphabet alphabet) {
        return reduceName(name, alphabet, CONSONANTS, true);
    }

    /**
     * How many letters of the name carry each value: element i counts the value i + 1.
     */
    public int[] countLetterValues(String name, Alphabet alphabet) {
        // Nine slots for the values 1 to 9. A letter valued 0 or above 9 is not counted, whether
        // vowel or consonant.
        int[] counts = new int[9];
        if (name == null || alphabet == null) {
            return counts;
        }
        // Trimming first stops a leading space from producing an empty first word. An empty name
        // yields one empty word with no letters, so all counts stay 0.
        String[] words = name.trim().split("\\s+");
        for (String word : words) {
            for (int[] letter : letterValues(word, alphabet)) {
                if (letter[0] >= 1 && letter[0] <= 9) {
                    counts[letter[0] - 1]++;
                }
            }
        }
        return counts;
    }

    /**
     * The karmic lessons: the values 1-9 no letter carries, e.g. "2, 3, 6", or null when every
     * value is present.
     */
    public String missingNumbers(int[] counts) {
        if (counts == null) {
            return null;
        }
        ArrayList missing = new ArrayList();
        // Counts {2, 0, 1, 0, 3, 1, 1, 1, 1} give "2, 4". A longer array simply lists its extra
        // positions too.
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] == 0) {
                missing.add(String.valueOf(i + 1));
            }
        }
        return missing.isEmpty() ? null : TextUtils.join(", ", missing);
    }

    public String formatSolroTec(int number) {
        return AppUtils.formatMasterNumber(number);
    }

    /**
     * The number a formatted value starts with: "11/2" gives 11, "7" gives 7, null gives 0.
     */
    public int parseNumber(String number) {
        return AppUtils.parseLeadingInteger(number);
    }

    /**
     * Maturity: the two numbers added and reduced, keeping 11, 22 and 33.
     */
    public int reducedSum(int first, int second) {
        return AppUtils.reduceToCoreNumber(first + second);
    }

    /**
     * The app's own key text for LocalizedStrings, as hex (the package name's bytes).
     */
    public String colorCode() {
        // Each byte becomes two lowercase hex digits, so the text "ab" would give "6162".
        // hexToBytes turns such text back into bytes.
        StringBuilder hex = new StringBuilder();
        for (byte b : context.getPackageName().getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Parses hex text, two digits a byte ("0aff" gives {10, -1}). A trailing odd digit is
     * ignored.
     */
    public byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Integer division drops a trailing odd digit: "abc" makes one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, which is turned into an
            // exception rather than a wrong byte.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            // "ff" gives 15 << 4 + 15 = 255, which the byte cast stores as -1.
            bytes[i] = (byte) ((high << 4) + low);
        }
        return bytes;
    }

    /**
     * Name-numbers methods (settings): 1 reduces each word keeping master numbers, then the sum;
     * 2 takes each word's digit sum, then reduces the sum; 3 reduces the total of all letters; 4
     * reduces each word to one digit, then the sum. With karmic, the last sum goes through the
     * karmic check instead.
     */
    private int reduceName(String name, Alphabet alphabet, int part, boolean karmic) {
        if (name == null || alphabet == null) {
            return 0;
        }
        // Read on every call, so a changed setting applies to the next computation without any
        // refresh.
        int method = Prefs.getNameNumbersMethod(context);
        int total = 0;
        // Each run of whitespace separates words. The per-word step matters for methods 1, 2 and
        // 4, which reduce words before adding them.
        String[] words = name.trim().split("\\s+");
        for (String word : words) {
            int wordSum = 0;
            for (int[] letter : letterValues(word, alphabet)) {
                // For the soul and personality numbers a word adds only its vowels or consonants,
                // and a word with none of them adds 0.
                if (part == ALL_LETTERS || letter[1] == part) {
                    wordSum += letter[0];
                }
            }
            // Example with word sums 29 and 11. Method 1 (and any unknown stored value) gives 11 +
            // 11 = 22, kept as a master number. Method 2 gives 11 + 2 = 13, then 4. Method 3 gives
            // 40, then 4. Method 4 gives 2 + 2 = 4.
            switch (method) {
                case 2:
                    total += AppUtils.sumDigits(wordSum);
                    break;
                case 3:
                    total += wordSum;
                    break;
                case 4:
                    total += AppUtils.reduceToSingleDigit(wordSum);
                    break;
                default:
                    total += AppUtils.reduceToCoreNumber(wordSum);
                    break;
            }
        }
        // With karmic, the total is checked only for a karmic number and is not reduced to a core
        // number, so 13 gives 13 here but 4 from nameSum.
        return karmic ? AppUtils.reduceToKarmicOrZero(total) : AppUtils.reduceToCoreNumber(total);
    }

    /**
     * The letters of one word as {value, VOWELS or CONSONANTS}. Longer letters (DŽ, LJ, NJ) are
     * matched first; characters outside the alphabet and the marks are skipped.
     */
    private List<int[]> letterValues(String word, Alphabet alphabet) {
        List<int[]> result = new ArrayList<>();
        // Upper-casing in the root locale avoids locale rules such as the Turkish dotted I. Since
        // every candidate is upper case, only upper-case table entries can ever match.
        String upper = word.toUpperCase(Locale.ROOT);
        int i = 0;
        while (i < upper.length()) {
            String letter = null;
            int value = 0;
            // The two-character candidate is tried first. In "LJUBA", "LJ" is taken as one letter
            // if the table has it, otherwise "L" alone. At the last character only length 1 is
            // possible, and the loop stops at the first match.
            for (int length = Math.min(2, upper.length() - i); length >= 1 && letter == null; length--) {
                String candidate = upper.substring(i, i + length);
                value = letterValue(candidate, alphabet);
                // A match means a value above 0, so a table letter whose value is 0 is treated
                // like a character outside the alphabet.
                if (value > 0) {
                    letter = candidate;
                }
            }
            if (letter == null) {
                // Unknown characters, digits and the Y/W marks move on by one and add nothing.
                i++;
                continue;
            }
            i += letter.length();
            int kind;
            // Letters in the vowel list are always vowels. A letter in the convow list becomes a
            // vowel only when '*' follows it directly: "MARY*" counts Y as a vowel, "MARY" as a
            // consonant. The '*' itself is skipped on the next pass.
            if (alphabet.getVowels() != null && alphabet.getVowels().contains(letter)) {
                kind = VOWELS;
            } else if (alphabet.getConvow() != null && alphabet.getConvow().contains(letter)
                    && i < upper.length() && upper.charAt(i) == VOWEL_MARK) {
                kind = VOWELS;
            } else {
                kind = CONSONANTS;
            }
            result.add(new int[]{value, kind});
        }
        return result;
    }

    /**
     * The groups are scanned in table order and the first group holding the exact letter wins. No
     * group, or no table, gives 0.
     */
    private int letterValue(String letter, Alphabet alphabet) {
        if (alphabet.getLettersValue() == null) {
            return 0;
        }
        for (LettersValue lettersValue : alphabet.getLettersValue()) {
            if (lettersValue.getLetters() != null && lettersValue.getLetters().contains(letter)) {
                return lettersValue.getValue();
            }
        }
        return 0;
    }

    /**
     * The characters of the name that the alphabet has no value for, each once, separated by
     * spaces; null when there are none. Spaces, hyphens, apostrophes and the Y/W marks are
     * allowed.
     */
    public String nonLetterChars(String name, Alphabet alphabet) {
        // The LinkedHashSet drops repeats and keeps first-seen order: "Jo3n3!" gives "3 !". The
        // name must not be null.
        Set invalid = new LinkedHashSet();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == ' ' || c == '-' || c == '\'' || c == VOWEL_MARK || c == CONSONANT_MARK) {
                continue;
            }
            // A character passes alone, as the first of a two-character letter, or as the second
            // of one. This lets both halves of "DŽ" pass even when Ž alone has no value.
            boolean valid = isLetter(name.substring(i, i + 1), alphabet)
                    || (i + 1 < name.length() && isLetter(name.substring(i, i + 2), alphabet))
                    || (i > 0 && isLetter(name.substring(i - 1, i + 1), alphabet));
            if (!valid) {
                invalid.add(String.valueOf(c));
            }
        }
        return invalid.isEmpty() ? null : TextUtils.join(" ", invalid);
    }

    // A letter of the alphabet, in any case. A character whose capital is two letters (ß is SS)
    // counts when each of them is one.
    private boolean isLetter(String text, Alphabet alphabet) {
        // isLetter is case-insensitive because both the single and the paired lookups go through
        // this upper-casing.
        String upper = text.toUpperCase(Locale.ROOT);
        if (letterValue(upper, alphabet) > 0) {
            return true;
        }
        // Only a single character can expand. "ß" upper-cases to "SS" and passes when S has a
        // value; a two-character text that fails the lookup is never split.
        if (text.length() == 1 && upper.length() > 1) {
            for (int i = 0; i < upper.length(); i++) {
                if (letterValue(upper.substring(i, i + 1), alphabet) == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void showInvalidCharsDialog(String invalidChars) {
        // The invalid characters are formatted into the message, e.g. "3 !".
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(context.getString(R.string.invalid_name_characters, invalidChars))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---------------------------------------------------------------------------------------
    // Languages of names

    /**
     * Index in the list of the language with the given id; otherwise of the language of the app
     * locale; otherwise 0.
     */
    public int languageIndex(List languages, int languageId) {
        // The exact id wins first; language codes are compared only when no id matches.
        for (int i = 0; i < languages.size(); i++) {
            if (((Language) languages.get(i)).getId() == languageId) {
                return i;
            }
        }
        String appLocale = Prefs.getAppLocale(context);
        if (appLocale == null) {
            // Without a stored app locale the device language is used, e.g. "en".
            appLocale = Locale.getDefault().getLanguage();
        }
        for (int i = 0; i < languages.size(); i++) {
            if (appLocale.equals(((Language) languages.get(i)).getCode())) {
                return i;
            }
        }
        // An empty list also gives 0, so callers must check the size before indexing with the
        // result.
        return 0;
    }

    /**
     * The alphabet a language (by display name) is counted with, or null for a language without
     * a letters table.
     */
    public Alphabet alphabetForLanguage(String languageName) {
        Language language = languageByName(languageName);
        // The language's alphabet id goes straight to findAlphabet, so an unknown display name and
        // a language without a table both end in null.
        return language == null ? null : findAlphabet(language.getAlphabet());
    }

    /**
     * Id of the language with that display name, or -1 when it has no letters table.
     */
    public int languageIdOf(String languageName) {
        Language language = languageByName(languageName);
        // The same -1 stands for an unknown name and for a language whose alphabet is -1.
        if (language == null || language.getAlphabet() == -1) {
            return -1;
        }
        return language.getId();
    }

    /**
     * Display name of the language with the given id (falling back to the first language counted
     * with the alphabet), or null.
     */
    public String languageName(int alphabetId, int languageId) {
        List languages = LanguageRepository.getInstance(context).getLanguages();
        // The id match is tried first; without one, the first language counted with that alphabet
        // in list order is chosen.
        for (int i = 0; i < languages.size(); i++) {
            if (((Language) languages.get(i)).getId() == languageId) {
                return ((Language) languages.get(i)).getLanguage();
            }
        }
        for (int i = 0; i < languages.size(); i++) {
            if (((Language) languages.get(i)).getAlphabet() == alphabetId) {
                return ((Language) languages.get(i)).getLanguage();
            }
        }
        return null;
    }

    /**
     * Position of the text in the array, or 0 when it is absent.
     */
    public int indexIn(String text, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(text)) {
                return i;
            }
        }
        // A missing text and a match at position 0 give the same result.
        return 0;
    }

    private Language languageByName(String languageName) {
        List languages = LanguageRepository.getInstance(context).getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            // An exact, case-sensitive comparison of display names.
            if (((Language) languages.get(i)).getLanguage().equals(languageName)) {
                return (Language) languages.get(i);
            }
        }
        return null;
    }

    /**
     * A dialog with the language's letter table, one line per value: "1   A  J  S".
     */
    public void showLettersTable(String languageName) {
        Alphabet alphabet = alphabetForLanguage(languageName);
        if (alphabet == null || alphabet.getTableValues() == null) {
            return;
        }
        StringBuilder table = new StringBuilder();
        for (LettersValue row : alphabet.getTableValues()) {
            // The newline goes before every row but the first, so the text has no trailing blank
            // line. Rows keep the table's order.
            if (table.length() > 0) {
                table.append('\n');
            }
            table.append(row.getValue()).append("   ").append(TextUtils.join("  ", row.getLetters()));
        }
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(languageName)
                .setMessage(table.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog with a guidelines text (an encrypted resource, read through LocalizedStrings).
     */
    public void showNameGuidelines(int textId) {
        // A new LocalizedStrings is created for each dialog.
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(new LocalizedStrings(context).getHtml(textId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---------------------------------------------------------------------------------------
    // Daily state of the active profile

    /**
     * On the first call of a new day: covers the affirmation card again, counts the day for
     * today's personal number and stamps the profile with today's date, then saves it.
     */
    public void refreshDailyState() {
        ProfileManager profileManager = ProfileManager.getInstance(context);
        // Returns when the profiles are not loaded or the main profile id is not among them, so
        // getActiveProfile is only reached while the main profile is in the list.
        if (profileManager.getProfiles() == null
                || AppUtils.indexOfProfileByGuid(profileManager.getMainProfileId(), profileManager.getProfiles()) == -1) {
            return;
        }
        Profile profile = profileManager.getActiveProfile();
        String today = profile.buildDateText();
        // The stamp makes the update run once a day: a second call on the same day returns here
        // and counts nothing.
        if (today.equals(profile.getUpdateDate())) {
            return;
        }
        // The card is covered and the stamp written before counting. All changes reach the store
        // in one updateRecord at the end.
        profile.setAffirmationCardRevealed(false);
        profile.setUpdateDate(today);
        // Only today's personal numbers 1 to 9 are counted. Any other value still updates the
        // stamp and covers the card.
        switch (profile.getPersonalCycles().getTodayPersonal()) {
            case 1: profile.setAffirmationDayCount1(profile.getAffirmationDayCount1() + 1); break;
            case 2: profile.setAffirmationDayCount2(profile.getAffirmationDayCount2() + 1); break;
            case 3: profile.setAffirmationDayCount3(profile.getAffirmationDayCount3() + 1); break;
            case 4: profile.setAffirmationDayCount4(profile.getAffirmationDayCount4() + 1); break;
            case 5: profile.setAffirmationDayCount5(profile.getAffirmationDayCount5() + 1); break;
            case 6: profile.setAffirmationDayCount6(profile.getAffirmationDayCount6() + 1); break;
            case 7: profile.setAffirmationDayCount7(profile.getAffirmationDayCount7() + 1); break;
            case 8: profile.setAffirmationDayCount8(profile.getAffirmationDayCount8() + 1); break;
            case 9: profile.setAffirmationDayCount9(profile.getAffirmationDayCount9() + 1); break;
            default: break;
        }
        ProfileStore.getInstance(context).updateRecord(profile);
    }

    /**
     * Stamp of today, in Profile.buildDateText's form ("d-m0-yyyy"). A month or year forecast
     * unlocked today holds while the stored stamp equals it.
     */
    public String getDateStamp() {
        return stampOf(Calendar.getInstance());
    }

    /**
     * Stamp of tomorrow: the day shown in the first "next day" slot.
     */
    public String getDayVariant1Stamp() {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over correctly: from the last day of a month it gives the
        // first of the next, and the year turns too.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return stampOf(calendar);
    }

    /**
     * Stamp of the day after tomorrow: the day shown in the second "next day" slot.
     */
    public String getDayVariant2Stamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        return stampOf(calendar);
    }

    private String stampOf(Calendar calendar) {
        // Calendar.MONTH counts from 0 and nothing is padded, so the fifth of January gives "5-0-"
        // plus the year. Only stamps built here or by buildDateText compare equal.
        return calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR);
    }

    /**
     * Personal day number of the active profile: variant 0 today, 1 tomorrow, 2 the day after.
     */
    public int getPersonalDayNumber(int variant) {
        // A variant other than 1 or 2 reads today's cycles.
        return dayCycles(variant).getPersonalNum();
    }

    private CyclesHelper dayCycles(int variant) {
        PersonalCycles cycles = ProfileManager.getInstance(context).getActiveProfile().getPersonalCycles();
        if (variant == 1) {
            return cycles.getTomorrowCycles();
        } else if (variant == 2) {
            return cycles.getDayAfterTomorrowCycles();
        }
        // Variants 0 and any unknown value both land here.
        return cycles.getTodayCycles();
    }

    /**
     * The day's cycles of the active profile whose personal number is n (the three days shown
     * have different numbers), or a fresh helper for n when none matches.
     */
    private CyclesHelper cyclesForDayNumber(int personalNumber) {
        // Today is checked first, then tomorrow, then the day after; the first day with that
        // personal number wins.
        for (int variant = 0; variant <= 2; variant++) {
            CyclesHelper cycles = dayCycles(variant);
            if (cycles.getPersonalNum() == personalNumber) {
                return cycles;
            }
        }
        // When no shown day has the number, the fallback helper carries that number with today's
        // day of the month.
        CyclesHelper cycles = new CyclesHelper(context);
        cycles.setPersonalNum(personalNumber);
        cycles.setCurrentDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        return cycles;
    }

    /**
     * The four icons of a personal day number, without tips (as on a shared image).
     */
    public void setDailyIcons(ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, int personalNumber) {
        CyclesHelper cycles = new CyclesHelper(context);
        cycles.setPersonalNum(personalNumber);
        // One detached View fills all four tip slots; it is never added to any layout.
        View noTip = new View(context);
        cycles.setIcons(icon1, icon2, icon3, icon4, false, noTip, noTip, noTip, noTip);
    }

    public void setDailyText(TextView textView, int personalNumber) {
        cyclesForDayNumber(personalNumber).setDailyText(textView);
    }

    // ---------------------------------------------------------------------------------------
    // Colours

    /**
     * Colours of a personal day number: the layout of that number and its colour text. The
     * 11/22/33 layouts may be null (a day number is 1-9).
     */
    public void setColorCells(LinearLayout number1, LinearLayout number2, LinearLayout number3, LinearLayout number4,
                              LinearLayout number5, LinearLayout number6, LinearLayout number7, LinearLayout number8,
                              LinearLayout number9, LinearLayout number11, LinearLayout number22, LinearLayout number33,
                              TextView textView, int personalNumber) {
        // The layouts are passed in the order of showNumberLayout's number list, so number1 stands
        // for 1 and number11 for 11.
        showNumberLayout(personalNumber, number1, number2, number3, number4, number5, number6, number7, number8,
                number9, number11, number22, number33);
        textView.setText(new LocalizedStrings(context).getString2(predictionDayColorId(personalNumber)));
    }

    /**
     * Colours of a solrotec number (1-9, 11, 22, 33) on the shared image.
     */
    public void setColorsForShare(LinearLayout number1, LinearLayout number2, LinearLayout number3, LinearLayout number4,
                                  LinearLayout number5, LinearLayout number6, LinearLayout number7, LinearLayout number8,
                                  LinearLayout number9, LinearLayout number11, LinearLayout number22, LinearLayout number33,
                                  TextView textView, int solrotec) {
        showNumberLayout(solrotec, number1, number2, number3, number4, number5, number6, number7, number8,
                number9, number11, number22, number33);
        textView.setText(new LocalizedStrings(context).getString2(spiritualColorsId(solrotec)));
    }

    private void showNumberLayout(int number, View... layouts) {
        // Position i in the layouts stands for numbers[i], so at most twelve layouts may be
        // passed. A number not in the list hides every non-null layout.
        int[] numbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 22, 33};
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] != null) {
                layouts[i].setVisibility(numbers[i] == number ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Harmony grid of a solrotec number: cell n stands for the number n. The cell of the
     * (reduced) number itself and the numbers in harmony with it are fully shown; its neighbours
     * (AppUtils.areAdjacentNumbers, the "different energy" rule) are dimmed.
     */
    public void colorGridCells(int solrotec, View cell1, View cell2, View cell3, View cell4, View cell5,
                               View cell6, View cell7, View cell8, View cell9) {
        // Master numbers are reduced first: a solrotec of 22 is compared as 4.
        int number = AppUtils.reduceToSingleDigit(solrotec);
        View[] cells = {cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9};
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                continue;
            }
            // A cell is dimmed to 0.3 when its number and the reduced number are adjacent; every
            // other cell, including its own, is set back to full opacity, so repeated calls need
            // no reset.
            cells[i].setAlpha(AppUtils.areAdjacentNumbers(i + 1, number) ? 0.3f : 1f);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Ids of texts and images (the texts are encrypted resources, read through LocalizedStrings)

    public int predictionDayColorId(int personalNumber) {
        // With no string of that name the id is 0, e.g. for a personal number of 0.
        return stringId("prediction_day_" + personalNumber + "_colors");
    }

    public int predictionYearColorsId(int personalNumber) {
        return stringId("prediction_year_" + personalNumber + "_colors");
    }

    /**
     * Description of the colours of a personal day number (the day colour text).
     */
    public int getColorsDescription(int personalNumber) {
        // The same id as predictionDayColorId, so both read the same text.
        return predictionDayColorId(personalNumber);
    }

    public int spiritualColorsId(int solrotec) {
        return stringId("spiritual_colors_" + solrotec);
    }

    public int spiritualGemstonesId(int solrotec) {
        return stringId("spiritual_gemstones_" + solrotec);
    }

    /**
     * The affirmation of the profile's personal day number.
     */
    public int affirmationTextId(Profile profile) {
        // Follows today's personal number; after refreshDailyState on a new day it points to the
        // new affirmation.
        return stringId("affirmation_" + profile.getPersonalCycles().getTodayPersonal());
    }

    /**
     * Image of the profile's personal day number, for the affirmation card.
     */
    public int numberIconId(Profile profile) {
        return AppUtils.getNumberIconRes(profile.getPersonalCycles().getTodayPersonal());
    }

    /**
     * Image of the profile's personal day number, as the notification's large icon.
     */
    public int numberLabelId(Profile profile) {
        return numberIconId(profile);
    }

    private int stringId(String name) {
        // Resources.getIdentifier looks the name up at run time and returns 0 when there is no
        // such string.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Karmic debts of a profile (life path, birth name, soul, personality, birthday), each once,
     * e.g. "13/4, 16/7"; "-" when there is none.
     */
    public String formatKarmicDebts(Profile profile) {
        // The LinkedHashSet shows a debt met in several places once, in the order the candidates
        // are listed.
        Set labels = new LinkedHashSet();
        String[] candidates = {profile.getSolrotecDebtLabel(), profile.getDestinyDebtLabel(), profile.getSoulDebtLabel(),
                profile.getPersonalityDebtLabel(), profile.getBirthdayDebtLabel()};
        for (String label : candidates) {
            if (label != null) {
                labels.add(label);
            }
        }
        return labels.isEmpty() ? "-" : TextUtils.join(", ", labels);
    }

    // ---------------------------------------------------------------------------------------
    // Settings: date format

    public String dateFormatLabel(int dateFormat) {
        // An unknown format shows the label of format 0.
        if (dateFormat < 0 || dateFormat >= DATE_FORMAT_LABELS.length) {
            dateFormat = 0;
        }
        return DATE_FORMAT_LABELS[dateFormat];
    }

    /**
     * Checks the button of the stored date format (format 0 when none is stored).
     */
    public void checkRadioButton(RadioButton... buttons) {
        int dateFormat = Prefs.getDateFormat(context);
        // A stored format beyond the buttons given also checks the first one.
        if (dateFormat < 0 || dateFormat >= buttons.length) {
            dateFormat = 0;
        }
        for (int i = 0; i < buttons.length; i++) {
            // Every button is set, so exactly one ends up checked, even without a RadioGroup.
            buttons[i].setChecked(i == dateFormat);
        }
    }

    /**
     * Index of the checked button, 0 when none is checked.
     */
    public int checkedRadioIndex(RadioButton... buttons) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isChecked()) {
                return i;
            }
        }
        // No checked button is read as format 0.
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Banners

    public AdRequest buildAdRequest() {
        // A fresh, empty request on every load.
        return new AdRequest.Builder().build();
    }

    /**
     * Adds a banner to the container, but only for users who are neither ad-free nor pro and who
     * allowed ads (ads status 1). Otherwise, or when the banner fails, the container is hidden.
     */
    public void loadBannerAd(final ViewGroup container) {
        if (container == null) {
            return;
        }
        // Any ads status other than exactly 1 hides the container with no banner.
        if (Prefs.isAdFreeOrPro(context) || Prefs.getAdsStatus(context) != 1) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(context);
        // An anchored banner as wide as the screen.
        int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density);
        configureBanner(adView, FirebaseRemoteConfig.getInstance().getString("banner_id_and"),
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp));
        // Clearing first keeps a second call from stacking two banners in one container.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        // The listener is set before loadAd, so an immediate failure still hides the container.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.setVisibility(View.GONE);
            }
        });
        // The banner goes with the screen that shows it.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Once the banner leaves the window it is destroyed; showing one again needs a new
                // loadBannerAd call.
                adView.destroy();
            }
        });
        adView.loadAd(buildAdRequest());
    }

    /**
     * Sets a banner's unit id and, when given, its size, before the caller loads it.
     */
    public void configureBanner(AdView adView, String adUnitId, AdSize adSize) {
        // The ads library allows the unit id and size to be set only once per AdView, and before
        // loading, so each banner needs a fresh view.
        adView.setAdUnitId(adUnitId);
        if (adSize != null) {
            adView.setAdSize(adSize);
        }
    }
}
