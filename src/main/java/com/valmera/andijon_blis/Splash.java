/*
 * Runs the startup screen: it builds or upgrades the local SQLite schema, then after one second
 * reads the first stored account row and opens registration, a block screen or the main window.
 * The static helpers share one DBHelper field, which Mal_ulanish assigns and Mal_uzish closes, so
 * each database use sits between those two calls. Table names, the database file name and other
 * keys are public static strings for other screens to read. A nested background task compares the
 * server's version string with the bundled one and opens the update screen when they differ.
 */
package com.valmera.andijon_blis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Asosiy.Yangilash_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

public class Splash extends AppCompatActivity {
    /**
     * Reassigned by every Mal_ulanish call and closed by Mal_uzish, so queries through it only
     * work between that pair of calls.
     */
    public static DBHelper dbHelper;
    public static String tb_menu = "menu";
    public static String tb_tovar = "tovar";
    public static String tb_zakaz = "zakaz";
    public static String tb_tolov = "tolov";
    public static String tb_region = "region";
    public static String tb_dokon = "dokon";
    public static String tb_zakaz_jonatishga = "zakaz_jonatishga";
    public static String tb_konstanta = "konstanta";
    /**
     * Stays empty until getBaseUrl runs and assigns it.
     */
    public static String baseUrl = "";
    /**
     * Database file name that Mal_ulanish passes to DBHelper with schema version 1.
     */
    public static String data_name = "andijon_blis2.sqlite";
    public static String letter_cons = "letter";
    public static String zakaz_raqam_cons = "z_raqam";
    public static String shared_buyurtma = "byrtm";

    public static String shared_xisob = "xisb";
    public static String shared_akt_sverka = "akt_sverka";
    public static String shared_debit_sverka = "debit_sverka";
    public static String shared_user = "user";
    public static String shared_by_tl = "by_tl";
    public static String shared_tvr_mn = "tvr_mn";
    public static String shared_byt_tarix = "byt_tarix";
    public static String shared_Sozlama = "Sozlama";
    public static int[] r_p = new int[]{104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 105, 109, 115, 111, 102, 116, 46, 117, 122, 47, 102, 97, 121, 122, 95, 115, 104, 105, 114, 105, 110, 47};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Schema work runs synchronously before the delayed task, so the konstanta table and its
        // added columns exist when the routing query reads user_id and holati.
        createTables(Splash.this);

        // The no-argument Handler posts to the looper of the thread running onCreate, so the
        // routing query runs on the main thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String sql;
                String user_id = "";
                String holati = "";
                // LIMIT 1 yields at most one row, so the loop below assigns the pair once; with no
                // row both keep their empty-string starting values.
                sql = "SELECT user_id, holati FROM "+Splash.tb_konstanta+" LIMIT 1";
                Mal_ulanish(Splash.this);
                Cursor cursor = Splash.dbHelper.getData(sql);
                if(cursor != null) {
                    // The count is checked first because reading columns after moveToFirst on an
                    // empty cursor would throw.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            user_id = cursor.getString(0);
                            holati = cursor.getString(1);
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed before Mal_uzish closes the helper that produced it.
                    cursor.close();
                }
                Mal_uzish();
                // An empty user_id, from an empty table or a stored empty value, leads to
                // registration; otherwise a holati of exactly "0" opens the block screen and any
                // other stored value opens the main window.
                if (user_id.equals(""))
                {
                    // If the target already runs in the task, CLEAR_TOP removes the activities
                    // above it and SINGLE_TOP lets that instance receive the intent instead of
                    // being recreated.
                    Intent s = new Intent(Splash.this, Reg_oyna.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(s);
                }
                else if (holati.equals("0"))
                {
                    Intent s = new Intent(Splash.this, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(s);
                }
                else
                {
                    Intent s = new Intent(Splash.this, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(s);
                }
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        }, 1000);
    }

    /**
     * Builds a new helper on every call, even if one is open; if construction throws, the error is
     * logged and dbHelper keeps its previous value.
     */
    public static void Mal_ulanish(Context context){
        try {
            dbHelper = new DBHelper(context, data_name, null, 1);
        }
        catch (Exception g)
        {
            Reg_oyna.XATOLIK_YOZISH(g);
        }
    }

    /**
     * Closes whichever helper Mal_ulanish last assigned; any exception, including one from
     * dbHelper still being null, is logged instead of propagating.
     */
    public static void Mal_uzish()
    {
        try
        {
            dbHelper.close();
        }
        catch (Exception g)
        {
            Reg_oyna.XATOLIK_YOZISH(g);
        }
    }

