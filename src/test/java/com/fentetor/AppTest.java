package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.SharedClass;
import com.fentetor.stubs.ServerStandIn;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in for each test and points the app's addresses at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ServerStandIn server;
    String address;
    NetworkInfo connection;

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn("stubs/users.json");
        IConfiguration.ip = address = server.start(0);
        IConfiguration.site = IConfiguration.ip;
        IConfiguration.proportion_status = "";
        IConfiguration.defaultsettings_status = "";
        device("device-A");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points requests at a port where nothing listens, so that they fail as when the server drops. */
    static void serverDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            IConfiguration.ip = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    void serverUp() {
        IConfiguration.ip = address;
    }

    /** Taps the button while the server is down, so that no reply comes; the screen stays and shows the message. */
    void tapWithServerDown(Activity screen, String button, String message) throws IOException {
        serverDown();
        click(screen, button);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        serverUp();
    }

    static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device off the network; online() gives it back its connection. */
    void offline() {
        connection = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
    }

    void online() {
        shadowOf(network()).setActiveNetworkInfo(connection);
    }

    static void device(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Lets replies arrive until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Stores a login as LoginActivity does on success; with days, the plan check lets the user through. */
    void loggedIn(String userid, int days) throws Exception {
        SharedClass shared = new SharedClass(RuntimeEnvironment.getApplication());
        shared.addData("login", "success");
        shared.addData("userid", userid);
        server.users.get(userid).put("remaining_days", days);
    }

    /** Adds a proportion through ProportionForm with its preset ranges (table 55-60, crown 30.0-37.0,
     *  pavilion 40.0-45.0, girdle 2.5-4.5, star 45.0-55.0, lower half 70.0-80.0, roundness 0.8, EX, GIA). */
    static ProportionForm addProportion(String name) {
        ProportionForm form = open(ProportionForm.class);
        type(form, R.id.ed_pro_name, name);
        click(form, "Add Proportion");
        await(form::isFinishing);
        return form;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Clicks the view that shows this text, as a user taps it. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null && view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The error that a TextInputLayout shows, or null. */
    static String error(View root, int layout) {
        CharSequence error = ((TextInputLayout) root.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    static String error(Activity activity, int layout) {
        return error(activity.getWindow().getDecorView(), layout);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Lays a list out as the screen would, so that its rows are built. */
    static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The showing dialog whose message holds this text, or null. */
    static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (view != null && view.getText().toString().contains(message)) return dialog;
        }
        return null;
    }

    /** Presses a button of an AlertDialog (android.app or androidx). */
    static void press(Dialog dialog, int which) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog awaitDialog(String message) {
        await(() -> dialog(message) != null);
        return dialog(message);
    }
}
