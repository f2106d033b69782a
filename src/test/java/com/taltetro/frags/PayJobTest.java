/*
 * Runs the payment screen end to end. payFor logs in, fills the cart through SaleRun helpers and
 * opens PaymentActivity. Each test then picks pay ways, fills their screens and waits for the 结账成功
 * dialog. Results are checked on the screen through paid, and on the server through its pay_line,
 * sale_bill, member and stock records. Tendered amounts are booked as sell way A and change as a
 * line with sell way D. The last test posts raw bills to the settlement endpoint to check the
 * server's own rules.
 */
package com.taltetro.frags;

import static com.taltetro.frags.SaleRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PaymentInfo;
import com.taltetro.frags.Payment.AlipayFragmentV1;
import com.taltetro.frags.Payment.AlipayFragmentV2;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import server.Db;
import server.PosServer;

/** The bill is paid on the payment screen and settled on the server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private PosServer server;
    /**
     * Kept from payFor so that giftCouponOnceOnly can hand the payment result back to it.
     */
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in, fills the cart (the member first, when given) and opens the payment screen. */
    private PaymentActivity payFor(String member, String... items) {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        // The member is set before any item is searched.
        if (member != null) member(main, sale, member);
        for (String item : items) search(sale, item);
        return pay(main, sale);
    }

    /** What the pay way's row in the list shows as paid ("" for nothing). */
    private static String paid(PaymentActivity pay, String way) {
        ListView list = pay.findViewById(R.id.thePaymentListView);
        // Reads the adapter's mItems field through SaleRun.field to find the row of the pay way. A
        // way not in the list fails the test.
        List<?> ways = (List<?>) field(list.getAdapter(), "mItems");
        for (int i = 0; i < ways.size(); i++) {
            if (!way.equals(((PaymentInfo) ways.get(i)).pay_way)) continue;
            TextView amount = list.getAdapter().getView(i, null, list).findViewById(R.id.thePayedAmtTextView);
            // The amount counts only when its view is visible; otherwise the way has nothing paid.
            return amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : "";
        }
        throw new AssertionError(way);
    }

    /** The server's pay lines: way, amount, sell way. */
    private String payLines() {
        StringBuilder all = new StringBuilder();
        for (JsonObject l : server.db.rows("pay_line"))
            all.append(all.length() == 0 ? "" : ", ").append(Db.text(l, "pay_way")).append(' ').append(Db.number(l, "pay_amount")).append(' ').append(Db.text(l, "sell_way"));
        return all.toString();
    }

    private static void settled() {
        waitFor("the settlement", () -> dialogText().contains("结账成功"));
    }

    /** MemberPayFragment: card, query, password, confirm. */
    private static void storedValue(PaymentActivity pay, String card, String password) {
        // top gives the fragment now on top of the payment screen, here the stored-value screen.
        View v = top(pay).getView();
        type(v, R.id.theMemberInputEditText, card);
        click(v, R.id.theQueryButton);
        waitFor("the card", () -> ((ListView) v.findViewById(R.id.theDetailListView)).getCount() > 0);
        type(v, R.id.thePassWordEditText, password);
        click(v, R.id.theConfirmButton);
    }

    @Test
    public void cashWithChange() {
        PaymentActivity pay = payFor(null, "000001", "000003");
        // 000001 and 000003 together come to 10.50.
        assertEquals("￥ 10.50 ", text(pay.findViewById(android.R.id.content), R.id.theShouldPayAmountTextView));
        payWith(pay, "RMB");
        View v = top(pay).getView();
        type(v, R.id.thePayAmtEditText, "50");
        // Tendering 50 shows 39.5 change before anything is confirmed.
        assertEquals("39.5", text(v, R.id.theCutEditText));
        // The bill number is read before confirming, so the bill can be found on the server
        // afterwards.
        String bill = BillNoUtil.getCurrentBillNo();
        click(v, R.id.theConfirmButton);
        settled();
        assertEquals(10.5, Db.number(server.db.find("sale_bill", "flow_no", bill), "total"), 0);
        // The tender and the change are two RMB lines, A for 50 and D for 39.5. One 000003 sold
        // leaves 99 at branch 0001.
        assertEquals("RMB 50.0 A, RMB 39.5 D", payLines());
        assertEquals(99, server.db.stockOf("0001", "000003"), 0);
    }

    @Test
    public void roundingAndTheChangeLimit() {
        // the back office's rounding for this POS: one decimal, the rest written off (CHG)
        JsonObject rounding = new JsonObject();
        rounding.addProperty("pos_id", "01");
        rounding.addProperty("id", "PosAmtEndDec");
        rounding.addProperty("setValue", "1");
        server.db.insert("sys_param", rounding);
        // 1.30 kg × 8.80 = 11.44, due 11.40
        PaymentActivity pay = payFor(null, "2100001013000");
        assertEquals("￥ 11.40 ", text(pay.findViewById(android.R.id.content), R.id.theShouldPayAmountTextView));
        payWith(pay, "RMB");
        EditText tendered = top(pay).getView().findViewById(R.id.thePayAmtEditText);
        // Typed one character at a time: after 1 and 2 the field holds 12. The 0 is refused, since
        // 120 − 11.40 would be 108.60 in change.
        for (char c : "120".toCharArray()) tendered.append(String.valueOf(c));
        // no change of 100 or more
        assertEquals("12", tendered.getText().toString());
        tendered.setText("20");
        click(top(pay).getView(), R.id.theConfirmButton);
        settled();
        // The 0.04 written off is a CHG line, and 20 tendered leaves 8.6 in change. The bill total
        // stays at the unrounded 11.44.
        assertEquals("CHG 0.04 A, RMB 20.0 A, RMB 8.6 D", payLines());
        assertEquals(11.44, Db.number(server.db.rows("sale_bill").get(0), "total"), 0.001);
    }

    @Test
    public void otherConfiguredPayWay() {
        PaymentActivity pay = payFor(null, "000002");
        payWith(pay, "GWQ");
        assertEquals("购物券付款", text(top(pay).getView(), R.id.tv_tite));
        type(top(pay).getView(), R.id.thePayAmtEditText, "5");
        click(top(pay).getView(), R.id.theConfirmButton);
        settled();
        // 5 tendered for a 2.00 bill leaves 3 as the change line, and the first line carries the
        // way's name.
        assertEquals("GWQ 5.0 A, GWQ 3.0 D", payLines());
        assertEquals("购物券", Db.text(server.db.rows("pay_line").get(0), "pay_name"));
    }

    /** The gateway opens a trade and is polled, the customer never pays, the cashier goes back. */
    private void unpaid(PaymentActivity pay, String gateway) {
        // Waits until the server holds exactly one trade of this gateway that has been queried at
        // least once, meaning the app opened it and started polling.
        waitFor(gateway, () -> server.db.where("pay_trade", t -> Db.text(t, "gateway").equals(gateway) && Db.number(t, "queries") >= 1).size() == 1);
        click(top(pay).getView(), R.id.theBackImageButton);
        // Leaving the gateway screen leaves no pay flow recorded locally for the current bill.
        assertEquals(0, DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size());
    }

    @Test
    public void alipayV2WeChatAndSissPayAnswerUnpaid() throws Exception {
        // A TLS listener on 18111 runs beside the plain port for this test's gateway calls.
        server.startTls(18111, PosServer.selfSignedTls());
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "ZFB");
        assertTrue(top(pay) instanceof AlipayFragmentV2);
        // ZFB opens AlipayFragmentV2, whose trade is recorded under ZFB2. WXZ trades under WX and
        // SXP under SISS.
        unpaid(pay, "ZFB2");
        payWith(pay, "WXZ");
        unpaid(pay, "WX");
        payWith(pay, "SXP");
        click(top(pay).getView(), R.id.theScanButton);
        // The scan on the SXP screen raises a dialog that must be confirmed before its trade is
        // opened.
        confirm();
        unpaid(pay, "SISS");
        // The third trade row is the SISS one.
        assertEquals("WAIT_BUYER_PAY", Db.text(server.db.rows("pay_trade").get(2), "status"));
    }

    @Test
    public void alipayV1AnswersUnpaid() {
        // Without the ZFB2 parameter row, the same ZFB way opens AlipayFragmentV1, whose trade is
        // recorded under ZFB1.
        server.db.rows("mobile_pay_param").removeIf(p -> Db.text(p, "Code").equals("ZFB2"));
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "ZFB");
        assertTrue(top(pay) instanceof AlipayFragmentV1);
        unpaid(pay, "ZFB1");
    }

    @Test
    public void storedValueWithPasswordAndTooLittleBalance() {
        // Two of 000005 come to 91.80.
        PaymentActivity pay = payFor(null, "000005", "000005");
        payWith(pay, "SAV");
        // The wrong password 111111 is refused first. Then 888888 meets a balance of only 88.50,
        // and the partial payment is accepted.
        storedValue(pay, "88000004", "111111");
        assertTrue(dialogText(), dialogText().contains("卡密码不对"));
        confirm();
        type(top(pay).getView(), R.id.thePassWordEditText, "888888");
        click(top(pay).getView(), R.id.theConfirmButton);
        assertTrue(dialogText(), dialogText().contains("卡余额不足，是否部分付款"));
        confirm();
        assertEquals("88.50", paid(pay, "SAV"));
        // 88.50 + 3.30 = 91.80, and the card's balance ends at 0.
        cash(pay, "RMB", "3.3");
        settled();
        assertEquals(0, Db.number(server.db.find("member", "card_id", "88000004"), "residual_amt"), 0);
        assertEquals("SAV 88.5 A, RMB 3.3 A", payLines());
    }

    @Test
    public void points() {
        PaymentActivity pay = payFor(null, "000005");
        payWith(pay, "JFP");
        View v = top(pay).getView();
        type(v, R.id.et_search, "88000002");
        click(v, R.id.ib_search);
        waitFor("the card", () -> text(v, R.id.tv_id).length() > 0);
        // 50 points a yuan
        type(v, R.id.et_use_integral, "250");
        // 250 / 50 = 5.0 yuan.
        assertEquals("兑换金额：￥5.0", text(v, R.id.tv_amt));
        click(v, R.id.btn_confirm);
        assertEquals("5.00", paid(pay, "JFP"));
        cash(pay, "RMB", "40.9");
        settled();
        // 5.00 in points plus 40.90 cash pays 45.90, and 5000 − 250 leaves 4750 points.
        assertEquals(4750, Db.number(server.db.find("member", "card_id", "88000002"), "vip_accnum"), 0);
    }

    private void coupon(PaymentActivity pay, String no) {
        payWith(pay, "SHP");
        type(top(pay).getView(), R.id.theTicketNoEditText, no);
        click(top(pay).getView(), R.id.theConfirmButton);
        // Waits for either the confirmation or the refusal, so the same helper serves both the
        // first use and the repeated one.
        waitFor("the coupon check", () -> dialogText().contains("请确认礼券信息") || dialogText().contains("验券失败"));
    }

    @Test
    public void giftCouponOnceOnly() {
        PaymentActivity pay = payFor("88000001", "000005");
        coupon(pay, "GV20240001");
        confirm();
        // member price 43.90: 20.00 by the coupon
        assertEquals("20.00", paid(pay, "SHP"));
        cash(pay, "RMB", "23.9");
        settled();
        confirm();
        // After settling, the voucher's status is 1, which the next bill's check refuses as 已使用.
        assertEquals("1", Db.text(server.db.find("gift_voucher", "gift_no", "GV20240001"), "status"));
        // the next bill cannot use it again
        shadowOf(main).receiveResult(new Intent(main, PaymentActivity.class), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        PosRun.idle();
        SaleFragment sale = (SaleFragment) top(main);
        search(sale, "000001");
        PaymentActivity next = pay(main, sale);
        coupon(next, "GV20240001");
        assertTrue(dialogText(), dialogText().contains("验券失败") && dialogText().contains("已使用"));
    }

    @Test
    public void bankCardOnAPhone() {
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "CRD");
        type(top(pay).getView(), R.id.theCardNoEditText, "6222020000000001");
        type(top(pay).getView(), R.id.thePayAmtEditText, "3");
        click(top(pay).getView(), R.id.theConfirmButton);
        settled();
        assertEquals("6222020000000001", Db.text(server.db.rows("pay_line").get(0), "card_no"));
    }

    @Test
    public void bankCardTerminalAnswersUnpaid() {
        // a HUIPOS S300 with its iBox card terminal
        DbDao.setSysParms("deviceType", "3");
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "CRD");
        assertTrue(dialogText(), dialogText().contains("[交易失败]"));
        // The failure leaves the CRD row with nothing paid.
        assertEquals("", paid(pay, "CRD"));
    }

    @Test
    public void severalStoredValueCardsAndOneCashLine() {
        // Card 88000001 gets only 20 to spend, so both cards are needed for the 137.70 bill.
        server.db.find("member", "card_id", "88000001").addProperty("residual_amt", 20);
        PaymentActivity pay = payFor(null, "000005", "000005", "000005");
        payWith(pay, "SAV");
        // Three of 000005 come to 137.70, and card 88000004 covers 88.50 of it.
        storedValue(pay, "88000004", "888888");
        confirm();
        // version 5: a second card through the list of stored-value lines
        payWith(pay, "SAV");
        click(top(pay).getView(), R.id.buttonAdd);
        storedValue(pay, "88000001", "");
        confirm();
        // 88.50 + 20.00 = 108.50 on the SAV row.
        assertEquals("108.50", paid(pay, "SAV"));
        payWith(pay, "SAV");
        assertEquals(2, ((ListView) top(pay).getView().findViewById(R.id.theDetailListView)).getCount());
        // Deleting takes out the 88.50 line and leaves 20.00.
        click(top(pay).getView(), R.id.buttonDelete);
        assertEquals("20.00", paid(pay, "SAV"));
        cash(pay, "RMB", "10");
        payWith(pay, "RMB");
        assertTrue(dialogText(), dialogText().contains("此付款方式只能存在一笔记录"));
        confirm();
        assertEquals("", paid(pay, "RMB"));
    }

    /** The server books a bill only when it is paid in full, and only once. */
    @Test
    public void settleChecksTotalsAndBooksABillOnce() throws Exception {
        // Written with single quotes, which settle turns into double quotes before posting. Two of
        // 000001 come to 6.
        String line = "{'flow_no':'T1','branch_no':'0001','posid':'01','oper_id':'1001','item_no':'000001','sale_qnty':2,'sale_money':6,'sell_way':'A'}";
        String bill = "{'Items':[" + line + "],'Paies':[{'flow_no':'T1','pay_way':'RMB','sell_way':'A','pay_amount':%s}]}";
        // 5 against 6 due is refused, 6 is booked, and the same bill again is refused as existing.
        // The two booked units leave 98 in stock.
        assertTrue(settle(String.format(bill, 5)).contains("付款金额 5.00 与应付金额 6.00 不符"));
        assertTrue(settle(String.format(bill, 6)).contains("\"Code\":0"));
        assertTrue(settle(String.format(bill, 6)).contains("单据已存在"));
        assertEquals(98, server.db.stockOf("0001", "000001"), 0);
        String card = "[{'flow_no':'T2','pay_way':'SAV','card_no':'88000003','sell_way':'A','pay_amount':6}]";
        // A stored-value line on card 88000003, which lacks the balance, is refused.
        assertTrue(settle("{'Items':[" + line.replace("T1", "T2") + "],'Paies':" + card + "}").contains("余额不足"));
    }

    private String settle(String body) throws Exception {
        // Posts straight to the server's plain port, without the app's encrypted session.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/pos/call/Acount/SettleRequest").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole response body.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
