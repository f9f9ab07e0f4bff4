/*
 * Caches the ImageView with id image from a RecyclerView item view, looking it up once when the
 * holder is built.
 */
package com.talvivan.numerologija.model.article.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.numerologija.R;

public class CoverImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public CoverImageViewHolder(@NonNull View itemView) {
        super(itemView);

        // Null if the item layout lacks this id.
        imageView = itemView.findViewById (R.id.image);
    }
}
