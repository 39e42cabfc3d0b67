/*
 * Follows an order from picking a shop, through the goods lists and the cart, to closing and
 * sending it under Robolectric. After each step the tests check the rows in the order tables and
 * the preferences. The helpers here set the shop in shared_buyurtma, save a good through its item
 * dialog, reload a list twice over and open the cart tab. The server field from Sinov supplies
 * stock and records sent orders.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Buyurtma.Barcha_tovarlar;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.Buyurtma.Tovar_list;
import com.valmera.andijon_blis.Buyurtma.Tovarlar_royhat;
import com.valmera.andijon_blis.Korzina.Korzina_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Orders: start one for a shop, pick goods, the cart, close the order and send it. */
public class BuyurtmaTest extends Sinov {

    /**
     * The list inside the most recently shown dialog, such as the region and shop pickers.
     */
    static ListView royhat() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    /**
     * Writes the shop and region 1 into shared_buyurtma, where the start dialog saves its choice,
     * so a test can open Tab_layout directly.
     */
    static void dokon_tanlash(String dok_id, String dok_nomi) {
        app().getSharedPreferences(Splash.shared_buyurtma, 0).edit().putString("dok_id", dok_id).putString("dok_nomi", dok_nomi)
                .putString("reg_id", "1").putString("reg_nomi", "Андижон шаҳар").commit();
    }

