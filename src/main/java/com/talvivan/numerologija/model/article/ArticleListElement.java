/*
 * Data row for the article list pages: loaded rows are copied, the page sets their name and sort
 * name, then sorts them with NAME_ORDER. Letter headers are made with setType and setSection.
 * Fields a list page never sets keep Java defaults, so img and src may be null.
 */
package com.talvivan.numerologija.model.article;

import java.text.Collator;
import java.util.Comparator;

/**
 * One row of an article list (type 11, a link to the article src with its image img) or a letter
 * header (type 12, setSection). Rows are read by Gson from assets/articles.json, where name holds
 * the string resource of the shown name; the list page replaces it with the text.
 */
public class ArticleListElement {

    /** By sortName, in the order of the current language, ignoring case and accents. */
    public static final Comparator<ArticleListElement> NAME_ORDER = new Comparator<ArticleListElement>() {
        @Override
        public int compare(ArticleListElement lhs, ArticleListElement rhs) {
            // A new collator per comparison follows the current default locale; PRIMARY strength
            // compares base letters only, so "Ana" and "ána" compare as equal (0).
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(lhs.getSortName(), rhs.getSortName());
        }
    };

    private String sortName;
    private String name;
    private int type;
    private boolean section;
    private String img;
    private String src;

    public ArticleListElement() {
    }

    /** A copy, so a list page can change its rows without touching the loaded list. */
    public ArticleListElement(ArticleListElement other) {
        sortName = other.sortName;
        name = other.name;
        type = other.type;
        section = other.section;
        img = other.img;
        src = other.src;
    }

    /** Never null: an unset sort name sorts as the name. */
    public String getSortName() {
        // Falls back to name, then to "", so the comparator never receives null; a row with
        // neither sorts before any row with a non-empty name.
        if (sortName != null) return sortName;
        return name != null ? name : "";
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public String getImg() {
        return img;
    }

    public String getSrc() {
        return src;
    }
}
