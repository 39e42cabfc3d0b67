/*
 * Shows every product from the local goods table in a searchable list and lets the user add one of
 * them as an order line for the current shop. onResume reads the sale-permission flags, the user
 * id and the current shop and order ids. It then starts Get_data, which reloads the list. Tapping
 * a row opens a dialog where the user picks a price kind and a quantity, in units or in blocks,
 * and Add_data writes the line into the local order table. The dialog's stock figure can be
 * refreshed by StockUpdateTask, which asks the server, polls for the answer and stores it locally.
 * The dialog's views and the parsed prices sit in activity fields, so the watchers, the buttons
 * and the background tasks all work on the dialog opened last.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class Barcha_tovarlar extends AppCompatActivity {


    ListView listView;
    Tovar_qidirish_adapter adapter;

    /**
     * Backing list handed to the adapter, with one entry per goods row. Get_data.onPostExecute
     * clears and refills it on every reload.
     */
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();

    /**
     * edt_miqdor_soni and edt_miqdor_blok belong to the item dialog and are reassigned each time a
     * row is tapped. The dialog's listeners read these fields rather than local copies.
     */
    EditText edt_qidirish, edt_miqdor_soni, edt_miqdor_blok;

    /**
     * These fields point at the views of the dialog opened last. StockUpdateTask.onPostExecute
     * writes a refreshed stock and time into them, and the save button reads the stock back from
     * txt_qoldiq.
     */
    TextView txt_qoldiq, txt_qoldiq_vaqti, txt_summa;

    ImageView btn_back;

    /**
     * Quantity in units that the sum and the saved line use. The units watcher and the plus and
     * minus buttons keep it in step with the units field, and the block watcher also sets it.
     */
    public double mValue_soni = 0;
    /**
     * The three prices and the units-per-block of the tapped item, parsed from its strings. narxi
     * holds whichever price kind is currently selected, and every sum is narxi times mValue_soni.
     */
    double narxi_pere = 0, narxi_optm = 0, narxi_naqd = 0, blok_soni = 0, narxi = 0;

    String menu_id = "", menu_nomi = "";
    /**
     * dok_id, reg_id and dok_nomi come from the order preferences in onResume and go into each
     * inserted order line. user_idsi comes from the constants table and identifies the user in
     * server requests.
     */
    String dok_id = "", user_idsi = "", reg_id = "", dok_nomi = "";
    /**
     * Permission flags read from the constants table. "1" enables the cash, transfer or wholesale
     * price kind, and "0" hides it in the dialog.
     */
    String is_naqd = "", is_perech = "", is_optom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcha_tovarlar);

        // Rounds sums to at most two fraction digits and drops trailing zeros, e.g. 3 × 1333.333 =
        // 3999.999 gives "4000". The separator follows the default locale, so the save step turns
        // commas into dots before storing the sum.
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");

        btn_back = findViewById(R.id.btn_back);
        listView = findViewById(R.id.listView);
        edt_qidirish = findViewById(R.id.edt_qidirish);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A sale needs cash or transfer permission. With both flags "0" no dialog opens,
                // even when wholesale is "1".
                if (is_naqd.equals("0") && is_perech.equals("0")) {
                    Snackbar snackbar1 = Snackbar.make(btn_back, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (position >= 0 && tovar_list.size() > 0) {

                    // The position is looked up through the adapter, and the same position is
                    // later passed to StockUpdateTask so that the task updates this same adapter
                    // item.
                    Tovar_list tb = (Tovar_list) adapter.getItem(position);

                    //  * 1-tovar_id; 2-nomi; 3-menu_id; 4-narxi_naqd; 5-narxi_per; 6-qoldiq; 7-vaqti; 8-blok_soni; 9-narxi_optom; 10-narxi_nasiya
                    final String tovar_id = tb.getId().trim();
                    final String tovar_nomi = tb.getNomi().trim();
                    tb.getMenu_id().trim();
                    final String narxi_naqd1 = tb.getNarxi_naqd().trim();
                    final String narxi_per1 = tb.getNarxi_per().trim();
                    final String narxi_optom = tb.getNarxi_optom().trim();
                    tb.getNarxi_nasiya().trim();
                    final String qoldiq = tb.getQoldiq().trim();
                    final String qoldiq_vaqti = tb.getQoldiq_vaqti();
                    final String blok_soni_str = tb.getBlok_soni();

                    // Prices may carry spaces as thousand separators, so spaces are stripped
                    // before parsing. An empty or unparseable price or block size counts as 0,
                    // not as the value of the item opened before.
                    narxi_naqd = narxi_pere = narxi_optm = blok_soni = 0;
                    if (!narxi_naqd1.equals("")) {
                        try {
                            narxi_naqd = Double.parseDouble(narxi_naqd1.replace(" ", ""));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                    if (!narxi_per1.equals("")) {
                        try {
                            narxi_pere = Double.parseDouble(narxi_per1.replace(" ", ""));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                    if (!narxi_optom.equals("")) {
                        try {
                            narxi_optm = Double.parseDouble(narxi_optom.replace(" ", ""));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                    if (!blok_soni_str.equals("")) {
                        try {
                            // Only the block size also accepts a comma as the decimal mark, e.g.
                            // "1,5" becomes 1.5. For the prices only spaces are removed, so a
                            // price with a comma fails to parse and stays 0.
                            blok_soni = Double.parseDouble(blok_soni_str.trim().
                                    replace(" ", "").
                                    replace(",", "."));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                    // A new dialog is built on every tap. The back key closes it, but a touch
                    // outside does not.
                    final Dialog dialog = new Dialog(Barcha_tovarlar.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_tovar_info);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);


                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    LinearLayout btn_minus_soni = dialog.findViewById(R.id.btn_minus_soni);
                    LinearLayout btn_plus_soni = dialog.findViewById(R.id.btn_plus_soni);
                    LinearLayout btn_minus_blok = dialog.findViewById(R.id.btn_minus_blok);
                    LinearLayout btn_plus_blok = dialog.findViewById(R.id.btn_plus_blok);
                    final RadioButton radio_naqd = dialog.findViewById(R.id.radio_naqd);
                    final RadioButton radio_per = dialog.findViewById(R.id.radio_per);
                    final RadioButton radio_optom = dialog.findViewById(R.id.radio_optom);
                    ImageView btn_update = dialog.findViewById(R.id.btn_update);
                    TextView txt_blok_soni = dialog.findViewById(R.id.txt_blok_soni);
                    // Storing these views in activity fields lets StockUpdateTask and the
                    // listeners below reach the dialog that is open now.
                    txt_summa = dialog.findViewById(R.id.txt_summa);
                    edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);
                    edt_miqdor_blok = dialog.findViewById(R.id.edt_miqdor_blok);
                    txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
                    txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
                    TextView txt_narxi_naqd = dialog.findViewById(R.id.txt_narxi_naqd);
                    TextView txt_narxi_per = dialog.findViewById(R.id.txt_narxi_per);
                    TextView txt_narxi_optom = dialog.findViewById(R.id.txt_narxi_optom);
                    TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);

                    // Restores the last payment kind from the "naqtperech" preferences: "naqt"
                    // checks cash, "perech" checks transfer, and any other value presets neither.
                    // The check listeners are attached only afterwards, so this preset does not
                    // run them.
                    SharedPreferences settings1 = Barcha_tovarlar.this.getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
                    String qaysi = settings1.getString("chek", "0");

                    if (qaysi.equals("naqt")) {
                        radio_naqd.setChecked(true);
                        radio_per.setChecked(false);
                    } else if (qaysi.equals("perech")) {
                        radio_per.setChecked(true);
                        radio_naqd.setChecked(false);
                    }

                    // When cash is checked, narxi becomes the cash price and the sum is recomputed
                    // from the current quantity. The other two buttons are then unchecked, so only
                    // one kind stays selected. Their listeners receive false and do nothing, and
                    // if the formatter throws the sum is shown unformatted.
                    radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_naqd;
                                String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                                radio_optom.setChecked(false);
                                radio_per.setChecked(false);
                            }
                        }
                    });

                    // Same as the cash listener, but selects the transfer price. For example,
                    // quantity 2 at 1500 shows a sum of 3000.
                    radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_pere;
                                String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + dx));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                                radio_optom.setChecked(false);
                                radio_naqd.setChecked(false);
                            }
                        }
                    });

                    // Same pattern for the wholesale price, unchecking cash and transfer.
                    radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_optm;
                                String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + dx));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                                radio_naqd.setChecked(false);
                                radio_per.setChecked(false);
                            }
                        }
                    });


                    // Asks for confirmation first. On "yes" it starts the stock refresh for this
                    // product and passes the list position as text, so the result can also be
                    // written into the adapter item.
                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(Barcha_tovarlar.this)
                                    .setTitle("Янгилаш")
                                    .setMessage("Товар қолдиғини янгиламоқчимисиз?")
                                    .setIcon(R.drawable.icon_update)

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            StockUpdateTask vb = new StockUpdateTask(Barcha_tovarlar.this);
                                            vb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tovar_id, position + "");
                                        }
                                    })

                                    // A null listener allows the button to dismiss the dialog and take no further action.
                                    .setNegativeButton("Йўқ", null)
                                    .show();
                        }
                    });

                    // The price labels show the raw strings through the formatter. If formatting
                    // throws, the raw string is shown instead of leaving the label empty.
                    try {
                        txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(narxi_naqd1));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_narxi_naqd.setText(narxi_naqd1);
                    }

                    try {
                        txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(narxi_per1));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_narxi_per.setText(narxi_per1);
                    }

                    try {
                        txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(narxi_optom));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_narxi_optom.setText(narxi_optom);
                    }

                    txt_nomi.setText(tovar_nomi);
                    txt_qoldiq.setText(qoldiq);
                    txt_qoldiq_vaqti.setText(qoldiq_vaqti);

                    // These values are set before any text watcher is attached, so the setText
                    // calls do not run a recalculation. mValue_soni is therefore set by hand to
                    // match the "1" in the field.
                    edt_miqdor_soni.setText("1");
                    edt_miqdor_blok.setText("0");
                    mValue_soni = 1;
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    // The label shows the block size string as stored, not the parsed number.
                    txt_blok_soni.setText(String.format("1 дона блокдаги товар миқдори (%s)", blok_soni_str));

                    // The starting sum is copied from the formatted cash price label, which is
                    // correct because the quantity is 1. Any cash flag other than "1" hides the
                    // cash option.
                    if (is_naqd.equals("1")) {
                        txt_summa.setText(txt_narxi_naqd.getText().toString());
                        narxi = narxi_naqd;

                    } else {
                        radio_naqd.setVisibility(View.GONE);
                        txt_narxi_naqd.setVisibility(View.GONE);
                    }

                    // The remembered transfer choice, checked above, also takes the transfer price.
                    if (is_perech.equals("1") && (is_naqd.equals("0") || radio_per.isChecked())) {
                        txt_summa.setText(txt_narxi_per.getText().toString());
                        narxi = narxi_pere;
                    } else if (is_perech.equals("0")) {
                        radio_per.setVisibility(View.GONE);
                        txt_narxi_per.setVisibility(View.GONE);
                    }

                    // The wholesale price is taken at the start only when both other kinds are
                    // "0". Like transfer, the option is hidden only for a flag of exactly "0".
                    if (is_optom.equals("1") && is_naqd.equals("0") && is_perech.equals("0")) {
                        txt_summa.setText(txt_narxi_optom.getText().toString());
                        narxi = narxi_optm;
                    } else if (is_optom.equals("0")) {
                        radio_optom.setVisibility(View.GONE);
                        txt_narxi_optom.setVisibility(View.GONE);
                    }


                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    // Converts blocks to units by writing the units field, whose own watcher then
                    // recomputes the sum. With a block size of 12 and 2 blocks, the units field
                    // becomes "24.0" and mValue_soni becomes 24. A block count of 0 resets the
                    // quantity to 1 unit.
                    edt_miqdor_blok.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String mq = edt_miqdor_blok.getText().toString().trim();

                            if (!mq.equals("")) {
                                try {
                                    // Text that fails to parse is logged, and the units field and
                                    // the quantity stay as they were.
                                    double soni = Double.parseDouble(mq.replace(" ", ""));

                                    if (soni == 0) {
                                        mValue_soni = 1;
                                        edt_miqdor_soni.setText("1");
                                    } else {
                                        edt_miqdor_soni.setText(String.format("%s", blok_soni * soni));
                                        mValue_soni = blok_soni * soni;
                                    }

                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            } else {
                                // An empty block field changes nothing else and only moves the
                                // cursor to the end.
                                edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                            }
                        }
                    });

                    // Takes the quantity from the typed units and shows narxi × quantity as the
                    // sum. An empty field shows a sum of "0" but leaves mValue_soni at its last
                    // value. The save button checks the field's text separately.
                    edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String mq = edt_miqdor_soni.getText().toString().trim();

                            if (!mq.equals("")) {
                                try {
                                    // Spaces are removed before parsing, and text that fails to
                                    // parse is logged without changing the quantity or the sum.
                                    double soni = Double.parseDouble(mq.replace(" ", ""));
                                    mValue_soni = soni;
                                    String dx = decimalFormat.format(narxi * soni);

                                    try {txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx));}
                                    catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                        txt_summa.setText(String.format("%s", dx));
                                    }

                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            } else {
                                txt_summa.setText("0");
                                edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                            }
                        }
                    });

                    // An empty field becomes "0", and "0" or "0.0" stays as it is. Any other value
                    // drops by one, e.g. "3.0" becomes "2.0". The new text goes through the block
                    // watcher, which also updates the units.
                    btn_minus_blok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_blok.getText().toString().trim();
                            if (text.equals(""))
                                edt_miqdor_blok.setText("0");

                            else if (!text.equals("0.0") && !text.equals("0")) {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", "")) - 1;
                                    edt_miqdor_blok.setText(String.format("%s", fl));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Same rule for units. The quantity is set here as well, and the units watcher
                    // then sets it again from the new text and refreshes the sum.
                    btn_minus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_soni.getText().toString().trim();
                            if (text.equals(""))
                                edt_miqdor_soni.setText("0");

                            else if (!text.equals("0.0") && !text.equals("0")) {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", "")) - 1;
                                    mValue_soni = fl;
                                    edt_miqdor_soni.setText(String.format("%s", fl));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // An empty field becomes "1", and otherwise one block is added. For example,
                    // "1.0" becomes "2.0", which the block watcher turns into 2 × the block size
                    // in units.
                    btn_plus_blok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_blok.getText().toString().trim();
                            if (text.equals(""))
                                edt_miqdor_blok.setText("1");
                            else {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", "")) + 1;
                                    edt_miqdor_blok.setText(String.format("%s", fl));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Adds one unit, e.g. "1" becomes "2.0". The units watcher then recomputes the
                    // sum from the new text.
                    btn_plus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_soni.getText().toString().trim();
                            if (text.equals(""))
                                edt_miqdor_soni.setText("1");
                            else {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", "")) + 1;
                                    mValue_soni = fl;
                                    edt_miqdor_soni.setText(String.format("%s", fl));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The stock is read back from the dialog, so a refreshed value is used
                            // if the stock was updated meanwhile. Spaces are removed and commas
                            // become dots. An empty or unparseable stock counts as 0, so any
                            // positive quantity is then refused.
                            String qoldiq = txt_qoldiq.getText().toString().trim().replace(" ", "").replace(",", ".");
                            double qold = 0;
                            try {
                                if (qoldiq.equals(""))
                                    qoldiq = "0";
                                qold = Double.parseDouble(qoldiq);

                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }

                            String miqdor = edt_miqdor_soni.getText().toString();

                            // The quantity check compares the units text literally against empty,
                            // "0" and "0.0".
                            if (miqdor.equals("") || miqdor.equals("0.0") || miqdor.equals("0")) {
                                Snackbar snackbar1 = Snackbar.make(btn_minus_blok, "Илтимос товар миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();

                            } else if (qold < mValue_soni) {
                                Snackbar snackbar1 = Snackbar.make(btn_minus_blok, "Товар миқдорини остаткадан кўп киритдингиз!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();

                            } else {
                                // The payment kind is stored as a code: "1" for transfer, "2" for
                                // wholesale, and "0" for cash, which is also used when neither
                                // other button is checked.
                                String qaysi = "0";
                                if (radio_per.isChecked())
                                    qaysi = "1";
                                else if (radio_optom.isChecked())
                                    qaysi = "2";

                                Calendar calendar = Calendar.getInstance();
                                // The timestamp puts the time first and then the day, month and
                                // year, and is stored as text with the line.
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                                String vaqti = format.format(calendar.getTime());

                                Add_data add_data = new Add_data(Barcha_tovarlar.this);
                                // The argument order must match the strings[0..7] reads in
                                // Add_data.doInBackground. The shown sum is stored without spaces
                                // and with a dot as the decimal mark.
                                add_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        dok_id, tovar_id, narxi + "", mValue_soni + "", qaysi, tovar_nomi, vaqti, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""));
                                // The dialog closes without waiting for the insert. Add_data shows
                                // the outcome as a Snackbar.
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
            }
        });

        // Live search over the adapter, as each keystroke changes the search text.
        edt_qidirish.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering runs only when the last typed character is not a space, and uses
                // trimmed text, so adding a space does not refilter. An empty box shows all goods.
                if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" "))
                    adapter.getFilter().filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs every time the screen comes back to the front, so the permission flags, the shop
        // and order ids and the goods list are reloaded each time.
        super.onResume();

        // Only the first constants row is read. Columns 0 to 3 fill the user id and the three
        // permission flags.
        String sql = "SELECT user_id, naqd, perech, optom, nasiya FROM " + Splash.tb_konstanta + " LIMIT 1";
        // Splash.Mal_ulanish is called before and Splash.Mal_uzish after each database access in
        // this class, and this read follows the same pairing.
        Splash.Mal_ulanish(this);
        Cursor cursor = Splash.dbHelper.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                user_idsi = cursor.getString(0);
                is_naqd = cursor.getString(1);
                is_perech = cursor.getString(2);
                is_optom = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Splash.Mal_uzish();

        // The menu id and name are read from the goods-menu preferences.
        SharedPreferences settings1 = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id = settings1.getString("id", "");
        menu_nomi = settings1.getString("nomi", "");

        // The current shop and order ids are read here and are later written into each order line
        // by Add_data.
        SharedPreferences setting = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
        dok_id = setting.getString("dok_id", "");
        reg_id = setting.getString("reg_id", "");
        dok_nomi = setting.getString("dok_nomi", "");

        // Reloads the goods in the background. The list is rebuilt in onPostExecute on the UI
        // thread.
        Get_data get_data = new Get_data(Barcha_tovarlar.this);
        get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Loads every goods row on a worker thread and returns "ok" when rows were found. It returns
     * "no" for an empty table or any error.
     */
    @SuppressLint("StaticFieldLeak")
    private class Get_data extends AsyncTask<String, String, String> {

        Context context;
        ProgressDialog dialog;
        // Rows read in the background; onPostExecute puts them into tovar_list on the UI thread.
        final ArrayList<Tovar_list> topilgan = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the screen is blocked until loading
            // ends.
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The database is opened here on the worker thread, and Splash.Mal_uzish is called
                // later in onPostExecute, on both the success and the error path.
                Splash.Mal_ulanish(context);

                String sql = "SELECT tovar_id, nomi, narxi_naqd, narxi_per, qoldiq, vaqti, menu_id, blok_soni, narxi_optom, narxi_nasiya FROM " + Splash.tb_tovar;
                Cursor cursor = Splash.dbHelper.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        final String tovar_id = cursor.getString(0);
                        final String nomi = cursor.getString(1);
                        final String narxi_naqd = cursor.getString(2);
                        final String narxi_per = cursor.getString(3);
                        final String qoldiq = cursor.getString(4);
                        final String vaqti = cursor.getString(5);
                        final String menu_id = cursor.getString(6);
                        final String blok_soni = cursor.getString(7);
                        final String narxi_optom = cursor.getString(8);
                        final String narxi_nasiya = cursor.getString(9);

                        // The constructor takes menu_id third, unlike the column order, where it
                        // is column 6. This matches the field order listed where the item is read
                        // back on click.
                        topilgan.add(new Tovar_list(tovar_id, nomi, menu_id, narxi_naqd, narxi_per,
                                qoldiq, vaqti, blok_soni, narxi_optom, narxi_nasiya));
                    } while (cursor.moveToNext());
                } else {
                    cursor.close();
                    return "no";
                }
                cursor.close();
                return "ok";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            Splash.Mal_uzish();

            try {
                // The list is replaced here, so a resume does not duplicate rows. A new adapter
                // is built even when nothing was found, so the list shows empty rather than stale
                // rows.
                tovar_list.clear();
                tovar_list.addAll(topilgan);
                // The adapter receives the permission flags along with the rows.
                adapter = new Tovar_qidirish_adapter(Barcha_tovarlar.this, R.layout.tovar_item, tovar_list, is_naqd, is_perech, is_optom);
                listView.setAdapter(adapter);
                listView.requestLayout();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // "no" covers both an empty table and a failed read, and the list is already cleared
            // in that case.
            if (result.equals("no")) {
                Snackbar.make(btn_back, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Inserts one order line into the local order table and reports the result with a Snackbar.
     */
    @SuppressLint("StaticFieldLeak")
    private class Add_data extends AsyncTask<String, String, String> {

        Context context;
        ProgressDialog dialog;

        Add_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот сақланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // The parameters arrive in the order built by the save button. Region id and shop name
            // are not passed in and are read from the activity fields.
            String dok_id = strings[0];
            String tovar_id = strings[1];
            String narxi = strings[2];
            String soni = strings[3];
            String qaysi = strings[4];
            String nomi = strings[5];
            String vaqti = strings[6];
            String summa = strings[7];

            try {
                Splash.Mal_ulanish(context);

                // The ten placeholders are bound in column order. The values go to queryData
                // first, and the SQL string comes last.
                String sql = "INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                Splash.dbHelper.queryData(reg_id, dok_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, sql);
                Splash.Mal_uzish();
                return "ok";
            } catch (Exception e) {
                // On failure the connection is released too, and the result becomes "no".
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // Any result other than "no" or "inter" counts as saved. doInBackground only returns
            // "ok" or "no".
            if (result.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Маълумотлар сақланмади!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else if (result.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Муваффаққиятли сақланди!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }


    /**
     * Refreshes one product's stock from the server in two steps. It first submits a request and
     * gets back a request id, then polls for the answer. The answer is stored in the goods table
     * and shown in the open dialog and in the list item.
     */
    @SuppressLint("StaticFieldLeak")
    private class StockUpdateTask extends AsyncTask<String, String, String> {

        Context context;
        ProgressDialog dialog;
        /**
         * sana and qoldiq carry the parsed answer from doInBackground to onPostExecute. tovar_id
         * and index keep the task arguments.
         */
        String sana = "", qoldiq = "";
        /**
         * Polling goes on while this is true. It is cleared when the user cancels the progress
         * dialog or when an answer arrives that cannot be used.
         */
        boolean tugadi = true;
        String tovar_id = "", index = "";

        StockUpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Cancelling the progress dialog only sets the flag. The loop notices it on its
                // next pass and returns "no".
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... strings) {
            tovar_id = strings[0];
            index = strings[1];
            try {
                // Builds the request URL from the base URL, the endpoint and the suffix. The user
                // id and product id are URL-encoded, and sorov_turi=1 is sent with them.
                String requestUrl = Splash.getBaseUrl() + RequestEndpoints.in_svl + RequestEndpoints.phpSuffix
                        + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);
                String requestId = "";
                try {
                    requestId = Reg_oyna.httpGet(requestUrl);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // A null or empty reply, or "no" or "no_c", means no request id, and the task ends
                // with "no".
                if (requestId == null || requestId.equals("") || requestId.equals("no_c") || requestId.equals("no"))
                    return "no";
                else {

                    // Poll the server until the answer to the request is ready
                    while (true) {
                        if (!tugadi)
                            return "no";
                        else if (!Splash.isOnline(context))
                            return "inter";

                        else {
                            String urls = "";
                            String qur = null;
                            try {
                                urls = Splash.getBaseUrl() + RequestEndpoints.gt_jvb + RequestEndpoints.phpSuffix
                                        + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(requestId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                qur = "";
                                qur = Reg_oyna.httpGet(urls);
                            } catch (Exception er) {
                                er.printStackTrace();
                            }

                            // A missing answer, or "no" or "no_c", means it is not ready yet. The
                            // loop waits 500 ms and asks again, with no limit on attempts other
                            // than cancel or going offline.
                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                    return "no";
                                }
                            } else {
                                try {
                                    // answer format: qoldiq~vaqti
                                    final List<String> v_list = Arrays.asList(qur.split("~"));
                                    if (v_list.size() > 1) {
                                        qoldiq = v_list.get(0);
                                        sana = v_list.get(1);
                                        if (qoldiq.equals("")) qoldiq = "0";

                                        // The product id is embedded as an escaped SQL literal,
                                        // while the stock and time are bound as parameters.
                                        String sql = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = " + DatabaseUtils.sqlEscapeString(tovar_id);

                                        Splash.Mal_ulanish(context);
                                        Splash.dbHelper.queryData(qoldiq, sana, sql);
                                        Splash.Mal_uzish();

                                        return "ok";
                                    }
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                                // An answer with fewer than two parts, or one that throws while
                                // being stored, clears the flag, so the next pass returns "no"
                                // instead of polling again.
                                tugadi = false;
                            }
                        }
                    }
                }
            } catch (Exception ev) {
                ev.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // On success the stock and time go into the views of the dialog opened last and into
            // the adapter item at the tapped position. The list then shows the refreshed values
            // even after the dialog is closed.
            if (result.equals("ok")) {
                if (txt_qoldiq != null) txt_qoldiq.setText(qoldiq);
                if (txt_qoldiq_vaqti != null) txt_qoldiq_vaqti.setText(sana);

                if (!index.equals("")) {
                    try {
                        // The position travels as text through the task parameters and is parsed
                        // back here. A parse or lookup failure is only logged.
                        int ind = Integer.parseInt(index.trim());
                        ((Tovar_list) adapter.getItem(ind)).setQoldiq(qoldiq);
                        ((Tovar_list) adapter.getItem(ind)).setQoldiq_vaqti(sana);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                }
            } else if (result.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }
}
