/*
 * Keeps the app's settings, one-time flags, counters and purchase markers in the default
 * SharedPreferences of whatever Context the caller passes, so every reader and writer in the app
 * shares one key-value file. Most getters pair a fixed key with a declared fallback, so a key that
 * was never written yields that fallback instead of failing. Setters open a fresh editor, put a
 * single value and call apply, which updates the in-memory copy at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value. The class keeps
 * no state of its own. resetAllPreferences walks through many setters to restore starting values,
 * and isAdFreeOrPro combines two stored integers into one answer.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds only static members, and every call takes a Context, so nothing here is cached between
 * calls; being abstract keeps it from being created with new directly.
 */
public abstract class Prefs {
    /**
     * These strings are the names the values are stored under on disk, so changing one leaves any
     * value saved under the old name unreachable and the matching getter falls back to its
     * default. Each key must also be written and read with the same type, because
     * SharedPreferences throws ClassCastException when, for example, getInt meets a stored
     * boolean.
     */
    private final static String APP_FIRST_START = "app_first_start";
    private final static String APP_VERSION = "app_version";
    private final static String AD_PROMO = "ad_promo";
    private final static String PRO_SUB = "pro_sub";
    private final static String CARD_PERCENT = "card_percent";
    private final static String LAST_UPDATE = "last_update";
    private final static String UPDATE_COUNTER = "update_counter";
    private final static String NOTIFICATION_DAILY_DAY_BEFORE = "notifications_daily_day_before";
    private final static String NOTIFICATIONS_DAILY_THAT_DAY = "notifications_daily_that_day";
    private final static String NOTIFICATIONS_MONTHLY = "notifications_monthly";
    private final static String NOTIFICATIONS_YEARLY = "notifications_yearly";
    private final static String NOTIFICATIONS_AFFIRMATION = "notifications_affirmation";
    private final static String NOTIFICATIONS_DAILY_THAT_DAY_TIME = "notifications_daily_that_day_time";
    private final static String NOTIFICATIONS_AFFIRMATION_TIME = "notifications_affirmation_time";
    private final static String AFFIRMATION_HAND_COUNTER = "affirmation_hand_counter";
    private final static String RATE_DIALOG_COUNTER = "rate_dialog_counter";
    private final static String NEW_VERSION_COUNTER = "new_version_counter";
    private final static String LATER_NEW_VERSION = "later_new_version";
    private final static String LATER_NOTIFICATIONS_REQUEST = "later_notifications_request";
    private final static String NOTIFICATIONS_DENIED_C = "notifications_denied_c";
    private final static String SHOW_RATE_DIALOG = "show_rate_dialog";
    private final static String NEW_NOTIFICATIONS_COUNTER = "new_notifications_counter";
    private final static String RELATIONSHIPS_COUNTER = "relationships_counter";
    private final static String RELATIONSHIPS_UPDATE = "relationships_update";
    private final static String BACKGROUND_COUNTER = "background_counter";
    private final static String FONT_SCALE = "font_scale";
    private final static String FONT_AUTOMATIC = "font_automatic";
    private final static String CALENDAR_LOCALE = "calendar_locale";
    private final static String DATE_FORMAT = "date_format";
    private final static String SORT_PROFILES = "sort_profiles";
    private final static String SOLROTEC_METHOD = "solrotec_method";
    private final static String NAME_NUMBERS_METHOD = "name_numbers_method";
    private final static String BIRTHDAY_DIALOG_SHOWN = "birthday_dialog_shown";
    private final static String SHOW_INTERSTITIAL = "show_interstitial";
    private final static String SHOW_ADD_ON_EXIT_SOLROTEC = "show_add_on_exit_solrotec";
    private final static String INTERSTITIAL_ADD_ON_EXIT_SOLROTEC = "interstitial_add_on_exit_solrotec";
    private final static String APP_LOCALE = "app_locale";
    private final static String TRANSITION_SCENE = "transition_scene";
    private final static String DEVICE_CLASS = "device_class";
    private final static String SHOW_RED_DOT_ICON_DAY_1 = "show_red_dot_icon_day_1";
    private final static String SHOW_RED_DOT_ICON_DAY_2 = "show_red_dot_icon_day_2";
    private final static String SHOW_RED_DOT_ICON_DAY_3 = "show_red_dot_icon_day_3";
    private final static String SHOW_RED_DOT_ICON_DAY_4 = "show_red_dot_icon_day_4";
    private final static String SHOW_RED_DOT_MAIN_MENU = "show_red_dot_main_menu";
    private final static String SHOW_RED_DOT_VOWELS_AND_CONST = "show_red_dot_vowels_and_const";
    private final static String SHOW_RED_DOT_AFFIRMATIONS = "show_red_dot_affirmations";
    private final static String SHOW_RED_DOT_STORE = "show_red_dot_store";
    private final static String SHOW_RED_DOT_CALENDAR_HOMEPAGE = "show_red_dot_calendar_homepage";
    private final static String SHOW_RED_DOT_CRYSTALS_HOMEPAGE = "show_red_dot_crystals_homepage";
    private final static String SHOW_RED_DOT_CALENDAR_POPUP = "show_red_dot_calendar_popup";
    private final static String SHOW_RED_DOT_SETTINGS = "show_red_dot_settings";
    private final static String SHOW_W_BOX = "show_w_box";
    private final static String SHOW_Y_BOX = "show_y_box";
    private final static String CHECKED_320_FEATURES = "checked_320_features";
    private final static String SHOW_KARMIC_NUMBERS_FEATURE_EN = "show_karmic_numbers_feature_en";
    private final static String SHOW_KARMIC_NUMBERS_FEATURE_DE_ES_PT_FR = "show_karmic_numbers_feature_de_es_pt_fr";
    private final static String EXPECTED_MASTER_NUMBER_CLOSED = "expected_master_number_closed";
    private final static String NEW_TO_NUM_CLOSED = "new_to_num_closed";
    private final static String SHOW_BIRTH_NAME = "show_birth_name";
    private final static String SHOW_DAY_OF_BIRTH_DESCRIPTION = "show_day_of_birth_description";
    private final static String SHOW_GENERATION_DESCRIPTION = "show_generation_description";
    private final static String SHOW_ATTITUDE_DESCRIPTION = "show_attitude_description";
    private final static String SHOW_SOLROTEC_DESCRIPTION = "show_solrotec_description";
    private final static String SHOW_MATURITY_DESCRIPTION = "show_maturity_description";
    private final static String SHOW_PERSONALITY_DESCRIPTION = "show_personality_description";
    private final static String SHOW_MINOR_PERSONALITY_DESCRIPTION = "show_minor_personality_description";
    private final static String SHOW_MINOR_PERSONALITY_INFLUENCE = "show_minor_personality_influence";
    private final static String SHOW_SOUL_DESCRIPTION = "show_soul_description";
    private final static String SHOW_MINOR_SOUL_DESCRIPTION = "show_minor_soul_description";
    private final static String SHOW_MINOR_SOUL_INFLUENCE = "show_minor_soul_influence";
    private final static String SHOW_EXPRESSION_DESCRIPTION = "show_expression_description";
    private final static String SHOW_MINOR_EXPRESSION_DESCRIPTION = "show_minor_expression_description";
    private final static String SHOW_MINOR_EXPRESSION_INFLUENCE = "show_minor_expression_influence";
    private final static String SHOW_BIRTH_NAME_GUIDELINES = "show_birth_name_guidelines";
    private final static String SHOW_SEQUENCE_INFO = "show_sequence_info";
    private final static String SHOW_PERSONAL_DAY_INFO = "show_personal_day_info";
    private final static String FORECAST_INFO_SHOWN = "forecast_info_shown";

