/*
 * Runs the app's first start and login against a local server. One test follows the login screen
 * to first-run settings, stores the connection through the connect-settings screen, logs in, and
 * checks what login stores and the home grid it shows. The other checks that a wrong password
 * brings up the refusal dialog and opens no next screen.
 */
package com.taltetro.mobilepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.taltetro.dao.DbDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.PosServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private PosServer server;

    @Before
    public void startServer() throws Exception {
        // The connection is not stored here: the first test sets it through the screens and the
        // second calls pointAppAt itself.
        server = PosRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launcher → first-run settings → connection settings → login → home functions. */
    @Test
    public void firstStartLogsInAndShowsHomeFunctions() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Before any parameters are stored, building the login screen starts SettingActivity right
        // away.
        assertEquals(SettingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        PosRun.click(login.findViewById(R.id.theConnectSettingButton));
        ConnectSettingActivity connect = PosRun.next(login, ConnectSettingActivity.class);
        PosRun.type(connect, R.id.theIPEditText, "127.0.0.1");
        PosRun.type(connect, R.id.thePortEditText, String.valueOf(server.port()));
        PosRun.click(connect.findViewById(R.id.theConfirmButton));
        // Confirm on the connect-settings screen stores the typed port as the "port" parameter.
        assertEquals(String.valueOf(server.port()), DbDao.getSysParms("port"));

        // pointAppAt also sets deviceInit and grants permissions, which the screen path above does
        // not do.
        PosRun.pointAppAt(server);
        MainPageActivity main = PosRun.login("1001", "1001");
        assertEquals("5", DbDao.getSysParms("ProductVer"));
        // The password must be stored as the empty string, not the one typed.
        assertEquals("the password is not stored", "", DbDao.getSysParms("Password"));
        assertNull("no action bar above the screens' own title bars", main.getSupportActionBar());
        TextView user = main.findViewById(R.id.theUserNameTextView);
        assertTrue(user.getText().length() > 0);
        GridView grid = main.findViewById(R.id.theGridView);
        // Idles so the grid's adapter is filled before it is read.
        PosRun.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(String.valueOf(grid.getAdapter().getItem(i)));
        }
        // Needs at least 6 functions; the names are collected only for the failure message.
        assertTrue(names.toString(), grid.getAdapter().getCount() > 5);
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        PosRun.pointAppAt(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PosRun.type(login, R.id.theUserNameEditText, "1001");
        PosRun.type(login, R.id.thePasswdEditText, "9999");
        PosRun.click(login.findViewById(R.id.theLoginButton));
        // The refusal arrives over the network, so this waits for a SweetAlertDialog titled 登录失败.
        PosRun.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "登录失败".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        // No started activity means login stayed on its own screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
