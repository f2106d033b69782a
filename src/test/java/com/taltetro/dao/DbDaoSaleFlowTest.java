/*
 * Robolectric tests of the DbDao sale-flow methods. Each test builds lines with line(), writes
 * them through DbDao and compares the strings items() makes from what querySaleFlow returns. The
 * expected lists only hold if both tables are empty when each test starts. As the tests use it,
 * querySaleFlow's second argument picks the backup table and its third the pre-sale lines.
 */
package com.taltetro.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taltetro.data.GoodItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sale_flow / sale_flow_bak methods of the older sale screens, on the databases the manifest's
 * ApplicationContext opens. Lines are read back through the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DbDaoSaleFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the four fields the DbDao methods are checked on are set; isPreSale 1 marks a pre-sale
     * line.
     */
    private static GoodItemInfo line(String itemNo, int flowId, double qty, int isPreSale) {
        GoodItemInfo goods = new GoodItemInfo();
        goods.item_no = itemNo;
        goods.flow_id = flowId;
        goods.sale_qnty = qty;
        goods.isPreSale = isPreSale;
        return goods;
    }

    private static List<String> items(List<GoodItemInfo> lines) {
        List<String> itemNos = new ArrayList<>();
        for (GoodItemInfo goods : lines) {
            // Because sale_qnty is a double, line("A", 1, 2, 0) becomes "A/1/2.0".
            itemNos.add(goods.item_no + "/" + goods.flow_id + "/" + goods.sale_qnty);
        }
        return itemNos;
    }

    @Test
    public void insertSaleFlowWritesToTheTableIsBakPicks() {
        DbDao.insertSaleFlow(context, line("A", 1, 2, 0), false);
        DbDao.insertSaleFlow(context, line("B", 1, 3, 0), true);

        // Each line must show up only in the table its flag picked, not in the other one.
        assertEquals(List.of("A/1/2.0"), items(DbDao.querySaleFlow(context, false, false)));
        assertEquals(List.of("B/1/3.0"), items(DbDao.querySaleFlow(context, true, false)));
    }

    @Test
    public void restoreSaleFlowBringsBackTheLinesBakSaleFlowSaved() {
        DbDao.insertSaleFlow(context, line("A", 1, 2, 0), false);
        DbDao.insertSaleFlow(context, line("P", 1, 1, 1), false);
        // The backup is taken while A and P are both present.
        DbDao.bakSaleFlow(context, false);

        DbDao.removeSaleFlow("A");
        DbDao.insertSaleFlow(context, line("C", 2, 5, 0), false);
        // After restoring, C is gone and A is back, so the restore is expected to replace the
        // current lines with the backup rather than merge them.
        DbDao.restoreSaleFlow(context, false);

        assertEquals(List.of("A/1/2.0"), items(DbDao.querySaleFlow(context, false, false)));
        assertEquals(List.of("P/1/1.0"), items(DbDao.querySaleFlow(context, false, true)));
    }

    @Test
    public void bakSaleFlowReplacesTheBackupOfThatPreSaleFlagOnly() {
        DbDao.insertSaleFlow(context, line("OLD", 1, 1, 0), true);
        DbDao.insertSaleFlow(context, line("PRE", 1, 1, 1), true);
        DbDao.insertSaleFlow(context, line("A", 1, 2, 0), false);

        // Only the non-pre-sale backup, OLD, is expected to be replaced with A; the pre-sale
        // backup PRE must survive.
        DbDao.bakSaleFlow(context, false);

        assertEquals(List.of("A/1/2.0"), items(DbDao.querySaleFlow(context, true, false)));
        assertEquals(List.of("PRE/1/1.0"), items(DbDao.querySaleFlow(context, true, true)));
    }

    @Test
    public void removeSaleFlowDeletesEveryLineOfTheItem() {
        DbDao.insertSaleFlow(context, line("A", 1, 1, 0), false);
        DbDao.insertSaleFlow(context, line("A", 2, 1, 1), false);
        DbDao.insertSaleFlow(context, line("B", 3, 1, 0), false);

        // Both A lines go, whatever their flow_id or pre-sale flag, and the B line stays.
        DbDao.removeSaleFlow("A");

        assertEquals(List.of("B/3/1.0"), items(DbDao.querySaleFlow(context, false, false)));
        assertEquals(List.of(), items(DbDao.querySaleFlow(context, false, true)));
    }

    @Test
    public void deleteSaleFlowDeletesOnlyTheLineWithThatIdOfThatItem() {
        DbDao.insertSaleFlow(context, line("A", 1, 1, 0), false);
        DbDao.insertSaleFlow(context, line("A", 2, 4, 0), false);
        List<GoodItemInfo> lines = DbDao.querySaleFlow(context, false, false);
        // This assumes the query returns the A/1 line first.
        int firstId = lines.get(0)._id;

        // The id belongs to an A line, so a call naming item B must delete nothing.
        DbDao.deleteSaleFlow("B", firstId);
        assertEquals(2, DbDao.querySaleFlow(context, false, false).size());

        DbDao.deleteSaleFlow("A", firstId);
        assertEquals(List.of("A/2/4.0"), items(DbDao.querySaleFlow(context, false, false)));
    }
}
