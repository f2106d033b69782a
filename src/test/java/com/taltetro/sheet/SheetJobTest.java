/*
 * Runs the stock-sheet screens end to end under Robolectric. Before each test a server from PosRun
 * is started and the app is pointed at it. Each test logs in to get the MainPageActivity kept in
 * main, drives the screens through the SheetRun helpers, and checks what the screen shows against
 * the sheet rows and stock held in the server's db. The helpers addGoods, total and approve work
 * on the shared main, while saveAndApprove and await call SheetActions directly, without going
 * through the screens. After each test the server is stopped and the system properties some tests
 * set are cleared.
 */
package com.taltetro.sheet;

import static com.taltetro.mobilepos.HomeScreens.findText;
import static com.taltetro.sheet.SheetRun.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.util.SheetActions;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import server.PosServer;

/** The stock sheets of home 单据, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SheetJobTest {
    /**
     * The local date as six digits, year first; expected sheet numbers are built as prefix, branch
     * 0001, this day, then a four-digit sequence.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
    /**
     * Set anew by start before every test; stock and sheet read its db rather than the app's
     * screens.
     */
    private PosServer server;
    /**
     * Assigned by each test's login and read by the helpers; the stop test logs in a second time
     * and replaces it.
     */
    private MainPageActivity main;

    /**
     * The server must run and the app must point at it before any login, because every screen
     * action below talks to it.
     */
    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
    }

    /**
     * Both properties are set only by some tests, so clearing them keeps a scan code or device id
     * from reaching the next test.
     */
    @After
    public void stop() {
        server.stop();
        System.clearProperty("pos.scan.code");
        System.clearProperty("pos.device.id");
    }

    /**
     * Reads stock on the server side, so the tests check what approval did to the stored stock,
     * not what a screen shows.
     */
    private double stock(String branch, String item) {
        return server.db.stockOf(branch, item);
    }

    /**
     * Answers the stored master row; the delete check relies on this answering null once the sheet
     * is gone.
     */
    private JsonObject sheet(String no) {
        return server.db.find("sheet", "sheet_no", no);
    }

    /** On a create or detail screen: tv_add_goods → SheetAddGoodsFrag, search the code, take qty. */
    private void addGoods(Fragment sheet, String code, String qty) {
        click(sheet, R.id.tv_add_goods);
        // The add screen is pushed on top of the sheet screen, so it is taken from the fragment
        // stack rather than kept.
        Fragment add = top(main);
        type(add, R.id.et_search, code);
        click(add, R.id.ib_search);
        // The item number fills in only when the search reply arrives, so the quantity is typed
        // only after an item is loaded.
        PosRun.waitFor("item " + code, () -> text(add, R.id.tv_item_no).length() > 0);
        type(add, R.id.et_qty, qty);
        click(add, R.id.btn_confirm);
    }

    private String total(Fragment sheet) {
        // The total line is read from inside the ll_total block, because other parts of the screen
        // may hold a view with the same id.
        return text(v(sheet, R.id.ll_total), R.id.tv_qty);
    }

    /** btn_audit → "审核单据?" → 确定; answers the result the screen shows. */
    private String approve(Fragment sheet) {
        click(sheet, R.id.btn_audit);
        // The first dialog asks to approve; its confirm button sends the request.
        confirmSweet();
        // Any dialog containing 审核 matches, including a refusal, so callers check the returned
        // text for 审核成功.
        waitDialog("审核");
        return dialogText();
    }

    /** PM family (要货单): create with branch, goods typed, line edited and deleted; save; list, search, open. */
    @Test
    public void requisitionIsSavedWithServerNumberListedAndOpened() {
        main = PosRun.login("1001", "1001");
        Fragment list = open(main, "单据", "要货单");
        click(list, R.id.tv_add_sheet);
        Fragment create = top(main);
        click(create, R.id.ll_d_branch_no);
        // Branch row 0 is the one shown as [0002]东门分店, which becomes the sheet's d_branch_no.
        pick(top(main), R.id.lv_branch, 0);
        assertEquals("[0002]东门分店", text(create, R.id.tv_d_branch));
        addGoods(create, "000001", "5");
        addGoods(create, "000003", "2");
        addGoods(create, "000001", "1");
        // Quantities add up across additions: 5 + 2 + 1 = 8.
        assertEquals("合计数量：8", total(create));
        // The total block must state the quantity once, in the 合计数量 form, with no separate 数量 or
        // 金额 text.
        assertTrue("totals said once", findText(v(create, R.id.ll_total), "数量：") == null && findText(v(create, R.id.ll_total), "金额：") == null);
        pick(create, R.id.lv_sheet_goods, 0);
        Fragment line = top(main);
        // Row 0 is set to 7 pieces at price 2, which gives the saved sheet_amt of 7 × 2 = 14.
        type(line, R.id.et_qty, "7");
        type(line, R.id.et_sheet_price, "2");
        click(line, R.id.btn_confirm);
        pick(create, R.id.lv_sheet_goods, 1);
        // After row 1 is deleted only one row remains, so the two 000001 additions were held as
        // one row; this is why one sheet_line is stored and the total is 7.
        click(top(main), R.id.tv_delete);
        assertEquals("合计数量：7", total(create));

        click(create, R.id.btn_save);
        waitDialog("保存成功");
        String no = text(create, R.id.tv_sheet_no);
        // The sheet was saved with an empty number, so the server gave it sequence 0001 for this
        // type, branch and day.
        assertEquals("YH0001" + TODAY + "0001", no);
        JsonObject saved = sheet(no);
        assertEquals("0002", saved.get("d_branch_no").getAsString());
        assertEquals(7, saved.get("total_qty").getAsDouble(), 0);
        assertEquals(14, saved.get("sheet_amt").getAsDouble(), 0);
        assertEquals(1, server.db.where("sheet_line", l -> no.equals(l.get("sheet_no").getAsString())).size());
        // Closes the save message so the back button on the create screen can be reached.
        confirmAlert();

        click(create, R.id.ib_back);
        // Searching by the exact number must list exactly one row, which is then opened.
        type(list, R.id.et_sheet_no, no);
        click(list, R.id.tv_query_sheet);
        pick(list, R.id.xlv_master, 0);
        assertEquals(1, rows(list, R.id.xlv_master).getCount());
        PosRun.waitFor("the sheet opened", () -> top(main) != list);
        Fragment detail = top(main);
        assertEquals(no, text(detail, R.id.tv_sheet_no));
        assertEquals("合计数量：7", total(detail));

        // a whole box and no loose pieces is a valid line (the kept line, 000003, comes 20 to a box)
        pick(detail, R.id.lv_sheet_goods, 0);
        line = top(main);
        // With 000003 at 20 to a box, 1 box plus 0 pieces gives 1 × 20 = 20, the new total.
        type(line, R.id.et_box_qty, "1");
        type(line, R.id.et_qty, "0");
        click(line, R.id.btn_confirm);
        assertEquals("合计数量：20", total(detail));
    }

    /** PM family: 采购入库单 introduced from the approved 采购订单, a line added, approved, printed. */
    @Test
    public void purchaseReceiptFromOrderApprovedAddsStockAndPrints() throws Exception {
        // Set before login so that session starts with this device and printer setting.
        DbDao.setSysParms("deviceType", "7");
        DbDao.setSysParms("printerType", "3");
        main = PosRun.login("1001", "1001");
        // Cleared so that the [CUT] awaited below can come only from this test's printout.
        PosRun.PRINTER_LOG.delete();
        Fragment sheets = home(main, "单据");
        // Row 9 of the sheet menu is this type; its add icon opens the create screen directly,
        // without the list.
        assertEquals("采购入库单", text(rowView(sheets, R.id.lv_menu, 9), R.id.tv_title));
        PosRun.click(rowView(sheets, R.id.lv_menu, 9).findViewById(R.id.iv_add));
        Fragment create = top(main);
        assertEquals("采购入库单", text(create, R.id.tv_title));
        click(create, R.id.tv_instroduce);
        pick(top(main), R.id.xlv_master, 0);
        // The introduced order fills the screen only after the reply, so the wait also needs the
        // create screen back on top.
        PosRun.waitFor("the introduced sheet", () -> top(main) == create && !text(create, R.id.tv_d_branch).isEmpty());
        assertEquals("[S001]华南饮料粮油供应有限公司", text(create, R.id.tv_d_branch));
        assertEquals("合计数量：72", total(create));

        // This barcode resolves to item 000002, as the return test's scan shows, so approval adds
        // 24 + 10 = 34 water and 48 cola, 82 in all.
        addGoods(create, "6901234500028", "10");
        assertEquals("合计数量：82", total(create));

        double cola = stock("0001", "000001"), water = stock("0001", "000002");
        assertTrue(approve(create).startsWith("审核成功"));
        String no = text(create, R.id.tv_sheet_no);
        assertEquals("1", sheet(no).get("approve_flag").getAsString());
        assertEquals(cola + 48, stock("0001", "000001"), 0.001);
        assertEquals(water + 34, stock("0001", "000002"), 0.001);
        // Receiving the whole order moves its order_status to 2.
        assertEquals("2", sheet("PO00012501020001").get("order_status").getAsString());
        confirmAlert();

        click(create, R.id.tv_refresh);
        // The refresh button opens a popup menu; its second entry starts the printout.
        ViewGroup menu = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PosRun.click(menu.getChildAt(1));
        // The printer log may not exist yet while printing runs, so a read error counts as not yet
        // printed.
        PosRun.waitFor("the printout", () -> {
            try {
                return PosRun.printerLog().contains("[CUT]");
            } catch (Exception e) {
                return false;
            }
        });
        String printout = PosRun.printerLog();
        assertTrue(printout, printout.contains("NO." + no) && printout.contains("供应商名称:华南饮料粮油供应有限公司")
                && printout.contains("矿泉水"));
    }

    /** IM family: 配送出库 introduced from the 要货单 another branch made to us; approval takes stock out. */
    @Test
    public void transferOutFromRequisitionTakesStockOut() {
        main = PosRun.login("1001", "1001");
        Fragment list = open(main, "单据", "配送出库");
        click(list, R.id.tv_add_sheet);
        Fragment create = top(main);
        click(create, R.id.tv_instroduce);
        pick(top(main), R.id.xlv_master, 0);
        // The source requisition was made by branch 0002, which becomes this sheet's branch.
        PosRun.waitFor("the introduced sheet", () -> top(main) == create && !text(create, R.id.tv_branch).isEmpty());
        assertEquals("[0002]东门分店", text(create, R.id.tv_branch));
        // The total of 14 covers more than one item; only the 10 of 000003 are checked against
        // stock.
        assertEquals("合计数量：14", total(create));
        double chips = stock("0001", "000003"), there = stock("0002", "000003");
        assertTrue(approve(create).startsWith("审核成功"));
        String no = text(create, R.id.tv_sheet_no);
        assertTrue(no, no.startsWith("MO0001" + TODAY));
        assertEquals(chips - 10, stock("0001", "000003"), 0.001);
        // Approving the outbound sheet leaves the receiving branch's stock unchanged.
        assertEquals(there, stock("0002", "000003"), 0.001);
        assertEquals("2", sheet("YH00022501020001").get("order_status").getAsString());
    }

    /** WM family: the open 批发订单 approved from its detail screen, then 批发出库单 for its client from it. */
    @Test
    public void wholesaleOrderApprovedThenShippedTakesStockOut() {
        main = PosRun.login("1001", "1001");
        Fragment orders = open(main, "单据", "批发订单");
        click(orders, R.id.tv_query_sheet);
        pick(orders, R.id.xlv_master, 0);
        PosRun.waitFor("the order opened", () -> top(main) != orders);
        Fragment order = top(main);
        assertEquals("SS00012501020001", text(order, R.id.tv_sheet_no));
        double cola = stock("0001", "000001");
        assertTrue(approve(order).startsWith("审核成功"));
        // Approving an order moves no stock; only the outbound sheet made from it does.
        assertEquals(cola, stock("0001", "000001"), 0.001);
        confirmAlert();
        click(order, R.id.ib_back);
        click(orders, R.id.ib_back);

        Fragment list = open(main, "单据", "批发出库单");
        click(list, R.id.tv_add_sheet);
        Fragment create = top(main);
        click(create, R.id.tv_instroduce);
        pick(top(main), R.id.xlv_master, 0);
        // The wait ends only when all 30 ordered pieces are on screen, so approval sends the
        // complete sheet; the stock check shows 24 of them are 000001.
        PosRun.waitFor("the introduced sheet", () -> top(main) == create && "合计数量：30".equals(total(create)));
        assertTrue(approve(create).startsWith("审核成功"));
        String no = text(create, R.id.tv_sheet_no);
        assertEquals("C001", sheet(no).get("supcust_no").getAsString());
        assertEquals(cola - 24, stock("0001", "000001"), 0.001);
    }

    /** WM family, client picked by hand, goods by the scan key: 批发退货单 puts the goods back into stock. */
    @Test
    public void wholesaleReturnForPickedClientAddsStock() {
        DbDao.setSysParms("deviceType", "7");
        // Device type and model are set before login to match a device with a scan key.
        ShadowBuild.setModel("P960");
        main = PosRun.login("1001", "1001");
        Fragment list = open(main, "单据", "批发退货单");
        click(list, R.id.tv_add_sheet);
        Fragment create = top(main);
        click(create, R.id.ll_d_branch_no);
        Fragment clients = top(main);
        type(clients, R.id.et_search, "便利");
        click(clients, R.id.ib_search);
        pick(clients, R.id.lv_supcust_List, 0);
        assertEquals("[C001]蓝天便利店", text(create, R.id.tv_d_branch));
        click(create, R.id.tv_add_goods);
        Fragment add = top(main);
        // The code is placed in the property before the focus key is sent, and the wait checks
        // that it resolved to item 000002.
        System.setProperty("pos.scan.code", "6901234500028");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        PosRun.waitFor("the scanned item", () -> text(add, R.id.tv_item_no).equals("000002"));
        type(add, R.id.et_qty, "6");
        click(add, R.id.btn_confirm);
        double water = stock("0001", "000002");
        assertTrue(approve(create).startsWith("审核成功"));
        assertEquals(water + 6, stock("0001", "000002"), 0.001);
    }

    /** Delete only while unapproved (PO, supplier and warehouse picked); stop only once approved (要货单 on a version-13 device). */
    @Test
    public void deleteAndStopOnlyInTheirState() {
        main = PosRun.login("1001", "1001");
        Fragment list = open(main, "单据", "采购订单");
        click(list, R.id.tv_add_sheet);
        Fragment create = top(main);
        click(create, R.id.ll_d_branch_no);
        Fragment suppliers = top(main);
        click(suppliers, R.id.ib_search);
        // Supplier row 1 with an empty search is S002, as the saved row confirms.
        pick(suppliers, R.id.lv_supcust_List, 1);
        click(create, R.id.ll_branch_no);
        pick(top(main), R.id.lv_branch, 0);
        addGoods(create, "000003", "20");
        click(create, R.id.btn_save);
        waitDialog("保存成功");
        String no = text(create, R.id.tv_sheet_no);
        assertEquals("S002", sheet(no).get("supcust_no").getAsString());
        confirmAlert();
        click(create, R.id.btn_delete);
        // Delete asks first; the positive button confirms it.
        confirmAlert();
        waitDialog("删除成功");
        assertNull(sheet(no));

        click(create, R.id.ib_back);
        // The approved tab lists the order already on the server, which the delete button must
        // refuse.
        click(list, R.id.rb_audited);
        pick(list, R.id.xlv_master, 0);
        PosRun.waitFor("the approved order opened", () -> top(main) != list);
        click(top(main), R.id.btn_delete);
        assertEquals("该单据已审核，不能删除！", dialogText());
        // The same rules are checked below the screens: SheetActions refuses to delete an approved
        // sheet or to stop an unapproved one.
        assertEquals("false:该单据已审核，不能删除！", await(l -> actions().delSheet("PO00012501020001", 7, l)));
        assertEquals("false:该单据未审核，不能终止！", await(l -> actions().terminationPmSheet("SS00012501020001", l)));

        // Set before the second login, so the new session reports this device id.
        System.setProperty("pos.device.id", "POS-TEST-0013");
        server.db.rows("notice").clear(); // no new notice to ring for on this device's home page
        main = PosRun.login("1001", "1001");
        Fragment yh = open(main, "单据", "要货单");
        click(yh, R.id.tv_add_sheet);
        Fragment req = top(main);
        click(req, R.id.btn_termination);
        // Before anything is saved or approved, stop finds no sheet to act on.
        assertEquals("当前没有可终止的单据！", dialogText());
        click(req, R.id.ll_d_branch_no);
        pick(top(main), R.id.lv_branch, 0);
        addGoods(req, "000005", "2");
        approve(req);
        String yhNo = text(req, R.id.tv_sheet_no);
        confirmAlert();
        click(req, R.id.btn_termination);
        confirmAlert();
        waitDialog("终止成功");
        // Stopping marks the approved requisition with stop_flag 1 instead of removing it.
        assertEquals("1", sheet(yhNo).get("stop_flag").getAsString());
    }

    /** 商品调价单 — goods picked, new sale price on the keypad, saved, approved; the price is changed and the sheet listed. */
    @Test
    public void priceAdjustmentApprovedChangesTheSalePrice() {
        main = PosRun.login("1001", "1001");
        Fragment list = open(main, "单据", "商品调价单");
        click(list, R.id.theAddButton);
        Fragment detail = top(main);
        click(detail, R.id.theAddButton);
        Fragment select = top(main);
        // The goods picker holds its search screen as its first child fragment.
        Fragment code = select.getChildFragmentManager().getFragments().get(0);
        type(code, R.id.et_search, "可口");
        click(code, R.id.ib_search);
        PosRun.waitFor("the found goods", () -> rows(code, R.id.xlv_search).getCount() == 1);
        PosRun.click(rowView(code, R.id.xlv_search, 0).findViewById(R.id.cbx_checkBox));
        click(select, R.id.tv_finish);
        pick(detail, R.id.theGoodListView, 0);
        Fragment edit = top(main);
        assertEquals("3.00", text(edit, R.id.theOldSalePriceTextView));
        click(edit, R.id.theNewSalePriceEditText);
        View keypad = dialogFragment(main).getView();
        // Keys 3, dot, 5 and enter on the dialog keypad enter 3.5 as the new sale price.
        for (int key : new int[]{R.id.theButton3, R.id.theButtonDot, R.id.theButton5, R.id.theButtonEnter}) PosRun.click(keypad.findViewById(key));
        click(edit, R.id.theSaveButton);

        click(detail, R.id.theSaveButton);
        waitDialog("保存成功");
        String no = text(detail, R.id.theBillNoEditText);
        assertEquals("PX0001" + TODAY + "0001", no);
        // Saving leaves the item at its old price of 3.0; only approval writes 3.5.
        assertEquals(3.0, server.db.find("item", "item_no", "000001").get("sale_price").getAsDouble(), 0);
        click(detail, R.id.theAuditButton);
        waitDialog("审核成功");
        assertEquals(3.5, server.db.find("item", "item_no", "000001").get("sale_price").getAsDouble(), 0);
        assertEquals(2.8, server.db.find("item", "item_no", "000001").get("vip_price").getAsDouble(), 0);

        click(detail, R.id.theBackImageButton);
        click(list, R.id.theAuditRadioButton);
        pick(list, R.id.theBillListView, 0);
        PosRun.waitFor("the sheet opened", () -> top(main) != list);
        Fragment opened = top(main);
        assertEquals(no, text(opened, R.id.theBillNoEditText));
        assertEquals(1, rows(opened, R.id.theGoodListView).getCount());
        click(opened, R.id.theSaveButton);
        // An approved price sheet opens read-only, and saving it is refused.
        assertEquals("温馨提示|单据已审核，不能编辑", dialogText());
    }

    /** The rules behind approval, through SheetActions: numbering per type and day, stock moved per type, approve grant. */
    @Test
    public void approvalMovesStockAsTheTypeMeans() {
        main = PosRun.login("1001", "1001");
        // Each type's sign is how approval changes stock at branch 0001: +1 adds the 3 pieces, -1
        // removes them, 0 leaves stock as it is.
        String[] types = {"YH", "MI", "MO", "SS", "SO", "RI", "PO", "PI"};
        int[] sign = {0, 1, -1, 0, -1, 1, 0, 1};
        for (int t = 0; t < types.length; t++) {
            for (int n = 1; n <= 2; n++) {
                double before = stock("0001", "000004");
                // sheetType is the type's position plus one, so YH is 1 and PI is 8.
                String no = saveAndApprove(t + 1, types[t], "000004", 3);
                // Two sheets per type give sequences 0001 and 0002; for example, the second MO
                // sheet is MO0001, the day, 0002, and it takes 3 of 000004 out.
                assertEquals(types[t] + "0001" + TODAY + "000" + n, no);
                assertEquals(types[t], before + sign[t] * 3, stock("0001", "000004"), 0.001);
            }
        }
    }

    private SheetActions actions() {
        // Fetched on each call with the current main, so calls made after the second login use the
        // new activity.
        return SheetActions.shareInstance(main, main.getUIHandler());
    }

    /** Runs a SheetActions call and answers "ok:message" of its reply. */
    private String await(java.util.function.Consumer<SheetActions.GeneralQueryListener> call) {
        // An array slot lets the listener lambda store the reply while the local stays effectively
        // final.
        String[] result = new String[1];
        call.accept((ok, message) -> result[0] = ok + ":" + message);
        // The listener may answer later, so the result is awaited until it is filled in.
        PosRun.waitFor("the reply", () -> result[0] != null);
        return result[0];
    }

    /** SheetActions.saveSheet then approveSheet for a one-line sheet of the type, as the create screens send them. */
    private String saveAndApprove(int sheetType, String trans, String item, double qty) {
        t_pm_sheet_master master = new t_pm_sheet_master();
        master.trans_no = trans;
        master.sheet_no = "";
        master.oper_id = "1001";
        // MI sheets move goods from branch 0002 to 0001; all other types use branch 0001.
        master.branch_no = trans.equals("MI") ? "0002" : "0001";
        // Only MI, MO and YH take a destination branch: 0001 for MI, 0002 for the other two.
        master.d_branch_no = trans.equals("MI") ? "0001" : trans.equals("MO") || trans.equals("YH") ? "0002" : "";
        // P types take supplier S001, YH and M types take none, and the rest take client C001.
        master.supcust_no = trans.startsWith("P") ? "S001" : trans.equals("YH") || trans.startsWith("M") ? "" : "C001";
        t_pm_sheet_detail line = new t_pm_sheet_detail();
        line.item_no = item;
        line.real_qty = qty;
        line.valid_price = 1;
        SheetSaveRequest request = new SheetSaveRequest();
        request.master = master.toJson();
        request.detail = new JSONArray().put(line.toJson());
        // An empty number on save makes the server number the sheet; the number is then read back
        // from DbDao.
        request.sheet_no = "";
        request.sheetType = sheetType;
        String saved = await(l -> actions().saveSheet(request, l));
        assertTrue(saved, saved.startsWith("true:保存成功"));
        String no = DbDao.queryPmSheetMaster(main).sheet_no;
        master.sheet_no = no;
        request.sheet_no = no;
        // An approval by operator 1002 must be refused first. Stock is checked only after both
        // calls, so a refusal that moved stock would fail the sign check.
        master.confirm_man = "1002";
        request.master = master.toJson();
        assertEquals("false:当前操作员没有审核权限！", await(l -> actions().approveSheet(request, l)));
        master.confirm_man = "1001";
        request.master = master.toJson();
        assertEquals("true:审核成功", await(l -> actions().approveSheet(request, l)));
        return no;
    }
}
