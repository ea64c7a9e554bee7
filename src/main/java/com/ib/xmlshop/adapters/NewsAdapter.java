/*
 * Shows a list of News items in a RecyclerView using two row layouts, picked per item by whether
 * its image string is empty. getItemViewType picks the type and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder recomputes that type to cast the holder and hand the item to
 * its bind method. Both holders fill the title, description and formatted publication date. Both
 * also install a click listener that opens a NewsDetailFragment for the item's guid in the main
 * fragment container. The shared context is cast to MainActivity and FragmentActivity only when a
 * row is clicked.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.News;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.utils.GlideHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; they only need to differ from each other and
     * from any other type this RecyclerView sees.
     */
    private static final int HOLDER = 301;
    private static final int HOLDER_WITH_IMAGE = 302;
    private final Context context;
    private final List<News> newsList;

    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats both null and "" as no image, so such items get the plain
        // layout.
        boolean image = !TextUtils.isEmpty(newsList.get(position).getImage());

        if (image) {
            return HOLDER_WITH_IMAGE;
        } else {
            return HOLDER;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == HOLDER_WITH_IMAGE) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params resolve against it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_with_image, parent, false);
            return new NewsViewHolderWithImage(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false);
            return new NewsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        News news = newsList.get(position);

        // The cast relies on this recomputed type matching the type the holder was created with,
        // which holds as long as the item's image value has not changed since then.
        if (getItemViewType(position) == HOLDER_WITH_IMAGE) {
            ((NewsViewHolderWithImage)holder).bind(news);
        } else {
            ((NewsViewHolder)holder).bind(news);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Row holder for items without an image: title, date and annotation only.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNewsItemTitle;
        private TextView tvNewsItemDate;
        private TextView tvNewsItemAnnotation;

        NewsViewHolder(View view) {
            super(view);

            tvNewsItemTitle = view.findViewById(R.id.tv_item_news_title);
            tvNewsItemDate = view.findViewById(R.id.tv_item_news_date);
            tvNewsItemAnnotation = view.findViewById(R.id.tv_item_news_annotation);
        }

        void bind(News news) {
            tvNewsItemTitle.setText(news.getTitle());
            tvNewsItemAnnotation.setText(news.getDescription());

            // The pattern gives day.month.year followed by a 24-hour time (HH), using the default
            // locale and time zone; a new formatter is created on every bind.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            tvNewsItemDate.setText(sdf.format(news.getPubDate()));

            // The listener is replaced on each bind, so a recycled row always opens the item it
            // currently shows; the anonymous class captures the effectively final news parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail fragment receives only the guid, as a long under the "newsId"
                    // key, not the News object.
                    bundle.putLong("newsId", news.getGuid());

                    NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                    newsDetailFragment.setArguments(bundle);

                    // When the toolbar tab layout is visible, the fragment is swapped in without
                    // animations; otherwise the custom enter, exit and pop animations are applied.
                    // In both cases the transaction goes on the back stack so Back returns to the
                    // list. A null context skips navigation entirely.
                    if (context != null && ((MainActivity)context).getToolbarTabLayoutVisibility() == View.VISIBLE) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, newsDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    } else if (context != null) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                .replace(R.id.mainFragmentContainer, newsDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });
        }
    }

    /**
     * Holder for items with an image; its text and click behaviour match NewsViewHolder, and it
     * also loads the picture.
     */
    private class NewsViewHolderWithImage extends RecyclerView.ViewHolder {
        private TextView tvNewsItemTitle;
        private TextView tvNewsItemDate;
        private TextView tvNewsItemAnnotation;
        private ImageView ivNewsItemImage;

        NewsViewHolderWithImage(View view) {
            super(view);

            ivNewsItemImage = view.findViewById(R.id.iv_item_news_image);
            tvNewsItemTitle = view.findViewById(R.id.tv_item_news_title);
            tvNewsItemDate = view.findViewById(R.id.tv_item_news_date);
            tvNewsItemAnnotation = view.findViewById(R.id.tv_item_news_annotation);
        }

        void bind(News news) {
            tvNewsItemTitle.setText(news.getTitle());
            tvNewsItemAnnotation.setText(news.getDescription());

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            tvNewsItemDate.setText(sdf.format(news.getPubDate()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("newsId", news.getGuid());

                    NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                    newsDetailFragment.setArguments(bundle);

                    if (context != null && ((MainActivity)context).getToolbarTabLayoutVisibility() == View.VISIBLE) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, newsDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    } else if (context != null) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                .replace(R.id.mainFragmentContainer, newsDetailFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });

            // The empty check repeats the one in getItemViewType, so GlideHelper is never handed a
            // null or empty URL. The request manager is tied to the row view's context.
            if (!TextUtils.isEmpty(news.getImage())) {
                GlideHelper.load(
                        Glide.with(itemView.getContext()),
                        itemView.getContext(),
                        news.getImage(),
                        ivNewsItemImage
                );
            }
        }
    }
}
