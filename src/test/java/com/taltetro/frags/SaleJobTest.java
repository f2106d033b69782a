/*
 * Runs a cashier's work on the sale screen under Robolectric against a local PosServer: adding
 * items by search, category, camera and scan key, editing lines, discounts that need another
 * operator's approval, members, salesmen, suspending and recalling a bill, and paying or
 * cancelling a payment. Each test starts its own server and points the app at it; login() signs in
 * with the operator id as both name and password and opens the sale screen. Most screen steps come
 * from the helpers statically imported from SaleRun, while the private helpers here tap tiles, tab
 * pages, the cart dialog, the bargain keypad, the grant dialog and the 更多 menu. Checks read the
 * cart's SaleFlow lines, widget texts and rows in server.db.
 */
package com.taltetro.frags;

import static com.taltetro.frags.SaleRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.frags.Sale.ShoppingCartDialogFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import server.Db;
import server.PosServer;

/** A cashier fills, edits, reviews, suspends and pays a bill. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobTest {
    /**
     * A fresh server for each test, stopped in stop() even when the test fails.
     */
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

    /**
     * The operator id doubles as the password for the test operators.
     */
    private SaleFragment login(String oper) {
        main = PosRun.login(oper, oper);
        return openSale(main);
    }

    /** A home (or 更多) grid's tile by name. */
    private void tile(GridView grid, String name) {
        // Clicks every item whose FunctionItem name matches; it does not stop at the first.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (name.equals(((FunctionItem) grid.getAdapter().getItem(i)).itemName)) clickItem(grid, i);
    }

    /** The done errand: a member buys two items and a weighed one, pays part cash, part stored value. */
    @Test
    public void memberPaysCashAndStoredValueAndTheReceiptIsPrinted() throws Exception {
        // Clears the printer log first, so the receipt check reads only this sale.
        PosRun.PRINTER_LOG.delete();
        // hardware settings: a POS with a built-in printer (OUBAMAPOS, serial printer)
        DbDao.setSysParms("deviceType", "8");
        DbDao.setSysParms("printerType", "3");
        SaleFragment sale = login("1001");
        // The member is attached before any item, so all three lines get member prices.
        member(main, sale, "88000001");
        search(sale, "000001");
        search(sale, "6901234500028");
        search(sale, "100001");
        // The weight for the weighed item 100001, typed on the number pad.
        keypad(main, "1.25");
        // The badge adds up quantities: 1 + 1 + 1.25 kg = 3.25.
        assertEquals("3.25", badge(sale));
        PaymentActivity pay = pay(main, sale);
        cash(pay, "RMB", "10");
        // member prices: 2.80 + 1.80 + 1.25 × 7.80 = 14.35, 4.35 left for the card
        payWith(pay, "SAV");
        View sav = top(pay).getView();
        // Confirming before the card's details have loaded would have nothing to charge.
        waitFor("the card", () -> ((ListView) sav.findViewById(R.id.theDetailListView)).getCount() > 0);
        click(sav, R.id.theConfirmButton);
        waitFor("the settlement", () -> dialogText().contains("结账成功"));
        String flowNo = Db.text(server.db.rows("sale_bill").get(0), "flow_no");
        assertEquals(14.35, Db.number(server.db.rows("sale_bill").get(0), "total"), 0.001);
        assertEquals(3, server.db.where("sale_line", l -> Db.text(l, "flow_no").equals(flowNo)).size());
        // The card paid the 4.35 left after 10 cash: 500 − 4.35 = 495.65.
        assertEquals(495.65, Db.number(server.db.find("member", "card_id", "88000001"), "residual_amt"), 0.001);
        assertEquals(49.25, server.db.stockOf("0001", "100001"), 0.001);
        assertEquals(1214, Db.number(server.db.find("member", "card_id", "88000001"), "vip_accnum"), 0);
        String receipt = PosRun.printerLog();
        assertTrue(receipt, receipt.contains(flowNo) && receipt.contains("红富士苹果") && receipt.contains("储值卡"));
        // Dismissing the settlement dialog finishes the payment screen and moves the bill number
        // on, so it no longer equals the settled flow number.
        confirm();
        assertTrue(pay.isFinishing());
        assertTrue(!com.taltetro.util.BillNoUtil.getCurrentBillNo().equals(flowNo));
    }

    @Test
    public void saleOpensFromMenuAndHomeWithTheBillKept() {
        SaleFragment sale = login("1001");
        assertEquals("开单销售", text(sale.getView(), R.id.theTitleTextView));
        search(sale, "000001");
        // Leaves for the home page with one line in the cart; reopening the sale from its tile
        // must show that line again.
        click(sale.getView(), R.id.theBackImageButton);
        tile(main.findViewById(R.id.theGridView), "开单销售");
        assertEquals("1", badge((SaleFragment) top(main)));
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    @Config(qualifiers = "land")
    public void cameraScanAddsTheItem() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers one back camera, so the scanner page has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        SaleFragment sale = login("1001");
        tab(sale, 2);
        // The scanner view and its camera wrapper are private fields, read by reflection until
        // both exist.
        waitFor("the camera", () -> field(page(sale, 2), "mScannerView") != null && field(field(page(sale, 2), "mScannerView"), "mCameraWrapper") != null);
        Object scan = field(page(sale, 2), "mScannerView");
        Camera camera = ((CameraWrapper) field(scan, "mCameraWrapper")).mCamera;
        // the preview surface comes up (a fake one has no Surface, so the preview starts as surfaceChanged would)
        CameraPreview preview = (CameraPreview) field(scan, "mPreview");
        preview.surfaceCreated(preview.getHolder());
        preview.showCameraPreview();
        // the camera sees the product's code in the middle of the scan frame
        Camera.Size size = camera.getParameters().getPreviewSize();
        android.graphics.Rect frame = ((BarcodeScannerView) scan).getFramingRectInPreview(size.width, size.height);
        // The largest square that fits the framing rectangle, centred on it, holds the QR code.
        int side = Math.min(frame.width(), frame.height()), left = frame.centerX() - side / 2, top = frame.centerY() - side / 2;
        BitMatrix code = new QRCodeWriter().encode("6901234500011", BarcodeFormat.QR_CODE, side, side);
        // A preview frame buffer of width × height × 3/2 bytes, the NV21 size: a luminance plane
        // of width × height followed by half that for colour; for 640×480 that is 460800 bytes.
        byte[] image = new byte[size.width * size.height * 3 / 2];
        // The frame starts all white (255), and only the code's dark modules are set to 0.
        Arrays.fill(image, (byte) 255);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) if (code.get(x, y)) image[(top + y) * size.width + left + x] = 0;
        // Hands the frame to the scanner's preview callback, as the camera would.
        shadowOf(camera).invokePreviewCallback(image);
        waitFor("the scanned item", () -> cart().size() == 1);
        assertEquals("000001", cart().get(0).item_no);
    }

    /** The scan key of a Landi A8 (P960), pressed and let go. */
    private void pressScanKey() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
    }

    @Test
    public void hardwareScanKeyAddsTheScannedCode() {
        DbDao.setSysParms("deviceType", "7");
        ShadowBuild.setModel("P960");
        SaleFragment sale = login("1001");
        tab(sale, 1);
        // The system property supplies the code the scan key produces; the finally block clears it
        // so no other test picks it up.
        System.setProperty("pos.scan.code", "6901234500011");
        try {
            pressScanKey();
            waitFor("the scanned item", () -> cart().size() == 1);
            // the sale screen left and opened again: one press still adds the item once
            click(sale.getView(), R.id.theBackImageButton);
            tab(openSale(main), 1);
            pressScanKey();
            // Waits until the quantity has reached 2 and no dialog is showing; the exact check
            // after it then shows that the second press added exactly one.
            waitFor("the scans", () -> cart().get(0).sale_qnty >= 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(2.0, cart().get(0).sale_qnty, 0);
        } finally {
            System.clearProperty("pos.scan.code");
        }
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    public void typedCodeNameAndFreshCodes() {
        SaleFragment sale = login("1001");
        // The first code adds a line; the search for "0000" only lists matches (more than 5)
        // without adding, so the cart still holds one line.
        search(sale, "6901234500035");
        search(sale, "0000");
        ListView hits = page(sale, 1).getView().findViewById(R.id.theGoodItemListView);
        assertTrue(hits.getCount() > 5);
        assertEquals(1, cart().size());
        // Hit 1 of the list is 000002, added as the second line; searching the first code again
        // raises its line to 2.
        clickItem(hits, 1);
        search(sale, "6901234500035");
        assertEquals("000003 2.0, 000002 1.0", lines());
        // a weighed code (1.25 kg), then the back office's amount mode: the code carries 11.20 (GoodFreshItemQuery)
        search(sale, "2100001012500");
        DbDao.setSysParms("IsPluBarWght", "0");
        search(sale, "2100002011200");
        assertEquals("000003 2.0, 000002 1.0, 100001 1.25, 100002 2.0", lines());
        // The 1.25 kg weighed line comes to 11.00, and the amount-mode line takes its money,
        // 11.20, straight from the code.
        assertEquals(11.0, cart().get(2).sale_money, 0.001);
        assertEquals(11.2, cart().get(3).sale_money, 0.001);
    }

    /** The sale screen's tab page (0 选商品, 1 搜商品, 2 扫条码). */
    private static android.support.v4.app.Fragment page(SaleFragment sale, int index) {
        // The tab's fragment is fetched through the pager's adapter.
        return ((android.support.v4.app.FragmentStatePagerAdapter) ((ViewPager) sale.getView().findViewById(R.id.theViewPager)).getAdapter()).getItem(index);
    }

    private static String lines() {
        StringBuilder all = new StringBuilder();
        // Joins each line's item number and quantity with ", "; quantities are doubles, so they
        // print as 2.0 or 1.25.
        for (SaleFlow l : cart()) all.append(all.length() == 0 ? "" : ", ").append(l.item_no).append(' ').append(l.sale_qnty);
        return all.toString();
    }

    @Test
    public void categoryThenItemAddsIt() {
        SaleFragment sale = login("1001");
        ListView classes = tab(sale, 0).findViewById(R.id.theCategoriesListView);
        // the classes, then the first class's items (a later reply would replace the chosen class's)
        View loading = page(sale, 0).getView().findViewById(R.id.theCycleProgressBar);
        waitFor("the classes", () -> classes.getCount() > 0 && loading.getVisibility() == View.GONE);
        // Clicks every class whose type_no is 0302.
        for (int i = 0; i < classes.getCount(); i++) if ("0302".equals(((GoodClsInfo) classes.getItemAtPosition(i)).type_no)) clickItem(classes, i);
        ListView items = page(sale, 0).getView().findViewById(R.id.theGoodItemListView);
        // Class 0302 holds three items, and the one at position 1 is 000007.
        waitFor("the class's items", () -> items.getAdapter().getCount() == 3);
        clickItem(items, 1);
        assertEquals("000007", cart().get(0).item_no);
    }

    @Test
    public void weighedOpenPriceAndStockRules() {
        SaleFragment sale = login("1001");
        search(sale, "100002");
        // A weight of 0 adds nothing; the next search with 2.5 creates the line, as the check
        // below shows.
        keypad(main, "0");
        search(sale, "100002");
        keypad(main, "2.5");
        search(sale, "000010");
        // 000010 has an open price, so the pad takes its price: the line is 1 × 12.50.
        keypad(main, "12.5");
        assertEquals("100002 2.5, 000010 1.0", lines());
        assertEquals(12.5, cart().get(1).sale_price, 0);
        // weighed again: the weight is added to the line
        search(sale, "100002");
        keypad(main, "1.2");
        // The new weight is added to the line: 2.5 + 1.2 = 3.7.
        assertEquals(3.7, cart().get(0).sale_qnty, 0.001);
        // no stock: refused while selling below zero is not allowed, asked when it is
        server.db.addStock("0001", "000008", -100);
        search(sale, "000008");
        assertTrue(dialogText(), dialogText().contains("不能销售"));
        DbDao.setSysParms("non_stock_sale", "1");
        search(sale, "000008");
        assertTrue(dialogText(), dialogText().contains("是否销售"));
        confirm();
        // Confirmed, the out-of-stock item joins 100002 and 000010 as the third line.
        assertEquals(3, cart().size());
    }

    private View cartDialog(SaleFragment sale) {
        click(sale.getView(), R.id.theShoppingCartButton);
        return fragment(main.getSupportFragmentManager(), ShoppingCartDialogFragment.class).getView();
    }

    @Test
    public void cartQuantitiesAndClear() {
        SaleFragment sale = login("1001");
        search(sale, "000001");
        search(sale, "000002");
        View dialog = cartDialog(sale);
        ListView lines = dialog.findViewById(R.id.theSaleFlowListView);
        View row = lines.getAdapter().getView(0, null, lines);
        // Two taps up and one down leave 000001 at 2, so with 000002 the badge shows 3.
        click(row, R.id.theAddButton);
        click(row, R.id.theAddButton);
        click(row, R.id.theDecButton);
        assertEquals("3", badge(sale));
        click(row, R.id.theQtyButton);
        // Setting the quantity to 5 replaces it: 5 + 1 = 6.
        keypad(main, "5");
        assertEquals("6", badge(sale));
        // Clearing removes every line, so the badge shows 0 and the cart is empty.
        click(dialog, R.id.theTextViewClearCart);
        assertEquals("0", badge(sale));
        assertEquals(0, cart().size());
    }

    /** OrderDiscountFrag's 议价 tab: the price or amount on its keyboard, OK. */
    private void bargain(String amount) {
        View pad = fragment(top(main).getChildFragmentManager(), BargainingFrag.class).getView();
        // Keyboard buttons are looked up by the name "btn_" plus the character, so "18" taps btn_1
        // and btn_8; getIdentifier returns 0 when no such id exists.
        for (char c : amount.toCharArray()) click(pad, pad.getResources().getIdentifier("btn_" + c, "id", main.getPackageName()));
        click(pad, R.id.btn_ok);
    }

    /** CheckGrantDialog: another operator's id and password. */
    private static void grant(Dialog grant, String oper, String password, String refusal) {
        type(grant.getWindow().getDecorView(), R.id.et_operid, oper);
        type(grant.getWindow().getDecorView(), R.id.et_pwd, password);
        click(grant.getWindow().getDecorView(), R.id.btn_ok);
        // A null refusal means approval is expected, and the wait ends when the dialog closes;
        // otherwise it waits for the refusal text and confirms it, and the grant dialog stays open
        // for the next try.
        waitFor(refusal, () -> refusal == null ? !grant.isShowing() : dialogText().contains(refusal));
        if (refusal != null) confirm();
    }

    /** Asks for another operator's approval, after the discount was refused as beyond the cashier's limit. */
    private static Dialog approval() {
        // After the refusal is confirmed, the newest dialog is the grant dialog, and that is what
        // is returned.
        waitFor("the grant check", () -> dialogText().contains("折扣权限不足"));
        confirm();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lineDiscountOverTheLimitNeedsAnotherOperatorGiftAndDelete() {
        SaleFragment sale = login("1002");
        search(sale, "000006");
        search(sale, "000001");
        clickItem(cartDialog(sale).findViewById(R.id.theSaleFlowListView), 0);
        View detail = top(main).getView();
        click(detail, R.id.theDiscountButton);
        // a price of 18.00 is 10% off, within 1002's limit for lines (OperPosGrantCheck grant 10, limit 0.9)
        bargain("18");
        // The bargain is applied when the line's price reads exactly 18.0.
        waitFor("the bargain", () -> cart().get(0).sale_price == 18.0);
        click(detail, R.id.theDiscountButton);
        // 20% off needs another operator: 1002 may not, 1003 has no grant
        click(top(main).getView(), R.id.btn_dis8);
        // 1002's 20% is over the limit, so another operator has to approve; the refusals come
        // first, then 1001 approves.
        Dialog grant = approval();
        grant(grant, "1002", "1002", "折扣额度不足");
        grant(grant, "1003", "1003", "无此操作权限");
        grant(grant, "1001", "1000", "操作员或密码错误");
        grant(grant, "1001", "1001", null);
        // 15.92 is 19.90 × 0.8, which is 20% off the list price and not off the bargained 18.00,
        // so the new discount replaces the bargain.
        assertEquals(15.92, cart().get(0).sale_price, 0.001);
        assertEquals("pc", cart().get(0).spec_flag);
        click(detail, R.id.thePresentButton);
        // Marking the line as a gift sets its sell_way to C.
        assertEquals("C", cart().get(0).sell_way);
        click(detail, R.id.theDeleteButton);
        // Deleting the detailed line (000006) leaves only 000001.
        assertEquals("000001 1.0", lines());
    }

    @Test
    public void memberAttachedAndDropped() {
        SaleFragment sale = login("1001");
        click(sale.getView(), R.id.theVipButton);
        type(top(main).getView(), R.id.theMemberInputEditText, "88009999");
        click(top(main).getView(), R.id.theQueryButton);
        // An unknown card number is refused and no member is attached.
        waitFor("the refusal", () -> dialogText().contains("会员不存在"));
        confirm();
        click(top(main).getView(), R.id.theBackImageButton);
        // Looked up by another number, the member resolves to card 88000002.
        member(main, sale, "13800000002");
        assertEquals("88000002", DbDao.getCurrentUseMember(main).card_id);
        click(sale.getView(), R.id.theVipButton);
        // With a member attached, the VIP button asks about the existing member; confirming drops
        // the member.
        assertTrue(dialogText(), dialogText().contains("会员已存在"));
        confirm();
        assertNull(DbDao.getCurrentUseMember(main));
    }

    @Test
    public void reviewRepricesForTheMemberAndBackRestoresTheCart() {
        SaleFragment sale = login("1001");
        search(sale, "000004");
        search(sale, "000007");
        // without a member only the promotion for all: 7.90 + 10.90
        View order = review(main, sale);
        assertEquals("合计：￥18.80", text(order, R.id.theAmountTextView));
        click(order, R.id.theBackImageButton);
        member(main, sale, "88000001");
        search(sale, "000001");
        // with one the members-only promotion 8.90 and the member price 2.80 too
        order = review(main, sale);
        assertEquals("合计：￥19.60", text(order, R.id.theAmountTextView));
        assertEquals("优惠：￥4.20", text(order, R.id.thePromotionTextView));
        // The first line now carries the sheet of the promotion that priced it.
        assertEquals("TJ00010001", cart().get(0).spec_sheet_no);
        click(order, R.id.theBackImageButton);
        // Going back restores the list prices, 9.9 and a total of 23.8.
        assertEquals(9.9, cart().get(0).sale_price, 0);
        assertEquals("￥23.8", text(sale.getView(), R.id.theAmountTextView));
    }

    /** OrderDetailFragment's 更多 menu. */
    private void more(View order, String item) {
        tap(order.findViewById(R.id.theMoreButton));
        ViewGroup menu = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Taps the popup menu entry whose text matches.
        for (int i = 0; i < menu.getChildCount(); i++) if (item.equals(((android.widget.TextView) menu.getChildAt(i)).getText())) tap(menu.getChildAt(i));
    }

    @Test
    public void wholeBillDiscountByRateAndByTargetAmount() {
        SaleFragment sale = login("1002");
        search(sale, "000006");
        search(sale, "000001");
        View order = review(main, sale);
        // a bargain: the bill is to come to 18.00 (22.90), taken off the line that allows discounts
        more(order, "整单折扣");
        bargain("18");
        // 1002 may give 10% off the bill (grant 4), 1001 approves
        grant(approval(), "1001", "1001", null);
        waitFor("the bargain", () -> text(order, R.id.theAmountTextView).equals("合计：￥18.00"));
        // The line that allows discounts takes the whole cut: 18.00 − 3.00 = 15.00, while 000001
        // stays at 3.00.
        assertEquals(15.0, cart().get(0).sale_price, 0.001);
        assertEquals(3.0, cart().get(1).sale_price, 0);
        // 20% off instead
        more(order, "整单折扣");
        click(top(main).getView(), R.id.btn_dis8);
        grant(approval(), "1001", "1001", null);
        // The 20% applies to 19.90 again, not to the 15.00 from the bargain: 15.92 + 3.00 = 18.92.
        waitFor("the discount", () -> text(order, R.id.theAmountTextView).equals("合计：￥18.92"));
        assertEquals(15.92, cart().get(0).sale_price, 0.001);
    }

    @Test
    public void salesmanIsCheckedAndSetOnAllLines() {
        SaleFragment sale = login("1001");
        search(sale, "000001");
        search(sale, "000002");
        View order = review(main, sale);
        tap(order.findViewById(R.id.theSaleManButton));
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(input, R.id.et_sale_man, "0009");
        click(input, R.id.btn_ok);
        // Salesman 0009 fails the check and no salesman is set.
        waitFor("the refusal", () -> dialogText().contains("营业员验证失败"));
        confirm();
        tap(order.findViewById(R.id.theSaleManButton));
        Dialog again = ShadowDialog.getLatestDialog();
        type(again.getWindow().getDecorView(), R.id.et_sale_man, "0002");
        click(again.getWindow().getDecorView(), R.id.btn_ok);
        waitFor("the salesman", () -> !again.isShowing());
        assertEquals("营业员(0002)", text(order, R.id.theSaleManButton));
        // The accepted salesman is set on every line, not only on the selected one.
        for (SaleFlow line : cart()) assertEquals("0002", line.sale_man);
    }

    @Test
    public void suspendedBillIsRecalledFromHome() {
        SaleFragment sale = login("1001");
        search(sale, "000001");
        search(sale, "000003");
        more(review(main, sale), "挂单");
        // Suspending clears the cart and reports the number of the suspended bill.
        assertTrue(dialogText(), dialogText().startsWith("挂单成功，编号："));
        confirm();
        assertEquals("0", badge(sale));
        click(sale.getView(), R.id.theBackImageButton);
        tile(main.findViewById(R.id.theGridView), "更多");
        RecyclerView groups = top(main).getView().findViewById(R.id.theListView);
        waitFor("the function groups", () -> groups.getChildCount() > 0);
        // 取单 is in the first group of the 更多 page.
        tile(groups.getChildAt(0).findViewById(R.id.theGridView), "取单");
        View list = top(main).getView();
        assertEquals(1, ((GridView) list.findViewById(R.id.grid_suspend)).getCount());
        // The recall screen lists one suspended bill with its two lines, and 确定 puts them back in
        // the cart.
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_saleflow)).getCount());
        click(list, R.id.theOkey);
        assertEquals("2", badge((SaleFragment) top(main)));
        assertEquals("000001 1.0, 000003 1.0", lines());
    }

    @Test
    public void cancelledPaymentPutsTheLinesBack() {
        SaleFragment sale = login("1001");
        member(main, sale, "88000001");
        search(sale, "000001");
        search(sale, "000004");
        PaymentActivity pay = pay(main, sale);
        PosRun.click(pay.findViewById(R.id.theBackImageButton));
        assertTrue(pay.isFinishing());
        // Robolectric does not deliver the result on its own, so it is handed to main.
        resultToMain(main, pay);
        // as they were before the review repriced them for the member
        assertEquals("000001 1.0, 000004 1.0", lines());
        // Backing out of payment restores the prices from before the member repricing: 3.00 + 9.90
        // = 12.90.
        assertEquals(3.0, cart().get(0).sale_price, 0);
        assertEquals("￥12.9", text(top(main).getView(), R.id.theAmountTextView));
        // part paid, then 整单取消: the sale stays empty
        pay = pay(main, (SaleFragment) top(main));
        cash(pay, "RMB", "5");
        // After a 5.00 cash part payment, 整单取消 is confirmed and voids the whole sale, so the cart
        // stays empty instead of getting its lines back.
        PosRun.click(pay.findViewById(R.id.theBillCancelButton));
        confirm();
        assertTrue(pay.isFinishing());
        resultToMain(main, pay);
        assertEquals("", lines());
    }
}
