/*
 * Shows article elements in a RecyclerView as alphabetical sections. The constructor sorts the
 * caller's list in place with NAME_ORDER and inserts header elements into it, so every position
 * counts headers too. getItemViewType passes each element's type through, and onCreateViewHolder
 * inflates the link layout for ARTICLE_LINK_TYPE_2 and the section layout otherwise.
 * onBindViewHolder fills headers with their letter, and fills link rows with a name, a rounded
 * image and a click that opens CrystalActivity. setMargins is a standalone helper that applies an
 * element's custom dp margins to a view.
 */
package com.talvivan.numerologija.model.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.model.article.viewholders.ArticleViewHolder;

import app.data.LocalizedStrings;

import java.util.Collections;
import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    /**
     * View types compared with ArticleListElement.getType in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ARTICLE_LINK_TYPE_2 = 11;
    public static final int ARTICLE_SECTION_LIST = 12;
    /**
     * Values for the layout argument of setMargins; each picks the LayoutParams class the view's
     * params are cast to.
     */
    public static final int CONSTRAINT_LAYOUT = 102;
    public static final int FRAME_LAYOUT = 100;
    public static final int LINEAR_LAYOUT = 101;
    private Callback mCallback;
    private Context mContext;
    /**
     * The caller's list itself, not a copy. Sorting and header insertion change it, and adapter
     * positions index straight into it.
     */
    private List<ArticleListElement> mArticleElements;

    private LocalizedStrings mLocalizedStrings;

    public ArticleListAdapter(List<ArticleListElement> elements,
                              Context context) {
        mArticleElements = elements;
        // Runs before mContext is assigned, which works because sorting and addSections use no
        // context.
        sortElementsAndAddSections();
        mContext = context;
        mLocalizedStrings = new LocalizedStrings(mContext);
    }

    /**
     * Needs a sorted, non-empty list whose sort names are non-null and non-empty, since
     * substring(0, 1) throws otherwise. The first header goes to index 0 and pushes the first
     * element to 1, so the scan starts at 2. A header inserted at i moves the current element to i
     * + 1, hence the extra step. Example: amber, azurite, beryl becomes A, amber, azurite, B,
     * beryl, and the loop ends at i = 5.
     */
    private void addSections() {
        ArticleListElement firstHeader = new ArticleListElement();
        String sectionLetter = mArticleElements.get(0).getSortName().substring(0, 1).toUpperCase();
        firstHeader.setSortName(sectionLetter);
        firstHeader.setName(sectionLetter);
        firstHeader.setType(ARTICLE_SECTION_LIST);
        firstHeader.setSection(true);
        mArticleElements.add(0, firstHeader);
        int i = 2;
        while (i < mArticleElements.size()) {
            String letter = mArticleElements.get(i).getSortName().substring(0, 1).toUpperCase();
            // Headers are added only where neighbouring letters differ, so a letter gets a single
            // header only if NAME_ORDER keeps its names together.
            if (!sectionLetter.equals(letter)) {
                sectionLetter = letter;
                ArticleListElement header = new ArticleListElement();
                header.setSortName(sectionLetter);
                header.setSection(true);
                header.setName(sectionLetter);
                header.setType(ARTICLE_SECTION_LIST);
                mArticleElements.add(i, header);
                i++;
            }
            i++;
        }
    }

    private void setText(String text, TextView textView) {
        textView.setText(text);
    }

    private void sortElementsAndAddSections() {
        // An empty list is left alone because addSections reads element 0.
        if (mArticleElements.size() > 0) {
            Collections.sort(mArticleElements, ArticleListElement.NAME_ORDER);
            addSections();
        }
    }

    public Callback getCallback() {
        return this.mCallback;
    }

    @Override
    public int getItemCount() {
        // Includes the inserted header rows.
        return mArticleElements.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mArticleElements.get(position).getType();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Does nothing unless the element asks for custom margins and layout is one of the three
     * selectors. Each dp value is multiplied by density and truncated: a start margin of 8 at
     * density 2.75 gives 22 px. The view's params must already be of the chosen class, or the cast
     * throws ClassCastException.
     */
    public void setMargins(View view, ArticleElement articleElement, int layout) {
        if (articleElement.isCustomMargins()) {
            float density = mContext.getResources().getDisplayMetrics().density;
            if (layout == FRAME_LAYOUT) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.setMargins((int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(layoutParams);
            } else if (layout == LINEAR_LAYOUT) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.setMargins((int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(layoutParams);
            } else if (layout == CONSTRAINT_LAYOUT) {
                // CONSTRAINT_LAYOUT casts to RecyclerView.LayoutParams, so the view must sit
                // directly in the RecyclerView.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.setMargins((int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        // Types other than the two known ones bind nothing, and section headers get only their
        // letter.
        int itemViewType = mArticleElements.get(position).getType();
        if (itemViewType != ARTICLE_LINK_TYPE_2) {
            if (itemViewType == ARTICLE_SECTION_LIST) {
                setText(mArticleElements.get(position).getName(), holder.textView);
                return;
            } else return;
        }
        setText(mArticleElements.get(position).getName(), holder.textView);
        // Looks the image up by the element's img name as a drawable in this package.
        // getIdentifier returns 0 when no such resource exists.
        int imageId = mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + mArticleElements.get(position).getImg(), "id", mContext.getPackageName());
        RequestOptions.bitmapTransform(new RoundedCorners(20)).centerCrop();
        ((RequestBuilder) Glide.with(mContext).load(
                imageId).transform(
                new RoundedCorners(20))).into(
                holder.imageView);
        // Reads the position at click time rather than the bound one, so the extra follows the row
        // after items move.
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CrystalActivity.class);
                        intent.putExtra("intent_extra_crystal_name",
                                mArticleElements.get(holder.getAdapterPosition())
                                        .getSrc());
                        mContext.startActivity(intent);
                    }
                });
        // The last row gets 16 dp sides and top and a 32 dp bottom margin; at density 3 that is 48
        // px and 96 px. Other rows get the layout's 16 dp sides, 8 dp top and no bottom margin
        // back, since a recycled holder may have been the last row.
        if (position == mArticleElements.size() - 1) {
            ConstraintLayout constraintLayout = holder.itemView.findViewById(R.id.layout_root);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            float density = mContext.getResources().getDisplayMetrics().density;
            int margin = (int) (16.0f * density);
            layoutParams.setMargins(margin, margin, margin, (int) (32.0f * density));
            constraintLayout.setLayoutParams(layoutParams);
        } else {
            float density = mContext.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins((int) (16.0f * density), (int) (8.0f * density), (int) (16.0f * density), 0);
        }
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Every type other than ARTICLE_LINK_TYPE_2 gets the section layout, including types that
        // onBindViewHolder leaves unbound.
        if (viewType == ARTICLE_LINK_TYPE_2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_link_2, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_list, parent, false);
        }
        return new ArticleViewHolder(view);
    }

    /**
     * A listener the host registers with setCallback. Within this class it is only stored and
     * returned by getCallback.
     */
    public interface Callback {
        void scrollToElement(int position);
    }
}
