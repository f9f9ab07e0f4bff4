package com.talvivan.numerologija.model.article;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleListWithSections {
    private ArrayList<ArticleListElement> list;

    public ArticleListWithSections(ArrayList<ArticleListElement> list) {

    }

    /**
     * Same header insertion as ArticleListAdapter: a type-12 header goes before each run of
     * sortNames sharing an upper-cased first letter. The list must be sorted and non-empty, and
     * every sortName non-empty.
     */
    private void addSections() {
        ArticleListElement articleListElement = new ArticleListElement();
        String upperCase = list.get(0).getSortName().substring(0, 1).toUpperCase();
        articleListElement.setSortName(upperCase);
        articleListElement.setName(upperCase);
        articleListElement.setType(12);
        articleListElement.setSection(true);
        list.add(0, articleListElement);
        // Index 0 is the new header and index 1 shares its letter.
        int i = 2;
        while (i < list.size()) {
            String upperCase2 = list.get(i).getSortName().substring(0, 1).toUpperCase();
            if (!upperCase.equals(upperCase2)) {
                upperCase = upperCase2;
                ArticleListElement articleListElement2 = new ArticleListElement();
                articleListElement2.setSortName(upperCase);
                articleListElement2.setSection(true);
                articleListElement2.setName(upperCase);
                articleListElement2.setType(12);
                list.add(i, articleListElement2);
                // Steps past the inserted header to the element it displaced.
                i++;
            }
            i++;
        }
    }

    private void sortElementsAndAddSections() {
        if (list.size() > 0) {
            Collections.sort(list, ArticleListElement.NAME_ORDER);
            addSections();
        }
    }
}
