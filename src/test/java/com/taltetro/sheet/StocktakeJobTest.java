package com.taltetro.sheet;

import static com.taltetro.sheet.SheetRun.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PosServer;

@RunWith(RobolectricTestRunner.class)
public class StocktakeJobTest {
    private PosServer server;
    private MainPageActivity main;

    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        PosRun.pointAppAt(server);
        main = PosRun.login("1001", "1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void explore() {
        Fragment apply = open(main, "盘点", "盘点号申请");
        System.out.println("APPLY " + apply);
        click(apply, R.id.tv_range);
        Fragment types = top(main);
        pick(types, R.id.lv_member_types, 1);
        System.out.println("range " + text(apply, R.id.tv_range));
        click(apply, R.id.tv_brand);
        Fragment cls = top(main);
        pick(cls, R.id.lv_member_types, 0);
        System.out.println("cls " + text(apply, R.id.tv_brand));
        click(apply, R.id.btn_apply);
        PosRun.waitFor("pd no", () -> text(apply, R.id.tv_batch_number).length() > 0);
        String pd = text(apply, R.id.tv_batch_number);
        System.out.println("PD " + pd + " snap " + server.db.rows("pd_snapshot").size());
        click(apply, R.id.ib_back);
        click(top(main), R.id.ib_back);
        System.out.println("TOP " + top(main));
        main.attachMainPageFragment();
        PosRun.idle();
        Fragment list = open(main, "盘点", "盘点");
        System.out.println("LIST " + list);
        click(list, R.id.ib_add);
        Fragment select = top(main);
        click(select, R.id.tv_sheet_no);
        pick(top(main), R.id.xlv_master, 0);
        System.out.println("selected " + text(select, R.id.tv_sheet_no));
        click(select, R.id.btn_next);
        Fragment create = top(main);
        System.out.println("CREATE " + create);
        click(create, R.id.tv_add_goods);
        Fragment sel = top(main);
        PosRun.idle();
        Fragment code = sel.getChildFragmentManager().getFragments().get(0);
        type(code, R.id.et_search, "000001");
        click(code, R.id.ib_search);
        PosRun.waitFor("items", () -> rows(code, R.id.xlv_search).getCount() > 0);
        PosRun.click(rowView(code, R.id.xlv_search, 0).findViewById(R.id.cbx_checkBox));
        type(code, R.id.et_search, "000003");
        click(code, R.id.ib_search);
        PosRun.waitFor("items", () -> rows(code, R.id.xlv_search).getCount() > 0 && "000003".equals(((com.taltetro.data.SheetGoodItemInfo) rows(code, R.id.xlv_search).getItem(0)).item_no));
        PosRun.click(rowView(code, R.id.xlv_search, 0).findViewById(R.id.cbx_checkBox));
        click(sel, R.id.tv_finish);
        System.out.println("TOP " + top(main) + " rows " + rows(create, R.id.smlv_goods).getCount());
        pick(create, R.id.smlv_goods, 0);
        android.support.v4.app.DialogFragment qty = dialogFragment(main);
        System.out.println("QTY " + qty);
        ((EditText) qty.getView().findViewById(R.id.editTextBoxQty)).setText("4");
        ((EditText) qty.getView().findViewById(R.id.editTextSingleQty)).setText("6");
        PosRun.click(qty.getView().findViewById(R.id.buttonConfirm));
        System.out.println("row0 " + text(rowView(create, R.id.smlv_goods, 0), R.id.tv_num));
        click(create, R.id.btn_save);
        waitDialog("保存");
        System.out.println("SAVE " + dialogText() + " no " + text(create, R.id.tv_sheet_no) + " " + server.db.rows("cr_line"));
        confirmAlert();
        click(create, R.id.ib_back);
        click(select, R.id.ib_back);
        click(list, R.id.ib_back);
        System.out.println("TOP " + top(main));
        Fragment menu = top(main);
        ListView lm = (ListView) v(menu, R.id.lv_menu);
        lm.performItemClick(null, 2, 2);
        PosRun.idle();
        Fragment rmenu = top(main);
        System.out.println("RMENU " + rmenu);
        for (int k = 0; k < 3; k++) {
            ListView rl = (ListView) v(rmenu, R.id.lv_menu);
            rl.performItemClick(null, k, k);
            PosRun.idle();
            Fragment nolist = top(main);
            System.out.println("NOLIST " + nolist);
            if (k == 0) { click(nolist, R.id.ib_back); continue; }
            pick(nolist, R.id.xlv_master, 0);
            Fragment rep = top(main);
            PosRun.waitFor("report", () -> rows(rep, R.id.xlv_pd_report).getCount() > 0);
            StringBuilder b = new StringBuilder();
            for (int r = 0; r < rows(rep, R.id.xlv_pd_report).getCount(); r++) { com.taltetro.data.t_im_check_sum x = (com.taltetro.data.t_im_check_sum) rows(rep, R.id.xlv_pd_report).getItem(r); b.append(x.item_no + ":" + x.stock_qty + "/" + x.check_qty + "/" + x.balance_qty + " "); }
            System.out.println("REPORT " + k + " " + b);
            click(rep, R.id.ib_back);
            click(nolist, R.id.ib_back);
        }
        click(rmenu, R.id.ib_back);
        lm.performItemClick(null, 3, 3);
        PosRun.idle();
        Fragment nolist = top(main);
        pick(nolist, R.id.xlv_master, 0);
        Fragment deal = top(main);
        PosRun.waitFor("deal rows", () -> rows(deal, R.id.lv_pd_report).getCount() > 0);
        System.out.println("DEAL " + deal + " rows " + rows(deal, R.id.lv_pd_report).getCount());
        View r0 = rowView(deal, R.id.lv_pd_report, 0);
        ViewGroup g = (ViewGroup) r0;
        System.out.println("ROW0 " + r0);
        click(deal, R.id.cb_check_all);
        click(deal, R.id.btn_audit);
        confirmSweet();
        waitDialog("审核");
        System.out.println("APPROVE " + dialogText() + " stock 000001=" + server.db.stockOf("0001", "000001") + " 000002=" + server.db.stockOf("0001", "000002") + " 000003=" + server.db.stockOf("0001", "000003"));
    }
}