package com.taltetro.sheet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Screen helpers shared by the sheet and stocktake job tests: the top screen, lists, dialogs. */
final class SheetRun {
    private SheetRun() {
    }

    static Fragment top(MainPageActivity main) {
        List<Fragment> list = main.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!(list.get(i) instanceof DialogFragment)) return list.get(i);
        }
        throw new AssertionError("no screen");
    }

    /** Taps the home grid item; answers the screen it opens. */
    static Fragment home(MainPageActivity main, String homeItem) {
        GridView grid = main.findViewById(R.id.theGridView);
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FunctionItem) grid.getAdapter().getItem(i)).itemName.equals(homeItem)) at = i;
        }
        if (at < 0) fail("no home item " + homeItem);
        grid.performItemClick(null, at, at);
        PosRun.idle();
        return top(main);
    }

    /** Taps the home grid item, then the row of the menu it opens; answers the screen on top. */
    static Fragment open(MainPageActivity main, String homeItem, String menuRow) {
        ListView menu = (ListView) v(home(main, homeItem), R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((NavigationItem) menu.getAdapter().getItem(i)).getName().equals(menuRow)) {
                menu.performItemClick(null, i, i);
                PosRun.idle();
                return top(main);
            }
        }
        throw new AssertionError("no menu row " + menuRow);
    }

    static View v(Fragment f, int id) {
        View view = f.getView().findViewById(id);
        assertNotNull("no view " + id + " in " + f, view);
        return view;
    }

    static void click(Fragment f, int id) {
        PosRun.click(v(f, id));
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) v(f, id)).setText(text);
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /** Data rows of a list (header and footer rows of an XListView left out). */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static ListAdapter rows(Fragment f, int listId) {
        return rows((ListView) v(f, listId));
    }

    /** Waits for data row `index` of the list, then taps it (a header row counts in the position). */
    static void pick(Fragment f, int listId, int index) {
        ListView list = (ListView) v(f, listId);
        PosRun.waitFor("row " + index + " of " + f, () -> list.getAdapter() != null && rows(list).getCount() > index);
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        PosRun.idle();
    }

    /** The row view the list's adapter makes for data row `index`. */
    static View rowView(Fragment f, int listId, int index) {
        ListView list = (ListView) v(f, listId);
        return rows(list).getView(index, null, list);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof SweetAlertDialog) return ((SweetAlertDialog) d).getTitleText() + "|" + ((SweetAlertDialog) d).getContentText();
        if (d instanceof AlertDialog) return String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage());
        return "";
    }

    static void waitDialog(String part) {
        PosRun.waitFor("a dialog saying " + part, () -> dialogText().contains(part));
    }

    /** Taps the confirm button of the sweet alert on top. */
    static void confirmSweet() {
        PosRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
    }

    /** Taps the positive button of the alert on top. */
    static void confirmAlert() {
        PosRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The dialog fragment on top of the activity. */
    static DialogFragment dialogFragment(MainPageActivity main) {
        List<Fragment> list = main.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof DialogFragment) return (DialogFragment) list.get(i);
        }
        throw new AssertionError("no dialog fragment");
    }
}
