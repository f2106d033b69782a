/*
 * Checks how bill numbers are built from and kept in the sys params: the layout chosen by
 * ApplicationContext.ProductVersion, the daily flow number with its restart and wrap, the saved
 * current bill, and reconciling with a server's date and flow number. setUp gives every test POS
 * id 07, branch 123456, no flow date, flow 0 and no current bill, so each test's first number has
 * flow 1. ProductVersion is a static field, so it is reset to 5 after each test.
 */
package com.taltetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltetro.dao.DbDao;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.mobilepos.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bill numbers on top of the sys params (the manifest's ApplicationContext opens the databases).
 */
@RunWith(RobolectricTestRunner.class)
public class BillNoUtilTest {
    /**
     * The eight-digit date goes into version 5 numbers; shortToday drops the century for the
     * two-digit-year layouts.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final String shortToday = today.substring(2);

    @Before
    public void setUp() {
        DbDao.setSysParms("PosId", "07");
        DbDao.setSysParms("BranchNo", "123456");
        DbDao.setSysParms("MaxFlowNoDate", "");
        DbDao.setSysParms("MaxFlowNoNumber", "0");
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", "");
    }

    @After
    public void restoreProductVersion() {
        ApplicationContext.ProductVersion = "5";
    }

    @Test
    public void newBillNoFormatFollowsProductVersion() {
        ApplicationContext.ProductVersion = "5";
        // Passing false previews without saving, so the flow stays 0 and all three layouts show
        // flow 1.
        assertEquals("07" + today + "0001", BillNoUtil.getNewBillNo(false));
        ApplicationContext.ProductVersion = "2";
        // Version 2 takes the first four branch digits, the POS id, yyMMdd and a five-digit flow.
        assertEquals("1234" + "07" + shortToday + "00001", BillNoUtil.getNewBillNo(false));
        ApplicationContext.ProductVersion = "17";
        // Version 17 puts the POS id first, then only the first two branch digits, yyMMdd and a
        // four-digit flow.
        assertEquals("07" + "12" + shortToday + "0001", BillNoUtil.getNewBillNo(false));
    }

    @Test
    public void savingAdvancesTheFlowNumberAndPreviewingDoesNot() {
        // true saves: the number is returned and flow 1 stored, so the following preview shows
        // 0002 and the next save stores that same 0002.
        assertEquals("07" + today + "0001", BillNoUtil.getNewBillNo(true));
        assertEquals("07" + today + "0002", BillNoUtil.getNewBillNo(false));
        assertEquals("07" + today + "0002", BillNoUtil.getNewBillNo(true));
        assertEquals("07" + today + "0002", DbDao.getSysParms("CURRENT_BILL_NO_KEY"));
        assertEquals("2", DbDao.getSysParms("MaxFlowNoNumber"));
        assertEquals(today, DbDao.getSysParms("MaxFlowNoDate"));
    }

    @Test
    public void flowNumberRestartsOnlyWhenTheStoredDateIsBeforeToday() {
        DbDao.setSysParms("MaxFlowNoDate", "20000101");
        DbDao.setSysParms("MaxFlowNoNumber", "57");
        // A stored date before today restarts the flow at 0001 under today's date.
        assertEquals("07" + today + "0001", BillNoUtil.getNewBillNo(false));

        DbDao.setSysParms("MaxFlowNoDate", "29991231");
        // A stored date after today is kept, and the flow goes on from it: 57 + 1 = 58.
        assertEquals("07" + "29991231" + "0058", BillNoUtil.getNewBillNo(false));
    }

    @Test
    public void flowNumberWrapsToOneAfterItsWidth() {
        DbDao.setSysParms("MaxFlowNoDate", today);
        DbDao.setSysParms("MaxFlowNoNumber", "9999");
        // In the four-digit layout, 9999 + 1 wraps to 0001.
        assertEquals("07" + today + "0001", BillNoUtil.getNewBillNo(false));

        ApplicationContext.ProductVersion = "8";
        // Version 8 uses the five-digit layout, where 9999 + 1 fits as 10000 and 99999 + 1 wraps
        // to 00001.
        assertEquals("1234" + "07" + shortToday + "10000", BillNoUtil.getNewBillNo(false));
        DbDao.setSysParms("MaxFlowNoNumber", "99999");
        assertEquals("1234" + "07" + shortToday + "00001", BillNoUtil.getNewBillNo(false));
    }

    @Test
    public void currentBillNoIsKeptUntilClearedThenANewOneIsSaved() {
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", "070000000042");
        assertEquals("070000000042", BillNoUtil.getCurrentBillNo());

        // A whitespace-only value counts as cleared, so a fresh number is made and saved in its
        // place.
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", " ");
        assertEquals("07" + today + "0001", BillNoUtil.getCurrentBillNo());
        assertEquals("07" + today + "0001", DbDao.getSysParms("CURRENT_BILL_NO_KEY"));
    }

    @Test
    public void checkDateAndFlowNoAdoptsANewServerDateAndClearsTheBill() {
        Context context = RuntimeEnvironment.getApplication();
        DbDao.setSysParms("MaxFlowNoDate", "20240101");
        DbDao.setSysParms("MaxFlowNoNumber", "0008");
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", "0720240101" + "0008");
        GoodItemInfo line = new GoodItemInfo();
        line.item_no = "6901";
        // One local sale flow line, to see whether the date change keeps it.
        DbDao.insertSaleFlow(context, line, false);

        // The server's date is one day after the stored one, so the server's date and flow 0003
        // replace the local ones.
        BillNoUtil.checkDateAndFlowNo("20240102", "0003");

        assertEquals("20240102", DbDao.getSysParms("MaxFlowNoDate"));
        assertEquals("0003", DbDao.getSysParms("MaxFlowNoNumber"));
        assertEquals("", DbDao.getSysParms("CURRENT_BILL_NO_KEY"));
        // The sale flow line inserted before the call is gone as well.
        assertTrue(DbDao.querySaleFlow(context, false, false).isEmpty());
    }

    @Test
    public void checkDateAndFlowNoOnTheSameDateKeepsOnlyALargerLocalFlow() {
        DbDao.setSysParms("MaxFlowNoDate", "20240102");
        DbDao.setSysParms("MaxFlowNoNumber", "0009");
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", "0720240102" + "0009");
        // Same date and local 0009 above the server's 0003: the local flow and the current bill
        // both stay.
        BillNoUtil.checkDateAndFlowNo("20240102", "0003");
        assertEquals("0009", DbDao.getSysParms("MaxFlowNoNumber"));
        assertEquals("0720240102" + "0009", DbDao.getSysParms("CURRENT_BILL_NO_KEY"));

        // Equal flows: the number is kept, but the current bill is cleared.
        BillNoUtil.checkDateAndFlowNo("20240102", "0009");
        assertEquals("0009", DbDao.getSysParms("MaxFlowNoNumber"));
        assertEquals("", DbDao.getSysParms("CURRENT_BILL_NO_KEY"));

        // flow numbers compare as numbers: a local 9 is below the server's 10
        DbDao.setSysParms("MaxFlowNoNumber", "9");
        BillNoUtil.checkDateAndFlowNo("20240102", "10");
        assertEquals("10", DbDao.getSysParms("MaxFlowNoNumber"));
    }
}
