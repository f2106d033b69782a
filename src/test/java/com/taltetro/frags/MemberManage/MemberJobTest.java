package com.taltetro.frags.MemberManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.data.CardPayflow;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.VipGood;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.Db;
import server.PosServer;

/** Member jobs D1–D8, each from login through the home grid (the member tiles sit behind 更多). */
@RunWith(RobolectricTestRunner.class)
public class MemberJobTest {
    private PosServer server;
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        PosRun.PRINTER_LOG.delete();
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        // hardware settings: a P200L terminal, whose card reader and built-in printer the app drives
        SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.BASEWINP200L);
        SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
    }

    @After
    public void stop() {
        System.clearProperty("pos.card.number");
        System.clearProperty("pos.device.id");
        RFCardReadService.shareInstance(main).stopReadCard();
        server.stop();
    }

    /** D1: the card on the reader is looked up and its details shown. */
    @Test
    public void queryMemberReadFromCard() {
        System.setProperty("pos.card.number", "88000001");
        MemberQueryFragment query = open("会员查询", MemberQueryFragment.class);
        ListView list = view(query, R.id.theDetailListView);
        await("member details", () -> list.getAdapter().getCount() > 0);
        System.clearProperty("pos.card.number");
        String rows = rows(list);
        assertTrue(rows, rows.contains("卡号=88000001;姓名=张伟;") && rows.contains("当前积分=1200;") && rows.contains("当前余额=500;"));
    }

    /** D2: recharge 100 paid in cash: the balance grows on the server and the slip is printed. */
    @Test
    public void rechargeStoredValue() throws Exception {
        MemberRechargeFragment recharge = open("会员充值", MemberRechargeFragment.class);
        type(recharge, R.id.theMemberInputEditText, "13800000001");
        click(recharge, R.id.theQueryButton);
        ListView list = view(recharge, R.id.theDetailListView);
        await("member", () -> list.getAdapter().getCount() > 0);
        type(recharge, R.id.theRechargeAmtEditText, "100");
        type(recharge, R.id.thePayAmtEditText, "100");
        click(recharge, R.id.theChargeButton);
        MemberRechargePayFragment pay = fragment(MemberRechargePayFragment.class);
        ListView ways = view(pay, R.id.thePaymentListView);
        await("pay ways", () -> ways.getAdapter().getCount() > 0);
        tapRow(ways, "人民币");
        CashPayFragment cash = fragment(CashPayFragment.class);
        type(cash, R.id.thePayAmtEditText, "100");
        click(cash, R.id.theConfirmButton);
        await("充值成功", () -> dialogText().contains("充值成功"));
        assertEquals(600, Db.number(member("88000001"), "residual_amt"), 0.001);
        assertTrue(rows(list), rows(list).contains("当前余额=600;"));
        String slip = PosRun.printerLog();
        assertTrue(slip, slip.contains("会员充值凭证") && slip.contains("充值金额：100") && slip.contains("当前余额：600"));
    }

    /** D3: 100 points added with a memo; the slip shows the new total. */
    @Test
    public void addPointsWithMemo() throws Exception {
        MemberPointEditFragment points = open("积分充减", MemberPointEditFragment.class);
        type(points, R.id.theMemberInputEditText, "88000001");
        click(points, R.id.theQueryButton);
        ListView list = view(points, R.id.theDetailListView);
        await("member", () -> list.getAdapter().getCount() > 0);
        type(points, R.id.theRewardPointEditText, "100");
        type(points, R.id.theMemoEditText, "生日奖励");
        click(points, R.id.theAddPointButton);
        await("积分奖励成功", () -> dialogText().contains("积分奖励成功"));
        button("打印");
        await("new points", () -> rows(list).contains("当前积分=1300;"));
        assertEquals(1300, Db.number(member("88000001"), "vip_accnum"), 0.001);
        assertEquals(1, server.db.where("member_ledger", l -> "生日奖励".equals(Db.text(l, "memo")) && Db.number(l, "points") == 100).size());
        String slip = PosRun.printerLog();
        assertTrue(slip, slip.contains("积分充减") && slip.contains("本次奖励：100") && slip.contains("剩余积分：1300"));
    }

    /** D4: a gift is exchanged for its points. */
    @Test
    public void exchangePointsForGift() {
        MemberPointGiftFragment gift = open("积分兑换", MemberPointGiftFragment.class);
        type(gift, R.id.theMemberInputEditText, "88000001");
        click(gift, R.id.ib_query);
        ListView gifts = view(gift, R.id.theGiftListView);
        await("gifts", () -> gifts.getAdapter().getCount() > 0);
        assertEquals("G001 G002 G003 G005", giftNos(gifts));
        check(gifts, "G002");
        assertEquals("合计积分：300", ((TextView) view(gift, R.id.theTotalPointTextView)).getText().toString());
        click(gift, R.id.theConfirmButton);
        await("兑换礼品成功", () -> dialogText().contains("兑换礼品成功"));
        assertEquals(900, Db.number(member("88000001"), "vip_accnum"), 0.001);
        assertEquals(9, Db.number(server.db.find("gift_good", "vg_no", "G002"), "stock_qty"), 0.001);
    }

    /** D5: a sale settled on the server shows in the member's consumption history. */
    @Test
    public void consumptionHistoryShowsSettledSale() throws Exception {
        QueryMemberConsumeFrag history = open("消费查询", QueryMemberConsumeFrag.class);
        settleSale("88000001", "0101200001", 2, 3.0);
        type(history, R.id.et_search, "88000001");
        click(history, R.id.tv_start_time); // from 00:00 today
        PosRun.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        PosRun.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        ListView list = view(history, R.id.xlv_card_pay_flow);
        await("history", () -> rows(list).contains("0101200001"));
        assertTrue(rows(list), rows(list).contains("0101200001 6.0 消费 人民币6"));
    }

    /** D6: a member's name and type are changed. */
    @Test
    public void editMember() {
        MemberMaintenanceFrag edit = open("会员维护", MemberMaintenanceFrag.class);
        type(edit, R.id.et_id, "88000004");
        click(edit, R.id.btn_query);
        await("member", () -> "赵敏".equals(((EditText) view(edit, R.id.et_name)).getText().toString()));
        type(edit, R.id.et_name, "赵敏敏");
        pickType(edit, "金卡会员");
        click(edit, R.id.btn_save);
        await("修改会员成功", () -> dialogText().contains("修改会员成功"));
        JsonObject m = member("88000004");
        assertEquals("赵敏敏 02 女 13800000004", Db.text(m, "vip_name") + " " + Db.text(m, "type_id") + " " + Db.text(m, "vip_sex") + " " + Db.text(m, "mobile"));
    }

    /** D7: a new card is opened from 会员维护's add button; the same card number again is refused. */
    @Test
    public void openNewMemberCard() {
        open("会员维护", MemberMaintenanceFrag.class);
        click(fragment(MemberMaintenanceFrag.class), R.id.ib_add);
        MemberNewFrag add = fragment(MemberNewFrag.class);
        for (int round = 0; round < 2; round++) {
            type(add, R.id.et_id, "88000099");
            type(add, R.id.et_name, "孙丽");
            type(add, R.id.et_phone, "13900000099");
            pickType(add, "普通会员");
            touch(view(add, R.id.et_birthday));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(1992, 2, 9);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PosRun.idle();
            click(add, R.id.rb_woman);
            click(add, R.id.btn_save);
            String expect = round == 0 ? "新增会员保存成功" : "卡号 88000099 已被使用";
            await(expect, () -> dialogText().contains(expect));
            button("确定");
        }
        JsonObject m = member("88000099");
        assertEquals("孙丽 01 1992-03-09 13900000099 0", Db.text(m, "vip_name") + " " + Db.text(m, "type_id") + " "
                + Db.text(m, "birthday") + " " + Db.text(m, "mobile") + " " + Db.text(m, "residual_amt"));
        assertEquals(1, server.db.where("member", r -> "88000099".equals(Db.text(r, "card_id"))).size());
    }

    /** D8: March birthdays, five a page, the sixth after 加载更多. */
    @Test
    public void birthdaysByMonthPaged() {
        System.setProperty("pos.device.id", "POS-TEST-0013"); // 会员生日 is a function of product version 13
        // the notice sound its home page plays: the device's default notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        MemberBirthMonthFragment birthdays = open("会员生日", MemberBirthMonthFragment.class);
        ListView list = view(birthdays, R.id.listViewDetail);
        ((Spinner) view(birthdays, R.id.spinnerMonths)).setSelection(2);
        await("page 1", () -> rows(list).startsWith("88000005 "));
        assertEquals("88000005 88000006 88000001 88000007 88000008 ", rows(list));
        clickText(list, "加载更多");
        await("page 2", () -> rows(list).contains("88000009"));
        assertEquals("88000005 88000006 88000001 88000007 88000008 88000009 ", rows(list));
    }

    // ---- helpers ----

    /** PosRun.waitFor, telling the dialog on screen when it times out. */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        try {
            PosRun.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; dialog: " + dialogText());
        }
    }

    private void settleSale(String card, String flowNo, int qty, double price) {
        JSONObject bill = new JSONObject();
        try {
            JSONObject line = new JSONObject().put("flow_no", flowNo).put("flow_id", 1).put("branch_no", "0001").put("item_no", "000001")
                    .put("sale_qnty", qty).put("sale_price", price).put("sale_money", qty * price).put("sell_way", "A").put("oper_id", "1001");
            JSONObject pay = new JSONObject().put("flow_no", flowNo).put("flow_id", 1).put("pay_way", "RMB").put("sell_way", "A")
                    .put("pay_amount", qty * price).put("oper_id", "1001");
            bill.put("Items", new org.json.JSONArray().put(line)).put("Paies", new org.json.JSONArray().put(pay)).put("VipNo", card);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        URLSessionResultCode[] done = {null};
        URLSession.shareInstance().startPostTaskWithEncrypt(ApplicationContext.getLongWebApi("call/Acount/SettleRequest"), bill, main,
                new Handler(), (code, data, message) -> done[0] = code);
        await("settled", () -> done[0] != null);
        assertEquals(URLSessionResultCode.SUCCESS, done[0]);
    }

    private void pickType(Fragment form, String typeName) {
        touch(view(form, R.id.et_type));
        TypeSelectFrag types = fragment(TypeSelectFrag.class);
        ListView list = view(types, R.id.lv_member_types);
        await("member types", () -> list.getAdapter().getCount() > 0);
        tapRow(list, typeName);
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PosRun.idle();
    }

    private static void check(ListView list, String vgNo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (vgNo.equals(((VipGood) list.getAdapter().getItem(i)).vg_no)) {
                View row = list.getAdapter().getView(i, null, list);
                PosRun.click(row.findViewById(R.id.theCheckBox));
                return;
            }
        }
        throw new AssertionError("no gift " + vgNo);
    }

    private static String giftNos(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(i > 0 ? " " : "").append(((VipGood) list.getAdapter().getItem(i)).vg_no);
        return sb.toString();
    }

    /** Clicks the dialog button with this text. */
    private static void button(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (d.getButton(which) != null && text.contentEquals(d.getButton(which).getText())) {
                PosRun.click(d.getButton(which));
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + dialogText());
    }

    /** Taps the list row (a footer too) showing this text. */
    private static void clickText(ListView list, String text) {
        boolean done = false;
        for (int i = 0; i < list.getAdapter().getCount() && !done; i++) done = clickTextIn(list.getAdapter().getView(i, null, list), text);
        assertTrue("no " + text, done);
        PosRun.idle();
    }

    private static boolean clickTextIn(View v, String text) {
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
        main = PosRun.login("1001", "1001");
        GridView home = main.findViewById(R.id.theGridView);
        PosRun.idle();
        if (!tap(home, name)) {
            assertTrue(tap(home, "更多"));
            View more = fragment(Fragment.class, "HomePageMoreFragment").getView();
            PosRun.idle();
            assertTrue(name + " not behind 更多", tapIn(more, name));
        }
        return fragment(type);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return fragment(type, type.getSimpleName());
    }

    private <T extends Fragment> T fragment(Class<T> type, String tag) {
        PosRun.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not open", f);
        return type.cast(f);
    }

    private static boolean tapIn(View view, String name) {
        if (view instanceof GridView && tap((GridView) view, name)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapIn(((ViewGroup) view).getChildAt(i), name)) return true;
        return false;
    }

    private static boolean tap(AdapterView<?> grid, String name) {
        Adapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof FunctionItem && name.equals(((FunctionItem) a.getItem(i)).itemName)) {
                grid.performItemClick(null, i, i);
                PosRun.idle();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        PosRun.click(view(f, id));
    }

    /** The text of the dialogs on screen. */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) sb.append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void tapRow(ListView list, String text) {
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
            if (o instanceof Pair) sb.append(((Pair<String, String>) o).first).append('=').append(((Pair<String, String>) o).second).append(';');
            else if (o instanceof CardPayflow) sb.append(((CardPayflow) o).flow_no).append(' ').append(((CardPayflow) o).amount).append(' ').append(((CardPayflow) o).memo).append(';');
            else if (o instanceof MemberInfo) sb.append(((MemberInfo) o).card_id).append(' ');
        }
        return sb.toString();
    }
}
