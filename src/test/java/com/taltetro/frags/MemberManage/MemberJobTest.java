/*
 * Drives the member screens end to end under Robolectric. Each test starts a local PosServer and
 * points the app at it, then logs in and opens a screen from the home grid. It types, clicks and
 * waits until lists fill or dialogs show. Results are checked on screen through rows and
 * dialogText, in the server's database through Db and member, and in the printer log. Replies
 * arrive asynchronously, so UI steps are followed by idling or by a polling await. A few tests
 * call the recharge and settlement endpoints directly to check the server's rules.
 */
package com.taltetro.frags.MemberManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taltetro.data.CardPayflow;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.MemberRechargePaymentFlow;
import com.taltetro.data.MemberRechargeRequest;
import com.taltetro.data.VipGood;
import com.taltetro.frags.Home.HomePageMoreFragment;
import com.taltetro.frags.Payment.CashPayFragment;
import com.taltetro.frags.TypeSelectFrag;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import server.Db;
import server.PosServer;

/** Member jobs, each from login through the home grid (the member tiles sit behind 更多). */
@RunWith(RobolectricTestRunner.class)
public class MemberJobTest {
    /**
     * Fresh for each test. Its db is what assertions read, and some tests seed it before the app
     * loads data.
     */
    private PosServer server;
    /**
     * Set by open or by a direct login. stop uses it to halt card reading, and the direct recharge
     * and settleSale posts pass it as their context.
     */
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        // Clears the printer log so that slip assertions read only what this test printed.
        PosRun.PRINTER_LOG.delete();
        server = PosRun.startServer();
        // Must follow startServer, since the app is pointed at this run's server.
        PosRun.pointAppAt(server);
        // hardware settings: a P200L terminal, whose card reader and built-in printer the app drives
        SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.BASEWINP200L);
        SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
    }

    @After
    public void stop() {
        // Single tests set these properties, and clearing them keeps one test's card number or
        // device id from reaching the next.
        System.clearProperty("pos.card.number");
        System.clearProperty("pos.device.id");
        // The card reader is stopped only when a screen was opened, and this happens before the
        // server goes down.
        if (main != null) RFCardReadService.shareInstance(main).stopReadCard();
        server.stop();
    }

    /** The card on the reader is looked up and its details shown. */
    @Test
    public void queryMemberReadFromCard() {
        // Set before open, so the number is in place when 会员查询 starts.
        System.setProperty("pos.card.number", "88000001");
        MemberQueryFragment query = open("会员查询", MemberQueryFragment.class);
        ListView list = view(query, R.id.theDetailListView);
        await("member details", () -> list.getAdapter().getCount() > 0);
        String rows = rows(list);
        // Rows come out as key=value; pairs. This card starts with 1200 points and a balance of
        // 500, the values later tests change.
        assertTrue(rows, rows.contains("卡号=88000001;姓名=张伟;") && rows.contains("当前积分=1200;") && rows.contains("当前余额=500;"));
    }

    /** A WeChat member pay code under the camera, resolved to its card by the shop host. */
    @Test
    public void queryMemberByWeChatPayCode() throws Exception {
        serveShopHost();
        MemberQueryFragment query = open("会员查询", MemberQueryFragment.class);
        click(query, R.id.theScanButton);
        MemberScanFragment scan = fragment(MemberScanFragment.class);
        click(scan, R.id.radioButtonScanTypeWx);
        scan.handleResult(new Result("wxm134600000000000001", null, null, BarcodeFormat.QR_CODE));
        // The first code is refused, and its dialog must be dismissed before the second code is
        // handed to the same scan screen.
        await("expired code refused", () -> dialogText().contains("付款码无效或过期"));
        button("确定");
        scan.handleResult(new Result("wxm134600000000000002", null, null, BarcodeFormat.QR_CODE));
        ListView list = view(query, R.id.theDetailListView);
        await("member details", () -> list.getAdapter().getCount() > 0);
        // The second code resolves to card 88000002, whose details lead the list.
        assertTrue(rows(list), rows(list).startsWith("卡号=88000002;姓名=李娜;"));
    }

    /** Recharge 100 paid in cash: the balance grows on the server and the slip is printed. */
    @Test
    public void rechargeStoredValue() throws Exception {
        MemberRechargeFragment recharge = open("会员充值", MemberRechargeFragment.class);
        type(recharge, R.id.theMemberInputEditText, "13800000001");
        click(recharge, R.id.theQueryButton);
        ListView list = view(recharge, R.id.theDetailListView);
        // The query by mobile 13800000001 fills the list with card 88000001, the card whose
        // balance is checked below.
        await("member", () -> list.getAdapter().getCount() > 0);
        type(recharge, R.id.theRechargeAmtEditText, "100");
        type(recharge, R.id.thePayAmtEditText, "100");
        click(recharge, R.id.theChargeButton);
        MemberRechargePayFragment pay = fragment(MemberRechargePayFragment.class);
        ListView ways = view(pay, R.id.thePaymentListView);
        await("pay ways", () -> ways.getAdapter().getCount() > 0);
        // Choosing the 人民币 row opens CashPayFragment on top of the pay screen.
        tapRow(ways, "人民币");
        CashPayFragment cash = fragment(CashPayFragment.class);
        type(cash, R.id.thePayAmtEditText, "100");
        click(cash, R.id.theConfirmButton);
        await("充值成功", () -> dialogText().contains("充值成功"));
        // The 500 before plus the 100 recharged gives 600 on the server. The same list also shows
        // 600, so the screen refreshed after paying.
        assertEquals(600, Db.number(member("88000001"), "residual_amt"), 0.001);
        assertTrue(rows(list), rows(list).contains("当前余额=600;"));
        String slip = PosRun.printerLog();
        assertTrue(slip, slip.contains("会员充值凭证") && slip.contains("充值金额：100") && slip.contains("当前余额：600"));
    }

    /** The card's code scanned, 100 points added with a memo; the slip shows the new total. */
    @Test
    public void addPointsWithMemo() throws Exception {
        MemberPointEditFragment points = open("积分充减", MemberPointEditFragment.class);
        click(points, R.id.theScanButton);
        // A CODE_128 result holding the card number is fed straight to the scan screen's handler,
        // which fills the points screen behind it.
        fragment(MemberScanFragment.class).handleResult(new Result("88000001", null, null, BarcodeFormat.CODE_128));
        ListView list = view(points, R.id.theDetailListView);
        await("member", () -> list.getAdapter().getCount() > 0);
        type(points, R.id.theRewardPointEditText, "100");
        type(points, R.id.theMemoEditText, "生日奖励");
        click(points, R.id.theAddPointButton);
        await("积分奖励成功", () -> dialogText().contains("积分奖励成功"));
        // The success dialog's 打印 button is tapped before the list is expected to show 1200 + 100
        // = 1300.
        button("打印");
        await("new points", () -> rows(list).contains("当前积分=1300;"));
        assertEquals(1300, Db.number(member("88000001"), "vip_accnum"), 0.001);
        // Exactly one ledger row carries this memo and 100 points, so the memo reached the server
        // together with the change.
        assertEquals(1, server.db.where("member_ledger", l -> "生日奖励".equals(Db.text(l, "memo")) && Db.number(l, "points") == 100).size());
        String slip = PosRun.printerLog();
        assertTrue(slip, slip.contains("积分充减") && slip.contains("本次奖励：100") && slip.contains("剩余积分：1300"));
    }

    /** A gift is exchanged for its points. */
    @Test
    public void exchangePointsForGift() {
        MemberPointGiftFragment gift = open("积分兑换", MemberPointGiftFragment.class);
        type(gift, R.id.theMemberInputEditText, "88000001");
        click(gift, R.id.ib_query);
        ListView gifts = view(gift, R.id.theGiftListView);
        await("gifts", () -> gifts.getAdapter().getCount() > 0);
        // The gift list for this card holds exactly these four, in this order.
        assertEquals("G001 G002 G003 G005 ", rows(gifts));
        check(gifts, "G002");
        // Ticking G002 alone brings the total to 300.
        assertEquals("合计积分：300", ((TextView) view(gift, R.id.theTotalPointTextView)).getText().toString());
        click(gift, R.id.theConfirmButton);
        await("兑换礼品成功", () -> dialogText().contains("兑换礼品成功"));
        // 1200 − 300 leaves 900 points, and G002's stock drops by one to 9.
        assertEquals(900, Db.number(member("88000001"), "vip_accnum"), 0.001);
        assertEquals(9, Db.number(server.db.find("gift_good", "vg_no", "G002"), "stock_qty"), 0.001);
    }

    /** A sale settled on the server shows in the member's consumption history. */
    @Test
    public void consumptionHistoryShowsSettledSale() throws Exception {
        QueryMemberConsumeFrag history = open("消费查询", QueryMemberConsumeFrag.class);
        // The sale is settled on the server before any search, so the history only has to find it.
        // 2 × 3.0 gives its 6.0 amount.
        settleSale("88000001", "0101200001", 2, 3.0);
        type(history, R.id.et_search, "88000001");
        click(history, R.id.tv_start_time); // from 00:00 today
        // Accepting the date picker as it stands opens a time picker. Setting that to 0:00 starts
        // the range at midnight, so today's sale falls inside it.
        PosRun.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        PosRun.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        ListView list = view(history, R.id.xlv_card_pay_flow);
        await("history", () -> rows(list).contains("0101200001"));
        // CardPayflow rows read flow number, amount and memo, so this line is the settled sale.
        assertTrue(rows(list), rows(list).contains("0101200001 6.0 消费 人民币6"));
    }

    /** A member's name and type are changed. */
    @Test
    public void editMember() {
        MemberMaintenanceFrag edit = open("会员维护", MemberMaintenanceFrag.class);
        type(edit, R.id.et_id, "88000004");
        click(edit, R.id.btn_query);
        // The name field filling with the stored name shows that the query finished.
        await("member", () -> "赵敏".equals(((EditText) view(edit, R.id.et_name)).getText().toString()));
        type(edit, R.id.et_name, "赵敏敏");
        // Goes through TypeSelectFrag, so 金卡会员 is saved as type id 02.
        pickType(edit, "金卡会员");
        click(edit, R.id.btn_save);
        await("修改会员成功", () -> dialogText().contains("修改会员成功"));
        JsonObject m = member("88000004");
        // Sex and mobile are asserted too, to show the save kept them.
        assertEquals("赵敏敏 02 女 13800000004", Db.text(m, "vip_name") + " " + Db.text(m, "type_id") + " " + Db.text(m, "vip_sex") + " " + Db.text(m, "mobile"));
    }

    /** A new card is opened from 会员维护's add button; the same card number again is refused. */
    @Test
    public void openNewMemberCard() {
        open("会员维护", MemberMaintenanceFrag.class);
        click(fragment(MemberMaintenanceFrag.class), R.id.ib_add);
        MemberNewFrag add = fragment(MemberNewFrag.class);
        // Two identical rounds: the first saves, and the second must be refused because the card
        // number now exists. Each dialog is dismissed with 确定 before the next round.
        for (int round = 0; round < 2; round++) {
            type(add, R.id.et_id, "88000099");
            type(add, R.id.et_name, "孙丽");
            type(add, R.id.et_phone, "13900000099");
            pickType(add, "普通会员");
            touch(view(add, R.id.et_birthday));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so (1992, 2, 9) is stored as 1992-03-09.
            picker.updateDate(1992, 2, 9);
            PosRun.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            click(add, R.id.rb_woman);
            click(add, R.id.btn_save);
            String expect = round == 0 ? "新增会员保存成功" : "卡号 88000099 已被使用";
            await(expect, () -> dialogText().contains(expect));
            button("确定");
        }
        JsonObject m = member("88000099");
        // 普通会员 is type 01, and a new card starts with a balance of 0.
        assertEquals("孙丽 01 1992-03-09 13900000099 0", Db.text(m, "vip_name") + " " + Db.text(m, "type_id") + " "
                + Db.text(m, "birthday") + " " + Db.text(m, "mobile") + " " + Db.text(m, "residual_amt"));
        // Only one member row holds this card, so the refused round wrote nothing.
        assertEquals(1, server.db.where("member", r -> "88000099".equals(Db.text(r, "card_id"))).size());
    }

    /** March birthdays, five a page, the sixth after 加载更多 and the eleventh after the second. */
    @Test
    public void birthdaysByMonthPaged() {
        System.setProperty("pos.device.id", "POS-TEST-0013"); // 会员生日 is a function of product version 13
        // Five copies of 88000009 get the card numbers 88000101 to 88000105. They join six stored
        // March birthdays, eleven in all.
        for (int i = 1; i <= 5; i++) { // eleven March birthdays: three pages
            // deepCopy keeps the stored row unchanged when the copy's fields are overwritten.
            JsonObject m = member("88000009").deepCopy();
            m.addProperty("card_id", "8800010" + i);
            m.addProperty("birthday", "1990-03-31");
            server.db.insert("member", m);
        }
        // the notice sound of its home page
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        MemberBirthMonthFragment birthdays = open("会员生日", MemberBirthMonthFragment.class);
        ListView list = view(birthdays, R.id.listViewDetail);
        // Waits until the list's mRefreshTime field, read by reflection, is no longer null, taken
        // here as the first load having finished before the month changes.
        await("this month's list", () -> ReflectionHelpers.getField(list, "mRefreshTime") != null);
        ((Spinner) view(birthdays, R.id.spinnerMonths)).setSelection(2);
        await("page 1", () -> rows(list).startsWith("88000005 "));
        // Robolectric's spinner reports setSelection at once and again at layout: let the second
        // page-1 reply land before paging on
        long settled = System.currentTimeMillis() + 500;
        await("the second page-1 reply", () -> System.currentTimeMillis() > settled);
        // Page 1 holds exactly five members; the sixth, 88000009, is not yet there.
        assertEquals("88000005 88000006 88000001 88000007 88000008 ", rows(list));
        // The last adapter position is the footer view, and its 加载更多 text is what gets clicked.
        clickText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "加载更多"); // the footer
        await("page 2", () -> rows(list).contains("88000104"));
        clickText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "加载更多");
        await("page 3", () -> rows(list).contains("88000105"));
        // Page 2 adds 88000009 and 88000101 to 88000104, and page 3 adds the eleventh, 88000105.
        assertEquals("88000005 88000006 88000001 88000007 88000008 88000009 88000101 88000102 88000103 88000104 88000105 ",
                rows(list));
    }

    /** Recharge: a retry under the same flow number credits once; the recharge amount is credited, not the amount paid. */
    @Test
    public void rechargeIsIdempotentAndRefusesBadRequests() {
        // Logs in without opening a screen, only so that recharge has main as its context.
        main = PosRun.login("1001", "1001");
        assertEquals("", recharge("88000001", "0101990001", 50, 45));
        // The repeat with flow number 0101990001 still returns success.
        assertEquals("", recharge("88000001", "0101990001", 50, 45));
        // 500 + 50 = 550, credited once and by the amount of 50, not the 45 paid. Only one ledger
        // row carries the flow number.
        assertEquals(550, Db.number(member("88000001"), "residual_amt"), 0.001);
        assertEquals(1, server.db.where("member_ledger", l -> "0101990001".equals(Db.text(l, "flow_no"))).size());
        // The used flow number is refused even for another card, and the three refusals leave
        // 88000003's balance at 0.
        assertTrue(recharge("88000003", "0101990001", 50, 50).contains("已被使用"));
        assertTrue(recharge("88000003", "0101990002", 0, 0).contains("充值金额必须大于0"));
        assertTrue(recharge("88999999", "0101990003", 50, 50).contains("会员不存在"));
        assertEquals(0, Db.number(member("88000003"), "residual_amt"), 0.001);
    }

    /** Points: a deduction beyond the points held, or with a wrong card password, is refused; a deduction leaves the total earned. */
    @Test
    public void pointDeductionRules() {
        MemberPointEditFragment points = open("积分充减", MemberPointEditFragment.class);
        // Each row holds card, points to deduct, password and expected dialog text. 88000003 holds
        // 80 points, so 200 is refused. 88000002 is refused with 111111 and accepted with 123456.
        String[][] tries = {{"88000003", "200", "", "积分不足"}, {"88000002", "1000", "111111", "会员卡密码错误"}, {"88000002", "1000", "123456", "积分冲减成功"}};
        for (String[] t : tries) {
            type(points, R.id.theMemberInputEditText, t[0]);
            click(points, R.id.theQueryButton);
            await("member", () -> rows(view(points, R.id.theDetailListView)).contains(t[0]));
            type(points, R.id.theRewardPointEditText, t[1]);
            type(points, R.id.thePassWordEditText, t[2]);
            click(points, R.id.theDecPointButton);
            await(t[3], () -> dialogText().contains(t[3]));
            // The success dialog is closed with 返回 and the refusals with 确定.
            button(t[3].equals("积分冲减成功") ? "返回" : "确定");
        }
        assertEquals(80, Db.number(member("88000003"), "vip_accnum"), 0.001);
        // 5000 − 1000 leaves 4000 current points, while the lifetime total tot_accnum stays at
        // 12000.
        assertEquals("4000.0 12000.0", Db.number(member("88000002"), "vip_accnum") + " " + Db.number(member("88000002"), "tot_accnum"));
    }

    /** Gifts: two gifts each within the points held but together beyond them are refused. */
    @Test
    public void giftExchangeBeyondPointsIsRefused() {
        MemberPointGiftFragment gift = open("积分兑换", MemberPointGiftFragment.class);
        type(gift, R.id.theMemberInputEditText, "88000003");
        click(gift, R.id.ib_query);
        ListView gifts = view(gift, R.id.theGiftListView);
        await("gifts", () -> gifts.getAdapter().getCount() > 0);
        // Only these two gifts are offered to a card holding 80 points.
        assertEquals("G001 G005 ", rows(gifts));
        check(gifts, "G001");
        check(gifts, "G005");
        click(gift, R.id.theConfirmButton);
        // After the refusal, points stay at 80 and G001's stock stays at 100.
        await("refusal", () -> dialogText().contains("[兑换礼品失败]积分不足"));
        assertEquals(80, Db.number(member("88000003"), "vip_accnum"), 0.001);
        assertEquals(100, Db.number(server.db.find("gift_good", "vg_no", "G001"), "stock_qty"), 0.001);
    }

    // ---- helpers ----

    /** Posts a recharge as MemberRechargePayFragment does; "" when done, else the refusal. */
    private String recharge(String card, String flowNo, double amount, double paid) {
        MemberRechargeRequest r = new MemberRechargeRequest();
        r.as_vipNo = card;
        r.flow_no = flowNo;
        r.amount = amount;
        r.real_amount = paid;
        r.paymentFlow = new MemberRechargePaymentFlow("RMB", "", "0");
        // A one-slot array lets the callback lambda store the reply. null means no reply yet,
        // which is what await polls on.
        String[] reply = {null};
        URLSession.shareInstance().startPostTaskWithEncrypt(ApplicationContext.getLongWebApi("call/VipInfo/VipRechargeNew"), r.toJson(), main,
                new Handler(), (code, data, message) -> reply[0] = code == URLSessionResultCode.SUCCESS ? "" : message);
        await("recharge reply", () -> reply[0] != null);
        return reply[0];
    }

    /** The shop host's https stand-in on 127.0.0.1:443 (the hosts file maps shop.example there), with the key the app already trusts (PosRun.startServer). */
    private void serveShopHost() throws Exception {
        // Opens a TLS listener on port 443 beside the plain one, using a self-signed certificate.
        server.startTls(443, PosServer.selfSignedTls());
    }

    /** PosRun.waitFor, telling the dialog on screen when it times out. */
    private static void await(String what, BooleanSupplier condition) {
        // Rethrows with the text of any open dialog appended, so a timeout shows the refusal or
        // error the app displayed.
        try {
            PosRun.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; dialog: " + dialogText());
        }
    }

    /** Posts a settled one-line cash sale to the member's card, as the payment screen sends it. */
    private void settleSale(String card, String flowNo, int qty, double price) throws Exception {
        // head is shared by the item and the pay line, so both carry the same flow number, branch,
        // operator and sell way A.
        String head = "\"flow_no\":\"" + flowNo + "\",\"flow_id\":1,\"branch_no\":\"0001\",\"oper_id\":\"1001\",\"sell_way\":\"A\"";
        // Locale.ROOT keeps the decimal point a dot. Price and qty × price go in as %s, so 2 and
        // 3.0 give a sale_money and pay_amount of 6.0.
        String bill = String.format(java.util.Locale.ROOT, "{\"VipNo\":\"%s\",\"Items\":[{%s,\"item_no\":\"000001\",\"sale_qnty\":%d,\"sale_price\":%s,"
                + "\"sale_money\":%s}],\"Paies\":[{%s,\"pay_way\":\"RMB\",\"pay_amount\":%s}]}", card, head, qty, price, qty * price, head, qty * price);
        URLSessionResultCode[] done = {null};
        URLSession.shareInstance().startPostTaskWithEncrypt(ApplicationContext.getLongWebApi("call/Acount/SettleRequest"), new org.json.JSONObject(bill),
                main, new Handler(), (code, data, message) -> done[0] = code);
        await("settled", () -> done[0] != null);
        // Anything but SUCCESS fails the test here, before the history is searched.
        assertEquals(URLSessionResultCode.SUCCESS, done[0]);
    }

    /**
     * Touching the type field opens TypeSelectFrag, and the named row is tapped once the types
     * have loaded.
     */
    private void pickType(Fragment form, String typeName) {
        touch(view(form, R.id.et_type));
        TypeSelectFrag types = fragment(TypeSelectFrag.class);
        ListView list = view(types, R.id.lv_member_types);
        await("member types", () -> list.getAdapter().getCount() > 0);
        tapRow(list, typeName);
    }

    private static void touch(View v) {
        // Sends a single ACTION_UP at (0,0) through dispatchTouchEvent, then idles so that any
        // dialog or screen it opens is shown.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PosRun.idle();
    }

    /** Ticks the gift row showing this number. */
    private static void check(ListView list, String vgNo) {
        // Finds the row whose texts contain the number in brackets, ticks its checkbox and stops.
        // No match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("(" + vgNo + ")")) {
                PosRun.click(row.findViewById(R.id.theCheckBox));
                return;
            }
        }
        throw new AssertionError("no gift " + vgNo);
    }

    /** Taps the button with this text in the dialogs on screen. */
    private static void button(String text) {
        boolean done = false;
        // done short-circuits, so only the first showing dialog with a matching button is clicked.
        for (Dialog d : ShadowDialog.getShownDialogs()) done = done || d.isShowing() && clickTextIn(d.getWindow().getDecorView(), text);
        assertTrue("no button " + text + " in " + dialogText(), done);
        PosRun.idle();
    }

    private static void clickText(View v, String text) {
        assertTrue("no " + text, clickTextIn(v, text));
        PosRun.idle();
    }

    private static boolean clickTextIn(View v, String text) {
        // Searches depth-first. Only a visible TextView whose whole text equals the given text is
        // clicked, and its performClick result is returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickTextIn(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private JsonObject member(String card) {
        return server.db.find("member", "card_id", card);
    }

    /** Logs in, taps the home tile, or the tile behind 更多, and returns the screen it opens. */
    private <T extends Fragment> T open(String name, Class<T> type) {
        // Each call logs in afresh, and main is replaced with the activity from this login.
        main = PosRun.login("1001", "1001");
        GridView home = main.findViewById(R.id.theGridView);
        // A tile not on the home grid is looked for on HomePageMoreFragment, which the 更多 tile
        // opens.
        if (!tap(home, name)) {
            assertTrue(tap(home, "更多"));
            assertTrue(name + " not behind 更多", tap(fragment(HomePageMoreFragment.class).getView(), name));
        }
        return fragment(type);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Idles first so that pending fragment transactions are done. Fragments are looked up by a
        // tag equal to their simple class name, and a missing one fails the test.
        PosRun.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        assertNotNull(type.getSimpleName() + " not open", f);
        return type.cast(f);
    }

    /** Taps the function tile of this name in the grids within v. */
    private static boolean tap(View v, String name) {
        PosRun.idle();
        // Grid items are FunctionItems matched by itemName, and performItemClick gets no view,
        // with the position used as id too. Other view groups are searched child by child.
        if (v instanceof GridView) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((FunctionItem) grid.getAdapter().getItem(i)).itemName)) {
                    grid.performItemClick(null, i, i);
                    PosRun.idle();
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), name)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment f, int id) {
        // Unchecked cast: a wrong type fails at the call site with a ClassCastException.
        return (V) f.getView().findViewById(id);
    }

    /**
     * Sets the text directly without idling; any TextWatchers on the field run at once.
     */
    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        PosRun.click(view(f, id));
    }

    /** The text of the dialogs on screen. */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Only dialogs still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) sb.append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // EditText and Button are TextViews too, so typed text and button labels are included, one
        // per line.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void tapRow(ListView list, String text) {
        // Clicks the first row whose texts contain the given text; no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                PosRun.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings("unchecked")
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Pair items are written as first=second; and CardPayflow items as flow number, amount
            // and memo. MemberInfo and VipGood items are written as card id or gift number plus a
            // space, and other items add nothing.
            if (o instanceof Pair) sb.append(((Pair<String, String>) o).first).append('=').append(((Pair<String, String>) o).second).append(';');
            else if (o instanceof CardPayflow) sb.append(((CardPayflow) o).flow_no).append(' ').append(((CardPayflow) o).amount).append(' ').append(((CardPayflow) o).memo).append(';');
            else if (o instanceof MemberInfo) sb.append(((MemberInfo) o).card_id).append(' ');
            else if (o instanceof VipGood) sb.append(((VipGood) o).vg_no).append(' ');
        }
        return sb.toString();
    }
}
