/*
 * Hosts the main point-of-sale screen: a side pane of navigation items whose clicks swap the
 * content fragment, plus handling of what PaymentActivity returns. onCreate fills the header and
 * the menu, then shows the home fragment. onResume sets up the CashboxProxy service on one device
 * type. Fragments go to the inherited replace and leave through the inherited mFragmentStack,
 * whose last element onBackPressed treats as the top. Menu choices, back presses and payment
 * results all restore or clear the same bill, held in SaleViewModel's shared instance and cleared
 * through DatabaseManager and DbDao.
 */
package com.taltetro.mobilepos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.PrintPreference;
import com.taltetro.adapter.MemberManageNavListViewAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.IboxParam;
import com.taltetro.data.NavigationItem;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.frags.Home.HomePageFragment;
import com.taltetro.frags.InfoQueryFragment;
import com.taltetro.frags.MemberManage.MemberQueryFragment;
import com.taltetro.frags.Sale.OrderDetailFragment;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.frags.SaleQueryFrag;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.ResideLayout;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class MainPageActivity extends BaseActivity {
    /**
     * The click switch matches on item ID, not list position, so the menu order can change freely.
     * Logout uses 255 to stay apart from the screen IDs 0–3.
     */
    private static final int NAV_ITEM_MAIN_PAGE = 0;
    private static final int NAV_ITEM_SALE = 1;
    private static final int NAV_ITEM_QUERY = 2;
    private static final int NAV_ITEM_MY = 3;
    private static final int NAV_ITEM_LOGOUT = 255;

    private ResideLayout mRlSide;
    private ListView theNavListView;
    private ArrayList<NavigationItem> mNavigationItems = new ArrayList<>();
    private MemberManageNavListViewAdapter mMainPageNavListViewAdapter;

    public ResideLayout getRlSide() {
        return mRlSide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        mRlSide = (ResideLayout) findViewById(R.id.rl_slide);
        theNavListView = (ListView) findViewById(R.id.theNavListView);
        TextView theUserNameTextView = (TextView) findViewById(R.id.theUserNameTextView);
        // Shows the stored OperName setting, or a fixed greeting when it is unset.
        theUserNameTextView.setText(DbDao.getSysParms("OperName", "欢迎使用"));
        // setupNavListView uses theNavListView and mRlSide, so it must run after both are bound
        // above. Every launch then starts on the home fragment.
        setupNavListView();
        attachMainPageFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just once, so Config.config is rebuilt from the current
        // IBOX and comanyName settings each time the screen returns. Other device types skip it.
        if (SystemSettingUtils.getDeviceType() == SystemSettingUtils.DeviceType.HUIPOS_S300) {
            setupHuiPosService();
        }
    }

    private void setupHuiPosService() {
        RawMobilePaymentParam rawPayInterfaceParam = DbDao.getMobilePaymentParam(this, "IBOX");
        IboxParam iboxPayInterfaceParam = new IboxParam();
        // With no stored IBOX row, a fresh IboxParam with its own default fields is kept, so the
        // lines below never read from null.
        if (rawPayInterfaceParam != null) {
            iboxPayInterfaceParam = rawPayInterfaceParam.mapToIboxParam();
        }
        // The same comanyName value serves as both the merchant name and the order title in the
        // print preference.
        String paperPrintTitle = DbDao.getSysParms("comanyName", "");
        PrintPreference printPreference = new PrintPreference();
        printPreference.setMerchantName(paperPrintTitle);
        printPreference.setOrderTitle(paperPrintTitle);
        // Config.config is a static field, so this replaces the configuration for any other code
        // that reads it.
        Config.config = new Config(iboxPayInterfaceParam.appCode, printPreference);
        Config.config.setIboxMchtNo(iboxPayInterfaceParam.mchtNo);
        try {
            CashboxProxy.getInstance(this).initAppInfo(Config.config, new IAuthCallback() {
                @Override
                public void onAuthSuccess() {
                    //apk授权成功
                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) {
                    //apk授权失败
                }
            });
        } catch (Exception e) {
            // Any exception from initAppInfo is only printed, and the activity carries on without
            // the service set up.
            e.printStackTrace();
        }
    }

    private void setupNavListView() {
        mNavigationItems.add(new NavigationItem(NAV_ITEM_MAIN_PAGE, "主页", R.mipmap.ic_main_page));
        mNavigationItems.add(new NavigationItem(NAV_ITEM_SALE, "开单销售", R.mipmap.ic_sale));
        mNavigationItems.add(new NavigationItem(NAV_ITEM_QUERY, "信息查询", R.mipmap.ic_info_query));
        mNavigationItems.add(new NavigationItem(NAV_ITEM_MY, "我的销售", R.mipmap.ic_my_sale));
        mNavigationItems.add(new NavigationItem(NAV_ITEM_LOGOUT, "安全退出", R.mipmap.ic_logout));

        // The adapter and the click handler share mNavigationItems, so a clicked position indexes
        // the same item the adapter drew.
        mMainPageNavListViewAdapter = new MemberManageNavListViewAdapter(this, mNavigationItems);
        theNavListView.setAdapter(mMainPageNavListViewAdapter);
        theNavListView.setOnItemClickListener((parent, view, position, rowId) -> {
            // The side pane closes on every click, logout included.
            mRlSide.closePane();
            NavigationItem navigationItem = mNavigationItems.get(position);
            switch (navigationItem.getID()) {
                case NAV_ITEM_MAIN_PAGE:
                    attachMainPageFragment();
                    break;
                case NAV_ITEM_SALE:
                    attachSaleFragment();
                    break;
                case NAV_ITEM_QUERY:
                    attachQueryFragment();
                    break;
                case NAV_ITEM_MY:
                    attachMySaleFragment();
                    break;
                case NAV_ITEM_LOGOUT:
                    // Logout finishes this activity at once, without the confirmation dialog that
                    // onBackPressed shows on the home screen.
                    finish();
                    break;
            }
        });
        mRlSide.setPanelSlideListener(new ResideLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                Loger.e("onPanelOpened", "slidemenu is open");
            }

            @Override
            public void onPanelClosed(View panel) {
            }
        });
    }

    public void attachMainPageFragment() {
        HomePageFragment fragment = new HomePageFragment();
        fragment.setBaseFragmentListener(this);
        replace(fragment);
    }

    private void attachSaleFragment() {
        // Selling is blocked only when both conditions hold: ProductVersion is "4" and GrantSale
        // is anything but "1". In other product versions the grant is not checked.
        if (!DbDao.getSysParms("GrantSale").equals("1")
                && ApplicationContext.ProductVersion.equals("4")) {
            AlertDialogUtils.show(this, "当前操作员无销售权限！");
            return;
        }
        // In sale way B (any case), each entry into the sale screen discards the previous sale
        // lines, the current member and the pay lines, starting an empty bill. Other sale ways
        // keep them.
        if (DbDao.getSysParms("SALE_WAY_KEY").equalsIgnoreCase("B")) {
            DatabaseManager.clearSaleFlow();
            DbDao.delete("current_use_member");
            DatabaseManager.clearPayFlow();
        }
        SaleFragment saleFrag = SaleFragment.newInstance("A", false, false);
        saleFrag.setBaseFragmentListener(this);
        replace(saleFrag);
    }

    private void attachQueryFragment() {
        InfoQueryFragment infoQueryFragment = new InfoQueryFragment();
        Bundle bundle = new Bundle();
        // Both query screens opened from this menu get IS_LEFT_MENU_IN_KEY set to true.
        bundle.putBoolean("IS_LEFT_MENU_IN_KEY", true);
        infoQueryFragment.setArguments(bundle);
        infoQueryFragment.setBaseFragmentListener(this);
        replace(infoQueryFragment);
    }

    private void attachMySaleFragment() {
        SaleQueryFrag saleQueryFrag = new SaleQueryFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_LEFT_MENU_IN_KEY", true);
        saleQueryFrag.setArguments(bundle);
        saleQueryFrag.setBaseFragmentListener(this);
        replace(saleQueryFrag);
    }

    @Override
    public void onBackPressed() {
        // The last element of mFragmentStack is taken as the visible fragment. With more than one,
        // back pops it after any cleanup; with exactly one, it never pops; with none, it does
        // nothing.
        if (mFragmentStack.size() > 1) {
            Fragment fragment = mFragmentStack.get(mFragmentStack.size() - 1);
            // Leaving order detail restores the locally saved sale flow, then redraws the
            // SaleFragment nearest index 0 so it shows the restored lines.
            if (fragment instanceof OrderDetailFragment) {
                //购物车还原
                SaleViewModel.shareInstance().restoreSaleFlowFromLocal();
                for (int i = 0; i < mFragmentStack.size(); i++) {
                    Fragment oldFragment = mFragmentStack.get(i);
                    if (oldFragment instanceof SaleFragment) {
                        ((SaleFragment) oldFragment).refreshView();
                        break;
                    }
                }
            } else if (fragment instanceof MemberQueryFragment) {
                // Leaving member query redraws the same SaleFragment but does not restore the sale
                // flow.
                for (int i = 0; i < mFragmentStack.size(); i++) {
                    Fragment oldFragment = mFragmentStack.get(i);
                    if (oldFragment instanceof SaleFragment) {
                        ((SaleFragment) oldFragment).refreshView();
                        break;
                    }
                }
            }
            remove(fragment);
        } else if (mFragmentStack.size() == 1) {
            // A lone fragment other than home is swapped for home, so back always passes through
            // the home screen before the exit dialog.
            if (!(mFragmentStack.get(0) instanceof HomePageFragment)) {
                attachMainPageFragment();
            } else {
                // On the home screen, back asks for confirmation, and the activity finishes only
                // when the user confirms.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("返回登录界面？")
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismissWithAnimation();
                            finish();
                        })
                        .setCancelText("取消");
                sweetAlertDialog.show();
            }
        }
    }

    /**
     * A missing gotoSaleView extra, or no data at all (a screen backed out of), counts as true.
     * PaymentActivity sets it true only when it was started without an orderBillWeiXin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: PaymentActivity started without an order and then cancelled returns CANCELED
        // with gotoSaleView true and no billCanceled. The sale flow is then restored and, if the
        // request code matches, the sale screen is rebuilt.
        if (data == null || data.getBooleanExtra("gotoSaleView", true)) {
            // On cancel, the held sale flow is written back as the current one before the sale
            // screen is rebuilt; not after 整单取消, which emptied the bill.
            if (resultCode == RESULT_CANCELED && (data == null || !data.getBooleanExtra("billCanceled", false))) {
                //取消付款，恢复悬单数据
                SaleViewModel.shareInstance().restoreSaleFlowFromLocal();
            }
            // Only a result from PaymentActivity rebuilds the sale screen; other request codes
            // stop after the restore.
            if (requestCode == PaymentActivity.requestCode) {
                attachSaleFragment();
            }
        } else if (resultCode != RESULT_CANCELED) {
            // A result with gotoSaleView false and a non-cancel code returns home. A cancel with
            // gotoSaleView false leaves the current fragment as it is.
            attachMainPageFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Loger.e("MainPageActivity", "onPause()......");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
