/*
 * Plain data row: Gson fills the fields, the copy constructor gives each page its own instance,
 * and only four fields change afterwards through setters (selectedHeaderView, expanded, txt,
 * textArgument). Unset fields keep Java defaults: 0 for type, margins and height, false for every
 * flag and null for every name or text, so readers must handle a null resource name.
 */
package com.talvivan.numerologija.model.article;

/**
 * One row of an article page, read by Gson from assets/articles.json. getType picks the row's
 * layout (ArticleAdapter's *_TYPE constants). Texts, images and backgrounds are resource names:
 * txt, title and note name string resources (txt is an encrypted text unless textNotEncoded), img
 * and the backgrounds name drawables. Margins and height are in dp.
 */
public class ArticleElement {

    private int type;
    /**
     * The open tab of a KARMIC_HEADER row, as ArticleHelper sets it: 1 to 5 a separate debt, 6 the
     * lessons, 8 the combined debt.
     */
    private int selectedHeaderView;

    private boolean karmicLessonsTable;
    private boolean customMargins;
    private boolean textNotEncoded;
    private boolean tapAndScrollToFirstSection;
    private boolean autoscroll;
    /**
     * Changed through setExpanded while the page is shown, which is one reason pages work on
     * copies.
     */
    private boolean expanded;

    private int marginStart;
    private int marginTop;
    private int marginEnd;
    private int marginBottom;
    private int height;

    private String img;
    /**
     * May hold the {n} placeholder, which ArticleHelper.fill replaces with a number in karmic
     * rows.
     */
    private String txt;
    /**
     * May hold {n} and {label}; ArticleHelper.fill replaces both, e.g. with "14" and "14/5".
     */
    private String textArgument;
    private String iconText;
    private String background;
    private String sectionBackground;
    private String textStyle;
    private String title;
    private String note;
    private String preferencesValue;
    private String chakra;
    private String src;
    private String name;

    public ArticleElement() {
    }

    /** A copy, so a page can change its rows without touching the loaded article. */
    public ArticleElement(ArticleElement other) {
        // Every field is a primitive or an immutable String, so the copy shares nothing that a
        // setter on it could change in the original.
        type = other.type;
        selectedHeaderView = other.selectedHeaderView;
        karmicLessonsTable = other.karmicLessonsTable;
        customMargins = other.customMargins;
        textNotEncoded = other.textNotEncoded;
        tapAndScrollToFirstSection = other.tapAndScrollToFirstSection;
        autoscroll = other.autoscroll;
        expanded = other.expanded;
        marginStart = other.marginStart;
        marginTop = other.marginTop;
        marginEnd = other.marginEnd;
        marginBottom = other.marginBottom;
        height = other.height;
        img = other.img;
        txt = other.txt;
        textArgument = other.textArgument;
        iconText = other.iconText;
        background = other.background;
        sectionBackground = other.sectionBackground;
        textStyle = other.textStyle;
        title = other.title;
        note = other.note;
        preferencesValue = other.preferencesValue;
        chakra = other.chakra;
        src = other.src;
        name = other.name;
    }

    public int getType() {
        return type;
    }

    public int getSelectedHeaderView() {
        return selectedHeaderView;
    }

    public void setSelectedHeaderView(int selectedHeaderView) {
        this.selectedHeaderView = selectedHeaderView;
    }

    public boolean isKarmicLessonsTable() {
        return karmicLessonsTable;
    }

    public boolean isCustomMargins() {
        return customMargins;
    }

    public boolean isTextNotEncoded() {
        return textNotEncoded;
    }

    public boolean isTapAndScrollToFirstSection() {
        return tapAndScrollToFirstSection;
    }

    public boolean isAutoscroll() {
        return autoscroll;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getHeight() {
        return height;
    }

    public String getImg() {
        return img;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTextArgument() {
        return textArgument;
    }

    public void setTextArgument(String textArgument) {
        this.textArgument = textArgument;
    }

    public String getIconText() {
        return iconText;
    }

    public String getBackground() {
        return background;
    }

    public String getSectionBackground() {
        return sectionBackground;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getPreferencesValue() {
        return preferencesValue;
    }

    public String getChakra() {
        return chakra;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }
}
