/*
 * Shows a full-width dialog anchored to the bottom that lists the SDK's site paths as a
 * single-choice list, with a checked default row on top. Attaching starts an SDK query, and its
 * result (or an empty list on error) is turned into described rows on the disk-IO executor. Those
 * rows are then appended on the main thread to mChoiceItems, the list the adapter displays. The
 * selection callback is stored on the dialog and handed to the adapter in onViewCreated, so it
 * must be set before the view is created to reach the rows.
 */
package com.jalrovik.sdk.sample.sitepath;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirex.sdk.model.SitePath;
import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.sdk.sample.R;
import com.jalrovik.sdk.sample.utils.AppExecutors;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个支持单选列表的Dialog
 */
public class SitePathDialog extends DialogFragment {

    private TextView tvTitle;
    private RecyclerView rvChoices;
    private List<SitePathItem> mChoiceItems = new ArrayList<>();
    private SitePathAdapter adapter;
    private SitePathAdapter.OnSitePathCallback sitePathCallback;
    /**
     * Loading starts when the dialog is attached, since building the rows needs its context. Results
     * are appended to mChoiceItems, the same list the adapter is given later, so they show up
     * whether they arrive before or after the view exists.
     */
    public SitePathDialog() {
    }

    public void addOnSitePathCallback(SitePathAdapter.OnSitePathCallback sitePathCallback) {
        this.sitePathCallback = sitePathCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loading starts before any view exists; buildSitePaths needs getContext(), which is
        // available once super.onAttach has run.
        loadSitePath();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_single_choice,
                container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size and position are set once the dialog is started and its window exists; WRAP_CONTENT
        // lets the height follow the number of rows.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.tv_single_choice_title);
        rvChoices = view.findViewById(R.id.rv_single_choices);

        tvTitle.setText(R.string.str_settings_site_path);
        rvChoices.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // With no item animator, the full refreshes from notifyDataSetChanged redraw rows at once
        // without change animations.
        rvChoices.setItemAnimator(null);
        adapter = new SitePathAdapter(getContext(), mChoiceItems);
        rvChoices.setAdapter(adapter);
        // Only the callback held at this moment reaches the adapter; a later addOnSitePathCallback
        // call updates just the dialog's field.
        adapter.addOnSitePathCallback(this.sitePathCallback);
    }

    private void loadSitePath() {
        NemoSDK.getInstance().getSitePaths()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sitePaths -> {
                            buildSitePaths(sitePaths);
                        },
                        throwable -> {
                            // On any error the rows are still built from an empty input, so the
                            // dialog shows only the default row.
                            buildSitePaths(null);
                        });
    }
    private void buildSitePaths(final List<SitePath> originSitePaths) {
        final List<SitePath> finalSitePaths = originSitePaths == null ? new ArrayList<>() : originSitePaths;
        // The rows are built off the main thread, so the context is taken here; a dismissed dialog has
        // none and lists nothing.
        final Context context = getContext();
        if (context == null) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<SitePathItem> sitePathItems = new ArrayList<>();
                // The default row starts checked and gets no index, so a list with no site paths
                // still has one selected row.
                SitePathItem defaultSitePath = new SitePathItem("default");
                defaultSitePath.setChecked(true);
                defaultSitePath.setDescText(context.getString(R.string.str_settings_site_path_default));
                sitePathItems.add(defaultSitePath);
                int index = 0;
                for (SitePath sitePath : finalSitePaths) {
                    SitePathItem item = new SitePathItem(sitePath.getSitePathId(), sitePath.getSitePathType(),
                            sitePath.getDisplayName(), sitePath.getNetworkType());
                    // The text is the public label for type 0 (private otherwise), then the
                    // 1-based position, a colon and two spaces, the name, a space, and the outer
                    // label for network type 1 (inner otherwise); e.g. the first path with type 0,
                    // network 1 and name A gives public label + "1:  A " + outer label.
                    String descText = (item.getSitePathType() == 0 ? context.getString(R.string.str_settings_site_path_public)
                            : context.getString(R.string.str_settings_site_path_private))
                            + (++index) + ":  " + item.getDisplayName() + " "
                            + (item.getNetworkType() == 1 ? context.getString(R.string.str_settings_site_path_outer)
                            : context.getString(R.string.str_settings_site_path_inner));
                    item.setDescText(descText);
                    // index was pre-incremented while building the text, so the stored index
                    // matches the number shown, 1 for the first site path.
                    item.setSitePathIndex(index);
                    sitePathItems.add(item);
                }
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Appending on the main thread keeps the adapter's shared list from
                        // changing while it is being drawn.
                        mChoiceItems.addAll(sitePathItems);
                        // the adapter is created later in onViewCreated and reads mChoiceItems then
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
