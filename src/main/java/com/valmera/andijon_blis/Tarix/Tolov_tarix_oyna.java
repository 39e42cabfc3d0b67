/*
 * Lists stored payments newest first in a two-line ListView, joining each payment to its shop to
 * get a readable name. Each cursor row becomes a map whose dokon and malumot keys SimpleAdapter
 * binds to text1 and text2.
 */
package com.valmera.andijon_blis.Tarix;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.Splash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The payments table, newest first: the shop, the amount, the time, the note and whether the
 * payment has been sent to the server (jonagan).
 */
public class Tolov_tarix_oyna extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Map<String, String>> tolovlar = new ArrayList<>();
        Splash.Mal_ulanish(this);
        // The LEFT JOIN keeps payments whose dokon_id matches no shop row, and IFNULL then shows
        // that raw dokon_id where the name would be.
        Cursor cursor = Splash.dbHelper.getData("SELECT IFNULL(kon.nomi, tol.dokon_id), tol.summa, tol.vaqti, tol.izox, tol.jonagan FROM "
                + Splash.tb_tolov + " AS tol LEFT JOIN " + Splash.tb_dokon + " AS kon ON tol.dokon_id = kon.dokon_id ORDER BY tol.Id DESC");
        while (cursor.moveToNext()) {
            String summa = cursor.getString(1);
            try {
                // The amount is grouped from the stored text as read. If the formatter throws, for
                // example on text it cannot parse, the row keeps the stored text unchanged.
                summa = Decimal_formatter.getDecimalFormattedString(summa);
            } catch (Exception e) {
                // shown as stored
            }
            Map<String, String> tolov = new HashMap<>();
            tolov.put("dokon", cursor.getString(0));
            tolov.put("malumot", summa + " сўм, " + cursor.getString(2) + "\n" + cursor.getString(3) + "\n"
                    + ("1".equals(cursor.getString(4)) ? "Жўнатилган" : "Жўнатилмаган"));
            tolovlar.add(tolov);
        }
        cursor.close();
        Splash.Mal_uzish();

        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleAdapter(this, tolovlar, android.R.layout.simple_list_item_2,
                new String[]{"dokon", "malumot"}, new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(listView);
    }
}
