/*
 * The adapter keeps the item list and listener it is given and reads the list on each bind, so
 * changes to the list show only after the caller notifies the adapter. PreviewHolder looks up its
 * four views once per inflated row, and onBindViewHolder refills them from the WidgetPreviewItem
 * at that position. Every row's button calls the same listener method with no position, so the
 * guide shown does not depend on which preview was tapped.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.List;

/**
 * The widget guide's grid: each cell shows a widget preview over its background, the widget's
 * label and a "how to add" button that asks the listener to show the guide.
 */
public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<AppWidgetPreviewAdapter.PreviewHolder> {

    public interface WidgetPreviewListener {
        void onShowGuideClicked();
    }

    private final Context context;
    private final List<WidgetPreviewItem> items;
    private final WidgetPreviewListener listener;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreviewItem> items, WidgetPreviewListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_widget_preview, parent, false);
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        WidgetPreviewItem item = items.get(position);
        holder.ivBackground.setImageResource(item.getBackgroundRes());
        holder.ivPreview.setImageResource(item.getPreviewRes());
        holder.tvLabel.setText(item.getLabel());
        // A new click listener on every bind replaces the one left by the row's previous item.
        holder.btnHowToAdd.setOnClickListener(v -> listener.onShowGuideClicked());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        final ImageView ivBackground;
        final ImageView ivPreview;
        final TextView tvLabel;
        final View btnHowToAdd;

        PreviewHolder(View itemView) {
            super(itemView);
            ivBackground = itemView.findViewById(R.id.iv_widget_preview_background);
            ivPreview = itemView.findViewById(R.id.iv_widget_preview);
            tvLabel = itemView.findViewById(R.id.tv_widget_label);
            btnHowToAdd = itemView.findViewById(R.id.btn_how_to_add_widget);
        }
    }
}
