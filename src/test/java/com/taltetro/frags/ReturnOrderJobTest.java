/*
 * Drives the POS app under Robolectric against a local PosServer to check, from the home page on,
 * returns with and without a receipt, pre-sale and 转结 orders, WeChat orders and delivery bills.
 * Each test starts its own server, points the app at it, logs in as 1001 and picks a device with a
 * built-in serial printer, so receipts land in the printer log. printedBefore records how long
 * that log was at the start, and printed() returns only what came after. Tests reach screens by
 * tapping home tiles and then check widgets, dialogs, rows in server.db and printed text. Some
 * tests seed bills by posting JSON built by bill() and line() straight to the server's settle
 * endpoint instead of going through the screens.
 */
package com.taltetro.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltetro.data.FunctionItem;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.BillNoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.Db;
import server.PosServer;

/** Returns, pre-sale and 转结, WeChat orders and delivery bills, from the home page on. */
@RunWith(RobolectricTestRunner.class)
public class ReturnOrderJobTest {
    /**
     * A fresh server for each test, started in start() and stopped in stop(); post() addresses it
     * by its port.
     */
    private PosServer server;
    private MainPageActivity main;
    /**
     * Offset into the printer log taken after setup, so printed() sees only the text this test
     * caused to be printed.
     */
    private int printedBefore;