    /**
     * Default times are kept as text rather than numbers, and the hour carries no leading zero, so
     * whatever parses these strings must accept both one-digit and two-digit hours.
     */
    private final static String NOTIFICATIONS_DAILY_THAT_DAY_DEFAULT = "8:30";
    private final static String NOTIFICATIONS_AFFIRMATION_DEFAULT = "12:00";
    /**
     * Used by isAdPromoShown both when the key is absent and when the Context is null, so those
     * two cases give the same answer.
     */
    private final static boolean AD_PROMO_DEFAULT = true;
    private final static boolean APP_FIRST_START_DEFAULT = true;
    /**
     * Fallback for getAppVersion when nothing has been stored, so a fresh install reads this
     * constant instead of zero; setAppVersion overwrites it with whatever the caller passes.
     */
    private final static int LATEST_APP_VERSION = 3005006;
    /**
     * Returned by getCardPercent both for a missing key and for a null Context;
     * resetAllPreferences writes the literal 51, so the two must be changed together.
     */
    private final static int CARD_PERCENT_DEFAULT = 51;

    private final static int AFFIRMATION_HAND_COUNTER_DEFAULT = 0;
    private final static int RATE_DIALOG_COUNTER_DEFAULT = 0;
    private final static int NEW_VERSION_COUNTER_DEFAULT = 0;
    private final static boolean LATER_NEW_VERSION_DEFAULT = false;
    private final static boolean LATER_REQUEST_DEFAULT = false;
    private final static boolean RATE_DIALOG_DEFAULT = true;
    private final static int NEW_NOTIFICATIONS_COUNTER_DEFAULT = 0;
    private final static int RELATIONSHIPS_COUNTER_DEFAULT = 0;
    /**
     * Public upper bound for the background counter; getBackgroundCounter treats any stored value
     * above it as invalid and answers with BACKGROUND_COUNTER_DEFAULT instead.
     */
    public final static int BACKGROUND_COUNTER_MAX = 25;
    /**
     * Public lower bound checked by getBackgroundCounter; values below it are also replaced by the
     * default on read.
     */
    public final static int BACKGROUND_COUNTER_MIN = 0;
    public final static int BACKGROUND_COUNTER_DEFAULT = 0;
    /**
     * A stored -1 cannot be told apart from a key that was never written, because both read back
     * as -1; resetAllPreferences writes the same -1 literal.
     */
    private final static int UPDATE_COUNTER_DEFAULT = -1;
    private final static int SOLROTEC_METHOD_DEFAULT = 1;
    private final static int NAME_NUMBERS_METHOD_DEFAULT = 1;
    private final static boolean BIRTHDAY_DIALOG_SHOWN_DEFAULT = false;
    private final static float FONT_SCALE_DEFAULT = 1.0f;
    private final static boolean FONT_AUTOMATIC_DEFAULT = true;
    /**
     * getDeviceClass returns -1 until setDeviceClass stores something, and resetAllPreferences
     * never writes this key, so a stored class survives a reset.
     */
    private final static int DEVICE_CLASS_DEFAULT = -1;
    private final static boolean SHOW_RED_DOT_ICON_DAY_1_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_ICON_DAY_2_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_ICON_DAY_3_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_ICON_DAY_4_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_MAIN_MENU_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_VOWELS_AND_CONST_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_AFFIRMATIONS_DEFAULT = true;
    /**
     * The store and settings red dots start hidden, while most of the other red-dot flags start
     * shown.
     */
    private final static boolean SHOW_RED_DOT_STORE_DEFAULT = false;
    private final static boolean SHOW_RED_DOT_CALENDAR_HOMEPAGE_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_CRYSTALS_HOMEPAGE_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_CALENDAR_POPUP_DEFAULT = true;
    private final static boolean SHOW_RED_DOT_SETTINGS_DEFAULT = false;
    private final static boolean SHOW_BIRTH_NAME_DEFAULT = true;
    private final static boolean SHOW_DAY_OF_BIRTH_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_GENERATION_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_ATTITUDE_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_SOLROTEC_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MATURITY_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_PERSONALITY_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_PERSONALITY_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_PERSONALITY_INFLUENCE_DEFAULT = true;
    private final static boolean SHOW_SOUL_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_SOUL_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_SOUL_INFLUENCE_DEFAULT = true;
    private final static boolean SHOW_EXPRESSION_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_EXPRESSION_DESCRIPTION_DEFAULT = true;
    private final static boolean SHOW_MINOR_EXPRESSION_INFLUENCE_DEFAULT = true;
    private final static boolean SHOW_PERSONAL_DAY_INFO_DEFAULT = true;
    private final static boolean SHOW_SEQUENCE_INFO_DEFAULT = true;
    private final static boolean SHOW_BIRTH_NAME_GUIDELINES_DEFAULT = true;
    private final static boolean SHOW_W_BOX_DEFAULT = true;
    private final static boolean SHOW_Y_BOX_DEFAULT = true;
    /**
     * These flags start false, so each reads as not yet done until its setter stores true.
     */
    private final static boolean CHECKED_320_FEATURES_DEFAULT = false;
    private final static boolean EXPECTED_MASTER_NUMBER_CLOSED_DEFAULT = false;
    private final static boolean NEW_TO_NUM_CLOSED_DEFAULT = false;
    private final static boolean FORECAST_INFO_SHOWN_DEFAULT = false;

