/*
 * Holds the same sort-and-section steps as ArticleListAdapter. The list is sorted with NAME_ORDER,
 * then a header element is inserted before each run of names that starts with a new upper-cased
 * first letter.
 */
package com.talvivan.numerologija.model.article;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleListWithSections {
    private ArrayList<ArticleListElement> list;

    public ArticleListWithSections(ArrayList<ArticleListElement> list) {

    }

    /**
     * Index 2 is the first element after the leading header and the original first element. Each
     * inserted header pushes the current element up one place, hence the extra i++. Example:
     * citrine, coral, diamond becomes C, citrine, coral, D, diamond.
     */
    private void addSections() {
        ArticleListElement firstHeader = new ArticleListElement();
        String sectionLetter = list.get(0).getSortName().substring(0, 1).toUpperCase();
        firstHeader.setSortName(sectionLetter);
        firstHeader.setName(sectionLetter);
        firstHeader.setType(ArticleListAdapter.ARTICLE_SECTION_LIST);
        firstHeader.setSection(true);
        list.add(0, firstHeader);
        int i = 2;
        while (i < list.size()) {
            String letter = list.get(i).getSortName().substring(0, 1).toUpperCase();
            if (!sectionLetter.equals(letter)) {
                sectionLetter = letter;
                ArticleListElement header = new ArticleListElement();
                header.setSortName(sectionLetter);
                header.setSection(true);
                header.setName(sectionLetter);
                header.setType(ArticleListAdapter.ARTICLE_SECTION_LIST);
                list.add(i, header);
                i++;
            }
            i++;
        }
    }

    private void sortElementsAndAddSections() {
        // An empty list is skipped because addSections reads element 0 and would throw.
        if (list.size() > 0) {
            Collections.sort(list, ArticleListElement.NAME_ORDER);
            addSections();
        }
    }
}
