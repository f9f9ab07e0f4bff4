/*
 * Looks up both views once when the holder is created, so binding a recycled row reuses them
 * instead of searching the view tree again.
 */
package com.talvivan.numerologija.model.article.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.numerologija.R;

/**
 * Holder of every article row: the row's image (id image) and text (id text). Either is null in a
 * row layout that has none.
 */
public class ArticleViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    /**
     * Public fields: the adapter reads and writes them directly and must check for null.
     */
    public TextView textView;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        textView = itemView.findViewById(R.id.text);
    }
}