    @Before
    public void start() throws Exception {
        // The server has to be running before the app is pointed at it, and the app has to be
        // pointed at it before login talks to it.
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        main = PosRun.login("1001", "1001");
        // With the default printer type (none) nothing is printed: pick a device with a built-in
        // printer, as its button in the hardware settings does.
        SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.OUBAMAPOS);
        SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
        // Read after the printer settings, so anything printed while they were set is not counted
        // as this test's output.
        printedBefore = PosRun.printerLog().length();
    }

    @After
    public void stop() {
        // JUnit runs @After even when a test fails, so the server is stopped in every case.
        server.stop();
    }

    @Test
    public void returnWithoutReceiptRefundsCash() throws Exception {
        // Stock before the return, to check that the returned unit is added back.
        double stock = server.db.stockOf("0001", "000001");
        tile("不按单退货");
        assertEquals("退货", text(frag("SaleFragment").getView(), R.id.theTitleTextView));
        addItem("000001");
        PaymentActivity pay = checkout();
        // The return offers exactly one pay way, which payCash then picks by its 人民币 label.
        assertEquals(1, ((ListView) pay.findViewById(R.id.thePaymentListView)).getAdapter().getCount());
        payCash(pay, pay.findViewById(R.id.thePaymentListView), "人民币");
        finishPay(pay);
        // The return is found by its kind, RETURN, because no source bill links it to a sale.
        JsonObject bill = server.db.find("sale_bill", "kind", "RETURN");
        // One 000001 at 3.00 taken back gives a negative total of -3.00.
        assertEquals(-3.0, bill.get("total").getAsDouble(), 0.001);
        assertEquals(stock + 1, server.db.stockOf("0001", "000001"), 0.001);
        // The receipt must carry the return's flow number and its negative amount as printed,
        // -3.00.
        assertTrue(printed().contains(bill.get("flow_no").getAsString()) && printed().contains("-3.00"));
    }

    @Test
    public void returnByReceiptTakesTheChosenQuantityBack() throws Exception {
        // Sells two of 000001 and one of 000002, which gives the two lines queryReturn waits for;
        // sold is the bill number read before paying.
        String sold = sell("000001", "000001", "000002");
        ListView lines = queryReturn(sold, 2);
        // Tapping the return-quantity field of the first line (000001) brings up the number pad
        // that keypad() drives.
        PosRun.click(lines.getAdapter().getView(0, null, lines).findViewById(R.id.theReturnQtyEditText));
        // Returning 1 of the 2 sold at 3.00 makes the amount due back 3.00.
        keypad("1");
        assertEquals("应退金额：￥3.00", text(frag("BillReturnFragment").getView(), R.id.theTotalTextView));
        click(frag("BillReturnFragment"), R.id.theConfirmButton);
        // Accepts the memo dialog with its default reason.
        alertButton(DialogInterface.BUTTON_POSITIVE); // the memo, "正常退货"
        assertEquals("将以现金方式退款", sweet(true).getContentText());
        waitAlert("退货成功");
        // The return bill points back at the sale through source_flow_no.
        JsonObject back = server.db.find("sale_bill", "source_flow_no", sold);
        assertEquals(-3.0, back.get("total").getAsDouble(), 0.001);
        // The sold 000001 line now records 1 already returned, which limits what later returns may
        // take.
        assertEquals(1, server.db.where("sale_line", l -> sold.equals(val(l, "flow_no")) && val(l, "item_no").equals("000001")).get(0).get("already_re_qty").getAsDouble(), 0.001);
        assertTrue(printed().contains(back.get("flow_no").getAsString()));
    }

    /** Nothing is returned beyond what is left of a line, on the screen or on the server. */
    @Test
    public void returnQuantityIsBoundedByWhatIsLeft() throws Exception {
        // Seeds sale A of 2 × 3.00 paid with 6.00 cash; an empty message means the server took the
        // bill.
        assertEquals("", settle(bill("01201001010001", "A", "{'pay_way':'RMB','pay_amount':6}", "'000001',2,3")));
        // Return B of 1 unit against the first bill (voucher_no), which leaves 1 returnable.
        assertEquals("", settle(bill("01201001010002", "B", "{'pay_way':'RMB','pay_amount':3,'voucher_no':'01201001010001'}", "'000001',1,3")));
        ListView lines = queryReturn("01201001010001", 1);
        View row = lines.getAdapter().getView(0, null, lines);
        // The quantity column shows what is still returnable: 2 sold minus 1 returned = 1.
        assertEquals("1", text(row, R.id.theSaleQtyTextView));
        PosRun.click(row.findViewById(R.id.theReturnQtyEditText));
        // Asking for 2 when only 1 is left is refused, and the amount stays 0.00 because no
        // quantity was taken.
        keypad("2");
        assertEquals("退货数量不能大于可退数量", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("应退金额：￥0.00", text(frag("BillReturnFragment").getView(), R.id.theTotalTextView));
        // 全退 is refused once any return exists for the bill.
        click(frag("BillReturnFragment"), R.id.btn_return_all);
        assertEquals("已存在退货记录，不能使用全退功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The server applies the same bound on its own: 2 against 1 left is refused, and the
        // message names the 1 that is left.
        String refused = settle(bill("01201001010003", "B", "{'pay_way':'RMB','pay_amount':6,'voucher_no':'01201001010001'}", "'000001',2,3"));
        assertTrue(refused, refused.contains("超过可退数量 1"));
        // A return whose voucher is itself a return bill is refused.
        refused = settle(bill("01201001010004", "B", "{'pay_way':'RMB','pay_amount':3,'voucher_no':'01201001010002'}", "'000001',1,3"));
        assertTrue(refused, refused.contains("是退货单"));
    }

    /** 全部退货: each pay way is refunded its own way; scan pay goes to its gateway first. */
    @Test
    public void fullReturnRefundsEveryPayWayItsOwnWay() throws Exception {
        String pays = "{'pay_way':'RMB','pay_amount':10},{'pay_way':'SAV','pay_amount':20,'card_no':'88000001'},"
                + "{'pay_way':'JFP','pay_amount':1.9,'card_no':'88000001','memo':'190'},{'pay_way':'ZFB','pay_amount':20,'memo':'ZFB-T1'}";
        JsonObject sale = bill("01201001010001", "A", pays, "'000001',2,3", "'000005',1,45.9");
        // Attaches member 88000001, whose card pays the SAV and JFP parts.
        sale.addProperty("VipNo", "88000001");
        assertEquals("", settle(sale));
        JsonObject member = server.db.find("member", "card_id", "88000001");
        // Stored value after the sale: 20 was taken, and the balance returns to 500 once the
        // refund is done.
        assertEquals(480, member.get("residual_amt").getAsDouble(), 0.001);
        // Points after the sale: the 190 carried in the JFP memo are spent and 51 are earned,
        // starting from 1200.
        assertEquals(1200 - 190 + 51, member.get("vip_accnum").getAsDouble(), 0.001);

        queryReturn("01201001010001", 2);
        click(frag("BillReturnFragment"), R.id.btn_return_all);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // One confirmation per pay way, in the order of the pays: cash, stored value, points, then
        // Alipay.
        assertEquals("将以现金方式退款10元", sweet(true).getContentText());
        assertEquals("将以储值卡方式退款20元", sweet(true).getContentText());
        assertEquals("将以积分支付方式退款1.9元", sweet(true).getContentText());
        assertEquals("将以支付宝方式退款20元", sweet(true).getContentText());
        // sweet(false) taps the cancel button of the gateway's failure dialog, and the return goes
        // on without that refund.
        SweetAlertDialog gateway = sweet(false); // the gateway refuses; the cashier goes on
        assertEquals("退款到支付宝失败", gateway.getTitleText());
        assertTrue(gateway.getContentText(), gateway.getContentText().contains("交易不存在"));
        waitAlert("退货成功");
        // Stored value and points are back at their starting 500 and 1200 after the refund.
        assertEquals(500, member.get("residual_amt").getAsDouble(), 0.001);
        assertEquals(1200, member.get("vip_accnum").getAsDouble(), 0.001);
        JsonObject back = server.db.find("sale_bill", "source_flow_no", "01201001010001");
        assertEquals(-51.9, back.get("total").getAsDouble(), 0.001);
        // The return bill holds four pay lines with sell_way B, one per pay way; the Alipay line
        // is written even though the gateway refused.
        assertEquals(4, server.db.where("pay_line", l -> val(l, "flow_no").equals(val(back, "flow_no")) && val(l, "sell_way").equals("B")).size());
        assertTrue(printed().contains(val(back, "flow_no")) && printed().contains("-51.90"));
    }

    /** 全部退货 on the i9100: the cashier backs out of the card app's refund screen, which is a failed refund. */
    @Test
    public void cardRefundBackedOutOfIsShownAsFailed() throws Exception {
        // With these brand and model values the CRD refund is handed to another app started for a
        // result, as the next step checks.
        ShadowBuild.setBrand("qcom");
        ShadowBuild.setModel("i9100");
        // The CRD memo's last field, OUT1, is what the refund intent carries as outOrderNo.
        assertEquals("", settle(bill("01201001010001", "A", "{'pay_way':'CRD','pay_amount':6,'memo':'YZ|ORDER1|OUT1'}", "'000001',2,3")));
        queryReturn("01201001010001", 1);
        click(frag("BillReturnFragment"), R.id.btn_return_all);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("将以云卓支付方式退款6元", sweet(true).getContentText());
        Intent refund = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("OUT1", refund.getStringExtra("outOrderNo"));
        // The test delivers RESULT_CANCELED, as backing out of the card app's screen would, and
        // the refund is then reported as failed.
        shadowOf(main).receiveResult(refund, Activity.RESULT_CANCELED, null);
        assertEquals("云卓支付退款失败", sweet(true).getContentText());
    }

    @Test
    public void presaleOrderIsStoredAndItsSlipPrinted() throws Exception {
        tile("预售");
        addItem("000001");
        addItem("000005");
        click(frag("SaleFragment"), R.id.thePayButton);
        // The pre-sale order screen hides the pay button; it can only be sent.
        assertEquals(View.GONE, frag("OrderDetailFragment").getView().findViewById(R.id.thePayButton).getVisibility());
        click(frag("OrderDetailFragment"), R.id.theSendBillButton);
        SweetAlertDialog done = sweet(true);
        JsonObject sheet = server.db.rows("presell").get(0);
        // The number shown to the cashier is the stored sheet_no without its first two characters.
        String no = val(sheet, "sheet_no").substring(2);
        assertEquals("预售单号：" + no, done.getContentText());
        // is_saleprice is "0" for a pre-sale; the 转结 test expects "1".
        assertEquals("0", val(sheet, "is_saleprice"));
        // 000001 at 3.00 plus 000005 at 45.90 = 48.90.
        assertEquals(48.9, sheet.get("total").getAsDouble(), 0.001);
        assertTrue(printed().contains("预售单") && printed().contains(no) && printed().contains("东北大米"));
        // Sending the pre-sale empties the cart.
        assertEquals(0, SaleViewModel.shareInstance().getSaleFlows().size());
    }

    @Test
    public void saleSentToBackOfficeSettlement() throws Exception {
        SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.BASEWINP200L); // its slip on the P200L's printer
        tile("开单销售");
        addItem("000002");
        click(frag("SaleFragment"), R.id.thePayButton);
        View send = frag("OrderDetailFragment").getView().findViewById(R.id.theSendBillButton);
        // The send button becomes usable only after the order screen has repriced the cart.
        PosRun.waitFor("the repriced order", send::isEnabled);
        assertEquals(View.VISIBLE, send.getVisibility());
        PosRun.click(send);
        // The first dialog asks whether to move the sale to back-office settlement; confirming it
        // brings the second dialog, which shows the number.
        assertEquals("转到后台结账？", sweet(true).getTitleText());
        SweetAlertDialog done = sweet(true);
        JsonObject sheet = server.db.rows("presell").get(0);
        assertEquals("转结单号：" + val(sheet, "sheet_no").substring(2), done.getContentText());
        assertEquals("1", val(sheet, "is_saleprice"));
        assertTrue(printed().contains("转结单") && printed().contains("矿泉水"));
    }

    @Test
    public void presaleQueryShowsTheOrdersLines() throws Exception {
        // Builds a pre-sale detail with line() (empty flow_no, 2 × 3.00 and 1 × 45.90) and swaps
        // single quotes for double so the text parses as JSON.
        JsonObject order = JsonParser.parseString(("{'detail':[" + line("", 1, "'000001',2,3", "A") + "," + line("", 2, "'000005',1,45.9", "A")
                + "],'iPadUid':'x'}").replace('\'', '"')).getAsJsonObject();
        // The name the query screen is expected to show for the first line.
        order.getAsJsonArray("detail").get(0).getAsJsonObject().addProperty("item_name", "可口可乐");
        // Saved directly on the server; as in the app, the shown number is sheet_no without its
        // first two characters.
        String no = post("call/PmSheet/SaveYsdDetail", order).getAsJsonObject("Data").get("sheet_no").getAsString().substring(2);
        tile("预售查询");
        Fragment query = frag("PresellQueryFragment");
        ((EditText) query.getView().findViewById(R.id.theInputEditText)).setText(no);
        click(query, R.id.theQueryButton);
        ListView lines = query.getView().findViewById(R.id.theDetailListView);
        PosRun.waitFor("the pre-sale lines", () -> lines.getAdapter().getCount() == 2);
        // The first row's text views read flow id 1, name, item code and quantity 2; texts() ends
        // each one with "|".
        assertEquals("1|可口可乐|000001|2|", texts(lines.getAdapter().getView(0, null, lines)));
    }

    @Test
    public void wechatOrderIsSoldAndMarkedSettled() throws Exception {
        Fragment goods = openWeChatOrder("WX000100001");
        // The order's goods come to 33 before any payment.
        assertEquals("总计：￥33", text(goods.getView(), R.id.tv_total));
        click(goods, R.id.btn_introduce);
        PaymentActivity pay = PosRun.next(main, PaymentActivity.class);
        payCash(pay, pay.findViewById(R.id.thePaymentListView), "人民币");
        finishPay(pay);
        JsonObject bill = server.db.find("sale_bill", "w_order_no", "WX000100001");
        assertEquals(33, bill.get("total").getAsDouble(), 0.001);
        // The WeChat order is marked with the flow number of the sale that settled it.
        assertEquals(val(bill, "flow_no"), val(server.db.find("w_order", "sheet_no", "WX000100001"), "settled_flow_no"));
    }

    /** An order paid online is settled on its own pay way, once; a settled order is listed no more. */
    @Test
    public void wechatOrderPaidOnlineIsSettledOnce() throws Exception {
        click(openWeChatOrder("WX000100002"), R.id.btn_introduce);
        // The order is already paid online, so the cashier only confirms and the payment screen
        // settles on that pay way.
        alertButton(DialogInterface.BUTTON_POSITIVE); // "当前订单已在线上付款…"
        // No payment is entered; finishPay only waits for the settlement and passes the result on.
        finishPay(PosRun.next(main, PaymentActivity.class));
        JsonObject bill = server.db.find("sale_bill", "w_order_no", "WX000100002");
        assertEquals("WXZ", val(server.db.find("pay_line", "flow_no", val(bill, "flow_no")), "pay_way"));
        assertEquals("88000001", val(bill, "vip_no"));
        // A second cash bill for the same order number, posted directly to the server.
        JsonObject again = bill("01201001010001", "A", "{'pay_way':'RMB','pay_amount':3}", "'000001',1,3");
        again.addProperty("wOrderNo", "WX000100002");
        // The server refuses it, naming the bill that already settled the order.
        assertTrue(settle(again).contains("已由单据"));
        // The settled order is no longer listed, which leaves one order in the list.
        assertEquals(1, listWeChatOrders().getAdapter().getCount());
    }

    @Test
    public void deliveryBillIsPaidAndLeavesTheList() throws Exception {
        tile("外送");
        ListView bills = frag("DeliveryBillFragment").getView().findViewById(R.id.listViewDetail);
        // The adapter counts a header and a footer around the single bill, hence 3.
        PosRun.waitFor("the delivery bills", () -> bills.getAdapter().getCount() == 3); // header, PS000100001, footer
        // Position 1 is the bill itself, between the header and the footer.
        bills.performItemClick(null, 1, 1);
        PosRun.waitFor("the bill's lines", () -> frag("DeliveryBillDetailFragment") != null);
        assertEquals("金额：￥59.4", text(frag("DeliveryBillDetailFragment").getView(), R.id.textViewAmount));
        click(frag("DeliveryBillDetailFragment"), R.id.buttonPay);
        // The delivery pay fragment lives in the main activity, so main is the host in which
        // CashPayFragment is looked up.
        payCash(main, frag("DeliveryPayFragment").getView().findViewById(R.id.thePaymentListView), "人民币");
        assertEquals("收款成功", sweet(true).getTitleText());
        JsonObject delivery = server.db.find("delivery_bill", "flow_no", "PS000100001");
        assertEquals("1", val(delivery, "pay_flag"));
        assertEquals(59.4, server.db.find("sale_bill", "flow_no", "PS000100001").get("total").getAsDouble(), 0.001);
        // Once paid the bill drops out, leaving only the header and the footer.
        PosRun.waitFor("the list without it", () -> bills.getAdapter().getCount() == 2);
        // A second payment for the same bill, posted directly, is refused because the bill is
        // already paid.
        JsonObject second = JsonParser.parseString("{'Paies':[{'flow_no':'PS000100001','pay_way':'ZFB','pay_amount':59.4}]}".replace('\'', '"')).getAsJsonObject();
        assertTrue(post("call/Acount/SaleSendPayInfo/AcountSettleRequest", second).get("Message").getAsString().contains("已经收款"));
    }

    // ---- the screens ----

    /** Taps a function tile of the home page, or of its 更多 page when the home page lacks it. */
    private void tile(String name) {
        // Tries the home page first; the 更多 page is opened only when the tile is not there.
        if (tapTile(frag("HomePageFragment").getView(), name)) return;
        assertTrue(tapTile(frag("HomePageFragment").getView(), "更多"));
        RecyclerView categories = frag("HomePageMoreFragment").getView().findViewById(R.id.theListView);
        // A RecyclerView binds only the rows near the screen, so each category row is scrolled to
        // and laid out before its grid is searched.
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            categories.scrollToPosition(i);
            PosRun.idle();
            if (tapTile(categories, name)) return;
        }
        // Fails the test when no page has the tile.
        throw new AssertionError("no tile " + name);
    }

    /**
     * Walks the view tree depth first and taps the first GridView item whose FunctionItem name
     * matches, returning whether anything was tapped.
     */
    private static boolean tapTile(View view, String name) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((FunctionItem) grid.getAdapter().getItem(i)).itemName)) {
                    grid.performItemClick(null, i, i);
                    PosRun.idle();
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapTile(((ViewGroup) view).getChildAt(i), name)) return true;
        }
        return false;
    }

    /**
     * Returns null when no fragment has the tag, which is what the waits on frag(...) != null rely
     * on.
     */
    private Fragment frag(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(Fragment fragment, int id) {
        PosRun.click(fragment.getView().findViewById(id));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every TextView in the tree in child order, each followed by "|"; buttons
     * and edit texts count too because they are TextViews.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Types a code in the sale screen's search page, as a scanner or the keyboard's enter would. */
    private void addItem(String code) {
        Fragment sale = frag("SaleFragment");
        ((ViewPager) sale.getView().findViewById(R.id.theViewPager)).setCurrentItem(1);
        PosRun.idle();
        EditText search = null;
        for (Fragment f : sale.getChildFragmentManager().getFragments())
            if (f.isVisible() && f.getView().findViewById(R.id.theSearchView) != null) search = f.getView().findViewById(R.id.theSearchView);
        // Total quantity in the cart, truncated to int, before the code is entered; the wait below
        // ends once it grows, whether a new line was added or an existing one increased.
        int before = SaleViewModel.shareInstance().getSaleFlows().stream().mapToInt(f -> (int) f.sale_qnty).sum();
        search.setText(code);
        // Only the key-up of Enter is sent, and it submits the typed code.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        PosRun.waitFor("item " + code, () -> SaleViewModel.shareInstance().getSaleFlows().stream().mapToInt(f -> (int) f.sale_qnty).sum() > before);
    }

    /** The sale screen's pay button, then the order screen's (after repricing). */
    private PaymentActivity checkout() {
        click(frag("SaleFragment"), R.id.thePayButton);
        View pay = frag("OrderDetailFragment").getView().findViewById(R.id.thePayButton);
        PosRun.waitFor("the repriced order", pay::isEnabled);
        PosRun.click(pay);
        // The payment activity that the tap started, as returned by PosRun.next.
        return PosRun.next(main, PaymentActivity.class);
    }

    /** Sells the items from the home page for cash; returns the bill number. */
    private String sell(String... codes) throws Exception {
        tile("开单销售");
        for (String code : codes) addItem(code);
        // Read before paying, because the settled sale takes this number; queryReturn later finds
        // the sale under it.
        String billNo = BillNoUtil.getCurrentBillNo();
        PaymentActivity pay = checkout();
        payCash(pay, pay.findViewById(R.id.thePaymentListView), "人民币");
        finishPay(pay);
        // Back to the home page, so the next tile() call finds the function tiles again.
        main.attachMainPageFragment();
        PosRun.idle();
        return billNo;
    }

    /** Taps the pay way in the list and pays the amount due in cash. */
    private static void payCash(FragmentActivity host, ListView ways, String name) {
        // Picks the pay way whose row text contains the name; if none matches, nothing is tapped.
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if (texts(ways.getAdapter().getView(i, null, ways)).contains(name)) {
                ways.performItemClick(null, i, i);
                PosRun.idle();
                break;
            }
        }
        Fragment cash = host.getSupportFragmentManager().findFragmentByTag("CashPayFragment");
        // Strips everything but digits and the point from the due label, so a label such as ￥3.00
        // becomes 3.00, which is typed as the amount paid.
        String due = text(cash.getView(), R.id.theTextViewShouldPayAmount).replaceAll("[^0-9.]", "");
        ((EditText) cash.getView().findViewById(R.id.thePayAmtEditText)).setText(due);
        click(cash, R.id.theConfirmButton);
    }

    /** Waits for "结账成功", confirms it and hands the payment screen's result to the main page. */
    private void finishPay(PaymentActivity pay) {
        waitAlert("结账成功");
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pay.isFinishing());
        // Robolectric does not return the finished activity's result on its own, so its result
        // code and intent are handed to main.
        shadowOf(main).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        PosRun.idle();
    }

    /** 按单退货 with the bill number typed in; returns the list once it shows the lines. */
    private ListView queryReturn(String flowNo, int lineCount) {
        tile("按单退货");
        Fragment back = frag("BillReturnFragment");
        ((EditText) back.getView().findViewById(R.id.theInputEditText)).setText(flowNo);
        click(back, R.id.theQueryButton);
        ListView lines = back.getView().findViewById(R.id.theDishListView);
        // Waits until the adapter holds the expected number of lines, which shows that the query's
        // reply has arrived.
        PosRun.waitFor("the bill's lines", () -> lines.getAdapter().getCount() == lineCount);
        return lines;
    }

    /** 微订单 from today 00:00 on: the order list. */
    private ListView listWeChatOrders() {
        tile("微订单");
        Fragment query = frag("BillQueryFrag");
        EditText from = query.getView().findViewById(R.id.et_start_time);
        // Keeps the first ten characters of the field's default value, the date, and sets the time
        // to 00:00.
        from.setText(from.getText().toString().substring(0, 10) + " 00:00");
        click(query, R.id.btn_query);
        PosRun.waitFor("the order list", () -> frag("BillListFrag") != null);
        return frag("BillListFrag").getView().findViewById(R.id.lv_w_order);
    }

    private Fragment openWeChatOrder(String sheetNo) {
        ListView orders = listWeChatOrders();
        for (int i = 0; i < orders.getAdapter().getCount(); i++)
            if (texts(orders.getAdapter().getView(i, null, orders)).contains(sheetNo)) orders.performItemClick(null, i, i);
        PosRun.waitFor("the order's goods", () -> frag("BillGoodsFrag") != null);
        return frag("BillGoodsFrag");
    }

    private void keypad(String digits) {
        NumberInputFragment pad = null;
        // If there is more than one number pad, the last one in the manager's list is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NumberInputFragment) pad = (NumberInputFragment) f;
        int[] keys = {R.id.theButton0, R.id.theButton1, R.id.theButton2, R.id.theButton3, R.id.theButton4,
                R.id.theButton5, R.id.theButton6, R.id.theButton7, R.id.theButton8, R.id.theButton9};
        // c - '0' maps the characters '0' to '9' onto the keys array, so only digits are accepted;
        // Enter then submits the number.
        for (char c : digits.toCharArray()) PosRun.click(pad.getView().findViewById(keys[c - '0']));
        PosRun.click(pad.getView().findViewById(R.id.theButtonEnter));
    }

    /** Waits for the next SweetAlert dialog (not a progress one), taps one of its buttons, returns it. */
    private static SweetAlertDialog sweet(boolean confirm) {
        // Progress dialogs are skipped, so the wait ends on the next prompt or result, not on the
        // spinner in front of it.
        PosRun.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The button ids come from the SweetAlert library's own R class.
        PosRun.click(dialog.findViewById(confirm ? cn.pedant.SweetAlert.R.id.confirm_button : cn.pedant.SweetAlert.R.id.cancel_button));
        return dialog;
    }

    private static void waitAlert(String message) {
        // String.valueOf turns a null message into "null", so an alert without a message never
        // matches and never throws.
        PosRun.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private static void alertButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PosRun.click(dialog.getButton(which));
    }

    private String printed() throws Exception {
        // The log text from printedBefore on, so receipts printed by earlier tests are not
        // counted.
        return PosRun.printerLog().substring(printedBefore);
    }

    // ---- the back office, posted to directly to set a test up ----

    private static String val(JsonObject row, String field) {
        // Reads a row field as text through the server's Db helper.
        return Db.text(row, field);
    }

    /** A bill of branch 0001 as call/Acount/SettleRequest takes it: lines "'item',qty,price". */
    private static JsonObject bill(String flowNo, String sellWay, String pays, String... lines) {
        StringBuilder items = new StringBuilder();
        // Numbers lines from 1 as flow_id and separates them with commas.
        for (int i = 0; i < lines.length; i++) items.append(i == 0 ? "" : ",").append(line(flowNo, i + 1, lines[i], sellWay));
        // Adds the shared fields after every '{' in pays, so each pay object gets this bill's
        // flow_no, sell_way, posid, operator and sale man.
        String paies = pays.replace("{", "{'flow_no':'" + flowNo + "','sell_way':'" + sellWay + "','posid':'01','oper_id':'1001','sale_man':'9999',");
        // Single quotes become double quotes to make JSON, so no value can contain an apostrophe;
        // VipNo and wOrderNo default to empty and tests overwrite them.
        return JsonParser.parseString(("{'Items':[" + items + "],'Paies':[" + paies + "],'VipNo':'','wOrderNo':''}").replace('\'', '"')).getAsJsonObject();
    }

    private static String line(String flowNo, int id, String line, String sellWay) {
        String[] f = line.split(",");
        // sale_money is quantity × price: "'000001',2,3" gives 2 × 3 = 6.0. f[0] keeps its quotes
        // and so turns into a JSON string.
        double money = Double.parseDouble(f[1]) * Double.parseDouble(f[2]);
        return "{'flow_no':'" + flowNo + "','flow_id':" + id + ",'branch_no':'0001','item_no':" + f[0] + ",'sale_qnty':" + f[1]
                + ",'sale_price':" + f[2] + ",'sale_money':" + money + ",'sell_way':'" + sellWay + "','oper_id':'1001','sale_man':'9999','posid':'01','is_saleprice':'1'}";
    }

    /** Posts a bill to call/Acount/SettleRequest; returns the reply's message ("" when it is taken). */
    private String settle(JsonObject bill) throws Exception {
        // The Message field of the reply; the tests read an empty string as accepted and any other
        // text as the refusal.
        return post("call/Acount/SettleRequest", bill).get("Message").getAsString();
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        // Requests go to the local server under /pos/ on the port it reports.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/pos/" + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // "\\A" matches only at the start of the input, so next() returns the whole reply body as
        // one token.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }
}