    /** Opens the item dialog of the row-th good and saves soni pieces at the shown price. */
    static Dialog tovar_saqlash(ListView listView, int row, String soni) {
        listView.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_miqdor_soni)).setText(soni);
        dialog.findViewById(R.id.btn_saqlash).performClick();
        tugat();
        return dialog;
    }

    /** Two overlapping reloads: the ListView's rows change only with its adapter's notice, and none doubles. */
    static void qayta_yuklash(ActivityController<?> oyna, ListView listView) {
        int soni = listView.getCount();
        oyna.pause().resume().pause().resume();
        // This check runs before tugat, so pending loads must not have cleared the adapter; the
        // next check shows they did not add rows.
        assertEquals(soni, listView.getAdapter().getCount());
        tugat();
        assertEquals(soni, listView.getAdapter().getCount());
    }

    /**
     * Text of the second tab, which carries the cart's line count, for example "Саватча (1)".
     */
    static String tab_matni(Activity tab) {
        return ((TabLayout) tab.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString();
    }

    /**
     * Saving with nothing chosen is refused. Picking region 1, then NUR among its two shops, then
     * transfer pricing stores shop 12, the region name and chek perech, and opens Tab_layout.
     * Later, an open cart line for shop 11 makes the same button skip the dialog and resume that
     * shop.
     */
    @Test
    public void start_an_order_picks_an_allowed_shop_or_resumes_the_open_cart() {
        Asosiy_oyna oyna = asosiy("7", true).get();
        oyna.findViewById(R.id.btn_buyurtma).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Илтимос регион ва дўкон номини танланг!"));

        dialog.findViewById(R.id.combo_region).performClick();
        // Two regions, and the first holds two of the three shops.
        assertEquals(2, royhat().getAdapter().getCount());
        royhat().performItemClick(null, 0, 0);
        dialog.findViewById(R.id.combo_dokon).performClick();
        ListView dokonlar = royhat();
        assertEquals(2, dokonlar.getAdapter().getCount());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_search)).setText("НУР");
        kut(() -> dokonlar.getAdapter().getCount() == 1);
        dokonlar.performItemClick(null, 0, 0);
        ((RadioButton) dialog.findViewById(R.id.radio_perech)).setChecked(true);
        dialog.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(Tab_layout.class.getName(), keyingi(oyna));
        assertEquals("12", app().getSharedPreferences(Splash.shared_buyurtma, 0).getString("dok_id", ""));
        assertEquals("Андижон шаҳар", app().getSharedPreferences(Splash.shared_buyurtma, 0).getString("reg_nomi", ""));
        // The price choice is kept as chek perech in naqtperech, which later decides how items are
        // priced.
        assertEquals("perech", app().getSharedPreferences("naqtperech", 0).getString("chek", ""));

        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi) VALUES ('1', '11', 'Барака савдо')");
        Splash.Mal_uzish();
        oyna.findViewById(R.id.btn_buyurtma).performClick();
        assertEquals(Tab_layout.class.getName(), keyingi(oyna));
        assertEquals("11", app().getSharedPreferences(Splash.shared_buyurtma, 0).getString("dok_id", ""));
    }

    /**
     * Menu 1 lists two goods. The item dialog multiplies count by price, turns blocks into pieces,
     * refuses 0 and counts above the stock, and then saves a cart line.
     */
    @Test
    public void goods_of_a_group_are_checked_and_stored_in_the_cart() {
        asosiy("7", true);
        dokon_tanlash("11", "Барака савдо");
        ActivityController<Tab_layout> tab = Robolectric.buildActivity(Tab_layout.class).setup();
        tugat();
        assertEquals("Барака савдо", ((TextView) tab.get().findViewById(R.id.txt_dokon)).getText().toString());
        ListView menular = (ListView) tab.get().getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(3, menular.getCount());
        menular.performItemClick(null, 0, 0);
        assertEquals(Tovarlar_royhat.class.getName(), keyingi(tab.get()));
        assertEquals("1", app().getSharedPreferences(Splash.shared_tvr_mn, 0).getString("id", ""));

        ActivityController<Tovarlar_royhat> royhat = Robolectric.buildActivity(Tovarlar_royhat.class).setup();
        Tovarlar_royhat tovarlar = royhat.get();
        tugat();
        ListView listView = tovarlar.findViewById(R.id.listView);
        assertEquals(2, listView.getCount());
        qayta_yuklash(royhat, listView);
        listView.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_miqdor_soni)).setText("3");
        // 3 × 12500 = 37500, shown grouped.
        assertEquals("37 500", ((TextView) dialog.findViewById(R.id.txt_summa)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_miqdor_blok)).setText("2");
        // Entering 2 blocks sets the piece count to 12.0, so one block of this good holds 6
        // pieces.
        assertEquals("12.0", ((EditText) dialog.findViewById(R.id.edt_miqdor_soni)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_miqdor_soni)).setText("0");
        dialog.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Илтимос товар миқдорини киритинг!"));
        snackbar_yopilsin();
        ((EditText) dialog.findViewById(R.id.edt_miqdor_soni)).setText("201");
        dialog.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Товар миқдорини остаткадан кўп киритдингиз!"));
        assertEquals("0", bitta("SELECT COUNT(*) FROM " + Splash.tb_zakaz));

        tovar_saqlash(listView, 0, "3");
        // The line holds shop 11, region 1, good 101, 3.0 pieces at 12500.0, qaysi 0 because no
        // transfer price was chosen, and summa 37500.
        assertEquals("11|1|101|3.0|12500.0|0|37500", bitta("SELECT dokon_id || '|' || region_id || '|' || tovar_id || '|' || soni || '|' || narxi"
                + " || '|' || qaysi || '|' || summa FROM " + Splash.tb_zakaz));
        // The tab label is read after a pause and resume so that it reflects the new line.
        tab.pause().resume();
        assertEquals("Саватча (1)", tab_matni(tab.get()));

        ActivityController<Barcha_tovarlar> barcha = Robolectric.buildActivity(Barcha_tovarlar.class).setup();
        Barcha_tovarlar barchasi = barcha.get();
        tugat();
        ListView hammasi = barchasi.findViewById(R.id.listView);
        // The all-goods list shows the goods of every menu: three.
        assertEquals(3, hammasi.getCount());
        qayta_yuklash(barcha, hammasi);
        ((EditText) barchasi.findViewById(R.id.edt_qidirish)).setText("шокол");
        kut(() -> hammasi.getAdapter().getCount() == 1);
        tovar_saqlash(hammasi, 0, "10");
        // 10 × 5000 = 50000 for good 201, saved as the second row.
        assertEquals("201|50000", bitta("SELECT tovar_id || '|' || summa FROM " + Splash.tb_zakaz + " WHERE Id = 2"));
    }

    /**
     * With chek perech, good 101 takes its transfer price of 13000 and qaysi 1. Good 102, whose
     * prices were blanked, saves 0.0 from both lists and again when saved from the cart.
     */
    @Test
    public void an_item_takes_the_remembered_transfer_price_and_its_own_empty_price_as_0() {
        asosiy("7", true);
        dokon_tanlash("11", "Барака савдо");
        app().getSharedPreferences("naqtperech", 0).edit().putString("chek", "perech").commit();
        app().getSharedPreferences(Splash.shared_tvr_mn, 0).edit().putString("id", "1").commit();
        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("UPDATE " + Splash.tb_tovar + " SET narxi_naqd = '', narxi_per = '' WHERE tovar_id = '102'");
        Splash.Mal_uzish();
        String qatorlar = "SELECT group_concat(tovar_id || '|' || narxi || '|' || qaysi, ' ') FROM " + Splash.tb_zakaz;

        Tovarlar_royhat tovarlar = Robolectric.setupActivity(Tovarlar_royhat.class);
        tugat();
        tovar_saqlash(tovarlar.findViewById(R.id.listView), 0, "1");
        tovar_saqlash(tovarlar.findViewById(R.id.listView), 1, "2");
        assertEquals("101|13000.0|1 102|0.0|1", bitta(qatorlar));

        Barcha_tovarlar barchasi = Robolectric.setupActivity(Barcha_tovarlar.class);
        tugat();
        tovar_saqlash(barchasi.findViewById(R.id.listView), 0, "1");
        tovar_saqlash(barchasi.findViewById(R.id.listView), 1, "2");
        // Saving from the all-goods list adds new rows instead of merging with equal goods, so
        // there are now four rows.
        assertEquals("101|13000.0|1 102|0.0|1 101|13000.0|1 102|0.0|1", bitta(qatorlar));

        // the cart's edit dialog: 101 opened and left, then 102 saved
        ListView savat = savatcha(Robolectric.buildActivity(Tab_layout.class).setup()).getView().findViewById(R.id.listView);
        savat.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_chiqish).performClick();
        savat.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_saqlash).performClick();
        tugat();
        assertEquals("0.0", bitta("SELECT narxi FROM " + Splash.tb_zakaz + " WHERE Id = 2"));
    }

    /**
     * With both cash and transfer rights set to 0, the first item click is refused with a
     * snackbar.
     */
    @Test
    public void a_user_with_no_sale_rights_is_refused() {
        asosiy("9", true);
        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("UPDATE " + Splash.tb_konstanta + " SET naqd = '0', perech = '0'");
        Splash.Mal_uzish();
        dokon_tanlash("12", "Нур маркет");
        app().getSharedPreferences(Splash.shared_tvr_mn, 0).edit().putString("id", "1").commit();
        Tovarlar_royhat tovarlar = Robolectric.setupActivity(Tovarlar_royhat.class);
        tugat();
        ((ListView) tovarlar.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Хозирда сизнинг товар сотиш хуқуқингиз йўқ!"));
    }

    /**
     * Another user's order of 50 × 101 and 20 × 201 goes straight to the server and lowers its
     * stock. btn_update shows 200 − 50 = 150, stamps it with today's date and stores it; in the
     * all-goods list, 201 then reads 300 − 20 = 280.
     */
    @Test
    public void stock_refresh_shows_and_stores_the_servers_stock() {
        asosiy("7", true);
        // %5E and %40 are the URL encodings of ^ and @, so the query carries an order in zakaz_txt
        // form.
        Reg_oyna_orqali("in_zakaz.php?malumot=5_X%5E9%5E12%5E1%5E0%5E0~101%5E50%5E12500%40201%5E20%5E5000%40");
        app().getSharedPreferences(Splash.shared_tvr_mn, 0).edit().putString("id", "1").commit();
        Tovarlar_royhat tovarlar = Robolectric.setupActivity(Tovarlar_royhat.class);
        tugat();
        ((ListView) tovarlar.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("200", ((TextView) dialog.findViewById(R.id.txt_qoldiq)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        ha();
        tugat();
        assertEquals("150", ((TextView) dialog.findViewById(R.id.txt_qoldiq)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt_qoldiq_vaqti)).getText().toString().startsWith(AsosiyTest.bugun()));
        assertEquals("150", bitta("SELECT qoldiq FROM " + Splash.tb_tovar + " WHERE tovar_id = '101'"));

        Barcha_tovarlar barchasi = Robolectric.setupActivity(Barcha_tovarlar.class);
        tugat();
        ListView hammasi = barchasi.findViewById(R.id.listView);
        ((EditText) barchasi.findViewById(R.id.edt_qidirish)).setText("шокол");
        kut(() -> hammasi.getAdapter().getCount() == 1);
        hammasi.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        ha();
        tugat();
        assertEquals("280", ((Tovar_list) hammasi.getAdapter().getItem(0)).getQoldiq());
    }

    static void Reg_oyna_orqali(String sorov) {
        com.valmera.andijon_blis.Reg.Reg_oyna.httpGet(Splash.getBaseUrl() + sorov);
    }

    /**
     * Moves the pager to the cart page, lets the main looper and tugat run, and returns the
     * attached Korzina_oyna. The test fails if no such fragment exists.
     */
    Korzina_oyna savatcha(ActivityController<Tab_layout> tab) {
        ((androidx.viewpager.widget.ViewPager) tab.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tugat();
        for (androidx.fragment.app.Fragment f : tab.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof Korzina_oyna) return (Korzina_oyna) f;
        }
        throw new AssertionError("savatcha yo'q");
    }

    /**
     * Two lines give 2 × 12500 + 1 × 9000 = 34000. Changing 101 to 4 pieces at the 13000 transfer
     * price gives 52000, and the cart total becomes 52000 + 9000 = 61000. Deleting 102 after
     * confirming leaves 52000 and a tab count of 1.
     */
    @Test
    public void cart_lines_are_changed_and_deleted() {
        asosiy("7", true);
        dokon_tanlash("11", "Барака савдо");
        app().getSharedPreferences(Splash.shared_tvr_mn, 0).edit().putString("id", "1").commit();
        Tovarlar_royhat tovarlar = Robolectric.setupActivity(Tovarlar_royhat.class);
        tugat();
        tovar_saqlash(tovarlar.findViewById(R.id.listView), 0, "2");
        tovar_saqlash(tovarlar.findViewById(R.id.listView), 1, "1");

        ActivityController<Tab_layout> tab = Robolectric.buildActivity(Tab_layout.class).setup();
        View korzina = savatcha(tab).getView();
        ListView qatorlar = korzina.findViewById(R.id.listView);
        assertEquals(2, qatorlar.getCount());
        assertEquals("34 000", ((TextView) korzina.findViewById(R.id.txt_summa)).getText().toString());
        qayta_yuklash(tab, qatorlar);
        assertEquals("34 000", ((TextView) korzina.findViewById(R.id.txt_summa)).getText().toString());

        qatorlar.performItemClick(null, 0, 0);
        // The line menu's first item opens the edit dialog; the second, used below, deletes after
        // a positive confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog ozgartirish = ShadowDialog.getLatestDialog();
        ((EditText) ozgartirish.findViewById(R.id.edt_miqdor_soni)).setText("4");
        ((RadioButton) ozgartirish.findViewById(R.id.radio_per)).setChecked(true);
        ozgartirish.findViewById(R.id.btn_saqlash).performClick();
        tugat();
        assertEquals("4.0|13000.0|1|52000", bitta("SELECT soni || '|' || narxi || '|' || qaysi || '|' || summa FROM " + Splash.tb_zakaz + " WHERE tovar_id = '101'"));
        assertEquals("61 000", ((TextView) korzina.findViewById(R.id.txt_summa)).getText().toString());

        qatorlar.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tugat();
        assertEquals(1, qatorlar.getCount());
        assertEquals("52 000", ((TextView) korzina.findViewById(R.id.txt_summa)).getText().toString());
        assertEquals("Саватча (1)", tab_matni(tab.get()));
    }

    /**
     * Closing an empty cart is refused. Closing again queues only shop 11's line: zakaz_txt
     * carries 1_D, user 7, shop 11, the location 40.78, 72.35 and 101^4.0^12500.0. Shop 12's line
     * stays open, and the counter rises to 2. The next sync sends 4 × 12500 = 50000, and the
     * reload brings stock to 200 − 4 = 196 and debt to 250000 + 50000 = 300000.
     */
    @Test
    public void closing_the_order_queues_it_and_the_next_sync_sends_it() {
        ActivityController<Asosiy_oyna> asosiy = asosiy("7", true);
        // The main screen is paused before the order and resumed after it, which refreshes the
        // closed-order count to 1.
        asosiy.pause();
        Location joy = new Location(LocationManager.GPS_PROVIDER);
        joy.setLatitude(40.78);
        joy.setLongitude(72.35);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(joy);
        dokon_tanlash("11", "Барака савдо");
        ActivityController<Tab_layout> tab = Robolectric.buildActivity(Tab_layout.class).setup();
        savatcha(tab).getView().findViewById(R.id.btn_tugatish).performClick();
        ha();
        assertTrue(snackbarlar().contains("Хозирда буюртма товарлар йўқ!"));

        app().getSharedPreferences(Splash.shared_tvr_mn, 0).edit().putString("id", "1").commit();
        Tovarlar_royhat tovarlar = Robolectric.setupActivity(Tovarlar_royhat.class);
        tugat();
        tovar_saqlash(tovarlar.findViewById(R.id.listView), 0, "4");
        Splash.Mal_ulanish(app());
        Splash.dbHelper.queryData("INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi, tovar_id, soni, narxi) VALUES ('1', '12', 'Нур маркет', '102', '1', '9000')");
        Splash.Mal_uzish();
        tab.pause().resume();
        Korzina_oyna korzina = savatcha(tab);
        korzina.getView().findViewById(R.id.btn_tugatish).performClick();
        ha();
        assertTrue(tab.get().isFinishing());
        assertEquals("1_D^7^11^2^40.78^72.35~101^4.0^12500.0@", bitta("SELECT zakaz_txt FROM " + Splash.tb_zakaz_jonatishga));
        assertEquals("1|1_D", bitta("SELECT saqlandi || '|' || zakaz_raqam FROM " + Splash.tb_zakaz));
        assertEquals("0|0", bitta("SELECT saqlandi || '|' || zakaz_raqam FROM " + Splash.tb_zakaz + " WHERE dokon_id = '12'"));
        assertEquals(2, app().getSharedPreferences(Splash.zakaz_raqam_cons, 0).getInt("zakaz", 0));
        asosiy.resume();
        tugat();
        assertEquals("1", ((TextView) asosiy.get().findViewById(R.id.txt_buyurtma_soni)).getText().toString());

        asosiy.get().findViewById(R.id.btn_yangilash).performClick();
        ha();
        tugat();
        assertEquals(0, new BigDecimal("50000").compareTo(server.orders.get("1_D").summa));
        assertEquals("196", bitta("SELECT qoldiq FROM " + Splash.tb_tovar + " WHERE tovar_id = '101'"));
        assertEquals("300000", bitta("SELECT qarzi FROM " + Splash.tb_dokon + " WHERE dokon_id = '11'"));
        assertEquals("1", bitta("SELECT jonagan FROM " + Splash.tb_zakaz));
    }
}
