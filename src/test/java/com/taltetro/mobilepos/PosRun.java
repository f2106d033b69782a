package com.taltetro.mobilepos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.taltetro.dao.DbDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import server.PosServer;

/**
 * Drives the program as a user would under Robolectric: a fresh back-office stand-in per test,
 * the app pointed at it through its connection parameters, typing, clicking and waiting for the
 * replies that URLSession posts back to the main looper.
 */
public final class PosRun {
    public static final File PRINTER_LOG = new File(System.getProperty("pos.printer.log", "target/printer.log"));

    private PosRun() {
    }

    /** A back-office stand-in with the seed data, on a free port of 127.0.0.1, and on another by TLS (its key trusted by the app). */
    public static PosServer startServer() throws IOException {
        forgetEarlierClicks();
        SSLContext tls = PosServer.selfSignedTls();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return new PosServer(new File("stubs/server")).start(0).startTls(0, tls);
    }

    /**
     * Both click guards are static: ButterKnife's debounce flag is only set back by a later pass of
     * the main looper, and LimitClickUtils times clicks on the wall clock; a test that ends right
     * after a click would otherwise have the next test's first click ignored.
     */
    private static void forgetEarlierClicks() {
        com.taltetro.util.LimitClickUtils.lastClick = 0;
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the connection parameters the connect-settings screen stores. */
    public static void pointAppAt(PosServer server) {
        DbDao.setSysParms("ip", "127.0.0.1");
        DbDao.setSysParms("port", String.valueOf(server.port()));
        DbDao.setSysParms("deviceInit", "Y");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The activity that `from` started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in from the launcher screen and returns the main page it opens. */
    public static MainPageActivity login(String operId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.theUserNameEditText, operId);
        type(login, R.id.thePasswdEditText, password);
        click(login.findViewById(R.id.theLoginButton));
        waitFor("the main page", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainPageActivity.class);
    }

    public static String printerLog() throws IOException {
        return PRINTER_LOG.exists() ? new String(Files.readAllBytes(PRINTER_LOG.toPath()), StandardCharsets.UTF_8) : "";
    }
}
