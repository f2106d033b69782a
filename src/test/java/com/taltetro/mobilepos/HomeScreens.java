/*
 * Test helpers that find and tap views on the main page's current screen and run a whole cash sale
 * through the sale, order and payment screens. Lookups go through top, which idles the main looper
 * first so pending fragment transactions are applied before the stack is read. Taps idle again
 * afterwards, so the next lookup sees the screen the tap opened. findText walks a view tree
 * depth-first for an exact text match and feeds tapCell, which climbs to the enclosing AdapterView
 * to click the right cell. sellCola chains these steps and needs the sale screen to be on top
 * already.
 */
package com.taltetro.mobilepos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.taltetro.data.FunctionItem;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.view.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Taps and finds things on the home page and the screens it opens (settings, home edit, sale). */
public final class HomeScreens {
    private HomeScreens() {
    }

    /** The screen on top of the activity's fragment stack. */
    public static Fragment top(BaseActivity activity) {
        // Idling first applies pending fragment transactions, so the list reflects the last tap.
        PosRun.idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // Scans from the end, where the most recently added fragments are; the loop has no end
        // test, so with no fragment in the content frame get(-1) throws and the test fails.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).getId() == R.id.theContentFrameLayout) return shown.get(i);
        }
    }

    /**
     * Item names in adapter order; an item's index here is the position tapHome clicks.
     */
    public static List<String> homeItems(MainPageActivity main) {
        GridView grid = top(main).getView().findViewById(R.id.theGridView);
        List<String> names = new ArrayList<>();
        // Each adapter item is cast to FunctionItem, so a grid holding any other item type throws
        // ClassCastException.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((FunctionItem) grid.getAdapter().getItem(i)).itemName);
        return names;
    }

    public static void tapHome(MainPageActivity main, String name) {
        // The name must equal an itemName exactly for indexOf to find its position.
        int i = homeItems(main).indexOf(name);
        ((GridView) top(main).getView().findViewById(R.id.theGridView)).performItemClick(null, i, i);
        PosRun.idle();
    }

    /**
     * Pre-order search: the root is checked before its children, and the first match in child
     * order wins; returns null when nothing matches. Matching is on the full text, so "人民币" does
     * not match "人民币 ".
     */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the list or grid cell that holds the view. */
    public static void tapCell(View view) {
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // The loop above leaves view as a direct child of the AdapterView, which
        // getPositionForView needs to find its position.
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, position);
        PosRun.idle();
    }

    /** Scrolls the screen's card list until a cell shows the text. */
    public static View scrollTo(Fragment screen, String text) {
        // A RecyclerView has views only for bound positions, so the list is scrolled one position
        // at a time and searched after each idle.
        RecyclerView list = screen.getView().findViewById(R.id.theListView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            PosRun.idle();
            View found = findText(list, text);
            if (found != null) return found;
        }
        // Reached only when every position was scrolled to without a match.
        throw new AssertionError("no " + text + " on " + screen);
    }

    /** On the sale screen: scan-type a cola's barcode, review the order, pay 5.00 in cash. */
    public static void sellCola(MainPageActivity main) {
        View sale = top(main).getView();
        ((ViewPager) sale.findViewById(R.id.theViewPager)).setCurrentItem(1);
        // Page 1 of the pager holds the search field; idling lets the page switch take effect
        // before the field is used.
        PosRun.idle();
        EditText search = sale.findViewById(R.id.theSearchView);
        search.setText("6901234500011");
        // The barcode is submitted with a single ENTER key-up after the text is set.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The lookup answers over the network, so the shared cart is polled until it holds exactly
        // one flow.
        PosRun.waitFor("the cola in the cart", () -> SaleViewModel.shareInstance().getSaleFlows().size() == 1);
        PosRun.click(sale.findViewById(R.id.thePayButton));
        // Clicking pay replaced the top fragment with the order screen, so top is read again.
        View order = top(main).getView();
        // The order screen's pay button is clicked only once it is enabled.
        PosRun.waitFor("the order's prices", () -> order.findViewById(R.id.thePayButton).isEnabled());
        PosRun.click(order.findViewById(R.id.thePayButton));
        // Robolectric records the started intent without creating the activity, so PaymentActivity
        // is built from it by hand.
        Intent payIntent = shadowOf(main).getNextStartedActivity();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        tapCell(findText(pay.findViewById(R.id.thePaymentListView), "人民币"));
        PosRun.type(pay, R.id.thePayAmtEditText, "5");
        // The dialog showing before confirm is kept, so the wait below can tell a new dialog from
        // an old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        PosRun.click(pay.findViewById(R.id.theConfirmButton));
        PosRun.waitFor("the sale settled", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && "结账成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        PosRun.click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // Robolectric does not deliver activity results by itself, so the payment screen's result
        // goes back to the main page with the intent it was started from.
        shadowOf(main).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        PosRun.idle();
    }
}
