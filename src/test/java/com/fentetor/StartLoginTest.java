/*
 * Robolectric tests of start-up and sign-in. The splash screen leads to LoginActivity, a stored
 * login skips ahead to MainActivity, and the login form is checked against empty, wrong, right and
 * second-device credentials. MainActivity's two startup dialogs are also covered: renew plan and
 * maintenance. The login state is read back through SharedClass, and the reachability test points
 * IConfiguration.site at local ports that refuse or stall connections.
 */
package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.SharedClass;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

/** Jobs 1, 2, 8 and 9: start, log in, the plan check and the reachability check. */
public class StartLoginTest extends AppTest {
    @Test
    public void splashOpensLoginAndAStoredLoginSkipsToMain() throws Exception {
        // The one-element array gives the lambda a place to keep the intent it polls for.
        SpalshScreen splash = Robolectric.buildActivity(SpalshScreen.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = started(splash)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());

        loggedIn("1", 0);
        assertEquals(MainActivity.class.getName(), started(open(LoginActivity.class)).getComponent().getClassName());
    }

    static LoginActivity tryLogin(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, user);
        type(login, R.id.pass, password);
        click(login, "Login");
        return login;
    }

    @Test
    public void logIn() {
        // Empty fields give their errors without any wait, while the wrong password's error has to
        // be awaited.
        LoginActivity empty = tryLogin("", "");
        assertEquals("Please Enter User Name.", error(empty, R.id.layout_username));
        assertEquals("Please Enter Password.", error(tryLogin("demo", ""), R.id.layout_password));

        LoginActivity wrong = tryLogin("demo", "nope");
        await(() -> error(wrong, R.id.layout_password) != null);
        assertEquals("Please, enter correct username or passwrod.", error(wrong, R.id.layout_password));

        // The right pair finishes login and stores login "success" and userid "1", read back
        // below.
        LoginActivity right = tryLogin("demo@example.com", "demo123");
        await(() -> right.isFinishing());
        assertEquals(MainActivity.class.getName(), started(right).getComponent().getClassName());
        SharedClass shared = new SharedClass(right);
        assertEquals("success", shared.getData("login", ""));
        assertEquals("1", shared.getData("userid", ""));

        // With the stored login reset and the device switched, the account that just logged in is
        // refused with the not-registered message.
        shared.addData("login", "fail");
        device("device-B");
        LoginActivity other = tryLogin("demo", "demo123");
        await(() -> error(other, R.id.layout_password) != null);
        assertEquals("Sorry this is not registered device. please login with registered device.", error(other, R.id.layout_password));
    }

    @Test
    public void expiredPlanShowsRenewDialogWhoseLogoutOpensLogin() throws Exception {
        loggedIn("1", 0);
        MainActivity main = open(MainActivity.class);
        Dialog renew = awaitDialog("Please renew your plan.");
        // The renew dialog's positive button logs out: it starts LoginActivity and sets login to
        // "fail".
        press(renew, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("fail", new SharedClass(main).getData("login", ""));
    }

    @Test
    public void unreachableSiteShowsMaintenanceDialog() throws Exception {
        loggedIn("1", 30);
        // A socket bound to a free port and closed at once leaves a port that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            IConfiguration.site = "http://127.0.0.1:" + closed.getLocalPort();
        }
        MainActivity main = open(MainActivity.class);
        Dialog maintenance = awaitDialog("Server is temporary under maintenance.");
        press(maintenance, AlertDialog.BUTTON_POSITIVE);
        // OK on the maintenance dialog finishes MainActivity, and no renew dialog follows it.
        assertEquals(true, main.isFinishing());
        assertNull(dialog("Please renew your plan."));

        // A site that takes the connection and never answers; it drops it after 20 s, so the ping
        // must give up sooner on its own.
        try (ServerSocket silent = new ServerSocket(0)) {
            IConfiguration.site = "http://127.0.0.1:" + silent.getLocalPort();
            // Closes the listening socket after 20 s. As a daemon thread, it does not keep the JVM
            // running.
            Thread drop = new Thread(() -> {
                try {
                    Thread.sleep(20000);
                    silent.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            drop.setDaemon(true);
            drop.start();
            long start = System.currentTimeMillis();
            open(MainActivity.class);
            // 15 s leaves a margin below the 20 s drop.
            assertTrue(System.currentTimeMillis() - start < 15000);
            assertNotNull(dialog("Server is temporary under maintenance."));
        }
    }
}
