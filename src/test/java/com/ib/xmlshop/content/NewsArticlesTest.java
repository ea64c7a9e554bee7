/*
 * Tests the news and article lists opened from the drawer: their unread badges, row order and
 * texts, and the detail screen's title, date, HTML body and block of linked offers or categories.
 * The links resolve against offers held by OfferRepository and categories held by
 * CategoriesRepository, so each test first waits until the screen that loads them has done so.
 * pubDate rebuilds the expected date text from today, and shownHtml decodes the Base64 body last
 * given to the WebView. Opening one list clears only that list's badge.
 */
package com.ib.xmlshop.content;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static com.ib.xmlshop.content.ContentSteps.drawerBadge;
import static com.ib.xmlshop.content.ContentSteps.row;
import static com.ib.xmlshop.AppHost.plainTexts;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News and articles, imported by InsertService from the stand-in's SQL text (shop.json
 * "news" and "articles"), listed from the drawer, opened with their content and linked offers or
 * categories, and the drawer's unread counts.
 */
@RunWith(AppTestRunner.class)
public class NewsArticlesTest {

    /** The pubdate the stand-in gives an item published daysAgo days before today, at 10:00. */
    private static String pubDate(int daysAgo) {
        // With daysAgo 1 the calendar moves back one day and is set to 10:00, then formats as
        // "dd.MM.yyyy HH:mm", giving yesterday's date followed by " 10:00"; the seconds left in
        // the calendar don't show in this pattern.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(day.getTime());
    }

