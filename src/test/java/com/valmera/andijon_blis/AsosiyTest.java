/*
 * Drives the main screen Asosiy_oyna under Robolectric while the server field from Sinov answers
 * its requests. Each test seeds rows through Splash's database helper or the shared preferences,
 * opens the screen, presses its buttons, then checks the shown text, the snackbars and the stored
 * tables. Every direct database use here sits between Splash.Mal_ulanish and Splash.Mal_uzish.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Asosiy.royh.Press_royh_list;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The main screen's jobs against the stand-in server. */
public class AsosiyTest extends Sinov {

    /**
     * Today's date in dd.MM.yyyy, the form the seeded vaqti values carry, so checks on today's
     * totals hold whatever day the tests run.
     */
    static String bugun() {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    static String matn(Asosiy_oyna oyna, int id) {
        return ((TextView) oyna.findViewById(id)).getText().toString();
    }

    static int soni(String table) {
        return Integer.parseInt(bitta("SELECT COUNT(*) FROM " + table));
    }

    /**
     * Adds one local payment for region 1, dated today at 10:00 with the note izox. jonagan is
     * left to the column's default, so the sync tests can see it turn to 1.
     */
    static void tolov_qoshish(String dok_id, String summa) {
        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("1", dok_id, summa, "10:00:00 " + bugun(), "izox", "INSERT INTO " + Splash.tb_tolov
                + " (region_id, dokon_id, summa, vaqti, izox) VALUES (?, ?, ?, ?, ?)");
        Splash.Mal_uzish();
    }

    /**
     * The seeded rows make the counters read 1 open cart line, 2 closed orders and 1 payment.
     * Today's totals come from the shared_by_tl preferences and are shown grouped, for example
     * 37500 as "37 500" and 12500.5 as "12 500.5".
     */
    @Test
    public void dashboard_shows_name_counters_and_only_todays_totals() {
        kirgan("7", "1");
        tolov_qoshish("11", "1000");
        Splash.Mal_ulanish(app());
        // One row with saqlandi 0 counts as the cart; the three closed rows share only two
        // numbers, 1_D and 2_D, so the closed-order counter reads 2.
        for (String[] z : new String[][]{{"0", "0"}, {"1", "1_D"}, {"1", "1_D"}, {"1", "2_D"}}) {
            Splash.dbHelper.queryData(z[0], z[1], "INSERT INTO " + Splash.tb_zakaz + " (saqlandi, zakaz_raqam) VALUES (?, ?)");
        }
        Splash.Mal_uzish();
        app().getSharedPreferences(Splash.shared_by_tl, 0).edit().putString("tlv", "37500").putString("byrtm", "12500.5")
                .putString("vaqti", bugun() + " 09:00:00").commit();

        Asosiy_oyna oyna = asosiy("7", false).get();
        assertEquals("Алиев Вали", matn(oyna, R.id.txt_ism));
        assertEquals("1", matn(oyna, R.id.txt_korzina_soni));
        assertEquals("2", matn(oyna, R.id.txt_buyurtma_soni));
        assertEquals("1", matn(oyna, R.id.txt_tolov_soni));
        assertEquals("37 500", matn(oyna, R.id.txt_bugungi_tolov));
        assertEquals("12 500.5", matn(oyna, R.id.txt_bugungi_buyurtma));

        // Moving the stored time to an older day makes a freshly opened screen show 0 for today's
        // payments and ask for a refresh in txt_vaqti.
        app().getSharedPreferences(Splash.shared_by_tl, 0).edit().putString("vaqti", "01.01.2020 09:00:00").commit();
        Asosiy_oyna ertasi = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
        tugat();
        assertEquals("0", matn(ertasi, R.id.txt_bugungi_tolov));
        assertEquals("Янгиланг", matn(ertasi, R.id.txt_vaqti));
    }

    /**
     * A full sync posts the queued payment, marks it sent, and reloads goods, menus, regions,
     * shops and the user row from the server. A stopped server or no network must leave all of
     * these as they were.
     */
    @Test
    public void full_sync_sends_payments_and_reloads_the_tables() {
        kirgan("7", "1");
        tolov_qoshish("11", "50000");
        Asosiy_oyna oyna = asosiy("7", false).get();
        ha();
        tugat();

        assertEquals("1", bitta("SELECT jonagan FROM " + Splash.tb_tolov));
        assertEquals(1, server.payments.size());
        // Shop 11 owes 250000 before the sync; once the server takes the 50000 payment, the reload
        // brings back 250000 − 50000 = 200000.
        assertEquals(new BigDecimal("200000"), new BigDecimal(bitta("SELECT qarzi FROM " + Splash.tb_dokon + " WHERE dokon_id = '11'")));
        assertEquals(1, app().getSharedPreferences(Splash.zakaz_raqam_cons, 0).getInt("zakaz", 0));
        assertEquals(3, soni(Splash.tb_tovar));
        assertEquals(2, soni(Splash.tb_menu));
        assertEquals(2, soni(Splash.tb_region));
        assertEquals(3, soni(Splash.tb_dokon));
        assertEquals("Алиев Вали", bitta("SELECT fio FROM " + Splash.tb_konstanta));
        assertTrue(snackbarlar().contains("Муваффақиятли юкланди!"));
        snackbar_yopilsin();

        // the server can't be reached: the tables and the stored user stay
        server.stop();
        oyna.findViewById(R.id.btn_yangilash).performClick();
        ha();
        tugat();
        assertTrue(snackbarlar().contains("Юкланишда хатолик бўлди!"));
        assertEquals(3, soni(Splash.tb_tovar));
        assertEquals(2, soni(Splash.tb_menu));
        assertEquals(2, soni(Splash.tb_region));
        assertEquals(3, soni(Splash.tb_dokon));
        // holati stays 1, so a failed request does not block the user.
        assertEquals("1", bitta("SELECT holati FROM " + Splash.tb_konstanta));
        assertEquals("Алиев Вали", bitta("SELECT fio FROM " + Splash.tb_konstanta));
        snackbar_yopilsin();

        // With the active network cleared through the shadow, the screen reports a weak or missing
        // connection, and kontrlar keeps the 11:12:21 it had.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        oyna.findViewById(R.id.btn_yangilash).performClick();
        ha();
        tugat();
        assertTrue(snackbarlar().contains("Интернет билан алоқа паст ёки алоқа йўқ!"));
        assertEquals(3, soni(Splash.tb_tovar));
        assertEquals(3, soni(Splash.tb_dokon));
        assertEquals("Алиев Вали", bitta("SELECT fio FROM " + Splash.tb_konstanta));
        assertEquals("11:12:21", bitta("SELECT kontrlar FROM " + Splash.tb_konstanta));
    }

    /**
     * For user 8 the screen ends by storing holati 0, starting Dastur_blok and finishing itself.
     */
    @Test
    public void full_sync_of_a_user_blocked_on_the_server_ends_on_dastur_blok() {
        Asosiy_oyna oyna = asosiy("8", true).get();
        assertEquals(Dastur_blok.class.getName(), shadowOf(oyna).getNextStartedActivity().getComponent().getClassName());
        assertTrue(oyna.isFinishing());
        assertEquals("0", bitta("SELECT holati FROM " + Splash.tb_konstanta));
    }

    /**
     * An upload sync sends each order queued in tb_zakaz_jonatishga, drops the accepted ones from
     * the queue and keeps the refused one. Good 201 is deleted first and is still missing
     * afterwards, so the goods table is not reloaded by this path.
     */
    @Test
    public void upload_sync_sends_queued_orders_and_keeps_the_tables() {
        Asosiy_oyna oyna = asosiy("7", true).get();
        app().getSharedPreferences(Splash.zakaz_raqam_cons, 0).edit().clear().commit();
        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("DELETE FROM " + Splash.tb_tovar + " WHERE tovar_id = '201'");
        // Two closed lines of order 1_D give 2 × 12500 + 1 × 9000 = 34000, the total the server
        // must record.
        Splash.dbHelper.queryData("1_D", "1_D", "INSERT INTO " + Splash.tb_zakaz + " (saqlandi, zakaz_raqam, dokon_id, tovar_id, soni, narxi) VALUES (1, ?, '11', '101', '2', '12500'), (1, ?, '11', '102', '1', '9000')");
        // zakaz_txt starts with ^-separated header fields that begin with the order number, the
        // user id and the shop id. After ~ comes one tovar_id^count^price item per @.
        Splash.dbHelper.queryData("1", "1_D", "11", "1_D^7^11^1^0.0^0.0~101^2^12500@102^1^9000@", "INSERT INTO " + Splash.tb_zakaz_jonatishga
                + " (zakaz_id, zakaz_raqam, dok_id, zakaz_txt) VALUES (?, ?, ?, ?)");
        // the server refuses an order for a shop it doesn't know
        Splash.dbHelper.queryData("2", "2_D", "99", "2_D^7^99^1^0.0^0.0~101^1^12500@", "INSERT INTO " + Splash.tb_zakaz_jonatishga
                + " (zakaz_id, zakaz_raqam, dok_id, zakaz_txt) VALUES (?, ?, ?, ?)");
        Splash.Mal_uzish();

        oyna.findViewById(R.id.btn_jonatish).performClick();
        ha();
        tugat();
        assertEquals(new BigDecimal("34000"), server.orders.get("1_D").summa);
        // MIN(jonagan) of 1 means every line of 1_D is now marked sent.
        assertEquals("1", bitta("SELECT MIN(jonagan) FROM " + Splash.tb_zakaz));
        // Only the refused 2_D stays in the queue.
        assertEquals("2_D", bitta("SELECT group_concat(zakaz_raqam) FROM " + Splash.tb_zakaz_jonatishga));
        assertEquals(1, app().getSharedPreferences(Splash.zakaz_raqam_cons, 0).getInt("zakaz", 0));
        assertEquals(2, soni(Splash.tb_tovar));
        assertEquals("250000", bitta("SELECT qarzi FROM " + Splash.tb_dokon + " WHERE dokon_id = '11'"));
        assertEquals("1:2", bitta("SELECT regionlar FROM " + Splash.tb_konstanta));

        snackbar_yopilsin();
        server.stop();
        oyna.findViewById(R.id.btn_jonatish).performClick();
        ha();
        tugat();
        assertTrue(snackbarlar().contains("Юкланишда хатолик бўлди!"));
        // With the server stopped, regionlar and holati keep the values the first upload left.
        assertEquals("1:2", bitta("SELECT regionlar FROM " + Splash.tb_konstanta));
        assertEquals("1", bitta("SELECT holati FROM " + Splash.tb_konstanta));
    }

    /**
     * btn_pul_olish fetches today's totals, shows them and stores them with today's time. A second
     * screen opened the same day shows them again without a request.
     */
    @Test
    public void todays_totals_come_from_the_server_and_stay_for_today() {
        // The 1500000 payment is posted straight to in_tlv.php, so only the server knows it; the
        // space in vaqti goes as %20.
        Reg_oyna.httpGet(Splash.getBaseUrl() + "in_tlv.php?us_id=7&reg_id=1&dok_id=11&summa=1500000&vaqti=10:00:00%20" + bugun() + "&izox=");
        Asosiy_oyna oyna = asosiy("7", false).get();
        oyna.findViewById(R.id.btn_pul_olish).performClick();
        ha();
        tugat();
        assertEquals("1 500 000", matn(oyna, R.id.txt_bugungi_tolov));
        assertEquals("0", matn(oyna, R.id.txt_bugungi_buyurtma));
        assertTrue(matn(oyna, R.id.txt_vaqti).startsWith(bugun()));

        Asosiy_oyna keyin = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
        tugat();
        assertEquals("1 500 000", matn(keyin, R.id.txt_bugungi_tolov));
    }

    /**
     * The payment dialog refuses to save without a shop or with a zero amount. It filters shops by
     * name, refreshes the chosen shop's debt from the server, and stores the payment locally until
     * the next full sync sends it.
     */
    @Test
    public void payment_is_checked_stored_and_sent_by_the_next_sync() {
        Asosiy_oyna oyna = asosiy("7", true).get();
        oyna.findViewById(R.id.btn_tolov).performClick();
        Dialog tolov = ShadowDialog.getLatestDialog();
        tolov.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Илтимос регион ва дўкон номини танланг!"));

        tolov.findViewById(R.id.combo_dokon).performClick();
        ListView dokonlar = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(3, dokonlar.getAdapter().getCount());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_search)).setText("нур");
        // The count is polled with kut instead of being read right after setText. Lowercase нур
        // here and uppercase НУР in the order test both narrow the list to one shop.
        kut(() -> dokonlar.getAdapter().getCount() == 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_search)).setText("бара");
        kut(() -> dokonlar.getAdapter().getCount() == 1 && ((Press_royh_list) dokonlar.getAdapter().getItem(0)).getId().equals("11"));
        dokonlar.performItemClick(null, 0, 0);
        // Picking shop 11 shows its stored debt of 250000, grouped.
        assertEquals("250 000", ((TextView) tolov.findViewById(R.id.txt_qarzi)).getText().toString());

        // Another user's 20000 payment for shop 11 reaches only the server. btn_update brings it
        // in: 250000 − 20000 = 230000 is shown, stamped with today's date and written to the shops
        // table.
        Reg_oyna.httpGet(Splash.getBaseUrl() + "in_tlv.php?us_id=9&reg_id=1&dok_id=11&summa=20000&vaqti=&izox=");
        tolov.findViewById(R.id.btn_update).performClick();
        ha();
        tugat();
        assertEquals("230 000", ((TextView) tolov.findViewById(R.id.txt_qarzi)).getText().toString());
        assertTrue(((TextView) tolov.findViewById(R.id.txt_qoldiq_vaqti)).getText().toString().startsWith(bugun()));
        assertEquals("230000", bitta("SELECT qarzi FROM " + Splash.tb_dokon + " WHERE dokon_id = '11'"));

        snackbar_yopilsin();
        EditText summa = tolov.findViewById(R.id.edt_summa);
        summa.setText("0");
        tolov.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Илтимос сумма киритинг!"));

        // The field shows the digits grouped while typing, yet the stored summa is the plain
        // 150000.
        summa.setText("150000");
        assertEquals("150 000", summa.getText().toString());
        ((EditText) tolov.findViewById(R.id.edt_izox)).setText("нақд");
        tolov.findViewById(R.id.btn_saqlash).performClick();
        tugat();
        assertEquals("150000", bitta("SELECT summa FROM " + Splash.tb_tolov));
        assertEquals("нақд", bitta("SELECT izox FROM " + Splash.tb_tolov));
        assertTrue(bitta("SELECT vaqti FROM " + Splash.tb_tolov).endsWith(bugun()));
        assertEquals("1", matn(oyna, R.id.txt_tolov_soni));

        oyna.findViewById(R.id.btn_yangilash).performClick();
        ha();
        tugat();
        // The full sync sends the stored 150000: 230000 − 150000 = 80000 comes back as shop 11's
        // debt.
        assertEquals(new BigDecimal("80000"), new BigDecimal(bitta("SELECT qarzi FROM " + Splash.tb_dokon + " WHERE dokon_id = '11'")));
    }

    /**
     * The first back press only shows a hint. After 900 ms, past the 800 ms window, the next press
     * counts as a first press again, and a quick second press finishes the screen.
     */
    @Test
    public void back_leaves_only_on_a_second_press_within_800_ms() {
        Asosiy_oyna oyna = asosiy("7", false).get();
        oyna.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Илтимос чиқиш учун икки марта ортга тугмасини босинг!"));
        assertFalse(oyna.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        oyna.onBackPressed();
        assertFalse(oyna.isFinishing());
        oyna.onBackPressed();
        assertTrue(oyna.isFinishing());
    }
}