    // Reads a boolean preference by key; a missing key counts as true.
    public static boolean getBoolean(Context context, String key) {
        // Reads any key as a boolean; a key that holds another type makes SharedPreferences throw
        // ClassCastException, and a context argument is used without a null check.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Writes any key as a boolean, including keys that the dedicated setters below also use, so
     * writing "show_w_box" here changes what isWBoxShown returns; writing a boolean under a key
     * that is read with getInt breaks that reader with ClassCastException.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * True until setWBoxShown stores false; resetAllPreferences does not rewrite this key, so the
     * stored choice survives a reset.
     */
    public static boolean isWBoxShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_W_BOX, SHOW_W_BOX_DEFAULT);
    }

    /**
     * Stores the flag read by isWBoxShown; apply makes the new value visible to the next read in
     * this process at once.
     */
    public static void setWBoxShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_W_BOX, show).apply();
    }

    /**
     * Same pattern as isWBoxShown but for its own key: true when unset, and not restored by
     * resetAllPreferences.
     */
    public static boolean isYBoxShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_Y_BOX, SHOW_Y_BOX_DEFAULT);
    }

    /**
     * Stores the flag read by isYBoxShown.
     */
    public static void setYBoxShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_Y_BOX, show).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again, so a reset brings the birth name
     * back.
     */
    public static boolean isBirthNameShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_BIRTH_NAME, SHOW_BIRTH_NAME_DEFAULT);
    }

    /**
     * Stores the flag read by isBirthNameShown.
     */
    public static void setBirthNameShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_BIRTH_NAME, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isDayOfBirthDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_DAY_OF_BIRTH_DESCRIPTION, SHOW_DAY_OF_BIRTH_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isDayOfBirthDescriptionShown.
     */
    public static void setDayOfBirthDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_DAY_OF_BIRTH_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isGenerationDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_GENERATION_DESCRIPTION, SHOW_GENERATION_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isGenerationDescriptionShown.
     */
    public static void setGenerationDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_GENERATION_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isAttitudeDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_ATTITUDE_DESCRIPTION, SHOW_ATTITUDE_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isAttitudeDescriptionShown.
     */
    public static void setAttitudeDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_ATTITUDE_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isSolrotecDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_SOLROTEC_DESCRIPTION, SHOW_SOLROTEC_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isSolrotecDescriptionShown.
     */
    public static void setSolrotecDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_SOLROTEC_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isMaturityDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MATURITY_DESCRIPTION, SHOW_MATURITY_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isMaturityDescriptionShown.
     */
    public static void setMaturityDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MATURITY_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isPersonalityDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_PERSONALITY_DESCRIPTION, SHOW_PERSONALITY_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isPersonalityDescriptionShown.
     */
    public static void setPersonalityDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_PERSONALITY_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isMinorPersonalityDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_PERSONALITY_DESCRIPTION, SHOW_MINOR_PERSONALITY_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorPersonalityDescriptionShown.
     */
    public static void setMinorPersonalityDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_PERSONALITY_DESCRIPTION, show).apply();
    }

    /**
     * Kept separate from the minor personality description flag, so one can be hidden while the
     * other stays visible; true when unset.
     */
    public static boolean isMinorPersonalityInfluenceShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_PERSONALITY_INFLUENCE, SHOW_MINOR_PERSONALITY_INFLUENCE_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorPersonalityInfluenceShown.
     */
    public static void setMinorPersonalityInfluenceShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_PERSONALITY_INFLUENCE, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isSoulDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_SOUL_DESCRIPTION, SHOW_SOUL_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isSoulDescriptionShown.
     */
    public static void setSoulDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_SOUL_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isMinorSoulDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_SOUL_DESCRIPTION, SHOW_MINOR_SOUL_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorSoulDescriptionShown.
     */
    public static void setMinorSoulDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_SOUL_DESCRIPTION, show).apply();
    }

    /**
     * Independent of the minor soul description flag; true when unset.
     */
    public static boolean isMinorSoulInfluenceShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_SOUL_INFLUENCE, SHOW_MINOR_SOUL_INFLUENCE_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorSoulInfluenceShown.
     */
    public static void setMinorSoulInfluenceShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_SOUL_INFLUENCE, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isExpressionDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_EXPRESSION_DESCRIPTION, SHOW_EXPRESSION_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isExpressionDescriptionShown.
     */
    public static void setExpressionDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_EXPRESSION_DESCRIPTION, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isMinorExpressionDescriptionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_EXPRESSION_DESCRIPTION, SHOW_MINOR_EXPRESSION_DESCRIPTION_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorExpressionDescriptionShown.
     */
    public static void setMinorExpressionDescriptionShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_EXPRESSION_DESCRIPTION, show).apply();
    }

    /**
     * Independent of the minor expression description flag; true when unset.
     */
    public static boolean isMinorExpressionInfluenceShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MINOR_EXPRESSION_INFLUENCE, SHOW_MINOR_EXPRESSION_INFLUENCE_DEFAULT);
    }

    /**
     * Stores the flag read by isMinorExpressionInfluenceShown.
     */
    public static void setMinorExpressionInfluenceShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MINOR_EXPRESSION_INFLUENCE, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isPersonalDayInfoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_PERSONAL_DAY_INFO, SHOW_PERSONAL_DAY_INFO_DEFAULT);
    }

    /**
     * Stores the flag read by isPersonalDayInfoShown.
     */
    public static void setPersonalDayInfoShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_PERSONAL_DAY_INFO, show).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isSequenceInfoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_SEQUENCE_INFO, SHOW_SEQUENCE_INFO_DEFAULT);
    }

    /**
     * Stores the flag read by isSequenceInfoShown.
     */
    public static void setSequenceInfoShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_SEQUENCE_INFO, show).apply();
    }

    /**
     * Unlike the show flags above, this one starts false and turns true once closed;
     * resetAllPreferences writes false, so a reset reopens it.
     */
    public static boolean isExpectedMasterNumberClosed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(EXPECTED_MASTER_NUMBER_CLOSED, EXPECTED_MASTER_NUMBER_CLOSED_DEFAULT);
    }

    /**
     * Stores the flag read by isExpectedMasterNumberClosed.
     */
    public static void setExpectedMasterNumberClosed(Context context, boolean closed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(EXPECTED_MASTER_NUMBER_CLOSED, closed).apply();
    }

    /**
     * Starts false and is written back to false by resetAllPreferences.
     */
    public static boolean isNewToNumClosed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEW_TO_NUM_CLOSED, NEW_TO_NUM_CLOSED_DEFAULT);
    }

    /**
     * Stores the flag read by isNewToNumClosed.
     */
    public static void setNewToNumClosed(Context context, boolean closed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NEW_TO_NUM_CLOSED, closed).apply();
    }

    /**
     * True when unset, and set back to true by resetAllPreferences.
     */
    public static boolean isBirthNameGuidelinesShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_BIRTH_NAME_GUIDELINES, SHOW_BIRTH_NAME_GUIDELINES_DEFAULT);
    }

    /**
     * Stores the flag read by isBirthNameGuidelinesShown.
     */
    public static void setBirthNameGuidelinesShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_BIRTH_NAME_GUIDELINES, show).apply();
    }

    /**
     * True on a fresh install, and resetAllPreferences writes true first, so after a reset the app
     * reads as starting for the first time again.
     */
    public static boolean isAppFirstStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_FIRST_START, APP_FIRST_START_DEFAULT);
    }

    /**
     * Callers store false here once first-start handling is done; until then isAppFirstStart keeps
     * answering true.
     */
    public static void setAppFirstStart(Context context, boolean first) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(APP_FIRST_START, first).apply();
    }

    /**
     * Falls back to LATEST_APP_VERSION rather than zero when nothing is stored;
     * resetAllPreferences does not touch this key.
     */
    public static int getAppVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(APP_VERSION, LATEST_APP_VERSION);
    }

    /**
     * Stores whatever number the caller passes, with no check against LATEST_APP_VERSION.
     */
    public static void setAppVersion(Context context, int version) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(APP_VERSION, version).apply();
    }

    /**
     * Null Context returns true without touching storage, which matches AD_PROMO_DEFAULT, so a
     * null Context and an unset key behave alike.
     */
    public static boolean isAdPromoShown(Context context) {
        if (context == null) return true;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AD_PROMO, AD_PROMO_DEFAULT);
    }

    /**
     * Stores the flag read by isAdPromoShown; resetAllPreferences writes true.
     */
    public static void setAdPromo(Context context, boolean promo) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(AD_PROMO, promo).apply();
    }

    /**
     * A null Context returns CARD_PERCENT_DEFAULT without touching storage, the same value as an
     * unset key.
     */
    public static int getCardPercent(Context context) {
        if (context == null) return CARD_PERCENT_DEFAULT;
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CARD_PERCENT, CARD_PERCENT_DEFAULT);
    }

    /**
     * Stores the value without a range check, so any int the caller passes is read back unchanged.
     */
    public static void setCardPercent(Context context, int percent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(CARD_PERCENT, percent).apply();
    }

    /**
     * Returns the raw stored integer, 0 when unset; isProSubscribed and isAdFreeOrPro treat only
     * the value 1 as subscribed.
     */
    public static int getProSub(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PRO_SUB, 0);
    }

    /**
     * Exact comparison with 1: a stored 0, 2 or -1 all give false.
     */
    public static boolean isProSubscribed(Context context) {
        return getProSub(context) == 1;
    }

    /**
     * resetAllPreferences does not write this key, so the subscription marker survives a reset.
     */
    public static void setProSub(Context context, int sub) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(PRO_SUB, sub).apply();
    }

    /**
     * True when either stored integer is exactly 1. For example ads removed 1 and pro 0 gives
     * true, ads removed 2 and pro 0 gives false, ads removed 0 and pro 1 gives true. After
     * resetAllPreferences the ads count is 0, so the answer then rests on the pro value alone.
     */
    public static boolean isAdFreeOrPro(Context context) {
        return getAdsRemovedCount(context) == 1 || getProSub(context) == 1;
    }

    /**
     * Returns null both when never written and after resetAllPreferences, because storing a null
     * string removes the key.
     */
    public static String getLastUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_UPDATE, null);
    }

    /**
     * Passing null is how the key is cleared: SharedPreferences treats a null string put as a
     * removal.
     */
    public static void setLastUpdate(Context context, String calendar) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(LAST_UPDATE, calendar).apply();
    }

    /**
     * Returns -1 when unset, the same value resetAllPreferences stores, so callers cannot tell the
     * two apart.
     */
    public static int getUpdateCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(UPDATE_COUNTER, UPDATE_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter as given; nothing here increments or bounds it.
     */
    public static void setUpdateCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(UPDATE_COUNTER, counter).apply();
    }

    /**
     * Stores the flag read by isDailyDayBeforeNotifications, which falls back to true when unset.
     */
    public static void setNotificationsDailyDayBefore(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NOTIFICATION_DAILY_DAY_BEFORE, enabled).apply();
    }

    /**
     * The fallback true is written as a literal here rather than a named constant, and
     * resetAllPreferences also writes true, so both places must agree if the default changes.
     */
    public static boolean isDailyDayBeforeNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_DAILY_DAY_BEFORE, true);
    }

    /**
     * True when unset; written by setNotificationsDailyThatDay.
     */
    public static boolean isDailyThatDayNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATIONS_DAILY_THAT_DAY, true);
    }

    /**
     * True when unset; written by setNotificationsMonthly.
     */
    public static boolean isMonthlyNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATIONS_MONTHLY, true);
    }

    /**
     * True when unset; written by setNotificationsYearly.
     */
    public static boolean isYearlyNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATIONS_YEARLY, true);
    }

    /**
     * True when unset; written by setNotificationsAffirmation.
     */
    public static boolean isNotificationsAffirmation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATIONS_AFFIRMATION, true);
    }

    /**
     * Turns the same-day notification on or off; its time is kept separately under
     * NOTIFICATIONS_DAILY_THAT_DAY_TIME.
     */
    public static void setNotificationsDailyThatDay(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_DAILY_THAT_DAY, enabled).apply();
    }

    /**
     * Stores the flag read by isMonthlyNotifications.
     */
    public static void setNotificationsMonthly(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_MONTHLY, enabled).apply();
    }

    /**
     * Stores the flag read by isYearlyNotifications.
     */
    public static void setNotificationsYearly(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_YEARLY, enabled).apply();
    }

    /**
     * Turns the affirmation notification on or off; its time lives under
     * NOTIFICATIONS_AFFIRMATION_TIME.
     */
    public static void setNotificationsAffirmation(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(NOTIFICATIONS_AFFIRMATION, enabled).apply();
    }

    /**
     * Returns "12:00" when unset; the string is stored as given, so its format is whatever the
     * setter was passed.
     */
    public static String getNotificationsAffirmationTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATIONS_AFFIRMATION_TIME, NOTIFICATIONS_AFFIRMATION_DEFAULT);
    }

    /**
     * No format check is made, so a malformed time is stored and returned as is;
     * resetAllPreferences writes "12:00".
     */
    public static void setNotificationsAffirmationTime(Context context, String time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(NOTIFICATIONS_AFFIRMATION_TIME, time).apply();
    }

    /**
     * Returns "8:30" when unset.
     */
    public static String getDailyThatDayNotificationTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATIONS_DAILY_THAT_DAY_TIME, NOTIFICATIONS_DAILY_THAT_DAY_DEFAULT);
    }

    /**
     * Stores the text read by getDailyThatDayNotificationTime; resetAllPreferences writes the
     * literal "8:30", which must match NOTIFICATIONS_DAILY_THAT_DAY_DEFAULT.
     */
    public static void setNotificationsDailyThatDayTime(Context context, String time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(NOTIFICATIONS_DAILY_THAT_DAY_TIME, time).apply();
    }

    /**
     * Returns 0 when unset, and resetAllPreferences writes 0.
     */
    public static int getAffirmationHandCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AFFIRMATION_HAND_COUNTER, AFFIRMATION_HAND_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter as given; any incrementing happens in the caller.
     */
    public static void setAffirmationHandCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(AFFIRMATION_HAND_COUNTER, counter).apply();
    }

    /**
     * Returns 0 when unset, and resetAllPreferences writes 0.
     */
    public static int getRateDialogCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(RATE_DIALOG_COUNTER, RATE_DIALOG_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter read by getRateDialogCounter.
     */
    public static void setRateDialogCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(RATE_DIALOG_COUNTER, counter).apply();
    }

    /**
     * Returns 0 when unset, and resetAllPreferences writes 0.
     */
    public static int getNewVersionCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NEW_VERSION_COUNTER, NEW_VERSION_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter read by getNewVersionCounter.
     */
    public static void setNewVersionCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(NEW_VERSION_COUNTER, counter).apply();
    }

    /**
     * False when unset; resetAllPreferences writes false.
     */
    public static boolean isLaterNewVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LATER_NEW_VERSION, LATER_NEW_VERSION_DEFAULT);
    }

    /**
     * Stores the flag read by isLaterNewVersion.
     */
    public static void setLaterNewVersion(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(LATER_NEW_VERSION, value).apply();
    }

    /**
     * False when unset; resetAllPreferences does not rewrite it, so a postponed request stays
     * postponed after a reset.
     */
    public static boolean isLaterNotificationsRequest(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LATER_NOTIFICATIONS_REQUEST, LATER_REQUEST_DEFAULT);
    }

    /**
     * Stores the flag read by isLaterNotificationsRequest.
     */
    public static void setLaterNotificationsRequest(Context context, boolean later) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(LATER_NOTIFICATIONS_REQUEST, later).apply();
    }

    /**
     * Returns 0 when unset; this counter is not cleared by resetAllPreferences.
     */
    public static int getNotificationsDeniedCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NOTIFICATIONS_DENIED_C, 0);
    }

    /**
     * Stores the count as given, with no upper bound.
     */
    public static void setNotificationsDeniedCount(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(NOTIFICATIONS_DENIED_C, counter).apply();
    }

    /**
     * Starts true and is written back to true by resetAllPreferences.
     */
    public static boolean isRateDialogShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RATE_DIALOG, RATE_DIALOG_DEFAULT);
    }

    /**
     * Stores the flag read by isRateDialogShown.
     */
    public static void setRateDialogShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RATE_DIALOG, show).apply();
    }

    /**
     * Returns 0 when unset; resetAllPreferences leaves this counter as it is.
     */
    public static int getNewNotificationsCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NEW_NOTIFICATIONS_COUNTER, NEW_NOTIFICATIONS_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter read by getNewNotificationsCounter.
     */
    public static void setNewNotificationsCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(NEW_NOTIFICATIONS_COUNTER, counter).apply();
    }

    /**
     * Stores a date as free text; resetAllPreferences writes a single space here instead of null,
     * so the key stays present after a reset.
     */
    public static void setRelationshipsUpdate(Context context, String date) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(RELATIONSHIPS_UPDATE, date).apply();
    }

    /**
     * Returns 0 when unset, and resetAllPreferences writes 0.
     */
    public static int getRelationshipsCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(RELATIONSHIPS_COUNTER, RELATIONSHIPS_COUNTER_DEFAULT);
    }

    /**
     * Stores the counter read by getRelationshipsCounter.
     */
    public static void setRelationshipsCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(RELATIONSHIPS_COUNTER, counter).apply();
    }

    public static int getBackgroundCounter(Context context) {
        // Missing key reads as BACKGROUND_COUNTER_DEFAULT.
        int counter = PreferenceManager.getDefaultSharedPreferences(context).getInt(BACKGROUND_COUNTER, BACKGROUND_COUNTER_DEFAULT);
        // Range is checked on read rather than on write: a stored 26 or -1 comes back as 0, while
        // 0 through 25 pass unchanged, and the out-of-range value stays on disk.
        if (counter < BACKGROUND_COUNTER_MIN || counter > BACKGROUND_COUNTER_MAX) counter = BACKGROUND_COUNTER_DEFAULT;
        return counter;
    }

    /**
     * No range check here, so a caller can store 26; getBackgroundCounter will still return 0 for
     * it.
     */
    public static void setBackgroundCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(BACKGROUND_COUNTER, counter).apply();
    }

    /**
     * Returns 1.0 when unset; the key must hold a float because getFloat throws on another stored
     * type.
     */
    public static float getFontScale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(FONT_SCALE, FONT_SCALE_DEFAULT);
    }

    /**
     * resetAllPreferences writes 1.0f, the same value as FONT_SCALE_DEFAULT.
     */
    public static void setFontScale(Context context, float scale) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putFloat(FONT_SCALE, scale).apply();
    }

    /**
     * Stores the flag read by isFontAutomatic; resetAllPreferences writes true.
     */
    public static void setFontAutomatic(Context context, boolean automatic) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(FONT_AUTOMATIC, automatic).apply();
    }

    /**
     * True when unset.
     */
    public static boolean isFontAutomatic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FONT_AUTOMATIC, FONT_AUTOMATIC_DEFAULT);
    }

    public static int getDateFormat(Context context) {
        // A null Context returns -1 at once, the same value an unset key gives.
        if (context == null) return -1;
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DATE_FORMAT, -1);
    }

    /**
     * Stores the format code as given; resetAllPreferences writes -1.
     */
    public static void setDateFormat(Context context, int format) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(DATE_FORMAT, format).apply();
    }

    /**
     * Returns -1 when unset, and resetAllPreferences writes -1.
     */
    public static int getSortProfiles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_PROFILES, -1);
    }

    /**
     * Stores the sort choice read by getSortProfiles.
     */
    public static void setSortProfiles(Context context, int sort) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(SORT_PROFILES, sort).apply();
    }

    /**
     * Returns 1 when unset, and resetAllPreferences writes 1.
     */
    public static int getSolrotecMethod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SOLROTEC_METHOD, SOLROTEC_METHOD_DEFAULT);
    }

    /**
     * Stores the method number as given, with no check of its range.
     */
    public static void setSolrotecMethod(Context context, int method) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(SOLROTEC_METHOD, method).apply();
    }

    /**
     * Returns 1 when unset, and resetAllPreferences writes 1.
     */
    public static int getNameNumbersMethod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NAME_NUMBERS_METHOD, NAME_NUMBERS_METHOD_DEFAULT);
    }

    /**
     * Stores the method number read by getNameNumbersMethod.
     */
    public static void setNameNumbersMethod(Context context, int method) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(NAME_NUMBERS_METHOD, method).apply();
    }


    /**
     * False when unset; resetAllPreferences writes false, so the dialog counts as not shown after
     * a reset.
     */
    public static boolean isBirthdayDialogShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIRTHDAY_DIALOG_SHOWN, BIRTHDAY_DIALOG_SHOWN_DEFAULT);
    }

    /**
     * Stores the flag read by isBirthdayDialogShown.
     */
    public static void setBirthdayDialogShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(BIRTHDAY_DIALOG_SHOWN, show).apply();
    }

    /**
     * Writes a boolean under SHOW_INTERSTITIAL; resetAllPreferences writes true.
     */
    public static void setInterstitialShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_INTERSTITIAL, show).apply();
        }

    /**
     * Writes a boolean under SHOW_ADD_ON_EXIT_SOLROTEC; resetAllPreferences writes true.
     */
    public static void setAddOnExitSolrotecShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_ADD_ON_EXIT_SOLROTEC, show).apply();
        }

    /**
     * Writes a boolean under INTERSTITIAL_ADD_ON_EXIT_SOLROTEC; resetAllPreferences writes true.
     */
    public static void setInterstitialAddOnExitSolrotec(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(INTERSTITIAL_ADD_ON_EXIT_SOLROTEC, show).apply();
        }

    /**
     * Passing null removes the key, after which getCalendarLocale returns null;
     * resetAllPreferences never writes this key.
     */
    public static void setCalendarLocale(Context context, String locale) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(CALENDAR_LOCALE, locale).apply();
    }

    /**
     * Null means no calendar locale has been stored.
     */
    public static String getCalendarLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CALENDAR_LOCALE, null);
    }

    /**
     * resetAllPreferences passes null here, which removes the key, so getAppLocale returns null
     * after a reset.
     */
    public static void setAppLocale(Context context, String locale) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(APP_LOCALE, locale).apply();
    }

    /**
     * Returns null when unset or after a reset.
     */
    public static String getAppLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(APP_LOCALE, null);
    }

    /**
     * Writes a boolean under TRANSITION_SCENE; resetAllPreferences writes true.
     */
    public static void setTransitionScene(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(TRANSITION_SCENE, show).apply();
    }

    /**
     * Returns -1 until a class has been stored.
     */
    public static int getDeviceClass(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DEVICE_CLASS, DEVICE_CLASS_DEFAULT);
    }

    /**
     * Stores the value read by getDeviceClass; it is kept through resetAllPreferences.
     */
    public static void setDeviceClass(Context context, int deviceClass) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(DEVICE_CLASS, deviceClass).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again.
     */
    public static boolean isRedDotIconDay1Shown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_ICON_DAY_1, SHOW_RED_DOT_ICON_DAY_1_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotIconDay1Shown.
     */
    public static void setRedDotIconDay1Shown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_ICON_DAY_1, show).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again.
     */
    public static boolean isRedDotIconDay2Shown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_ICON_DAY_2, SHOW_RED_DOT_ICON_DAY_2_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotIconDay2Shown.
     */
    public static void setRedDotIconDay2Shown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_ICON_DAY_2, show).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again.
     */
    public static boolean isRedDotIconDay3Shown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_ICON_DAY_3, SHOW_RED_DOT_ICON_DAY_3_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotIconDay3Shown.
     */
    public static void setRedDotIconDay3Shown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_ICON_DAY_3, show).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again.
     */
    public static boolean isRedDotIconDay4Shown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_ICON_DAY_4, SHOW_RED_DOT_ICON_DAY_4_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotIconDay4Shown.
     */
    public static void setRedDotIconDay4Shown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_ICON_DAY_4, show).apply();
    }

    /**
     * True on a fresh install, but resetAllPreferences writes false, so after a reset this reads
     * false.
     */
    public static boolean isRedDotMainMenuShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_MAIN_MENU, SHOW_RED_DOT_MAIN_MENU_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotMainMenuShown.
     */
    public static void setRedDotMainMenuShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_MAIN_MENU, show).apply();
    }

    /**
     * True when unset; resetAllPreferences writes true again.
     */
    public static boolean isRedDotAffirmationsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_AFFIRMATIONS, SHOW_RED_DOT_AFFIRMATIONS_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotAffirmationsShown.
     */
    public static void setRedDotAffirmationsShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_AFFIRMATIONS, show).apply();
    }

    /**
     * True when unset; resetAllPreferences does not write this key, so a hidden dot stays hidden.
     */
    public static boolean isRedDotVowelsAndConstShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_VOWELS_AND_CONST, SHOW_RED_DOT_VOWELS_AND_CONST_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotVowelsAndConstShown.
     */
    public static void setRedDotVowelsAndConstShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_VOWELS_AND_CONST, show).apply();
    }

    /**
     * False when unset, and resetAllPreferences also writes false.
     */
    public static boolean isRedDotStoreShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_STORE, SHOW_RED_DOT_STORE_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotStoreShown.
     */
    public static void setRedDotStoreShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_STORE, show).apply();
    }

    /**
     * True on a fresh install, while resetAllPreferences writes false.
     */
    public static boolean isRedDotCalendarHomepageShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_CALENDAR_HOMEPAGE, SHOW_RED_DOT_CALENDAR_HOMEPAGE_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotCalendarHomepageShown.
     */
    public static void setRedDotCalendarHomepageShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_CALENDAR_HOMEPAGE, show).apply();
    }

    /**
     * True when unset; resetAllPreferences does not write this key.
     */
    public static boolean isRedDotCalendarPopupShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_CALENDAR_POPUP, SHOW_RED_DOT_CALENDAR_POPUP_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotCalendarPopupShown.
     */
    public static void setRedDotCalendarPopupShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_CALENDAR_POPUP, show).apply();
    }

    /**
     * True on a fresh install, while resetAllPreferences writes false.
     */
    public static boolean isRedDotCrystalsHomepageShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_CRYSTALS_HOMEPAGE, SHOW_RED_DOT_CRYSTALS_HOMEPAGE_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotCrystalsHomepageShown.
     */
    public static void setRedDotCrystalsHomepageShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_CRYSTALS_HOMEPAGE, show).apply();
    }

    /**
     * False when unset, and not rewritten by resetAllPreferences.
     */
    public static boolean isRedDotSettingsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RED_DOT_SETTINGS, SHOW_RED_DOT_SETTINGS_DEFAULT);
    }

    /**
     * Stores the flag read by isRedDotSettingsShown.
     */
    public static void setRedDotSettingsShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_RED_DOT_SETTINGS, show).apply();
    }

    /**
     * False when unset; pairs with setCheckedFeatures320 through the same key and is kept through
     * resetAllPreferences.
     */
    public static boolean isChecked320Features(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CHECKED_320_FEATURES, CHECKED_320_FEATURES_DEFAULT);
    }

    /**
     * Writes the key read by isChecked320Features.
     */
    public static void setCheckedFeatures320(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(CHECKED_320_FEATURES, show).apply();
    }

    /**
     * False when unset, and resetAllPreferences writes false, so the info counts as unseen again
     * after a reset.
     */
    public static boolean isForecastInfoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FORECAST_INFO_SHOWN, FORECAST_INFO_SHOWN_DEFAULT);
    }

    /**
     * Stores the flag read by isForecastInfoShown.
     */
    public static void setForecastInfoShown(Context context, boolean show) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(FORECAST_INFO_SHOWN, show).apply();
    }

    /**
     * Picks a key by language code: "en" has its own flag, "de", "es", "pt" and "fr" share one,
     * and any other code returns false without reading storage. Both stored flags default to true.
     * A null code throws NullPointerException from equals.
     */
    public static boolean isKarmicNumbersFeatureShown(Context context, String shortAppLocale) {
        // Exact, case-sensitive match, so "EN" or "en_US" falls through to the later branches.
        if (shortAppLocale.equals("en")) return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_KARMIC_NUMBERS_FEATURE_EN, true);
        else if (shortAppLocale.equals("de") || shortAppLocale.equals("es") || shortAppLocale.equals("pt") || shortAppLocale.equals("fr"))
             return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_KARMIC_NUMBERS_FEATURE_DE_ES_PT_FR, true);
        else return false;
    }

    /**
     * Mirrors the grouping in isKarmicNumbersFeatureShown; for a code outside both groups nothing
     * is written.
     */
    public static void setKarmicNumbersFeatureForLocale(Context context, String shortAppLocale, boolean show) {
        // Only the English flag changes here; the shared flag for the other four languages is left
        // alone.
        if (shortAppLocale.equals("en")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putBoolean(SHOW_KARMIC_NUMBERS_FEATURE_EN, show).apply();
        }
        else if (shortAppLocale.equals("de") || shortAppLocale.equals("es") || shortAppLocale.equals("pt") || shortAppLocale.equals("fr")) {
            // One write covers all four of "de", "es", "pt" and "fr": hiding the feature while in
            // "fr" hides it for "de" too.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putBoolean(SHOW_KARMIC_NUMBERS_FEATURE_DE_ES_PT_FR, show).apply();
        }
    }

    /**
     * Restores many keys to starting values through the ordinary setters, each with its own editor
     * and apply, so the reset is a series of separate writes, not one batch. Keys it does not name
     * keep their values, among them the pro subscription, app version, device class, calendar
     * locale, the W and Y boxes and both karmic flags. Most values are repeated literals, not the
     * default constants, so changing a default means updating both places.
     */
    public static void resetAllPreferences(Context context) {
        setAppFirstStart(context, true);
        setAdPromo(context, true);
        // Passing null removes the key, so getLastUpdate returns null afterwards.
        setLastUpdate(context, null);
        // Writes -1, which matches UPDATE_COUNTER_DEFAULT.
        setUpdateCounter(context, -1);
        // Writes 0, within the range getBackgroundCounter accepts.
        setBackgroundCounter(context, 0);
        setNotificationsDailyDayBefore(context, true);
        setNotificationsDailyThatDay(context, true);
        setNotificationsMonthly(context, true);
        setNotificationsYearly(context, true);
        setNotificationsAffirmation(context, true);
        // These literal times must stay equal to NOTIFICATIONS_DAILY_THAT_DAY_DEFAULT and
        // NOTIFICATIONS_AFFIRMATION_DEFAULT for a reset to look like a fresh install.
        setNotificationsDailyThatDayTime(context, "8:30");
        setNotificationsAffirmationTime(context, "12:00");
        setRateDialogShown(context, true);
        setRateDialogCounter(context, 0);
        setLaterNewVersion(context, false);
        setNewVersionCounter(context, 0);
        setAffirmationHandCounter(context, 0);
        setRelationshipsCounter(context, 0);
        // A single space, not null, so the relationships update key stays present with this value.
        setRelationshipsUpdate(context, " ");
        setSolrotecMethod(context, 1);
        setNameNumbersMethod(context, 1);
        setBirthdayDialogShown(context, false);
        setInterstitialShown(context, true);
        setAddOnExitSolrotecShown(context, true);
        setInterstitialAddOnExitSolrotec(context, true);
        // Null removes the stored locale, so getAppLocale answers null afterwards.
        setAppLocale(context, null);
        setFontScale(context, 1.0f);
        setFontAutomatic(context, true);
        setSortProfiles(context, -1);
        setDateFormat(context, -1);
        setTransitionScene(context, true);
        setForecastInfoShown(context, false);
        // Same value as CARD_PERCENT_DEFAULT, written as a literal.
        setCardPercent(context, 51);
        setNewToNumClosed(context, false);
        setExpectedMasterNumberClosed(context, false);
        setRedDotIconDay1Shown(context, true);
        setRedDotIconDay2Shown(context, true);
        setRedDotIconDay3Shown(context, true);
        setRedDotIconDay4Shown(context, true);
        setRedDotAffirmationsShown(context, true);
        // Stored as a long; anything reading UPDATE_TIME must use getLong.
        setTUpdateTime(context, -1);
        // With the ads count at 0, isAdFreeOrPro afterwards depends only on the pro value, which
        // this method leaves unchanged.
        setAdsRemovedCount(context, 0);
        setCoffeeBoughtCount(context, 0);
        setBookBoughtCount(context, 0);
        // These four red dots are written false, while the first three of them read true on a
        // fresh install with no stored value.
        setRedDotMainMenuShown(context, false);
        setRedDotStoreShown(context, false);
        setRedDotCalendarHomepageShown(context, false);
        setRedDotCrystalsHomepageShown(context, false);
        // The description and info flags below are all written true, matching their declared
        // defaults.
        setBirthNameGuidelinesShown(context, true);
        setExpressionDescriptionShown(context, true);
        setMinorExpressionDescriptionShown(context, true);
        setMinorExpressionInfluenceShown(context, true);
        setSoulDescriptionShown(context, true);
        setMinorSoulDescriptionShown(context, true);
        setMinorSoulInfluenceShown(context, true);
        setPersonalityDescriptionShown(context, true);
        setMinorPersonalityDescriptionShown(context, true);
        setMinorPersonalityInfluenceShown(context, true);
        setMaturityDescriptionShown(context, true);
        setSolrotecDescriptionShown(context, true);
        setAttitudeDescriptionShown(context, true);
        setGenerationDescriptionShown(context, true);
        setDayOfBirthDescriptionShown(context, true);
        setBirthNameShown(context, true);
        setPersonalDayInfoShown(context, true);
        setSequenceInfoShown(context, true);

    }

    /**
     * Key for a long value; reading it through getInt would throw ClassCastException.
     */
    private final static String UPDATE_TIME = "t_update_time";
    /**
     * resetAllPreferences stores -1 here.
     */
    public static void setTUpdateTime(Context context, long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(UPDATE_TIME, time).apply();
    }

    /**
     * Key for the ads-removed count read by isAdFreeOrPro.
     */
    private final static String ADS_REMOVED = "ads_removed";
    /**
     * Returns 0 when unset; isAdFreeOrPro treats only a value of exactly 1 as ad-free.
     */
    public static int getAdsRemovedCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ADS_REMOVED, 0);
    }
    /**
     * Stores the count as given; resetAllPreferences writes 0.
     */
    public static void setAdsRemovedCount(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(ADS_REMOVED, count).apply();
    }

    /**
     * Integer key kept apart from ADS_REMOVED; resetAllPreferences does not write it.
     */
    private final static String ADS_STATUS = "ads_status";
    /**
     * Returns 0 when unset.
     */
    public static int getAdsStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ADS_STATUS, 0);
    }
    /**
     * Stores the int passed in under ADS_STATUS.
     */
    public static void setAdsStatus(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(ADS_STATUS, count).apply();
    }

    /**
     * Integer purchase count stored under its own key.
     */
    private final static String COFFEE_BOUGHT = "coffee_bought";
    /**
     * Returns 0 when unset; resetAllPreferences writes 0.
     */
    public static int getCoffeeBoughtCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(COFFEE_BOUGHT, 0);
    }
    /**
     * Stores the count as given, with no bound.
     */
    public static void setCoffeeBoughtCount(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(COFFEE_BOUGHT, count).apply();
    }

    /**
     * Integer purchase count stored under its own key.
     */
    private final static String BOOK_BOUGHT = "book_bought";
    /**
     * Returns 0 when unset; resetAllPreferences writes 0.
     */
    public static int getBookBoughtCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BOOK_BOUGHT, 0);
    }
    /**
     * Stores the count as given, with no bound.
     */
    public static void setBookBoughtCount(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(BOOK_BOUGHT, count).apply();
    }

    /**
     * Boolean key; resetAllPreferences does not write it, so its value survives a reset.
     */
    private final static String DAY_FORECAST_UNLOCKED = "day_forecast_unlocked";
    /**
     * Both later day forecasts unlocked at once. false when unset.
     */
    public static boolean isDayForecastUnlocked(Context context) {
        // The key must hold a boolean, or getBoolean throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DAY_FORECAST_UNLOCKED, false);
    }

    /**
     * Integer key, not a boolean, so any writer must use putInt.
     */
    private final static String PAST_SUBSCRIBER = "past_subscriber";
    /**
     * 1 when the user had a subscription before, 0 when unset.
     */
    public static int getPastSubscriberFlag(Context context) {
        // Returns the raw integer; callers compare it themselves.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PAST_SUBSCRIBER, 0);
    }

    /**
     * Integer key read with getInt; resetAllPreferences leaves it unchanged.
     */
    private final static String LONG_LOYALTY = "long_loyalty";
    /**
     * 1 when that earlier subscription was a long one, 0 when unset.
     */
    public static int getLongLoyaltyFlag(Context context) {
        // Returns the raw integer, with no check that it is 0 or 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LONG_LOYALTY, 0);
    }

}