    // Creates the local tables and adds columns missing from older schemas.
    public static void createTables(Context context){
        try {
            Mal_ulanish(context);
            // IF NOT EXISTS turns each statement into a no-op on later launches, so existing rows
            // are kept and an already-present table keeps its old column set.
            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_konstanta + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR," +
                    "  telefon VARCHAR, parol VARCHAR, fio VARCHAR, huquqi VARCHAR, device VARCHAR, holati VARCHAR, " +
                    "regionlar VARCHAR, kontrlar VARCHAR, naqd VARCHAR DEFAULT 0, " +
                    "perech VARCHAR DEFAULT 0, optom VARCHAR DEFAULT 0, nasiya VARCHAR DEFAULT 0, brend_idlar VARCHAR DEFAULT 0)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_region + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, nomi VARCHAR)");


            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_dokon + " " +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, nomi VARCHAR, qarzi VARCHAR, vaqti VARCHAR)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_menu + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR, nomi VARCHAR, soni VARCHAR)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_tolov + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, " +
                    "summa VARCHAR, vaqti VARCHAR,yuklandi VARCHAR DEFAULT 0, izox VARCHAR, jonagan VARCHAR DEFAULT 0)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_tovar + " " +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR, tovar_id VARCHAR, nomi VARCHAR, " +
                    "narxi_naqd VARCHAR, narxi_per VARCHAR, qoldiq VARCHAR, blok_soni VARCHAR," +
                    " vaqti VARCHAR, narxi_optom VARCHAR, narxi_nasiya VARCHAR)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz + " " +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, dok_nomi VARCHAR, " +
                    "tovar_id VARCHAR, nomi VARCHAR, soni VARCHAR, narxi VARCHAR, qaysi VARCHAR, saqlandi VARCHAR DEFAULT 0, " +
                    "vaqti VARCHAR, zakaz_raqam VARCHAR DEFAULT 0, jonagan VARCHAR DEFAULT 0)");

            dbHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz_jonatishga + " " +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT, zakaz_id VARCHAR, zakaz_raqam VARCHAR, dok_id VARCHAR, zakaz_txt VARCHAR)");

            // Because an existing table is not rebuilt, each check adds one column that an older
            // schema lacks; DEFAULT 0 fills that column in rows already stored.
            if (!dbHelper.isFieldExist(tb_zakaz, "summa")) {
                dbHelper.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN summa VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "regionlar")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN regionlar VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "kontrlar")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN kontrlar VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "naqd")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN naqd VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "perech")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN perech VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "optom")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN optom VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "nasiya")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN nasiya VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "brend_idlar")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN brend_idlar VARCHAR DEFAULT 0");
            }
            // dostuplar is absent from the CREATE statement, so even a fresh database gets it only
            // through this ALTER TABLE.
            if (!dbHelper.isFieldExist(tb_konstanta, "dostuplar")) {
                dbHelper.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN dostuplar VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_zakaz, "jonagan")) {
                dbHelper.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN jonagan VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_tolov, "jonagan")) {
                dbHelper.queryData("ALTER TABLE " + tb_tolov + " ADD COLUMN jonagan VARCHAR DEFAULT 0");
            }
            if (!dbHelper.isFieldExist(tb_tovar, "narxi_optom")) {
                dbHelper.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_optom VARCHAR DEFAULT 0");
            }

            if (!dbHelper.isFieldExist(tb_tovar, "narxi_nasiya")) {
                dbHelper.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_nasiya VARCHAR DEFAULT 0");
            }

            // These three shop columns are added without a default, so existing rows hold NULL in
            // them.
            if (!dbHelper.isFieldExist(tb_dokon, "manzil")) {
                dbHelper.queryData("ALTER TABLE " + tb_dokon + " ADD COLUMN manzil VARCHAR");
            }
            if (!dbHelper.isFieldExist(tb_dokon, "telefon")) {
                dbHelper.queryData("ALTER TABLE " + tb_dokon + " ADD COLUMN telefon VARCHAR");
            }
            if (!dbHelper.isFieldExist(tb_dokon, "yatt")) {
                dbHelper.queryData("ALTER TABLE " + tb_dokon + " ADD COLUMN yatt VARCHAR");
            }
        }
        catch (Exception e)
        {
            // A failing statement skips every later statement, but the helper is still closed
            // because Mal_uzish is called outside the try.
            e.printStackTrace();
        }
        Mal_uzish();
    }

    // Stores and returns the server base URL.
    public static String getBaseUrl()
    {
        baseUrl = "https://www.distribution.example/branch_app/";
        // The literal is returned rather than the field, so code that later changes baseUrl does
        // not change what this method returns.
        return "https://www.distribution.example/branch_app/";
    }

    /**
     * Returns true only when an active network is reported as connected or connecting; no active
     * network, or an exception after logging, gives false.
     */
    public static boolean isOnline(Context con) {
        try {
            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            // AssertionError is an Error, so the catch (Exception) handler below does not
            // intercept it and it propagates to the caller.
            if (cm == null) {
                throw new AssertionError();
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        return false;
    }

    /**
     * doInBackground returns only the literals "ok" or "no"; onPostExecute reacts only to "ok".
     */
    public static class Check_update extends AsyncTask<String, String, String> {
        /**
         * Kept so onPostExecute can start the update screen from this activity and then finish it.
         */
        Activity context;

        public Check_update(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            // When offline, no request is made and the result falls through to "no".
            if (Splash.isOnline(context)) {
                try {
                    String url = Splash.getBaseUrl() + RequestEndpoints.get_version + RequestEndpoints.phpSuffix;

                    String response = "";
                    try {
                        // A failed request is logged and leaves response as the empty string,
                        // which the check below turns into "no".
                        response = Reg_oyna.httpGet(url);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                    // An update is reported only when the body is non-empty, is neither "no" nor
                    // "no_c", and differs from RequestEndpoints.version; for example, a server
                    // body of "1.4" against a bundled "1.3" gives "ok", and an identical string
                    // gives "no".
                    if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c") &&
                            !response.equals(RequestEndpoints.version)) {
                        return "ok";
                    } else {
                        return "no";
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result)
        {
            try {
                // result cannot be null here, since doInBackground returns only literals.
                if (result.equals("ok")) {
                    Intent s = new Intent(context, Yangilash_oyna.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(s);
                    // Finishing the calling activity leaves the update screen as the only one
                    // visible.
                    context.finish();
                }
            }
            catch (Exception e)
            {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }
}
