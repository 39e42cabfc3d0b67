/*
 * Checks two app rules under Robolectric. The first is that Decimal_formatter groups digits by
 * threes with spaces, both when called directly and as a TextWatcher on an EditText. The second is
 * that Splash.dbHelper loads caret-separated server rows into its tables, keeping only rows with
 * enough fields and turning quotes in names into backticks.
 */
package com.valmera.andijon_blis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: amount formatting and the loading of the server's rows. */
@RunWith(RobolectricTestRunner.class)
public class QoidalarTest {

    @Test
    public void amounts_are_grouped_in_threes_and_text_is_refused() {
        assertEquals("37 500", Decimal_formatter.getDecimalFormattedString("37500"));
        assertEquals("12 500.5", Decimal_formatter.getDecimalFormattedString("12500.5"));
        assertEquals("-1 500", Decimal_formatter.getDecimalFormattedString("-1500"));
        // With only three digits after the minus sign no space is expected, so the sign must not
        // be counted as a digit when grouping.
        assertEquals("-150", Decimal_formatter.getDecimalFormattedString("-150"));
        assertThrows(NumberFormatException.class, () -> Decimal_formatter.getDecimalFormattedString("12a"));

        EditText summa = new EditText(Robolectric.setupActivity(Activity.class));
        summa.addTextChangedListener(new Decimal_formatter(summa));
        summa.setText("1500000");
        assertEquals("1 500 000", summa.getText().toString());
        // The cursor is expected at the very end of the text: 7 digits plus 2 group spaces make 9
        // characters.
        assertEquals(9, summa.getSelectionEnd());
        // Text with a misplaced space and a trailing dot is expected to be regrouped from its
        // digits while the dot is kept, so 15000 becomes 15 000.
        summa.setText("1 5000.");
        assertEquals("15 000.", summa.getText().toString());
    }

    @Test
    public void server_rows_skip_short_ones_and_quote_names() {
        Splash.createTables(RuntimeEnvironment.getApplication());
        Splash.Mal_ulanish(RuntimeEnvironment.getApplication());
        // Of these three rows only the first has enough fields to be stored; its trailing empty
        // field is expected to reach yatt as an empty string rather than null.
        Splash.dbHelper.add_dokon_trans(new String[]{"", "1^1^11^Ali's \"dokon\"^100^t^m^p^", "2^1^12^qisqa"});
        // Only the eleven-field good is expected to be kept, and its last two fields, 12000 and
        // 14000, land in narxi_optom and narxi_nasiya.
        Splash.dbHelper.add_tovar_trans(new String[]{"1^101^Kola^1^12500^13000^200^t^6^12000^14000", "2^102^Sok^1^9000"});
        Splash.dbHelper.add_menu_trans(new String[]{"1^1^Ichimlik^2", "2^2"});
        android.database.Cursor dokon = Splash.dbHelper.getData("SELECT dokon_id, nomi, yatt FROM " + Splash.tb_dokon);
        assertEquals(1, dokon.getCount());
        dokon.moveToFirst();
        assertEquals("Ali`s `dokon`", dokon.getString(1));
        assertEquals("", dokon.getString(2));
        android.database.Cursor tovar = Splash.dbHelper.getData("SELECT tovar_id, menu_id, narxi_optom, narxi_nasiya FROM " + Splash.tb_tovar);
        assertEquals(1, tovar.getCount());
        tovar.moveToFirst();
        assertEquals("101|1|12000|14000", tovar.getString(0) + "|" + tovar.getString(1) + "|" + tovar.getString(2) + "|" + tovar.getString(3));
        assertEquals(1, Splash.dbHelper.getData("SELECT * FROM " + Splash.tb_menu).getCount());
        Splash.Mal_uzish();
    }
}
