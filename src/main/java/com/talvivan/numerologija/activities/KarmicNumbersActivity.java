/*
 * Registers the pro-purchase launcher and then builds the article for the chosen header with
 * ArticleHelper. The article is shown through ArticleAdapter. The adapter calls back into this
 * screen to open the pro screen for a locked link, or to smooth-scroll to one of its positions.
 */
package com.talvivan.numerologija.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.article.ArticleAdapter;
import com.talvivan.numerologija.model.article.ArticleHelper;
import com.talvivan.numerologija.model.article.LinearLayoutManagerWithSmoothScroller;

import app.data.AppUtils;

/**
 * The karmic numbers article of the active profile: a header with the karmic lessons and debts
 * as tabs, and the open tab's texts below. The extra "selected_header" picks the opening tab: 6
 * the lessons; anything else, or none, the karmic debt.
 */
public class KarmicNumbersActivity extends BaseActivity implements ArticleAdapter.Callback {

    private RecyclerView recyclerView;
    private ActivityResultLauncher<Intent> proLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karmic_numbers);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.name_numbers_top_bar));

        // A purchase made for a locked link answers with "article_<src>": that article opens.
        proLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Cancelled purchases and results without data are ignored.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
            String request = result.getData().getStringExtra("activity_request");
            if (request != null && request.startsWith("article_")) {
                Intent intent = new Intent(this, CrystalActivity.class);
                // The prefix is removed, so a request "article_X" opens CrystalActivity for the
                // crystal name "X".
                intent.putExtra("intent_extra_crystal_name", request.substring("article_".length()));
                startActivity(intent);
            }
        });

        // When the extra is missing, the default opens the karmic debt tab.
        int selectedHeader = getIntent().getIntExtra("selected_header", ArticleHelper.TAB_KARMIC_DEBT_REQUEST);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        ArticleAdapter adapter = new ArticleAdapter(new ArticleHelper(this).buildKarmicArticle(selectedHeader), this);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onLockedArticleClicked(String src) {
        // The prefix tags the request, so the result callback can tell which locked article to
        // open after a purchase.
        AppUtils.openProActivity(this, "article_" + src, proLauncher);
    }

    @Override
    public void scrollToElement(int position) {
        // Smooth scrolling goes through LinearLayoutManagerWithSmoothScroller, the layout manager
        // set in onCreate.
        recyclerView.smoothScrollToPosition(position);
    }
}
