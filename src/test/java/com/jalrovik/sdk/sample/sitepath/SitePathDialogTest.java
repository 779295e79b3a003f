/*
 * Robolectric tests that open SitePathDialog in a bare FragmentActivity and read its rows back as
 * plain strings after loading site paths into the NemoSDK singleton. The static helpers work as a
 * set: show waits until the list holds enough rows, row turns one laid-out row into a radio marker
 * plus its description, and tap clicks a row and lays the list out again so row sees the new
 * state. Each test sets the site paths first because the NemoSDK singleton keeps whatever the
 * previous test stored. The tests check four things: the default row comes first and starts
 * checked, a tap moves the check and reports that path only once, a failed load lists the default
 * alone, and a late result after dismissal throws on no thread.
 */
package com.jalrovik.sdk.sample.sitepath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.sdk.sample.R;
import com.valvirex.sdk.model.SitePath;
import com.valvirex.sdk.otf.NemoSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SitePathDialogTest {
    /**
     * Ids passed to the callback, in order; JUnit 4 makes a fresh instance for each test, so every
     * test starts with this list empty.
     */
    private final List<String> selected = new ArrayList<>();

    /** Shows the dialog as its caller would and waits until it lists that many rows. */
    public static RecyclerView show(SitePathAdapter.OnSitePathCallback callback, int rows) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SitePathDialog dialog = new SitePathDialog();
        dialog.addOnSitePathCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "sitePath");
        // The rows may come from another thread, so each try idles the main looper and then really
        // sleeps 20 ms; 250 tries give up after about 5 seconds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getView is null until the fragment has created its view, which can take a few idles
            // after show.
            RecyclerView list = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.rv_single_choices);
            // At least rows, not exactly: with rows 3 the loop stops once the default row and two
            // paths are listed.
            if (list != null && list.getAdapter().getItemCount() >= rows) {
                // A forced measure and layout binds row views for the current item count; without
                // it findViewByPosition in row can return null.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("fewer than " + rows + " rows");
    }

    public static String row(RecyclerView list, int position) {
        // The position must be laid out already (show and tap do that), otherwise this is null and
        // the next line throws a NullPointerException.
        View row = list.getLayoutManager().findViewByPosition(position);
        int radio = shadowOf(((ImageView) row.findViewById(R.id.iv_site_path)).getDrawable()).getCreatedFromResId();
        // A checked row renders as "(x) Default", an unchecked one as "( ) " followed by its
        // description text.
        return (radio == R.drawable.drawable_radio_button_checked ? "(x) " : "( ) ")
                + ((TextView) row.findViewById(R.id.tv_site_path_desc)).getText();
    }

    public static void tap(RecyclerView list, int position) {
        list.getLayoutManager().findViewByPosition(position).performClick();
        // The click changes adapter state, so a layout pass is needed before the bound views show
        // the new radio drawables.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
    }

    @Test
    public void listsDefaultAndNumberedPathsAndTapChecksOneRow() throws Exception {
        // Two paths, expected after the default row in the order given here.
        NemoSDK.getInstance().setSitePaths(Arrays.asList(new SitePath("sp-a", 0, "Beijing", 1),
                new SitePath("sp-b", 1, "Office", 2)));
        // Three rows are awaited: the default plus the two paths set above.
        RecyclerView list = show(item -> selected.add(item.getSitePathId()), 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("(x) Default", row(list, 0));
        assertEquals("( ) Public 1:  Beijing (outer)", row(list, 1));
        assertEquals("( ) Private 2:  Office (inner)", row(list, 2));

        // Tapping the third row reports sp-b and moves the check away from Default.
        tap(list, 2);
        assertEquals(Arrays.asList("sp-b"), selected);
        assertEquals("( ) Default", row(list, 0));
        assertEquals("(x) Private 2:  Office (inner)", row(list, 2));

        // A second tap on the row that is already checked must not call the callback again, so the
        // list stays at one id.
        tap(list, 2);
        assertEquals(1, selected.size());
    }

    @Test
    public void failedLoadListsDefaultAlone() throws Exception {
        // With null, the stub's getSitePaths throws an IOException on its io thread, so the load
        // fails.
        NemoSDK.getInstance().setSitePaths(null);
        // One row is enough for show to return, possibly before the failure arrives, hence the
        // sleep and idle that follow before the count is checked.
        RecyclerView list = show(item -> selected.add(item.getSitePathId()), 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("(x) Default", row(list, 0));
        // The default row being checked at start does not count as a choice, so the callback is
        // never called.
        assertTrue(selected.isEmpty());
    }

    @Test
    public void pathsArrivingAfterDismissDoNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the
        // previous handler comes back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            NemoSDK.getInstance().setSitePaths(Arrays.asList(new SitePath("sp-a", 0, "Beijing", 1)));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            SitePathDialog dialog = new SitePathDialog();
            // showNow commits at once, so the view exists and loading has started before the
            // dismiss.
            dialog.showNow(activity.getSupportFragmentManager(), "sitePath");
            dialog.dismiss();
            // Runs the removal now, so the fragment is gone while the io-thread load may still be
            // pending.
            activity.getSupportFragmentManager().executePendingTransactions();
            // The first sleep lets the load finish, the idle delivers its result to a dialog
            // without a view, and the second sleep gives a background crash time to reach the
            // handler.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Comparing against an empty list puts any collected crash into the failure message.
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
