/*
 * Serves both the news list and the articles list, chosen by a type stored in the arguments by the
 * matching factory method. onCreateView reads that type and builds the matching adapter from
 * NewsRepository. onViewCreated then sets the toolbar title for that type and attaches a vertical
 * layout manager and the adapter. Because the adapter is built in one callback and attached in the
 * next, the two must run in that order.
 */
package com.ib.xmlshop.fragments.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.ArticlesAdapter;
import com.ib.xmlshop.adapters.NewsAdapter;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.News;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.fragments.BaseFragment;

import java.util.List;

import timber.log.Timber;

public class NewsListFragment extends BaseFragment {

    /**
     * Argument key whose value is TYPE_NEWS or TYPE_ARTICLE.
     */
    private final static String TYPE = "NEWS_TYPE";
    private final static String TYPE_ARTICLE = "TYPE_ARTICLE";
    private final static String TYPE_NEWS = "TYPE_NEWS";

    private RecyclerView rvNews;
    /**
     * Built in onCreateView and attached in onViewCreated; cleared again in onDestroyView.
     */
    private RecyclerView.Adapter adapter;
    private String listType;

    public static NewsListFragment newInstanceNews() {
        Bundle args = new Bundle();
        args.putString(TYPE, TYPE_NEWS);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsListFragment newInstanceArticles() {
        Bundle args = new Bundle();
        args.putString(TYPE, TYPE_ARTICLE);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);

        rvNews = (RecyclerView) v.findViewById(R.id.rv_news);
        rvNews.addOnScrollListener(getRvScrollListener());

        // Any value other than TYPE_NEWS selects the article list, including a missing one, which
        // getString returns as null.
        listType = getArguments().getString(TYPE);
        if (TYPE_NEWS.equals(listType)) {
            List<News> newses = NewsRepository.getAllNews();
            adapter = new NewsAdapter(getActivity(), newses);
        } else {
            List<Article> articles = NewsRepository.getAllArticles();
            // Logs every article at verbose level before the adapter is built.
            for (Article art: articles) {
                Timber.v("art: " + art);
            }
            adapter = new ArticlesAdapter(getActivity(), articles);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideShareToolbarIcon();
        // The title follows the listType read in onCreateView, so it always matches the adapter's
        // content.
        if (TYPE_NEWS.equals(listType)) {
            setToolbarTitle(SettingsProvider.getInstance().getNewsItemTitle());
        } else {
            setToolbarTitle(SettingsProvider.getInstance().getArticlesTitle());
        }

        rvNews.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvNews.setHasFixedSize(true);
        rvNews.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter is dropped with the view and rebuilt in the next onCreateView.
        rvNews = null;
        adapter = null;
        super.onDestroyView();
    }
}
