/*
 * Renders an article as a RecyclerView list of typed elements: getItemViewType hands each
 * element's type code to onCreateViewHolder, which inflates a layout for that code, and
 * onBindViewHolder then fills the views from the element's fields. Text, image and background
 * names are resolved to resource ids at run time. A karmic header element drives the list:
 * clicking one of its tabs records the choice in element 0, asks ArticleHelper for a rearranged
 * list, and swaps that list in with range notifications. Article links are locked unless the user
 * is subscribed or the link's src is on the free list, and locked taps are passed to the host
 * through Callback.
 */
package com.talvivan.numerologija.model.article;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.model.article.headerviews.KarmicHeaderViews;
import com.talvivan.numerologija.model.article.viewholders.ArticleViewHolder;

import app.data.LocalizedStrings;
import app.data.Prefs;
import app.data.ProfileManager;
import app.data.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {


    /**
     * Layout kinds for setMargins, which picks the LayoutParams class to cast to from them.
     * CONSTRAINT_LAYOUT is handled with RecyclerView.LayoutParams, so it suits a view whose parent
     * is the RecyclerView itself.
     */
    public static final int FRAME_LAYOUT = 100;
    public static final int LINEAR_LAYOUT = 101;
    public static final int CONSTRAINT_LAYOUT = 102;



    /**
     * View type codes. getItemViewType returns an element's getType() unchanged, so these values
     * are the RecyclerView view types. Codes with no case in onCreateViewHolder fall through to
     * the plain text layout: TEXT_TYPE, KARMIC_LESSONS_CALC_EXP, SPACE_TYPE and any unknown value.
     */
    public static final int COVER_IMAGE_TYPE = 1;
    public static final int SINGLE_IMAGE_TITLE_TYPE = 2;
    public static final int SECTION_TYPE = 3;
    public static final int TEXT_TYPE = 4;
    public static final int TEXT_IMAGE_TYPE = 5;
    public static final int TEXT_NOTE_TYPE = 6;
    public static final int CHAKRAS_TYPE = 7;
    public static final int THUMB_16_9_TYPE = 8;
    public static final int TITLE_TYPE = 9;
    public static final int ARTICLE_LINK_TYPE = 10;
    public static final int ARTICLE_LINK_TYPE_2 = 11;
    public static final int KARMIC_HEADER = 12;
    public static final int TITLE_TEXT_EXP = 13;
    public static final int KARMIC_LESSONS_CALC_EXP = 14;
    public static final int SPACE_TYPE = 15;

    /**
     * The previously selected header tab, and the current one. It starts at -1, before any tab has
     * been chosen. Each click moves the current value here, so ArticleHelper always receives the
     * pair (new, previous).
     */
    private int selectedHeaderView = -1;
    private int toBeSelectedHeaderView;
    /**
     * Set only when a KARMIC_HEADER holder is created. Header binds and tab clicks update these
     * shared views, not views looked up from the holder being bound.
     */
    private KarmicHeaderViews karmicHeaderViews;

    private List<ArticleElement> mArticleElements;
    private Context mContext;
    private Callback mCallback;
    /**
     * Created only in the KARMIC_HEADER branch of onCreateViewHolder. Header binding and tab
     * clicks depend on it, and RecyclerView always creates a holder before binding it.
     */
    private ArticleHelper articleHelper;

    private TextView title, note, infoText;
    /**
     * karmicLessonsTable is reassigned on every TITLE_TEXT_EXP bind, so it points at the table of
     * the most recently bound expandable item.
     */
    private View arrow, infoLayout, karmicLessonsTable;
    /**
     * Screen density, read once in the constructor. A dp value becomes pixels by multiplying and
     * truncating; for example, 16 dp at density 2.75 gives (int) 44.0 = 44 px.
     */
    private float dp;

    /**
     * src values of article links that open without a subscription. isArticleFree checks against
     * it.
     */
    private ArrayList<String> mFreeArticles;

    private ExpandableLayout expandableLayout;

    /**
     * Becomes true the first time a TEXT_TYPE element with custom margins is bound and never
     * resets. From then on, plain text items are given explicit 16/0/16/16 dp margins. Until then
     * they keep the margins from their layout file.
     */
    private boolean atLeastOneTextWithCustomMargins;

    /**
     * Each branch starts from a fixed angle, not the arrow's current rotation. Expanding runs 0 to
     * -180 degrees and collapsing runs -180 back to 0, each over 1250 ms, so a tap during a
     * running rotation makes the arrow jump to the start angle.
     */
    private void animateArrow(View arrow, boolean expanded) {
        if (expanded) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(arrow, "rotation", 0f, -180f);
            rotation.setDuration(1250);
            rotation.start();
        } else {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(arrow, "rotation", -180f, 0f);
            rotation.setDuration(1250);
            rotation.start();
        }
    }

    /**
     * Posts the expand and the arrow rotation 850 ms later, on the looper of the calling thread
     * (the main thread during binding). Any exception thrown inside the delayed block is caught
     * and ignored.
     */
    private void expandLayoutWithDelay(final ExpandableLayout layout, final View arrow){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    layout.expand();
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(arrow, "rotation", 0f, -180f);
                    rotation.setDuration(1250);
                    rotation.start();
                }catch(Exception e){

                }
            }
        }, 850);
    }



    /**
     * The list holds exactly one free src. Adding a src here unlocks links with that src in the
     * ARTICLE_LINK branches.
     */
    private void initFreeArticles(){
        mFreeArticles = new ArrayList<>();
        mFreeArticles.add("crystals_init_cleansing");
    }

    /**
     * Linear scan using String.equals. A null articleTitle matches nothing and returns false.
     */
    private boolean isArticleFree(String articleTitle){
        for (int i = 0; i < mFreeArticles.size(); i++){
            if (mFreeArticles.get(i).equals(articleTitle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only by setTextResourceEncoded, which fetches text through getString2 instead of the
     * usual resource lookup.
     */
    private LocalizedStrings mLocalizedStrings;

    /**
     * The listener captures type by value. Every click on headerLayout therefore selects the same
     * tab code, whichever holder the header is bound to later.
     */
    private void setKarmicHeaderClickListener(final View headerLayout, final int type, final KarmicHeaderViews karmicHeaderViews){
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Shifting before assigning keeps the previous tab. For example, with the current
                // tab at 3 and a click on tab 1, selectedHeaderView becomes 3 and
                // toBeSelectedHeaderView becomes 1. Clicking the same tab twice makes both values
                // equal.
                selectedHeaderView = toBeSelectedHeaderView;
                toBeSelectedHeaderView = type;



                // The choice is stored on element 0, which is read back when the header holder is
                // created and bound. This relies on the header element being at index 0.
                mArticleElements.get(0).setSelectedHeaderView(toBeSelectedHeaderView);


                articleHelper.setKarmicHeaderSelection(toBeSelectedHeaderView, selectedHeaderView,karmicHeaderViews);
                // A null result means the list stays as it is and no notification is sent; only
                // the header visuals changed above.
                ArticlesItemsListPosition articlesItemsListPosition = articleHelper.arrangeKarmicElements(mArticleElements, toBeSelectedHeaderView, selectedHeaderView);
                if (articlesItemsListPosition != null) {

                    // The old size must be read before mArticleElements is replaced, because both
                    // notify ranges start at the offset returned by arrangeKarmicElements. For
                    // example, 20 old items at offset 3 give 17 removed; 12 new items then give 9
                    // inserted from position 3.
                    int oldSize = mArticleElements.size();

                    // The new list must be in place before the notifications. RecyclerView reads
                    // getItemCount and binds the inserted positions from mArticleElements as soon
                    // as it handles them.
                    mArticleElements = articlesItemsListPosition.getList();
                    // Items before the offset keep their holders. Everything from the offset
                    // onward is reported as removed and then re-inserted as a block, not diffed
                    // item by item.
                    notifyItemRangeRemoved(articlesItemsListPosition.getOffset(), oldSize - articlesItemsListPosition.getOffset());
                    notifyItemRangeInserted(articlesItemsListPosition.getOffset(), mArticleElements.size() - articlesItemsListPosition.getOffset());


                }

            }
        });
    }



    /**
     * The adapter keeps the caller's list reference until a header click replaces it with the
     * helper's list. Density is cached here for the binding math that uses dp.
     */
    public ArticleAdapter(List<ArticleElement> articleElements, Context context) {
        mArticleElements = articleElements;
        mContext = context;
        mLocalizedStrings = new LocalizedStrings(mContext);
        dp = context.getResources().getDisplayMetrics().density;
        initFreeArticles();
    }

    /**
     * May return null; every call site in this adapter checks for null before using the callback.
     */
    public Callback getCallback() {
        return mCallback;
    }

    @Override
    public int getItemCount() {
        return mArticleElements.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mArticleElements.get(position).getType();
    }


    /**
     * Can be set at any time. Clicks read mCallback when they fire, not when they were bound.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Each case inflates with attachToRoot false, so RecyclerView attaches the view itself.
        // KARMIC_HEADER and TITLE_TEXT_EXP also do one-time setup here, which runs only when a new
        // holder is created and not when a holder is rebound.
        switch (viewType) {
            case COVER_IMAGE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_image, parent, false);
                break;
            case SINGLE_IMAGE_TITLE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_image, parent, false);
                break;
            case SECTION_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
                break;
            case TEXT_IMAGE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_text, parent, false);
                break;
            case TEXT_NOTE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
                break;
            case CHAKRAS_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chakras, parent, false);
                break;
            case THUMB_16_9_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb_cover_16_9, parent, false);
                break;
            case TITLE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
                break;
            case ARTICLE_LINK_TYPE_2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_link_2, parent, false);
                break;
            case ARTICLE_LINK_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_link, parent, false);
                break;
            case KARMIC_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_karmic_header, parent, false);
                // A fresh helper and a fresh KarmicHeaderViews replace any earlier ones each time
                // a header holder is created. Clicks wired below update this latest pair.
                articleHelper = new ArticleHelper(mContext);
                karmicHeaderViews = new KarmicHeaderViews(view);
                articleHelper.setKarmicHeaderViews(karmicHeaderViews);
                // The initial tab comes from element 0. selectedHeaderView is still -1 on first
                // creation, so the helper gets a "no previous tab" pair.
                toBeSelectedHeaderView = mArticleElements.get(0).getSelectedHeaderView();
                articleHelper.setKarmicHeaderSelection(toBeSelectedHeaderView, selectedHeaderView, karmicHeaderViews);
                // Each header layout is tied to a fixed type code: 6 for the lessons layout, and
                // either 8 for the combined debt layout or 1 to 5 for the five separate debt
                // layouts. Which set is wired depends on whether the active profile
                // has any karmic debt (hasKarmicDebt).
                setKarmicHeaderClickListener(karmicHeaderViews.getKarmicLessonsLayout(), ArticleHelper.TAB_KARMIC_LESSONS, karmicHeaderViews);

                // The active profile is read only when a holder is created. Which debt layouts are
                // clickable does not change on later binds of the same holder.
                if (!ProfileManager.getInstance(mContext).getActiveProfile().hasKarmicDebt()) {
                    setKarmicHeaderClickListener(karmicHeaderViews.getKarmicDebtLayout(), ArticleHelper.TAB_KARMIC_DEBT, karmicHeaderViews);
                } else {
                    setKarmicHeaderClickListener(karmicHeaderViews.getDebtSolrotecLayout2(), 1, karmicHeaderViews);
                    setKarmicHeaderClickListener(karmicHeaderViews.getDebtExpressionLayout2(), 2, karmicHeaderViews);
                    setKarmicHeaderClickListener(karmicHeaderViews.getDebtSoulLayout2(), 3, karmicHeaderViews);
                    setKarmicHeaderClickListener(karmicHeaderViews.getDebtPersonalityLayout2(), 4, karmicHeaderViews);
                    setKarmicHeaderClickListener(karmicHeaderViews.getDebtDayOfBirthLayout2(), 5, karmicHeaderViews);
                }


                break;
            case TITLE_TEXT_EXP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_expandable, parent, false);

                // Index 2 is checked no matter which position the holder is for, so the list must
                // hold at least three elements when this view type is first created. The table's
                // contents are filled only here, at creation.
                if (mArticleElements.get(2).isKarmicLessonsTable()) {
                    view.findViewById(R.id.karmic_lessons_table).setVisibility(View.VISIBLE);

                    // Entry i fills the view lesson_txt_(i+1). For example, counts {2, 0, 1} show
                    // "2", "-" and "1" in lesson_txt_1 to lesson_txt_3. Ids that do not resolve to
                    // a view in this layout are skipped.
                    int[] lessons = ProfileManager.getInstance(mContext).getActiveProfile().getLetterCounts();
                    if (lessons != null) {
                        for (int i = 0; i < lessons.length; i++) {
                            // The name is fully qualified, so getIdentifier takes the type from
                            // the "id/" part of the name.
                            String name = mContext.getPackageName() + ":id/" + "lesson_txt_" + String.valueOf(i + 1);
                            int resID = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
                            TextView lessonText = view.findViewById(resID);
                            if (lessonText != null) {
                                if (lessons[i] != 0) {
                                    lessonText.setText(String.valueOf(lessons[i]));
                                } else {
                                    lessonText.setText("-");
                                }
                            }
                        }
                    }
                }
                break;





            // TEXT_TYPE, SPACE_TYPE, KARMIC_LESSONS_CALC_EXP and unknown codes all use the plain
            // text layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        }

        return new ArticleViewHolder(view);
    }

    public void refreshLockedItems(){
    }

    /**
     * Does nothing unless the element has custom margins. The layout code must match the class of
     * the view's current LayoutParams, or the cast throws ClassCastException. An unknown layout
     * code changes nothing. Each margin is a dp value multiplied by density and truncated; for
     * example, a top margin of 8 at density 2.0 gives 16 px.
     */
    public void setMargins(View view, ArticleElement articleElement, int layout) {
        if (articleElement.isCustomMargins()) {
            float density = mContext.getResources().getDisplayMetrics().density;
            if (layout == FRAME_LAYOUT) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(
                        (int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(params);
            } else if (layout == LINEAR_LAYOUT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(
                        (int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(params);
            }else if (layout == CONSTRAINT_LAYOUT){
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.setMargins(
                        (int) (articleElement.getMarginStart() * density),
                        (int) (articleElement.getMarginTop() * density),
                        (int) (articleElement.getMarginEnd() * density),
                        (int) (articleElement.getMarginBottom() * density));
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        // Each branch reads fields from the element at this position. Views are changed on both
        // sides of each condition where a recycled holder could carry state from an earlier
        // element.
        int type = mArticleElements.get(position).getType();

        switch (type) {
            case COVER_IMAGE_TYPE:
                setImageResource(mArticleElements.get(position).getImg(), holder.imageView);
                break;
            case SINGLE_IMAGE_TITLE_TYPE:
                setImageResource(mArticleElements.get(position).getImg(), holder.imageView);
                setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                break;
            case SECTION_TYPE:
                TextView icon = holder.itemView.findViewById(R.id.icon_text);
                // Either the image or the icon text is shown, and the other is hidden. This keeps
                // a recycled section from showing both.
                if (mArticleElements.get(position).getImg() != null) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    setImageResource(mArticleElements.get(position).getImg(), holder.imageView);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    icon.setText(mArticleElements.get(position).getIconText());
                }
                setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                // The section's image background is set only together with the text background.
                // Both depend on getBackground being non-null.
                if (mArticleElements.get(position).getBackground() != null) {
                    int resID = mContext.getResources().getIdentifier(mArticleElements.get(position).getBackground() , "drawable", mContext.getPackageName());
                    holder.textView.setBackgroundResource(resID);

                    int resID2 = mContext.getResources().getIdentifier(mArticleElements.get(position).getSectionBackground() , "drawable", mContext.getPackageName());
                    holder.imageView.setBackgroundResource(resID2);
                }
                break;
            case TITLE_TYPE:
                setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                break;
            case TEXT_TYPE:
                // The isTextNotEncoded flag chooses between the normal string lookup and
                // mLocalizedStrings.getString2. The same choice is repeated in the TEXT_IMAGE,
                // TITLE_TEXT_EXP and TEXT_NOTE branches.
                if (mArticleElements.get(position).isTextNotEncoded()) {
                    setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                } else {
                    setTextResourceEncoded(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                }

                // Plain, unless italic: a recycled holder may have shown an italic text.
                holder.textView.setTypeface(null, Typeface.NORMAL);
                if (mArticleElements.get(position).getTextStyle() != null) {
                    if (mArticleElements.get(position).getTextStyle().equals("italic")) {
                        holder.textView.setTypeface(null, Typeface.ITALIC);
                    }
                }

                // The start margin moves from the text view to the item itself; the text view's
                // start is forced to 0 and the item gets only a start margin. For example,
                // marginStart 24 at density 2.0 gives the item a 48 px start margin.
                if (mArticleElements.get(position).isCustomMargins()) {
                    atLeastOneTextWithCustomMargins = true;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.textView.getLayoutParams();
                    params.setMargins(
                            (int) (0  * dp),
                            (int) (mArticleElements.get(position).getMarginTop() * dp),
                            (int) (mArticleElements.get(position).getMarginEnd() * dp),
                            (int) (mArticleElements.get(position).getMarginBottom() * dp));

                    RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    itemParams.setMargins(
                            (int) (mArticleElements.get(position).getMarginStart() * dp),
                            (int) (0 * dp),
                            (int) (0 * dp),
                            (int) (0 * dp)
                    );
                } else {
                    // Once any custom-margin text has been bound, plain text items get fixed
                    // margins. A recycled holder then does not keep another element's custom
                    // values.
                    if (atLeastOneTextWithCustomMargins) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.textView.getLayoutParams();
                        params.setMargins(
                                (int) (16  * dp),
                                (int) (0 * dp),
                                (int) (16 * dp),
                                (int) (16 * dp));
                    }
                }

                break;
            case TEXT_IMAGE_TYPE:
                if (mArticleElements.get(position).getImg() != null) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    setImageResource(mArticleElements.get(position).getImg(), holder.imageView);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }
                if (mArticleElements.get(position).isTextNotEncoded()) {
                    setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                } else {
                    setTextResourceEncoded(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                }
                if (mArticleElements.get(position).getBackground() != null) {
                    LinearLayout root = holder.itemView.findViewById(R.id.root_layout);
                    int resID = mContext.getResources().getIdentifier(mArticleElements.get(position).getBackground() , "drawable", mContext.getPackageName());
                    root.setBackgroundResource(resID);
                }
                break;
            case SPACE_TYPE:
                // A height of 0 keeps the inflated layout's height. Otherwise the height is in dp;
                // for example, 12 at density 3.0 gives 36 px. The local dp here holds the same
                // value as the field.
                if (mArticleElements.get(position).getHeight() != 0) {
                    float dp = mContext.getResources().getDisplayMetrics().density;
                    int width = holder.itemView.getWidth();
                    holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (mArticleElements.get(position).getHeight() * dp)));
                }
                break;
            case KARMIC_HEADER:
                // Re-applies the selection stored on the element to the shared header views.
                // selectedHeaderView is left unchanged.
                toBeSelectedHeaderView = mArticleElements.get(position).getSelectedHeaderView();
                articleHelper.setKarmicHeaderSelection(toBeSelectedHeaderView, selectedHeaderView, karmicHeaderViews);
                break;
            case TITLE_TEXT_EXP:

                karmicLessonsTable = holder.itemView.findViewById(R.id.karmic_lessons_table);

                TextView title = holder.itemView.findViewById(R.id.info_title);
                TextView info = holder.itemView.findViewById(R.id.info_text);
                TextView note = holder.itemView.findViewById(R.id.note_text);
                ExpandableLayout expandLayout = holder.itemView.findViewById(R.id.expand_layout);
                View arrow = holder.itemView.findViewById(R.id.arrow);
                View infoLayout = holder.itemView.findViewById(R.id.info_layout);

                setTextResource(mArticleElements.get(position).getTitle(), title, mArticleElements.get(position).getTextArgument());
                if (mArticleElements.get(position).isTextNotEncoded()) {
                    setTextResource(mArticleElements.get(position).getTxt(), info, mArticleElements.get(position).getTextArgument());
                } else {
                    setTextResourceEncoded(mArticleElements.get(position).getTxt(), info, mArticleElements.get(position).getTextArgument());
                }
                if (mArticleElements.get(position).getNote() != null) {
                    note.setVisibility(View.VISIBLE);
                    setTextResource(mArticleElements.get(position).getNote(), note, mArticleElements.get(position).getTextArgument());
                } else {
                    note.setVisibility(View.GONE);
                }

                // A recycled holder may still show another section's state, so the stored one is
                // applied at once.
                expandLayout.setExpanded(mArticleElements.get(position).isExpanded(), false);
                arrow.setRotation(mArticleElements.get(position).isExpanded() ? -180f : 0f);

                // A stored true flag causes one delayed auto-expand. The flag is cleared and the
                // element marked expanded in the same step, so later binds and later openings only
                // restore the state.
                if (mArticleElements.get(position).getPreferencesValue() != null) {
                    if (Prefs.getBoolean(mContext, mArticleElements.get(position).getPreferencesValue())) {

                        expandLayoutWithDelay(expandLayout, arrow);

                        mArticleElements.get(position).setExpanded(true);
                        Prefs.setBoolean(mContext, mArticleElements.get(position).getPreferencesValue(), false);
                    }
                }

                if (mArticleElements.get(position).isKarmicLessonsTable()) {
                    karmicLessonsTable.setVisibility(View.VISIBLE);
                } else {
                    karmicLessonsTable.setVisibility(View.GONE);
                }

                // The position is looked up when the click happens, because header tab clicks can
                // shift items after binding. The expanded state and the arrow direction are read
                // after the toggle call, so both follow the new state.
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (expandLayout.isExpanded()) {
                            expandLayout.collapse(true);
                        } else {
                            expandLayout.expand(true);
                        }
                        mArticleElements.get(holder.getAdapterPosition()).setExpanded(expandLayout.isExpanded());
                        animateArrow(arrow, expandLayout.isExpanded());
                    }
                });



                break;



            case TEXT_NOTE_TYPE:
                if (mArticleElements.get(position).getBackground() != null) {
                    int resID = mContext.getResources().getIdentifier(mArticleElements.get(position).getBackground() , "drawable", mContext.getPackageName());
                    holder.textView.setBackgroundResource(resID);
                }
                if (mArticleElements.get(position).isTextNotEncoded()) {
                    setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                } else {
                    setTextResourceEncoded(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                }
                // Both the tap and the autoscroll look for the first SINGLE_IMAGE_TITLE_TYPE
                // element and pass its position to the callback. If there is no such element, or
                // the callback is null, nothing happens.
                if (mArticleElements.get(position).isTapAndScrollToFirstSection()) {
                    FrameLayout layout = holder.itemView.findViewById(R.id.note_layout);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < mArticleElements.size(); i++) {
                                if (mArticleElements.get(i).getType() == SINGLE_IMAGE_TITLE_TYPE) {
                                    if (mCallback != null) {
                                        mCallback.scrollToElement(i);
                                    }
                                    break;
                                }
                            }
                        }
                    });

                    // This runs during binding, so the scroll is requested every time this note is
                    // bound, including when it scrolls back into view.
                    if (mArticleElements.get(position).isAutoscroll()) {
                        for (int i = 0; i < mArticleElements.size(); i++) {
                            if (mArticleElements.get(i).getType() == SINGLE_IMAGE_TITLE_TYPE) {
                                if (mCallback != null) {
                                    mCallback.scrollToElement(i);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case CHAKRAS_TYPE:
                setTextResourceEncoded(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                // Each comma-separated value N must name both views chakra_N and chakra_N_N in the
                // chakras layout. Those views are looked up and used without a null check.
                ArrayList<String> chakras = AppUtils.splitToList(mArticleElements.get(position).getChakra(), ",");
                for (int i = 0; i < chakras.size(); i++){

                    String name = mContext.getPackageName() + ":id/" + "chakra_" + chakras.get(i);
                    final int resID = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
                    final View chakraView = holder.itemView.findViewById(resID);
                    chakraView.setVisibility(View.VISIBLE);
                    chakraView.clearAnimation();


                    // Starts are staggered by list index: the first chakra animates at once, the
                    // second after 500 ms, the third after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scaleupandfade4);
                            chakraView.startAnimation(anim);
                        }
                    }, i * 500);



                    // numberName is built from the fully qualified name, so it reads
                    // "<package>:id/chakra_X_X".
                    String numberName = name + "_" + chakras.get(i);
                    int numberId = mContext.getResources().getIdentifier(numberName, "id", mContext.getPackageName());
                    View chakraNumber = holder.itemView.findViewById(numberId);
                    chakraNumber.setVisibility(View.VISIBLE);

                }
                break;
            case THUMB_16_9_TYPE:
                setImageResource(mArticleElements.get(position).getImg(), holder.imageView);
                break;

            case ARTICLE_LINK_TYPE:
            case ARTICLE_LINK_TYPE_2:

                View lockView = holder.itemView.findViewById(R.id.lock);
                // A link is open if the user holds the subscription or its src is on the free
                // list. Both paths set the lock's visibility and a new click listener, replacing
                // whatever a recycled holder had.
                if (Prefs.isProSubscribed(mContext) || isArticleFree(mArticleElements.get(position).getSrc())) {
                    lockView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CrystalActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it
                            // is not an Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("intent_extra_crystal_name", mArticleElements.get(holder.getAdapterPosition()).getSrc());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    lockView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onLockedArticleClicked(mArticleElements.get(holder.getAdapterPosition()).getSrc());
                            }
                        }
                    });

                }

                // A string resource name takes precedence. Without one, the element's plain name
                // is shown as is.
                if (mArticleElements.get(position).getTxt() != null){
                    setTextResource(mArticleElements.get(position).getTxt(), holder.textView, mArticleElements.get(position).getTextArgument());
                } else {
                    setText(mArticleElements.get(position).getName(), holder.textView);
                }

                String imgName = ":drawable/" + mArticleElements.get(position).getImg();
                int imgResID =  mContext.getResources().getIdentifier(mContext.getPackageName() + imgName, "id", mContext.getPackageName());

                // The corner radius is 10 dp converted to pixels; for example, 30 px at density
                // 3.0.
                RoundedCorners roundedCorners = new RoundedCorners((int) (10 * dp));


                Glide.with(mContext)
                        .load(imgResID)
                        .transform(roundedCorners)
                        .into(holder.imageView);


                if (mArticleElements.get(position).getBackground() != null){
                    int resID2 = mContext.getResources().getIdentifier(mArticleElements.get(position).getBackground(), "drawable", mContext.getPackageName());
                    holder.itemView.setBackgroundResource(resID2);
                }

                break;


        }
    }

    /**
     * The qualified ":drawable/" name fixes the type, so the "id" argument does not decide the
     * lookup. An unknown name resolves to 0.
     */
    private void setImageResource(String resource, ImageView imageView){
        String imgName = ":drawable/" + resource;
        int imgResID =  mContext.getResources().getIdentifier(mContext.getPackageName() + imgName, "id", mContext.getPackageName());
        imageView.setImageResource(imgResID);
    }
    private void setText(String text, TextView textView){
        textView.setText(text);
    }

    /**
     * The text goes through mLocalizedStrings.getString2 instead of the plain resource lookup. A
     * non-null arg is appended after a single space. A null resource leaves the view's current
     * text as is.
     */
    private void setTextResourceEncoded(String resource, TextView textView, String arg){
        if (resource != null) {
            String resourceName = ":string/" + resource;
            // As in the other lookups, the qualified ":string/" part fixes the resource type.
            int resId = mContext.getResources().getIdentifier(mContext.getPackageName() + resourceName, "id", mContext.getPackageName());

            textView.setText(mLocalizedStrings.getString2(resId));

            if (arg != null) {
                textView.setText(textView.getText() + " " + arg);
            }
        }
    }

    /**
     * The normal resource counterpart of setTextResourceEncoded: textView.setText(int) resolves
     * the id through the app's resources. A null resource leaves the current text unchanged. A
     * non-null arg is appended after one space; for example, a string "Number" with arg "7" shows
     * "Number 7".
     */
    private void setTextResource(String resource, TextView textView, String arg){
        if (resource != null) {
            String resourceName = ":string/" + resource;
            int resId = mContext.getResources().getIdentifier(mContext.getPackageName() + resourceName, "id", mContext.getPackageName());

            textView.setText(resId);

            if (arg != null) {
                textView.setText(textView.getText() + " " + arg);
            }
        }
    }



    /**
     * This is implemented by the host screen. onLockedArticleClicked receives the src of a locked
     * link, and scrollToElement receives an adapter position.
     */
    public interface Callback {
        void onLockedArticleClicked(String src);
        /**
         * The position indexes the current mArticleElements. This adapter passes the first
         * SINGLE_IMAGE_TITLE_TYPE element it finds.
         */
        void scrollToElement(int position);
    }
}
