package app.data;

import android.content.Context;

import java.util.Calendar;
import java.util.Comparator;
import java.util.UUID;

/**
 * Implements raw Comparable. compareTo sends every comparison to compareDefault, so the natural
 * order treats all profiles as equal.
 */
public class Profile implements Comparable {

    /**
     * Replaces the three codes and recomputes everything. fileName, contentTitle, both indexes and
     * guid are kept. The six text fields and dateText are also reset, as reload() does.
     */
    public void update(String baseName, int majorCode, int minorCode, int patchCode) {
        this.baseName = baseName;
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.patchCode = patchCode;
        reload();
    }

    /**
     * Sorts case-insensitively by getBaseNameDisplay(), which is contentTitle when set, else
     * fileName, else baseName. All comparators here cast without checks, so any non-Profile
     * element throws ClassCastException.
     */
    public static final Comparator BY_NAME = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return ((((Profile) lhs).getBaseNameDisplay()).compareToIgnoreCase(((Profile) rhs).getBaseNameDisplay()));
        }

    };

    public static final Comparator BY_DISPLAY_NAME = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Uses the stripped title when getTitleDisplay() is non-null and the base-name display
            // otherwise, so both kinds of name are mixed in one case-insensitive order.
            if (((((Profile) lhs).getTitleDisplay()) != null) && (((((Profile) rhs).getTitleDisplay()) != null))) {
                return ((((Profile) lhs).getTitleDisplay()).compareToIgnoreCase(((Profile) rhs).getTitleDisplay()));
            } else if (((((Profile) lhs).getTitleDisplay()) != null) && (((((Profile) rhs).getTitleDisplay()) == null))) {
                return ((((Profile) lhs).getTitleDisplay()).compareToIgnoreCase(((Profile) rhs).getBaseNameDisplay()));
            } else if (((((Profile) lhs).getTitleDisplay()) == null) && (((((Profile) rhs).getTitleDisplay()) != null))) {
                return ((((Profile) lhs).getBaseNameDisplay()).compareToIgnoreCase(((Profile) rhs).getTitleDisplay()));
            } else  {
                return ((((Profile) lhs).getBaseNameDisplay()).compareToIgnoreCase(((Profile) rhs).getBaseNameDisplay()));
            }
        }

    };

    public static final Comparator BY_STATUS = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Integer.compareTo avoids the overflow that subtracting the codes could produce.
            return ((Integer) (((Profile) lhs).getStatusCode())).compareTo(((Profile) rhs).getStatusCode());
        }

    };

    /**
     * Orders by minorCode first, then majorCode, then patchCode. For example, major 3 with minor 1
     * sorts before major 1 with minor 2.
     */
    public static final Comparator BY_MAJOR_THEN_MINOR = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (((Profile) lhs).getMinorCode() == ((Profile) rhs).getMinorCode()) {
                if (((Profile) lhs).getMajorCode() != ((Profile) rhs).getMajorCode()) {
                    return ((Integer) (((Profile) lhs).getMajorCode())).compareTo(((Profile) rhs).getMajorCode());
                } else {
                    return ((Integer) (((Profile) lhs).getPatchCode())).compareTo(((Profile) rhs).getPatchCode());
                }
            } else {
                return ((Integer) (((Profile) lhs).getMinorCode())).compareTo(((Profile) rhs).getMinorCode());
            }
        }

    };

    /**
     * Orders by patchCode, then minorCode, then majorCode.
     */
    public static final Comparator BY_PATCH_THEN_MINOR = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (((Profile) lhs).getPatchCode() == ((Profile) rhs).getPatchCode()) {
                if (((Profile) lhs).getMinorCode() != ((Profile) rhs).getMinorCode()) {
                    return ((Integer) (((Profile) lhs).getMinorCode())).compareTo(((Profile) rhs).getMinorCode());
                } else {
                    return ((Integer) (((Profile) lhs).getMajorCode())).compareTo(((Profile) rhs).getMajorCode());
                }
            } else {
                return ((Integer) (((Profile) lhs).getPatchCode())).compareTo(((Profile) rhs).getPatchCode());
            }
        }

    };

    /**
     * Compares groupIndex, not combinedCode. groupIndex changes only through setGroupIndex, and
     * reload() never touches it.
     */
    public static final Comparator BY_COMBINED_CODE = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return ((Integer) (((Profile) lhs).getGroupIndex())).compareTo(((Profile) rhs).getGroupIndex());
        }

    };

    
    private String guid;
    private String baseName;
    private int majorCode;
    private int minorCode;
    private int patchCode;
    private String fileName;
    private int selectionIndex;
    private String contentTitle;
    private int secondaryIndex;
    private String primaryTitle;
    private int primaryCode;
    private String secondaryTitle2;
    private int secondaryCode;
    private String tertiaryTitle;
    private int tertiaryCode;
    private String quaternaryTitle;
    private String altPrimaryTitle;
    private String altSecondaryTitle2;
    private String altTertiaryTitle;
    private String altQuaternaryTitle;
    private int patchScore;
    private int majorScore;
    private int statusCode;
    private int typeCode;
    private int combinedCode;
    private int depth;
    private int offset;
    private int level;
    private int spread;
    private int extent;
    private String labelText;
    private String formattedLabel;
    private String idText;
    private String fallbackLabel;
    private String subtitleText;
    private String summaryText;
    private String noteText;
    private int weight;
    private int rankKey;
    private int sequence;
    private int priority;
    private int ranking;
    private int primaryRank;
    private int secondaryRank;
    private int tertiaryRank;
    private boolean hidden;
    private boolean active;
    private boolean visible;
    private String tagA;
    private String tagB;
    private String tagC;
    private String tagD;
    private String tagE;
    private String tagF;
    private String tagG;
    private String tagH;
    private String tagI;
    private int scoreA;
    private int scoreB;
    private int scoreC;
    private int scoreD;
    private int scoreE;
    private int scoreF;
    private int scoreG;
    private int scoreH;
    private int scoreI;
    private String altLabel;
    private String prefix;
    private String primaryMeta;
    private String secondaryMeta;
    private String tertiaryMeta;
    private String rawLabel;
    private int rawCode;
    private int majorIndex;
    private int groupIndex;
    private String dateText;
    private PersonalCycles detailModel;
    private String extraText;
    private String tailText;
    private int itemCount;
    private int[] breakdown;
    private String labelMessage;
    private Context appContext;

    /**
     * Generates a new random guid on each call and leaves fileName and contentTitle null, so
     * reload() fills in only the code-based fields.
     */
    public Profile(Context context, String baseName, int majorCode, int minorCode, int patchCode) {
        this.guid = UUID.randomUUID().toString();
        this.baseName = baseName;
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.patchCode = patchCode;
        // appContext must be set before reload(), which reads preferences through it. Keeping the
        // application context instead of the passed one avoids holding on to an Activity.
        this.appContext = context.getApplicationContext();
        reload();
    }

    /**
     * Keeps the given guid instead of generating one.
     */
    public Profile(Context context, String guid, String baseName, int majorCode, int minorCode, int patchCode, String fileName, int selectionIndex, String contentTitle, int secondaryIndex) {
        this.guid = guid;
        this.baseName = baseName;
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.patchCode = patchCode;
        this.fileName = fileName;
        this.selectionIndex = selectionIndex;
        this.contentTitle = contentTitle;
        this.secondaryIndex = secondaryIndex;
        this.appContext = context.getApplicationContext();
        reload();
    }

    public Profile(Context context, String baseName, int majorCode, int minorCode, int patchCode, String fileName, int selectionIndex, String contentTitle, int secondaryIndex) {
        this.guid = UUID.randomUUID().toString();
        this.baseName = baseName;
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.patchCode = patchCode;
        this.fileName = fileName;
        this.selectionIndex = selectionIndex;
        this.contentTitle = contentTitle;
        this.secondaryIndex = secondaryIndex;
        this.appContext = context.getApplicationContext();
        reload();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int[] getBreakdown() {
        return breakdown;
    }

    public int getRawCode() {
        return rawCode;
    }

    public String getTailText() {
        if (tailText == null) tailText = " ";
        return tailText;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getPrimaryTitle() {
        return primaryTitle;
    }

    public String getSecondaryTitle() {
        return secondaryTitle2;
    }

    public String getTertiaryTitle() {
        return tertiaryTitle;
    }

    public String getQuaternaryTitle() {
        return quaternaryTitle;
    }

    public int getPatchScore() {
        return patchScore;
    }

    public String getFallbackLabel() {
        if (fallbackLabel == null) fallbackLabel = " ";
        return fallbackLabel;
    }

    public void setFallbackLabel(String fallbackLabel) {
        this.fallbackLabel = fallbackLabel;
    }

    public String getSubtitle() {
        if (subtitleText == null) subtitleText = " ";
        return subtitleText;
    }

    public String getSummaryText() {
        if (summaryText == null) summaryText = " ";
        return summaryText;
    }

    public String getNoteText() {
        if (noteText == null) noteText = " ";
        return noteText;
    }

    public PersonalCycles getDetailModel() {
        return detailModel;
    }

    public int getPrimaryCode() {
        return primaryCode;
    }

    public int getSecondaryCode() {
        return secondaryCode;
    }

    public int getTertiaryCode() {
        return tertiaryCode;
    }

    public void setScoreE(int scoreE) {
        this.scoreE = scoreE;
    }

    public int getTertiaryRank() {
        return tertiaryRank;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    public void setSecondaryIndex(int secondaryIndex) {
        this.secondaryIndex = secondaryIndex;
    }

    public int getSelectionIndexValue() {
        return selectionIndex;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public int getRankKey() {
        return rankKey;
    }

    public void setRankKey(int rankKey) {
        this.rankKey = rankKey;
    }

    public String getExtraText() {
        if (extraText == null) extraText = " ";
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getScoreF() {
        return scoreF;
    }

    public void setScoreF(int scoreF) {
        this.scoreF = scoreF;
    }

    public int getScoreG() {
        return scoreG;
    }

    public void setScoreG(int scoreG) {
        this.scoreG = scoreG;
    }

    public int getScoreH() {
        return scoreH;
    }

    public void setScoreH(int scoreH) {
        this.scoreH = scoreH;
    }

    public int getScoreI() {
        return scoreI;
    }

    public void setScoreI(int scoreI) {
        this.scoreI = scoreI;
    }

    public int getMinorCode() {
        return minorCode;
    }

    /**
     * Like the other input setters, this does not call reload(), so derived fields still reflect
     * the old code until reload() runs.
     */
    public void setMinorCode(int minorCode) {
        this.minorCode = minorCode;
    }

    public String getFileName() {
        return fileName;
    }

    public int getScoreE() {
        return scoreE;
    }

    public int getMajorCode() {
        return majorCode;
    }

    public void setMajorCode(int majorCode) {
        this.majorCode = majorCode;
    }

    public String getTagI() {
        return tagI;
    }

    public void setTagI(String tagI) {
        this.tagI = tagI;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(int patchCode) {
        this.patchCode = patchCode;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    /**
     * Changes contentTitle only. getBaseNameDisplay sees the new value at once, but the alt titles
     * need reload().
     */
    public void setTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public int getScoreA() {
        return scoreA;
    }

    public void setScoreA(int scoreA) {
        this.scoreA = scoreA;
    }

    public String getAltPrimaryTitle() {
        return altPrimaryTitle;
    }

    public int getScoreB() {
        return scoreB;
    }

    public void setScoreB(int scoreB) {
        this.scoreB = scoreB;
    }

    public String getAltSecondaryTitle() {
        return altSecondaryTitle2;
    }

    public int getScoreC() {
        return scoreC;
    }

    public void setScoreC(int scoreC) {
        this.scoreC = scoreC;
    }

    public String getAltTertiaryTitle() {
        return altTertiaryTitle;
    }

    public int getScoreD() {
        return scoreD;
    }

    public void setScoreD(int scoreD) {
        this.scoreD = scoreD;
    }

    /**
     * Reduces each code with reduceToCoreNumber, then reduces their sum with reduceToSingleDigit.
     */
    private int combineCodes(int major, int minor) {
        int check;
        check = AppUtils.reduceToCoreNumber(major);
        check += AppUtils.reduceToCoreNumber(minor);
        check = AppUtils.reduceToSingleDigit(check);
        return check;
    }

    private int toCheckCode(int patchCode) {
        return AppUtils.reduceToSingleDigit(patchCode);
    }

    private int toBaseCode(int majorCode) {
        return AppUtils.reduceToSingleDigit(majorCode);
    }

    public void setTagC(String tagC) {
        this.tagC = tagC;
    }

    /**
     * Takes the first non-null of contentTitle, fileName and baseName, then strips markers from
     * it.
     */
    public String getBaseNameDisplay() {
        String value = contentTitle;
        if (value != null) {
            return AppUtils.stripMarkers(value);
        } else if (fileName != null) {
            return AppUtils.stripMarkers(fileName);
        } else {
            return AppUtils.stripMarkers(baseName);
        }
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * Recomputes every derived field from the three codes, fileName, contentTitle, the two indexes
     * and the current preferences. The setters for those inputs do not call this, so derived
     * values stay stale until reload() or update() runs.
     */
    public void reload() {
        // Clear Details
        breakdown = null;
        // breakdown, these detail strings and the karmic codes set beside them are cleared. The
        // title fields are assigned only inside the guarded branches below, so a skipped branch
        // keeps whatever an earlier reload left there.
        altLabel = null;
        prefix = null;
        primaryMeta = null;
        secondaryMeta = null;
        tertiaryMeta = null;
        rawLabel = null;
        primaryCode = 0;
        secondaryCode = 0;
        tertiaryCode = 0;
        tertiaryRank = 0;
        rawCode = 0;

        // statusCode has to come first, because typeCode, idText, labelText and both quaternary
        // titles below are derived from it.
        statusCode = AppUtils.calculateCycleCore(Prefs.getSolrotecMethod(appContext), majorCode, minorCode, patchCode);
        // The cycle-number check runs only for these four statusCode values. primaryCode and
        // prefix change only when the result also passes isKarmicNumber.
        if ((statusCode == 1) || (statusCode == 4) || (statusCode == 5) || (statusCode == 7)) {
            int check;
            check = AppUtils.calculateCycleNumber(Prefs.getSolrotecMethod(appContext), majorCode, minorCode, patchCode);
            if (AppUtils.isKarmicNumber(check)) {
                primaryCode = check;
                prefix = AppUtils.getCycleDatesLabel(check);
            }
        }
        typeCode = AppUtils.reduceToSingleDigit(statusCode);
        idText = String.valueOf(typeCode);
        labelText = AppUtils.formatMasterNumber(statusCode);

        // combinedCode feeds the PersonalCycles model built below, so it must be ready before that
        // constructor call.
        combinedCode = combineCodes(majorCode, minorCode);
        patchScore = toCheckCode(patchCode);
        majorScore = toBaseCode(majorCode);

        // This check tests majorCode itself, not a reduced value.
        if (AppUtils.isKarmicNumber(majorCode)) {
            rawCode = majorCode;
            rawLabel = AppUtils.getCycleDatesLabel(majorCode);
        }
        detailModel = new PersonalCycles(combinedCode, appContext);

        // formattedLabel uses the date-format preference as it is at this reload, while
        // getFormattedDate() reads the preference again on every call.
        formattedLabel = formatLabel(majorCode, minorCode, patchCode);

        // Runs only when there is a file name and selectionIndex is not -1. The first constructor
        // leaves fileName null, so a profile built with it skips this block until setFileName and
        // reload() run.
        if ((fileName != null) && (selectionIndex != -1)) {
            NumerologyHelper profileSync = new NumerologyHelper(appContext);
            int numValue = profileSync.nameSum(fileName, profileSync.findAlphabet(selectionIndex));
            primaryTitle = profileSync.formatSolroTec(numValue);
            primaryRank = AppUtils.reduceToSingleDigit(numValue);
            if ((numValue == 1) || (numValue == 4) || (numValue == 5) || (numValue == 7)) {
                int check;
                check = profileSync.nameNumber(fileName, profileSync.findAlphabet(selectionIndex));
                if (AppUtils.isKarmicNumber(check)) {
                    secondaryCode = check;
                    primaryMeta = AppUtils.getCycleDatesLabel(check);
                }
            }

            int[] countValues = profileSync.countLetterValues(fileName, profileSync.findAlphabet(selectionIndex));
            // breakdown keeps the array returned here, and getBreakdown() returns that same
            // reference. A caller writing into it changes this profile's counts, while altLabel
            // stays as computed here.
            breakdown = countValues;
            altLabel = profileSync.missingNumbers(countValues);

            numValue = profileSync.vowelSum(fileName, profileSync.findAlphabet(selectionIndex));
            secondaryTitle2 = profileSync.formatSolroTec(numValue);
            secondaryRank = AppUtils.reduceToSingleDigit(numValue);
            if ((numValue == 1) || (numValue == 4) || (numValue == 5) || (numValue == 7)) {
                int check;
                check = profileSync.vowelNumber(fileName, profileSync.findAlphabet(selectionIndex));
                if (AppUtils.isKarmicNumber(check)) {
                    tertiaryCode = check;
                    secondaryMeta = AppUtils.getCycleDatesLabel(check);
                }
            }

            numValue = profileSync.consonantSum(fileName, profileSync.findAlphabet(selectionIndex));
            tertiaryTitle = profileSync.formatSolroTec(numValue);
            if ((numValue == 1) || (numValue == 4) || (numValue == 5) || (numValue == 7)) {
                int check;
                check = profileSync.consonantNumber(fileName, profileSync.findAlphabet(selectionIndex));
                if (AppUtils.isKarmicNumber(check)) {
                    // tertiaryRank takes the karmic check value, unlike primaryRank and
                    // secondaryRank, which hold reduced sums. It stays 0 when the check fails.
                    tertiaryRank = check;
                    tertiaryMeta = AppUtils.getCycleDatesLabel(check);
                }
            }

            // This parses primaryTitle's formatted text back into a number, so primaryTitle must
            // already be assigned earlier in this block.
            numValue = profileSync.parseNumber(primaryTitle);
            numValue = profileSync.reducedSum(statusCode, numValue);
            quaternaryTitle = profileSync.formatSolroTec(numValue);
        }

        // Same steps for contentTitle with secondaryIndex, and -1 skips them. Only the formatted
        // titles are stored here, with no ranks, codes or meta labels.
        if ((contentTitle != null) && (secondaryIndex != -1)) {
            NumerologyHelper profileSync = new NumerologyHelper(appContext);
            altPrimaryTitle = profileSync.formatSolroTec(profileSync.nameSum(contentTitle, profileSync.findAlphabet(secondaryIndex)));
            altSecondaryTitle2 = profileSync.formatSolroTec(profileSync.vowelSum(contentTitle, profileSync.findAlphabet(secondaryIndex)));
            altTertiaryTitle = profileSync.formatSolroTec(profileSync.consonantSum(contentTitle, profileSync.findAlphabet(secondaryIndex)));
            int numValue = profileSync.parseNumber(altPrimaryTitle);
            numValue = profileSync.reducedSum(statusCode, numValue);
            altQuaternaryTitle = profileSync.formatSolroTec(numValue);
        }
        // These six strings are reset to a single space on every reload, which overwrites values
        // set through their setters. Set them after reload() or update(). Their getters also turn
        // null into " ", so they never return null.
        fallbackLabel = " ";
        subtitleText = " ";
        summaryText = " ";
        noteText = " ";
        extraText = " ";
        tailText = " ";
        // dateText is replaced with today's date on each reload, which discards any value from
        // setDateText.
        dateText = buildDateText();
    }

    private String formatLabel(int major, int minor, int patch) {
        return AppUtils.formatDate(Prefs.getDateFormat(appContext), major, minor, patch);
    }

    public String getFormattedDate() {
        return AppUtils.formatDate(Prefs.getDateFormat(appContext), majorCode, minorCode, patchCode);
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    /**
     * Builds day-month-year from the device calendar, unpadded and joined with '-'. Calendar.MONTH
     * counts from 0, so the middle part is one less than the calendar month. For example, day 5 of
     * the third month gives "5-2-" followed by the year.
     */
    public String buildDateText() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        int check;
        check = calendar.get(Calendar.DAY_OF_MONTH);
        String stringValue;
        stringValue = String.valueOf(check);
        stringValue = (stringValue + "-");
        check = calendar.get(Calendar.MONTH);
        String stringValue2;
        stringValue2 = String.valueOf(check);
        stringValue = (stringValue + stringValue2);
        stringValue = (stringValue + "-");
        check = calendar.get(Calendar.YEAR);
        stringValue2 = String.valueOf(check);
        stringValue = (stringValue + stringValue2);
        return stringValue;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPrimaryMeta() {
        return primaryMeta;
    }

    public String getSecondaryMeta() {
        return secondaryMeta;
    }

    public String getTertiaryMeta() {
        return tertiaryMeta;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getMajorIndex() {
        return majorIndex;
    }

    public void setMajorIndex(int majorIndex) {
        this.majorIndex = majorIndex;
    }

    public String getLabelMessage() {
        return labelMessage;
    }

    public void setLabelMessage(String label) {
        labelMessage = label;
    }

    public int getMajorScore() {
        return majorScore;
    }

    public int getCombinedCode() {
        return combinedCode;
    }

    public String getAltLabel() {
        return altLabel;
    }

    public void setTagB(String tagB) {
        this.tagB = tagB;
    }

    public String getTagB() {
        return tagB;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setTagG(String tagG) {
        this.tagG = tagG;
    }

    public String getTagG() {
        return tagG;
    }

    public void setTagH(String tagH) {
        this.tagH = tagH;
    }

    public void setSubtitle(String subtitle) {
        this.subtitleText = subtitle;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    @Override
    public int compareTo(Object otherObject) {
        return compareDefault((Profile) otherObject);
    }

    /**
     * Always returns 0, so a stable sort such as Collections.sort using the natural order leaves
     * the list in its input order.
     */
    public int compareDefault(Profile other) {
        return 0;
    }

    public String getTagA() {
        return tagA;
    }

    public void setTagA(String tagA) {
        this.tagA = tagA;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTagC() {
        return tagC;
    }

    public String getTagD() {
        return tagD;
    }

    public int getWeight() {
        return weight;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSpread(int spread) {
        this.spread = spread;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getIdText() {
        return idText;
    }

    public void setTailText(String tailText) {
        this.tailText = tailText;
    }

    public String getFileNameDisplay() {
        return AppUtils.stripMarkers(fileName);
    }

    public String getTitleDisplay() {
        return AppUtils.stripMarkers(contentTitle);
    }

    public int getSecondaryRank() {
        return secondaryRank;
    }

    public int getPrimaryRank() {
        return primaryRank;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTagE() {
        return tagE;
    }

    public void setTagE(String tagE) {
        this.tagE = tagE;
    }

    public String getTagF() {
        return tagF;
    }

    public void setTagF(String tagF) {
        this.tagF = tagF;
    }

    public String getTagH() {
        return tagH;
    }

    public void setTagD(String tagD) {
        this.tagD = tagD;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True when any of the five detail labels was set by the last reload(). Each label is set only
     * when its isKarmicNumber check passed.
     */
    public boolean hasAnyDetail() {
        if (prefix != null) return true;
        if (primaryMeta != null) return true;
        if (secondaryMeta != null) return true;
        if (tertiaryMeta != null) return true;
        if (rawLabel != null) return true;
        return false;
    }

    public int getExtent() {
        return extent;
    }

    public int getSpread() {
        return spread;
    }

    public int getLevel() {
        return level;
    }

    public int getOffset() {
        return offset;
    }

    public int getDepth() {
        return depth;
    }

    public String getRawLabel() {
        return rawLabel;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }
}
