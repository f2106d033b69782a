/*
 * Robolectric tests that drive the point-of-sale app's query and report screens through their real
 * menus against a local PosServer, then check the figures shown and printed. Before each test,
 * setup starts the server, points the app at it, routes printer output to a temporary log and
 * posts three settled sales. Each test logs in and reaches a screen through the navigation helpers
 * at the bottom (open, side, menu, business, entry). It then waits on the server's reply with
 * PosRun.waitFor and reads the screen back through rows, texts and text. Tests that print read the
 * log back with printed().
 */
package com.taltetro.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltetro.data.FunctionItem;
import com.taltetro.data.NavigationItem;
import com.taltetro.frags.Home.HomePageMoreFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.widget.DateTimePickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.PosServer;

/** Queries and reports: each screen opened as a user would, figures computed by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueryJobTest {
    /**
     * Read once per test class. The date pickers are set to it and the seeded sales are expected
     * to fall on it, so the summaries that start at 00:00 of TODAY include them.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Created again for each test by startServer and stopped in stopServer. Tests also read its
     * database directly through server.db.
     */
    private PosServer server;
    /**
     * Static because the static helper printed() reads it. It is replaced in each setup and
     * deleted in teardown.
     */
    private static File printerLog;

    @Before
    public void startServer() throws Exception {
        // The server must be running before any settle call, since settle posts to its port and
        // looks up item names in server.db.
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        printerLog = File.createTempFile("printer", ".log");
        // Set before any printing happens, so every printout in a test lands in this test's own
        // temporary file.
        System.setProperty("pos.printer.log", printerLog.getPath());
        // hardware settings: a serial printer on a Landi A8, whose printer writes the printer log
        SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LANDIAPOSA8);
        SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
        // 1001: 2 colas (salesman 0001) and crisps, cash; 1002: a cola (salesman 0002), Alipay
        settle("0001012412170001", "1001", "0001", "000001", 2, 3.0, "RMB");
        settle("0001012412170002", "1001", "9999", "000003", 1, 7.5, "RMB");
        settle("0001012412170003", "1002", "0002", "000001", 1, 3.0, "ZFB");
    }

    @After
    public void stopServer() {
        server.stop();
        // Some tests set pos.device.id before logging in. Clearing it here keeps the next test on
        // the default device.
        System.clearProperty("pos.device.id");
        System.clearProperty("pos.printer.log");
        printerLog.delete();
    }

    @Test
    public void goodsQueryShowsPricesAndStockLeftAfterSales() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = open(main, "商品查询", QueryGoodsFrag.class);
        search(v, R.id.et_search, "可乐", R.id.ib_search);
        ListView list = v.findViewById(R.id.xlv_goods);
        // The list loads asynchronously, so the test waits for the server's reply before it reads
        // the rows.
        PosRun.waitFor("goods", () -> rows(list).size() == 1);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("可口可乐"));
        // ListView positions here run one ahead of the rows() index, because rows() drops header
        // rows. Position 1 is therefore the single row found.
        list.performItemClick(null, 1, 1);
        // Expected purchase, wholesale and adjusted prices and the stock. The stock of 97 is read
        // after the 2 + 1 colas sold in setup.
        assertEquals("￥1.80 ￥2.50 ￥2.20 97.00", texts(v, R.id.tv_in_price, R.id.tv_wholesale_price, R.id.tv_trans_price, R.id.tv_storage_qnty));
    }

    @Test
    public void goodsQueryMasksPricesTheOperatorMayNotSee() {
        MainPageActivity main = PosRun.login("1002", "1002");
        // Operator 1002 reaches 商品查询 through the side menu's 信息查询 page instead of the home grid.
        side(main, "信息查询");
        View v = menu(main, "商品查询", QueryGoodsFrag.class);
        search(v, R.id.et_search, "000001", R.id.ib_search);
        ListView list = v.findViewById(R.id.xlv_goods);
        PosRun.waitFor("goods", () -> rows(list).size() == 1);
        list.performItemClick(null, 1, 1);
        // price view "10011": purchase price shown, wholesale and adjusted price hidden
        assertEquals("￥1.80 ￥3.00 *** ***", texts(v, R.id.tv_in_price, R.id.tv_sale_price, R.id.tv_wholesale_price, R.id.tv_trans_price));
    }

    @Test
    public void stockQueryShowsEachBranchsStock() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = open(main, "库存查询", QueryStockFrag.class);
        search(v, R.id.et_search, "000001", R.id.ib_search);
        ListView goods = v.findViewById(R.id.xlv_goods);
        PosRun.waitFor("goods", () -> rows(goods).size() == 1);
        goods.performItemClick(null, 1, 1);
        ListView stock = v.findViewById(R.id.lv_stock);
        // One row per branch holding item 000001, each given as branch number and quantity.
        PosRun.waitFor("stock", () -> rows(stock).size() == 2);
        assertEquals("[0001 97, 0002 50]", rows(stock).toString());
    }

    @Test
    public void supplierAndClientQueriesFilterByText() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = open(main, "供应商查询", QuerySupcustFrag.class);
        search(v, R.id.et_search, "生鲜", R.id.ib_search);
        ListView list = v.findViewById(R.id.lv_supcust_List);
        PosRun.waitFor("suppliers", () -> rows(list).size() == 1);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("S004"));
        // Going back closes the supplier screen, so open() can find the 客户查询 tile from the home
        // page again.
        PosRun.click(v.findViewById(R.id.ib_back));
        View c = open(main, "客户查询", QuerySupcustClientFrag.class);
        // An empty search text lists every client, three here. The test checks the second one by
        // name.
        search(c, R.id.et_search, "", R.id.ib_search);
        ListView clients = c.findViewById(R.id.lv_supcust_List);
        PosRun.waitFor("clients", () -> rows(clients).size() == 3);
        assertTrue(rows(clients).toString(), rows(clients).get(1).contains("科技园职工食堂"));
    }

    @Test
    public void mySalesSummaryDetailAndReceiptReprint() throws IOException {
        MainPageActivity main = PosRun.login("1001", "1001");
        side(main, "我的销售");
        View v = frag(main, SaleQueryFrag.class).getView();
        start(v, TODAY);
        // Expected 13.5 = 6.0 + 7.5, the two cash sales of operator 1001. Operator 1002's 3.0 is
        // left out of 我的销售.
        PosRun.waitFor("summary", () -> texts(v, R.id.tv_today_sale).equals("￥13.5"));
        assertEquals("￥13.5", texts(v, R.id.tv_totay_receive));
        assertTrue(rows(v.findViewById(R.id.lv_pay_detail)).toString().contains("人民币 ￥13.5"));
        // The pay detail holds one total per pay way, not a row per flow number.
        assertFalse(rows(v.findViewById(R.id.lv_pay_detail)).toString().contains("流水号"));

        PosRun.click(v.findViewById(R.id.rl_today_sale));
        ListView lines = frag(main, QueryTodaySaleFrag.class).getView().findViewById(R.id.xlv_goods);
        PosRun.waitFor("sale lines", () -> rows(lines).size() == 2);
        // Row 1 is the 2-cola line of flow …0001, shown with its ×2 quantity.
        assertTrue(rows(lines).toString(), rows(lines).get(1).contains("0001012412170001") && rows(lines).get(1).contains("×2"));
        // Position 2 maps to rows(lines).get(1), the line checked just above.
        lines.performItemClick(null, 2, 2);
        PosRun.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PosRun.waitFor("the reprint", () -> printed().contains("0001012412170001"));
        // The reprinted receipt carries the item name and the 重打印 mark.
        assertTrue(printed(), printed().contains("可口可乐") && printed().contains("重打印"));
    }

    @Test
    public void receiptsByPayWay() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = business(main, "销售查询", SaleQueryFrag.class);
        start(v, TODAY);
        PosRun.waitFor("summary", () -> texts(v, R.id.tv_today_sale).equals("￥13.5"));
        PosRun.click(v.findViewById(R.id.rl_today_receive));
        ListView pays = frag(main, QueryTodayReceiveFrag.class).getView().findViewById(R.id.xlv_goods);
        PosRun.waitFor("receipts", () -> rows(pays).size() == 2);
        // The receipts list holds one row per payment of operator 1001's two sales. Row 0 is flow
        // …0002, paid 7.5 in cash.
        assertTrue(rows(pays).toString(), rows(pays).get(0).contains("0001012412170002") && rows(pays).get(0).contains("人民币 ￥7.5"));
    }

    @Test
    public void branchSalesCountEveryCashierMySalesOnlyMine() {
        MainPageActivity main = PosRun.login("1002", "1002");
        side(main, "我的销售");
        View mine = frag(main, SaleQueryFrag.class).getView();
        start(mine, TODAY);
        // Operator 1002's own total is the single 3.0 Alipay sale, so the pay detail holds just
        // that pay way.
        PosRun.waitFor("my summary", () -> texts(mine, R.id.tv_today_sale).equals("￥3"));
        assertTrue(rows(mine.findViewById(R.id.lv_pay_detail)).get(0).endsWith("支付宝 ￥3"));

        View branch = business(main, "门店销售查询", SaleQueryFrag.class);
        // The same SaleQueryFrag class serves both entries, and the title tells which mode it is
        // in.
        assertEquals("门店销售", texts(branch, R.id.tv_title));
        start(branch, TODAY);
        // 16.5 = 6.0 + 7.5 + 3.0, every sale of the branch whatever the operator.
        PosRun.waitFor("branch summary", () -> texts(branch, R.id.tv_today_sale).equals("￥16.5"));
        PosRun.click(branch.findViewById(R.id.rl_today_sale));
        ListView lines = frag(main, QueryTodaySaleFrag.class).getView().findViewById(R.id.xlv_goods);
        // Three sale lines, one for each settled flow.
        PosRun.waitFor("branch sale lines", () -> rows(lines).size() == 3);
    }

    @Test
    public void emptyRangeGivesZeroTotalsAndNoRows() {
        MainPageActivity main = PosRun.login("1001", "1001");
        side(main, "我的销售");
        View v = frag(main, SaleQueryFrag.class).getView();
        // Starting the range tomorrow leaves every seeded sale outside it.
        start(v, TODAY.plusDays(1));
        PosRun.waitFor("summary", () -> texts(v, R.id.tv_today_sale).equals("￥0"));
        assertEquals(0, rows(v.findViewById(R.id.lv_pay_detail)).size());
        PosRun.click(v.findViewById(R.id.rl_today_sale));
        // With no lines, tapping the total shows a notice dialog instead of opening a detail
        // screen.
        PosRun.waitFor("the no-data notice", () -> dialogText().contains("没有查询到今日销售商品明细数据"));
    }

    @Test
    public void cashierReconciliationIsShownAndPrinted() throws IOException {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = business(main, "收银对账", CashierCheckFragment.class);
        PosRun.click(v.findViewById(R.id.theBeginTimeEditText));
        DateTimePickerFragment picker = frag(main, DateTimePickerFragment.class);
        ((DatePicker) picker.getView().findViewById(R.id.datePicker1)).updateDate(TODAY.getYear(), TODAY.getMonthValue() - 1, TODAY.getDayOfMonth());
        ((TimePicker) picker.getView().findViewById(R.id.timePicker1)).setHour(0);
        PosRun.click(picker.getView().findViewById(R.id.theConfirmButton));
        // Confirming the picker writes the chosen start as "yyyy-MM-dd HH:mm" into the field.
        assertEquals(TODAY + " 00:00", texts(v, R.id.theBeginTimeEditText));
        PosRun.click(v.findViewById(R.id.theCheckButton));
        ListView lines = v.findViewById(R.id.theDetailListView);
        // Each slip figure is a whole row. 13.50 = 6.00 + 7.50 over 2 sales, all paid in 人民币.
        PosRun.waitFor("the slip", () -> rows(lines).contains("销售金额: 13.50"));
        assertTrue(rows(lines).toString(), rows(lines).contains("销售单数: 2") && rows(lines).toString().contains("人民币: 13.50"));
        PosRun.click(v.findViewById(R.id.thePrintButton));
        PosRun.waitFor("the printout", () -> printed().contains("收银对账"));
        assertTrue(printed(), printed().contains("销售金额: 13.50"));
    }

    @Test
    public void bestAndWorstSellers() {
        // Both ranking screens only appear under the device set up by loginOnVersion13.
        MainPageActivity main = loginOnVersion13();
        ListView best = business(main, "商品畅销排行", QuerySaleItemFrag.class).findViewById(R.id.xlv_goods);
        PosRun.waitFor("best sellers", () -> rows(best).size() == 2);
        // Cola ranks first with 3 sold (2 + 1 across two flows). Crisps, with 1 sold, rank first
        // among the slow sellers.
        assertTrue(rows(best).toString(), rows(best).get(0).contains("可口可乐") && rows(best).get(0).contains("销售数量：3"));
        // Going back keeps BusinessQueryFragment open, so the next business() call reuses its
        // menu.
        PosRun.click(frag(main, QuerySaleItemFrag.class).getView().findViewById(R.id.ib_back));
        ListView worst = business(main, "商品滞销排行", QuerySaleItemFrag.class).findViewById(R.id.xlv_goods);
        PosRun.waitFor("worst sellers", () -> rows(worst).size() == 2);
        assertTrue(rows(worst).toString(), rows(worst).get(0).contains("薯片原味"));
    }

    @Test
    public void requisitionTrackingShowsRequestedQuantities() {
        MainPageActivity main = loginOnVersion13();
        ListView list = business(main, "要货单跟踪", QueryYhTrackFrag.class).findViewById(R.id.xlv_goods);
        PosRun.waitFor("requisition lines", () -> rows(list).size() == 3);
        // Row 0 is one requisition line with its order number and a requested quantity of 10.
        assertTrue(rows(list).toString(), rows(list).get(0).contains("YH00022501020001") && rows(list).get(0).contains("要货：10"));
    }

    @Test
    public void branchStockShowsStockLeftAfterSales() {
        MainPageActivity main = loginOnVersion13();
        View v = business(main, "门店库存查询", BranchStockQueryFragment.class);
        // The screen first loads every stock row on its own. The test waits for that load so it is
        // not mistaken for the search result.
        PosRun.waitFor("all stock", () -> rows(v.findViewById(R.id.theDetailListView)).size() > 1);
        search(v, R.id.theInputEditText, "000001", R.id.theQueryButton);
        ListView list = v.findViewById(R.id.theDetailListView);
        PosRun.waitFor("branch stock", () -> rows(list).size() == 1);
        assertTrue(rows(list).toString(), rows(list).get(0).contains("97"));
    }

    @Test
    public void noticesAreListedAndMarkedRead() {
        MainPageActivity main = loginOnVersion13();
        side(main, "主页"); // the home page asks again now that it is on screen (the first ask may beat the window)
        ImageButton bell = main.findViewById(R.id.theNotifierButton);
        // The bell's drawable is compared by its resource id to see whether the unread icon is
        // showing.
        PosRun.waitFor("the unread notice sign", () -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.mipmap.home_notifier_recv);
        PosRun.click(bell);
        RecyclerView list = frag(main, NotifierFragment.class).getView().findViewById(R.id.theListView);
        PosRun.waitFor("notices", () -> list.getAdapter().getItemCount() == 2);
        View card = card(list, 0);
        assertEquals("阅读", texts(card, R.id.theMarkTextView));
        PosRun.click(card.findViewById(R.id.theMarkTextView));
        // The confirm button is found by its text, since the dialog's view ids are not used here.
        PosRun.click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        PosRun.waitFor("marked read", () -> text(card(list, 0)).contains("已阅读"));
        // Marking one notice read writes exactly one row into the server's notice_read table.
        assertEquals(1, server.db.rows("notice_read").size());
    }

    @Test
    public void branchGrossProfit() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = business(main, "门店毛利报表", GrossProfiReportFrag.class);
        PosRun.click(v.findViewById(R.id.tv_query));
        ListView list = v.findViewById(R.id.xlv_goods);
        PosRun.waitFor("profit", () -> rows(list).size() == 1);
        // 16.50 sold, cost 3 × 1.80 + 4.20 = 9.60
        assertTrue(rows(list).toString(), rows(list).get(0).contains("销售额： ￥16.5 成本： ￥9.6 毛利： ￥6.9"));
    }

    @Test
    public void salesmanSales() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = business(main, "营业员销售查询", SaleManBusinessQueryFragment.class);
        PosRun.click(v.findViewById(R.id.theQueryButton));
        ListView list = v.findViewById(R.id.theDetailListView);
        // Rows are salesman totals plus a 合计 row, 6 + 3 = 9. The 7.5 sale booked under salesman
        // 9999 is not among them.
        PosRun.waitFor("salesmen", () -> rows(list).size() == 3);
        assertEquals("[(0001)张三 6, (0002)李四 3, 合计 9]", rows(list).toString());
    }

    @Test
    public void brandAndBigClassSalesSummaries() {
        // the seeded version 10 POS
        System.setProperty("pos.device.id", "POS-TEST-0010");
        MainPageActivity main = PosRun.login("1001", "1001");
        View brands = business(main, "品牌销售汇总", ClsBrandSaleSummaryFragment.class);
        PosRun.click(brands.findViewById(R.id.theQueryButton));
        PosRun.waitFor("brands", () -> rows(brands.findViewById(R.id.theDetailListView)).size() == 2);
        // B01 is 3 colas for 6.00 + 3.00 = 9.00. B03 is the single 7.50 item.
        assertEquals("[[B01]可口可乐 3.00 9.00, [B03]乐享 1.00 7.50]", rows(brands.findViewById(R.id.theDetailListView)).toString());
        PosRun.click(brands.findViewById(R.id.theBackImageButton));
        View classes = business(main, "大类销售汇总", ClsBrandSaleSummaryFragment.class);
        PosRun.click(classes.findViewById(R.id.theQueryButton));
        // The whole class 01 adds up to 3 + 1 = 4 items and 9.00 + 7.50 = 16.50.
        PosRun.waitFor("classes", () -> rows(classes.findViewById(R.id.theDetailListView)).toString().equals("[[01]食品 4.00 16.50]"));
    }

    @Test
    public void requisitionSummaryByClass() {
        MainPageActivity main = PosRun.login("1001", "1001");
        View v = business(main, "要货汇总查询", YhSummaryFragment.class);
        PosRun.click(v.findViewById(R.id.theClsNoEditText));
        // The class picker is a separate fragment that opens asynchronously, so the test waits
        // until the fragment manager holds one.
        PosRun.waitFor("classes", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ItemSelectFragment));
        ListView classes = frag(main, ItemSelectFragment.class).getView().findViewById(R.id.theDetailListView);
        int i = 0;
        while (!rows(classes).get(i).contains("饮料")) i++;
        // In this list, position and rows() index coincide.
        classes.performItemClick(null, i, i);
        PosRun.idle();
        assertEquals("[0101]饮料", texts(v, R.id.theClsNoEditText));
        PosRun.click(v.findViewById(R.id.theQueryButton));
        ListView list = v.findViewById(R.id.theDetailListView);
        PosRun.waitFor("summary", () -> rows(list).size() == 1);
        // The class 0101 totals come only from the server's data for item 000002, since setup
        // sells nothing in that class.
        assertEquals("000002 矿泉水 2.00 2.60", rows(list).get(0));
    }

    // ---- helpers ----

    private MainPageActivity loginOnVersion13() {
        // Must be set before login, since the login picks up the device id and with it the screens
        // on offer.
        System.setProperty("pos.device.id", "POS-TEST-0013");
        // the notice sound the home page plays: the device's default notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        return PosRun.login("1001", "1001");
    }

    /** Posts a settled one-item sale straight to the stand-in, as the payment screen sends it. */
    private void settle(String flowNo, String oper, String saleMan, String itemNo, double qty, double price, String payWay) throws IOException {
        // The same header fields go into both the item line and the pay line. Locale.ROOT keeps
        // "." as the decimal sign in the numbers.
        String head = String.format(Locale.ROOT, "\"flow_no\":\"%s\",\"branch_no\":\"0001\",\"posid\":\"01\",\"oper_id\":\"%s\",\"sale_man\":\"%s\","
                + "\"flow_id\":1,\"sell_way\":\"A\"", flowNo, oper, saleMan);
        // The item name is copied from the server's own item table, so the posted line matches the
        // catalogue.
        String name = server.db.find("item", "item_no", itemNo).get("item_name").getAsString();
        String body = String.format(Locale.ROOT, "{\"Items\":[{%s,\"item_no\":\"%s\",\"item_name\":\"%s\",\"sale_qnty\":%s,\"sale_price\":%s,"
                + "\"source_price\":%s,\"sale_money\":%s}],\"Paies\":[{%s,\"pay_way\":\"%s\",\"pay_amount\":%s}]}",
                head, itemNo, name, qty, price, price, qty * price, head, payWay, qty * price);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/pos/call/Acount/SettleRequest").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A reply without "Code":0 fails the setup, and with it the whole test.
        assertTrue(reply, reply.contains("\"Code\":0"));
    }

    /** A home tile, or the same function under 更多 when it is not on the home grid. */
    private static View open(MainPageActivity main, String name, Class<? extends Fragment> type) {
        AdapterView<?> grid = main.findViewById(R.id.theGridView);
        // The tile is tried on the home grid first. Only if it is missing there does the helper
        // search each category card under 更多, and it fails if no card holds the name.
        if (!tap(grid, name)) {
            tap(grid, "更多");
            RecyclerView categories = frag(main, HomePageMoreFragment.class).getView().findViewById(R.id.theListView);
            boolean found = false;
            // card() binds each category row itself, so categories that are off screen are
            // searched too. The loop stops at the first grid that takes the tap.
            for (int i = 0; i < categories.getAdapter().getItemCount() && !found; i++) found = tap(card(categories, i).findViewById(R.id.theGridView), name);
            assertTrue("no function " + name, found);
        }
        return frag(main, type).getView();
    }

    private static boolean tap(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((FunctionItem) grid.getAdapter().getItem(i)).itemName.equals(name)) {
                grid.performItemClick(null, i, i);
                PosRun.idle();
                return true;
            }
        return false;
    }

    private static void side(MainPageActivity main, String name) {
        // Positions follow this fixed order of the side navigation list.
        int i = Arrays.asList("主页", "开单销售", "信息查询", "我的销售").indexOf(name);
        ((ListView) main.findViewById(R.id.theNavListView)).performItemClick(null, i, i);
        PosRun.idle();
    }

    /** An entry of 信息查询 (opened from the side menu). */
    private static View menu(MainPageActivity main, String name, Class<? extends Fragment> type) {
        return entry(main, InfoQueryFragment.class, name, type);
    }

    /** Home 业务查询 (under 更多), then one of its entries. */
    private static View business(MainPageActivity main, String name, Class<? extends Fragment> type) {
        // The 业务查询 menu is opened only when it is not already present, so back-to-menu sequences
        // reuse the same fragment.
        if (main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BusinessQueryFragment)) {
            side(main, "主页");
            open(main, "业务查询", BusinessQueryFragment.class);
        }
        return entry(main, BusinessQueryFragment.class, name, type);
    }

    private static View entry(MainPageActivity main, Class<? extends Fragment> menuType, String name, Class<? extends Fragment> type) {
        ListView menu = frag(main, menuType).getView().findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (name.equals(((NavigationItem) menu.getAdapter().getItem(i)).getName())) {
                menu.performItemClick(null, i, i);
                PosRun.idle();
                return frag(main, type).getView();
            }
        throw new AssertionError("no menu entry " + name);
    }

    /** The newest fragment of a type that is on screen. */
    private static <T extends Fragment> T frag(MainPageActivity main, Class<T> type) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The fragment list is scanned from the end, so the most recently added instance wins.
        // Fragments without a view, which are not on screen, are skipped.
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i)) && all.get(i).getView() != null) return type.cast(all.get(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void search(View screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        // The search runs only when its button is tapped. Setting the text alone does not start
        // it.
        PosRun.click(screen.findViewById(button));
    }

    /** Once the default range's summary is shown, taps the start field and picks 00:00 of a day in its pickers. */
    private static void start(View summary, LocalDate day) {
        // Waiting for the default-range summary keeps that first reply from being read as the
        // result of the new range.
        PosRun.waitFor("the first summary", () -> texts(summary, R.id.tv_today_sale).length() > 0);
        // A touch-up event is dispatched instead of a click, since the field opens its date dialog
        // on touch.
        summary.findViewById(R.id.et_start_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PosRun.idle();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dates.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        PosRun.click(dates.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the date brings up a time dialog, which then becomes the latest dialog.
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.updateTime(0, 0);
        PosRun.click(times.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The text of each row of a list, header and footer rows left out. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Header and footer rows live only in the wrapping adapter, so the inner adapter yields
        // data rows alone.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        // Each row view is built fresh from the adapter, so rows off screen are read as well.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(text(adapter.getView(i, null, list)));
        return rows;
    }

    /** A card of a RecyclerView, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int position) {
        // The cast lets the typed createViewHolder and bindViewHolder be called on an adapter of
        // unknown holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The visible texts under a view, space separated. */
    private static String text(View view) {
        // Hidden or gone views contribute nothing. A TextView returns its own text without
        // descending, and other views join their children's non-empty texts.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) all.append(all.length() > 0 ? " " : "").append(t);
            }
        return all.toString();
    }

    private static String texts(View screen, int... ids) {
        StringBuilder all = new StringBuilder();
        // Unlike text(), visibility is ignored here. Every id must name a TextView on the given
        // screen.
        for (int id : ids) all.append(all.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        return all.toString();
    }

    private static View withText(View root, String text) {
        // A depth-first search that returns the first view whose text equals the string exactly,
        // or null when none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog has been shown, so waitFor can keep polling until the notice
        // appears.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String printed() {
        try {
            return new String(Files.readAllBytes(printerLog.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure turns into an assertion error, so printed() can be called inside
            // waitFor lambdas, which take no checked exceptions.
            throw new AssertionError(e);
        }
    }
}
