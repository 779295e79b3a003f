/*
 * Holds one site-path row's radio image and description text, looked up once by id when the row
 * view is created so that each bind reuses them.
 */
package com.jalrovik.sdk.sample.sitepath;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.sdk.sample.R;

public class SitePathViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivSitePath;
    public final TextView tvSitePathDesc;

    public SitePathViewHolder(View view) {
        super(view);
        ivSitePath = view.findViewById(R.id.iv_site_path);
        tvSitePathDesc = view.findViewById(R.id.tv_site_path_desc);
    }
}
