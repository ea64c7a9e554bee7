/*
 * Drives the home showcase and checks both what its blocks show and where each tap leads.
 * startAtHome waits for all eight block fragments and two known offer names before any test reads
 * the screen, so lookups don't run against blocks that are still loading. Each tap is followed by
 * waitShown on the target fragment and a check of its arguments, and onBackPressed then returns
 * home before the next tap. bannerPage and page find a carousel page by its KEY_TYPE argument,
 * polling until that page has a view.
 */
package com.ib.xmlshop.catalog;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.banners.fragments.banner.BannerDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.category.CategoryOffersDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.FourFixedBannersDisplayFragment;
import com.ib.xmlshop.fragments.banners.fragments.offers.OffersHorizontalDisplayFragment;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.custom.remote.CustomRemoteOffersFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.List;

import static com.ib.xmlshop.catalog.CatalogSteps.waitRows;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home showcase and the custom query list: the home blocks and where their taps lead. */
@RunWith(AppTestRunner.class)
public class HomeShowcaseTest {

    private static MainActivity startAtHome() {
        MainActivity main = AppHost.startAtMain();
        // Eight children can exist before their cards are bound, so the wait also requires two
        // offer names from the loaded blocks; without them the assertions could read empty blocks.
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        // one child per block of api.home: banner, deliveryIntervals, side_slide, fixed_banner,
        // grid, categoriesApi, side_slide, categories
        AppHost.settleUntil(() -> home.getChildFragmentManager().getFragments().size() == 8
                && AppHost.shownTexts(home.getView()).containsAll(List.of("Мёд цветочный", "Сыр твёрдый")));
        return main;
    }

    @Test
    public void homeShowsTheServersBlocksAndEachTapRoutesThroughClick() {
        MainActivity main = startAtHome();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        // Every assertion below passes texts.toString() as its message, so a failure prints the
        // whole list of shown texts.
        List<String> texts = AppHost.shownTexts(home.getView());
        // delivery intervals (api.deliveryRange), the "new" carousel, the sale grid, category blocks
        assertTrue(texts.toString(), texts.contains("Доставка: Москва"));
        // Joining with "|" lets the check find the interval heading followed by a newline inside a
        // longer text, where contains on the list would need the whole text of one view to match
        // exactly.
        assertTrue(texts.toString(), String.join("|", texts).contains("Ближайший интервал доставки\n"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Новинки", "Мёд цветочный", "Ветровка лёгкая",
                "Скидки", "Куртка демисезонная", "Футболки", "Наушники", "Рекомендуем", "Сыр твёрдый")));
        assertTrue(texts.toString(), texts.contains("Наушники спортивные") == false);   // not available

        BannerDisplayFragment banners = AppHost.findFragment(main, BannerDisplayFragment.class);
        ViewPager pager = banners.getView().findViewById(R.id.vp_main_slider);
        // The slider holds three pages; the news banner tapped later is index 2, the last of them.
        assertEquals(3, pager.getAdapter().getCount());

        // a "group" fixed banner opens the category's offers
        AppHost.findFragment(main, FourFixedBannersDisplayFragment.class).getView()
                .findViewById(R.id.iv_banner1).performClick();
        // The group banner passes its category as a long argument; 2 is the same id that the first
        // category block's "Все" opens below.
        OfferRemoteFragment tshirts = waitShown(main, OfferRemoteFragment.class);
        assertEquals(2L, tshirts.getArguments().getLong("category"));
        waitRows(tshirts.getView().findViewById(R.id.offerRecyclerView), R.id.offerCardTitle,
                "Футболка хлопковая", "Футболка с принтом");
        // Back returns home, and each later block is looked up again with findFragment rather than
        // reused from before the navigation.
        main.onBackPressed();

        // an "articles" fixed banner opens the article
        AppHost.findFragment(main, FourFixedBannersDisplayFragment.class).getView()
                .findViewById(R.id.iv_banner4).performClick();
        assertEquals(1L, waitShown(main, ArticleDetailFragment.class).getArguments().getLong("articleId"));
        main.onBackPressed();

