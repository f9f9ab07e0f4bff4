/*
 * Builds once per process, on the first getInstance, the language and alphabet lists from the
 * parsed data, plus a parallel array of display names. Entries with alphabet -1 are renamed to the
 * localized "other language" text, and the name array is rebuilt after every rename so its indexes
 * stay aligned with getLanguages. The context passed to the private rename is kept, so the public
 * replaceOtherLanguage can localize again after a language change.
 */
package app.data;

import android.content.Context;
import android.content.res.Configuration;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.Alphabet;
import com.talvivan.numerologija.model.api.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide cache of assets/datav1.json: the languages a name can be written in and the
 * alphabets their letters are counted with. It is read once, through AppUtils' readers.
 */
public class LanguageRepository {

    private static LanguageRepository instance;

    /**
     * The list is a new ArrayList, but the Language objects in it are the ones AppUtils returned,
     * and renames change those objects in place.
     */
    private final List languages;
    private final ArrayList alphabets;
    private String[] languageNames;
    private Context applicationContext;

    private LanguageRepository(Context context) {
        List data = AppUtils.readDataFromAssets(context);
        // When data is null both lists start empty, so the repository is still built, just with no
        // languages.
        List firstLanguages = data == null ? null : AppUtils.getFirstLanguages(data);
        languages = firstLanguages == null ? new ArrayList() : new ArrayList(firstLanguages);
        alphabets = data == null ? new ArrayList() : AppUtils.buildAlphabets(data);
        languageNames = AppUtils.getLanguageNames(languages);
        // The "other language" entry is named in the app's language, like the rest of the UI.
        replaceOtherLanguage(Prefs.getAppLocale(context), context);
    }

    public static synchronized LanguageRepository getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the cached instance holds no activity.
            instance = new LanguageRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Display names of the languages, in list order, so an index here is also an index into
     * getLanguages().
     */
    public String[] getLanguageNames() {
        return languageNames;
    }

    public List getLanguages() {
        return languages;
    }

    /**
     * The alphabets of datav1.json (com.talvivan.numerologija.model.Alphabet), in file order.
     */
    public ArrayList getAlphabets() {
        return alphabets;
    }

    /**
     * Renames the entry without a letters table ("other language") into the language with the
     * given code, after the app language has been changed to it.
     */
    public void replaceOtherLanguage(String languageCode) {
        // Uses the context saved by the last private call; the constructor always makes that call,
        // so the saved context is set from the start.
        replaceOtherLanguage(languageCode, applicationContext);
    }

    private void replaceOtherLanguage(String languageCode, Context context) {
        applicationContext = context;
        Context localized = context;
        // A null code keeps the context's own locale. Otherwise a copy of its configuration gets
        // the new locale, so only this lookup changes language.
        if (languageCode != null) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(languageCode));
            localized = context.createConfigurationContext(configuration);
        }
        for (int i = 0; i < languages.size(); i++) {
            Language language = (Language) languages.get(i);
            // -1 marks the entry with no alphabet. Example: after the app language changes, only
            // that entry gets R.string.other_language read in the new locale.
            if (language.getAlphabet() == -1) {
                language.setLanguage(localized.getString(R.string.other_language));
            }
        }
        // Rebuilt after the loop so getLanguageNames shows the new name at the same index.
        languageNames = AppUtils.getLanguageNames(languages);
    }

    /**
     * The alphabet with the given id, or null when datav1.json has none.
     */
    public Alphabet findAlphabet(int id) {
        for (int i = 0; i < alphabets.size(); i++) {
            // A linear scan where the first matching id wins if ids repeat.
            if (((Alphabet) alphabets.get(i)).getId() == id) {
                return (Alphabet) alphabets.get(i);
            }
        }
        return null;
    }
}
