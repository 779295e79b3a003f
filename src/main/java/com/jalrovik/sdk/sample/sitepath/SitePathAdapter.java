/*
 * Shows a list of site-path rows as a single-choice list, where each row draws a checked or
 * unchecked radio image and its description text. One shared click listener finds the row from the
 * position stored as the view's tag. It tells the registered callback about a newly chosen item,
 * then moves the check mark to that item and redraws every row. The list is held by reference, so
 * items the caller adds appear once the caller notifies the adapter.
 */
package com.jalrovik.sdk.sample.sitepath;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.sdk.sample.R;

import java.util.List;

public class SitePathAdapter extends RecyclerView.Adapter<SitePathViewHolder> {

    private final Context context;
    private final List<SitePathItem> sitePathItemList;
    private final ItemClickListener itemClickListener;
    /**
     * Not final and may stay null; while it is null, clicks leave the selection unchanged.
     */
    private OnSitePathCallback sitePathCallback;

    public SitePathAdapter(Context context, List<SitePathItem> sitePathItemList) {
        this.context = context;
        this.sitePathItemList = sitePathItemList;
        this.itemClickListener = new ItemClickListener();
    }

    public void addOnSitePathCallback(OnSitePathCallback sitePathCallback) {
        this.sitePathCallback = sitePathCallback;
    }

    @Override
    public SitePathViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_site_path, parent, false);
        return new SitePathViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SitePathViewHolder holder, int position) {
        SitePathItem sitePathItem = sitePathItemList.get(position);
        holder.ivSitePath.setImageResource(
                sitePathItem.isChecked() ? R.drawable.drawable_radio_button_checked
                        : R.drawable.drawable_radio_button_unchecked);
        holder.tvSitePathDesc.setText(sitePathItem.getDescText());
        // The shared listener reads this position tag back, and rebinding after each change keeps
        // it current.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return sitePathItemList == null ? 0 : sitePathItemList.size();
    }
    class ItemClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                SitePathItem sitePathItem = sitePathItemList.get(position);
                // Clicking the row that is already checked does nothing, so the callback fires
                // only on an actual change.
                if (sitePathCallback != null && !sitePathItem.isChecked()) {
                    sitePathCallback.onSitePathSelect(sitePathItem);
                    for (SitePathItem item : sitePathItemList) {
                        item.setChecked(false);
                    }
                    sitePathItem.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        }
    }
    public interface OnSitePathCallback {
        void onSitePathSelect(SitePathItem item);
    }
}
