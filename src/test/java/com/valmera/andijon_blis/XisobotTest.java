/*
 * Robolectric tests of the report, clients, payment history, order history and settings screens
 * reached from Asosiy_oyna, each starting from user 7 signed in by asosiy with sync accepted. Test
 * data reaches the CompanyServer through Reg_oyna.httpGet calls to its php names, or is written
 * straight into the app's tables. Each screen's output is read back as ListView row texts,
 * Snackbar and Toast texts, or the HTML a WebView loaded. qatorlar, ekran and yozish flatten a
 * screen into plain strings so that whole rows can be compared.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Mijozlar.MijozlarRoyhati;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Sozlama.Sozlama_oyna;
import com.valmera.andijon_blis.Tarix.Buyurtma_tarix_royh;
import com.valmera.andijon_blis.Tarix.Tolov_tarix_oyna;
import com.valmera.andijon_blis.Xisobot.Xisobot_Web.XisobotFragment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/** The reconciliation report, the clients, the payment and order history and the settings. */
public class XisobotTest extends Sinov {

    /** The texts of the rows a ListView shows. */
    static List<String> qatorlar(ListView listView) {
        // Each row is built from the adapter with no recycled view, and its texts are joined depth
        // first, each followed by a space; that is why expected rows end with a space.
        List<String> qatorlar = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            StringBuilder matn = new StringBuilder();
            yozish(listView.getAdapter().getView(i, null, listView), matn);
            qatorlar.add(matn.toString());
        }
        return qatorlar;
    }

    /** The ListView of a screen that shows only that. */
    static ListView ekran(Class<? extends Activity> oyna) {
        // The first child of the content frame must itself be the ListView, or the cast fails.
        return (ListView) ((ViewGroup) Robolectric.setupActivity(oyna).findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void yozish(View view, StringBuilder matn) {
        // Any TextView, buttons and edit fields included, adds its text; the recursion descends
        // only into ViewGroups.
        if (view instanceof TextView) matn.append(((TextView) view).getText()).append(" ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) yozish(((ViewGroup) view).getChildAt(i), matn);
        }
    }

    @Test
    public void reconciliation_report_shows_the_servers_records_for_the_shop() throws Exception {
        // A 40000 payment for shop 11, dated today, is sent before sign-in so the server has it
        // when the report is built; the server reads the date from character 9 of vaqti, after the
        // time and the space.
        Reg_oyna.httpGet(Splash.getBaseUrl() + "in_tlv.php?us_id=7&reg_id=1&dok_id=11&summa=40000&vaqti=10:00:00%20" + AsosiyTest.bugun() + "&izox=");
        // Order 3_D for user 7 and shop 11 has one line: good 201, quantity 2 at 5000, so the
        // server totals it at 2 × 5000 = 10000, as the report later shows.
        Reg_oyna.httpGet(Splash.getBaseUrl() + "in_zakaz.php?malumot=3_D%5E7%5E11%5E1%5E0%5E0~201%5E2%5E5000%40");
        Asosiy_oyna oyna = asosiy("7", true).get();
        oyna.findViewById(R.id.btn_xisobot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(AsosiyTest.bugun(), ((TextView) dialog.findViewById(R.id.txt_sana)).getText().toString());
        assertEquals(AsosiyTest.bugun(), ((TextView) dialog.findViewById(R.id.txt_sana2)).getText().toString());
        dialog.findViewById(R.id.btn_xis_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no shop chosen, saving is expected to be refused with a Snackbar.
        assertTrue(snackbarlar().contains("Илтимос регион ва дўкон номини танланг!"));

        dialog.findViewById(R.id.combo_dokon).performClick();
        ListView dokonlar = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Three shops are expected in the picker; the first one, picked next, is Барака савдо, the
        // shop the report is about.
        assertEquals(3, dokonlar.getAdapter().getCount());
        dokonlar.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.txt_sana2).performClick();
        Calendar kecha = Calendar.getInstance();
        kecha.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog sana2 = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end date set to yesterday falls before the start date, which is today, so saving is
        // expected to be refused with a Toast.
        sana2.updateDate(kecha.get(Calendar.YEAR), kecha.get(Calendar.MONTH), kecha.get(Calendar.DAY_OF_MONTH));
        sana2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_xis_saqlash).performClick();
        assertEquals("Илтимос саналарни тўғри танланг!", ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.txt_sana2)).setText(AsosiyTest.bugun());
        dialog.findViewById(R.id.btn_xis_saqlash).performClick();
        // Robolectric records the started activity but does not launch it, so XisobotFragment is
        // set up by hand next.
        assertEquals(XisobotFragment.class.getName(), keyingi(oyna));
        XisobotFragment xisobot = Robolectric.setupActivity(XisobotFragment.class);
        // tugat lets the report's request and polling tasks finish before the WebView content is
        // read.
        tugat();
        String html = shadowOf((WebView) xisobot.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Акт сверка: Барака савдо"));
        // Opening balance 250000 counts only days before today; order 3_D adds 10000 and the
        // payment takes 40000, so 250000 + 10000 − 40000 = 220000 is expected at the end.
        assertTrue(html, html.contains("<td>Бошланғич қолдиқ</td><td>250000</td>"));
        assertTrue(html, html.contains("Буюртма № 3_D</td><td>10000"));
        assertTrue(html, html.contains("<td>Тўлов</td><td>-40000"));
        assertTrue(html, html.contains("<td>Охирги қолдиқ</td><td>220000</td>"));

        // a first poll that fails with an HTTP error is asked again, not shown as a blank report
        server.stop();
        AtomicInteger sorovlar = new AtomicInteger();
        // A second HTTPS server takes the freed port: in_svl always answers question id 1, and
        // gt_jvb fails with 500 only on its first call, then returns the report body.
        HttpsServer bir_xato = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        bir_xato.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        bir_xato.createContext("/", almashuv -> {
            String nomi = almashuv.getRequestURI().getPath();
            byte[] javob = (nomi.endsWith("in_svl.php") ? "1" : "<p>hisobot</p>").getBytes(StandardCharsets.UTF_8);
            // Because && short-circuits, only gt_jvb calls bump the counter, so no other path can
            // use up the single failure.
            almashuv.sendResponseHeaders(nomi.endsWith("gt_jvb.php") && sorovlar.incrementAndGet() == 1 ? 500 : 200, javob.length);
            almashuv.getResponseBody().write(javob);
            almashuv.close();
        });
        bir_xato.start();
        try {
            XisobotFragment qayta = Robolectric.setupActivity(XisobotFragment.class);
            tugat();
            assertEquals("<p>hisobot</p>", shadowOf((WebView) qayta.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        } finally {
            // Stopped in finally so the port is freed even when the assertion fails.
            bir_xato.stop(0);
        }
    }

    @Test
    public void clients_are_the_allowed_shops_and_the_search_narrows_them() {
        asosiy("7", true).get().findViewById(R.id.btn_mijozlar).performClick();
        MijozlarRoyhati mijozlar = Robolectric.setupActivity(MijozlarRoyhati.class);
        ListView listView = mijozlar.findViewById(R.id.listView);
        // Three shops are expected for user 7; the first is Барака савдо, with its 250000 debt
        // grouped as 250 000.
        assertEquals(3, listView.getAdapter().getCount());
        String baraka = qatorlar(listView).get(0);
        assertTrue(baraka, baraka.startsWith("Барака савдо Регион: Андижон шаҳар\nҚарзи: 250 000 (" + AsosiyTest.bugun()));
        assertTrue(baraka, baraka.endsWith("Манзил: Навоий кўчаси 5\nТелефон: 998901112233\nЯТТ: Каримов Акмал "));
        ((EditText) mijozlar.findViewById(R.id.edt_search)).setText("асака");
        // The search narrows the list asynchronously, so kut polls until one row remains; the
        // lowercase query is expected to match Асака.
        kut(() -> listView.getAdapter().getCount() == 1);
        assertTrue(qatorlar(listView).get(0).startsWith("Асака савдо Регион: Асака"));
    }

    @Test
    public void payment_history_lists_payments_with_their_sent_state() {
        Asosiy_oyna oyna = asosiy("7", true).get();
        oyna.findViewById(R.id.btn_tolov_tarix).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no payments yet, the history button is expected only to show a Snackbar.
        assertTrue(snackbarlar().contains("Хозирда тўловлар йўқ!"));

        AsosiyTest.tolov_qoshish("11", "50000");
        // The first payment is sent by btn_yangilash once ha confirms, so it is listed as sent;
        // the second, added afterwards, stays unsent.
        oyna.findViewById(R.id.btn_yangilash).performClick();
        ha();
        tugat();
        AsosiyTest.tolov_qoshish("12", "7000");
        Asosiy_oyna.get_kor_soni(oyna);
        oyna.findViewById(R.id.btn_tolov_tarix).performClick();
        assertEquals(Tolov_tarix_oyna.class.getName(), keyingi(oyna));
        List<String> tolovlar = qatorlar(ekran(Tolov_tarix_oyna.class));
        // The unsent 7 000 payment is expected first and the sent 50 000 one second, both with
        // amounts grouped by threes.
        assertEquals("Нур маркет 7 000 сўм, 10:00:00 " + AsosiyTest.bugun() + "\nizox\nЖўнатилмаган ", tolovlar.get(0));
        assertEquals("Барака савдо 50 000 сўм, 10:00:00 " + AsosiyTest.bugun() + "\nizox\nЖўнатилган ", tolovlar.get(1));
    }

    @Test
    public void order_history_shows_one_row_per_closed_order() {
        Asosiy_oyna oyna = asosiy("7", true).get();
        oyna.findViewById(R.id.btn_buyurtma_tarix).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbarlar().contains("Хозирда буюртмалар йўқ!"));

        Splash.Mal_ulanish(app());
        // Four rows: two lines of closed order 1_D, one line of closed order 2_D, and one with
        // saqlandi 0 that is expected not to be listed.
        Splash.dbHelper.queryData("INSERT INTO " + Splash.tb_zakaz + " (dok_nomi, saqlandi, zakaz_raqam, summa, vaqti, jonagan) VALUES "
                + "('Барака савдо', 1, '1_D', '25000', '10:00:00 15.12.2026', 1), ('Барака савдо', 1, '1_D', '1500.5', '10:01:00 15.12.2026', 1), "
                + "('Нур маркет', 1, '2_D', '9000', '11:00:00 15.12.2026', 0), ('Нур маркет', 0, '0', '5000', '12:00:00 15.12.2026', 0)");
        Splash.Mal_uzish();
        Asosiy_oyna.get_kor_soni(oyna);
        oyna.findViewById(R.id.btn_buyurtma_tarix).performClick();
        assertEquals(Buyurtma_tarix_royh.class.getName(), keyingi(oyna));
        List<String> buyurtmalar = qatorlar(ekran(Buyurtma_tarix_royh.class));
        assertEquals(2, buyurtmalar.size());
        assertEquals("№ 2_D, Нур маркет 1 та товар, 9 000 сўм\n11:00:00 15.12.2026\nЖўнатилмаган ", buyurtmalar.get(0));
        // The lines of one order are merged: 25000 + 1500.5 = 26500.5, shown as 26 500.5 with 2
        // items and the later time, 10:01:00; order 2_D is expected above it.
        assertEquals("№ 1_D, Барака савдо 2 та товар, 26 500.5 сўм\n10:01:00 15.12.2026\nЖўнатилган ", buyurtmalar.get(1));
    }

    @Test
    public void settings_show_the_user_and_the_version() {
        asosiy("7", true).get().findViewById(R.id.btn_sozlama).performClick();
        View sozlama = ((ViewGroup) Robolectric.setupActivity(Sozlama_oyna.class).findViewById(android.R.id.content)).getChildAt(0);
        // The flags stored by kirgan (naqd, perech and optom 1, nasiya 0) are expected as three
        // allowed and one not allowed.
        assertEquals("Ф.И.Ш: Алиев Вали\nТелефон: 998901234567\nХуқуқи: агент\nНақд: рухсат бор\nПеречисление: рухсат бор\n"
                + "Оптом: рухсат бор\nНасия: рухсат йўқ\nДастур версияси: 1.0", ((TextView) sozlama).getText().toString());
    }
}
