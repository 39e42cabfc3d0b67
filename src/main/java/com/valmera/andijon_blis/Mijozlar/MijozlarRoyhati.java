/*
 * Lists the user's own shops. The allowed shop ids come from the first row of the constants table.
 * Every shop is read from the local tables together with its region name. Only shops whose id is
 * in the allowed set become rows of a Press_royh_adapter, and typing in the search box filters
 * those rows by name.
 */
package com.valmera.andijon_blis.Mijozlar;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.Asosiy.royh.Press_royh_adapter;
import com.valmera.andijon_blis.Asosiy.royh.Press_royh_list;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The clients: the user's allowed shops (kontrlar) from the local shop table with their details;
 * the search box narrows them by name.
 */
public class MijozlarRoyhati extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_royh);
        ((TextView) findViewById(R.id.txt_oyna_nomi)).setText("Мижозлар");
        findViewById(R.id.btn_ortga).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Splash.Mal_ulanish(this);
        // Stays empty when the constants table has no row or kontrlar is null, and then no shop is
        // listed.
        List<String> kontrlar = new ArrayList<>();
        Cursor cursor = Splash.dbHelper.getData("SELECT kontrlar FROM " + Splash.tb_konstanta + " LIMIT 1");
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            // The ids are separated by ":". Arrays.asList gives a fixed-size list, which is only
            // searched here.
            kontrlar = Arrays.asList(cursor.getString(0).split(":"));
        }
        cursor.close();
        ArrayList<Press_royh_list> mijozlar = new ArrayList<>();
        // LEFT JOIN keeps shops that have no matching region; their region name is null, and the
        // adapter leaves that line out.
        cursor = Splash.dbHelper.getData("SELECT kon.region_id, reg.nomi, kon.dokon_id, kon.nomi, kon.qarzi, kon.vaqti, kon.manzil, kon.telefon, kon.yatt FROM "
                + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id");
        while (cursor.moveToNext()) {
            // The whole id must match exactly: with "12:15", shop 15 is listed but shop 150 is
            // not.
            if (kontrlar.contains(cursor.getString(2))) {
                mijozlar.add(new Press_royh_list(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8)));
            }
        }
        cursor.close();
        Splash.Mal_uzish();

        final Press_royh_adapter adapter = new Press_royh_adapter(this, R.layout.item_royh, mijozlar);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter on the trimmed text, so leading and trailing
                // spaces do not affect matching.
                adapter.getFilter().filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
