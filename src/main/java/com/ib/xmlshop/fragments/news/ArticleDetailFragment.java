/*
 * Shows one article, chosen by the id in the fragment arguments: its title, its HTML content in a
 * WebView and a list of recommended categories or offers. onCreateView loads the article from
 * NewsRepository unless both the id and the article are already held, binds the views and renders
 * the content behind a prepended stylesheet. onViewCreated then sets the toolbar title, builds the
 * recommendations and records a view event. initLinksList picks the categories or offers path from
 * the article's linked type. Both paths split the linked field into pipe-separated ids and hide
 * the whole section when nothing usable results.
 */
package com.ib.xmlshop.fragments.news;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.NewsLinkedCategoriesAdapter;
import com.ib.xmlshop.adapters.RecOffersAdapter;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ArticleDetailFragment extends BaseFragment {

    /**
     * The id and the article outlive the view because onDestroyView clears only view references,
     * so a re-created view reuses the loaded article.
     */
    private Long articleId;
    private TextView tvTitle;
    private TextView tvDate;
    private WebView webView;
    private Article article;

    private LinearLayout llNewsLinksContainer;
    private TextView tvNewsLinksTitle;
    private RecyclerView rvNewsLinksList;

    private AnaliticManager analiticManager = new AnaliticManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        if (articleId == null || article == null) {
            // Bundle.getLong yields 0 for an absent key, so a missing id turns into a lookup of 0.
            articleId = getArguments().getLong("articleId");
            article = NewsRepository.getArticlesById(articleId);
        }

        tvTitle = (TextView) view.findViewById(R.id.tv_fragment_news_title);
        tvDate = (TextView) view.findViewById(R.id.tv_fragment_news_date);
        webView = (WebView) view.findViewById(R.id.web_view);
        llNewsLinksContainer = (LinearLayout) view.findViewById(R.id.ll_news_links_list_container);
        tvNewsLinksTitle = (TextView) view.findViewById(R.id.tv_news_links_list_title);
        rvNewsLinksList = (RecyclerView) view.findViewById(R.id.rv_news_links_list);

        hideShareToolbarIcon();
        hideChatButton();
        setToolbarBackNavigation();

        // With no article, the title and WebView stay as inflated, and initLinksList later hides
        // the recommendations.
        if (article != null) {
            tvTitle.setText(article.getTitle());

            // Articles show no date, so the date view is hidden rather than left blank.
            tvDate.setVisibility(View.GONE);

            webView.getSettings().setJavaScriptEnabled(true);

            // Inline CSS placed before the content: dark body text, muted headings, full-width
            // content, iframes, images and tables, and alternating table row backgrounds.
            String styles = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<style>\n" +
                "html{" +
                "color: RGBA(0,0,0,.87); " +
                "padding: 0px; " +
                "font-family: 'Roboto', sans-serif;" +
                "}\n" +
                "h1, h2, h3, h4, h5, h6{" +
                "color: RGBA(0,0,0,.54);" +
                "font-weight: normal" +
                "}\n" +
                ".content, iframe, img, table\n" +
                "{\n" +
                "width: 100%;\n" +
                "}\n" +
                "table {\n" +
                "background-color:" +" #FFFFFF;\n" +
                "border:0px solid #999999;\n" +
                "border-spacing: 0px; / cellspacing /\n" +
                "}\n" +
                "table th{background: silver;}\n" +
                "table tr:nth-of-type(odd){background: #F0F0F0;}\n" +
                "table tr:nth-of-type(even){background: #FFFFFF;}\n" +
                "table tr>td:first-of-type{padding: 5px;}\n" +
                "</style>";
            String myHtmlString = styles + article.getContent();

            // Starts empty so that loadData still receives a value if encoding fails; every Java
            // platform must support UTF-8, so the catch is not expected to run.
            String encodedHtml = "";

            try {
                // Base64 lets loadData take the markup without the percent-escaping that a plain
                // data URL needs for characters such as # and %.
                encodedHtml = Base64.encodeToString(myHtmlString.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar shows a title from settings, not the article's own title.
        setToolbarTitle(SettingsProvider.getInstance().getArticleTitle());
        initLinksList();
        // articleId is assigned in onCreateView, which runs before this, so it is non-null here.
        analiticManager.registerViewArticleEvent(articleId.toString());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only "category" and "item" produce a list; any other linked type, including null, hides the
     * container.
     */
    public void initLinksList() {
        if (article == null) {
            llNewsLinksContainer.setVisibility(View.GONE);
            return;
        }

        if ("category".equals(article.getLinkedType())) {
            tvNewsLinksTitle.setText("Рекомендуем:"); // TODO in resources

            initCategoriesList();
        } else if ("item".equals(article.getLinkedType())) {
            tvNewsLinksTitle.setText("Рекомендуем:"); // TODO in resources

            initOfferList();
        } else {
            llNewsLinksContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds category rows from the linked field. For "12| 7||x" the split gives "12", " 7", ""
     * and "x": 12 and 7 (after trim) are looked up, the empty token is skipped, and x fails to
     * parse and is only logged. A token that is exactly "all" hides the section at once and
     * discards any ids already collected.
     */
    public void initCategoriesList() {
        Timber.v("initCategoriesList");

        List<Category> categories = new ArrayList<>();

        String linked = article.getLinked();
        // The pattern [|] matches a literal pipe; a bare | would be an empty alternation and would
        // split between every character.
        String[] ids = linked.split("[|]");

        // Length is 0 only when linked is made up solely of pipes, such as "||", because split
        // drops trailing empty tokens; an empty string still yields one empty token.
        if (ids.length > 0) {
            for (String idStr : ids) {
                Timber.v("idStr: " + idStr);
                if ("all".equals(idStr)) {
                    llNewsLinksContainer.setVisibility(View.GONE);
                    return;
                }

                if (idStr != null && !idStr.isEmpty()) {
                    try {
                        Long catId = Long.valueOf(idStr.trim());
                        // Ids that have no stored category are dropped silently.
                        Category category = CategoriesRepository.getCategoryById(catId);
                        if (category != null) {
                            categories.add(category);
                        }
                    } catch (NumberFormatException e) {
                        Timber.e(e);
                    }
                }
            }
        }

        if (categories.isEmpty()) {
            llNewsLinksContainer.setVisibility(View.GONE);
            return;
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Auto-measure sizes the list to its items, and turning off nested scrolling stops the
        // list from taking scroll gestures itself.
        layoutManager.setAutoMeasureEnabled(true);

        RecyclerView.Adapter adapter = new NewsLinkedCategoriesAdapter(getActivity(), categories);

        rvNewsLinksList.setLayoutManager(layoutManager);
        rvNewsLinksList.setAdapter(adapter);

        rvNewsLinksList.setHasFixedSize(true);
        rvNewsLinksList.setNestedScrollingEnabled(false);
    }


    /**
     * Uses the same token rules as initCategoriesList, except that ids stay strings: each token is
     * trimmed and passed to OfferRepository without parsing, so a token such as x is looked up
     * instead of being rejected.
     */
    public void initOfferList() {
        Timber.v("initOfferList");

        List<Offer> offers = new ArrayList<>();

        String linked = article.getLinked();
        String[] ids = linked.split("[|]");

        if (ids.length > 0) {
            for (String idStr : ids) {
                Timber.v("idStr: " + idStr);
                if ("all".equals(idStr)) {
                    llNewsLinksContainer.setVisibility(View.GONE);
                    return;
                }

                if (idStr != null && !idStr.isEmpty()) {
                    try {
                        String offerId = idStr.trim();
                        Offer offer = OfferRepository.getOfferById(offerId);
                        if (offer != null) {
                            offers.add(offer);
                        }
                    } catch (NumberFormatException e) {
                        Timber.e(e);
                    }
                }
            }
        }

        if (offers.isEmpty()) {
            llNewsLinksContainer.setVisibility(View.GONE);
            return;
        }

        int orientation = this.getResources().getConfiguration().orientation;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);

        RecyclerView.Adapter adapter = new RecOffersAdapter(getActivity(), offers, orientation, null);

        rvNewsLinksList.setLayoutManager(layoutManager);
        rvNewsLinksList.setAdapter(adapter);

        rvNewsLinksList.setHasFixedSize(true);
        rvNewsLinksList.setNestedScrollingEnabled(false);
    }


    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not hold the detached layout and WebView.
        tvTitle = null;
        tvDate = null;
        webView = null;

        llNewsLinksContainer = null;
        tvNewsLinksTitle = null;
        rvNewsLinksList = null;
        super.onDestroyView();
    }

}
