/*
 * Drives the stocktake screens end to end under Robolectric against a local server: applying for a
 * batch number, saving, reopening and deleting count sheets, reading the over-counted and missed
 * reports, and approving differences. Each test starts and stops its own server, and the
 * assertions rely on that, since each test's first batch and sheet numbers end in 0001. The
 * private helpers walk the UI tap by tap and each finishes on a known screen. Tests call
 * main.attachMainPageFragment between helpers so the next menu path starts from the home page.
 * Results are checked both on screen and in the server's tables.
 */
package com.taltetro.sheet;

import static com.taltetro.sheet.SheetRun.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltetro.data.t_im_check_detail;
import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.view.WeightEnterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import server.PosServer;

/** Stocktake from home 盘点, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StocktakeJobTest {
    /**
     * Two-digit year, month and day: the date segment the PD and CR numbers are expected to carry
     * between their 0001 prefix and their sequence.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
    private PosServer server;
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, and the app is pointed at it before login so the session
        // talks to it.
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        main = PosRun.login("1001", "1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** 盘点号申请: range row, class row (by list index), 申请; back on the 盘点 menu; answers the PD number. */
    private String apply(int range, int scope) {
        Fragment apply = open(main, "盘点", "盘点号申请");
        click(apply, R.id.tv_range);
        // Both pickers reuse one list id, and the index is a row position; range 1 with scope 4
        // gives class 02 (生鲜) in the first test.
        pick(top(main), R.id.lv_member_types, range);
        click(apply, R.id.tv_brand);
        pick(top(main), R.id.lv_member_types, scope);
        click(apply, R.id.btn_apply);
        // Waits for either a number or a dialog, so a refused application returns an empty number
        // instead of waiting for one that never comes.
        PosRun.waitFor("the stocktake number", () -> text(apply, R.id.tv_batch_number).length() > 0 || dialogText().length() > 0);
        String no = text(apply, R.id.tv_batch_number);
        click(apply, R.id.ib_back);
        return no;
    }

    /** 盘点 → + → the open batch → 下一步 → goods by code with their counted quantities → 保存; back on the count list. */
    private Fragment countSheet(String... itemsAndQty) {
        Fragment list = open(main, "盘点", "盘点");
        click(list, R.id.ib_add);
        Fragment select = top(main);
        click(select, R.id.tv_sheet_no);
        // Row 0 of the batch list is taken as the open batch.
        pick(top(main), R.id.xlv_master, 0);
        click(select, R.id.btn_next);
        Fragment create = top(main);
        click(create, R.id.tv_add_goods);
        Fragment picker = top(main);
        // The picker hosts its tabs as child fragments: index 0 is the by-code search used here,
        // index 1 the by-class list used in the save-and-delete test.
        Fragment code = picker.getChildFragmentManager().getFragments().get(0);
        for (int i = 0; i < itemsAndQty.length; i += 2) {
            String item = itemsAndQty[i];
            type(code, R.id.et_search, item);
            click(code, R.id.ib_search);
            // Checking the first row's item number, not just a non-empty list, keeps the loop from
            // ticking a row left over from the previous code's search.
            PosRun.waitFor("item " + item, () -> rows(code, R.id.xlv_search).getCount() > 0
                    && text(rowView(code, R.id.xlv_search, 0), R.id.tv_item_no).equals(item));
            PosRun.click(rowView(code, R.id.xlv_search, 0).findViewById(R.id.cbx_checkBox));
        }
        click(picker, R.id.tv_finish);
        for (int i = 0; i < itemsAndQty.length; i += 2) {
            // The arguments come in code/quantity pairs, so pair i/2 is taken as goods row i/2;
            // tapping the row opens the quantity dialog.
            pick(create, R.id.smlv_goods, i / 2);
            // Boxes are set to 0, so the count saved is just the singles typed in.
            DialogFragment qty = dialogFragment(main);
            ((EditText) qty.getView().findViewById(R.id.editTextBoxQty)).setText("0");
            ((EditText) qty.getView().findViewById(R.id.editTextSingleQty)).setText(itemsAndQty[i + 1]);
            PosRun.click(qty.getView().findViewById(R.id.buttonConfirm));
        }
        click(create, R.id.btn_save);
        waitDialog("保存成功");
        confirmAlert();
        // Only the prefix is checked, because the sequence suffix depends on how many sheets this
        // test has already saved.
        assertTrue(text(create, R.id.tv_sheet_no).startsWith("CR0001" + TODAY));
        // Backs out through the create, select and list screens in that order, leaving the caller
        // on the 盘点 menu.
        click(create, R.id.ib_back);
        click(select, R.id.ib_back);
        click(list, R.id.ib_back);
        return list;
    }

    /** 盘点报表 → the report row → the batch; answers "item:stock/counted/difference" of the report rows. */
    private List<String> report(String kind) {
        Fragment nos = open(main, "盘点", "盘点报表");
        ListView menu = (ListView) v(nos, R.id.lv_menu);
        // Scans the whole menu and clicks every row whose name equals kind.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.taltetro.data.NavigationItem) menu.getAdapter().getItem(i)).getName().equals(kind)) menu.performItemClick(null, i, i);
        }
        // Lets the click's screen change finish before the batch row is picked.
        PosRun.idle();
        pick(top(main), R.id.xlv_master, 0);
        Fragment report = top(main);
        PosRun.waitFor(kind, () -> rows(report, R.id.xlv_pd_report).getCount() > 0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows(report, R.id.xlv_pd_report).getCount(); i++) {
            t_im_check_sum row = (t_im_check_sum) rows(report, R.id.xlv_pd_report).getItem(i);
            // Quantities print as ints, so 102.0 becomes 102; the batches read here hold only
            // whole counts.
            lines.add(row.item_no + ":" + (int) row.stock_qty + "/" + (int) row.check_qty + "/" + (int) row.balance_qty);
        }
        // Returns to the home page so the next report or menu call starts from there.
        main.attachMainPageFragment();
        PosRun.idle();
        return lines;
    }

    /** 食品 (01: 000001–000005, book stock 100 each) counted on two sheets: 000001 60 + 42, 000003 95. */
    private String countedBatch() {
        // Range 1 by class with class row 0, the 食品 class of the comment above.
        String pd = apply(1, 0);
        main.attachMainPageFragment();
        countSheet("000001", "60", "000003", "95");
        main.attachMainPageFragment();
        // 000001 is counted on both sheets, 60 + 42 = 102 against book stock 100, a difference of
        // +2; 000003 gives 95 − 100 = −5; 000002, 000004 and 000005 stay uncounted at −100.
        countSheet("000001", "42");
        main.attachMainPageFragment();
        PosRun.idle();
        return pd;
    }

    /** Taps + on the weighed row 1, types the weight into the weigh dialog that opens, 确定. */
    private static void weigh(Fragment screen, String kg) {
        // Row 1 is the weighed item (100001 where this is used); its + opens the weigh dialog
        // instead of the box/single quantity dialog.
        PosRun.click(rowView(screen, R.id.smlv_goods, 1).findViewById(R.id.iv_add));
        // Under the dialog's content root, the first child holds the weight field at index 0 and a
        // button row at index 1, whose second child is 确定.
        ViewGroup box = (ViewGroup) ((ViewGroup) ((WeightEnterDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(kg);
        PosRun.click(((ViewGroup) box.getChildAt(1)).getChildAt(1));
    }

    /** By class 生鲜; the server snapshots the stock in scope; a second open batch of the same scope is refused. */
    @Test
    public void stocktakeNumberIsAppliedForAClass() {
        // Range 1 with class row 4; the check_cls assertion ties that row to class 02.
        String pd = apply(1, 4);
        // PD, then 0001, then yyMMdd, then sequence 0001: the first batch on this test's fresh
        // server.
        assertEquals("PD0001" + TODAY + "0001", pd);
        JsonObject batch = server.db.find("pd_batch", "sheet_no", pd);
        assertEquals("02", batch.get("check_cls").getAsString());
        List<String> snapshot = new ArrayList<>();
        for (JsonObject row : server.db.where("pd_snapshot", s -> pd.equals(s.get("sheet_no").getAsString()))) {
            snapshot.add(row.get("item_no").getAsString() + "=" + row.get("stock_qty").getAsDouble());
        }
        // Sorted before comparing so the table's row order does not matter; the snapshot holds
        // exactly the three goods of class 02 with their book stock when the number was applied
        // for.
        assertEquals("[000008=100.0, 100001=50.5, 100002=50.5]", snapshot.stream().sorted().toList().toString());

        main.attachMainPageFragment();
        // The same range and scope again while the first batch is unapproved: no number comes
        // back, and the dialog names the open batch.
        assertEquals("", apply(1, 4));
        assertTrue(dialogText(), dialogText().contains("该范围已有未审核的盘点批次：" + pd));
    }

    /** A count sheet (boxes + singles; the weighed item's count from the weigh dialog) is saved, listed, opened and swiped away. */
    @Test
    public void countSheetIsSavedListedOpenedAndDeleted() {
        apply(1, 4);
        main.attachMainPageFragment();
        PosRun.idle();
        Fragment list = open(main, "盘点", "盘点");
        click(list, R.id.ib_add);
        Fragment select = top(main);
        click(select, R.id.tv_sheet_no);
        pick(top(main), R.id.xlv_master, 0);
        click(select, R.id.btn_next);
        Fragment create = top(main);
        click(create, R.id.tv_add_goods);
        Fragment picker = top(main);
        // Tapping rl_select switches the picker to its by-class list, child fragment 1.
        click(picker, R.id.rl_select);
        Fragment classes = picker.getChildFragmentManager().getFragments().get(1);
        // Waits for the three goods of 生鲜, the same three as in the first test's snapshot.
        PosRun.waitFor("the goods of 生鲜", () -> rows(classes, R.id.xlv_goods).getCount() == 3);
        PosRun.click(rowView(classes, R.id.xlv_goods, 0).findViewById(R.id.cbx_checkBox));
        PosRun.click(rowView(classes, R.id.xlv_goods, 1).findViewById(R.id.cbx_checkBox));
        click(picker, R.id.tv_finish);
        // The two ticked goods become two lines, 000008 then 100001.
        assertEquals(2, rows(create, R.id.smlv_goods).getCount());
        pick(create, R.id.smlv_goods, 0);
        // 9 boxes and 5 singles for 000008; the cr_line check below expects a real_qty of 95 from
        // these.
        DialogFragment qty = dialogFragment(main);
        ((EditText) qty.getView().findViewById(R.id.editTextBoxQty)).setText("9");
        ((EditText) qty.getView().findViewById(R.id.editTextSingleQty)).setText("5");
        PosRun.click(qty.getView().findViewById(R.id.buttonConfirm));
        assertEquals("100001", text(rowView(create, R.id.smlv_goods, 1), R.id.tv_item_no));
        // The weighed 100001 takes its count from the weight, 48.25, instead of the box/single
        // dialog.
        weigh(create, "48.25");
        click(create, R.id.btn_save);
        waitDialog("保存成功");
        confirmAlert();
        String cr = text(create, R.id.tv_sheet_no);
        // The first sheet on this server, so its sequence is 0001.
        assertEquals("CR0001" + TODAY + "0001", cr);
        List<String> lines = new ArrayList<>();
        for (JsonObject line : server.db.where("cr_line", l -> cr.equals(l.get("sheet_no").getAsString()))) {
            lines.add(line.get("item_no").getAsString() + "=" + line.get("real_qty").getAsDouble());
        }
        assertEquals("[000008=95.0, 100001=48.25]", lines.stream().sorted().toList().toString());

        click(create, R.id.ib_back);
        click(select, R.id.ib_back);
        // Reopens the saved sheet from the list; the wait ends once another screen is on top.
        pick(list, R.id.xlv_inventory, 0);
        PosRun.waitFor("the count sheet opened", () -> top(main) != list);
        Fragment detail = top(main);
        assertEquals(cr, text(detail, R.id.tv_sheet_no));
        assertEquals(2, rows(detail, R.id.smlv_goods).getCount());
        weigh(detail, "47.5");
        // Re-weighing in the opened sheet changes row 1's line to 47.5.
        assertEquals(47.5, ((t_im_check_detail) rows(detail, R.id.smlv_goods).getItem(1)).real_qty, 0);
        click(detail, R.id.ib_back);

        ListView sheets = (ListView) v(list, R.id.xlv_inventory);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1080×1920 to give its rows real positions for the touch events.
        sheets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sheets.layout(0, 0, 1080, 1920);
        // Skips the header views to the first sheet row; 5 px below its top keeps the touch inside
        // that row.
        float y = sheets.getChildAt(sheets.getHeaderViewsCount()).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // Down at x 900, then move and up at x 500: a 400 px leftward swipe on that row over 100
        // ms.
        sheets.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        sheets.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, y, 0));
        sheets.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, y, 0));
        // The swipe is expected to show a popup; its first child is tapped, then the confirm alert
        // is accepted.
        PosRun.click(((android.view.ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));
        confirmAlert();
        waitDialog("删除成功");
        // Deletion is checked on both sides: the server no longer has the sheet, and the list is
        // empty.
        assertNull(server.db.find("cr_sheet", "sheet_no", cr));
        assertEquals(0, rows(list, R.id.xlv_inventory).getCount());
    }

    /** Over-counted (D) sums the count sheets against the snapshot; missed (L) lists what no sheet counted. */
    @Test
    public void reportsShowOverCountedAndMissedGoods() {
        countedBatch();
        // Only 000001 ends above its book stock (100/102/+2), so the over-counted report has one
        // row.
        assertEquals("[000001:100/102/2]", report("多盘报表").toString());
        // The three goods no sheet counted, each 100/0/−100; 000003 is short but was counted, so
        // it is absent.
        assertEquals("[000002:100/0/-100, 000004:100/0/-100, 000005:100/0/-100]", report("漏盘报表").toString());
    }

    /** Ticked differences are saved and approved; approval sets their stock to the counted quantity, the rest stays. */
    @Test
    public void approvedDifferencesSetStockToTheCounts() {
        String pd = countedBatch();
        // Stock of 000001 goes to 110 after the snapshot; approval must still leave 102, so it
        // sets stock to the count and does not add the +2 difference.
        server.db.addStock("0001", "000001", 10); // goods received after the snapshot
        Fragment nos = open(main, "盘点", "盘点差异处理");
        pick(nos, R.id.xlv_master, 0);
        Fragment deal = top(main);
        // Five rows: every good of the batch's class, counted or not.
        PosRun.waitFor("the differences", () -> rows(deal, R.id.lv_pd_report).getCount() == 5);
        // Rows 0 and 2 are ticked, and the stock checks below show these are 000001 and 000003;
        // the save message then reports 2 goods to handle.
        PosRun.click(rowView(deal, R.id.lv_pd_report, 0).findViewById(R.id.cb_check));
        PosRun.click(rowView(deal, R.id.lv_pd_report, 2).findViewById(R.id.cb_check));
        click(deal, R.id.btn_save);
        waitDialog("保存成功，2个商品待处理");
        confirmAlert();
        click(deal, R.id.btn_audit);
        confirmSweet();
        waitDialog("审核成功");
        assertEquals(102, server.db.stockOf("0001", "000001"), 0);
        assertEquals(95, server.db.stockOf("0001", "000003"), 0);
        // 000002 was not ticked, so its stock stays 100 despite its −100 difference.
        assertEquals(100, server.db.stockOf("0001", "000002"), 0);
        assertEquals("1", server.db.find("pd_batch", "sheet_no", pd).get("approve_flag").getAsString());
        main.attachMainPageFragment();
        PosRun.idle();
        // After approval the difference report still lists all five goods against the snapshot
        // stock of 100.
        assertEquals("[000001:100/102/2, 000002:100/0/-100, 000003:100/95/-5, 000004:100/0/-100, 000005:100/0/-100]",
                report("盘点差异").toString());
    }
}
