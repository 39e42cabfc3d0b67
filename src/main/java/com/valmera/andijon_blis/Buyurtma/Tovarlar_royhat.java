/*
 * Lists the rows of Splash.tb_tovar whose menu_id equals the id saved under Splash.shared_tvr_mn,
 * and opens a dialog for a tapped row where the user enters a count and saves one row into
 * Splash.tb_zakaz. onResume re-reads the flags from Splash.tb_konstanta and the saved preference
 * values, then starts Get_data, which reads the rows on a worker thread and swaps them into
 * tovar_list for the adapter. Inside the dialog, the radio buttons, text watchers and plus/minus
 * buttons share the activity fields narxi, mValue_soni and blok_soni, so txt_summa tracks count
 * times the chosen price. Saving hands these values to Add_data. StockSyncTask asks the server for
 * a fresh qoldiq of one item, polls for the reply, and writes it to tb_tovar, the open dialog and
 * the list entry. Database reads and writes are bracketed by Splash.Mal_ulanish and
 * Splash.Mal_uzish.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/**
 * The fields below hold two kinds of state: the loaded list, and the state of whichever item
 * dialog was opened last. Each row click rebinds the dialog-related fields.
 */
public class Tovarlar_royhat extends AppCompatActivity {
    ImageView btn_back;
    ListView listView;
    Tovar_qidirish_adapter adapter;
    /**
     * txt_summa, txt_qoldiq and txt_qoldiq_vaqti point at views of the most recently built dialog,
     * because every row click reassigns them. StockSyncTask writes its result through txt_qoldiq
     * and txt_qoldiq_vaqti, so the result lands in that latest dialog.
     */
    TextView txt_summa, txt_qoldiq, txt_qoldiq_vaqti, txt_oyna_nomi;
    LinearLayout txt_naqt__, txt_perech__;
    /**
     * Like the text views above, both edit fields are reassigned on each row click. The watchers
     * and buttons of the dialog read and write them through these fields.
     */
    EditText edt_miqdor_soni, edt_miqdor_blok;
    /**
     * Backing list shared with the adapter. Get_data replaces its whole content on the UI thread,
     * and StockSyncTask updates one entry by the position it was started with.
     */
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();
    private SwipeRefreshLayout swipeView;
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Count currently entered in the dialog. It is set to 1 when a dialog opens and updated by the
     * count watcher and the plus/minus buttons. It is checked against the qoldiq label on save and
     * passed to Add_data as soni.
     */
    public double mValue_soni = 0;
    /**
     * narxi is the price in use, copied from narxi_naqd, narxi_per or narxi_optm by the radio
     * listeners and the flag setup. All five are reset and re-parsed on every row click, and
     * blok_soni is the factor that turns a block count into a unit count.
     */
    double narxi = 0, narxi_naqd = 0, narxi_per = 0, narxi_optm = 0, blok_soni = 0;
    /**
     * user_idsi and the is_ flags come from the first row of Splash.tb_konstanta. The flags are
     * compared only against "0" and "1", so a missing row leaves them "" and neither comparison
     * matches. The other strings are filled in onResume from shared preferences, with "" as the
     * default.
     */
    String menu_id = "", menu_nomi = "", dok_id = "", user_idsi = "", reg_id = "", dok_nomi = "", is_naqd = "", is_perech = "",
            is_optom = "";

    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovarlar_royhat);
        // "#.##" keeps at most two fraction digits and drops trailing zeros, so 2 * 5.0 = 10.0
        // becomes "10" and 2.5 * 4.1 becomes "10.25". The separator follows the default locale,
        // which is why the save step later turns "," into ".".
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");

        btn_back = findViewById(R.id.btn_back);
        listView = findViewById(R.id.listView);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_naqt__ = findViewById(R.id.txt_naqt__);
        txt_perech__ = findViewById(R.id.txt_perech__);

        // The same "chek" value in the "naqtperech" preferences, defaulting to "0", is read again
        // on each row click to pick which radio button starts checked.
        SharedPreferences settings00 = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
        String qaysi1 = settings00.getString("chek", "0");
        if (qaysi1.equals("naqt")) {
            txt_naqt__.setVisibility(View.VISIBLE);
            txt_naqt__.setVisibility(View.GONE);
        } else {
            txt_perech__.setVisibility(View.VISIBLE);
            txt_perech__.setVisibility(View.GONE);
        }


        // Columns are read by position: 0 user_id, 1 naqd, 2 perech, 3 optom. LIMIT 1 means the
        // do-while loop below runs at most once.
        String query_konst = "SELECT user_id,  naqd, perech, optom, nasiya  FROM " + Splash.tb_konstanta + " LIMIT 1";
        // Mal_ulanish is called before dbHelper is used and Mal_uzish right after reading the
        // cursor.
        Splash.Mal_ulanish(Tovarlar_royhat.this);
        Cursor cursor_konst = Splash.dbHelper.getData(query_konst);
        // A null cursor or an empty table leaves all four fields at their previous values, which
        // on first start is "".
        if (cursor_konst != null) {
            if (cursor_konst.getCount() > 0) {
                cursor_konst.moveToFirst();
                do {
                    user_idsi = cursor_konst.getString(0);
                    is_naqd = cursor_konst.getString(1);
                    is_perech = cursor_konst.getString(2);
                    is_optom = cursor_konst.getString(3);

                } while (cursor_konst.moveToNext());
            }
            cursor_konst.close();
        }
        Splash.Mal_uzish();

        // The adapter is given the flag strings as they are at this point. onResume later assigns
        // new strings to the fields but does not build a new adapter.
        adapter = new Tovar_qidirish_adapter(Tovarlar_royhat.this, R.layout.tovar_item, tovar_list, is_naqd, is_perech, is_optom);
        listView.setAdapter(adapter);

        swipeView = findViewById(R.id.swipe_view);
        // A pull shows the spinner after 200 ms and sends message 0 to handler. The handler waits
        // another 200 ms, starts a fresh Get_data and hides the spinner.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        handler.sendEmptyMessage(0);
                    }
                }, 200);
            }
        });
        swipeView.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        // 80 is the pull distance in pixels needed to start a refresh.
        swipeView.setDistanceToTriggerSync(80);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint({"DefaultLocale", "DrawAllocation"})
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // When both the naqd and perech flags are "0", the tap only shows a snackbar and
                // no dialog opens, even if is_optom is "1".
                if (is_naqd.equals("0") && is_perech.equals("0")) {
                    Snackbar snackbar1 = Snackbar.make(btn_back, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (position >= 0 && tovar_list.size() > 0) {
                    Tovar_list tb = tovar_list.get(position);
                    // tovar_id, tovar_nomi and position are final because the dialog listeners
                    // capture them and later pass them to StockSyncTask and Add_data.
                    final String tovar_id = tb.getId().trim();
                    final String tovar_nomi = tb.getNomi().trim();
                    tb.getMenu_id().trim();
                    // The raw price strings are kept for the labels, and spaces are stripped only
                    // for parsing, so "12 500" parses to 12500.0.
                    String narxi_naqd1 = tb.getNarxi_naqd().trim();
                    String narxi_per1 = tb.getNarxi_per().trim();
                    String narxi_optom = tb.getNarxi_optom().trim();
                    String qoldiq = tb.getQoldiq().trim();
                    String qoldiq_vaqti = tb.getQoldiq_vaqti();
                    String blok_soni_str = tb.getBlok_soni();

                    // Empty or unparseable prices and block size count as 0 and only get logged.
                    narxi_naqd = narxi_per = narxi_optm = blok_soni = 0;
                    if (!narxi_naqd1.equals("")) {
                        try {
                            narxi_naqd = Double.parseDouble(narxi_naqd1.replace(" ", ""));
                        } catch (Exception ex) {
                            Reg_oyna.XATOLIK_YOZISH(ex);
                        }
                    }
                    if (!narxi_per1.equals("")) {
                        try {
                            narxi_per = Double.parseDouble(narxi_per1.replace(" ", ""));
                        } catch (Exception ex) {
                            Reg_oyna.XATOLIK_YOZISH(ex);
                        }
                    }
                    if (!narxi_optom.equals("")) {
                        try {
                            narxi_optm = Double.parseDouble(narxi_optom.replace(" ", ""));
                        } catch (Exception ex) {
                            Reg_oyna.XATOLIK_YOZISH(ex);
                        }
                    }
                    if (!blok_soni_str.equals("")) {
                        try {
                            // blok_soni also accepts a comma decimal, so "0,5" parses to 0.5 and
                            // "12 000" to 12000.0.
                            blok_soni = Double.parseDouble(blok_soni_str.trim().replace(" ", "").replace(",", "."));
                        } catch (Exception ex) {
                            Reg_oyna.XATOLIK_YOZISH(ex);
                        }
                    }


                    // Each click builds a new dialog. Its views replace the ones held in the
                    // activity fields, so only the newest dialog is reachable through those
                    // fields.
                    final Dialog dialog = new Dialog(Tovarlar_royhat.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_tovar_info);
                    // A touch outside the dialog does not close it, but the back key does, because
                    // it stays cancelable.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    final LinearLayout btn_minus_soni = dialog.findViewById(R.id.btn_minus_soni);
                    final LinearLayout btn_plus_soni = dialog.findViewById(R.id.btn_plus_soni);
                    final LinearLayout btn_minus_blok = dialog.findViewById(R.id.btn_minus_blok);
                    final LinearLayout btn_plus_blok = dialog.findViewById(R.id.btn_plus_blok);
                    final RadioButton radio_naqd = dialog.findViewById(R.id.radio_naqd);
                    final RadioButton radio_per = dialog.findViewById(R.id.radio_per);
                    final RadioButton radio_optom = dialog.findViewById(R.id.radio_optom);
                    ImageView btn_update = dialog.findViewById(R.id.btn_update);
                    final TextView txt_blok_soni = dialog.findViewById(R.id.txt_blok_soni);

                    txt_summa = dialog.findViewById(R.id.txt_summa);
                    edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);
                    edt_miqdor_blok = dialog.findViewById(R.id.edt_miqdor_blok);

                    txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
                    txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
                    TextView txt_narxi_naqd = dialog.findViewById(R.id.txt_narxi_naqd);
                    TextView txt_narxi_per = dialog.findViewById(R.id.txt_narxi_per);
                    TextView txt_narxi_optom = dialog.findViewById(R.id.txt_narxi_optom);
                    TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);

                    // The remembered choice selects the starting radio button: "naqt" checks
                    // radio_naqd and "perech" checks radio_per, while any other value leaves both
                    // unchecked here. These calls run before the listeners are attached, so they
                    // change neither narxi nor txt_summa.
                    SharedPreferences settings0 = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
                    String qaysi = settings0.getString("chek", "0");
                    if (qaysi.equals("naqt")) {
                        radio_naqd.setChecked(true);
                        radio_per.setChecked(false);
                    } else if (qaysi.equals("perech")) {
                        radio_per.setChecked(true);
                        radio_naqd.setChecked(false);
                    }

                    // Checking this button copies narxi_naqd into narxi and recomputes the sum
                    // from the current mValue_soni. For example, a count of 3 at 1500.0 gives
                    // "4500" before Decimal_formatter adds grouping. If Decimal_formatter throws,
                    // the unformatted number is shown instead.
                    radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_naqd;

                                final String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                            }
                        }
                    });

                    // Same recalculation as the naqd listener, but it uses narxi_per.
                    radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_per;
                                final String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx + ""));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                            }
                        }
                    });
                    // Same recalculation, using narxi_optm. This listener also fires when the flag
                    // setup below checks radio_optom in code.
                    radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_optm;
                                final String dx = decimalFormat.format(mValue_soni * narxi);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx + ""));
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", dx));
                                }
                            }
                        }
                    });


                    // After a confirmation, StockSyncTask starts with the item id and the list
                    // position as a string. The position lets its onPostExecute update the
                    // matching tovar_list entry.
                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(Tovarlar_royhat.this)
                                    .setTitle("Янгилаш")
                                    .setMessage("Товар қолдиғини янгиламоқчимисиз?")
                                    .setIcon(R.drawable.icon_update)
                                    .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            StockSyncTask vb = new StockSyncTask(Tovarlar_royhat.this);
                                            vb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tovar_id, position + "");
                                        }
                                    })
                                    .setNegativeButton("Йўқ", null).show();

                        }
                    });


                    // The price labels show the raw database strings, passed through
                    // Decimal_formatter. The raw text is used if formatting throws.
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
                    // The watchers are attached only further down, so these setText calls do not
                    // fire them, and mValue_soni has to be set to 1 by hand.
                    edt_miqdor_soni.setText("1");
                    edt_miqdor_blok.setText("0");
                    mValue_soni = 1;
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    // The block-size label shows the raw blok_soni string, not the parsed number.
                    txt_blok_soni.setText(String.format("1 дона блокдаги товар миқдори (%s)", blok_soni_str));

                    // The flags are applied in the order naqd, perech, optom, and each later
                    // branch may overwrite txt_summa and narxi. For example, with is_naqd "1",
                    // is_perech "1" and "chek" set to "perech", the naqd branch sets narxi_naqd,
                    // then the perech branch replaces it with narxi_per. The starting sum is the
                    // price label text, which equals the total for a count of 1.
                    if (is_naqd.equals("1")) {
                        txt_summa.setText(txt_narxi_naqd.getText().toString());
                        narxi = narxi_naqd;
                    } else {
                        radio_naqd.setVisibility(View.GONE);
                        txt_narxi_naqd.setVisibility(View.GONE);

                    }
                    // The per option is hidden only when is_perech is "0". When cash is also
                    // enabled it stays visible, and takes the price when the remembered choice
                    // checked it above.
                    if (is_perech.equals("1") && (is_naqd.equals("0") || radio_per.isChecked())) {
                        txt_summa.setText(txt_narxi_per.getText().toString());
                        narxi = narxi_per;
                    } else if (is_perech.equals("0")) {
                        radio_per.setVisibility(View.GONE);
                        txt_narxi_per.setVisibility(View.GONE);
                    }
                    // Optom becomes the active price only when both other flags are "0". Because
                    // the listener is already attached, setChecked(true) also sets narxi and
                    // recomputes txt_summa for the count of 1.
                    if (is_optom.equals("1") && is_naqd.equals("0") && is_perech.equals("0")) {
                        txt_summa.setText(txt_narxi_optom.getText().toString());
                        radio_optom.setChecked(true);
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


                    // Turns a block count into a unit count. Typing "2" with blok_soni 12 writes
                    // "24.0" into edt_miqdor_soni, and that change fires the count watcher, which
                    // recomputes mValue_soni and txt_summa. A block count of 0 resets the count to
                    // "1". Empty text only moves the cursor, and text that fails to parse is
                    // logged while the count stays as it was.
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
                                    double soni = Double.parseDouble(mq.replace(" ", ""));
                                    if (soni == 0) {
                                        mValue_soni = 1;
                                        edt_miqdor_soni.setText("1");
                                    } else {
                                        // The setText call fires the count watcher first, which
                                        // already stores the same product in mValue_soni. The
                                        // assignment on the next line repeats that value.
                                        edt_miqdor_soni.setText(String.format("%s", (blok_soni * soni)));
                                        mValue_soni = blok_soni * soni;
                                    }
                                } catch (Exception ex) {
                                    Reg_oyna.XATOLIK_YOZISH(ex);
                                }
                            } else {
                                edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                            }
                        }
                    });

                    edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any valid edit stores the parsed count in mValue_soni and sets
                            // txt_summa to narxi times that count. Empty text shows "0" but leaves
                            // mValue_soni at its last value; the save button rejects empty text
                            // separately.
                            String mq = edt_miqdor_soni.getText().toString().trim();
                            if (!mq.equals("")) {
                                try {
                                    double soni = Double.parseDouble(mq.replace(" ", ""));
                                    mValue_soni = soni;
                                    final String dx = decimalFormat.format(narxi * soni);
                                    try {
                                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(dx));
                                    } catch (Exception ex) {
                                        Reg_oyna.XATOLIK_YOZISH(ex);
                                        txt_summa.setText(String.format("%s", dx));
                                    }
                                } catch (Exception ex) {
                                    Reg_oyna.XATOLIK_YOZISH(ex);
                                }
                            } else {
                                txt_summa.setText("0");
                                edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                            }
                        }
                    });


                    // Minus for blocks: empty text becomes "0", while "0" and "0.0" are left as
                    // they are. Any other value drops by one, so "3.0" becomes "2.0", and the
                    // block watcher then rewrites the unit count. The 1.0f literal widens exactly
                    // to 1.0.
                    final View.OnClickListener o = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_blok.getText().toString().trim();
                            if (text.equals("")) {
                                edt_miqdor_blok.setText("0");
                            } else if (!text.equals("0.0") && !text.equals("0")) {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", ""));
                                    fl = fl - 1.0f;
                                    edt_miqdor_blok.setText(String.format("%s", fl));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    };

                    btn_minus_blok.setOnClickListener(o);

                    // Minus for units follows the same rules as the block minus, but also sets
                    // mValue_soni directly. The count watcher then stores the same value again and
                    // refreshes the sum.
                    btn_minus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_soni.getText().toString().trim();
                            if (text.equals("")) {
                                edt_miqdor_soni.setText("0");
                            } else if (!text.equals("0.0") && !text.equals("0")) {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", ""));
                                    fl = fl - 1.0f;
                                    mValue_soni = fl;
                                    edt_miqdor_soni.setText(String.format("%s", fl));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });


                    // Plus for blocks: empty text becomes "1", and otherwise the value grows by
                    // one, such as "2.0" to "3.0". The block watcher then recomputes the unit
                    // count.
                    btn_plus_blok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_blok.getText().toString().trim();
                            if (text.equals("")) {
                                edt_miqdor_blok.setText("1");
                            } else {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", ""));
                                    fl = fl + 1.0f;
                                    edt_miqdor_blok.setText(String.format("%s", fl));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });


                    // Plus for units: empty text becomes "1", and otherwise one is added and
                    // written back. The count watcher refreshes txt_summa from the new text.
                    btn_plus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = edt_miqdor_soni.getText().toString().trim();
                            if (text.equals("")) {
                                edt_miqdor_soni.setText("1");
                            } else {
                                try {
                                    double fl = Double.parseDouble(text.replace(" ", ""));
                                    fl = fl + 1.0f;
                                    mValue_soni = fl;
                                    edt_miqdor_soni.setText(String.format("%s", fl));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });


                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The qoldiq limit is read from the label rather than from the list
                            // row, so a value refreshed by StockSyncTask counts here. Spaces are
                            // removed and "," becomes "."; empty text counts as 0, and a parse
                            // failure leaves qold at 0.
                            String qoldiq = txt_qoldiq.getText().toString().trim().replace(" ", "").replace(",", ".");
                            double qold = 0;
                            try {
                                if (qoldiq.equals("")) {
                                    qoldiq = "0";
                                }
                                qold = Double.parseDouble(qoldiq);
                            } catch (Exception ex) {
                                Reg_oyna.XATOLIK_YOZISH(ex);
                            }

                            String miqdor = edt_miqdor_soni.getText().toString();
                            // The text "", "0" and "0.0" is treated as no count entered.
                            if (!miqdor.equals("") && !miqdor.equals("0.0") && !miqdor.equals("0")) {

                                // The entered count may equal qoldiq but not exceed it. With
                                // qoldiq "10", a count of 10 is saved, while 12 is refused with a
                                // snackbar.
                                if (qold < mValue_soni) {
                                    Snackbar snackbar1 = Snackbar.make(btn_minus_blok, "Товар миқдорини остаткадан кўп киритдингиз!",
                                            Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } else {

                                    // qaysi records which price was used: "1" for radio_per, "2"
                                    // for radio_optom, and "0" otherwise, which includes naqd and
                                    // the case where no button is checked.
                                    String qaysi = "0";

                                    if (radio_per.isChecked()) {
                                        qaysi = "1";
                                    } else if (radio_optom.isChecked()) {
                                        qaysi = "2";
                                    }

                                    Calendar calendar = Calendar.getInstance();
                                    // Timestamp pattern is time first, then day.month.year, and it
                                    // is formatted with the default locale.
                                    SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                                    String vaqti = s.format(calendar.getTime());

                                    Add_data add_data = new Add_data(Tovarlar_royhat.this);
                                    // The argument order must match the strings[0..7] indices read
                                    // in Add_data.doInBackground. narxi and mValue_soni are sent
                                    // as Java double text such as "1500.0". The sum is taken from
                                    // the label with "," turned into "." and spaces removed, so "4
                                    // 500" becomes "4500". The dialog closes at once, and Add_data
                                    // reports the outcome with a snackbar.
                                    add_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dok_id, tovar_id, narxi + "", mValue_soni + "", qaysi,
                                            tovar_nomi, vaqti,
                                            txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""));
                                    dialog.dismiss();
                                }
                            } else {
                                Snackbar snackbar1 = Snackbar.make(btn_minus_blok, "Илтимос товар миқдорини киритинг!",
                                        Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            }
                        }
                    });


                    dialog.show();


                }
            }
        });


        // The back arrow simply closes the activity.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Runs on each return to the screen. It refreshes the flags, then loads menu_id and menu_nomi
     * from Splash.shared_tvr_mn and dok_id, reg_id and dok_nomi from Splash.shared_buyurtma. These
     * must be set before Get_data starts, because its query reads menu_id and Add_data later reads
     * reg_id and dok_nomi.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String query_konst = "SELECT user_id,  naqd, perech, optom, nasiya  FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(Tovarlar_royhat.this);
        Cursor cursor_konst = Splash.dbHelper.getData(query_konst);
        if (cursor_konst != null) {
            if (cursor_konst.getCount() > 0) {
                cursor_konst.moveToFirst();
                do {
                    user_idsi = cursor_konst.getString(0);
                    is_naqd = cursor_konst.getString(1);
                    is_perech = cursor_konst.getString(2);
                    is_optom = cursor_konst.getString(3);

                } while (cursor_konst.moveToNext());
            }
            cursor_konst.close();
        }
        Splash.Mal_uzish();


        // Missing preference keys fall back to "", so the query then looks for menu_id = ''.
        SharedPreferences settings = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id = settings.getString("id", "");
        menu_nomi = settings.getString("nomi", "");

        SharedPreferences setting = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
        dok_id = setting.getString("dok_id", "");
        reg_id = setting.getString("reg_id", "");
        dok_nomi = setting.getString("dok_nomi", "");

        Get_data get_data = new Get_data(Tovarlar_royhat.this);
        get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        txt_oyna_nomi.setText(String.format("%s бўлими", menu_nomi));

    }


    /**
     * Loads the item rows for the current menu_id. A non-cancelable progress dialog is shown while
     * it runs. The database is opened in doInBackground and closed in onPostExecute, so it stays
     * open for the whole load.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        // Rows read in the background; onPostExecute puts them into tovar_list on the UI thread.
        final ArrayList<Tovar_list> topilgan = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        /**
         * The field menu_id is used in the query, because the local variable with the same name is
         * declared only further down. Single quotes are doubled to keep the literal intact, so O'K
         * is sent as 'O''K'.
         */
        protected String doInBackground(final String... args) {
            try {
                Cursor cursor;
                Splash.Mal_ulanish(context);
                String query = "SELECT tovar_id, nomi, narxi_naqd, narxi_per, qoldiq, vaqti,menu_id,blok_soni, narxi_optom, narxi_nasiya FROM " +
                        Splash.tb_tovar + " WHERE menu_id = '" + menu_id.replace("'", "''") + "'";
                cursor = Splash.dbHelper.getData(query);

                // These locals hold one row at a time. Once declared, the local menu_id hides the
                // field of the same name for the rest of this method.
                String id, nomi, menu_id, narxi_naqd, narxi_per, qoldiq, qoldiq_vaqti, bot_soni, narxi_optom, narxi_nasiya;

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            id = cursor.getString(0);
                            nomi = cursor.getString(1);
                            narxi_naqd = cursor.getString(2);
                            narxi_per = cursor.getString(3);
                            qoldiq = cursor.getString(4);
                            qoldiq_vaqti = cursor.getString(5);
                            menu_id = cursor.getString(6);
                            bot_soni = cursor.getString(7);
                            narxi_optom = cursor.getString(8);
                            narxi_nasiya = cursor.getString(9);

                            // Column positions map in query order, but the constructor takes
                            // menu_id third, ahead of the price columns, so the argument order
                            // differs from the SELECT order.
                            topilgan.add(new Tovar_list(id, nomi, menu_id, narxi_naqd, narxi_per, qoldiq, qoldiq_vaqti, bot_soni,
                                    narxi_optom, narxi_nasiya));

                        } while (cursor.moveToNext());
                        // The method returns "ok" when rows were found. An empty result, a null
                        // cursor or an exception returns "no".
                        cursor.close();
                        return "ok";
                    } else {
                        cursor.close();
                        return "no";
                    }
                } else {
                    return "no";
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            return "no";
        }

        protected void onPostExecute(final String success) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            Splash.Mal_uzish();
            try {
                // The rows replace the list here on the UI thread, so overlapping loads don't add
                // them twice.
                tovar_list.clear();
                tovar_list.addAll(topilgan);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            // On "no" the list has already been cleared above, so an empty menu shows an empty
            // list along with the not-found snackbar.
            if (success.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Маълумотлар топилмади!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else if (success.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }

    /**
     * Inserts one order row into Splash.tb_zakaz on a worker thread, showing a non-cancelable
     * progress dialog meanwhile.
     */
    @SuppressLint("StaticFieldLeak")
    private class Add_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        Add_data(Context context) {
            this.context = context;
        }


        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот сақланмоқда...");
                dialog.show();
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // The indices follow the argument order built by the save button.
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
                // The values are bound to the placeholders in column order. reg_id and dok_nomi
                // come from the activity fields set in onResume, not from the task arguments.
                String sql = "INSERT INTO " + Splash.tb_zakaz +
                        " (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                Splash.dbHelper.queryData(reg_id, dok_id, dok_nomi, tovar_id, nomi, soni, narxi,
                        qaysi, vaqti, summa, sql);
                // The connection is closed on both the success path and the exception path.
                Splash.Mal_uzish();
                return "ok";
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
                Splash.Mal_uzish();
            }
            return "no";
        }

        protected void onPostExecute(final String success) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            // "no" means the insert threw. Any other result, which here is "ok", shows the success
            // snackbar.
            if (success.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Маълумотлар сақланмади!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();

            } else if (success.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Муваффақиятли сақланди!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }


    /**
     * The message content is ignored; any message starts a reload 200 ms later. The spinner is
     * hidden right after the task starts, not when loading ends. The no-argument Handler binds to
     * the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Get_data get_data = new Get_data(Tovarlar_royhat.this);
                    get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    swipeView.setRefreshing(false);
                }
            }, 200);
        }
    };


    /**
     * Fetches a fresh qoldiq for one item. It asks the server to open a request, then polls for
     * the answer. tugadi keeps the poll loop running: a reply clears it, and so does cancelling
     * the progress dialog with the back key, since setCancelable is not set to false here.
     */
    @SuppressLint("StaticFieldLeak")
    private class StockSyncTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String sana = "", qoldiq = "";
        boolean tugadi = true;
        String tovar_id = "", index = "";
        Context context;

        StockSyncTask(Context context) {
            this.context = context;
        }


        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");

                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // index is the list position passed as a string. onPostExecute uses it to update
            // tovar_list.
            tovar_id = strings[0];
            index = strings[1];

            try {
                String sorov_id = "";

                try {
                    // The first call registers a request of sorov_turi 1 for this tovar_id, and
                    // the reply body is taken as the request id. Any error leaves sorov_id as "".
                    String url = Splash.getBaseUrl() + RequestEndpoints.in_svl + RequestEndpoints.phpSuffix + "?user_id=" +
                            Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);
                    try {
                        sorov_id = Reg_oyna.httpGet(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // A null, empty, "no" or "no_c" id skips polling, and the task ends with "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    String sorov_urli, response;
                    List<String> v_list;
                    boolean topildi = false;
                    // Poll the server until the answer to the stock request arrives
                    while (tugadi) {
                        // Connectivity is checked again on every pass of the loop.
                        if (Splash.isOnline(context)) {

                            sorov_urli = "";
                            try {
                                sorov_urli = Splash.getBaseUrl() + RequestEndpoints.gt_jvb + RequestEndpoints.phpSuffix +
                                        "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                        "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            response = "";
                            try {
                                response = Reg_oyna.httpGet(sorov_urli);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                            // A null, "no" or "no_c" reply means the answer is not ready, so the
                            // loop sleeps 500 ms and asks again. Any other reply is split on "~".
                            // For example, "25~x" gives qoldiq "25" and sana "x". A reply with
                            // only one part, including "", ends the loop without a result.
                            if (response != null && !response.equals("no") && !response.equals("no_c")) {

                                v_list = Arrays.asList(response.split("~"));
                                if (v_list.size() > 1) {
                                    tugadi = false;
                                    topildi = true;
                                    qoldiq = v_list.get(0);
                                    sana = v_list.get(1);
                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }

                                    // The new values are bound as parameters, while tovar_id is
                                    // placed in the literal with its quotes doubled.
                                    String sql = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = '"
                                            + tovar_id.replace("'", "''") + "'";
                                    Splash.Mal_ulanish(context);
                                    Splash.dbHelper.queryData(qoldiq, sana, sql);
                                    Splash.Mal_uzish();
                                } else {
                                    tugadi = false;
                                }
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            // A false result from Splash.isOnline ends the task at once with
                            // "inter", which onPostExecute shows as the connection message.
                            return "inter";
                        }
                    }
                    // The loop ends without topildi when the dialog was cancelled or the reply had
                    // fewer than two parts; both cases fall through to "no".
                    if (topildi) {
                        return "ok";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "no";
        }


        /**
         * On "ok", the new values go into the text views of the latest dialog and into the
         * tovar_list entry at the saved position. A bad or out-of-range index is only logged.
         */
        @Override
        protected void onPostExecute(String success) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            if (success.equals("ok")) {
                if (txt_qoldiq != null) {
                    txt_qoldiq.setText(qoldiq);
                }
                if (txt_qoldiq_vaqti != null) {
                    txt_qoldiq_vaqti.setText(sana);
                }
                if (!index.equals("")) {
                    try {
                        int ind = Integer.parseInt(index.trim());
                        tovar_list.get(ind).setQoldiq(qoldiq);
                        tovar_list.get(ind).setQoldiq_vaqti(sana);
                    } catch (Exception ex) {
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                }
            } else if (success.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Интернет билан алоқа паст!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                Snackbar snackbar1 = Snackbar.make(btn_back, "Маълумот юкланишида хатолик бўлди! Илтимос қайтадан харакат қилинг.",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }


}
