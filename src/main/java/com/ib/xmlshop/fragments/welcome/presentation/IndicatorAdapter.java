/*
 * RecyclerView adapter drawing a row of page-indicator dots, one per Boolean in the list, where
 * true marks the selected dot. A selected dot is drawn at 1.2x scale tinted with selectedColor;
 * the others keep normal scale and take normalColor. setSelected leaves exactly one dot true and
 * notifies each dot it clears plus the selected one, while the color setters redraw nothing until
 * the caller notifies the adapter.
 */
package com.ib.xmlshop.fragments.welcome.presentation;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {

  private List<Boolean> indicators;
  private int selectedColor = Color.BLACK;
  private int normalColor = Color.WHITE;

  public List<Boolean> getIndicators() {
    return indicators;
  }

  public void setIndicators(List<Boolean> indicators) {
    // Copies the list so the in-place updates in setSelected never reach the caller's list;
    // passing null throws.
    this.indicators = new ArrayList<>(indicators);
  }

  public int getSelectedColor() {
    return selectedColor;
  }

  public void setSelectedColor(int selectedColor) {
    this.selectedColor = selectedColor;
  }

  public int getNormalColor() {
    return normalColor;
  }

  public void setNormalColor(int normalColor) {
    this.normalColor = normalColor;
  }

  @NonNull @Override
  public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new IndicatorViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_indicator, parent,
                                                         false));
  }

  @Override public void onBindViewHolder(@NonNull IndicatorViewHolder holder, final int position) {
    // Holders are recycled, so every bind resets the drawable and both branches set scale and
    // tint, overwriting whatever a previous position left.
    holder.indicator.setImageDrawable(holder.indicator.getContext()
                                                      .getResources()
                                                      .getDrawable(R.drawable.selecteditem_dot));

    if (indicators.get(position)) {
      holder.indicator.setScaleX(1.2f);
      holder.indicator.setScaleY(1.2f);
      holder.indicator.setColorFilter(selectedColor);
    } else {
      holder.indicator.setColorFilter(normalColor);
      holder.indicator.setScaleX(1);
      holder.indicator.setScaleY(1);
    }
  }

  @Override public int getItemCount() {
    // Before setIndicators is called the list is null, which counts as zero items so nothing is
    // bound.
    return indicators == null ? 0 : indicators.size();
  }

  public void setSelected(int selected) {
    // Example: with [false, true, false] and selected 2, index 1 is cleared and notified, then
    // index 2 is set and notified, giving [false, false, true]. A selected index outside the list
    // throws from set.
    for (int i = 0; i < indicators.size(); i++) {
      if (indicators.get(i) && i != selected) {
        indicators.set(i, false);
        notifyItemChanged(i);
      }
    }
    indicators.set(selected, true);
    notifyItemChanged(selected);
  }

  protected static class IndicatorViewHolder extends RecyclerView.ViewHolder {

    public ImageView indicator;

    public IndicatorViewHolder(View itemView) {
      super(itemView);
      indicator = (ImageView) itemView;
    }
  }
}
