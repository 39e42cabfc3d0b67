/*
 * Reads the one stored settings row and shows it as a single text view: the user's name, phone and
 * rights, then one line for each price kind, then the app's version. If the table is empty,
 * malumot stays "" and only the version line appears. Nothing is written back.
 */
package com.valmera.andijon_blis.Sozlama;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

/**
 * The signed-in user's details, the price kinds allowed and the app's version. It changes nothing.
 */
public class Sozlama_oyna extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String malumot = "";
        String[] turlari = {"Нақд", "Перечисление", "Оптом", "Насия"};
        Splash.Mal_ulanish(this);
        Cursor cursor = Splash.dbHelper.getData("SELECT fio, telefon, huquqi, naqd, perech, optom, nasiya FROM " + Splash.tb_konstanta + " LIMIT 1");
        if (cursor.moveToFirst()) {
            malumot = "Ф.И.Ш: " + cursor.getString(0) + "\nТелефон: " + cursor.getString(1) + "\nХуқуқи: " + cursor.getString(2);
            for (int i = 0; i < turlari.length; i++) {
                // Columns 3 to 6 line up with turlari by index. A kind counts as allowed only when
                // its column holds exactly "1", so null or any other value reads as not allowed.
                malumot += "\n" + turlari[i] + ": " + ("1".equals(cursor.getString(3 + i)) ? "рухсат бор" : "рухсат йўқ");
            }
        }
        cursor.close();
        Splash.Mal_uzish();
        TextView txt_malumot = new TextView(this, null, 0, R.style.Matn);
        txt_malumot.setText(malumot + "\nДастур версияси: " + RequestEndpoints.version);
        setContentView(txt_malumot);
    }
}