        // the "news" banner, the carousel's third page
        banners = AppHost.findFragment(main, BannerDisplayFragment.class);
        pager = banners.getView().findViewById(R.id.vp_main_slider);
        // Moving to page 2 and settling for 300 ms gives the pager time to create that page's
        // fragment before bannerPage searches the children.
        pager.setCurrentItem(2);
        AppHost.settle(300);
        bannerPage(banners, "news").performClick();
        assertEquals(1L, waitShown(main, NewsDetailFragment.class).getArguments().getLong("newsId"));
        main.onBackPressed();

        // "Все" of a category block opens that category
        CategoryOffersDisplayFragment categories = AppHost.findFragment(main, CategoryOffersDisplayFragment.class);
        // get(0) takes the first category block among the child fragments; its "Все" link leads to
        // category 2.
        Fragment firstCategory = categories.getChildFragmentManager().getFragments().get(0);
        firstCategory.getView().findViewById(R.id.tv_title_all).performClick();
        assertEquals(2L, waitShown(main, OfferRemoteFragment.class).getArguments().getLong("category"));
        main.onBackPressed();

        // an offer card opens the offer
        OffersHorizontalDisplayFragment newOffers = AppHost.findFragment(main, OffersHorizontalDisplayFragment.class);
        RecyclerView cards = newOffers.getView().findViewById(R.id.customOffersRecyclerView);
        // The carousel's adapter is attached after the fragment shows, so the row lookup waits for
        // it first.
        AppHost.settleUntil(() -> cards.getAdapter() != null);
        CatalogSteps.row(cards, R.id.offerCardTitle, "Ветровка лёгкая").performClick();
        // offerId is read as a String argument, unlike the long category, articleId and newsId
        // arguments.
        assertEquals("105", waitShown(main, OfferDetailFragment.class).getArguments().getString("offerId"));
    }

    @Test
    public void queryLinksOpenACustomListOfTheirUrl() {
        MainActivity main = startAtHome();

        // the first banner links to the query "sale=Y"
        BannerDisplayFragment banners = AppHost.findFragment(main, BannerDisplayFragment.class);
        // The "query" page is the first banner, so no setCurrentItem is needed before the wait.
        bannerPage(banners, "query").performClick();
        CustomRemoteOffersFragment sale = waitShown(main, CustomRemoteOffersFragment.class);
        // endsWith checks only the path and the query, so the server's base address doesn't affect
        // the assertion.
        assertTrue(sale.getArguments().getString(CustomRemoteOffersFragment.URL).endsWith("/api/offers?sale=Y"));
        RecyclerView list = sale.getView().findViewById(R.id.offerRecyclerView);
        waitRows(list, R.id.offerCardTitle, "Футболка хлопковая", "Куртка демисезонная");
        // every offer with an old price above its price, and no other
        assertEquals(6, list.getAdapter().getItemCount());
        main.onBackPressed();

        // "Все" of the "new" carousel: its header link is the query "new=Y"
        OffersHorizontalDisplayFragment newOffers = AppHost.findFragment(main, OffersHorizontalDisplayFragment.class);
        newOffers.getView().findViewById(R.id.tv_title_all).performClick();
        CustomRemoteOffersFragment fresh = waitShown(main, CustomRemoteOffersFragment.class);
        RecyclerView freshList = fresh.getView().findViewById(R.id.offerRecyclerView);
        // The list fills after the fragment is shown, so the count is polled; 4 is the size of the
        // new=Y result, and row then confirms that the polo is one of them.
        AppHost.settleUntil(() -> freshList.getAdapter().getItemCount() == 4);
        CatalogSteps.row(freshList, R.id.offerCardTitle, "Поло классическое");
    }

    /**
     * Polls until a page with the type and a view exists, then calls page once more to return it.
     */
    private static View bannerPage(BannerDisplayFragment banners, String linkType) {
        AppHost.settleUntil(() -> page(banners, linkType) != null);
        return page(banners, linkType);
    }

    /**
     * Goes through the child fragments, skipping pages without a view yet; equals is called on
     * linkType, so a page with no KEY_TYPE simply doesn't match, and null means nothing matched.
     */
    private static View page(BannerDisplayFragment banners, String linkType) {
        for (Fragment page : banners.getChildFragmentManager().getFragments()) {
            if (linkType.equals(page.getArguments().getString("KEY_TYPE")) && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }
}
