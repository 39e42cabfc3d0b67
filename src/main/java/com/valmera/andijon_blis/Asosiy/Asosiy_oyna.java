/*
 * Home screen of the app. It connects its tiles to other activities and to dialogs where the user
 * picks a region and shop from local tables, records a payment, resumes or starts an order, or
 * chooses dates for a report. It also runs AsyncTasks that move data between a server and the
 * local database reached through Splash.dbHelper. onResume reads user_idsi, regionlar and kontrlar
 * from the konstanta table; those id lists filter every region and shop picker, and Get_data and
 * Upl_data replace them after a sync. Report dialogs share the activity fields txt_sana and
 * txt_sana2 with the managed date pickers opened through showDialog, and badge counters live in
 * static views that get_kor_soni refreshes on resume and after each task.
 */
package com.valmera.andijon_blis.Asosiy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.andijon_blis.Asosiy.royh.Press_royh_adapter;
import com.valmera.andijon_blis.Asosiy.royh.Press_royh_list;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.Hisob.Kunlik;
import com.valmera.andijon_blis.Hisob.Menu_xisob;
import com.valmera.andijon_blis.Mijozlar.MijozlarRoyhati;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Sozlama.Sozlama_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.Tarix.Buyurtma_tarix_royh;
import com.valmera.andijon_blis.Tarix.Tolov_tarix_oyna;
import com.valmera.andijon_blis.Xisobot.Debit.Debitor_oyna;
import com.valmera.andijon_blis.Xisobot.Xisobot_Web.XisobotFragment;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity owns all the state that its dialogs and inner tasks share. The inner AsyncTask
 * classes are non-static, so they read and write fields such as user_idsi, regionlar and kontrlar
 * directly and call activity methods like getSharedPreferences and startActivity.
 */
public class Asosiy_oyna extends AppCompatActivity {
    /**
     * Set to this in onCreate and never cleared in this class, so it refers to the most recently
     * created instance, even after that instance has finished.
     */
    public static Asosiy_oyna asosiy_oyna;

    /**
     * Static so that the static get_kor_soni can update them with only a Context in hand. They
     * stay null until onCreate binds them, and get_kor_soni checks each one for null before it
     * queries anything.
     */
    static TextView txt_tolov_soni;
    static TextView txt_buyurtma_soni;
    static TextView txt_korzina_soni_asos;
    TextView txt_bugungi_buyurtma;
    TextView txt_bugungi_tolov;
    TextView txt_ism;
    TextView txt_vaqti;
    /**
     * Rebound to the views of whichever report dialog opened last. dpickerListener and
     * dpickerListener2 write into these fields, so a picked date always lands in the latest
     * dialog.
     */
    TextView txt_sana;
    TextView txt_sana2;
    /**
     * Bound to the payment dialog's views each time that dialog opens;
     * DebtRefreshTask.onPostExecute writes the refreshed debt and its time into them.
     */
    TextView txt_qarzi;
    TextView txt_qoldiq_vaqti;

    LinearLayout btn_mijozlar;
    LinearLayout btn_buyurtma;
    LinearLayout btn_tolov;
    LinearLayout btn_sozlama;
    LinearLayout btn_xisobot;
    LinearLayout btn_jonatish;
    LinearLayout btn_yangilash;
    LinearLayout btn_tolov_tarix;
    LinearLayout btn_buyurtma_tarix;
    ImageView btn_pul_olish;

    /**
     * Parallel lists: the same index gives a region's display name and its id. onResume and
     * Show_dialog_debitor_sverka fill them with tb_region rows whose id is in regionlar, and
     * Get_data refills them from the server reply. The order tile maps a region id to its name
     * through indexOf on region_id_list.
     */
    List<String> region_list = new ArrayList<>();
    List<String> region_id_list = new ArrayList<>();

    /**
     * showDialog ids for the start and end date pickers. onCreateDialog picks the listener by
     * comparing against these, so the two values must stay distinct.
     */
    int DatePicker_umumiy = 1;
    int DatePicker_umumiy2 = 2;


    /**
     * Set to today's date whenever a report dialog opens. onCreateDialog declares locals with the
     * same names, so the pickers take their start date from a fresh Calendar rather than from
     * these fields.
     */
    int year_x, month_x, day_x, year_x2, month_x2, day_x2;


    /**
     * Parallel lists for the group spinner in Show_dialog_debitor_sverka. Index 0 always holds an
     * empty id with a prompt label, so spinner position 0 is the placeholder and the real menu
     * rows start at 1.
     */
    ArrayList<String> menu_id_list = new ArrayList<>();
    ArrayList<String> menu_nomi_list = new ArrayList<>();

