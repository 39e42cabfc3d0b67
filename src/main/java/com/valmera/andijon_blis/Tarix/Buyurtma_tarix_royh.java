/*
 * Lists closed orders from the order-lines table in a two-line ListView. Lines are grouped by
 * zakaz_raqam, then counted and summed in one query. Each group becomes a map with the keys raqam
 * and malumot, which SimpleAdapter binds to text1 and text2. The cursor is closed before
 * Splash.Mal_uzish, and only then is the list built.
 */
package com.valmera.andijon_blis.Tarix;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.Splash;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The closed orders (order rows with saqlandi = 1), one row per zakaz_raqam, newest first: the
 * number, the shop, the number of lines, the total, the time and whether it has been sent.
 */
public class Buyurtma_tarix_royh extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Map<String, String>> buyurtmalar = new ArrayList<>();
        Splash.Mal_ulanish(this);
        // Ordering by MAX(Id) DESC puts first the order whose newest line has the highest Id.
        // MIN(jonagan) is "1" only if no line of the group holds a lower value, so one unsent line
        // marks the whole order as not sent.
        Cursor cursor = Splash.dbHelper.getData("SELECT zakaz_raqam, dok_nomi, COUNT(*), SUM(summa), vaqti, MIN(jonagan), MAX(Id) FROM "
                + Splash.tb_zakaz + " WHERE saqlandi = 1 GROUP BY zakaz_raqam ORDER BY MAX(Id) DESC");
        while (cursor.moveToNext()) {
            // The total is first cut to at most two decimals, so 34000.0 becomes "34000" and
            // 12500.456 becomes "12500.46", and is then grouped. If the grouping call throws, this
            // plain string is what the row shows.
            String jami = new DecimalFormat("#.##").format(cursor.getDouble(3));
            try {
                jami = Decimal_formatter.getDecimalFormattedString(jami);
            } catch (Exception e) {
                // shown as formatted by DecimalFormat
            }
            Map<String, String> buyurtma = new HashMap<>();
            buyurtma.put("raqam", "№ " + cursor.getString(0) + ", " + cursor.getString(1));
            buyurtma.put("malumot", cursor.getString(2) + " та товар, " + jami + " сўм\n" + cursor.getString(4) + "\n"
                    + ("1".equals(cursor.getString(5)) ? "Жўнатилган" : "Жўнатилмаган"));
            buyurtmalar.add(buyurtma);
        }
        cursor.close();
        Splash.Mal_uzish();

        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleAdapter(this, buyurtmalar, android.R.layout.simple_list_item_2,
                new String[]{"raqam", "malumot"}, new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(listView);
    }
}
