/*
 * Static helpers that let Robolectric tests act as a cashier on the sale and payment screens: open
 * the sale screen, search items, attach a member, use the number pad, review and pay, and read or
 * answer dialogs. Most steps click a view and then either idle the main looper or poll with
 * waitFor until a server reply changes the screen. The current screen comes from top(), which
 * reads the activity's private mCurrentFragment field through field(), so each step acts on
 * whatever fragment that earlier steps left showing. The cart is read from the SaleViewModel
 * singleton, so its contents carry over from step to step.
 */
package com.taltetro.frags;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.data.PaymentInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.util.LimitClickUtils;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A cashier's steps on the sale and payment screens (SaleJobTest, PayJobTest). */
final class SaleRun {
    private SaleRun() {
    }

    /** PosRun.waitFor with the main looper's clock moving on, so delayed posts run too. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Each poll moves the paused main looper's clock on by 50 ms, so ten polls advance it 500
        // ms; without idleFor, runnables posted with a delay would never run and the condition
        // could never turn true.
        PosRun.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static void click(View root, int id) {
        PosRun.click(root.findViewById(id));
    }

    /** A tap on a button guarded against double taps (LimitClickUtils, 500 ms of real time). */
    static void tap(View button) {
        // Zeroing the shared timestamp makes the guard treat the last tap as long past, so two
        // taps made within 500 ms of real time are both accepted.
        LimitClickUtils.lastClick = 0;
        PosRun.click(button);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<SaleFlow> cart() {
        // The cart comes from the shared view model, so it also holds items added by earlier steps
        // in the same test.
        return SaleViewModel.shareInstance().getSaleFlows();
    }

    /** Side menu 开单销售. */
    static SaleFragment openSale(MainPageActivity main) {
        ((ListView) main.findViewById(R.id.theNavListView)).performItemClick(null, 1, 1);
        // Idling lets the menu's fragment transaction commit before top() reads the new current
        // fragment.
        PosRun.idle();
        return (SaleFragment) top(main);
    }

    static ViewPager tab(SaleFragment sale, int index) {
        ViewPager pager = sale.getView().findViewById(R.id.theViewPager);
        // Index 1 is the search tab; idling lets the page switch settle before its views are used.
        pager.setCurrentItem(index);
        PosRun.idle();
        return pager;
    }

    /** Tab 搜商品: the text, Enter, the reply. */
    static void search(SaleFragment sale, String text) {
        EditText search = tab(sale, 1).findViewById(R.id.theSearchView);
        search.setText(text);
        // Only the key-up event is sent, and it alone starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The dialog is taken right after Enter and treated as the search's progress dialog; the
        // wait ends once it is dismissed, which marks the reply as handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the item " + text, () -> !progress.isShowing());
    }

    static String badge(SaleFragment sale) {
        return text(sale.getView(), R.id.theBadgeTextView);
    }

    /** The vip button, the card number, the query, confirm. */
    static void member(MainPageActivity main, SaleFragment sale, String card) {
        click(sale.getView(), R.id.theVipButton);
        // After the vip button, the member query fragment is the current one.
        View query = top(main).getView();
        type(query, R.id.theMemberInputEditText, card);
        click(query, R.id.theQueryButton);
        // Rows in the detail list mean the query reply has arrived, so confirm has a member to
        // use.
        waitFor("the member", () -> ((ListView) query.findViewById(R.id.theDetailListView)).getCount() > 0);
        click(query, R.id.theConfirmButton);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Returns the first added fragment of the given type, or null when none is added; isAdded
        // skips fragments that are still listed but no longer attached.
        for (Fragment f : manager.getFragments()) if (type.isInstance(f) && f.isAdded()) return (T) f;
        return null;
    }

    /** The number pad of the open NumberInputFragment (the activity's, or the sale screen's tab pages'), then Enter. */
    static void keypad(FragmentActivity activity, String number) {
        NumberInputFragment input = fragment(activity.getSupportFragmentManager(), NumberInputFragment.class);
        // The activity's own manager is searched first; failing that, the child fragments of the
        // current top fragment, where the sale screen's tab pages keep their pad.
        View pad = (input != null ? input : fragment(top(activity).getChildFragmentManager(), NumberInputFragment.class)).getView();
        // Each digit maps by name to an id such as theButton7, and '.' maps to theButtonDot;
        // "12.5" clicks theButton1, theButton2, theButtonDot and theButton5 before Enter.
        for (char c : number.toCharArray())
            click(pad, c == '.' ? R.id.theButtonDot : pad.getResources().getIdentifier("theButton" + c, "id", activity.getPackageName()));
        click(pad, R.id.theButtonEnter);
    }

    /** The sale screen's pay button: the order review, once the server has repriced it. */
    static View review(MainPageActivity main, SaleFragment sale) {
        click(sale.getView(), R.id.thePayButton);
        View order = top(main).getView();
        // The review's own pay button stays disabled until the server's repricing reply arrives,
        // so waiting on isEnabled waits for that reply.
        waitFor("the repricing", () -> order.findViewById(R.id.thePayButton).isEnabled());
        return order;
    }

    static PaymentActivity pay(MainPageActivity main, SaleFragment sale) {
        // tap is used so the double-tap guard does not drop this second pay click, which follows
        // the sale screen's pay click almost at once.
        tap(review(main, sale).findViewById(R.id.thePayButton));
        return PosRun.next(main, PaymentActivity.class);
    }

    /** The finished payment screen's result, handed to the main page. */
    static void resultToMain(MainPageActivity main, PaymentActivity pay) {
        // Robolectric does not return results between activities on its own, so the payment
        // screen's result code and intent are passed to the main page under the intent that
        // started it.
        shadowOf(main).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        PosRun.idle();
    }

    static void payWith(PaymentActivity pay, String way) {
        ListView list = pay.findViewById(R.id.thePaymentListView);
        // The adapter's private item list is read by reflection; each entry is expected to be a
        // PaymentInfo.
        List<?> ways = (List<?>) field(list.getAdapter(), "mItems");
        // Every position whose pay_way matches is clicked; if nothing matches, nothing is clicked.
        for (int i = 0; i < ways.size(); i++) if (way.equals(((PaymentInfo) ways.get(i)).pay_way)) clickItem(list, i);
    }

    /** A cash-like pay way and the amount tendered. */
    static void cash(PaymentActivity pay, String way, String amount) {
        payWith(pay, way);
        // Choosing the pay way makes the amount entry the payment activity's current fragment, so
        // top() is read after payWith.
        type(top(pay).getView(), R.id.thePayAmtEditText, amount);
        click(top(pay).getView(), R.id.theConfirmButton);
    }

    static void clickItem(AdapterView<?> list, int position) {
        // A row view is built through the adapter's getView so the click carries a real view;
        // idling then runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PosRun.idle();
    }

    /** The showing dialog's title and text, "" without one. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one has been dismissed.
        if (d == null || !d.isShowing()) return "";
        if (d instanceof SweetAlertDialog) return ((SweetAlertDialog) d).getTitleText() + " " + ((SweetAlertDialog) d).getContentText();
        if (d instanceof AlertDialog) return shadowOf((AlertDialog) d).getTitle() + " " + shadowOf((AlertDialog) d).getMessage();
        // For other dialog types only the class's simple name is returned, so a test can still
        // tell which dialog is up.
        return d.getClass().getSimpleName();
    }

    /** The showing dialog's confirm (positive) button. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // SweetAlert's confirm button is found by id in the window's decor view; any other dialog
        // is cast to AlertDialog for its positive button.
        if (d instanceof SweetAlertDialog) click(d.getWindow().getDecorView(), R.id.confirm_button);
        else PosRun.click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static Fragment top(FragmentActivity activity) {
        // The activity keeps its shown fragment in this private field, read by reflection.
        return (Fragment) field(activity, "mCurrentFragment");
    }

    static Object field(Object target, String name) {
        // getDeclaredField sees only one class's own fields, so the loop walks up the superclass
        // chain until the field turns up or Object's parent, null, is reached.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                // An access failure becomes an AssertionError so the test fails with the cause.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
