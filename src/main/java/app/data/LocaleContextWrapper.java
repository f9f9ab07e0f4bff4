/*
 * Builds contexts whose resources use the app's chosen language, and in wrapWithLocale also the
 * user's font scale. wrapWithLocale and createLocalizedContext both read the saved language code
 * from Prefs. When no code is saved, they pick one from the prefix of the JVM default locale and
 * save it. They then pass the chosen Locale to Locale.setDefault, write it into a Configuration,
 * and ask the base context for a context built from that configuration. Only wrapWithLocale
 * records the incoming locale in ProfileManager, applies font scaling and stores a date-format
 * number on first detection. setLocaleCompat or setLocaleLegacy writes the locale, chosen by SDK
 * level.
 */
package app.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Context type returned by every branch of wrapWithLocale and by the English fallback of
 * createLocalizedContext. It declares no instance methods of its own, so every call goes straight
 * to the wrapped context.
 */
public class LocaleContextWrapper extends ContextWrapper {
    /**
     * The base is normally the context returned by createConfigurationContext, so its resources
     * carry the overridden locale.
     */
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Order matters: the incoming locale is recorded, then the font scale is applied, then the
     * language is chosen. A saved code of sr, hr, hi, es, de, fr, pt or nl gives that locale. Any
     * other saved code gives English. With nothing saved, a matching default locale is saved
     * together with a date format. With nothing saved and no match, the original context is
     * wrapped unchanged and nothing is stored, so detection runs again on the next call.
     */
    public static ContextWrapper wrapWithLocale(Context context) {
        // applyFontScale and then setLocaleCompat or setLocaleLegacy modify this same
        // Configuration object. It is also the one handed to createConfigurationContext, so the
        // new context gets both the font scale and the locale.
        Configuration configuration = context.getResources().getConfiguration();
        // Read before the locale is replaced below, so ProfileManager receives the locale the
        // context had on entry, not the one picked here.
        ProfileManager.getInstance(context).setLocale(context.getResources().getConfiguration().locale);
        // Runs ahead of the language branches and updates the passed context's resources directly.
        // The font scale therefore takes effect even on the fallback path that returns the
        // original context.
        applyFontScale(configuration, context);
        // Null means no language has been saved yet. Any non-null value, even one no branch below
        // handles, skips detection entirely.
        String language = Prefs.getAppLocale(context);
        if (language == null) {
            // Matching uses the default Locale's toString, which begins with the language code.
            // For example "bs_BA", "mk_MK" and "sr_RS" all map to "sr". The two-letter prefixes
            // tested here never overlap, so the order of the branches does not change which one
            // wins.
            if (Locale.getDefault().toString().startsWith("sr")
                    || Locale.getDefault().toString().startsWith("mk")
                    || Locale.getDefault().toString().startsWith("bs")) {
                // Saving the code sends every later call into the saved-language branches below,
                // which skip detection.
                Prefs.setAppLocale(context, "sr");
                // The date-format number is written only during this first detection, never by the
                // saved-language branches. The value differs per language: 4 here and for hr and
                // de, 3 for hi and nl, 0 for es, and 2 for fr and pt.
                Prefs.setDateFormat(context, 4);
                Locale locale = new Locale("sr");
                // Locale.setDefault changes the default for the whole process. Later
                // Locale.getDefault calls, such as the month and weekday names built elsewhere
                // from the default locale, therefore see "sr".
                Locale.setDefault(locale);
                // On N and later the locale goes through setLocaleCompat; older releases assign
                // the field through setLocaleLegacy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                // createConfigurationContext returns a new context whose resources follow this
                // configuration; the wrapper then delegates to it.
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("hr")) {
                Prefs.setAppLocale(context, "hr");
                Prefs.setDateFormat(context, 4);
                Locale locale = new Locale("hr");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("hi")) {
                Prefs.setAppLocale(context, "hi");
                Prefs.setDateFormat(context, 3);
                Locale locale = new Locale("hi");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("es")) {
                Prefs.setAppLocale(context, "es");
                Prefs.setDateFormat(context, 0);
                Locale locale = new Locale("es");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("de")) {
                Prefs.setAppLocale(context, "de");
                Prefs.setDateFormat(context, 4);
                Locale locale = new Locale("de");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("nl")) {
                Prefs.setAppLocale(context, "nl");
                Prefs.setDateFormat(context, 3);
                Locale locale = new Locale("nl");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("fr")) {
                Prefs.setAppLocale(context, "fr");
                Prefs.setDateFormat(context, 2);
                Locale locale = new Locale("fr");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else if (Locale.getDefault().toString().startsWith("pt")) {
                Prefs.setAppLocale(context, "pt");
                Prefs.setDateFormat(context, 2);
                Locale locale = new Locale("pt");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return new LocaleContextWrapper(context.createConfigurationContext(configuration));
            } else {
                // Reached when no supported prefix matches, e.g. "it_IT", and also "en_US",
                // because "en" is not tested in this method. Nothing is stored and
                // Locale.setDefault is not called. The device locale is kept, and the next call
                // repeats detection.
                return new LocaleContextWrapper(context);
            }
        } else if (language.equals("sr")) {
            // The saved-language branches only rebuild the Locale from the saved code; they
            // neither detect a language nor write to Prefs.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("hr")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("hi")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("es")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("de")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("fr")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("pt")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else if (language.equals("nl")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        } else {
            // Any saved code not matched above, such as "en" or an unexpected value, falls back to
            // English. The saved value itself is left as it is.
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        }
    }

    /**
     * Resolves the language the same way as wrapWithLocale but without ProfileManager, font
     * scaling or the date format. It returns the configuration context itself rather than a
     * wrapper, except in the final English fallback. "en" is among the detected prefixes here, so
     * an English default gets "en" saved.
     */
    public static Context createLocalizedContext(Context context) {
        // No font scale is applied first, so the returned context keeps whatever fontScale this
        // configuration already holds.
        Configuration configuration = context.getResources().getConfiguration();
        String language = Prefs.getAppLocale(context);
        if (language == null) {
            if (Locale.getDefault().toString().startsWith("sr") ||
                    Locale.getDefault().toString().startsWith("mk") ||
                    Locale.getDefault().toString().startsWith("bs")) {
                // Only the language code is saved here. If this method saves it first,
                // wrapWithLocale later finds a saved language and never stores a date format
                // either.
                Prefs.setAppLocale(context, "sr");
                Locale locale = new Locale("sr");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("hr")) {
                Prefs.setAppLocale(context, "hr");
                Locale locale = new Locale("hr");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("es")) {
                Prefs.setAppLocale(context, "es");
                Locale locale = new Locale("es");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("hi")) {
                Prefs.setAppLocale(context, "hi");
                Locale locale = new Locale("hi");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("nl")) {
                Prefs.setAppLocale(context, "nl");
                Locale locale = new Locale("nl");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("fr")) {
                Prefs.setAppLocale(context, "fr");
                Locale locale = new Locale("fr");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("pt")) {
                Prefs.setAppLocale(context, "pt");
                Locale locale = new Locale("pt");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("de")) {
                Prefs.setAppLocale(context, "de");
                Locale locale = new Locale("de");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else if (Locale.getDefault().toString().startsWith("en")) {
                // An English default is recognised and saved as "en" here, whereas wrapWithLocale
                // leaves it unsaved.
                Prefs.setAppLocale(context, "en");
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleCompat(configuration, locale);
                } else {
                    setLocaleLegacy(configuration, locale);
                }
                return context.createConfigurationContext(configuration);
            } else {
                // Returned unchanged: no locale is set, Locale.setDefault is not called, and
                // nothing is stored.
                return context;
            }
        } else if (language.equals("sr")) {
            // As in wrapWithLocale, the saved-language branches only apply the saved code and
            // write nothing to Prefs.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("hr")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("es")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("hi")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("nl")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("fr")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("pt")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else if (language.equals("de")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            return context.createConfigurationContext(configuration);
        } else {
            // Any saved code not handled above, for example "en", is shown in English without
            // changing what Prefs holds.
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleCompat(configuration, locale);
            } else {
                setLocaleLegacy(configuration, locale);
            }
            // Only this branch wraps the result in a LocaleContextWrapper. Because the wrapper
            // only delegates, callers see the same behaviour as with the plain context returned
            // elsewhere.
            return new LocaleContextWrapper(context.createConfigurationContext(configuration));
        }
    }

    /**
     * Writes fontScale into config, derives scaledDensity from it, and pushes both into the
     * context's resources. For example, density 2.0 with font scale 1.15 gives scaledDensity 2.3.
     * Every exception is caught and ignored. A failure after the first assignment therefore leaves
     * fontScale set in config without being applied to the resources.
     */
    public static void applyFontScale(Configuration config, Context context) {
        try {
            if (Prefs.isFontAutomatic(context)) {
                // In automatic mode the scale comes from the system FONT_SCALE setting, with 1.0f
                // used when that setting is absent.
                config.fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
            } else {
                config.fontScale = Prefs.getFontScale(context);
            }
            // getMetrics below refills this object from the default display, so the density used
            // for scaledDensity is the display's value.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            // updateConfiguration applies the font scale and metrics to the passed context's
            // resources in place. This is how the scale reaches the original context and not only
            // the contexts created from config later.
            context.getResources().updateConfiguration(config, metrics);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the locale through Configuration.setLocale; the callers above use it on N and later.
     */
    public static void setLocaleCompat(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }

    /**
     * Assigns the public locale field directly; the callers above use it on releases before N.
     */
    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration configuration, Locale locale) {
        configuration.locale = locale;
    }
}
