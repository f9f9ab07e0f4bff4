/*
 * Builds the list named by newInstance's argument. ArticleHelper.loadList returns the entries,
 * each entry's name is replaced in place by the text of the string resource it names, and
 * ArticleListAdapter shows the result. The shown name and the sort name both get that text, so the
 * order follows the visible words and not the resource keys.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.article.ArticleHelper;
import com.talvivan.numerologija.model.article.ArticleListAdapter;
import com.talvivan.numerologija.model.article.ArticleListElement;

import java.util.List;

/**
 * A list of assets/articles.json (the crystals) in alphabetical order under letter headers. Each
 * row's name is the text of its string resource; a tap opens the row's article.
 */
public class CrystalsListFragment extends Fragment {

    private static final String ARG_LIST_NAME = "list_name";

    private String listName;

    public CrystalsListFragment() {
        // Required empty public constructor.
    }

    public static CrystalsListFragment newInstance(String listName) {
        Bundle args = new Bundle();
        args.putString(ARG_LIST_NAME, listName);
        CrystalsListFragment fragment = new CrystalsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Null when no arguments were given, and loadList then receives a null name.
            listName = getArguments().getString(ARG_LIST_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crystals_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<ArticleListElement> elements = ArticleHelper.loadList(getContext(), listName);
        for (ArticleListElement element : elements) {
            // The file names the string resource; a name with no resource is shown as it is.
            int id = element.getName() == null ? 0
                    : getResources().getIdentifier(element.getName(), "string", requireContext().getPackageName());
            // getIdentifier returns 0 when no string resource has that name. Example: a name
            // "quartz" that has a string resource shows the resource's text, and one without a
            // resource stays "quartz".
            String text = id != 0 ? getString(id) : element.getName();
            // Empty resource text also falls back to the raw name; String.valueOf turns a null
            // name into the text "null" rather than leaving null.
            if (text == null || text.isEmpty()) text = String.valueOf(element.getName());
            // The element is changed in place, so from here on it holds the display text and no
            // longer the resource key.
            element.setName(text);
            element.setSortName(text);
        }
        recyclerView.setAdapter(new ArticleListAdapter(elements, getActivity()));
        return view;
    }
}
