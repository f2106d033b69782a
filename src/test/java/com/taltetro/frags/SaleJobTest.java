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
