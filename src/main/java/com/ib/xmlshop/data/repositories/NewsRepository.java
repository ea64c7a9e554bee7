/*
 * Reads and clears two local DBFlow tables, news and articles, which are handled the same way.
 * Each is listed newest first by pubdate, looked up by guid, counted after a date, queried for its
 * highest guid, and filtered to the items linked to an offer or its category. Linking uses two
 * fields on each row: a type of 'item' or 'category' and a pipe-separated list of ids, where the
 * token 'all' matches every id.
 */
package com.ib.xmlshop.data.repositories;

import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.News;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsRepository {

    public static void truncateNews() {
        new Delete();
        Delete.table(News.class);
    }

    public static List<News> getAllNews() {
        return new Select().from(News.class).orderBy(false, "pubdate").queryList();
    }

    /**
     * Looks up by the guid column; null when absent.
     */
    public static News getNewsById(Long id) {
        return new Select().from(News.class)
                .where(Condition.column("guid").eq(id))
                .querySingle();
    }

    /**
     * Loads every row and filters in memory. Rows of type 'item' are matched by offerId and rows
     * of type 'category' by categoryId; other types and empty link lists never match. Both ids go
     * through String.valueOf, so a null id becomes the text 'null'. A row is added once per
     * matching token, so links 'all|12' with offer 12 add it twice.
     */
    public static List<News> getNewsForOffer(String offerId, Long categoryId) {
        List<News> list = new ArrayList<>();
        List<News> news = new Select().from(News.class).queryList();

        for (News n : news) {
            if ("item".equals(n.getLinkedType())) {
                if (n.getLinked() != null && !n.getLinked().isEmpty()) {
                    // The regex [|] splits on a literal pipe, so '12|34' gives the tokens 12 and
                    // 34.
                    String[] linkedIds = n.getLinked().split("[|]");
                    for (String id : linkedIds) {
                        if ("all".equals(id) || String.valueOf(offerId).equals(id)) {
                            list.add(n);
                        }
                    }
                }
            } else if ("category".equals(n.getLinkedType())) {
                if (n.getLinked() != null && !n.getLinked().isEmpty()) {
                    String[] linkedIds = n.getLinked().split("[|]");
                    for (String id : linkedIds) {
                        if ("all".equals(id) || String.valueOf(categoryId).equals(id)) {
                            list.add(n);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static boolean isNewsEmpty() {
        List<News> news = new Select().from(News.class).queryList();
        return news.isEmpty();
    }

    /**
     * Highest guid in the table, or 0 when the table is empty.
     */
    public static Long getLastNewsId() {
        News lastItem = new Select().from(News.class).orderBy(false, "guid").querySingle();
        if (lastItem != null) {
            return lastItem.getGuid().longValue();
        } else {
            return 0L;
        }
    }

    public static int getNewsAfterDateCount(Date date) {
        // Counts rows with pubdate strictly after date, narrowed to int.
        int res = (int) new Select().count().from(News.class).where(Condition.column("pubdate").greaterThan(date)).count();
        return res;
    }

    public static void truncateArticles() {
        new Delete();
        Delete.table(Article.class);
    }

    public static List<Article> getAllArticles() {
        return new Select().from(Article.class).orderBy(false, "pubdate").queryList();
    }

    public static Article getArticlesById(Long id) {
        return new Select().from(Article.class)
                .where(Condition.column("guid").eq(id))
                .querySingle();
    }

    /**
     * Same matching as getNewsForOffer, run over the article table, with the same duplicate adds
     * and the same 'null' text for null ids.
     */
    public static List<Article> getArticlesForOffer(String offerId, Long categoryId) {
        List<Article> list = new ArrayList<>();
        List<Article> articles = new Select().from(Article.class).queryList();

        for (Article n : articles) {
            if ("item".equals(n.getLinkedType())) {
                if (n.getLinked() != null && !n.getLinked().isEmpty()) {
                    String[] linkedIds = n.getLinked().split("[|]");
                    for (String id : linkedIds) {
                        if ("all".equals(id) || String.valueOf(offerId).equals(id)) {
                            list.add(n);
                        }
                    }
                }
            } else if ("category".equals(n.getLinkedType())) {
                if (n.getLinked() != null && !n.getLinked().isEmpty()) {
                    String[] linkedIds = n.getLinked().split("[|]");
                    for (String id : linkedIds) {
                        if ("all".equals(id) || String.valueOf(categoryId).equals(id)) {
                            list.add(n);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static boolean isArticlesEmpty() {
        List<Article> articles = new Select().from(Article.class).queryList();
        return articles.isEmpty();
    }

    public static int getArticlesAfterDateCount(Date date) {
        // Counts only articles with a strictly later pubdate.
        int res = (int) new Select().count().from(Article.class).where(Condition.column("pubdate").greaterThan(date)).count();
        return res;
    }

    /**
     * Highest article guid, or 0 when the table is empty.
     */
    public static Long getLastArticleId() {
        Article lastItem = new Select().from(Article.class).orderBy(false, "guid").querySingle();
        if (lastItem != null) {
            return lastItem.getGuid().longValue();
        } else {
            return 0L;
        }
    }
}