    /**
     * Set by the first back press and cleared 800 ms later by a posted Runnable; only a second
     * press inside that window reaches super.onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Turns a picked date into dd.MM.yyyy text and writes it into txt_sana; the save handlers
     * later parse that text with the same pattern.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String oy = "", kun = "";
            try {
                // monthOfYear counts from 0, so indexes 0 to 8 are months 1 to 9 and need a
                // leading zero: index 8 gives "09." and index 9 gives "10.".
                if (monthOfYear < 9)
                    oy = "0" + String.valueOf(monthOfYear + 1) + ".";
                else
                    oy = String.valueOf(monthOfYear + 1) + ".";

                // dayOfMonth counts from 1, so days 1 to 9 are padded: 7 gives "07." while 12
                // stays "12.".
                if (dayOfMonth < 10)
                    kun = "0" + String.valueOf(dayOfMonth) + ".";
                else
                    kun = String.valueOf(dayOfMonth) + ".";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Joined as day, month, then the four-digit year, so kun "07." and oy "09." give
            // "07.09." followed by the year, which matches the dd.MM.yyyy pattern the save
            // handlers parse.
            String string = kun + oy + String.valueOf(year);
            txt_sana.setText(string);

        }
    };
    /**
     * Same formatting as dpickerListener, but it writes the end date into txt_sana2;
     * onCreateDialog attaches it to the DatePicker_umumiy2 dialog.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String oy = "", kun = "";
            try {
                if (monthOfYear < 9)
                    oy = "0" + String.valueOf(monthOfYear + 1) + ".";
                else
                    oy = String.valueOf(monthOfYear + 1) + ".";

                if (dayOfMonth < 10)
                    kun = "0" + String.valueOf(dayOfMonth) + ".";
                else
                    kun = String.valueOf(dayOfMonth) + ".";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String string = kun + oy + String.valueOf(year);
            txt_sana2.setText(string);
        }
    };

    /**
     * Binds the home tiles, attaches every click handler, requests missing permissions and then
     * offers a full data refresh. The data the pickers depend on (user_idsi, regionlar, kontrlar
     * and the region lists) is loaded in onResume, which the framework runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna);
        // Assigned before any listener is set, so the static reference is valid as soon as the
        // screen exists.
        asosiy_oyna = this;
        btn_buyurtma = findViewById(R.id.btn_buyurtma);
        btn_sozlama = findViewById(R.id.btn_sozlama);
        btn_mijozlar = findViewById(R.id.btn_mijozlar);
        btn_tolov = findViewById(R.id.btn_tolov);

        txt_ism = findViewById(R.id.txt_ism);
        btn_xisobot = findViewById(R.id.btn_xisobot);
        txt_bugungi_buyurtma = findViewById(R.id.txt_bugungi_buyurtma);
        txt_bugungi_tolov = findViewById(R.id.txt_bugungi_tolov);
        txt_korzina_soni_asos = findViewById(R.id.txt_korzina_soni);
        txt_vaqti = findViewById(R.id.txt_vaqti);
        btn_pul_olish = findViewById(R.id.btn_pul_olish);
        btn_jonatish = findViewById(R.id.btn_jonatish);
        btn_yangilash = findViewById(R.id.btn_yangilash);

        txt_tolov_soni = findViewById(R.id.txt_tolov_soni);
        txt_buyurtma_soni = findViewById(R.id.txt_buyurtma_soni);

        btn_tolov_tarix = findViewById(R.id.btn_tolov_tarix);
        btn_buyurtma_tarix = findViewById(R.id.btn_buyurtma_tarix);

        btn_tolov_tarix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The counter text is the value last written by get_kor_soni, and "0" shows a
                    // snackbar instead of opening an empty history screen. Because the check reads
                    // the text, it reflects the last refresh, not a fresh query.
                    if (txt_tolov_soni.getText().toString().equals("0")) {
                        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Хозирда тўловлар йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } else {
                        // CLEAR_TOP together with SINGLE_TOP reuses an instance of the target that
                        // is already in the task and closes anything above it, instead of stacking
                        // a second copy.
                        Intent intent = new Intent(Asosiy_oyna.this, Tolov_tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        btn_mijozlar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Asosiy_oyna.this, MijozlarRoyhati.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });
        btn_buyurtma_tarix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same gate as the payment history: the saved-order count from get_kor_soni
                    // must not read "0".
                    if (txt_buyurtma_soni.getText().toString().equals("0")) {
                        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Хозирда буюртмалар йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } else {
                        Intent intent = new Intent(Asosiy_oyna.this, Buyurtma_tarix_royh.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        // The refresh tile asks for confirmation and then runs a full Get_data sync.
        btn_yangilash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни янгиламоқчимисиз?")
                        .setIcon(R.drawable.mdi_refresh)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Get_data get_data = new Get_data(Asosiy_oyna.this);
                                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task
                                    // run alongside other AsyncTasks, such as the Check_update
                                    // started in onResume, instead of queueing behind them on the
                                    // default serial executor.
                                    get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null)
                        .show();
            }
        });


        // The upload tile runs Upl_data. Unlike Get_data, Upl_data sends queued orders and rereads
        // the user record, but it does not resend payments or download goods, menu, regions or
        // shops.
        btn_jonatish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни жўнатмоқчимисиз?")
                        .setIcon(R.drawable.icon_upload_qora)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Upl_data data = new Upl_data(Asosiy_oyna.this);
                                    data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null)
                        .show();
            }
        });

        // After confirmation, DownloadPaymentTask fetches the totals shown in txt_bugungi_tolov
        // and txt_bugungi_buyurtma and stores them in shared_by_tl for onResume.
        btn_pul_olish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни янгиламоқчимисиз?")
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    DownloadPaymentTask pul = new DownloadPaymentTask(Asosiy_oyna.this);
                                    pul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null)
                        .show();
            }
        });

        // The report tile opens the date-range and shop dialog built by Show_dialog_akt_sverka.
        btn_xisobot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Show_dialog_akt_sverka();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        // Payment dialog. The selection lives in one-element arrays because anonymous listeners
        // may only capture effectively final locals. The array reference stays fixed while the
        // shop picker writes into slot 0 and the save and update handlers read it.
        btn_tolov.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // -1 means no shop has been chosen yet; both the debt-refresh icon and the
                    // save button test it before acting.
                    int[] dokon_son = {-1};
                    String[] tanlang_dok_id = new String[]{""};
                    String[] tanlang_reg_id = new String[]{""};
                    String[] tanlang_reg_nomi = new String[]{""};
                    String[] tanlang_dok_nomi = new String[]{""};


                    Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                    dialog.setContentView(R.layout.dialog_tolov_oyna);
                    // Tapping outside does not close the dialog, but the back key still does
                    // because setCancelable is true.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                    final TextView txt_region = dialog.findViewById(R.id.combo_region);
                    // Stored in activity fields rather than locals, so DebtRefreshTask, which has
                    // no reference to this dialog, can show the refreshed debt in it.
                    txt_qarzi = dialog.findViewById(R.id.txt_qarzi);
                    txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
                    ImageView btn_update = dialog.findViewById(R.id.btn_update);
                    final EditText edt_summa = dialog.findViewById(R.id.edt_summa);
                    final EditText edt_izox = dialog.findViewById(R.id.edt_izox);

                    // The refresh icon acts only after a shop is chosen, and it asks for
                    // confirmation first.
                    btn_update.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dokon_son[0] >= 0) {
                                // The id is copied when the icon is pressed, so the task queries
                                // the shop selected at that moment even if the user picks another
                                // shop while it runs.
                                final String dokon_id = tanlang_dok_id[0];
                                new AlertDialog.Builder(Asosiy_oyna.this)
                                        .setTitle("Янгилаш")
                                        .setMessage("Дўкон қарзини янгиламоқчимисиз?")
                                        .setIcon(R.drawable.mdi_refresh)
                                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                DebtRefreshTask vb = new DebtRefreshTask(Asosiy_oyna.this);
                                                // dokon_id travels as the task's first vararg and
                                                // becomes strings[0] in
                                                // DebtRefreshTask.doInBackground.
                                                vb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dokon_id);
                                            }
                                        })
                                        .setNegativeButton("Йўқ", null)
                                        .show();
                            }
                        }
                    });

                    txt_dokon.setText("Дўкон номи танланг");
                    Splash.Mal_ulanish(Asosiy_oyna.this);
                    // Reads every local shop together with its region name. LEFT JOIN keeps shops
                    // whose region_id has no tb_region row, and for those reg_nomi comes back
                    // null. Columns are read by index 0 to 8 below, so the select order must
                    // match.
                    String sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, kon.qarzi, kon.vaqti, reg.nomi, kon.manzil, kon.telefon, kon.yatt FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
                    Cursor cursor = Splash.dbHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                String region_id = cursor.getString(0);
                                String dokon_id = cursor.getString(1);
                                String nomi = cursor.getString(2);
                                String qarzi = cursor.getString(3);
                                String vaqti_time = cursor.getString(4);
                                String reg_nomi = cursor.getString(5);
                                String manzil = cursor.getString(6);
                                String telefon = cursor.getString(7);
                                String yatt = cursor.getString(8);

                                // Only shops listed in kontrlar are offered, so until onResume has
                                // loaded a non-empty kontrlar the picker shows nothing. The list
                                // is built once when the dialog opens, so a sync that runs while
                                // the dialog is open does not change it.
                                if (kontrlar.contains(dokon_id)) {
                                    pressroyh_lists.add(new Press_royh_list(region_id, reg_nomi, dokon_id, nomi, qarzi, vaqti_time, manzil, telefon, yatt));
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    Splash.Mal_uzish();

                    OnClickListener o, o1;
                    // Each tap builds a new list dialog and a new adapter over the same
                    // pressroyh_lists, so text typed into one opening's search box is not there
                    // the next time.
                    txt_dokon.setOnClickListener(o1 = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                            dialog.setContentView(R.layout.dialog_royh);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                            final ListView gridView = dialog.findViewById(R.id.listView);

                            btn_ortga.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                            gridView.setAdapter(adapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (adapter.getCount() > 0 && position >= 0) {
                                        // dokon_son only marks that a choice exists; the ids saved
                                        // later come from the item returned by the adapter, not
                                        // from this position.
                                        dokon_son[0] = position;
                                        Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                                        txt_dokon.setText(list.getNomi());
                                        tanlang_dok_id[0] = list.getId();
                                        tanlang_dok_nomi[0] = list.getNomi();
                                        tanlang_reg_id[0] = list.getReg_id();
                                        tanlang_reg_nomi[0] = list.getReg_nomi();

                                        String qarzi = list.getQarzi();

                                        String vaqti = list.getVaqti();
                                        // An empty stored debt is shown as "0". A value the
                                        // formatter rejects is shown as it is, so the field always
                                        // gets some text.
                                        if (!qarzi.equals("")) {
                                            try {
                                                txt_qarzi.setText(Decimal_formatter.getDecimalFormattedString(qarzi));
                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                                txt_qarzi.setText(qarzi);
                                            }
                                        } else
                                            txt_qarzi.setText("0");
                                        txt_region.setText(list.getReg_nomi());
                                        txt_qoldiq_vaqti.setText(vaqti);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            //qidirish
                            EditText edt_search = dialog.findViewById(R.id.edt_search);
                            edt_search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Filtering runs only when the text is non-empty and its last
                                    // character is not a space. Typing "ab" filters on "ab",
                                    // typing "ab " keeps the previous filter, and deleting all
                                    // text leaves the list filtered on the last term.
                                    if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                        adapter.getFilter().filter(charSequence.toString().trim());
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            dialog.show();
                        }
                    });

                    btn_chiqish.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Decimal_formatter watches the field as it is edited. The save handler
                    // removes every space before using the text, so "12 500" is stored as "12500".
                    edt_summa.addTextChangedListener(new Decimal_formatter(edt_summa));
                    btn_saqlash.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String summa = edt_summa.getText().toString().trim().replace(" ", "");
                                String izox = edt_izox.getText().toString().trim();
                                // Both a chosen position and a non-empty shop id are required;
                                // otherwise a snackbar asks for the region and shop.
                                if (dokon_son[0] >= 0 && !tanlang_dok_id[0].equals("")) {
                                    // Only "", "0" and "0." are rejected as empty amounts; text
                                    // such as "0.0" or "00" passes this check.
                                    if (summa.equals("") || summa.equals("0") || summa.equals("0.")) {
                                        Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос сумма киритинг!", Snackbar.LENGTH_SHORT);
                                        snackbar1.show();
                                    } else {
                                        String dok_id = tanlang_dok_id[0];
                                        String reg_id = tanlang_reg_id[0];
                                        Add_data data = new Add_data(Asosiy_oyna.this);
                                        // Argument order is user_idsi, region id, shop id, sum,
                                        // note, matching strings[0] to strings[4] in Add_data. The
                                        // dialog closes at once, and Add_data reports success with
                                        // a snackbar when it finishes.
                                        data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_idsi, reg_id, dok_id, summa, izox);
                                        dialog.dismiss();
                                    }
                                } else {
                                    Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        btn_sozlama.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Asosiy_oyna.this, Sozlama_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        // Order tile. A tb_zakaz row with saqlandi = 0 belongs to an order that was started and
        // not saved, so the tile reopens that order with its stored shop instead of asking for a
        // new one.
        btn_buyurtma.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Splash.Mal_ulanish(Asosiy_oyna.this);
                    // LIMIT 1 means the do-while below reads at most one row.
                    String sql2 = "SELECT region_id, dokon_id, dok_nomi FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 LIMIT 1";
                    Cursor cursor2 = Splash.dbHelper.getData(sql2);
                    if (cursor2 != null && cursor2.getCount() > 0) {
                        if (cursor2.moveToFirst()) {
                            String reg_id = "", dok_id = "", dok_nomi = "", reg_nomi = "";
                            do {
                                reg_id = cursor2.getString(0);
                                dok_id = cursor2.getString(1);
                                dok_nomi = cursor2.getString(2);
                            } while (cursor2.moveToNext());

                            // An empty shop or region id, or a region missing from region_id_list,
                            // skips the resume and falls through to the picker dialog.
                            if (!dok_id.equals("") && !reg_id.equals("")) {
                                // region_id_list and region_list are index-aligned, so the
                                // position of the id gives the name. A region that is no longer
                                // allowed returns -1.
                                int r_pos = region_id_list.indexOf(reg_id);
                                if (r_pos >= 0) {
                                    reg_nomi = region_list.get(r_pos);
                                    // Writes the same four keys as the picker's save handler, so
                                    // both paths leave shared_buyurtma in the same shape before
                                    // Tab_layout is started.
                                    SharedPreferences settings = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("dok_id", dok_id);
                                    editor.putString("dok_nomi", dok_nomi);
                                    editor.putString("reg_id", reg_id);
                                    editor.putString("reg_nomi", reg_nomi);
                                    editor.commit();
                                    Intent intent = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    // On this early return Splash.Mal_uzish is called here,
                                    // because the call at the end of the block is skipped.
                                    Splash.Mal_uzish();
                                    return;
                                }
                            }
                        }
                    }
                    Splash.Mal_uzish();

                    // Selection state for the order dialog, held in arrays for the same capture
                    // reason as in the payment dialog; region_son records the chosen region's list
                    // position.
                    final int[] dokon_son = {-1};
                    final int[] region_son = {-1};
                    final String[] tan_dok_id = new String[]{""};
                    final String[] tan_reg_id = new String[]{""};
                    final String[] tan_reg_nomi = new String[]{""};
                    final String[] tan_dok_nomi = new String[]{""};
                    // region_nomlari feeds the region picker. pressroyh_lists starts empty and is
                    // filled with the chosen region's shops.
                    final ArrayList<Press_royh_list> region_nomlari = new ArrayList<>();
                    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                    dialog.setContentView(R.layout.dialog_buyurtma);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    RadioGroup group = dialog.findViewById(R.id.rd_group);
                    RadioButton radio_naqt = dialog.findViewById(R.id.radio_naqt);
                    RadioButton radio_perech = dialog.findViewById(R.id.radio_perech);
                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                    TextView txt_region = dialog.findViewById(R.id.combo_region);
                    txt_dokon.setText("Дўкон номи танланг");

                    // Each radio button clears the other when it becomes checked, so at most one
                    // is checked at a time; both can still be unchecked.
                    radio_naqt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                radio_perech.setChecked(false);
                            }
                        }
                    });
                    radio_perech.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                radio_naqt.setChecked(false);
                            }
                        }
                    });
                    Splash.Mal_ulanish(Asosiy_oyna.this);
                    String sql = "SELECT reg.region_id, reg.nomi FROM " + Splash.tb_region + " AS reg ";
                    Cursor cursor = Splash.dbHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                String reg_id = cursor.getString(0);
                                String nomi = cursor.getString(1);
                                // A region appears only if its id is in regionlar. Its
                                // Press_royh_list is built with empty region fields and with the
                                // region id and name in the id and name slots, so getId and
                                // getNomi return the region's values.
                                if (regionlar.contains(reg_id))
                                    region_nomlari.add(new Press_royh_list("", "", reg_id, nomi));
                            } while (cursor.moveToNext());
                        }
                    }
                    Splash.Mal_uzish();

                    OnClickListener o, o1;
                    // Region picker. Choosing a region resets the shop choice and reloads
                    // pressroyh_lists with that region's allowed shops, so the shop picker offers
                    // only shops of the current region.
                    txt_region.setOnClickListener(o = new OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                            dialog.setContentView(R.layout.dialog_royh);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                            TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                            final ListView gridView = dialog.findViewById(R.id.listView);
                            txt_oyna_nomi.setText("Регион номи рўйхати");
                            btn_ortga.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, region_nomlari);
                            gridView.setAdapter(adapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        if (adapter.getCount() > 0 && position >= 0) {
                                            region_son[0] = position;
                                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                                            tan_reg_id[0] = list.getId();
                                            tan_reg_nomi[0] = list.getNomi();
                                            txt_region.setText(list.getNomi());
                                            // The shop fields and dokon_son are reset, so a shop
                                            // chosen under a previous region cannot be saved with
                                            // the new region.
                                            txt_dokon.setText("Дўкон номи танланг");
                                            tan_dok_id[0] = "";
                                            tan_dok_nomi[0] = "";
                                            dokon_son[0] = -1;

                                            Splash.Mal_ulanish(Asosiy_oyna.this);
                                            // sqlEscapeString wraps the id in single quotes and
                                            // doubles any quote inside it, so the value enters the
                                            // WHERE clause as a string literal.
                                            String sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id WHERE reg.region_id = " + DatabaseUtils.sqlEscapeString(tan_reg_id[0]);
                                            Cursor cursor = Splash.dbHelper.getData(sql);
                                            // Cleared before reading, so the list holds only the
                                            // newly chosen region's shops. The shop picker builds
                                            // its adapter from this same list when it opens.
                                            pressroyh_lists.clear();
                                            if (cursor != null && cursor.getCount() > 0) {
                                                if (cursor.moveToFirst()) {
                                                    do {
                                                        String reg_id = cursor.getString(0);
                                                        String kontr_id = cursor.getString(1);
                                                        String nomi = cursor.getString(2);
                                                        String reg_nomi = cursor.getString(3);

                                                        // Same kontrlar filter as in the payment dialog;
                                                        // indexOf >= 0 is equivalent to contains.
                                                        if (kontrlar.indexOf(kontr_id) >= 0) {
                                                            pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
                                                        }
                                                    } while (cursor.moveToNext());
                                                }
                                            }
                                            Splash.Mal_uzish();
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }
                            });
                            //qidirish
                            EditText edt_search = dialog.findViewById(R.id.edt_search);
                            edt_search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    try {
                                        if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                            adapter.getFilter().filter(charSequence.toString().trim());
                                        }
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            dialog.show();
                        }
                    });

                    // Lists pressroyh_lists, which stays empty until a region has been chosen, so
                    // before that the picker opens blank.
                    txt_dokon.setOnClickListener(o1 = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                            dialog.setContentView(R.layout.dialog_royh);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                            final ListView gridView = dialog.findViewById(R.id.listView);

                            btn_ortga.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                            gridView.setAdapter(adapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        if (adapter.getCount() > 0 && position >= 0) {
                                            dokon_son[0] = position;
                                            Press_royh_list obj = (Press_royh_list) adapter.getItem(position);
                                            txt_dokon.setText(obj.getNomi());
                                            tan_dok_id[0] = obj.getId();
                                            tan_reg_id[0] = obj.getReg_id();
                                            tan_reg_nomi[0] = obj.getReg_nomi();
                                            tan_dok_nomi[0] = obj.getNomi();
                                            txt_region.setText(obj.getReg_nomi());

                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }
                            });
                            //qidirish
                            EditText edt_search = dialog.findViewById(R.id.edt_search);
                            edt_search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    try {
                                        if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                            adapter.getFilter().filter(charSequence.toString().trim());
                                        } else {
                                            // Unlike the other pickers, empty text or text ending
                                            // in a space resets the filter to "" and shows the
                                            // full list again: "ab" filters the list, while "ab "
                                            // shows every item.
                                            adapter.getFilter().filter("");
                                        }
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            dialog.show();
                        }
                    });

                    btn_chiqish.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btn_saqlash.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The payment mode goes to the "naqtperech" prefs under the key chek,
                            // as "naqt" or "perech". When neither radio is checked nothing is
                            // written, and the previously stored mode stays.
                            if (radio_naqt.isChecked()) {
                                SharedPreferences settings = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("chek", "naqt");
                                editor.commit();
                            } else if (radio_perech.isChecked()) {
                                SharedPreferences settings = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("chek", "perech");
                                editor.commit();
                            }
                            try {
                                // Only dokon_son is tested; the region id and name saved with the
                                // shop come from the chosen shop item, which carries them.
                                if (dokon_son[0] >= 0) {
                                    String dok_id = tan_dok_id[0];
                                    String dok_nomi = tan_dok_nomi[0];
                                    String reg_id = tan_reg_id[0];
                                    String reg_nomi = tan_reg_nomi[0];
                                    SharedPreferences settings = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("dok_id", dok_id);
                                    editor.putString("dok_nomi", dok_nomi);
                                    editor.putString("reg_id", reg_id);
                                    editor.putString("reg_nomi", reg_nomi);
                                    editor.commit();
                                    // The dialog is dismissed right after startActivity, so the
                                    // picker closes as the order screen opens.
                                    Intent intent = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                } else {
                                    Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        // EasyPermissions checks every entry of Reg_oyna.permissions. If any is missing, it asks
        // for all of them with request code 101 and the given rationale text.
        if (!EasyPermissions.hasPermissions(this, Reg_oyna.permissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, Reg_oyna.permissions);
        }

        // The refresh prompt appears on every onCreate of this activity.
        try {
            Get_mal_db();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Daily report dialog. The chosen date is saved to shared_xisob under "sana", and then the
     * radio button decides whether Kunlik or Menu_xisob opens.
     */
    private void Show_dialog_kunlik() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
            dialog.setContentView(R.layout.dialog_xisobot_oyna);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
            // Rebinding txt_sana here makes dpickerListener write into this dialog's date field.
            txt_sana = dialog.findViewById(R.id.txt_sana);

