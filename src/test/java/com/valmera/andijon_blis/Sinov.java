/*
 * Base class for the Robolectric tests. Before each test it starts a CompanyServer on port 443
 * from its data file and routes the app's AsyncTasks onto a thread pool that counts running tasks.
 * After each test it waits for those tasks to end and stops the server, so payments and orders
 * sent in one test are gone in the next. Subclasses drive screens through the helpers: kut and
 * tugat pump the main looper until a condition holds, kirgan writes a signed-in user into the
 * app's database, asosiy opens Asosiy_oyna for that user, and snackbarlar, ha and keyingi read or
 * press what the UI shows.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.CompanyServer;

/**
 * Runs each test against a fresh stand-in server (stubs/) and lets the app's AsyncTasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Sinov {
    protected CompanyServer server;
    /**
     * Count of AsyncTasks handed to the executor and not yet finished, shared between the executor
     * lambda and the static tugat.
     */
    private static final AtomicInteger ishlayotgan = new AtomicInteger();
    /**
     * A cached pool gives each queued task a thread at once, so tasks run side by side instead of
     * one after another.
     */
    private static final ExecutorService havza = Executors.newCachedThreadPool();

    @Before
    public void serverni_boshlash() throws Exception {
        server = new CompanyServer(Paths.get("stubs/data.txt"), 443);
        // AsyncTasks run on a pool that counts them, so tugat knows when all have ended
        ShadowPausedAsyncTask.overrideExecutor(vazifa -> {
            // Counted before the hand-off, so tugat never sees zero in the gap between a task
            // being queued and its thread starting.
            ishlayotgan.incrementAndGet();
            havza.execute(() -> {
                try {
                    vazifa.run();
                } finally {
                    // Decremented in finally, so a task that throws still counts as ended and
                    // tugat does not wait out its whole limit.
                    ishlayotgan.decrementAndGet();
                }
            });
        });
    }

    @After
    public void serverni_toxtatish() {
        // Tasks are waited out before the server stops, so none of them is cut off partway through
        // a request.
        tugat();
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until shart holds. */
    protected static void kut(BooleanSupplier shart) {
        // 1000 rounds with a 20 ms sleep give the condition about 20 seconds, plus idle time,
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs what background tasks posted to the main thread, such as
            // onPostExecute, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (shart.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("kutilgan holat bo'lmadi");
    }

    /** Runs the main looper until no AsyncTask is working. */
    protected static void tugat() {
        kut(() -> {
            if (ishlayotgan.get() > 0) return false;
            // Main-thread callbacks run by this idle can start new AsyncTasks, so the count is
            // read again afterwards; only zero both before and after counts as done.
            shadowOf(Looper.getMainLooper()).idle();
            return ishlayotgan.get() == 0;
        });
    }

    /** Texts of the Snackbars now shown in any window. */
    protected static List<String> snackbarlar() {
        List<String> matnlar = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            yigish(view, matnlar);
        }
        return matnlar;
    }

    private static void yigish(View view, List<String> matnlar) {
        // Snackbar texts are found by the Material library's snackbar_text id, walking each
        // window's view tree depth first.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            matnlar.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) yigish(((ViewGroup) view).getChildAt(i), matnlar);
        }
    }

    /** Lets the Snackbar now shown time out: one shown while another leaves can be lost. */
    protected static void snackbar_yopilsin() {
        // Advances the main looper's clock by three seconds without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Presses "Ха" on the AlertDialog shown last. */
    protected static void ha() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's listener, and whatever it posts, run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void ruxsat_berish() {
        shadowOf(app()).grantPermissions(Reg_oyna.permissions);
    }

    /** Opens the main screen for a stored user; with sync, answers "Ха" to the sync prompt. */
    protected static ActivityController<Asosiy_oyna> asosiy(String user_id, boolean sync) {
        kirgan(user_id, "1");
        shadowOf(app()).grantPermissions(Reg_oyna.permissions);
        // setup() takes the activity through create, start and resume, which starts the AsyncTasks
        // that tugat then waits for; with sync, the dialog shown after them is taken to be the
        // sync prompt.
        ActivityController<Asosiy_oyna> oyna = Robolectric.buildActivity(Asosiy_oyna.class).setup();
        tugat();
        if (sync) {
            ha();
            tugat();
            // The sync Snackbar is let time out so that the caller's next Snackbar can be seen.
            snackbar_yopilsin();
        }
        return oyna;
    }

    protected static String keyingi(Activity oyna) {
        // Class name of the next Activity the screen started; if none was started,
        // getNextStartedActivity gives null and this throws NullPointerException.
        return shadowOf(oyna).getNextStartedActivity().getComponent().getClassName();
    }

    /** Stores a user of the stand-in's data as Reg_oyna does after sign-in. */
    protected static void kirgan(String user_id, String holati) {
        Splash.createTables(app());
        Splash.Mal_ulanish(app());
        // Values follow the column list: regions 1 and 2, shops 11, 12 and 21, naqd, perech and
        // optom allowed (1) and nasiya not (0).
        Splash.dbHelper.insertRegistration(user_id, "998901234567", "1234", "Алиев Вали", "агент", "device", holati, "1:2", "11:12:21",
                "1", "1", "1", "0", "1:2", "1", "INSERT INTO " + Splash.tb_konstanta + " (user_id, telefon, parol, fio, huquqi, device, holati, "
                        + "regionlar, kontrlar, naqd, perech, optom, nasiya, brend_idlar, dostuplar) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Splash.Mal_uzish();
        // commit writes synchronously, so the preference is in place before any activity reads it.
        app().getSharedPreferences(Splash.letter_cons, 0).edit().putString("let", "D").commit();
    }

    protected static String bitta(String sql) {
        Splash.Mal_ulanish(app());
        android.database.Cursor cursor = Splash.dbHelper.getData(sql);
        // Only the first column of the first row is read; a query with no rows gives null.
        String qiymat = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        Splash.Mal_uzish();
        return qiymat;
    }
}
