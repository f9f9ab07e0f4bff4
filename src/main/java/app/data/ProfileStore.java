/*
 * Keeps profile records in one SQLite table, profilerecords, and turns them into Profile objects
 * and back. getInstance hands out one shared helper built on the application context, and its
 * constructor opens the writable database at once, so onCreate or onUpgrade runs before any record
 * method is used. Writes go through fillValues, which copies a Profile into ContentValues, and
 * then insert, update by profile_id, or update by ime. getAllRecords reads every row back into a
 * new list of Profile objects. The record methods are synchronized on the instance, so calls
 * through the shared helper run one at a time.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ProfileStore extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file goes to
     * onCreate, and an older one goes to onUpgrade. upgradeTables has branches only for old
     * versions 1 and 2, so raising this number needs a matching branch there and matching columns
     * in onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * SQLiteOpenHelper opens or creates a file under this name, so a different name would start
     * from a new, empty table.
     */
    private static final String DATABASE_NAME = "profiledatabase.dp";

    private SQLiteDatabase database;
    /**
     * Handed to every Profile built in getAllRecords; through getInstance this is the application
     * context.
     */
    private Context context;
    /**
     * Created on the first getInstance call and then reused; later calls ignore the context they
     * pass.
     */
    private static ProfileStore instance = null;

    public ProfileStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the writable database here runs onCreate or onUpgrade before the constructor
        // returns, so an open failure comes out of the constructor. context is set after this
        // call, and neither onCreate nor onUpgrade reads it.
        this.database = this.getWritableDatabase();
        this.context = context;
    }

    /**
     * Only the first call builds the helper, and it uses ctx.getApplicationContext() rather than
     * ctx, so the helper does not hold on to the caller's context.
     */
    public static ProfileStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new ProfileStore(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Brings an old table up to the version-3 layout that onCreate builds. oldVersion holds one
     * value, so at most one branch runs, and newVersion is not read. Any other old version changes
     * nothing.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion ) {
        // A version-2 table already has the profile_id, relationship, prediction, affirmation and
        // reward columns, so only the seven name, gender, alphabet and language columns are added.
        if (oldVersion == 2) {
            addColumn(db, "ALTER TABLE profilerecords add column birth_name text");
            addColumn(db, "ALTER TABLE profilerecords add column current_name text");
            // Rows that are already there take the default, so each gets gender 2.
            addColumn(db, "ALTER TABLE profilerecords add column gender integer default 2");
            addColumn(db, "ALTER TABLE profilerecords add column birth_alphabet integer");
            addColumn(db, "ALTER TABLE profilerecords add column birth_language integer");
            addColumn(db, "ALTER TABLE profilerecords add column current_alphabet integer");
            addColumn(db, "ALTER TABLE profilerecords add column current_language integer");
        }
        // A version-1 table gets all 44 columns. Rows that are already there get NULL in columns
        // without a default, such as profile_id, and the default in the rest, for example 0 in
        // pred_c_day_1 and 'init' in pred_update_1. getAllRecords then reads those rows with a
        // null guid.
        if (oldVersion == 1) {
            addColumn(db, "ALTER TABLE profilerecords add column birth_name text");
            addColumn(db, "ALTER TABLE profilerecords add column current_name text");
            addColumn(db, "ALTER TABLE profilerecords add column gender integer default 2");
            addColumn(db, "ALTER TABLE profilerecords add column birth_alphabet integer");
            addColumn(db, "ALTER TABLE profilerecords add column birth_language integer");
            addColumn(db, "ALTER TABLE profilerecords add column current_alphabet integer");
            addColumn(db, "ALTER TABLE profilerecords add column current_language integer");
            addColumn(db, "ALTER TABLE profilerecords add column profile_id text");
            addColumn(db, "ALTER TABLE profilerecords add column relationships_profile text");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_1 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_2 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_3 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_4 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_5 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_6 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_7 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_8 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_c_day_9 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_1 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_2 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_3 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_4 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_5 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_6 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_7 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_8 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column pred_update_9 text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column update_date text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_1 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_2 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_3 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_4 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_5 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_6 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_7 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_8 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_c_day_9 integer default 0");
            addColumn(db, "ALTER TABLE profilerecords add column reward_day_one text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column reward_day_two text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column reward_month_one text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column reward_month_two text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column reward_year_one text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column reward_year_two text default 'init'");
            addColumn(db, "ALTER TABLE profilerecords add column affirm_card_revealed integer default 0");
        }
    }

    /**
     * A column that is there already fails alone: the SQLiteException is dropped, so the other
     * columns are still added and onUpgrade returns normally.
     */
    private static void addColumn(SQLiteDatabase db, String sql) {
        // The catch takes any SQLiteException from execSQL, not only a duplicate column, and drops
        // it the same way, so onUpgrade still finishes and SQLiteOpenHelper records the new
        // version.
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Rows are matched on the ime column, not profile_id. Every row whose ime equals the profile's
     * display name gets all of this profile's columns, profile_id included. No match changes
     * nothing, and a null profile is ignored.
     */
    public synchronized void updateRecordByIme(Profile profile) {

        if (profile == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        fillValues(values, profile);
        // String.valueOf turns a null display name into the text "null", so the clause then
        // matches only rows whose ime holds that literal text.
        final String[] where = new String[] { String.valueOf(profile.getDisplayName()) };

        // The count of changed rows is not read, so a call that matched no row cannot be told
        // apart from one that did.
        getWritableDatabase().update("profilerecords", values, "ime = ?", where);

    }

    /**
     * Removes every row whose profile_id equals the profile's guid, so duplicate rows with that
     * guid all go at once. A null profile is ignored.
     */
    public synchronized void deleteRecord(Profile profile) {

        if (profile == null) {
            return;
        }
        // As in updateRecordByIme, a null guid becomes the text "null" here, so no row with a NULL
        // profile_id is deleted.
        final String[] where = new String[] { String.valueOf(profile.getGuid()) };

        getWritableDatabase().delete("profilerecords", "profile_id = ?", where);

    }

    /**
     * Passing null as the where clause removes every row but keeps the table and its columns. With
     * an integer primary key and no AUTOINCREMENT, SQLite then starts the new ids at 1 again,
     * which changes the order values that getAllRecords hands out.
     */
    public synchronized void deleteAllRecords() {
        getWritableDatabase().delete("profilerecords", null, null);

    }

    /**
     * No check for an existing profile_id: inserting the same profile twice gives two rows, and
     * updateRecord then writes to both. id is not in the values, so SQLite assigns it, and
     * getAllRecords later passes it to setOrder. A failed insert returns -1, which is not checked.
     */
    public synchronized void insertRecord(Profile profile) {

        if (profile == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        fillValues(values, profile);
        getWritableDatabase().insert("profilerecords", null, values);

    }

    /**
     * count(*) always yields exactly one row, even on an empty table, so moveToFirst always lands
     * on a row and getInt(0) is the row count. The table name is joined into the SQL text as
     * given.
     */
    public synchronized boolean isTableEmpty(String tableName) {
        String query = "SELECT count(*) FROM " + tableName;
        boolean isEmptyTable;
        Cursor mcursor = getWritableDatabase().rawQuery(query, null);
        mcursor.moveToFirst();
        if (mcursor.getInt(0) == 0) {
            isEmptyTable = true;
        } else {
            isEmptyTable = false;
        }
        mcursor.close();
        return isEmptyTable;
    }

    /**
     * Returns a new list on each call; an empty table gives an empty list, not null. The SELECT
     * has no ORDER BY, so the list follows SQLite's row order, and each row's id is copied into
     * the profile's order.
     */
    public synchronized ArrayList getAllRecords() {

        ArrayList records = new ArrayList();

        if (!isTableEmpty("profilerecords")) {
            boolean isRevealed;

            // The cursor starts on the first row and the loop stops once moveToNext goes past the
            // last one; the table is known to be non-empty here.
            Cursor mCursor = getWritableDatabase().rawQuery("SELECT * FROM profilerecords", null);
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {
                // The constructor receives the guid, display name, day, month, year, and both
                // names and alphabets. The setters below then fill in the rest of the stored
                // columns, one per column.
                Profile p = new Profile(context, mCursor.getString(mCursor.getColumnIndex("profile_id")),
                        mCursor.getString(mCursor.getColumnIndex("ime")),
                        mCursor.getInt(mCursor.getColumnIndex("dan")),
                        mCursor.getInt(mCursor.getColumnIndex("mesec")),
                        mCursor.getInt(mCursor.getColumnIndex("godina")),
                        mCursor.getString(mCursor.getColumnIndex("birth_name")),
                        mCursor.getInt(mCursor.getColumnIndex("birth_alphabet")),
                        mCursor.getString(mCursor.getColumnIndex("current_name")),
                        mCursor.getInt(mCursor.getColumnIndex("current_alphabet")));

                p.setBirthName(mCursor.getString(mCursor.getColumnIndex("birth_name")));
                p.setCurrentName(mCursor.getString(mCursor.getColumnIndex("current_name")));
                p.setGender(mCursor.getInt(mCursor.getColumnIndex("gender")));
                p.setBirthAlphabet(mCursor.getInt(mCursor.getColumnIndex("birth_alphabet")));
                p.setBirthLanguage(mCursor.getInt(mCursor.getColumnIndex("birth_language")));
                p.setCurrentAlphabet(mCursor.getInt(mCursor.getColumnIndex("current_alphabet")));
                p.setCurrentLanguage(mCursor.getInt(mCursor.getColumnIndex("current_language")));
                // The database id, not a stored field of the profile, becomes the profile's order.
                p.setOrder(mCursor.getInt(mCursor.getColumnIndex("id")));

                // This column holds the guid of the related profile;
                // ProfileManager.getRelatedProfile looks it up among the loaded profiles' guids.
                p.setRelatedProfileId(mCursor.getString(mCursor.getColumnIndex("relationships_profile")));

                p.setPredictionDayCount1(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_1")));
                p.setPredictionDayCount2(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_2")));
                p.setPredictionDayCount3(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_3")));
                p.setPredictionDayCount4(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_4")));
                p.setPredictionDayCount5(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_5")));
                p.setPredictionDayCount6(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_6")));
                p.setPredictionDayCount7(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_7")));
                p.setPredictionDayCount8(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_8")));
                p.setPredictionDayCount9(mCursor.getInt(mCursor.getColumnIndex("pred_c_day_9")));

                p.setPredictionUpdate1(mCursor.getString(mCursor.getColumnIndex("pred_update_1")));
                p.setPredictionUpdate2(mCursor.getString(mCursor.getColumnIndex("pred_update_2")));
                p.setPredictionUpdate3(mCursor.getString(mCursor.getColumnIndex("pred_update_3")));
                p.setPredictionUpdate4(mCursor.getString(mCursor.getColumnIndex("pred_update_4")));
                p.setPredictionUpdate5(mCursor.getString(mCursor.getColumnIndex("pred_update_5")));
                p.setPredictionUpdate6(mCursor.getString(mCursor.getColumnIndex("pred_update_6")));
                p.setPredictionUpdate7(mCursor.getString(mCursor.getColumnIndex("pred_update_7")));
                p.setPredictionUpdate8(mCursor.getString(mCursor.getColumnIndex("pred_update_8")));
                p.setPredictionUpdate9(mCursor.getString(mCursor.getColumnIndex("pred_update_9")));

                p.setAffirmationDayCount1(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_1")));
                p.setAffirmationDayCount2(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_2")));
                p.setAffirmationDayCount3(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_3")));
                p.setAffirmationDayCount4(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_4")));
                p.setAffirmationDayCount5(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_5")));
                p.setAffirmationDayCount6(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_6")));
                p.setAffirmationDayCount7(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_7")));
                p.setAffirmationDayCount8(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_8")));
                p.setAffirmationDayCount9(mCursor.getInt(mCursor.getColumnIndex("affirm_c_day_9")));

                p.setUpdateDate(mCursor.getString(mCursor.getColumnIndex("update_date")));

                // The six reward columns map to these six setters in this order, and fillValues
                // writes them back with the matching getters, so a change to one mapping has to be
                // made in both places.
                p.setFallbackLabel(mCursor.getString(mCursor.getColumnIndex("reward_day_one")));
                p.setSubtitle(mCursor.getString(mCursor.getColumnIndex("reward_day_two")));
                p.setSummaryText(mCursor.getString(mCursor.getColumnIndex("reward_month_one")));
                p.setNoteText(mCursor.getString(mCursor.getColumnIndex("reward_month_two")));
                p.setExtraText(mCursor.getString(mCursor.getColumnIndex("reward_year_one")));
                p.setTailText(mCursor.getString(mCursor.getColumnIndex("reward_year_two")));

                // Only a stored 1 counts as revealed; 0 and any other number read as not revealed.
                if (mCursor.getInt(mCursor.getColumnIndex("affirm_card_revealed")) == 1) {
                    isRevealed = true;
                } else {
                    isRevealed = false;
                }
                p.setAffirmationCardRevealed(isRevealed);

                records.add(p);
                mCursor.moveToNext();

            }

            // The cursor is closed only after every row has been read; an exception inside the
            // loop would leave it open.
            mCursor.close();

        }
        return records;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new, and builds the full version-3 layout in one
        // step, so fresh installs never go through upgradeTables. Column names here must match the
        // keys used in fillValues and getAllRecords, and the columns added in upgradeTables.
        db.execSQL("CREATE TABLE profilerecords(id integer primary key, profile_id text, ime text, dan integer, mesec integer, "
                + "godina integer, relationships_profile text,birth_name text, current_name text, gender integer default 2,"
                + "birth_alphabet integer, birth_language integer, current_alphabet integer, current_language,"
                + "pred_c_day_1 integer default 0,pred_c_day_2 integer default 0,pred_c_day_3 integer default 0,"
                + "pred_c_day_4 integer default 0,pred_c_day_5 integer default 0,pred_c_day_6 integer default 0,"
                + "pred_c_day_7 integer default 0,pred_c_day_8 integer default 0,pred_c_day_9 integer default 0,"
                + "pred_update_1 text default 'init',pred_update_2 text default 'init',pred_update_3 text default 'init',"
                + "pred_update_4 text default 'init',pred_update_5 text default 'init',pred_update_6 text default 'init',"
                + "pred_update_7 text default 'init',pred_update_8 text default 'init',pred_update_9 text default 'init',"
                + "update_date text,affirm_c_day_1 integer default 0,affirm_c_day_2 integer default 0,"
                + "affirm_c_day_3 integer default 0,affirm_c_day_4 integer default 0,"
                + "affirm_c_day_5 integer default 0,affirm_c_day_6 integer default 0,affirm_c_day_7 integer default 0,"
                + "affirm_c_day_8 integer default 0,affirm_c_day_9 integer default 0,"
                + "affirm_card_revealed integer default 0,reward_day_one text default 'init',reward_day_two text default 'init',"
                + "reward_month_one text default 'init',reward_month_two text default 'init',reward_year_one text default 'init',"
                + "reward_year_two text default 'init'"
                + ")");
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION, and it
     * stores the new version once this returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        upgradeTables(db, oldV, newV);
    }

    /**
     * Puts every column except id, so insert lets SQLite assign the id and update leaves it
     * unchanged. The profile must not be null; each caller checks this first.
     */
    public void fillValues(ContentValues values, Profile profile) {
        values.put("profile_id", profile.getGuid());
        values.put("ime", profile.getDisplayName());
        values.put("birth_name", profile.getBirthName());// name of birth
        values.put("current_name", profile.getCurrentName()); // name at present
        values.put("dan", profile.getDay());
        values.put("mesec", profile.getMonth());
        values.put("godina", profile.getYear());
        values.put("relationships_profile", profile.getRelatedProfileId());
        values.put("gender", profile.getGender());
        values.put("birth_alphabet", profile.getBirthAlphabet());
        values.put("birth_language", profile.getBirthLanguage());
        values.put("current_alphabet", profile.getCurrentAlphabet());
        values.put("current_language", profile.getCurrentLanguage());

        values.put("affirm_c_day_1", profile.getAffirmationDayCount1());
        values.put("affirm_c_day_2", profile.getAffirmationDayCount2());
        values.put("affirm_c_day_3", profile.getAffirmationDayCount3());
        values.put("affirm_c_day_4", profile.getAffirmationDayCount4());
        values.put("affirm_c_day_5", profile.getAffirmationDayCount5());
        values.put("affirm_c_day_6", profile.getAffirmationDayCount6());
        values.put("affirm_c_day_7", profile.getAffirmationDayCount7());
        values.put("affirm_c_day_8", profile.getAffirmationDayCount8());
        values.put("affirm_c_day_9", profile.getAffirmationDayCount9());

        values.put("pred_c_day_1", profile.getPredictionDayCount1());
        values.put("pred_c_day_2", profile.getPredictionDayCount2());
        values.put("pred_c_day_3", profile.getPredictionDayCount3());
        values.put("pred_c_day_4", profile.getPredictionDayCount4());
        values.put("pred_c_day_5", profile.getPredictionDayCount5());
        values.put("pred_c_day_6", profile.getPredictionDayCount6());
        values.put("pred_c_day_7", profile.getPredictionDayCount7());
        values.put("pred_c_day_8", profile.getPredictionDayCount8());
        values.put("pred_c_day_9", profile.getPredictionDayCount9());

        values.put("pred_update_1", profile.getPredictionUpdate1());
        values.put("pred_update_2", profile.getPredictionUpdate2());
        values.put("pred_update_3", profile.getPredictionUpdate3());
        values.put("pred_update_4", profile.getPredictionUpdate4());
        values.put("pred_update_5", profile.getPredictionUpdate5());
        values.put("pred_update_6", profile.getPredictionUpdate6());
        values.put("pred_update_7", profile.getPredictionUpdate7());
        values.put("pred_update_8", profile.getPredictionUpdate8());
        values.put("pred_update_9", profile.getPredictionUpdate9());

        values.put("reward_day_one", profile.getFallbackLabel());
        values.put("reward_day_two", profile.getSubtitle());
        values.put("reward_month_one", profile.getSummaryText());
        values.put("reward_month_two", profile.getNoteText());
        values.put("reward_year_one", profile.getExtraText());
        values.put("reward_year_two", profile.getTailText());

        // aff card flag is stored as 1 or 0
        int revealed = 0;
        if (profile.isAffirmationCardRevealed()) {
            revealed = 1;
        }
        values.put("affirm_card_revealed", revealed);

        values.put("update_date", profile.getUpdateDate());

    }

    /**
     * Matches rows on profile_id, unlike updateRecordByIme, and every row with that guid is
     * overwritten with all columns. If no row matches, nothing is written, because there is no
     * insert fallback, so a new profile has to go through insertRecord first.
     */
    public synchronized void updateRecord(Profile profile) {
        if (profile == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        fillValues(values, profile);

        final String[] where = new String[] { String.valueOf(profile.getGuid()) };

        getWritableDatabase().update("profilerecords", values, "profile_id = ?", where);
    }

}
