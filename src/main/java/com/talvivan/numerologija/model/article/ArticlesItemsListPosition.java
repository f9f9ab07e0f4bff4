/*
 * Pairs a list of ArticleElement with an int offset. Both are set through the two-argument
 * constructor or the setters; the no-argument constructor leaves the list null and the offset 0.
 */
package com.talvivan.numerologija.model.article;

import java.util.List;

public class ArticlesItemsListPosition {
    private List<ArticleElement> list;
    private int offset;

    public ArticlesItemsListPosition() {
    }

    public List<ArticleElement> getList() {
        return this.list;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setList(List<ArticleElement> list) {
        this.list = list;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public ArticlesItemsListPosition(List<ArticleElement> list, int offset) {
        this.list = list;
        this.offset = offset;
    }
}
