/*
 * Builds the order screen as a two-page ViewPager bound to a TabLayout: page 0 lists the menu
 * groups read from the menu table, and page 1 is the cart fragment. The cart tab's title holds a
 * count of open order rows. get_koz refreshes that count on every onResume, and other code can
 * call it through the static tab_layout. Picking a group writes its id and name to shared
 * preferences before the goods screen starts, and that screen reads the group from there.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valmera.andijon_blis.Korzina.Korzina_oyna;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order screen for the shop in Splash.shared_buyurtma: a tab of menu groups, each opening its
 * goods (Tovarlar_royhat) or all goods (Barcha_tovarlar), and the cart tab (Korzina_oyna).
 */
public class Tab_layout extends AppCompatActivity {
    /**
     * Static so the static get_koz can reach it, as Asosiy_oyna keeps its counters.
     */
    static TabLayout tab_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        TextView txt_dokon = findViewById(R.id.txt_dokon);
        // The shop name comes from the "dok_nomi" key of the order preferences and is blank when
        // the key is absent.
        txt_dokon.setText(getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE).getString("dok_nomi", ""));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager view_pager = findViewById(R.id.view_pager);
        // With this behaviour only the visible page's fragment reaches the resumed state.
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The pager adapter calls this only when it holds no fragment for that position
                // yet, and each call makes a new fragment.
                return position == 0 ? new Menu_oyna() : new Korzina_oyna();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Меню" : "Саватча";
            }
        });
        // Assigned after the pager is set, so setupWithViewPager has created both tabs that
        // get_koz reaches through getTabAt(1).
        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.setupWithViewPager(view_pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart count whenever the screen comes back to the foreground, for example
        // after goods were added on another screen.
        get_koz(this);
    }

    /**
     * Shows the number of open cart lines (order rows with saqlandi = 0) on the cart tab.
     */
    public static void get_koz(Context context) {
        try {
            // Does nothing when the screen was never created or the cart tab is missing, so
            // callers need no check of their own.
            if (tab_layout != null && tab_layout.getTabAt(1) != null) {
                Splash.Mal_ulanish(context);
                // The count is the number of rows returned, so three open lines give "Саватча
                // (3)".
                Cursor cursor = Splash.dbHelper.getData("SELECT Id FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0");
                tab_layout.getTabAt(1).setText("Саватча (" + cursor.getCount() + ")");
                cursor.close();
                Splash.Mal_uzish();
            }
        } catch (Exception e) {
            // Any failure in the query or the update goes to Reg_oyna.XATOLIK_YOZISH, and the tab
            // keeps its old title.
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * The menu groups with their number of goods, and "Барча товарлар" last. A group is stored
     * under "id" and "nomi" in Splash.shared_tvr_mn, where Tovarlar_royhat reads it.
     */
    public static class Menu_oyna extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Final so the click listener reads the same list the adapter shows, and a row's
            // position indexes it directly.
            final List<Map<String, String>> menular = new ArrayList<>();
            Splash.Mal_ulanish(getContext());
            Cursor cursor = Splash.dbHelper.getData("SELECT menu_id, nomi, soni FROM " + Splash.tb_menu);
            while (cursor.moveToNext()) {
                Map<String, String> menu = new HashMap<>();
                menu.put("id", cursor.getString(0));
                menu.put("nomi", cursor.getString(1));
                // soni is stored with its label already added, because SimpleAdapter shows the map
                // value unchanged in text2.
                menu.put("soni", "Товарлар сони: " + cursor.getString(2));
                menular.add(menu);
            }
            cursor.close();
            Splash.Mal_uzish();
            // This row has no "id" key, which is how the click handler tells it from a group. With
            // no "soni" key, SimpleAdapter leaves its second line blank.
            Map<String, String> barchasi = new HashMap<>();
            barchasi.put("nomi", "Барча товарлар");
            menular.add(barchasi);

            ListView listView = new ListView(getContext());
            listView.setAdapter(new SimpleAdapter(getContext(), menular, android.R.layout.simple_list_item_2,
                    new String[]{"nomi", "soni"}, new int[]{android.R.id.text1, android.R.id.text2}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, String> menu = menular.get(position);
                    if (menu.containsKey("id")) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE).edit();
                        editor.putString("id", menu.get("id"));
                        editor.putString("nomi", menu.get("nomi"));
                        // commit writes synchronously, so the id and name are stored before
                        // Tovarlar_royhat starts.
                        editor.commit();
                        startActivity(new Intent(getContext(), Tovarlar_royhat.class));
                    } else {
                        startActivity(new Intent(getContext(), Barcha_tovarlar.class));
                    }
                }
            });
            return listView;
        }
    }
}
