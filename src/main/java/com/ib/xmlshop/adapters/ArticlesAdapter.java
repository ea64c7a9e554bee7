/*
 * Shows a RecyclerView list of Article items and picks one of two row layouts depending on whether
 * the article has a non-empty image string. getItemViewType chooses the type code,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder calls bind on
 * that holder. The image holder runs the base bind first and then loads its picture through
 * GlideHelper. Tapping a row replaces mainFragmentContainer with an ArticleDetailFragment, passes
 * it the article's guid, and adds the change to the back stack. The adapter keeps the caller's
 * list and context and reads the list on every call.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.utils.GlideHelper;

import java.util.List;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder> {
    /**
     * Every position the RecyclerView passes in indexes into this list, so its size and order
     * decide what is shown.
     */
    private final List<Article> articleList;
    /**
     * Used only for navigation when a row is clicked, where it is cast to MainActivity and
     * FragmentActivity, so it has to be such an activity.
     */
    private final Context context;
    /**
     * These view type codes are only ever compared for equality and just need to be distinct.
     */
    private static final int HOLDER = 301;
    private static final int HOLDER_WITH_IMAGE = 302;

    public ArticlesAdapter(Context context, List<Article> articleList) {
        this.context = context;
        this.articleList = articleList;
    }

    @Override
    public int getItemViewType(int position) {
        Article item = articleList.get(position);
        // A null or empty image gives HOLDER, and any other string gives HOLDER_WITH_IMAGE.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            return HOLDER_WITH_IMAGE;
        } else {
            return HOLDER;
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than HOLDER_WITH_IMAGE falls back to the plain layout and holder.
        if (viewType == HOLDER_WITH_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_article_with_image, parent, false);
            return new ArticleViewHolderWithImage(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_article, parent, false);
            return new ArticleViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        final Article article = articleList.get(position);
        if (holder instanceof ArticleViewHolderWithImage) {
            ((ArticleViewHolderWithImage) holder).bind(article);
        } else {
            holder.bind(article);
        }
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNewsItemTitle;
        private TextView tvNewsItemAnnotation;

        ArticleViewHolder (View itemView) {
            super(itemView);
            tvNewsItemTitle = itemView.findViewById(R.id.tv_item_news_title);
            tvNewsItemAnnotation = itemView.findViewById(R.id.tv_item_news_annotation);
        }

        void bind(Article item) {
            tvNewsItemTitle.setText(item.getTitle());
            // TextUtils.isEmpty treats null and empty the same way, and VISIBLE is set again
            // because a recycled row may have been hidden by an earlier item.
            if (!TextUtils.isEmpty(item.getDescription())) {
                tvNewsItemAnnotation.setText(item.getDescription());
                tvNewsItemAnnotation.setVisibility(View.VISIBLE);
            } else {
                tvNewsItemAnnotation.setVisibility(View.GONE);
            }
            // A new listener is set on every bind and replaces the previous article's listener, so
            // a tap opens whichever item is currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The guid is stored as a long under the key articleId in the fragment's
                    // arguments.
                    bundle.putLong("articleId",item.getGuid());

                    ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                    articleDetailFragment.setArguments(bundle);
                    // Animate the transition only while the toolbar tab layout is hidden
                    if (context != null && ((MainActivity) context).getToolbarTabLayoutVisibility() == View.VISIBLE) {
                        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, articleDetailFragment)
                                .addToBackStack( null ).commit();
                    } else {
                        // While the tab layout is hidden, the same replace is done with enter,
                        // exit and pop animations, and nothing happens if context is null.
                        if (context != null) {
                            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                    .replace(R.id.mainFragmentContainer, articleDetailFragment)
                                    .addToBackStack(null).commit();
                        }
                    }
                }
            });
        }
    }

    /**
     * Created only for HOLDER_WITH_IMAGE rows, so its layout must contain iv_item_news_image.
     */
    private class ArticleViewHolderWithImage extends ArticleViewHolder {
        private ImageView ivNewsItemImage;

        ArticleViewHolderWithImage(View itemView) {
            super(itemView);
            ivNewsItemImage = itemView.findViewById(R.id.iv_item_news_image);
        }

        @Override
        void bind(Article item) {
            // The title, description and click handling come from the base bind, and only the
            // image loading is added here.
            super.bind(item);
            if (item.getImage() != null) {
                GlideHelper.load(Glide.with(itemView.getContext()), itemView.getContext(), item.getImage(), ivNewsItemImage);
            }
        }
    }


}
