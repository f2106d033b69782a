package com.taltetro.frags;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.data.PaymentInfo;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps of the sale and payment screens, as a cashier takes them (used by SaleJobTest and PayJobTest). */
final class SaleRun {
    private SaleRun() {
    }

    /** PosRun.waitFor with the main looper's clock moving on, so delayed posts run too. */
    static void waitFor(String what, BooleanSupplier condition) {
        PosRun.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Side menu 开单销售. */
    static SaleFragment openSale(MainPageActivity main) {
        ((ListView) main.findViewById(R.id.theNavListView)).performItemClick(null, 1, 1);
        PosRun.idle();
        return (SaleFragment) top(main);
    }

    /** A tap on a button the screens guard against double taps (LimitClickUtils, 500 ms). */
    static void tap(View button) {
        com.taltetro.util.LimitClickUtils.lastClick = 0;
        PosRun.click(button);
    }

    static ViewPager tab(SaleFragment sale, int index) {
        ViewPager pager = sale.getView().findViewById(R.id.theViewPager);
        pager.setCurrentItem(index);
        PosRun.idle();
        return pager;
    }

    /** Tab 搜商品: types the text, presses Enter and waits for the reply. */
    static void search(SaleFragment sale, String text) {
        EditText search = tab(sale, 1).findViewById(R.id.theSearchView);
        search.setText(text);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the item " + text, () -> !progress.isShowing());
    }

    static String badge(SaleFragment sale) {
        return ((android.widget.TextView) sale.getView().findViewById(R.id.theBadgeTextView)).getText().toString();
    }

    static NumberInputFragment numberInput(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof NumberInputFragment && f.isAdded()) return (NumberInputFragment) f;
        return null;
    }

    /** Types on the number pad of the open NumberInputFragment and presses Enter. */
    static void keypad(FragmentActivity activity, String number) {
        View root = numberInput(activity).getView();
        for (char c : number.toCharArray()) {
            int id = c == '.' ? R.id.theButtonDot : root.getResources().getIdentifier("theButton" + c, "id", activity.getPackageName());
            PosRun.click(root.findViewById(id));
        }
        PosRun.click(root.findViewById(R.id.theButtonEnter));
    }

    /** Order review (with the server's repricing) from the sale screen's pay button. */
    static Fragment review(MainPageActivity main, SaleFragment sale) {
        PosRun.click(sale.getView().findViewById(R.id.thePayButton));
        Fragment order = top(main);
        waitFor("the repricing", () -> order.getView().findViewById(R.id.thePayButton).isEnabled());
        return order;
    }

    static PaymentActivity pay(MainPageActivity main, SaleFragment sale) {
        tap(review(main, sale).getView().findViewById(R.id.thePayButton));
        return PosRun.next(main, PaymentActivity.class);
    }

    /** Taps a pay way in the payment list. */
    static void payWith(PaymentActivity pay, String way) {
        ListView list = pay.findViewById(R.id.thePaymentListView);
        List<?> infos = (List<?>) field(list.getAdapter(), "mItems");
        for (int i = 0; i < infos.size(); i++) {
            if (way.equals(((PaymentInfo) infos.get(i)).pay_way)) {
                list.performItemClick(null, i, i);
                PosRun.idle();
                return;
            }
        }
        throw new AssertionError("no pay way " + way);
    }

    /** A cash-like pay way: the amount typed in CashPayFragment. */
    static void cash(PaymentActivity pay, String way, String amount) {
        payWith(pay, way);
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.thePayAmtEditText)).setText(amount);
        PosRun.click(v.findViewById(R.id.theConfirmButton));
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PosRun.idle();
    }

    /** The showing dialog's title and text, "" without one. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        if (d instanceof SweetAlertDialog) return ((SweetAlertDialog) d).getTitleText() + " " + ((SweetAlertDialog) d).getContentText();
        if (d instanceof AlertDialog) return shadowOf((AlertDialog) d).getTitle() + " " + shadowOf((AlertDialog) d).getMessage();
        return d.getClass().getSimpleName();
    }

    /** Taps the showing dialog's confirm (positive) button. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        if (d instanceof SweetAlertDialog) PosRun.click(d.findViewById(R.id.confirm_button));
        else PosRun.click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static Fragment top(FragmentActivity activity) {
        return (Fragment) field(activity, "mCurrentFragment");
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
