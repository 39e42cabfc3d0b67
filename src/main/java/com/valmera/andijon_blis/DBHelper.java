/*
 * Wraps the app's SQLite database. Reads go through getData with bound arguments. Single writes
 * compile a statement, bind the given strings to its "?" marks and run it. Each add_*_trans method
 * bulk-loads server rows in one transaction. Callers own the cursors that getData returns and must
 * close them.
 */
package com.valmera.andijon_blis;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The local database. Splash.createTables creates the tables, so onCreate and onUpgrade have
 * nothing to do. The queryData methods that take values before the SQL bind them to the statement's
 * "?" in order.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * args fill the query's "?" marks in order, and the caller must close the returned cursor.
     */
    public Cursor getData(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * Runs the SQL with nothing bound, so every value must already be in the text.
     */
    public void queryData(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public boolean isFieldExist(String table, String column) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM pragma_table_info(?) WHERE name = ?", new String[]{table, column});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static void boglash(SQLiteStatement statement, String... values) {
        // Clears the values bound for an earlier row, so a reused statement never carries one
        // over.
        statement.clearBindings();
        for (int i = 0; i < values.length; i++) {
            // SQLite parameter indexes start at 1, hence i + 1; a null value is bound as SQL NULL.
            DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
        }
        statement.execute();
    }

    /**
     * Compiles, binds and runs one statement for a single write; the number of values must match
     * the "?" marks in sql.
     */
    private void bajarish(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        boglash(statement, values);
        statement.close();
    }

    /**
     * The fifteen values are bound, in the order listed, to the "?" marks of the caller's sql.
     */
    public void insertRegistration(String user_id, String telefon, String parol, String fio, String huquqi, String device, String holati,
                                   String regionlar, String kontrlar, String naqd, String perech, String optom, String nasiya,
                                   String brend_idlar, String dostuplar, String sql) {
        bajarish(sql, user_id, telefon, parol, fio, huquqi, device, holati, regionlar, kontrlar, naqd, perech, optom,
                nasiya, brend_idlar, dostuplar);
    }

    public void queryData(String q1, String sql) {
        bajarish(sql, q1);
    }

    public void queryData(String q1, String q2, String sql) {
        bajarish(sql, q1, q2);
    }

    public void queryData(String q1, String q2, String q3, String q4, String sql) {
        bajarish(sql, q1, q2, q3, q4);
    }

    public void queryData(String q1, String q2, String q3, String q4, String q5, String sql) {
        bajarish(sql, q1, q2, q3, q4, q5);
    }

    public void queryData(String q1, String q2, String q3, String q4, String q5, String q6, String sql) {
        bajarish(sql, q1, q2, q3, q4, q5, q6);
    }

    public void queryData(String q1, String q2, String q3, String q4, String q5, String q6, String q7, String q8, String q9,
                          String q10, String sql) {
        bajarish(sql, q1, q2, q3, q4, q5, q6, q7, q8, q9, q10);
    }

    public void queryData(String q1, String q2, String q3, String q4, String q5, String q6, String q7, String q8, String q9,
                          String q10, String q11, String q12, String q13, String sql) {
        bajarish(sql, q1, q2, q3, q4, q5, q6, q7, q8, q9, q10, q11, q12, q13);
    }

    /**
     * Inserts the server's "^"-separated rows in one transaction. Field 0 is the server's row
     * number; rows with fewer than the needed fields are skipped, and quotes in names become "`".
     * ustunlar[i] is the field that goes to the i-th "?" of sql.
     */
    private void add_trans(String[] rows, String sql, int nomi_ustuni, int... ustunlar) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (String row : rows) {
                // The -1 limit keeps trailing empty fields, so "5^12^Suv^" gives four fields with
                // an empty last one, not three.
                String[] field = row.split("\\^", -1);
                // Every index in ustunlar must exist. The indexes are 1 to n, so a row needs more
                // than n fields; a menu row, for example, needs at least 4.
                if (field.length <= ustunlar.length) continue;
                field[nomi_ustuni] = field[nomi_ustuni].replace("'", "`").replace("\"", "`").replace("\n", " ");
                String[] values = new String[ustunlar.length];
                for (int i = 0; i < ustunlar.length; i++) values[i] = field[ustunlar[i]];
                // If this throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back every row of the call.
                boglash(statement, values);
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

    /** Rows: id^tovar_id^nomi^menu_id^narxi_naqd^narxi_per^qoldiq^vaqti^blok_soni^narxi_optom^narxi_nasiya */
    public void add_tovar_trans(String[] rows) {
        // Fields 1 to 10 fill the ten columns in order, and field 2, the name, is the one cleaned.
        add_trans(rows, "INSERT INTO " + Splash.tb_tovar + " (tovar_id, nomi, menu_id, narxi_naqd, narxi_per, qoldiq, vaqti, blok_soni, " +
                "narxi_optom, narxi_nasiya) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
    }

    /** Rows: id^menu_id^nomi^soni */
    public void add_menu_trans(String[] rows) {
        // For example, "7^12^Suv^30" binds menu_id 12, nomi Suv and soni 30.
        add_trans(rows, "INSERT INTO " + Splash.tb_menu + " (menu_id, nomi, soni) VALUES (?, ?, ?)", 2, 1, 2, 3);
    }

    /** Rows: id^region_id^dokon_id^nomi^qarzi^vaqti^manzil^telefon^yatt */
    public void add_dokon_trans(String[] rows) {
        // For shops the name is field 3, after region_id and dokon_id.
        add_trans(rows, "INSERT INTO " + Splash.tb_dokon + " (region_id, dokon_id, nomi, qarzi, vaqti, manzil, telefon, yatt) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 3, 1, 2, 3, 4, 5, 6, 7, 8);
    }
}