    private static String shownHtml(WebView webView) {
        // The data passed to loadData is Base64 text; decoding it as UTF-8 gives the HTML, so the
        // tests check its end with endsWith and anything placed before the body may vary.
        String data = shadowOf(webView).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void newsListOpensAnItemWithItsContentAndLinkedOffersAndClearsTheUnreadCount() {
        MainActivity main = AppHost.startAtMain();
        // the home showcase keeps the offers it shows, which the news links resolve against
        AppHost.settleUntil(() -> OfferRepository.getOfferById("101") != null
                && OfferRepository.getOfferById("104") != null);
        // nothing read yet: every imported item counts
        assertEquals("3", drawerBadge(main, R.id.nav_news));
        assertEquals("2", drawerBadge(main, R.id.nav_articles));

        AppHost.tapDrawer(main, R.id.nav_news);
        NewsListFragment list = waitShown(main, NewsListFragment.class);
        // Opening the news list hides its badge ("none"), while the articles count stays at 2.
        assertEquals("none", drawerBadge(main, R.id.nav_news));
        assertEquals("2", drawerBadge(main, R.id.nav_articles));
        RecyclerView rows = list.getView().findViewById(R.id.rv_news);
        // Three rows, newest first; row 0 shows exactly the date, the title and the lead text, in
        // that order.
        assertEquals(3, rows.getAdapter().getItemCount());
        // newest first
        assertEquals(List.of(pubDate(1), "Летняя распродажа", "Скидки до 30% на одежду"),
                AppHost.shownTexts(row(rows, 0)));
        assertTrue(AppHost.shownTexts(row(rows, 1)).contains("Новые наушники"));
        assertTrue(AppHost.shownTexts(row(rows, 2)).contains("Пункты выдачи"));

        row(rows, 0).performClick();
        NewsDetailFragment detail = waitShown(main, NewsDetailFragment.class);
        View page = detail.getView();
        assertEquals("Летняя распродажа", ((TextView) page.findViewById(R.id.tv_fragment_news_title)).getText().toString());
        assertEquals(pubDate(1), ((TextView) page.findViewById(R.id.tv_fragment_news_date)).getText().toString());
        assertTrue(shownHtml(page.findViewById(R.id.web_view))
                .endsWith("<p>До конца месяца скидки до 30% на футболки и куртки.</p>"));
        // linked "101|104", type item: the two offers, opening the offer screen
        View links = page.findViewById(R.id.ll_news_links_list_container);
        assertEquals(View.VISIBLE, links.getVisibility());
        RecyclerView linked = page.findViewById(R.id.rv_news_links_list);
        // The linked offers bind after the detail screen shows, so the child count is polled.
        AppHost.settleUntil(() -> linked.getChildCount() == 2);
        List<String> linkTexts = plainTexts(links);
        assertTrue(linkTexts.toString(), linkTexts.containsAll(List.of("Рекомендуем:",
                "Футболка хлопковая", "990 ₽", "Куртка демисезонная", "5 990 ₽")));
        // The adapter count equals the two bound children, so no link row is hidden off screen.
        assertEquals(2, linked.getAdapter().getItemCount());
        // Row 1 is the second linked id, 104, and opens that offer.
        row(linked, 1).performClick();
        assertEquals("104", waitShown(main, OfferDetailFragment.class).getArguments().getString("offerId"));

        // Two back presses, each followed by a wait: offer screen, then news detail, then the
        // list, so that the row tapped next belongs to the list.
        main.onBackPressed();
        waitShown(main, NewsDetailFragment.class);
        main.onBackPressed();
        list = waitShown(main, NewsListFragment.class);
        // an item with no links shows no block
        row(list.getView().findViewById(R.id.rv_news), 2).performClick();
        detail = waitShown(main, NewsDetailFragment.class);
        // Row 2 is the oldest item, with newsId 3; it has no links, so the container is GONE.
        assertEquals(3L, detail.getArguments().getLong("newsId"));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.ll_news_links_list_container).getVisibility());
    }

    @Test
    public void articleOpensWithoutDateAndItsLinkedCategoryOpensTheCategorysOffers() {
        MainActivity main = AppHost.startAtMain();
        // the user has been in the catalogue, which keeps the categories the links resolve against
        AppHost.tapDrawer(main, R.id.nav_category);
        // Category 1 is polled because the catalogue screen loads it asynchronously, and the
        // article's link resolves against it.
        AppHost.settleUntil(() -> CategoriesRepository.getCategoryById(1L) != null);

        AppHost.tapDrawer(main, R.id.nav_articles);
        NewsListFragment list = waitShown(main, NewsListFragment.class);
        // Opening articles clears only their badge; news stays at 3 because nothing was read in
        // this test.
        assertEquals("none", drawerBadge(main, R.id.nav_articles));
        assertEquals("3", drawerBadge(main, R.id.nav_news));
        RecyclerView rows = list.getView().findViewById(R.id.rv_news);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Article rows show the title and the lead only, with no date.
        assertEquals(List.of("Как выбрать размер", "Таблица размеров одежды"), AppHost.shownTexts(row(rows, 0)));
        assertEquals(List.of("Уход за наушниками", "Советы по чистке и хранению"), AppHost.shownTexts(row(rows, 1)));

        row(rows, 0).performClick();
        ArticleDetailFragment article = waitShown(main, ArticleDetailFragment.class);
        View page = article.getView();
        assertEquals("Как выбрать размер", ((TextView) page.findViewById(R.id.tv_fragment_news_title)).getText().toString());
        // Unlike news, the article detail hides the date view.
        assertEquals(View.GONE, page.findViewById(R.id.tv_fragment_news_date).getVisibility());
        assertTrue(shownHtml(page.findViewById(R.id.web_view)).endsWith("<p>S — 44-46, M — 48-50, L — 52-54, XL — 56-58.</p>"));
        // linked "1", type category: the category "Одежда", opening its offers
        View links = page.findViewById(R.id.ll_news_links_list_container);
        assertEquals(View.VISIBLE, links.getVisibility());
        RecyclerView linked = page.findViewById(R.id.rv_news_links_list);
        // One linked row, a category, bound asynchronously like the offer links.
        AppHost.settleUntil(() -> linked.getChildCount() == 1);
        assertEquals(List.of("Рекомендуем:", "Одежда"), AppHost.shownTexts(links));
        row(linked, 0).performClick();
        OfferRemoteFragment offers = waitShown(main, OfferRemoteFragment.class);
        // The category link opens that category's offers with id 1.
        assertEquals(1L, offers.getArguments().getLong("category"));
    }
}
