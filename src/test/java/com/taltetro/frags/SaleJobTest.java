package com.taltetro.frags;

import static com.taltetro.frags.SaleRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.frags.Sale.SaleViewModel;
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

import java.util.List;

import server.Db;
import server.PosServer;

/** Jobs B1–B14 and B17: a cashier fills, edits, reviews, suspends and pays a bill. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobTest {
    private PosServer server;
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        PosRun.PRINTER_LOG.delete();
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<SaleFlow> cart() {
        return SaleViewModel.shareInstance().getSaleFlows();
    }

    /** Home tile 开单销售 (the grid's item by name). */
    private SaleFragment homeTile(String name) {
        GridView grid = main.findViewById(R.id.theGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (name.equals(((com.taltetro.data.FunctionItem) grid.getAdapter().getItem(i)).itemName)) clickItem(grid, i);
        return top(main) instanceof SaleFragment ? (SaleFragment) top(main) : null;
    }

    @Test
    public void b1_saleOpensFromMenuAndHomeWithTheBillKept() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        assertEquals("开单销售", ((TextView) sale.getView().findViewById(R.id.theTitleTextView)).getText().toString());
        assertEquals("0", badge(sale));
        search(sale, "000001");
        PosRun.click(sale.getView().findViewById(R.id.theBackImageButton));
        SaleFragment again = homeTile("开单销售");
        assertEquals("1", badge(again));
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void b2_cameraScanAddsTheItem() throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        tab(sale, 2);
        Fragment scan = ((android.support.v4.app.FragmentStatePagerAdapter) ((android.support.v4.view.ViewPager) sale.getView()
                .findViewById(R.id.theViewPager)).getAdapter()).getItem(2);
        waitFor("the camera", () -> field(scan, "mScannerView") != null && field(field(scan, "mScannerView"), "mCameraWrapper") != null);
        me.dm7.barcodescanner.core.BarcodeScannerView scanner = (me.dm7.barcodescanner.core.BarcodeScannerView) field(scan, "mScannerView");
        android.hardware.Camera camera = ((me.dm7.barcodescanner.core.CameraWrapper) field(scanner, "mCameraWrapper")).mCamera;
        // the preview surface comes up (a fake surface has no Surface, so the preview is started as surfaceChanged would)
        me.dm7.barcodescanner.core.CameraPreview preview = (me.dm7.barcodescanner.core.CameraPreview) field(scanner, "mPreview");
        preview.surfaceCreated(preview.getHolder());
        preview.showCameraPreview();
        // the camera sees the product's code in the middle of the scan frame
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        android.graphics.Rect frameRect = scanner.getFramingRectInPreview(size.width, size.height);
        int side = Math.min(frameRect.width(), frameRect.height());
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("6901234500011", com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int left = frameRect.centerX() - side / 2, top = frameRect.centerY() - side / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
        org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
        waitFor("the scanned item", () -> cart().size() == 1);
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    public void b3_hardwareScanKeyAddsTheScannedCode() {
        DbDao.setSysParms("deviceType", "7");
        org.robolectric.shadows.ShadowBuild.setModel("P960");
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        tab(sale, 1);
        System.setProperty("pos.scan.code", "6901234500011");
        try {
            main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_FOCUS));
            main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_FOCUS));
            waitFor("the scanned item", () -> cart().size() == 1);
        } finally {
            System.clearProperty("pos.scan.code");
        }
        assertEquals("000001", cart().get(0).item_no);
        assertEquals("1", badge(sale));
    }

    @Test
    public void b4_typedCodeOrNameAddsOneHitAndListsSeveral() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "6901234500035");
        assertEquals("000003", cart().get(0).item_no);
        search(sale, "0000");
        ListView hits = sale.getView().findViewById(R.id.theViewPager).findViewById(R.id.theGoodItemListView);
        assertTrue(hits.getAdapter().getCount() > 5);
        assertEquals(1, cart().size());
        clickItem(hits, 1);
        assertEquals(2, cart().size());
        search(sale, "6901234500035");
        assertEquals(2.0, cart().get(0).sale_qnty, 0);
    }

    @Test
    public void b4_freshCodesGiveWeighedAndPricedLines() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "2100001012500");
        SaleFlow weighed = cart().get(0);
        assertEquals("100001", weighed.item_no);
        assertEquals(1.25, weighed.sale_qnty, 0);
        assertEquals(11.0, weighed.sale_money, 0.001);
        // the back office's amount mode: the code carries the money (GoodFreshItemQuery)
        DbDao.setSysParms("IsPluBarWght", "0");
        search(sale, "2100002011200");
        SaleFlow priced = cart().get(1);
        assertEquals("100002", priced.item_no);
        assertEquals(11.2, priced.sale_money, 0.001);
        assertEquals(2.0, priced.sale_qnty, 0.001);
        assertEquals("1", priced.isFreshCodeFrag);
    }

    @Test
    public void b5_categoryThenItemAddsIt() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        tab(sale, 0);
        ListView classes = sale.getView().findViewById(R.id.theCategoriesListView);
        waitFor("the classes", () -> classes.getAdapter().getCount() > 0);
        int paper = -1;
        for (int i = 0; i < classes.getAdapter().getCount(); i++)
            if ("0302".equals(((com.taltetro.data.GoodClsInfo) classes.getAdapter().getItem(i)).type_no)) paper = i;
        clickItem(classes, paper);
        ListView items = sale.getView().findViewById(R.id.theViewPager).findViewById(R.id.theGoodItemListView);
        waitFor("the class's items", () -> items.getAdapter().getCount() == 3);
        clickItem(items, 1);
        assertEquals("000007", cart().get(0).item_no);
    }

    @Test
    public void b6_weighedOpenPriceAndStockRules() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "100002");
        keypad(main, "0");
        assertEquals(0, cart().size());
        search(sale, "100002");
        keypad(main, "2.5");
        assertEquals(2.5, cart().get(0).sale_qnty, 0);
        search(sale, "000010");
        keypad(main, "12.5");
        assertEquals(12.5, cart().get(1).sale_price, 0);
        // no stock: refused while the back office forbids selling below zero, asked when it allows it
        server.db.addStock("0001", "000008", -100);
        search(sale, "000008");
        assertTrue(dialogText(), dialogText().contains("不能销售"));
        DbDao.setSysParms("non_stock_sale", "1");
        search(sale, "000008");
        assertTrue(dialogText(), dialogText().contains("是否销售"));
        confirm();
        assertEquals(3, cart().size());
    }

    @Test
    public void b7_cartQuantitiesAndClear() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "000001");
        search(sale, "000002");
        PosRun.click(sale.getView().findViewById(R.id.theShoppingCartButton));
        Fragment dialog = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShoppingCartDialogFragment).findFirst().get();
        ListView lines = dialog.getView().findViewById(R.id.theSaleFlowListView);
        View row = lines.getAdapter().getView(0, null, lines);
        PosRun.click(row.findViewById(R.id.theAddButton));
        PosRun.click(row.findViewById(R.id.theAddButton));
        PosRun.click(row.findViewById(R.id.theDecButton));
        assertEquals("3", badge(sale));
        PosRun.click(row.findViewById(R.id.theQtyButton));
        keypad(main, "5");
        assertEquals("6", badge(sale));
        PosRun.click(dialog.getView().findViewById(R.id.theTextViewClearCart));
        assertEquals("0", badge(sale));
        assertEquals(0, com.taltetro.dao.DatabaseManager.queryTotalSaleFlowQty(com.taltetro.util.BillNoUtil.getCurrentBillNo()), 0);
    }

    /** Cart dialog → tap the line → GoodDetailFragment. */
    private View lineDetail(SaleFragment sale, int line) {
        PosRun.click(sale.getView().findViewById(R.id.theShoppingCartButton));
        Fragment dialog = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShoppingCartDialogFragment).findFirst().get();
        clickItem(dialog.getView().findViewById(R.id.theSaleFlowListView), line);
        return top(main).getView();
    }

    /** CheckGrantDialog: another operator's id and password. */
    private static void grantBy(android.app.Dialog grant, String oper) {
        ((EditText) grant.findViewById(R.id.et_operid)).setText(oper);
        ((EditText) grant.findViewById(R.id.et_pwd)).setText(oper);
        PosRun.click(grant.findViewById(R.id.btn_ok));
    }

    @Test
    public void b8_lineDiscountOverTheLimitNeedsAnotherOperatorGiftAndDelete() {
        main = PosRun.login("1002", "1002");
        SaleFragment sale = openSale(main);
        search(sale, "000006");
        search(sale, "000001");
        View detail = lineDetail(sale, 0);
        PosRun.click(detail.findViewById(R.id.theDiscountButton));
        PosRun.click(top(main).getView().findViewById(R.id.btn_dis8));
        // 1002 may give 10% off lines (OperPosGrantCheck grant 10, limit 0.9)
        waitFor("the grant check", () -> dialogText().contains("折扣权限不足"));
        confirm();
        android.app.Dialog grant = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        grantBy(grant, "1002");
        waitFor("the refusal", () -> dialogText().contains("折扣额度不足"));
        confirm();
        grantBy(grant, "1001");
        waitFor("the approval", () -> !grant.isShowing());
        SaleFlow line = cart().get(0);
        assertEquals(15.92, line.sale_price, 0.001);
        assertEquals("pc", line.spec_flag);
        PosRun.click(detail.findViewById(R.id.thePresentButton));
        assertEquals("C", line.sell_way);
        assertEquals("取消赠送", ((TextView) detail.findViewById(R.id.thePresentButton)).getText().toString());
        PosRun.click(detail.findViewById(R.id.theDeleteButton));
        assertEquals(1, cart().size());
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    public void b9_memberAttachedAndDropped() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        PosRun.click(sale.getView().findViewById(R.id.theVipButton));
        View query = top(main).getView();
        ((EditText) query.findViewById(R.id.theMemberInputEditText)).setText("88009999");
        PosRun.click(query.findViewById(R.id.theQueryButton));
        waitFor("the refusal", () -> dialogText().contains("会员不存在"));
        confirm();
        ((EditText) query.findViewById(R.id.theMemberInputEditText)).setText("13800000002");
        PosRun.click(query.findViewById(R.id.theQueryButton));
        waitFor("the member", () -> ((ListView) query.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
        PosRun.click(query.findViewById(R.id.theConfirmButton));
        assertEquals("88000002", DbDao.getCurrentUseMember(main).card_id);
        assertTrue(top(main) == sale);
        PosRun.click(sale.getView().findViewById(R.id.theVipButton));
        assertTrue(dialogText(), dialogText().contains("会员已存在"));
        confirm();
        assertNull(DbDao.getCurrentUseMember(main));
    }

    private void attachMember(SaleFragment sale, String card) {
        PosRun.click(sale.getView().findViewById(R.id.theVipButton));
        View query = top(main).getView();
        ((EditText) query.findViewById(R.id.theMemberInputEditText)).setText(card);
        PosRun.click(query.findViewById(R.id.theQueryButton));
        waitFor("the member", () -> ((ListView) query.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
        PosRun.click(query.findViewById(R.id.theConfirmButton));
    }

    @Test
    public void b10_reviewRepricesForTheMemberAndBackRestoresTheCart() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        attachMember(sale, "88000001");
        search(sale, "000004");
        search(sale, "000007");
        search(sale, "000001");
        View order = review(main, sale).getView();
        // promotion 7.90 for all, members-only promotion 8.90, member price 2.80
        assertEquals("合计：￥19.60", ((TextView) order.findViewById(R.id.theAmountTextView)).getText().toString());
        assertEquals("优惠：￥4.20", ((TextView) order.findViewById(R.id.thePromotionTextView)).getText().toString());
        assertEquals("TJ00010001", cart().get(0).spec_sheet_no);
        PosRun.click(order.findViewById(R.id.theBackImageButton));
        assertEquals(9.9, cart().get(0).sale_price, 0);
        assertEquals("23.8", badgeAmount(sale));
    }

    private static String badgeAmount(SaleFragment sale) {
        return ((TextView) sale.getView().findViewById(R.id.theAmountTextView)).getText().toString().substring(1);
    }

    /** OrderDetailFragment's 更多 menu item. */
    private void more(View order, String item) {
        PosRun.click(order.findViewById(R.id.theMoreButton));
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++)
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) tap(items.getChildAt(i));
    }

    @Test
    public void b11_wholeBillDiscountByRateAndByTargetAmount() {
        main = PosRun.login("1002", "1002");
        SaleFragment sale = openSale(main);
        search(sale, "000006");
        search(sale, "000001");
        View order = review(main, sale).getView();
        more(order, "整单折扣");
        // 1002 may take 10% off the bill (grant 4, limit 0.9): 20% needs 1001
        PosRun.click(top(main).getView().findViewById(R.id.btn_dis8));
        waitFor("the grant check", () -> dialogText().contains("折扣权限不足"));
        confirm();
        android.app.Dialog grant = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        grantBy(grant, "1001");
        waitFor("the discount", () -> cart().size() == 2 && cart().get(0).sale_price < 19.9);
        // only the line that allows discounts is repriced
        assertEquals(15.92, cart().get(0).sale_price, 0.001);
        assertEquals(3.0, cart().get(1).sale_price, 0.001);
        assertEquals("合计：￥18.92", ((TextView) order.findViewById(R.id.theAmountTextView)).getText().toString());
    }

    @Test
    public void b12_salesmanIsCheckedAndSetOnAllLines() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "000001");
        search(sale, "000002");
        View order = review(main, sale).getView();
        tap(order.findViewById(R.id.theSaleManButton));
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_sale_man)).setText("0009");
        PosRun.click(input.findViewById(R.id.btn_ok));
        waitFor("the refusal", () -> dialogText().contains("营业员验证失败"));
        confirm();
        tap(order.findViewById(R.id.theSaleManButton));
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_sale_man)).setText("0002");
        PosRun.click(again.findViewById(R.id.btn_ok));
        waitFor("the salesman", () -> !again.isShowing());
        assertEquals("营业员(0002)", ((TextView) order.findViewById(R.id.theSaleManButton)).getText().toString());
        for (SaleFlow line : cart()) assertEquals("0002", line.sale_man);
        assertEquals("李四", DbDao.getSysParms("SaleManName"));
    }

    @Test
    public void b13_b14_suspendedBillIsRecalledFromHome() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        search(sale, "000001");
        search(sale, "000003");
        more(review(main, sale).getView(), "挂单");
        assertTrue(dialogText(), dialogText().startsWith("挂单成功，编号："));
        confirm();
        assertEquals("0", badge(sale));
        assertEquals(0, cart().size());
        PosRun.click(sale.getView().findViewById(R.id.theBackImageButton));
        homeTile("更多");
        android.support.v7.widget.RecyclerView groups = top(main).getView().findViewById(R.id.theListView);
        waitFor("the function groups", () -> groups.getChildCount() > 0);
        GridView saleGroup = groups.getChildAt(0).findViewById(R.id.theGridView);
        for (int i = 0; i < saleGroup.getAdapter().getCount(); i++)
            if ("取单".equals(((com.taltetro.data.FunctionItem) saleGroup.getAdapter().getItem(i)).itemName)) clickItem(saleGroup, i);
        View list = top(main).getView();
        assertEquals(1, ((GridView) list.findViewById(R.id.grid_suspend)).getAdapter().getCount());
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_saleflow)).getAdapter().getCount());
        PosRun.click(list.findViewById(R.id.theOkey));
        SaleFragment recalled = (SaleFragment) top(main);
        assertEquals("2", badge(recalled));
        assertEquals("000001", cart().get(0).item_no);
    }

    @Test
    public void b17_cancelledPaymentPutsTheLinesBack() {
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        attachMember(sale, "88000001");
        search(sale, "000001");
        search(sale, "000004");
        PaymentActivity pay = pay(main, sale);
        PosRun.click(pay.findViewById(R.id.theBackImageButton));
        assertTrue(pay.isFinishing());
        org.robolectric.Shadows.shadowOf(main).receiveResult(new android.content.Intent(main, PaymentActivity.class),
                org.robolectric.Shadows.shadowOf(pay).getResultCode(), org.robolectric.Shadows.shadowOf(pay).getResultIntent());
        SaleFragment again = (SaleFragment) top(main);
        PosRun.idle();
        assertEquals(2, cart().size());
        assertEquals(3.0, cart().get(0).sale_price, 0);
        assertEquals("12.9", badgeAmount(again));
    }

    /** The whole errand: a member buys two items and a weighed one, pays part cash, part stored value. */
    @Test
    public void memberPaysCashAndStoredValueAndTheReceiptIsPrinted() throws Exception {
        // hardware settings: a POS with a built-in printer
        DbDao.setSysParms("deviceType", "8");
        DbDao.setSysParms("printerType", "3");
        main = PosRun.login("1001", "1001");
        SaleFragment sale = openSale(main);
        PosRun.click(sale.getView().findViewById(R.id.theVipButton));
        View query = top(main).getView();
        ((EditText) query.findViewById(R.id.theMemberInputEditText)).setText("88000001");
        PosRun.click(query.findViewById(R.id.theQueryButton));
        waitFor("the member", () -> ((ListView) query.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
        PosRun.click(query.findViewById(R.id.theConfirmButton));

        search(sale, "000001");
        search(sale, "6901234500028");
        search(sale, "100001");
        keypad(main, "1.25");
        assertEquals("3.25", badge(sale));
        PaymentActivity pay = pay(main, sale);
        // member prices: 2.80 + 1.80 + 1.25 × 7.80 = 14.35
        cash(pay, "RMB", "10");
        payWith(pay, "SAV");
        View sav = top(pay).getView();
        waitFor("the card", () -> ((ListView) sav.findViewById(R.id.theDetailListView)).getAdapter().getCount() > 0);
        PosRun.click(sav.findViewById(R.id.theConfirmButton));
        waitFor("the settlement", () -> dialogText().contains("结账成功"));
        JsonObject bill = server.db.rows("sale_bill").get(0);
        assertEquals(14.35, Db.number(bill, "total"), 0.001);
        assertEquals(3, server.db.where("sale_line", l -> Db.text(l, "flow_no").equals(Db.text(bill, "flow_no"))).size());
        assertEquals(495.65, Db.number(server.db.find("member", "card_id", "88000001"), "residual_amt"), 0.001);
        assertEquals(49.25, server.db.stockOf("0001", "100001"), 0.001);
        String receipt = PosRun.printerLog();
        assertTrue(receipt, receipt.contains(Db.text(bill, "flow_no")) && receipt.contains("红富士苹果") && receipt.contains("储值卡"));
        String oldBill = Db.text(bill, "flow_no");
        confirm();
        assertTrue(pay.isFinishing());
        assertTrue(!com.taltetro.util.BillNoUtil.getCurrentBillNo().equals(oldBill));
    }
}
