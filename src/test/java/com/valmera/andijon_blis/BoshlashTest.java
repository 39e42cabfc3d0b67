/*
 * Checks where Splash sends the user, the sign-in form of Reg_oyna, and the version check, while
 * the server field from Sinov answers. splash_ochgani runs Splash, lets one second of main-looper
 * time pass, asserts that Splash is finishing and returns the class it started.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Asosiy.Yangilash_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Start from Splash, sign-in and the update check against the stand-in. */
public class BoshlashTest extends Sinov {

    private static String splash_ochgani() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * With no stored user, Splash opens sign-in, and by then the shops table has a yatt column. A
     * stored holati of 0 leads to Dastur_blok, and 1 leads to the main screen.
     */
    @Test
    public void splash_opens_the_screen_the_stored_user_calls_for() {
        assertEquals(Reg_oyna.class.getName(), splash_ochgani());
        Splash.Mal_ulanish(app());
        assertTrue(Splash.dbHelper.isFieldExist(Splash.tb_dokon, "yatt"));
        Splash.Mal_uzish();

        kirgan("8", "0");
        assertEquals(Dastur_blok.class.getName(), splash_ochgani());

        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("UPDATE " + Splash.tb_konstanta + " SET holati = '1'");
        Splash.Mal_uzish();
        assertEquals(Asosiy_oyna.class.getName(), splash_ochgani());
    }

    private static Reg_oyna kiritish(Reg_oyna oyna, String telefon, String parol) {
        ((EditText) oyna.findViewById(R.id.edt_telefon)).setText(telefon);
        ((EditText) oyna.findViewById(R.id.edt_parol)).setText(parol);
        snackbar_yopilsin();
        oyna.findViewById(R.id.btn_kirish).performClick();
        tugat();
        return oyna;
    }

    /**
     * An empty phone, an empty password and a wrong password each give their own snackbar, store
     * no user and start nothing. The right pair stores user 7 with kontrlar 11:12:21 and letter D,
     * then opens the main screen.
     */
    @Test
    public void sign_in_needs_phone_and_password_and_stores_the_known_user() {
        ruxsat_berish();
        Splash.createTables(app());
        Reg_oyna oyna = Robolectric.setupActivity(Reg_oyna.class);
        tugat();

        kiritish(oyna, "", "1234");
        assertTrue(snackbarlar().contains("Илтимос телефон рақамини киритинг!"));
        kiritish(oyna, "901234567", "");
        assertTrue(snackbarlar().contains("Илтимос паролингизни киритинг!"));
        kiritish(oyna, "901234567", "9999");
        assertTrue(snackbarlar().contains("Киритилган логин ва парол нотўғри!"));
        assertNull(bitta("SELECT user_id FROM " + Splash.tb_konstanta));
        assertNull(shadowOf(oyna).getNextStartedActivity());

        kiritish(oyna, "901234567", "1234");
        assertEquals("7", bitta("SELECT user_id FROM " + Splash.tb_konstanta));
        assertEquals("11:12:21", bitta("SELECT kontrlar FROM " + Splash.tb_konstanta));
        assertEquals("D", app().getSharedPreferences(Splash.letter_cons, 0).getString("let", ""));
        assertEquals(Asosiy_oyna.class.getName(), shadowOf(oyna).getNextStartedActivity().getComponent().getClassName());

        // user 9's gen_id is 52, a multiple of 26
        kiritish(oyna, "909998877", "5555");
        // A later sign-in replaces the stored user and its letter.
        assertEquals("9", bitta("SELECT user_id FROM " + Splash.tb_konstanta));
        assertEquals("WZ", app().getSharedPreferences(Splash.letter_cons, 0).getString("let", ""));
    }

    /**
     * The check runs when Reg_oyna resumes. While the server reports the app's own 1.0, nothing
     * opens; when it reports 2.0, Yangilash_oyna opens and sign-in finishes, and the app's version
     * constant stays 1.0.
     */
    @Test
    public void update_check_opens_yangilash_only_for_another_version() {
        ruxsat_berish();
        ActivityController<Reg_oyna> oyna = Robolectric.buildActivity(Reg_oyna.class).setup();
        tugat();
        assertNull(shadowOf(oyna.get()).getNextStartedActivity());

        server.version = "2.0";
        // Pausing and resuming the same activity runs the check again without building a new one.
        oyna.pause().resume();
        tugat();
        Intent keyingi = shadowOf(oyna.get()).getNextStartedActivity();
        assertEquals(Yangilash_oyna.class.getName(), keyingi.getComponent().getClassName());
        assertTrue(oyna.get().isFinishing());
        assertEquals("1.0", RequestEndpoints.version);
    }
}
