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
import com.taltetro.dao.DbDao;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Db;
import server.PosServer;

/** Jobs C1–C10: the bill is paid in the payment screen and settled on the server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private PosServer server;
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

    /** Logs in, puts the items in the cart (a member first when given) and opens the payment screen. */
    private PaymentActivity payFor(String member, String... items) {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        if (member != null) {
            PosRun.click(sale.getView().findViewById(R.id.theVipButton));
            View query = top(main).getView();
            ((EditText) query.findViewById(R.id.theMemberInputEditText)).setText(member);
            PosRun.click(query.findViewById(R.id.theQueryButton));
            waitFor("the member", () -> ((ListView) query.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
            PosRun.click(query.findViewById(R.id.theConfirmButton));
        }
        for (String item : items) search(sale, item);
        PaymentActivity pay = pay(main, sale);
        PosRun.idle();
        return pay;
    }

    private static String due(PaymentActivity pay) {
        return ((TextView) pay.findViewById(R.id.theShouldPayAmountTextView)).getText().toString().replaceAll("[￥ ]", "");
    }

    /** What the pay way's row in the list shows as paid ("" for nothing). */
    private static String paid(PaymentActivity pay, String way) {
        ListView list = pay.findViewById(R.id.thePaymentListView);
        List<?> infos = (List<?>) field(list.getAdapter(), "mItems");
        for (int i = 0; i < infos.size(); i++) {
            if (!way.equals(((com.taltetro.data.PaymentInfo) infos.get(i)).pay_way)) continue;
            TextView amount = list.getAdapter().getView(i, null, list).findViewById(R.id.thePayedAmtTextView);
            return amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : "";
        }
        throw new AssertionError(way);
    }

    private List<JsonObject> payLines() {
        return server.db.rows("pay_line");
    }

    private void settled() {
        waitFor("the settlement", () -> dialogText().contains("结账成功"));
    }

    /** MemberPayFragment: card number, query, password, confirm. */
    private static void storedValue(PaymentActivity pay, String card, String password) {
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.theMemberInputEditText)).setText(card);
        PosRun.click(v.findViewById(R.id.theQueryButton));
        waitFor("the card", () -> ((ListView) v.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
        ((EditText) v.findViewById(R.id.thePassWordEditText)).setText(password);
        PosRun.click(v.findViewById(R.id.theConfirmButton));
    }

    @Test
    public void c1_cashWithChange() {
        PaymentActivity pay = payFor(null, "000001", "000003");
        assertEquals("10.50", due(pay));
        payWith(pay, "RMB");
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.thePayAmtEditText)).setText("50");
        assertEquals("39.5", ((EditText) v.findViewById(R.id.theCutEditText)).getText().toString());
        String bill = com.taltetro.util.BillNoUtil.getCurrentBillNo();
        PosRun.click(v.findViewById(R.id.theConfirmButton));
        settled();
        assertEquals(10.5, Db.number(server.db.find("sale_bill", "flow_no", bill), "total"), 0);
        assertEquals("RMB 50.0 A, RMB 39.5 D", lines());
        assertEquals(99, server.db.stockOf("0001", "000003"), 0);
    }

    /** A gateway pay way: the trade is opened and polled, the customer never pays, the cashier goes back. */
    private void unpaid(PaymentActivity pay, String gateway) {
        String before = due(pay);
        waitFor("the gateway's trade", () -> server.db.where("pay_trade", t -> Db.text(t, "gateway").equals(gateway) && Db.number(t, "queries") >= 1).size() == 1);
        assertEquals("WAIT_BUYER_PAY", Db.text(server.db.rows("pay_trade").get(0), "status"));
        PosRun.click(top(pay).getView().findViewById(R.id.theBackImageButton));
        assertEquals(before, due(pay));
        assertEquals(0, com.taltetro.dao.DatabaseManager.getPayFlows(com.taltetro.util.BillNoUtil.getCurrentBillNo()).size());
    }

    @Test
    public void c3_alipayV2AnswersUnpaid() {
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "ZFB");
        assertTrue(top(pay) instanceof com.taltetro.frags.Payment.AlipayFragmentV2);
        unpaid(pay, "ZFB2");
    }

    @Test
    public void c3_alipayV1AnswersUnpaid() {
        server.db.rows("mobile_pay_param").removeIf(p -> Db.text(p, "Code").equals("ZFB2"));
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "ZFB");
        assertTrue(top(pay) instanceof com.taltetro.frags.Payment.AlipayFragmentV1);
        unpaid(pay, "ZFB1");
    }

    @Test
    public void c4_weChatAnswersUnpaid() {
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "WXZ");
        unpaid(pay, "WX");
    }

    @Test
    public void c5_sissPayAnswersUnpaid() throws Exception {
        server.alsoOn(18111);
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "SXP");
        PosRun.click(top(pay).getView().findViewById(R.id.theScanButton));
        confirm();
        unpaid(pay, "SISS");
    }

    @Test
    public void c6_storedValueWithPasswordAndTooLittleBalance() {
        PaymentActivity pay = payFor(null, "000005", "000005");
        payWith(pay, "SAV");
        storedValue(pay, "88000004", "111111");
        assertTrue(dialogText(), dialogText().contains("卡密码不对"));
        confirm();
        PosRun.click(top(pay).getView().findViewById(R.id.theConfirmButton));
        assertTrue(dialogText(), dialogText().contains("卡密码不对"));
        confirm();
        ((EditText) top(pay).getView().findViewById(R.id.thePassWordEditText)).setText("888888");
        PosRun.click(top(pay).getView().findViewById(R.id.theConfirmButton));
        assertTrue(dialogText(), dialogText().contains("卡余额不足，是否部分付款"));
        confirm();
        assertEquals("88.50", paid(pay, "SAV"));
        cash(pay, "RMB", "3.3");
        settled();
        assertEquals(0, Db.number(server.db.find("member", "card_id", "88000004"), "residual_amt"), 0);
        assertEquals("SAV 88.5 A, RMB 3.3 A", lines());
    }

    @Test
    public void c7_points() {
        PaymentActivity pay = payFor(null, "000005");
        payWith(pay, "JFP");
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.et_search)).setText("88000002");
        PosRun.click(v.findViewById(R.id.ib_search));
        waitFor("the card", () -> ((TextView) v.findViewById(R.id.tv_id)).getText().length() > 0);
        ((EditText) v.findViewById(R.id.et_use_integral)).setText("250");
        assertEquals("兑换金额：￥5.0", ((TextView) v.findViewById(R.id.tv_amt)).getText().toString());
        PosRun.click(v.findViewById(R.id.btn_confirm));
        assertEquals("5.00", paid(pay, "JFP"));
        cash(pay, "RMB", "40.9");
        settled();
        assertEquals(4750, Db.number(server.db.find("member", "card_id", "88000002"), "vip_accnum"), 0);
    }

    @Test
    public void c8_giftCouponOnceOnly() {
        PaymentActivity pay = payFor("88000001", "000005");
        payWith(pay, "SHP");
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.theTicketNoEditText)).setText("GV20240001");
        PosRun.click(v.findViewById(R.id.theConfirmButton));
        waitFor("the coupon check", () -> dialogText().contains("请确认礼券信息"));
        confirm();
        // member price 43.90 − 20.00
        assertEquals("20.00", paid(pay, "SHP"));
        cash(pay, "RMB", "23.9");
        settled();
        confirm();
        assertEquals("1", Db.text(server.db.find("gift_voucher", "gift_no", "GV20240001"), "status"));
        // the next bill cannot use it again
        shadowOf(main).receiveResult(new Intent(main, PaymentActivity.class), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        PosRun.idle();
        SaleFragment sale = (SaleFragment) top(main);
        search(sale, "000001");
        PaymentActivity next = pay(main, sale);
        payWith(next, "SHP");
        View w = top(next).getView();
        ((EditText) w.findViewById(R.id.theTicketNoEditText)).setText("GV20240001");
        PosRun.click(w.findViewById(R.id.theConfirmButton));
        waitFor("the refusal", () -> dialogText().contains("验券失败"));
        assertTrue(dialogText(), dialogText().contains("已使用"));
    }

    @Test
    public void c9_bankCardOnAPhone() {
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "CRD");
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.theCardNoEditText)).setText("6222020000000001");
        ((EditText) v.findViewById(R.id.thePayAmtEditText)).setText("3");
        PosRun.click(v.findViewById(R.id.theConfirmButton));
        settled();
        assertEquals("6222020000000001", Db.text(payLines().get(0), "card_no"));
    }

    @Test
    public void c9_bankCardTerminalAnswersUnpaid() {
        DbDao.setSysParms("deviceType", "3");
        PaymentActivity pay = payFor(null, "000001");
        payWith(pay, "CRD");
        assertTrue(dialogText(), dialogText().contains("[交易失败]"));
        assertEquals("3.00", due(pay));
    }

    @Test
    public void c10_severalStoredValueCardsAndOneCashLine() {
        PaymentActivity pay = payFor(null, "000005", "000005", "000005");
        payWith(pay, "SAV");
        storedValue(pay, "88000004", "888888");
        confirm();
        payWith(pay, "SAV");
        PosRun.click(top(pay).getView().findViewById(R.id.buttonAdd));
        storedValue(pay, "88000003", "");
        assertTrue(dialogText(), dialogText().contains("卡余额为0"));
        confirm();
        PosRun.click(top(pay).getView().findViewById(R.id.theBackImageButton));
        payWith(pay, "SAV");
        assertEquals(1, ((ListView) top(pay).getView().findViewById(R.id.theDetailListView)).getAdapter().getCount());
        PosRun.click(top(pay).getView().findViewById(R.id.buttonDelete));
        assertEquals("", paid(pay, "SAV"));
        cash(pay, "RMB", "10");
        assertEquals("10.00", paid(pay, "RMB"));
        payWith(pay, "RMB");
        assertTrue(dialogText(), dialogText().contains("此付款方式只能存在一笔记录"));
        confirm();
        assertEquals("", paid(pay, "RMB"));
    }

    private String lines() {
        StringBuilder all = new StringBuilder();
        for (JsonObject l : payLines())
            all.append(all.length() == 0 ? "" : ", ").append(Db.text(l, "pay_way")).append(' ').append(Db.number(l, "pay_amount")).append(' ').append(Db.text(l, "sell_way"));
        return all.toString();
    }

    @Test
    public void c2_otherConfiguredPayWay() {
        PaymentActivity pay = payFor(null, "000002");
        payWith(pay, "GWQ");
        assertEquals("购物券付款", ((TextView) top(pay).getView().findViewById(R.id.tv_tite)).getText().toString());
        cashInto(pay, "5");
        settled();
        assertEquals("GWQ 5.0 A, GWQ 3.0 D", lines());
        assertEquals("购物券", Db.text(payLines().get(0), "pay_name"));
    }

    private static void cashInto(PaymentActivity pay, String amount) {
        View v = top(pay).getView();
        ((EditText) v.findViewById(R.id.thePayAmtEditText)).setText(amount);
        PosRun.click(v.findViewById(R.id.theConfirmButton));
    }
}
