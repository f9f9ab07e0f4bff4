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

/**
 * Shows article rows under one-letter section headers. The list passed in is sorted and gets
 * headers inserted in place, so the caller's list holds them too.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    /**
     * View type 11 is an article row and 12 a section header; other types get the header layout
     * and no binding.
     */
    public static final int ARTICLE_LINK_TYPE_2 = 11;
    public static final int ARTICLE_SECTION_LIST = 12;
    /**
     * Layout codes for setMargins: they choose which LayoutParams class the view's params are cast
     * to.
     */
    public static final int CONSTRAINT_LAYOUT = 102;
    public static final int FRAME_LAYOUT = 100;
    public static final int LINEAR_LAYOUT = 101;
    private Callback mCallback;
    private Context mContext;
    private List<ArticleListElement> mArticleElements;

    private LocalizedStrings mNumbersUtil;

    public ArticleListAdapter(List<ArticleListElement> elements,
                              Context context) {
        mArticleElements = elements;
        // Runs before mContext is set, since sorting and header insertion need only the list.
        sortElementsAndAddSections();
        mContext = context;
        mNumbersUtil = new LocalizedStrings(mContext);
    }

    /**
     * The list must be non-empty and sorted, and every sortName must be at least one character, or
     * substring throws. Example: Agate, amber, Beryl becomes A, Agate, amber, B, Beryl.
     */
    private void addSections() {
        ArticleListElement articleListElement = new ArticleListElement();
        String upperCase = mArticleElements.get(0).getSortName().substring(0, 1).toUpperCase();
        articleListElement.setSortName(upperCase);
        articleListElement.setName(upperCase);
        articleListElement.setType(12);
        articleListElement.setSection(true);
        mArticleElements.add(0, articleListElement);
        // Index 0 is the new header and index 1 already shares its letter, so comparison starts at
        // 2.
        int i = 2;
        while (i < mArticleElements.size()) {
            String upperCase2 = mArticleElements.get(i).getSortName().substring(0, 1).toUpperCase();
            if (!upperCase.equals(upperCase2)) {
                upperCase = upperCase2;
                ArticleListElement articleListElement2 = new ArticleListElement();
                articleListElement2.setSortName(upperCase);
                articleListElement2.setSection(true);
                articleListElement2.setName(upperCase);
                articleListElement2.setType(ARTICLE_SECTION_LIST);
                mArticleElements.add(i, articleListElement2);
                // The insert pushed the current element to i+1; this skips the header so the next
                // pass moves past that element.
                i++;
            }
            i++;
        }
    }

    private void setText(String text, TextView tv) {
        tv.setText(text);
    }

    private void sortElementsAndAddSections() {
        // An empty list skips both steps, so addSections never reads index 0.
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
     * Margins are in dp, scaled by screen density and truncated. For example, 8 dp at density 2.75
     * gives 22 px. Nothing happens for other codes or without custom margins.
     */
    public void setMargins(View view, ArticleElement articleElement, int i) {
        if (articleElement.isCustomMargins()) {
            float f = mContext.getResources().getDisplayMetrics().density;
            if (i == 100) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.setMargins((int) (articleElement.getMarginStart() * f),
                        (int) (articleElement.getMarginTop() * f),
                        (int) (articleElement.getMarginEnd() * f),
                        (int) (articleElement.getMarginBottom() * f));
                view.setLayoutParams(layoutParams);
            } else if (i == 101) {
                LinearLayout.LayoutParams arrayList = (LinearLayout.LayoutParams) view.getLayoutParams();
                arrayList.setMargins((int) (articleElement.getMarginStart() * f),
                        (int) (articleElement.getMarginTop() * f),
                        (int) (articleElement.getMarginEnd() * f),
                        (int) (articleElement.getMarginBottom() * f));
                view.setLayoutParams(arrayList);
            } else if (i == 102) {
                // Code 102 casts to RecyclerView.LayoutParams, so the view must sit directly in
                // the RecyclerView.
                RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams2.setMargins((int) (articleElement.getMarginStart() * f),
                        (int) (articleElement.getMarginTop() * f),
                        (int) (articleElement.getMarginEnd() * f),
                        (int) (articleElement.getMarginBottom() * f));
                view.setLayoutParams(layoutParams2);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int i) {
        int itemViewType = mArticleElements.get(i).getType();
        // Headers only get their letter as text.
        if (itemViewType != 11) {
            if (itemViewType == 12) {
                setText(mArticleElements.get(i).getName(), holder.textView);
                return;
            } else return;
        }
        setText(mArticleElements.get(i).getName(), holder.textView);
        Context context = mContext;
        // Resolves the drawable by name on every bind. getIdentifier returns 0 when no drawable
        // has that name.
        int identifier = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + mArticleElements.get(i).getImg(), "id", mContext.getPackageName());
        RequestOptions.bitmapTransform(new RoundedCorners(20)).centerCrop();
        ((RequestBuilder) Glide.with(mContext).load(
                identifier).transform(
                new RoundedCorners(20))).into(
                holder.imageView);
        // Reads the position at click time rather than using i, so the extra follows the row after
        // items move.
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
        if (i == mArticleElements.size() - 1) {
            ConstraintLayout constraintLayout = holder.itemView.findViewById(R.id.layout_root);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            float f = mContext.getResources().getDisplayMetrics().density;
            int i2 = (int) (16.0f * f);
            layoutParams.setMargins(i2, i2, i2, (int) (32.0f * f));
            constraintLayout.setLayoutParams(layoutParams);
        } else {
            float f = mContext.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins((int) (16.0f * f), (int) (8.0f * f), (int) (16.0f * f), 0);
        }
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only type 11 gets the article link layout.
        if (viewType == 11) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_link_2, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_list, parent, false);
        }
        return new ArticleViewHolder(view);
    }

    public interface Callback {
        void scrollToElement(int i);
    }
}
