/*
 * Robolectric tests that log in against a fresh fake PosServer and check what the user sees and
 * what reaches the server. Before each test the server is started and the app is pointed at it;
 * after each test it is stopped and the device-id system property is cleared. Tests seed rows in
 * the server's database (parameters, branch data, releases) before the login they affect. They
 * then drive screens through the PosRun and HomeScreens helpers and check fragments, dialogs,
 * started intents, uploaded rows and files written to storage.
 */
package com.taltetro.mobilepos;

import static com.taltetro.mobilepos.HomeScreens.homeItems;
import static com.taltetro.mobilepos.HomeScreens.scrollTo;
import static com.taltetro.mobilepos.HomeScreens.tapCell;
import static com.taltetro.mobilepos.HomeScreens.tapHome;
import static com.taltetro.mobilepos.HomeScreens.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonObject;
import com.taltetro.dao.DbDao;
import com.taltetro.frags.AccountFragment;
import com.taltetro.frags.Home.HomePageFragment;
import com.taltetro.frags.MemberManage.MemberQueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import server.PosServer;

/** The home page's own screens, log out, the crash screen and the login steps after the device check. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * A new fake back office for each test, started in start() and stopped in stop().
     */
    private PosServer server;

    @Before
    public void start() throws Exception {
        server = PosRun.startServer();
        // The app is pointed at the server before any activity is built, so logins in the test
        // reach this instance.
        PosRun.pointAppAt(server);
    }

    @After
    public void stop() {
        server.stop();
        // unknownDeviceShowsItsIdOnTheConnectionScreen sets this property; clearing it keeps later
        // tests on the default device id.
        System.clearProperty("pos.device.id");
    }

    /**
     * Starts a login with the 1001/1001 credentials without waiting for a reply; callers wait for
     * the outcome they expect.
     */
    private static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PosRun.type(login, R.id.theUserNameEditText, "1001");
        PosRun.type(login, R.id.thePasswdEditText, "1001");
        PosRun.click(login.findViewById(R.id.theLoginButton));
        return login;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Login also uploads the operation log (Upload/) and fetches the branch's QR code for receipts. */
    @Test
    public void accountShowsTheLoginAndLoginUploadsTheLogAndFetchesTheQrCode() throws Exception {
        // The log-writing parameter is set to Y before login so that login uploads the log file.
        server.db.find("sys_param", "id", "AndoridWriteLog").addProperty("setValue", "Y");
        MainPageActivity main = PosRun.login("1001", "1001");
        PosRun.click(main.findViewById(R.id.theAccountImageButton));
        View account = top(main).getView();
        assertTrue(top(main) instanceof AccountFragment);
        // The five fields are joined with single spaces into one string and compared at once.
        assertEquals("1001 0001 01 POS-TEST-0001 版本 2.0.15", text(account, R.id.theAccountEditText) + " "
                + text(account, R.id.theBranchEditText) + " " + text(account, R.id.thePosIdEditText) + " "
                + text(account, R.id.theDeviceIdEditText) + " " + text(account, R.id.theVersionTextView));
        PosRun.click(account.findViewById(R.id.theBackImageButton));
        assertTrue(top(main) instanceof HomePageFragment);

        assertEquals("01_dbLog.db", server.db.rows("uploaded_file").get(0).get("name").getAsString());
        byte[] qr = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "qrcode.jpg").toPath());
        // The saved receipt QR image must match, byte for byte, the Base64-decoded wx_qrcode of
        // branch 0001.
        assertArrayEquals(Base64.getDecoder().decode(server.db.find("branch", "branch_no", "0001").get("wx_qrcode").getAsString()), qr);
    }

    @Test
    public void moreOpensItemsAndEditPutsChosenItemsOnTheHomeGrid() {
        MainPageActivity main = PosRun.login("1001", "1001");
        // The item must be missing from the home grid at first, so the later check shows the edit
        // added it.
        assertTrue(!homeItems(main).contains("会员查询"));
        tapHome(main, "更多");
        tapCell(scrollTo(top(main), "会员查询"));
        assertTrue(top(main) instanceof MemberQueryFragment);

        main.onBackPressed();
        tapHome(main, "更多");
        PosRun.click(top(main).getView().findViewById(R.id.theEditButton));
        // The add control sits in the parent of the cell's label, not in the label itself.
        View add = (View) scrollTo(top(main), "会员查询").getParent();
        PosRun.click(add.findViewById(R.id.theActionImageView));
        PosRun.click(top(main).getView().findViewById(R.id.theCompleteButton));
        assertTrue(top(main) instanceof HomePageFragment);
        // The chosen item is expected just before the grid's last cell.
        assertEquals("会员查询", homeItems(main).get(homeItems(main).size() - 2));
        // A freshly built main page also shows the item, so the choice outlives the activity that
        // made it.
        assertTrue(homeItems(Robolectric.buildActivity(MainPageActivity.class).setup().get()).contains("会员查询"));
    }

    @Test
    public void logOutFromTheSideMenuOrWithBackOnTheHomePage() {
        MainPageActivity main = PosRun.login("1001", "1001");
        ListView menu = main.findViewById(R.id.theNavListView);
        // Side-menu position 4 logs out and finishes the main page.
        menu.performItemClick(null, 4, 4);
        assertTrue(main.isFinishing());

        MainPageActivity again = PosRun.login("1001", "1001");
        // Back on the home page asks for confirmation instead of finishing at once.
        again.onBackPressed();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("返回登录界面？", ask.getTitleText());
        PosRun.click(ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUncaughtExceptionShowsTheCrashScreenWhichRestartsOrExits() {
        PosRun.login("1001", "1001");
        // The installed default handler is called directly, and the activity it starts is taken
        // from the application's started-activity queue.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A fresh crash screen is built from the same intent for each button, since each button
        // finishes its screen.
        for (int button : new int[]{R.id.collapse_restart, R.id.collapse_exit}) {
            CrashInfoActivity crash = Robolectric.buildActivity(CrashInfoActivity.class, shown).setup().get();
            assertTrue(text(crash.getWindow().getDecorView(), R.id.textViewContent).startsWith("java.lang.IllegalStateException: boom"));
            PosRun.click(crash.findViewById(button));
            Intent next = shadowOf(crash).getNextStartedActivity();
            // Restart must start LoginActivity; exit must start no activity, or one other than
            // LoginActivity.
            assertEquals(button == R.id.collapse_restart, next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName()));
            assertTrue(crash.isFinishing());
        }
    }

    /** A newer release in the back office: login offers it, downloads GetApk and asks to install it. */
    @Test
    public void loginOffersANewerVersionAndDownloadsIt() throws Exception {
        // The release is newer than the app's 2.0.15, so login offers it.
        offerRelease("2.0.16");
        LoginActivity login = startLogin();
        PosRun.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否进行下载并更新?", shadowOf(offer).getMessage());
        // In this dialog, the negative button is the one that starts the download.
        PosRun.click(offer.getButton(DialogInterface.BUTTON_NEGATIVE));
        PosRun.waitFor("the installer", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file holds the bytes that offerRelease encoded, "APK 2.0.16".
        assertEquals("APK 2.0.16", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    /** The back office's release: its version, and an APK whose bytes read "APK <version>". */
    private void offerRelease(String version) {
        JsonObject release = new JsonObject();
        release.addProperty("version", version);
        // The APK bytes are stored Base64-encoded under data.
        release.addProperty("data", Base64.getEncoder().encodeToString(("APK " + version).getBytes()));
        server.db.insert("apk_release", release);
    }

    /** An older or the same release is not offered: login goes on to the main page. */
    @Test
    public void loginDoesNotOfferAnOlderOrTheSameVersion() {
        // Rows are added and never removed, so the second pass finds both the 1.9.20 and 2.0.15
        // releases.
        for (String version : new String[]{"1.9.20", "2.0.15"}) {
            offerRelease(version);
            LoginActivity login = startLogin();
            // Waits for either outcome so the assertion below can tell them apart.
            PosRun.waitFor("the main page or an offer", () -> shadowOf(login).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null);
            // The version is used as the failure message, so a failure names the release that was
            // wrongly offered.
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /** A device the back office does not know: login refuses, the connect screen then shows its id. */
    @Test
    public void unknownDeviceShowsItsIdOnTheConnectionScreen() {
        // The device reports an id the back office has no row for; stop() clears it again.
        System.setProperty("pos.device.id", "POS-NEW-0009");
        LoginActivity login = startLogin();
        // Login's refusal is seen as the local IsDeviceAbnormal parameter becoming "1".
        PosRun.waitFor("the refusal", () -> "1".equals(DbDao.getSysParms("IsDeviceAbnormal")));
        PosRun.click(login.findViewById(R.id.theConnectSettingButton));
        ConnectSettingActivity connect = PosRun.next(login, ConnectSettingActivity.class);
        // Tapping the version text shows a dialog whose message is the device id.
        PosRun.click(connect.findViewById(R.id.tv_version));
        assertEquals("POS-NEW-0009", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