            // The Calendar supplies today's date for the field's initial text; the picker itself
            // takes its date in onCreateDialog.
            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);
            txt_sana.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DatePicker_umumiy);
                }
            });
            // Same dd.MM.yyyy pattern that the picker listeners build by hand, so both sources
            // give text in one form.
            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);

            btn_chiqish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });

            btn_saqlash.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The date is stored as the text it holds, without parsing or range
                        // checks.
                        String sana = txt_sana.getText().toString();
                        SharedPreferences settings = getSharedPreferences(Splash.shared_xisob, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("sana", sana);
                        editor.commit();

                        // A checked radio opens Kunlik; any other state, including unchecked,
                        // opens Menu_xisob.
                        if (radio_xisobot_kun.isChecked()) {
                            Intent intent = new Intent(Asosiy_oyna.this, Kunlik.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Asosiy_oyna.this, Menu_xisob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Allowed shop and region ids. They start as empty mutable lists and are replaced by
     * Arrays.asList over a ":"-split string, so "4:9" becomes ["4", "9"]. Those replacement lists
     * are fixed-size, and add or remove on them throws UnsupportedOperationException.
     */
    List<String> kontrlar = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();

    /**
     * Report dialog for one shop over a date range. The selection is saved to shared_akt_sverka
     * and, as a "#"-joined string, to the "byrtma" prefs, and then XisobotFragment is started.
     */
    private void Show_dialog_akt_sverka() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
            dialog.setContentView(R.layout.dialog_xisobot_akt_sverka);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Button btn_saqlash = dialog.findViewById(R.id.btn_xis_saqlash);
            Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            TextView txt_region = dialog.findViewById(R.id.combo_region);
            TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
            // Same one-element array pattern as the payment dialog; dokon_son stays -1 until a
            // shop is picked.
            final int[] dokon_son = {-1};
            final String[] tanlang_dok_id = new String[]{""};
            final String[] tanlang_reg_id = new String[]{""};
            final String[] tanlang_reg_nomi = new String[]{""};
            final String[] tanlang_dok_nomi = new String[]{""};
            final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
            // Both date fields are rebound, so the two picker listeners write into this dialog.
            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);
            // One Calendar instance gives today for both fields, so the range starts as a single
            // day and passes the order check unchanged.
            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DatePicker_umumiy);
                }
            });

            txt_sana2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DatePicker_umumiy2);
                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);
            txt_sana2.setText(vaqt);


            btn_chiqish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });

            pressroyh_lists.clear();
            txt_dokon.setText("Дўкон номи танланг");
            Splash.Mal_ulanish(Asosiy_oyna.this);

            // Same join as in the payment dialog, but only region id, shop id, shop name and
            // region name are kept; the call on column 3 discards its value.
            String sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, kon.qarzi, kon.vaqti, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
            Cursor cursor = Splash.dbHelper.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String region_id = cursor.getString(0);
                        String dokon_id = cursor.getString(1);
                        String nomi = cursor.getString(2);
                        cursor.getString(3);
                        String reg_nomi = cursor.getString(5);
                        // Shops outside kontrlar are skipped, as in the other pickers.
                        if (kontrlar.indexOf(dokon_id) >= 0) {
                            pressroyh_lists.add(new Press_royh_list(region_id, reg_nomi, dokon_id, nomi));
                        }
                    } while (cursor.moveToNext());
                }
            }
            Splash.Mal_uzish();

            // Shop picker. Choosing a shop also fills the region text from the shop item, because
            // this dialog has no separate region picker.
            txt_dokon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                dokon_son[0] = position;
                                Press_royh_list obj = (Press_royh_list) adapter.getItem(position);
                                txt_dokon.setText(obj.getNomi());
                                tanlang_dok_id[0] = obj.getId();
                                tanlang_reg_id[0] = obj.getReg_id();
                                tanlang_reg_nomi[0] = obj.getReg_nomi();
                                tanlang_dok_nomi[0] = obj.getNomi();
                                txt_region.setText(obj.getReg_nomi());

                                dialog.dismiss();
                            }
                        }
                    });
                    //qidirish
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Same filter rule as the payment picker: empty text or text ending in
                            // a space keeps the previous filter.
                            if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();
                }
            });

            btn_saqlash.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A shop must be chosen; the region fields come from that same shop item.
                        if (dokon_son[0] >= 0) {
                            String dok_id = tanlang_dok_id[0];
                            String dok_nomi = tanlang_dok_nomi[0];
                            String reg_id = tanlang_reg_id[0];
                            String reg_nomi = tanlang_reg_nomi[0];
                            // Both texts are parsed with the pattern the pickers write. Anything
                            // else throws ParseException, which the catch below ends without a
                            // message, leaving the dialog open.
                            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                Date date1 = format.parse(txt_sana.getText().toString());
                                Date date2 = format.parse(txt_sana2.getText().toString());

                                // !date2.before(date1) accepts an end date equal to or after the
                                // start, so a single-day range is allowed. An end date before the
                                // start shows a toast and stores nothing.
                                if (!date2.before(date1)) {
                                    String sana = txt_sana.getText().toString();
                                    String sana2 = txt_sana2.getText().toString();

                                    // shared_akt_sverka receives both dates and the shop and
                                    // region selection under fixed keys.
                                    SharedPreferences settings = getSharedPreferences(Splash.shared_akt_sverka, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("sana1", sana);
                                    editor.putString("sana2", sana2);
                                    editor.putString("reg_id", reg_id);
                                    editor.putString("reg_nomi", reg_nomi);
                                    editor.putString("dok_id", dok_id);
                                    editor.putString("dok_nomi", dok_nomi);
                                    editor.commit();

                                    SharedPreferences settings1 = getSharedPreferences("byrtma", MODE_PRIVATE);
                                    SharedPreferences.Editor editor11 = settings1.edit();
                                    // savol1 packs the start date, end date and shop id joined by
                                    // "#", in that order, so a reader must split on "#" and expect
                                    // three parts.
                                    editor11.putString("savol1", sana + "#" + sana2 + "#" + dok_id);
                                    editor11.commit();


                                    try {
                                        // An exception from startActivity here is printed with
                                        // printStackTrace rather than passed to
                                        // Reg_oyna.XATOLIK_YOZISH like most others in this class.
                                        Intent intent = new Intent(Asosiy_oyna.this, XisobotFragment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (ParseException e) {

                            }
                        } else {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Debtor report dialog: a region spinner limited to regionlar, a group spinner filled from
     * tb_menu, and a date range. Saving stores the dates and region to shared_debit_sverka and
     * opens Debitor_oyna.
     */
    private void Show_dialog_debitor_sverka() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Removing background
            dialog.setContentView(R.layout.dialog_xisobot_debit_kredit);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final Spinner combo_region = dialog.findViewById(R.id.combo_region);
            Spinner combo_gruppa = dialog.findViewById(R.id.combo_gruppa);
            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);

            // The activity-wide region lists are cleared first, so the spinner and the save
            // handler read the same freshly loaded, index-aligned data.
            region_list.clear();
            region_id_list.clear();
            String sql2 = "SELECT * FROM " + Splash.tb_region;
            Splash.Mal_ulanish(Asosiy_oyna.this);
            Cursor cursor2 = Splash.dbHelper.getData(sql2);
            if (cursor2 != null && cursor2.getCount() > 0) {
                if (cursor2.moveToFirst()) {
                    do {
                        // SELECT * returns Id first, then region_id and nomi, the column order
                        // Get_data inserts with, so indexes 1 and 2 are the id and the name.
                        String reg_id = cursor2.getString(1);
                        String nomi = cursor2.getString(2);

                        if (regionlar.indexOf(reg_id) >= 0) {
                            region_id_list.add(reg_id);
                            region_list.add(nomi);
                        }
                    } while (cursor2.moveToNext());
                }
            }
            Splash.Mal_uzish();

            ArrayAdapter aa2 = new ArrayAdapter(Asosiy_oyna.this, R.layout.spin_item, region_list);
            aa2.setDropDownViewResource(R.layout.spin_item);
            combo_region.setAdapter(aa2);

            menu_nomi_list.clear();
            menu_id_list.clear();

            // The prompt entry goes in before the menu rows, so spinner position 0 is the
            // placeholder.
            menu_id_list.add("");
            menu_nomi_list.add("Танланг");
            Splash.Mal_ulanish(Asosiy_oyna.this);

            // Id and soni are selected, but only menu_id and nomi are kept.
            String sql = "SELECT Id,menu_id,nomi,soni FROM " + Splash.tb_menu;
            Cursor cursor = Splash.dbHelper.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String menu_id = cursor.getString(1);
                        String nomi = cursor.getString(2);
                        menu_id_list.add(menu_id);
                        menu_nomi_list.add(nomi);
                    } while (cursor.moveToNext());
                }
            }
            Splash.Mal_uzish();

            ArrayAdapter aa5 = new ArrayAdapter(Asosiy_oyna.this, R.layout.spin_item, menu_nomi_list);
            aa5.setDropDownViewResource(R.layout.spin_item);
            combo_gruppa.setAdapter(aa5);

            // Both date fields start at today, so an untouched range covers a single day.
            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);
            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);
            txt_sana.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DatePicker_umumiy);
                }
            });
            txt_sana2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DatePicker_umumiy2);
                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);
            txt_sana2.setText(vaqt);


            btn_chiqish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });

            // Selecting a region does nothing by itself; the save handler reads the spinner
            // position directly.
            combo_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            btn_saqlash.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getSelectedItemPosition returns -1 only when a spinner has no selection.
                        // The group spinner always holds its placeholder, so dokon_son is 0 or
                        // more, while region_son is -1 when region_list is empty.
                        final int dokon_son = combo_gruppa.getSelectedItemPosition();
                        final int region_son = combo_region.getSelectedItemPosition();
                        if (dokon_son >= 0 && region_son >= 0) {
                            // region_son indexes both parallel lists, so the stored id and name
                            // belong to the same region.
                            final String reg_id = region_id_list.get(region_son);
                            final String reg_nomi = region_list.get(region_son);
                            // same pattern the date fields are filled with
                            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                Date date1 = format.parse(txt_sana.getText().toString());
                                Date date2 = format.parse(txt_sana2.getText().toString());
                                // Same rule as in the report dialog: equal dates pass, and an end
                                // date before the start shows a toast.
                                if (!date2.before(date1)) {
                                    String sana = txt_sana.getText().toString();
                                    String sana2 = txt_sana2.getText().toString();

                                    // Stores both dates with the region id and name under fixed
                                    // keys before Debitor_oyna is started.
                                    SharedPreferences settings = getSharedPreferences(Splash.shared_debit_sverka, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("sana1", sana);
                                    editor.putString("sana2", sana2);
                                    editor.putString("reg_id", reg_id);
                                    editor.putString("reg_nomi", reg_nomi);

                                    editor.commit();
                                    Intent intent = new Intent(Asosiy_oyna.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (ParseException e) {

                            }
                        } else {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Managed dialogs: Activity calls onCreateDialog only the first time each id is shown and
     * reuses that dialog afterwards. Each picker therefore opens on today's date the first time
     * and later reopens on the date last chosen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DatePicker_umumiy) {
            final Calendar calendar = Calendar.getInstance();
            int year_x = calendar.get(Calendar.YEAR);
            int month_x = calendar.get(Calendar.MONTH);
            int day_x = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(Asosiy_oyna.this,
                    dpickerListener, year_x, month_x, day_x);
        } else if (id == DatePicker_umumiy2) {
            final Calendar calendar = Calendar.getInstance();
            int year_x = calendar.get(Calendar.YEAR);
            int month_x = calendar.get(Calendar.MONTH);
            int day_x = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(Asosiy_oyna.this,
                    dpickerListener2, year_x, month_x, day_x);
        }
        // Any other id returns null, in which case showDialog opens nothing and returns false.
        return null;
    }

    /**
     * Leaving the app takes two back presses within 800 ms; the first press only shows a snackbar.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Илтимос чиқиш учун икки марта ортга тугмасини босинг!", Snackbar.LENGTH_SHORT);
        snackbar1.show();
        // Handler() binds to the calling thread's Looper, here the main thread, so the reset runs
        // on the UI thread where the flag is read.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 800);
    }

    /**
     * Runs after onCreate and whenever the screen returns. It starts an update check, reloads the
     * user id, name and allowed ids from konstanta, rebuilds the region lists, shows the stored
     * totals if they are from today, and refreshes the counters.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Splash.Check_update runs through execute(), so it uses the default serial executor.
            new Splash.Check_update(Asosiy_oyna.this).execute();

            // konstanta is read with LIMIT 1; its regionlar and kontrlar columns are ":"-separated
            // id strings.
            String sql = "SELECT user_id, regionlar, kontrlar, fio FROM " + Splash.tb_konstanta + " LIMIT 1";
            Splash.Mal_ulanish(Asosiy_oyna.this);
            Cursor cursor = Splash.dbHelper.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        user_idsi = cursor.getString(0);
                        String region = cursor.getString(1);
                        String kontr = cursor.getString(2);
                        txt_ismi = cursor.getString(3);
                        // An empty stored string leaves the current list as it is; on a first run
                        // that is the empty initial list.
                        if (!region.equals(""))
                            regionlar = Arrays.asList(region.split(":"));
                        if (!kontr.equals(""))
                            kontrlar = Arrays.asList(kontr.split(":"));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            Splash.Mal_uzish();
            region_list.clear();
            region_id_list.clear();

            // Same tb_region scan as in Show_dialog_debitor_sverka, filtered by the regionlar just
            // loaded; indexes 1 and 2 are region_id and nomi.
            String sql2 = "SELECT * FROM " + Splash.tb_region;
            Splash.Mal_ulanish(Asosiy_oyna.this);

            Cursor cursor2 = Splash.dbHelper.getData(sql2);
            if (cursor2 != null && cursor2.getCount() > 0) {
                if (cursor2.moveToFirst()) {
                    do {
                        String reg_id = cursor2.getString(1);
                        String nomi = cursor2.getString(2);

                        if (regionlar.indexOf(reg_id) >= 0) {
                            region_id_list.add(reg_id);
                            region_list.add(nomi);
                        }
                    } while (cursor2.moveToNext());
                }
            }
            cursor2.close();

            // byrtm, tlv and vaqti are written by DownloadPaymentTask. Before any download, the
            // defaults apply: "0", "0" and a prompt text.
            SharedPreferences setting = getSharedPreferences(Splash.shared_by_tl, Context.MODE_PRIVATE);
            buyurtma = setting.getString("byrtm", "0");
            tolov = setting.getString("tlv", "0");
            vaqti = setting.getString("vaqti", "Янгиланг");

            Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String sana = format.format(calendar.getTime());

            // Totals are shown only if the stored vaqti begins with today's date in dd.MM.yyyy. A
            // value from an earlier day, or the default prompt, fails startsWith, and the fields
            // drop to zero with a prompt in txt_vaqti.
            if (vaqti.startsWith(sana)) {
                txt_vaqti.setText(vaqti);
                if (!tolov.equals("")) {
                    try {
                        txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_bugungi_tolov.setText(tolov);
                    }
                } else
                    txt_bugungi_tolov.setText("0");

                if (!buyurtma.equals("")) {
                    try {
                        txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_bugungi_buyurtma.setText(buyurtma);
                    }
                } else
                    txt_bugungi_buyurtma.setText("0");

            } else {
                txt_bugungi_buyurtma.setText("0");
                txt_bugungi_tolov.setText("0");
                txt_vaqti.setText("Янгиланг");
            }
            txt_ism.setText(txt_ismi);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        // Called outside the try, so the counters refresh even when reading konstanta or the prefs
        // failed.
        get_kor_soni(Asosiy_oyna.this);
    }

    /**
     * Fills three counters, each guarded by a null check on its view. The cart badge counts
     * unsaved rows in tb_zakaz and is hidden at zero. The order counter counts saved orders per
     * distinct zakaz_raqam, and the payment counter counts all rows of tb_tolov.
     */
    public static void get_kor_soni(Context context) {
        try {
            // If the activity has not bound its views yet, each block is skipped and no query
            // runs.
            if (txt_korzina_soni_asos != null) {
                String sql = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0";
                Splash.Mal_ulanish(context);
                Cursor cursor = Splash.dbHelper.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_korzina_soni_asos.setVisibility(View.VISIBLE);
                    txt_korzina_soni_asos.setText(String.format("%s", cursor.getCount()));
                } else
                    txt_korzina_soni_asos.setVisibility(View.GONE);
                cursor.close();
                Splash.Mal_uzish();
            }
            if (txt_buyurtma_soni != null) {
                // GROUP BY zakaz_raqam yields one row per order number, so five saved lines under
                // two numbers count as "2".
                String sql = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1 GROUP BY zakaz_raqam";
                Splash.Mal_ulanish(context);
                Cursor cursor = Splash.dbHelper.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_buyurtma_soni.setVisibility(View.VISIBLE);
                    txt_buyurtma_soni.setText(String.format("%s", cursor.getCount()));
                } else {
                    // Unlike the cart badge, the order and payment counters stay visible and read
                    // "0" when empty; the history tiles in onCreate test that text.
                    txt_buyurtma_soni.setVisibility(View.VISIBLE);
                    txt_buyurtma_soni.setText("0");
                }
                cursor.close();
                Splash.Mal_uzish();
            }
            if (txt_tolov_soni != null) {
                String sql = "SELECT * FROM " + Splash.tb_tolov;
                Splash.Mal_ulanish(context);
                Cursor cursor = Splash.dbHelper.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_tolov_soni.setVisibility(View.VISIBLE);
                    txt_tolov_soni.setText(String.format("%s", cursor.getCount()));
                } else {
                    txt_tolov_soni.setVisibility(View.VISIBLE);
                    txt_tolov_soni.setText("0");
                }
                cursor.close();
                Splash.Mal_uzish();
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Shows the same refresh confirmation as the refresh tile; Get_data runs only if the user
     * agrees.
     */
    private void Get_mal_db() {
        try {
            new AlertDialog.Builder(Asosiy_oyna.this)
                    .setTitle("Янгилаш")
                    .setMessage("Маълумотларни янгиламоқчимисиз?")
                    .setIcon(R.drawable.mdi_refresh)
                    .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Get_data get_data = new Get_data(Asosiy_oyna.this);
                            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    })
                    .setNegativeButton("Йўқ", null)
                    .show();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        // Splash.Mal_uzish runs as soon as the dialog is shown, not after Get_data; Get_data calls
        // Splash.Mal_ulanish itself in doInBackground.
        Splash.Mal_uzish();
    }

    /**
     * Two-step request. The first GET to in_svl with sorov_turi=3 returns a request id. gt_jvb is
     * then polled with that id until an answer "payments~orders~time" arrives, the progress dialog
     * is cancelled, or the device goes offline.
     */
    private class DownloadPaymentTask extends AsyncTask<String, String, String> {
        String sana = "";
        String tolov = "";
        String buyurtma = "";
        ProgressDialog dialog;
        /**
         * true keeps the poll loop running. Cancelling the progress dialog with the back key sets
         * it to false, which ends the loop so the task returns "no".
         */
        boolean tugadi = true;
        String tovar_id = "";
        Context context;

        DownloadPaymentTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Built from the passed Context, which is this activity, so the progress dialog
                // belongs to this screen.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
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
            try {
                // Only the user id is URL-encoded; sorov_izox is sent empty for this request type.
                String url = Splash.getBaseUrl() + RequestEndpoints.in_svl + RequestEndpoints.phpSuffix + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=3&sorov_izox=";
                String response = "";
                try {
                    response = Reg_oyna.httpGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-empty reply other than "no" and "no_c" is taken as the request id. A
                // failed or refused first call skips polling, and the task returns "no".
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    // poll for the answer to the request until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked every round, so losing the network mid-poll
                        // returns "inter" at once.
                        if (Splash.isOnline(context)) {
                            String q = null;
                            try {
                                q = "";
                                q = Splash.getBaseUrl() + RequestEndpoints.gt_jvb + RequestEndpoints.phpSuffix + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String qur = null;
                            try {
                                qur = "";
                                qur = Reg_oyna.httpGet(q);
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                            // A null reply, "no" or "no_c" means no answer yet: the thread sleeps
                            // 500 ms and polls again. The loop has no limit other than
                            // cancellation or going offline.
                            if (qur == null || qur.equals("no") || qur.equals("no_c"))
                                Thread.sleep(500);
                            else {
                                try {
                                    List<String> v_list = Arrays.asList(qur.split("~"));
                                    // At least three "~" parts are needed; for "1500~3200~T",
                                    // tolov is "1500", buyurtma is "3200" and sana is "T". A reply
                                    // with fewer parts ends the loop without a result.
                                    if (v_list.size() > 2) {
                                        this.tolov = v_list.get(0);
                                        this.buyurtma = v_list.get(1);
                                        this.sana = v_list.get(2);

                                        // Empty amounts become "0", so the formatter in
                                        // onPostExecute always receives a value.
                                        if (this.tolov == null || this.tolov.equals(""))
                                            this.tolov = "0";
                                        if (this.buyurtma == null || this.buyurtma.equals(""))
                                            this.buyurtma = "0";

                                        return "ok";
                                    }
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                                // Reached after a malformed answer. Clearing the flag stops
                                // polling, and the method falls through to return "no".
                                tugadi = false;
                            }
                        } else
                            return "inter";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the first reply is unusable, when polling ends without a result, or
            // after an exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null)
                    dialog.dismiss();
                // Commas become dots and spaces are removed before formatting, so "1 250,5" is
                // passed as "1250.5". The raw strings, not the formatted ones, go into
                // shared_by_tl.
                if (result.equals("ok")) {
                    if (txt_bugungi_buyurtma != null)
                        txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma.replace(",", ".").replace(" ", "")));
                    if (txt_bugungi_tolov != null)
                        txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov.replace(",", ".").replace(" ", "")));

                    if (txt_vaqti != null) txt_vaqti.setText(sana);

                    // These stored values are what onResume reads back. sana is kept exactly as
                    // received, and onResume shows the totals only while it starts with today's
                    // date.
                    SharedPreferences setting = getSharedPreferences(Splash.shared_by_tl, Context.MODE_PRIVATE);
                    Editor editor2 = setting.edit();
                    editor2.putString("byrtm", buyurtma);
                    editor2.putString("tlv", tolov);
                    editor2.putString("vaqti", sana);
                    editor2.commit();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }


    /**
     * Refreshes one shop's debt. The request goes to in_svl with sorov_turi=2 and the shop id as
     * sorov_izox, and gt_jvb is polled for "debt~time". The result is written to that tb_dokon row
     * and shown in the payment dialog.
     */
    private class DebtRefreshTask extends AsyncTask<String, String, String> {
        String sana = "";
        String qarzdorlik = "";
        boolean tugadi = true;
        String dokon_id = "";
        String index = "0";
        ProgressDialog dialog;
        Context context;


        DebtRefreshTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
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
            // strings[0] must be present; the payment dialog always passes the selected shop id.
            dokon_id = strings[0];
            // A second argument, if given, replaces index; otherwise index keeps "0".
            index = strings.length > 1 ? strings[1] : index;
            try {
                String url = Splash.getBaseUrl() + RequestEndpoints.in_svl + RequestEndpoints.phpSuffix + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=2&sorov_izox=" + Reg_oyna.urlEncode(dokon_id);
                String response = "";
                try {
                    response = Reg_oyna.httpGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same handshake as in DownloadPaymentTask: a usable first reply is the request id
                // used for polling.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    // poll for the answer to the request until it arrives or the dialog is cancelled
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = null;
                            try {
                                q = "";
                                q = Splash.getBaseUrl() + RequestEndpoints.gt_jvb + RequestEndpoints.phpSuffix + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String qur = null;
                            try {
                                qur = "";
                                qur = Reg_oyna.httpGet(q);
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                            if (qur == null || qur.equals("no") || qur.equals("no_c"))
                                Thread.sleep(500);
                            else {
                                try {
                                    List<String> v_list = Arrays.asList(qur.split("~"));
                                    // Two parts are enough here: the debt, then the time.
                                    if (v_list.size() > 1) {
                                        qarzdorlik = v_list.get(0);
                                        sana = v_list.get(1);

                                        if (qarzdorlik == null || qarzdorlik.equals("")) qarzdorlik = "0";
                                        else {
                                            try {
                                                // Normalises the debt for storage, so "1 200,50"
                                                // becomes "1200.50".
                                                qarzdorlik = qarzdorlik.trim().replace(" ", "").replace(",", ".");

                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                            }
                                        }

                                        // The shop id is inlined as an escaped literal, while
                                        // qarzi and vaqti go in as bound arguments. The values
                                        // passed to queryData are in placeholder order, with the
                                        // SQL last.
                                        String sql2 = "UPDATE " + Splash.tb_dokon + " SET qarzi = ?, vaqti = ? WHERE dokon_id = " + DatabaseUtils.sqlEscapeString(dokon_id);
                                        Splash.Mal_ulanish(context);
                                        // Written to tb_dokon, so the next opening of the payment
                                        // dialog, which rebuilds its list from that table, shows
                                        // the new debt without another request.
                                        Splash.dbHelper.queryData(qarzdorlik, sana, sql2);
                                        Splash.Mal_uzish();
                                        return "ok";
                                    }
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                                // As in DownloadPaymentTask, a malformed answer stops polling and
                                // leads to "no".
                                tugadi = false;
                            }
                        } else
                            return "inter";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null)
                    dialog.dismiss();
                if (result.equals("ok")) {
                    // txt_qarzi points to the views of the payment dialog opened last.
                    if (txt_qarzi != null && qarzdorlik != null) {
                        if (qarzdorlik.equals("")) qarzdorlik = "0";
                        else {
                            try {
                                // The debt is formatted again for display. If formatting throws,
                                // the normalised value from doInBackground is shown as it is.
                                qarzdorlik = Decimal_formatter.getDecimalFormattedString(qarzdorlik.trim().replace(" ", "").replace(",", "."));
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }

                        if (!qarzdorlik.equals(""))
                            txt_qarzi.setText(qarzdorlik);
                        else
                            txt_qarzi.setText("0");
                    }
                    if (txt_qoldiq_vaqti != null)
                        txt_qoldiq_vaqti.setText(sana);
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }


    /**
     * Activity-wide state. user_idsi is the user id every task puts in its URLs; onResume fills
     * it, or Get_data and Upl_data read it from konstanta if it is still empty. tolov, buyurtma
     * and vaqti hold the stored totals read in onResume, and txt_ismi holds the name shown in
     * txt_ism.
     */
    String user_idsi = "", tolov = "", buyurtma = "", vaqti = "", txt_ismi = "";

    /**
     * Saves a payment locally only; nothing is sent here. Get_data's first step later sends the
     * tb_tolov rows whose yuklandi and jonagan are 0.
     */
    private class Add_data extends AsyncTask<String, String, String> {
        Context context;

        Add_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... strings) {

            String user_id = strings[0];
            String reg_id = strings[1];
            String dok_id = strings[2];
            String summa = strings[3];
            String izox = strings[4];
            final Calendar calendar = Calendar.getInstance();
            // The time is stored as "HH:mm:ss dd.MM.yyyy", with the time before the date, and is
            // sent to the server in that form.
            final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            Splash.Mal_ulanish(context);
            // Values are bound through placeholders, so quotes in the note need no escaping. The
            // column list leaves out jonagan and yuklandi, which take the table's defaults.
            String sql = "INSERT INTO " + Splash.tb_tolov + " (region_id,dokon_id, summa, vaqti,izox) VALUES (?, ?, ?, ?, ?)";
            Splash.dbHelper.queryData(reg_id, dok_id, summa, vaqt, izox, sql);
            Splash.Mal_uzish();
            return "ok";
        }


        @Override
        protected void onPostExecute(String result) {

            // doInBackground has no result other than "ok".
            if (result.equals("ok")) {
                Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффақиятли сақланди!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
            // Refreshing the counters makes the payment count include the new row.
            get_kor_soni(context);
        }
    }

    /**
     * Full sync in a fixed order: send unsent payments, fetch an order number if none is stored,
     * send queued orders, replace the goods, menu, region and shop tables from the server, then
     * read the user record. onPostExecute stores the user record and the order number and reacts
     * to the status string.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        /**
         * Set only when step 2 parses a new order number, so onPostExecute persists a number
         * fetched in this run and not the one loaded from prefs.
         */
        boolean olindi = false;
        String Id, zakaz_id, zakaz_raqam, dok_id, zakaz_txt;
        String user_id = "", fio = "", tel = "", parol = "", huquqi = "", naqd = "", perech = "", optom = "", nasiya = "";
        String dostuplar = "", brend_idlar = "";
        String holati = "";
        String regionlar_idlar = "", kontrlar_idlar = "";
        /**
         * Loaded from zakaz_raqam_cons in onPreExecute; 0 means no number is stored yet.
         */
        int zakaz_raqami = 0;
        ProgressDialog dialog;
        Context context;


        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                SharedPreferences setting1 = context.getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                zakaz_raqami = setting1.getInt("zakaz", 0);

                // These assignments reach the activity's tolov, buyurtma and vaqti, because
                // Get_data declares no fields with those names.
                tolov = "";
                buyurtma = "";
                vaqti = "";


                // Emptied because step 5.1 refills them from the server reply.
                region_list.clear();
                region_id_list.clear();

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The progress dialog cannot be cancelled, so it stays up until the sync finishes.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        /**
         * Shows, on the UI thread, each message the steps pass to publishProgress.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if (dialog != null)
                dialog.setMessage("" + values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            Splash.Mal_ulanish(context);

            // When offline, every step is skipped and "inter" is returned. onPostExecute then
            // stores nothing new, because user_id and olindi stay unset.
            if (Splash.isOnline(context)) {

                //                 #1
                try {
                    // A payment is sent when both yuklandi and jonagan are 0. Success sets
                    // jonagan, so a row that was accepted is not sent again.
                    String sql = "SELECT Id, region_id, dokon_id, summa, vaqti,izox FROM " + Splash.tb_tolov + " WHERE yuklandi = 0 AND jonagan = 0";
                    Cursor cursor = Splash.dbHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // publishProgress reaches onProgressUpdate on the UI thread; the count
                            // is the number of pending rows.
                            publishProgress("Тўловлар жўнатилмоқда...(" + cursor.getCount() + " та )");

                            do {
                                String Id = cursor.getString(0);
                                String reg_id = cursor.getString(1);
                                String dokon_id = cursor.getString(2);
                                String summa = cursor.getString(3);
                                String vaqti = cursor.getString(4);
                                // Newlines in the note become spaces, and in the URL below
                                // apostrophes become backticks before encoding.
                                String izox = cursor.getString(5).replace("\n", " ");
                                try {

                                    String url = Splash.getBaseUrl() + RequestEndpoints.in_tlv + RequestEndpoints.phpSuffix + "?&us_id=" + Reg_oyna.urlEncode(user_idsi) + "&reg_id=" + Reg_oyna.urlEncode(reg_id) + "&dok_id=" + Reg_oyna.urlEncode(dokon_id) + "&summa=" + Reg_oyna.urlEncode(summa) + "&vaqti=" + Reg_oyna.urlEncode(vaqti) + "&izox=" + Reg_oyna.urlEncode(izox.replace("'", "`"));
                                    String response = "";
                                    try {
                                        response = Reg_oyna.httpGet(url);
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                    // A reply other than null, "", "no" or "no_c" marks the row
                                    // sent. A failed row keeps jonagan = 0 and is retried on the
                                    // next sync.
                                    if (response != null && !response.equals("") && !response.equals("no")) {
                                        if (!response.equals("no_c")) {
                                            String sql2 = "UPDATE " + Splash.tb_tolov + " SET jonagan = 1 WHERE Id = " + DatabaseUtils.sqlEscapeString(Id);
                                            Splash.dbHelper.queryData(sql2);
                                        }
                                    }
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }


                //                 #2
                if (zakaz_raqami == 0) {
                    // Asks the server for a starting order number only when none is stored. A
                    // reply that is not an integer leaves it at 0 and olindi false.
                    try {
                        String url = Splash.getBaseUrl() + RequestEndpoints.gt_z_raqam + RequestEndpoints.phpSuffix + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);
                        String response = "";
                        try {
                            response = Reg_oyna.httpGet(url);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                        if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                            try {
                                zakaz_raqami = Integer.parseInt(response);
                                olindi = true;
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }

                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }

                //                 #3
                if (!user_idsi.equals("")) {
                    // Queued orders are sent only when the user id is known. Otherwise the else
                    // branch reads user_idsi from konstanta so the later steps of this run can use
                    // it, and the queue waits for the next sync.
                    try {
                        Splash.Mal_ulanish(context);
                        String sql1 = "SELECT * FROM " + Splash.tb_zakaz_jonatishga;
                        Cursor cursor1 = Splash.dbHelper.getData(sql1);
                        if (cursor1 != null && cursor1.getCount() > 0) {
                            publishProgress("Буюртмалар жўнатилмоқда..(" + cursor1.getCount() + " та )");

                            if (cursor1.moveToFirst()) {
                                do {
                                    // Queue columns by index: Id, zakaz_id, zakaz_raqam, shop id
                                    // and the order text.
                                    Id = cursor1.getString(0);
                                    zakaz_id = cursor1.getString(1);
                                    zakaz_raqam = cursor1.getString(2);
                                    dok_id = cursor1.getString(3);
                                    zakaz_txt = cursor1.getString(4);
                                    try {
                                        String url = Splash.getBaseUrl() + RequestEndpoints.in_zakaz + RequestEndpoints.phpSuffix + "?&us_id=" + Reg_oyna.urlEncode(user_idsi) + "&dok_id=" + Reg_oyna.urlEncode(dok_id) + "&malumot=" + Reg_oyna.urlEncode(zakaz_txt) + "&z_raqam=" + Reg_oyna.urlEncode(zakaz_raqam) + "&zak_id=" + Reg_oyna.urlEncode(zakaz_id);
                                        String response = "";
                                        try {
                                            response = Reg_oyna.httpGet(url);
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                        }

                                        if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c")) {

                                            // Every tb_zakaz row with this order number is marked
                                            // sent, because one order number spans several rows.
                                            String sql2 = "UPDATE " + Splash.tb_zakaz + " SET jonagan = 1 WHERE zakaz_raqam = " + DatabaseUtils.sqlEscapeString(zakaz_raqam);
                                            Splash.dbHelper.queryData(sql2);
                                            // Only the accepted order leaves the queue; a failed
                                            // one stays for the next sync. Deleting its
                                            // sqlite_sequence entry lets row ids start again.
                                            String sql3 = "DELETE FROM " + Splash.tb_zakaz_jonatishga + " WHERE Id = ?";
                                            String sql4 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz_jonatishga + "'";
                                            Splash.dbHelper.queryData(Id, sql3);
                                            Splash.dbHelper.queryData(sql4);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } while (cursor1.moveToNext());
                            }
                        }
                        Splash.Mal_uzish();
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                } else {

                    String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
                    Cursor cursor = Splash.dbHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                user_idsi = cursor.getString(0);
                            } while (cursor.moveToNext());
                        }
                    }
                }


                //                  #4
                try {
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_tvr + RequestEndpoints.phpSuffix;
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                    // The goods table is emptied only once the reply is checked, so a failed or
                    // empty download keeps the previous goods. The menu, region and shop steps
                    // below follow the same order.
                    String sql2 = "DELETE FROM " + Splash.tb_tovar;
                    String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_tovar + "'";
                    if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c") && !response.equals("no_c")) {
                        Splash.dbHelper.queryData(sql2);
                        Splash.dbHelper.queryData(sql1);
                        try {
                            // split drops trailing empty strings, so "a~b~" gives two rows and a
                            // progress count of 2; add_tovar_trans receives the raw rows.
                            String[] tv_l = response.split("~");
                            publishProgress("Товарлар юкланмоқда...(" + tv_l.length + " та )");
                            if (tv_l.length > 0)
                                Splash.dbHelper.add_tovar_trans(tv_l);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

                //                  #5
                try {
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_mnu + RequestEndpoints.phpSuffix;
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    String sql2 = "DELETE FROM " + Splash.tb_menu;
                    String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_menu + "'";
                    if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c") && !response.equals("no_c")) {
                        Splash.dbHelper.queryData(sql2);
                        Splash.dbHelper.queryData(sql1);
                        try {
                            String[] tv_l = response.split("~");
                            publishProgress("Меню юкланмоқда...(" + tv_l.length + " та )");
                            if (tv_l.length > 0)
                                Splash.dbHelper.add_menu_trans(tv_l);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

                //                 #5.1
                try {
                    // Regions are requested for this user id, so the reply can differ from user to
                    // user.
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_rgn + RequestEndpoints.phpSuffix + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    String sql2 = "DELETE FROM " + Splash.tb_region;
                    String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_region + "'";

                    if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c") && !response.equals("no_c")) {
                        Splash.dbHelper.queryData(sql2);
                        Splash.dbHelper.queryData(sql1);
                        try {
                            String[] tv_l = response.split("~");
                            publishProgress("Регионлар юкланмоқда...(" + tv_l.length + " та )");
                            if (tv_l.length > 0) {
                                for (String s : tv_l) {
                                    if (!s.equals("")) {
                                        try {
                                            // Rows are "^"-separated: field 1 is the region id and
                                            // field 2 the name, field 0 is ignored, and rows with
                                            // fewer than three fields are skipped. Quotes in names
                                            // become backticks and newlines become spaces.
                                            String[] tovar = s.split("\\^");
                                            if (tovar.length > 2) {
                                                String region_id = tovar[1];
                                                String nomi = tovar[2].replace("'", "`").replace("\"", "`").replace("\n", " ");
                                                String sql = "INSERT INTO " + Splash.tb_region + " (Id, region_id, nomi) VALUES (NULL, ?, ?)";
                                                try {
                                                    Splash.dbHelper.queryData(region_id, nomi, sql);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Every region in the reply is also added to the
                                                // in-memory lists, not only those in regionlar;
                                                // onResume later rebuilds the lists with the
                                                // regionlar filter.
                                                region_id_list.add(region_id);
                                                region_list.add(nomi);
                                            }
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }


                //                   #6
                try {
                    // Shops come from the server for this user; add_dokon_trans receives the
                    // "~"-split rows.
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_dkn + RequestEndpoints.phpSuffix + "?user=" + Reg_oyna.urlEncode(user_idsi);
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    String sql2 = "DELETE FROM " + Splash.tb_dokon;

                    String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_dokon + "'";

                    if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c") && !response.equals("no_c")) {
                        Splash.dbHelper.queryData(sql2);
                        Splash.dbHelper.queryData(sql1);
                        try {
                            String[] tv_l = response.split("~");
                            publishProgress("Дўконлар юкланмоқда...(" + tv_l.length + " та )");
                            if (tv_l.length > 0)
                                Splash.dbHelper.add_dokon_trans(tv_l);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

                //7
                try {
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_usr + RequestEndpoints.phpSuffix + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                    // Status from the user record: null, "" or "no" gives "no"; "no_c" gives
                    // "no_c"; a row with holati other than "1" gives "no_c". A row with 12 or more
                    // fields and holati "1" reaches "ok", and so does a row with fewer fields,
                    // which leaves user_id empty.
                    if (response != null && !response.equals("") && !response.equals("no")) {
                        if (!response.equals("no_c")) {
                            try {
                                String[] mal = response.split("~");
                                if (mal.length > 0) {
                                    // Only the first "~" row is read. Its "^" fields are, in
                                    // order: user_id, fio, tel, parol, huquqi, holati, region ids,
                                    // shop ids, naqd, perech, optom, nasiya, brend_idlar and
                                    // dostuplar.
                                    String[] javob = mal[0].split("\\^");
                                    if (javob.length > 11) {
                                        user_id = javob[0];
                                        fio = javob[1].replace("'", "`").replace("\"", "`");
                                        tel = javob[2];
                                        parol = javob[3];
                                        huquqi = javob[4];
                                        holati = javob[5];
                                        regionlar_idlar = javob[6];
                                        kontrlar_idlar = javob[7];
                                        naqd = javob[8];
                                        perech = javob[9];
                                        optom = javob[10];
                                        nasiya = javob[11];
                                        // Replies without the later brend_idlar and dostuplar keep them empty.
                                        brend_idlar = javob.length > 12 ? javob[12] : brend_idlar;
                                        dostuplar = javob.length > 13 ? javob[13] : dostuplar;
                                        // The fields above are already filled when this returns,
                                        // so onPostExecute still stores this record before opening
                                        // Dastur_blok.
                                        if (!holati.equals("1"))
                                            return "no_c";

                                    }
                                } else {
                                    holati = "0";
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                holati = "0";
                            }
                        } else {
                            holati = "0";
                            return "no_c";
                        }
                    } else {
                        holati = "0";
                        return "no";
                    }

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "0";
                    return "no";
                }

            } else return "inter";
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null)
                    dialog.dismiss();

                // New id strings replace regionlar and kontrlar only when non-empty; an empty
                // string keeps the current lists.
                if (!regionlar_idlar.equals(""))
                    regionlar = Arrays.asList(regionlar_idlar.split(":"));
                if (!kontrlar_idlar.equals(""))
                    kontrlar = Arrays.asList(kontrlar_idlar.split(":"));
                // The UPDATE has no WHERE clause, so it writes every konstanta row; elsewhere the
                // table is read with LIMIT 1.
                String sql2 = "UPDATE " + Splash.tb_konstanta + " SET telefon = ?, parol = ?, fio = ?, huquqi = ?, holati = ?, regionlar = ?, kontrlar = ?, naqd = ?, perech = ?, optom = ?, nasiya = ?, brend_idlar = ?, dostuplar = ?";
                // Only a user record read from the server is stored; without a connection or with a
                // failed reply the stored user is left as it is.
                if (!user_id.equals(""))
                    Splash.dbHelper.queryData(tel, parol, fio, huquqi, holati, regionlar_idlar, kontrlar_idlar, naqd, perech, optom, nasiya, brend_idlar, dostuplar, sql2);

                Splash.Mal_uzish();

                // A number fetched in this run is saved; a number loaded from prefs is not written
                // again.
                if (zakaz_raqami != 0 && olindi) {
                    SharedPreferences setting = getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                    Editor editor2 = setting.edit();
                    editor2.putInt("zakaz", zakaz_raqami);
                    editor2.commit();
                }

                // "no" and "inter" show snackbars and keep the screen. "no_c" opens Dastur_blok
                // and finishes this activity, and any other result, that is "ok", shows a success
                // snackbar.
                if (result.equals("no")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (result.equals("no_c")) {
                    Intent intent = new Intent(context, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Asosiy_oyna.this.finish();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффақиятли юкланди!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Counters refresh last, after the sync has changed tb_zakaz and tb_tolov.
            get_kor_soni(context);
        }
    }

    /**
     * Upload-only sync: fetch an order number if none is stored, send queued orders, then read the
     * user record with the same status rules as Get_data. It sends no payments and downloads no
     * tables, and its onPostExecute matches Get_data's.
     */
    private class Upl_data extends AsyncTask<String, String, String> {
        int zakaz_raqami = 0;
        boolean olindi = false;
        String Id = "", zakaz_id = "", zakaz_raqam = "", dok_id = "", zakaz_txt = "";
        String user_id = "", fio = "", tel = "", parol = "", huquqi = "", naqd = "", perech = "", optom = "", nasiya = "";
        String dostuplar = "", brend_idlar = "";
        String holati = "";
        String regionlar_idlar = "", kontrlar_idlar = "";
        ProgressDialog dialog;
        Context context;

        Upl_data(Context context) {
            this.context = context;
        }

        /**
         * Unlike Get_data.onPreExecute, this leaves the activity's totals and region lists
         * untouched, since this task downloads no regions.
         */
        @Override
        protected void onPreExecute() {

            try {
                SharedPreferences setting1 = context.getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                // Same order-number source as Get_data; 0 means none is stored.
                zakaz_raqami = setting1.getInt("zakaz", 0);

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


            Splash.Mal_ulanish(context);
            if (Splash.isOnline(context)) {

                //#2
                if (zakaz_raqami == 0) {
                    try {
                        String url = Splash.getBaseUrl() + RequestEndpoints.gt_z_raqam + RequestEndpoints.phpSuffix + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);
                        String response = "";
                        try {
                            response = Reg_oyna.httpGet(url);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                        if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                            try {
                                zakaz_raqami = Integer.parseInt(response);
                                olindi = true;
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }

                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }

                //#3
                if (!user_idsi.equals("")) {
                    try {
                        Splash.Mal_ulanish(context);
                        String sql1 = "SELECT * FROM " + Splash.tb_zakaz_jonatishga;
                        Cursor cursor1 = Splash.dbHelper.getData(sql1);
                        if (cursor1 != null && cursor1.getCount() > 0) {
                            if (cursor1.moveToFirst()) {
                                do {
                                    Id = cursor1.getString(0);
                                    zakaz_id = cursor1.getString(1);
                                    zakaz_raqam = cursor1.getString(2);
                                    dok_id = cursor1.getString(3);
                                    zakaz_txt = cursor1.getString(4);
                                    try {
                                        // In this request the parameters are named agent_id,
                                        // kontr_id, zakaz_raqam and zak_id; Get_data's request to
                                        // in_zakaz names them us_id, dok_id, z_raqam and zak_id.
                                        String url = Splash.getBaseUrl() + RequestEndpoints.in_zakaz + RequestEndpoints.phpSuffix + "?&agent_id=" + Reg_oyna.urlEncode(user_idsi) + "&kontr_id=" + Reg_oyna.urlEncode(dok_id) + "&malumot=" + Reg_oyna.urlEncode(zakaz_txt) + "&zakaz_raqam=" + Reg_oyna.urlEncode(zakaz_raqam) + "&zak_id=" + Reg_oyna.urlEncode(zakaz_id);
                                        String response = "";
                                        try {
                                            response = Reg_oyna.httpGet(url);
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                        }

                                        if (response != null && !response.equals("") && !response.equals("no") && !response.equals("no_c")) {

                                            // As in Get_data, success marks every row of this
                                            // order number sent and removes the queue entry, and a
                                            // failure leaves the entry queued.
                                            String sql2 = "UPDATE " + Splash.tb_zakaz + " SET jonagan = 1 WHERE zakaz_raqam = " + DatabaseUtils.sqlEscapeString(zakaz_raqam);
                                            Splash.dbHelper.queryData(sql2);
                                            String sql3 = "DELETE FROM " + Splash.tb_zakaz_jonatishga + " WHERE Id = ?";
                                            String sql4 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz_jonatishga + "'";
                                            Splash.dbHelper.queryData(Id, sql3);
                                            Splash.dbHelper.queryData(sql4);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } while (cursor1.moveToNext());
                            }
                        }
                        Splash.Mal_uzish();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }
                } else {

                    String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
                    Cursor cursor = Splash.dbHelper.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                user_idsi = cursor.getString(0);
                            } while (cursor.moveToNext());
                        }
                    }
                }


                //#1-bosqich
                try {
                    // The user record is fetched last, after the queue, with the same field layout
                    // and status rules as Get_data step 7.
                    String url = Splash.getBaseUrl() + RequestEndpoints.gt_usr + RequestEndpoints.phpSuffix + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    String response = "";
                    try {
                        response = Reg_oyna.httpGet(url);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    if (response != null && !response.equals("") && !response.equals("no")) {
                        if (!response.equals("no_c")) {
                            try {
                                String[] mal = response.split("~");
                                if (mal.length > 0) {
                                    String[] javob = mal[0].split("\\^");
                                    if (javob.length > 11) {
                                        user_id = javob[0];
                                        fio = javob[1].replace("'", "`").replace("\"", "`");
                                        tel = javob[2];
                                        parol = javob[3];
                                        huquqi = javob[4];
                                        holati = javob[5];
                                        regionlar_idlar = javob[6];
                                        kontrlar_idlar = javob[7];
                                        naqd = javob[8];
                                        perech = javob[9];
                                        optom = javob[10];
                                        nasiya = javob[11];
                                        brend_idlar = javob.length > 12 ? javob[12] : brend_idlar;
                                        dostuplar = javob.length > 13 ? javob[13] : dostuplar;
                                        // A blocked status returns "no_c" with the fields already
                                        // filled, so onPostExecute stores them before leaving the
                                        // screen.
                                        if (!holati.equals("1"))
                                            return "no_c";

                                    }
                                } else {
                                    holati = "0";
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                holati = "0";
                            }
                        } else {
                            holati = "0";
                            return "no_c";
                        }
                    } else {
                        holati = "0";
                        return "no";
                    }

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "0";
                    return "no";
                }

            } else return "inter";
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null)
                    dialog.dismiss();
                // Same post-processing as Get_data: refresh the allowed-id lists, store the user
                // record, save a freshly fetched order number, then react to the status.
                if (!regionlar_idlar.equals(""))
                    regionlar = Arrays.asList(regionlar_idlar.split(":"));
                if (!kontrlar_idlar.equals(""))
                    kontrlar = Arrays.asList(kontrlar_idlar.split(":"));
                String sql2 = "UPDATE " + Splash.tb_konstanta + " SET telefon = ?, parol = ?, fio = ?, huquqi = ?, holati = ?, regionlar = ?, kontrlar = ?, naqd = ?, perech = ?, optom = ?, nasiya = ?, brend_idlar = ?, dostuplar = ?";
                if (!user_id.equals(""))
                    Splash.dbHelper.queryData(tel, parol, fio, huquqi, holati, regionlar_idlar, kontrlar_idlar, naqd, perech, optom, nasiya, brend_idlar, dostuplar, sql2);

                Splash.Mal_uzish();

                if (zakaz_raqami != 0 && olindi) {
                    SharedPreferences setting = getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                    Editor editor2 = setting.edit();
                    editor2.putInt("zakaz", zakaz_raqami);
                    editor2.commit();
                }

                if (result.equals("no")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else if (result.equals("no_c")) {
                    // "no_c" replaces this screen with Dastur_blok.
                    Intent intent = new Intent(context, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Asosiy_oyna.this.finish();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффақиятли юкланди!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Counters refresh because the queue upload may have marked orders as sent.
            get_kor_soni(context);
        }
    }
}
