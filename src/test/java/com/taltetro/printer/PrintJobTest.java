/*
 * Runs receipt printing and device services end to end with a local server and a network printer
 * listener, reading what was printed back from PosRun.PRINTER_LOG. Tests choose options through
 * the settings screens or SystemSettingUtils, then produce a receipt by a full cash sale
 * (HomeScreens.sellCola) or by printBill, wait for the log and search it for expected lines.
 * Device-type tests register bindable services on the shadow package manager, so each pause and
 * resume of the main activity binds the services for the type just set. Card number and scan code
 * pass through system properties, which stop clears.
 */
package com.taltetro.printer;

import static com.taltetro.mobilepos.HomeScreens.tapHome;
import static com.taltetro.mobilepos.HomeScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.print.PrintManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AccountQueryResponse;
import com.taltetro.frags.Sale.SaleViewModel;
import com.taltetro.mobilepos.HomeScreens;
import com.taltetro.mobilepos.LoginActivity;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PosRun;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SettingActivity;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.mobilepos.SystemSettingUtils.DeviceType;
import com.taltetro.mobilepos.SystemSettingUtils.PrinterType;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.view.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import server.PosServer;
import standin.JollyDeviceService;
import standin.LklDeviceService;
import standin.NetworkPrinter;

/** Settings screens, receipts through each printer path, and the device services per device type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps (the receipt's QR code) decoded as on the device
public class PrintJobTest {
    /**
     * Company name expected at the top of receipts unless the option to print it is turned off.
     */
    private static final String COMPANY = "示例连锁超市有限公司";
    private PosServer server;
    /**
     * Listens on a free port (0); chooseNetworkPrinter types that port into the settings.
     */
    private NetworkPrinter networkPrinter;

    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        networkPrinter = new NetworkPrinter(0);
        // The log is deleted so a wait for [CUT] sees only this test's receipt.
        PosRun.PRINTER_LOG.delete();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        networkPrinter.close();
        // System properties are JVM-wide, so clearing them keeps one test's card number or scan
        // code from reaching the next.
        System.clearProperty("pos.card.number");
        System.clearProperty("pos.scan.code");
    }

    /** First-run setup picks the network printer (58 mm by default); 系统设置 later picks 80 mm. */
    @Test
    public void settingsScreensSendSaleReceiptsToTheNetworkPrinterIn58And80mm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a first start the login screen opens first-run settings (see StartTest).
        SettingActivity setup = PosRun.next(login, SettingActivity.class);
        chooseNetworkPrinter(setup);
        PosRun.click(setup.findViewById(R.id.theBackImageButton));
        // Back on first-run settings finishes the screen.
        assertTrue(setup.isFinishing());

        PosRun.pointAppAt(server);
        MainPageActivity main = PosRun.login("1001", "1001");
        tapHome(main, "开单销售");
        HomeScreens.sellCola(main);
        // The wait ends when [CUT] appears in the log, after the receipt's lines.
        PosRun.waitFor("the 58 mm receipt", () -> log().contains("[CUT]"));
        // At 58 mm the rule is 32 dashes; a 3.00 sale paid with 5.00 leaves 2.00 in change.
        assertPrinted(COMPANY, "总店", "1.可口可乐", "应收:                       3.00", "人民币               5.00",
                "找零                 2.00", "\n" + dashes(32) + "\n");

        main.onBackPressed();
        tapHome(main, "系统设置");
        PosRun.click(main.findViewById(R.id.radioButtonPaperWidth80));
        PosRun.click(top(main).getView().findViewById(R.id.theBackImageButton));
        // Cleared again so the second wait does not match the first receipt's [CUT].
        PosRun.PRINTER_LOG.delete();
        tapHome(main, "开单销售");
        HomeScreens.sellCola(main);
        PosRun.waitFor("the 80 mm receipt", () -> log().contains("[CUT]"));
        // At 80 mm the rule grows to 42 dashes and the amount column shifts right by 10.
        assertPrinted("\n" + dashes(42) + "\n", "应收:                                 3.00");
    }

    /** 业务参数, and the hardware page's command set and blank lines, as the receipt uses them. */
    @Test
    public void printOptionsChosenOnTheSettingsPagesShapeTheReceipt() {
        PosRun.pointAppAt(server);
        MainPageActivity main = PosRun.login("1001", "1001");
        tapHome(main, "系统设置");
        View settings = top(main).getView();
        // The printer radio and fields are looked up through the activity, which holds the 系统设置
        // screen.
        chooseNetworkPrinter(main);
        PosRun.type(main, R.id.editTextPrintWhiteLine, "1");
        PosRun.click(settings.findViewById(R.id.rb_epson));
        ((TabLayout) settings.findViewById(R.id.theTabLayout)).getTabAt(1).select();
        // On tab 1, the label 打印商品原价 must sit in the view two levels above its radio button.
        assertNotNull(HomeScreens.findText((View) settings.findViewById(R.id.rb_print_source_yes).getParent().getParent(), "打印商品原价"));
        PosRun.type(main, R.id.editTextBillPrintCount, "2");
        // Item code on, original price on, company name off, then back so the page stores its
        // values.
        for (int id : new int[]{R.id.radioButtonPrintItemCodeTure, R.id.rb_print_source_yes, R.id.radioButtonPrintCompanyFalse,
                R.id.theBackImageButton}) {
            PosRun.click(settings.findViewById(id));
        }
        // The command set picked above is stored under this parameter.
        assertEquals("29,33,1,d,29,33,0", DbDao.getSysParms("PrintInstructions"));

        printBill(main);
        // Waits until the log splits into exactly three pieces around [CUT]; Java's split drops
        // trailing empty pieces.
        PosRun.waitFor("two copies", () -> log().split("\\[CUT]").length == 3);
        assertFalse(log().contains(COMPANY));
        // The item code and original price columns appear because of the options clicked above.
        assertPrinted("品名       原价    数量     小计", "1.可口可乐330ml\n000001      3.5       2     7.00",
                "服务热线 0755-26000000\n\n\n[CUT]");
    }

    @Test
    public void bluetoothPrinterPickedOnTheSettingsScreenPrints() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A single bonded device with this name is what the picker can offer.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("BTP-58");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        InputStream link = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // The socket's output sink is read on a daemon thread, so the test is not held up by it.
        Thread reader = new Thread(() -> NetworkPrinter.print(link));
        reader.setDaemon(true);
        reader.start();

        PosRun.pointAppAt(server);
        MainPageActivity main = PosRun.login("1001", "1001");
        tapHome(main, "系统设置");
        PosRun.click(main.findViewById(R.id.radioButtonPrinterBluetouch));
        PosRun.click(main.findViewById(R.id.buttonSelectBluetouchPrinter));
        // Confirms the picker dialog with its positive button.
        PosRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        main.onBackPressed();
        // The picked device's name is stored as the bluetooth printer.
        assertEquals("BTP-58", SystemSettingUtils.getBluetouchPrinterName());

        printBill(main);
        PosRun.waitFor("the receipt over bluetooth", () -> log().contains("[CUT]"));
        assertPrinted(COMPANY, "1.可口可乐330ml       2     7.00");
    }

    /** PrinterUtils.initPrinter picks the printer by printer type, then (serial) by device type. */
    @Test
    public void printerFollowsDeviceAndPrinterType() {
        installDeviceServices();
        PosRun.login("1001", "1001");
        // A second MainPageActivity is built after login so the test controls its lifecycle; each
        // pause and resume below rebinds device services for the type set.
        ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        MainPageActivity main = controller.get();
        // A print manager is registered as a system service under the name it is looked up by.
        Shadow.<ShadowContextImpl>extract(main.getBaseContext()).setSystemService("iboxpay_print", new PrintManager());
        for (DeviceType type : DeviceType.values()) {
            SystemSettingUtils.setDeviceType(type);
            SystemSettingUtils.setPrinterType(PrinterType.serial);
            controller.pause().resume();
            PosRun.idle();
            PosRun.PRINTER_LOG.delete();
            // These two types have no serial printer, so initPrinter reports failure with its
            // message.
            boolean noSerialPrinter = type == DeviceType.CELLPHONE || type == DeviceType.WOBOX;
            assertEquals(type + "", noSerialPrinter ? "false 未知错误，请设置好打印机再试" : "printed", printBill(main));
            if (noSerialPrinter) continue;
            // For UXB_I9100 the receipt leaves as the print_content extra of a started activity
            // instead of reaching the log.
            String printed = type == DeviceType.UXB_I9100
                    ? shadowOf(main).getNextStartedActivity().getStringExtra("print_content") : log();
            assertTrue(type + ":\n" + printed, printed.contains("1.可口可乐330ml") && printed.contains("应收:"));
            // the branch's QR code that login downloaded (84x84 in the seed)
            boolean lakala = type == DeviceType.LAKALA || type == DeviceType.LAKALA_V8;
            // The QR image line is expected exactly for the types flagged lakala above.
            assertEquals(type + "", lakala, printed.contains("[IMAGE 84x84]\n       扫码关注微信公众号"));
            // Only JIULEI_POS prints a 24-dash rule.
            assertEquals(type + "", type == DeviceType.JIULEI_POS, printed.contains("\n" + dashes(24) + "\n"));
        }
        SystemSettingUtils.setPrinterType(PrinterType.none);
        // With printer type none, initPrinter reports ok with a null message and no printer.
        assertEquals("true null", printBill(main));
        SystemSettingUtils.setPrinterType(PrinterType.serial);
        SystemSettingUtils.setDeviceType(DeviceType.LANDIAPOSA8);
        ShadowBuild.setModel("P960");
        // This device type with model P960 gives the same no-printer outcome.
        assertEquals("true null", printBill(main));
    }

    /** BaseActivity.onResume binds each device's service; card readers and scan keys use them. */
    @Test
    public void deviceServicesReadCardsAndScanOnTheirStandIns() {
        installDeviceServices();
        PosRun.login("1001", "1001");
        ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        MainPageActivity main = controller.get();
        ShadowBuild.setModel("P1N");
        // The card number each device service returns when asked to read a card.
        System.setProperty("pos.card.number", "88000001");
        for (DeviceType type : new DeviceType[]{DeviceType.LAKALA, DeviceType.LAKALA_V8, DeviceType.HUIPOS_S300,
                DeviceType.BASEWINP200L, DeviceType.WOBOX, DeviceType.LANDIAPOSA8}) {
            SystemSettingUtils.setDeviceType(type);
            controller.pause().resume();
            PosRun.idle();
            // One-element array so the callback lambda can hand its result back.
            String[] card = {null};
            RFCardReadService.shareInstance(main).startReadCard((ok, number, message) -> card[0] = ok + " " + number);
            PosRun.waitFor(type + " card", () -> card[0] != null);
            // Reading is stopped before the next type's service is bound.
            RFCardReadService.shareInstance(main).stopReadCard();
            assertEquals(type + "", "true 88000001", card[0]);
        }
        assertNotNull(main.getLaKaLaAidlDeviceService());
        // After binding, the config's printPreference carries the company name as merchant name.
        Object titles = ReflectionHelpers.getField(Config.config, "printPreference");
        assertEquals(COMPANY, ReflectionHelpers.getField(titles, "merchantName"));
        SystemSettingUtils.setDeviceType(DeviceType.JIULEI_POS);
        controller.pause().resume();
        PosRun.idle();
        assertTrue(main.getAidlDeviceService() instanceof JollyDeviceService);

        // The scan key on 商品查询, held until the code arrives (OuBaMa: ouBaMaScanKeyAddsTheItemOnce).
        System.setProperty("pos.scan.code", "6901234500011");
        ShadowBuild.setModel("P960");
        SystemSettingUtils.setDeviceType(DeviceType.LANDIAPOSA8);
        controller.pause().resume();
        tapHome(main, "商品查询");
        // The focus key is held down to start the scan and released only after the code has shown
        // up on screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        View goods = top(main).getView();
        PosRun.waitFor("the scan", () -> HomeScreens.findText(goods, "可口可乐") != null);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
    }

    /** The OuBaMa board: login loads its GPIO library (ScanPrint7s.init), the scan key sells the code. */
    @Test
    public void ouBaMaScanKeyAddsTheItemOnce() {
        ShadowBuild.setModel("msm8909");
        ShadowBuild.setVersionRelease("5.1.1");
        // Build model, release and manufacturer are set before the login screen is built, since
        // the board's setup runs during login.
        ShadowBuild.setManufacturer("unknown");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SettingActivity setup = PosRun.next(login, SettingActivity.class);
        // The device type is chosen on first-run settings, then stored by going back.
        PosRun.click(setup.findViewById(R.id.radioButtonDeviceOuBaMaPos));
        PosRun.click(setup.findViewById(R.id.theBackImageButton));
        PosRun.pointAppAt(server);
        MainPageActivity main = PosRun.login("1001", "1001");
        tapHome(main, "开单销售");
        ((ViewPager) top(main).getView().findViewById(R.id.theViewPager)).setCurrentItem(1);
        System.setProperty("pos.scan.code", "6901234500011");
        // The scan key is sent as raw key code 261 and held down until the item is in the cart.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 261));
        PosRun.waitFor("the scanned item", () -> SaleViewModel.shareInstance().getSaleFlows().size() == 1);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 261));
        // Exactly one unit: holding the key adds the item once.
        assertEquals(1.0, SaleViewModel.shareInstance().getSaleFlows().get(0).sale_qnty, 0);
    }

    /** The device's own services as the device offers them to the app (and the server to log in). */
    private void installDeviceServices() {
        PosRun.pointAppAt(server);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName lkl = new ComponentName("com.lkl.cloudpos", "com.lkl.cloudpos.MidService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(lkl);
        // Registers the service, an intent filter for its action, and the binding for that action
        // plus component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(lkl, new IntentFilter("lkl_cloudpos_mid_service"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("lkl_cloudpos_mid_service").setComponent(lkl), lkl, new LklDeviceService());
        // The second service is bound by explicit component only, with no intent filter.
        ComponentName jolly = new ComponentName("com.taltetro.device", "com.taltetro.device.DeviceService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(jolly);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(jolly), jolly, new JollyDeviceService());
    }

    /**
     * Takes an Activity, so it serves both first-run settings and the main page's settings screen.
     */
    private void chooseNetworkPrinter(Activity settings) {
        PosRun.click(settings.findViewById(R.id.radioButtonPrinterNetwork));
        PosRun.type(settings, R.id.editTextNetworkPrinterAddress, "127.0.0.1");
        PosRun.type(settings, R.id.editTextNetworkPrinterPort, String.valueOf(networkPrinter.port()));
    }

    private static void assertPrinted(String... texts) {
        for (String text : texts) assertTrue(text + " not in\n" + log(), log().contains(text));
    }

    private static String dashes(int n) {
        // n NUL characters turned into dashes, e.g. 3 gives "---".
        return new String(new char[n]).replace('\0', '-');
    }

    private static String log() {
        // IOException from reading the log becomes an AssertionError, so lambdas can call log().
        try {
            return PosRun.printerLog();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Prints a settled bill as PaymentFragment does: "printed", or the outcome when there is no printer. */
    private static String printBill(BaseActivity activity) {
        // Two items at 3.5 make 7, paid with 7 in cash, so no change prints.
        AccountQueryResponse bill = new Gson().fromJson("{mPayNo:'01202612170001',mCostAmt:7,mPayAmt:7,mSaleFlows:[{item_no:"
                + "'000001',item_name:'可口可乐330ml',sale_qnty:2,sale_money:7,sell_way:'A',source_price:3.5}],mPayFlows:"
                + "[{pay_way:'RMB',pay_name:'人民币',pay_amount:7,sell_way:'A',sale_man:''}]}", AccountQueryResponse.class);
        String[] result = {null};
        // initPrinter answers through its callback, possibly later on the handler's looper, so the
        // result is polled below.
        PrinterUtils.initPrinter(activity, new Handler(), activity.getAidlDeviceService(), (ok, printer, message) -> {
            if (printer != null) printer.printAccountBill(bill);
            // A printer means the bill was printed; otherwise the result is the ok flag and the
            // message, e.g. "true null".
            result[0] = printer != null ? "printed" : ok + " " + message;
        });
        PosRun.waitFor("the printer", () -> result[0] != null);
        return result[0];
    }
}
