/*
 * Walks the app's navigation against a local server: the home grid, each category card of the 更多
 * screen, and the side menu. visit uses open to tap and confirm a new fragment appeared, then
 * drills into menu rows or presses the first visible query button, binds the first rows of lists,
 * and backs out. Every action runs through act, which waits for network calls and turns any
 * throwable into a line in failed, so one run records every broken screen. The test fails at the
 * end on any recorded failure or if fewer than 70 screens opened.
 */
package com.taltetro.mobilepos;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.taltetro.frags.Home.HomePageFragment;
import com.taltetro.util.widget.ProgressFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.PosServer;

/** Opens every screen reached from the home page as a user would, and each one's query or add button. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Query, search and cart button IDs tried in this order; visit presses only the first one
     * present and shown.
     */
    private static final int[] BUTTONS = {R.id.theQueryButton, R.id.btn_query, R.id.ib_query, R.id.tv_query,
            R.id.btn_search, R.id.ib_search, R.id.tv_query_sheet, R.id.theShoppingCartButton};
    private PosServer server;
    private MainPageActivity main;
    /**
     * Failure lines gathered across the whole walk and asserted empty at the end.
     */
    private final List<String> failed = new ArrayList<>();
    /**
     * Screens confirmed open by open; the test needs at least 70.
     */
    private int opened;

    @Before
    public void startServer() throws Exception {
        server = PosRun.startServer();
        // Each test gets its own server, and the app's stored parameters point at its port.
        PosRun.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyScreenFromTheHomePageOpens() {
        main = PosRun.login("1001", "1001");
        // The last home cell opens 更多, which is walked on its own below, hence count - 1.
        for (int i = 0; i < grid().getAdapter().getCount() - 1; i++) {
            final int p = i;
            // grid() is looked up anew for each item, after the previous visit backed out to home.
            visit("home " + text(grid().getAdapter().getView(p, null, grid())), () -> tap(grid(), p));
        }
        RecyclerView cards = openMore().getView().findViewById(R.id.theListView);
        // Item counts per card are read in one pass, then 更多 is reopened for every item, since
        // visiting an item leaves it.
        int[] counts = new int[cards.getAdapter().getItemCount()];
        for (int c = 0; c < counts.length; c++) counts[c] = card(cards, c).getAdapter().getCount();
        // Leaves 更多 so each item visit below starts from home.
        back(top());
        for (int c = 0; c < counts.length; c++) {
            for (int k = 0; k < counts[c]; k++) {
                // card lays out the list first, so the card's view holder exists.
                GridView items = card(openMore().getView().findViewById(R.id.theListView), c);
                final int p = k;
                visit("更多 " + text(items.getAdapter().getView(k, null, items)), () -> tap(items, p));
            }
        }
        ListView nav = main.findViewById(R.id.theNavListView);
        // The last menu entry is kept for the end, where tapping it must finish the main activity.
        for (int i = 0; i < nav.getAdapter().getCount() - 1; i++) {
            final int p = i;
            visit("menu " + text(nav.getAdapter().getView(i, null, nav)), () -> tap(nav, p));
        }
        visit("account", () -> top().getView().findViewById(R.id.theAccountImageButton).performClick());
        // Tapping the last menu entry is expected to finish the main activity, checked next.
        tap(nav, nav.getAdapter().getCount() - 1);
        assertTrue(main.isFinishing());
        assertTrue(String.join("\n", failed), failed.isEmpty());
        assertTrue("screens opened: " + opened, opened >= 70);
    }

    /** Opens a screen, then its menu rows (and their add icons) or its query button, and goes back. */
    private void visit(String name, Runnable tap) {
        Fragment screen = open(name, tap);
        if (screen == null) return;
        // Screens with an lv_menu list are treated as menus, and each enabled row with text is
        // visited recursively.
        ListView menu = screen.getView().findViewById(R.id.lv_menu);
        if (menu != null) {
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                final int p = i;
                View row = menu.getAdapter().getView(i, null, menu);
                String label = name + " > " + text(row);
                // Disabled rows and rows whose text is blank are skipped.
                if (!menu.getAdapter().isEnabled(i) || text(row).trim().isEmpty()) continue;
                visit(label, () -> tap(menu, p));
                // a sheet row's + opens its create screen (the price adjustment row has none)
                View add = row.findViewById(R.id.iv_add);
                // The bound row only answers whether an add icon exists; the click goes to a
                // freshly bound row's icon inside the lambda.
                if (add != null && !label.endsWith("商品调价单")) visit(label + " +", () -> menu.getAdapter().getView(p, null, menu).findViewById(R.id.iv_add).performClick());
            }
        } else {
            // Otherwise each tab is selected once, then the first shown button from BUTTONS is
            // pressed.
            android.support.design.widget.TabLayout tabs = screen.getView().findViewById(R.id.theTabLayout);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                act(name + " tab " + i, tabs.getTabAt(i)::select);
            }
            for (int id : BUTTONS) {
                View b = screen.getView().findViewById(id);
                // isShown is false when a parent is hidden, so only a reachable button counts and
                // the break stops after one press.
                if (b != null && b.isShown()) {
                    act(name + " query", b::performClick);
                    rows(name, screen.getView());
                    // If the query pushed another screen, it is backed out before leaving this
                    // one.
                    if (top() != screen) back(top()); // a query that finds rows opens their list (微订单 from 08:00)
                    break;
                }
            }
        }
        // Returns from this screen to the one visit was entered from.
        back(screen);
    }

    /** Taps, and returns the screen that opened; notes a failure if none did. */
    private Fragment open(String name, Runnable tap) {
        Fragment before = top();
        if (!act(name, tap)) {
            // After a throwing tap the main page fragment is reattached, so the walk goes on from
            // home.
            act("home again", main::attachMainPageFragment);
            return null;
        }
        Fragment after = top();
        // The top must be a different, visible fragment; when a dialog shows instead, dialog()
        // adds its title and message to the failure.
        if (after == before || after == null || !after.isVisible()) {
            failed.add(name + ": nothing opened" + dialog());
            return null;
        }
        opened++;
        // Binds the new screen's first list rows so errors in their adapters are caught here.
        rows(name, after.getView());
        return after;
    }

    /**
     * Runs an action, then waits for its network calls; any Throwable, including a wait timeout,
     * is recorded and the result is false.
     */
    private boolean act(String name, Runnable action) {
        try {
            action.run();
            settle();
            return true;
        } catch (Throwable e) {
            while (e.getCause() != null) e = e.getCause();
            // Reports the first stack frame in the app's own packages and falls back to the top
            // frame, so an exception thrown inside the framework is reported at the app line that
            // called it.
            StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            for (StackTraceElement s : e.getStackTrace()) {
                if (s.getClassName().startsWith("com.taltetro.")) { at = s; break; }
            }
            failed.add(name + ": " + e + " at " + at);
            return false;
        }
    }

    private void back(Fragment screen) {
        // Back is pressed only from screens other than the home page.
        if (!(screen instanceof HomePageFragment)) act("back from " + screen, main::onBackPressed);
        // A dialog still showing is dismissed so it neither covers the next screen nor gets
        // reported by dialog() for it.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
    }

    /** Binds the first rows of every list shown, as the list would when laid out. */
    private void rows(String name, View v) {
        // Only ListAdapter-backed lists are bound, at most 3 rows: a list of 10 binds positions 0
        // to 2 and an empty list binds none.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof ListAdapter) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < Math.min(list.getAdapter().getCount(), 3); i++) {
                final int p = i;
                act(name + " row " + i, () -> ((ListAdapter) list.getAdapter()).getView(p, null, list));
            }
        } else if (v instanceof ViewGroup) {
            // Other containers are searched recursively for lists.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(name, ((ViewGroup) v).getChildAt(i));
        }
    }

    /** The screen on top of the main page's content frame. */
    private Fragment top() {
        // Keeps the last added, added and non-hidden fragment in the content frame; null when
        // none, which open counts as nothing opened.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.theContentFrameLayout && f.isAdded() && !f.isHidden()) shown = f;
        }
        return shown;
    }

    private GridView grid() {
        return top().getView().findViewById(R.id.theGridView);
    }

    private Fragment openMore() {
        return open("更多", () -> tap(grid(), grid().getAdapter().getCount() - 1));
    }

    /** The function grid of category card c of the 更多 screen, laid out. */
    private static GridView card(RecyclerView cards, int c) {
        cards.scrollToPosition(c);
        PosRun.idle();
        // Without a measure and layout pass at 480x800 the RecyclerView creates no view holders,
        // and findViewHolderForAdapterPosition would return null.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        return cards.findViewHolderForAdapterPosition(c).itemView.findViewById(R.id.theGridView);
    }

    private static void tap(AdapterView<?> list, int i) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // The clicked view is freshly bound and unattached; listeners get the adapter's item ID as
        // the id argument.
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
    }

    /** Idles until the network calls have answered and their progress dialog is gone. */
    private void settle() {
        // Done when no thread runs code in the urlsession package and no ProgressFragment is
        // attached to the framework fragment manager; waitFor fails after 20 seconds.
        PosRun.waitFor("the replies", () -> !calling()
                && main.getFragmentManager().findFragmentByTag(ProgressFragment.class.getCanonicalName()) == null);
    }

    private static boolean calling() {
        // A network call is detected by any thread's stack holding a frame in the urlsession
        // package, checked at the moment of the call.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.taltetro.util.urlsession.")) return true;
            }
        }
        return false;
    }

    private static String dialog() {
        // Describes the showing dialog as " [title: message]" for AlertDialog and
        // SweetAlertDialog, toString otherwise, and empty when none shows.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        if (d instanceof android.app.AlertDialog) return " [" + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getTitle() + ": " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage() + "]";
        return d instanceof SweetAlertDialog ? " [" + ((SweetAlertDialog) d).getTitleText() + ": " + ((SweetAlertDialog) d).getContentText() + "]" : " [" + d + "]";
    }

    /** The first text a view shows. */
    private static String text(View v) {
        // Depth-first; the first non-empty TextView text wins, and views with no text give "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) return t;
            }
        }
        return "";
    }
}
