/*
 * Shows one article, loaded by the name given to newInstance, in a RecyclerView whose adapter
 * reports back through ArticleAdapter.Callback. A tap on a locked link goes to
 * AppUtils.openProActivity with the request "article_<src>" and the launcher registered in
 * onCreate. A successful result carrying that request starts CrystalActivity for the linked
 * article. On every resume the adapter redraws its rows, and scroll requests from the adapter move
 * the list smoothly.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.model.article.ArticleAdapter;
import com.talvivan.numerologija.model.article.ArticleHelper;
import com.talvivan.numerologija.model.article.LinearLayoutManagerWithSmoothScroller;

import app.data.AppUtils;

/**
 * The article of one crystal (or any article of assets/articles.json) as a list of rows. A locked
 * link goes to the pro screen; when the purchase comes back, the linked article opens.
 */
public class CrystalFragment extends Fragment implements ArticleAdapter.Callback {

    /**
     * Bundle key for the article name; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_CRYSTAL_NAME = "crystal_name";
    /**
     * Marks a pro request as coming from an article link; whatever follows the prefix is the
     * link's src.
     */
    private static final String ARTICLE_REQUEST_PREFIX = "article_";

    private String crystalName;
    private RecyclerView recyclerView;
    private ArticleAdapter adapter;
    private ActivityResultLauncher<Intent> proLauncher;

    /**
     * The system recreates fragments with this constructor, so the name must come from the saved
     * arguments and not from a constructor parameter.
     */
    public CrystalFragment() {
        // Required empty public constructor.
    }

    public static CrystalFragment newInstance(String crystalName) {
        Bundle args = new Bundle();
        args.putString(ARG_CRYSTAL_NAME, crystalName);
        CrystalFragment fragment = new CrystalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set, and loadArticle then receives a null name.
            crystalName = getArguments().getString(ARG_CRYSTAL_NAME);
        }
        // A purchase made for a locked link answers with "article_<src>": that article opens.
        proLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The launcher is registered in onCreate because the result API requires
                        // registration before the fragment starts. A cancelled purchase or a
                        // result with no data opens nothing.
                        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                        String request = result.getData().getStringExtra("activity_request");
                        // The context is checked because the result can arrive after the fragment
                        // has been detached. A request without the prefix comes from some other
                        // screen and is ignored.
                        if (request != null && request.startsWith(ARTICLE_REQUEST_PREFIX) && getContext() != null) {
                            Intent intent = new Intent(getContext(), CrystalActivity.class);
                            // Example: the request "article_rose" gives substring(8), which is
                            // "rose", and that is the name CrystalActivity receives.
                            intent.putExtra("intent_extra_crystal_name", request.substring(ARTICLE_REQUEST_PREFIX.length()));
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crystal, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
        // The article is loaded each time the view is created, so a recreated view reads it again.
        adapter = new ArticleAdapter(ArticleHelper.loadArticle(getContext(), crystalName), getActivity());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subscription bought meanwhile unlocks the links.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockedArticleClicked(String src) {
        // The prefix lets the result callback in onCreate recognize an article purchase and
        // recover src from the request.
        AppUtils.openProActivity(getActivity(), ARTICLE_REQUEST_PREFIX + src, proLauncher);
    }

    @Override
    public void scrollToElement(int position) {
        // Ignored while there is no view.
        if (recyclerView != null) recyclerView.smoothScrollToPosition(position);
    }
}
