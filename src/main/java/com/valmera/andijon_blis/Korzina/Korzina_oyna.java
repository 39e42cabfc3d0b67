/*
 * Shows the current shop's open cart lines in a list, lets the user change or delete a line, and
 * closes the cart into one queued order. onResume reads the user id and the enabled payment types
 * from tb_konstanta and the shop id from preferences, then Get_data loads that shop's rows with
 * saqlandi = 0 into korzina_list and the header total. A list click either opens mak_dialog, whose
 * save runs an UPDATE and then Get_data again, or deletes the row and subtracts its sum from the
 * total. The finish button calls insert_jonatishga, which packs the shop's rows into one text,
 * stores it in tb_zakaz_jonatishga, stamps the rows with the order key and advances the order
 * counter before the activity finishes. The edit dialog and its listeners share the fragment's
 * price and quantity fields, and Add_data sends rows with saqlandi = 1 to the server and deletes
 * the ones it accepts.
 */
package com.valmera.andijon_blis.Korzina;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.material.snackbar.Snackbar;
import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.GPSTracker;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import static android.content.Context.MODE_PRIVATE;
import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;
import static com.google.android.material.snackbar.Snackbar.LENGTH_SHORT;
import static com.valmera.andijon_blis.Reg.Reg_oyna.XATOLIK_YOZISH;
import static com.valmera.andijon_blis.Splash.Mal_ulanish;
import static com.valmera.andijon_blis.Splash.Mal_uzish;
import static com.valmera.andijon_blis.Splash.letter_cons;
import static com.valmera.andijon_blis.Splash.dbHelper;
import static com.valmera.andijon_blis.Splash.shared_buyurtma;
import static com.valmera.andijon_blis.Splash.shared_tvr_mn;
import static com.valmera.andijon_blis.Splash.tb_konstanta;
import static com.valmera.andijon_blis.Splash.tb_tovar;
import static com.valmera.andijon_blis.Splash.tb_zakaz;
import static com.valmera.andijon_blis.Splash.tb_zakaz_jonatishga;
import static com.valmera.andijon_blis.Splash.zakaz_raqam_cons;

/**
 * Fragment whose fields are shared by onResume, Get_data, the list handlers and the edit dialog;
 * the dialog-related fields are reassigned each time mak_dialog opens.
 */
public class Korzina_oyna extends Fragment {

    Button btn_tugatish;
    ListView listView;
    /**
     * Backing list of the adapter; Get_data's onPostExecute refills it and the delete handler
     * removes one entry, both on the UI thread and each followed by notifyDataSetChanged.
     */
    ArrayList<Korzina_list> korzina_list=new ArrayList<>();
    /**
     * Sum of soni × narxi over the listed rows; Get_data sets it from scratch and the delete
     * handler lowers it by the deleted line's jami value.
     */
    double jami_summa=0;
    TextView txt_summa,txt_summa2;
    /**
     * Quantity currently entered in the edit dialog, as a number; the save handler stores it in
     * the soni column and compares it with the stock, and the radio listeners multiply it by the
     * chosen price.
     */
    public double mValue_soni;
    /**
     * Block count set by the block field and the block +/- buttons; the block field turns it into
     * mValue_soni by multiplying with blok_soni.
     */
    public double mValue_blok_soni;
    EditText edt_miqdor_soni,edt_miqdor_blok;
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    FusedLocationProviderClient client;
    private Handler repeatUpdateHandler = new Handler();
            /**
             * Prices of the product being edited; narxi holds the price of the selected payment
             * type and is what the quantity watcher multiplies by, and blok_soni is how many units
             * one block holds.
             */
            double narxi = 0,narxi_naqd = 0,blok_soni=0,narxi_per = 0,narxi_optm = 0;
    Korzina_adapter adapter;
    Double lat,lang;
    /**
     * At most two fraction digits and none when zero, so 10.0 formats as "10" and 12.5 as "12.5";
     * the decimal separator follows the default locale.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    // tovar malumotlari
            String menu_id = "", menu_nomi = "",    dok_id  = "";
    // user idsi
    String user_idsi = "",is_naqd = "",is_perech = "",is_optom = "";

    /**
     * Inflates the cart layout and wires the list and the finish button; no data is loaded here,
     * since onResume, which runs after this, starts Get_data.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_korzina_oyna, container, false);

        btn_tugatish = view.findViewById(R.id.btn_tugatish);
        listView=view.findViewById(R.id.listView);
        // txt_summa2 is the cart total above the list; the field txt_summa is kept for the edit
        // dialog's sum, even though both views use the id txt_summa in their own layouts.
        txt_summa2=view.findViewById(R.id.txt_summa);

        // The adapter holds the same korzina_list object, so changing that list in place and
        // calling notifyDataSetChanged is enough to refresh the ListView.
        adapter=new Korzina_adapter(getContext(),R.layout.korzina_item,korzina_list);
        listView.setAdapter(adapter);


        // listviewdagi elementlarni ustiga bosganda
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores clicks when the list is empty; the captured position is used later,
                // inside the dialog callback, so it reads whatever sits at that index when the
                // user picks an action.
                if (position >= 0 && korzina_list.size() > 0)
                {
                    // Two items; the index the dialog passes back as which selects the action.
                    final String[] colors = {"Ўзгартириш","Ўчириш"}; // dialog lar

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("");
                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Korzina_list list=korzina_list.get(position);
                            // Item 0 opens the edit dialog for this line; any other index asks for
                            // confirmation and then deletes it.
                            if (which==0){
                                mak_dialog(position,list);

                            }else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                alert.setTitle("Ўчириш")
                                        .setMessage("Ушбу танланган маълумотни ўчирмоқчимисиз?")
                                        .setIcon(R.drawable.icon_delete)
                                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Deletes by the row's Id, quoted with
                                                // sqlEscapeString, from the local order table.
                                                String sql = "DELETE FROM "+tb_zakaz+" WHERE Id = "+DatabaseUtils.sqlEscapeString(list.getId());
                                                // Database calls here are bracketed by Mal_ulanish
                                                // before and Mal_uzish after, on the shared static
                                                // dbHelper.
                                                Mal_ulanish(getContext());
                                                dbHelper.queryData(sql);
                                                Mal_uzish();

                                                // Jami narxni listview yuqori qismidan o'chirish
                                                String sum=list.getJami().replace(" ","");
                                                // Spaces are removed first so a grouped value such
                                                // as "10 000" parses; a value that still fails to
                                                // parse leaves the total unchanged and is only
                                                // logged.
                                                if (sum!=null&&!sum.equals("")){
                                                    try {
                                                        double summ=Double.parseDouble(sum);
                                                        // Example: a total of 25000 and a deleted line of
                                                        // 10000 leave 15000.
                                                        jami_summa=jami_summa-summ;
                                                    }catch (Exception e){
                                                        XATOLIK_YOZISH(e);
                                                    }
                                                }

                                                // txt_summaga formati bn chiqarib berish
                                                try {
                                                    // Shown through Decimal_formatter; if that throws,
                                                    // the plain decimalFormat string is shown instead,
                                                    // the same fallback used for every sum in this
                                                    // class.
                                                    txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",decimalFormat.format(jami_summa))));
                                                }catch (Exception e){
                                                    XATOLIK_YOZISH(e);
                                                    txt_summa2.setText(String.format("%s",decimalFormat.format(jami_summa)));
                                                }

                                                // korzina_listdan ushbu pozitsiyadagi elementni olib tashlash
                                                korzina_list.remove(position);
                                                // adapterni yangilash
                                                try {
                                                    // The list item was removed just above, so the
                                                    // adapter now reports one row less without reloading
                                                    // from the database.
                                                    adapter.notifyDataSetChanged();
                                                }catch (Exception e){
                                                    XATOLIK_YOZISH(e);
                                                }

                                                // Called after the database row and the list item
                                                // are both gone.
                                                Tab_layout.get_koz(getContext());

                                                // The Snackbar is anchored to the list view, which
                                                // stays on screen after the dialog closes.
                                                Snackbar snackbar= Snackbar.make(listView,"Муваффаққиятли ўчирилди!", LENGTH_SHORT);
                                                snackbar.show();
                                            }})
                                        .setNegativeButton("Йўқ", null).show();



                            }
                        }
                    });
                    builder.show();
                }
            }
        });



        // tugatish degan tugma dasturini ishlatamiz
        btn_tugatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Тугатиш")
                        .setMessage("Буюртмани ёпмоқчимисиз?")
                        .setIcon(R.drawable.mdi_shopping_cart)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The check uses the in-memory list; with no items nothing is
                                // written and the screen stays open, otherwise the order is stored
                                // and the hosting activity is finished.
                                if (korzina_list.size()>0){

                                    insert_jonatishga(getContext());

                                    getActivity().finish();

                                }else {
                                    Snackbar snackbar= Snackbar.make(btn_tugatish,"Хозирда буюртма товарлар йўқ!", LENGTH_SHORT);
                                    snackbar.show();
                                }
                        }})
                        .setNegativeButton("Йўқ", null).show();
            }
        });
        return view;
    }

    // zakaz_jonatishga jadvaliga insert qilish uchun korzinadagi barcha ma'lumotlarni olib kerakli formatga o'tkazamiz
    private void insert_jonatishga(Context context) {
        // Builds one text record for the current shop's order: header fields joined by "^", then
        // "~", then one "tovar_id^soni^narxi@" group per row. Example: order 5, letter W, user 7,
        // shop 12, cash, with two rows gives "5_W^7^12^1^lat^lon~101^2^5000@102^1^300@".
        String t_turi="";
        // Payment type is 1 when the "naqtperech" preference holds "naqt" under "chek", and 2 for
        // anything else, including the default "0" when the key was never written.
        if (context.getSharedPreferences("naqtperech", Context.MODE_PRIVATE).getString("chek","0").equals("naqt")){
            t_turi="1";
        }else t_turi="2";

        // The latitude and longitude this GPSTracker returns at this moment are written into the
        // header as they are.
        GPSTracker mGPS = new GPSTracker(getContext());

        // Accumulates the row groups; if the shop has no open rows the whole block below is
        // skipped, so nothing is inserted or marked and the counter is not advanced.
        String txt1="";
        Mal_ulanish(context);
        // Only this shop's lines not yet closed (saqlandi = 0) go into the order text.
        String sql="SELECT tovar_id, soni, narxi FROM "+tb_zakaz+" WHERE saqlandi = 0 AND dokon_id = ?";
        // dok_id is passed as the bound value for the ? placeholder.
        Cursor cursor=dbHelper.getData(sql, dok_id);
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            do {
                String tovar_id=cursor.getString(0);
                String soni=cursor.getString(1);
                String narxi=cursor.getString(2);
                // Values go in exactly as stored, so a soni of "2.0" stays "2.0", and the text
                // always ends with "@".
                txt1= txt1+tovar_id+"^"+soni+"^"+narxi+"@";
            }while (cursor.moveToNext());
            cursor.close();
            // The connection is closed after reading and opened again below for the two writes.
            Mal_uzish();

            // Order counter, 1 when nothing has been stored yet; with the letter, default "W", it
            // forms the order key, e.g. 5 and "W" give "5_W".
            int z_raqam=getContext().getSharedPreferences(zakaz_raqam_cons, Context.MODE_PRIVATE).getInt("zakaz",1);
            String letter=getContext().getSharedPreferences(letter_cons, Context.MODE_PRIVATE).getString("let","W");

            Calendar calendar=Calendar.getInstance();

            SimpleDateFormat  simpleDateFormat= new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss");
            simpleDateFormat.format(calendar.getTime());


            // jonatishda kk bo'ladigan formatda brorupdi
            String txt=z_raqam+"_"+letter+"^"+user_idsi+"^"+dok_id+"^"+t_turi+"^"+mGPS.getLatitude()+"^"+mGPS.getLongitude()+"~"+txt1;
            Mal_ulanish(getContext());
            // Id is null so the table assigns it; zakaz_id gets the bare number and zakaz_raqam
            // the number with the letter.
            String sql_jonatishga="INSERT INTO "+ tb_zakaz_jonatishga+" (Id, zakaz_id, zakaz_raqam,dok_id, zakaz_txt) VALUES (null, ?, ?, ?, ?)";

            // In this queryData overload the values come first and the SQL last, binding to the
            // four ? in order.
            dbHelper.queryData(z_raqam+"",z_raqam+"_"+letter,dok_id,txt,sql_jonatishga);

            // Marks this shop's cart rows as closed and stamps them with the order key. It matches
            // rows by zakaz_raqam = 0, not by the saqlandi = 0 used in the SELECT above.
            String sql1 = "UPDATE "+ tb_zakaz +" SET saqlandi = 1, zakaz_raqam = "+DatabaseUtils.sqlEscapeString(z_raqam+"_"+letter)+" WHERE zakaz_raqam = 0 AND dokon_id = ?";
            dbHelper.queryData(dok_id, sql1);

            Mal_uzish();


            SharedPreferences settings;
            // The counter goes up by one only after the insert and the update, so the order after
            // 5_W gets key 6_W.
            settings = getActivity().getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("zakaz", z_raqam+1);
            // commit writes synchronously, so the new counter is stored before the activity is
            // finished.
            editor.commit();
        }
    }

    // tanlangan tovarning miqdori va narx turini o'zgartirish dialogi
    private void mak_dialog(final int position, Korzina_list korzina_list) {

        // Opens an edit dialog for one cart line: loads the product's name, prices, stock and
        // block size from tb_tovar, preselects the line's payment type and, on save, writes
        // quantity, price, type, time and sum back to the same tb_zakaz row and reloads the list.
        // Inside this method korzina_list is the parameter, the single line, not the field.
        String ozg_id=korzina_list.getId();
        final String tovar_id=korzina_list.getTovar_id().trim();
        String soni=korzina_list.getSoni();
        String qaysi=korzina_list.getQaysi();
        String vaqti=korzina_list.getVaqti();


        // qaysi:
        // 0 = naqd
        // 1 = perech
        // 2 = optom

        // tovar_id ga qarab boshqa malumotlarni olamiz
        String nomi="",narxi_naqd1="",narxi_per1="",qoldiq="",blok_soni_str="",qoldiq_vaqti="",narxi_optom="";
        // Selected by tovar_id; if several rows match, the loop keeps the last one's values, and
        // if none match the strings stay empty and every price counts as 0.
        String sqlr="SELECT nomi, narxi_naqd, narxi_per, qoldiq, blok_soni, vaqti, narxi_optom, narxi_nasiya FROM "+tb_tovar+" WHERE tovar_id = "+DatabaseUtils.sqlEscapeString(tovar_id);
        Mal_ulanish(getContext());
        Cursor cursor=dbHelper.getData(sqlr);
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            do {

                nomi=cursor.getString(0);
                narxi_naqd1=cursor.getString(1);
                narxi_per1=cursor.getString(2);
                qoldiq=cursor.getString(3);
                blok_soni_str=cursor.getString(4);
                qoldiq_vaqti=cursor.getString(5);
                narxi_optom=cursor.getString(6);
                cursor.getString(7);

            }while (cursor.moveToNext());
        }


        // When a price or the block size is empty or unparsable, it counts as 0, not as the
        // value of the product edited before.
        this.narxi_naqd=this.narxi_per=this.narxi_optm=this.blok_soni=0;
        // Spaces are removed before parsing, so "12 500" reads as 12500.
        if (!narxi_naqd1.equals("")){
            try {
                this.narxi_naqd=Double.parseDouble(narxi_naqd1.replace(" ",""));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }

        if (!narxi_per1.equals("")){
            try {
                this.narxi_per=Double.parseDouble(narxi_per1.replace(" ",""));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }
        if (!narxi_optom.equals("")){
            try {
                this.narxi_optm=Double.parseDouble(narxi_optom.replace(" ",""));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }

        // dialog yasash uchun qo'llanildi
        Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tovar_info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        LinearLayout btn_minus_soni =dialog.findViewById(R.id.btn_minus_soni);
        LinearLayout btn_plus_soni =dialog.findViewById(R.id.btn_plus_soni);
        LinearLayout btn_minus_blok =dialog.findViewById(R.id.btn_minus_blok);
        LinearLayout btn_plus_blok =dialog.findViewById(R.id.btn_plus_blok);

        RadioButton radio_naqd=dialog.findViewById(R.id.radio_naqd);
        RadioButton radio_per=dialog.findViewById(R.id.radio_per);
        RadioButton radio_optom=dialog.findViewById(R.id.radio_optom);

        TextView txt_blok_soni=dialog.findViewById(R.id.txt_blok_soni);
         // txt_summa, edt_miqdor_soni and edt_miqdor_blok are fields, so the listeners below share
         // them; opening the dialog again points them at the new views.
         txt_summa=dialog.findViewById(R.id.txt_summa);

         edt_miqdor_soni=dialog.findViewById(R.id.edt_miqdor_soni);
         edt_miqdor_blok=dialog.findViewById(R.id.edt_miqdor_blok);

         final TextView txt_qoldiq=dialog.findViewById(R.id.txt_qoldiq);
        TextView txt_qoldiq_vaqti=dialog.findViewById(R.id.txt_qoldiq_vaqti);
        TextView txt_narxi_naqd=dialog.findViewById(R.id.txt_narxi_naqd);

        TextView txt_narxi_optom=dialog.findViewById(R.id.txt_narxi_optom);
        TextView txt_narxi_per=dialog.findViewById(R.id.txt_narxi_per);


        TextView txt_nomi=dialog.findViewById(R.id.txt_nomi);
        TextView txt_oyna_nomi=dialog.findViewById(R.id.txt_oyna_nomi);
        TextView txt_ozg_vaqti=dialog.findViewById(R.id.txt_ozg_vaqti);
        txt_oyna_nomi.setText("Буюртма бериш (Ўзгартириш)");
        txt_ozg_vaqti.setText(vaqti);

        // blok_soni was reset to 0 above, so a product with no block size gets 0 and any block
        // count then yields a quantity of 0.
        if (!blok_soni_str.equals("")){
            try {
                // Accepts "12", " 12 " or "12,5" (comma becomes a dot). If parsing fails,
                // blok_soni stays 0.
                this.blok_soni=Double.parseDouble(blok_soni_str.trim().replace(" ","").replace(",","."));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }
        // The raw stored text is shown here, not the parsed value.
        txt_blok_soni.setText(String.format("1 дона блокдаги товар миқдори (%s)",blok_soni_str));

        // An empty price shows as "0"; otherwise Decimal_formatter formats it, with the raw text
        // as fallback.
        if (narxi_naqd1.equals("")){
            txt_narxi_naqd.setText("0");
        }else {
            try {
                txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(narxi_naqd1));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
                txt_narxi_naqd.setText(narxi_naqd1);
            }
        }

        if (narxi_per1.equals("")){
            txt_narxi_per.setText("0");
        }else {
            try {
                txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(narxi_per1));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
                txt_narxi_per.setText(narxi_per1);
            }
        }

        if (narxi_optom.equals("")){
            txt_narxi_optom.setText("0");
        }else {
            try {
                txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(narxi_optom));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
                txt_narxi_optom.setText(narxi_optom);
            }
        }

        txt_nomi.setText(nomi);
        txt_qoldiq.setText(qoldiq);
        txt_qoldiq_vaqti.setText(qoldiq_vaqti);

        // Quantity of the cart line; empty or unparsable text gives 0, which makes every initial
        // sum 0.
        double miqdo=0;
        if (!soni.equals("")){
            try {
                miqdo=Double.parseDouble(soni.trim());
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }



        // No watcher is registered on this field yet, since the TextWatchers are added further
        // down, so mValue_soni is set by hand on the next line.
        edt_miqdor_soni.setText(soni);
        mValue_soni = miqdo;

        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());


                // edt_miqdor handi defaultga tayyorlab olamiz
                edt_miqdor_blok.setText("0");



        // konstantadagi to'lov turlariga qarab radio tugmalarni sozlaymiz
                if (is_naqd.equals("1")){
                    // Cash is preselected whenever its flag is "1", with the cash price times the
                    // line's quantity as the sum.
                    radio_naqd.setChecked(true);

                    String sum=decimalFormat.format((narxi_naqd*miqdo));
                    this.narxi=narxi_naqd;

                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s",sum));
                    }


                }else {
                    radio_naqd.setVisibility(View.GONE);
                    txt_narxi_naqd.setVisibility(View.GONE);
                }



                // Transfer is preselected only when it is enabled and cash is not; it is hidden
                // only when its flag is exactly "0", so an empty flag keeps it visible.
                if (is_perech.equals("1")&&is_naqd.equals("0")){
                    radio_per.setChecked(true);
                    String sum=decimalFormat.format((narxi_per*miqdo));
                    this.narxi=narxi_per;

                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s",sum));
                    }


                }else {
                    if (is_perech.equals("0")){
                        radio_per.setVisibility(View.GONE);
                        txt_narxi_per.setVisibility(View.GONE);
                    }
                }



                // Wholesale is preselected only when it is the sole enabled type, e.g. flags naqd
                // "0", perech "0", optom "1".
                if (is_optom.equals("1")&&is_naqd.equals("0")&&is_perech.equals("0")){
                    radio_optom.setChecked(true);
                    // optomdagi shu tovarning narxi
                    String sum=decimalFormat.format((narxi_optm*miqdo));
                    this.narxi=narxi_optm;

                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s",sum));
                    }
                }else{
                    if (is_optom.equals("0")){
                        radio_optom.setVisibility(View.GONE);
                        txt_narxi_optom.setVisibility(View.GONE);
                    }

                }




        // RADIO bosilganda
                radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    // Each listener unchecks the other two radios itself and switches narxi, which
                    // the quantity watcher uses for later sums; example: price 5000 and quantity 3
                    // show 15000.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // radio bosilganda
                            String sum = decimalFormat.format((narxi_naqd *  mValue_soni));
                            narxi = narxi_naqd;
                            try {
                                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                                txt_summa.setText(String.format("%s",sum));
                            }

                            radio_optom.setChecked(false);
                            radio_per.setChecked(false);
                        }
                    }
                });

                radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // radio bosilganda
                            String sum =decimalFormat.format((narxi_per * mValue_soni));
                            narxi = narxi_per;

                            try {
                                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                                txt_summa.setText(String.format("%s",sum));
                            }
                            radio_optom.setChecked(false);
                            radio_naqd.setChecked(false);
                        }
                    }
                });

                radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // radio bosilganda
                            String sum = decimalFormat.format((narxi_optm * mValue_soni));
                            narxi = narxi_optm;
                            try {
                                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",sum)));
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                                txt_summa.setText(String.format("%s",sum));
                            }
                            radio_naqd.setChecked(false);
                            radio_per.setChecked(false);
                        }
                    }
                });



                // The line's stored qaysi overrides the preselection above: "0" cash, "1"
                // transfer, anything else, including empty, wholesale. The listeners are attached
                // by now, so a radio that changes state here recomputes txt_summa from
                // mValue_soni.
                if (qaysi.equals("0")){
                    radio_naqd.setChecked(true);
                    radio_per.setChecked(false);
                    radio_optom.setChecked(false);
                    narxi=narxi_naqd;
                }else if(qaysi.equals("1")){
                    radio_per.setChecked(true);
                    radio_naqd.setChecked(false);
                    radio_optom.setChecked(false);
                    narxi=narxi_per;
                }else {
                    radio_optom.setChecked(true);
                    radio_naqd.setChecked(false);
                    radio_per.setChecked(false);
                    narxi=narxi_optm;
                }



        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing anything; the cart row keeps its old values.
                dialog.dismiss();
            }
        });


        // Registered after the block field was set to "0", so that initial value does not reset
        // the quantity to 1.
        edt_miqdor_blok.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A block count sets the quantity to blok_soni × blocks, e.g. 12 per block and 2
                // blocks give "24.0", while a count of 0 sets it to 1. Writing edt_miqdor_soni
                // fires that field's watcher, which recomputes the sum.
                String mq=edt_miqdor_blok.getText().toString().trim();
                if (!mq.equals("")){
                    try{
                        double soni=Double.parseDouble(mq.replace(" ",""));
                        mValue_blok_soni=soni;
                        if (soni==0){
                            mValue_soni=1;
                            edt_miqdor_soni.setText("1");
                        }else {
                            edt_miqdor_soni.setText(String.format("%s",blok_soni*soni));
                            mValue_soni=blok_soni*soni;
                        }

                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                    }
                }else {
                    // Empty text only moves the cursor; the quantity and mValue_blok_soni keep
                    // their previous values.
                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                }

            }
        });


        // Edt_miqdor soni uchun Texwatcher va TextChanged metodini ishlatib olamiz
        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change of the quantity text, whether typed, from the +/- buttons or from
                // the block watcher, sets mValue_soni and shows narxi × quantity, e.g. narxi 5000
                // and "3" show 15000. Unparsable text keeps the previous value and sum.
                String mq=edt_miqdor_soni.getText().toString().trim();
                if (!mq.equals("")){
                    try{
                        double soni=Double.parseDouble(mq.replace(" ",""));
                        mValue_soni=soni;
                        String summa=decimalFormat.format((narxi * soni));
                        // summa ni umumiy soni va narxi ko'payishida ya'niy txt_summa da chiqarib berish
                        try {
                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",summa)));
                        }catch (Exception e){
                            XATOLIK_YOZISH(e);
                            txt_summa.setText(String.format("%s",summa));
                        }

                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                    }
                }else {
                    // Empty text shows a sum of 0 but leaves mValue_soni unchanged; the save
                    // handler rejects the empty text before using it.
                    txt_summa.setText("0");
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                }
            }
        });

        // minus blok soni uchun bosganda chaqiriladigan metod
        btn_minus_blok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text ustimizga kelgan 1 ni ajratib olamiz
                String text = edt_miqdor_blok.getText().toString().trim();

                // agar p_soni bo'sh bo'lsa (KO'RINISHIDA), textga 0 chiqarib beramiz matnga
                if (text.equals("")){
                    edt_miqdor_blok.setText("0");
                }else
                 // minusni eng kichik limit qismi - ya'niy 0 qismi
                 if (!text.equals("0.0")&&!text.equals("0")){
                    // Decrements only when the text is not exactly "0" or "0.0"; e.g. "1" becomes
                    // "0.0", which the block watcher turns into a quantity of 1.
                    try {
                        double fl = Double.parseDouble(text.replace(" ",""));
                        fl = fl - 1;  // minicha yaxshilab minus qilamiz
                        mValue_blok_soni=fl; // global mValue ga qiymati ayon uchun bizga kerak
                        edt_miqdor_blok.setText(String.format("%s",fl));

                        // va .setSelectionni oxiriga qo'yib beramiz ikkita bosilib bosilib ketgan paytda ham u toki oxirini aniqlab ola beradi
                        edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // minus soni uchun bosganda uchun metod
        btn_minus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text ustimizga kelgan 1 ni ajratib olamiz
                String text = edt_miqdor_soni.getText().toString().trim();

                // agar p_soni bo'sh bo'lsa (KO'RINISHIDA), textga 0 chiqarib beramiz matnga
                if (text.equals("")){
                    edt_miqdor_soni.setText("0");
                }else
                 // minusni eng kichik limit qismi - ya'niy 0 qismi
                 if (!text.equals("0.0")&&!text.equals("0")){
                    // Decrements only when the text is not exactly "0" or "0.0"; e.g. "1" becomes
                    // "0.0", which shows a sum of 0 and which the save handler refuses.
                    try {
                        double fl = Double.parseDouble(text.replace(" ",""));
                        fl = fl - 1;  // minicha yaxshilab minus qilamiz
                        mValue_soni=fl; // global mValue ga qiymati ayon uchun bizga kerak
                        edt_miqdor_soni.setText(String.format("%s",fl));

                        // va .setSelectionni oxiriga qo'yib beramiz ikkita bosilib bosilib ketgan paytda ham u toki oxirini aniqlab ola beradi
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // plus blok uchun bosganda uchun metod
        btn_plus_blok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edt_miqdor_blok.getText().toString().trim();
                // Empty text becomes "1" directly, leaving the field's watcher to update the
                // stored count.
                if (text.equals("")){
                    edt_miqdor_blok.setText("1");
                }else{
                    try {
                        // The result is written with %s, so "3" becomes "4.0".
                        double fl = Double.parseDouble(text.replace(" ",""));  // matndagi qismni double ga o'zgartirib olamiz
                        fl = fl + 1;  // 1 marotaba plus bo'lsa  ya'niy 1.1 - 2.1 bo'ladi
                        mValue_blok_soni=fl; // global plusdan qiymatlarni saqlash uchun mValue
                        edt_miqdor_blok.setText(String.format("%s",fl)); // matnga qiymati bo'shdan keyin chiqishi uchun
                        edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // plus soni uchun bosganda uchun metod
        btn_plus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edt_miqdor_soni.getText().toString().trim();
                if (text.equals("")){
                    edt_miqdor_soni.setText("1");
                }else{
                    try {
                        // The result is written with %s, so "2" becomes "3.0", and the watcher
                        // then recomputes the sum.
                        double fl = Double.parseDouble(text.replace(" ",""));  // matndagi qismni double ga o'zgartirib olamiz
                        fl = fl + 1;  // 1 marotaba plus bo'lsa  ya'niy 1.1 - 2.1 bo'ladi
                        mValue_soni=fl; // global plusdan qiymatlarni saqlash uchun mValue
                        edt_miqdor_soni.setText(String.format("%s",fl)); // matnga qiymati bo'shdan keyin chiqishi uchun
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // nomi is reassigned in the query loop, so the listener needs this final copy.
        final String finalNomi=nomi;
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ombordagi qoldiqni soni shuncha yoki undan kichik bo'lsa shunga qarab ishlash uchun
                // txt_qoldiq.getText().toString().trim() ning doubleini olamiz
                double qold=0;
                // Stock is read back from the displayed text with spaces removed and a comma taken
                // as the decimal point; empty or unparsable text leaves 0, so any positive
                // quantity is then refused.
                String qoldiq=txt_qoldiq.getText().toString().trim().replace(" ","").replace(",",".");
                try {
                    if (qoldiq.equals("")){
                        qoldiq="0";
                    }
                    qold=Double.parseDouble(qoldiq);
                }catch (Exception e){
                    XATOLIK_YOZISH(e);
                }

                // bu oynaning inputidagi miqdorni tekshiramiz
                String miqdor=edt_miqdor_soni.getText().toString();
                // Only the exact texts "", "0" and "0.0" count as no quantity; the stock check
                // compares mValue_soni, not the text.
                if (!miqdor.equals("")&&!miqdor.equals("0.0")&&!miqdor.equals("0")){
                    if (qold<mValue_soni){
                        Snackbar snackbar= Snackbar.make(btn_minus_blok,"Товар миқдорини остаткадан кўп киритдингиз!", LENGTH_SHORT);
                        snackbar.show();
                    }else {
                        // The stored type comes from the radios: "1" transfer, "2" wholesale, "0"
                        // otherwise, the same codes the dialog read from qaysi.
                        String qaysi="0";
                        if (radio_per.isChecked()){
                            qaysi="1";
                        }else if (radio_optom.isChecked()){
                            qaysi="2";
                        }


                        Calendar calendar= Calendar.getInstance();

                        SimpleDateFormat  simpleDateFormat= new SimpleDateFormat( "HH:mm:ss dd.MM.yyyy");
                        String vaqti=simpleDateFormat.format(calendar.getTime());

                            // The Id is inlined with sqlEscapeString and the six values bind in
                            // order; summa is the shown sum with spaces removed and a comma turned
                            // into a dot, so a shown "15 000" is stored as "15000".
                            String sql="UPDATE "+ tb_zakaz+" SET nomi = ?, soni = ?, narxi = ?, qaysi = ?, vaqti = ?,summa = ? WHERE Id = "+DatabaseUtils.sqlEscapeString(ozg_id.trim());
                            Mal_ulanish(getContext());
                            dbHelper.queryData(finalNomi,mValue_soni+"",narxi+"",qaysi,vaqti,txt_summa.getText().toString().trim().replace(",",".").replace(" ",""),sql);
                            Mal_uzish();
                            try {
                                // Reloading through Get_data refreshes the list and the header
                                // total from the database after the update.
                                Get_data get_data=new Get_data(getContext());
                                get_data.executeOnExecutor(THREAD_POOL_EXECUTOR);
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                            }
                         // The dialog closes only on a successful save; the two refusal paths keep
                         // it open with a Snackbar.
                         dialog.dismiss();
                    }
                }else{
                    Snackbar snackbar= Snackbar.make(btn_minus_blok,"Илтимос товар миқдорини киритинг!", LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });


        dialog.show();
    }


    /**
     * Runs each time the fragment becomes visible, so constants, shop id and cart are reloaded
     * then; dok_id is assigned before Get_data starts because its query is built from that field.
     */
    @Override
    public void onResume() {
        super.onResume();
        // constanta malumotlari
        String sql="SELECT user_id, naqd, perech, optom, nasiya FROM "+tb_konstanta+" LIMIT 1";
        Mal_ulanish(getContext());
        Cursor cursor=dbHelper.getData(sql);
        if (cursor!=null&&cursor.getCount()>0){

            cursor.moveToFirst();
            do {
                // With no row in the table these keep their previous values, empty on first run,
                // which hides the cash radio in the dialog but leaves the other two visible.
                user_idsi=cursor.getString(0);
                is_naqd=cursor.getString(1);
                is_perech=cursor.getString(2);
                is_optom=cursor.getString(3);
            }while (cursor.moveToNext());
        }
        cursor.close();
        Mal_uzish();

        // A missing key gives an empty string; an empty dok_id then matches only rows whose
        // dokon_id is empty.
        SharedPreferences settings=getContext().getSharedPreferences(shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id=settings.getString("id","");
        menu_nomi=settings.getString("nomi","");
        dok_id=getContext().getSharedPreferences(shared_buyurtma, Context.MODE_PRIVATE).getString("dok_id","");

        try{
            Get_data get_data=new Get_data(getContext());
            get_data.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            XATOLIK_YOZISH(e);
        }

    }


    /**
     * Runs on THREAD_POOL_EXECUTOR, so a reload from onResume and one from the edit dialog can
     * overlap; each instance keeps its own topilgan and topilgan_summa, and the one that finishes
     * last decides what is shown.
     */
    private class Get_data extends AsyncTask<String,String,String>{
        Context context;
        // Rows and total read in the background; onPostExecute puts them into korzina_list and
        // jami_summa on the UI thread.
        final ArrayList<Korzina_list> topilgan=new ArrayList<>();
        double topilgan_summa=0;
        public Get_data(Context context){
            this.context=context;
        }

        /**
         * Clears the dialog quantity and three of the prices before loading; narxi_optm and
         * blok_soni keep their values, and mak_dialog sets all of them again when it opens.
         */
        @Override
        protected void onPreExecute() {
            try {
                mValue_soni=0;
                narxi=0;
                narxi_naqd=0;
                narxi_per=0;
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String nomi="",soni="", narxi="", qaysi="", vaqti="",id="",tovar_id="";
            String s="no";
            try {
                Mal_ulanish(context);
                // dok_id is read from the field when the task runs; these are the same rows the
                // finish button later packs into the order text.
                String sql="SELECT Id,tovar_id, nomi, soni, narxi, qaysi, vaqti FROM "+ tb_zakaz +" WHERE saqlandi = 0 AND dokon_id = "+DatabaseUtils.sqlEscapeString(dok_id);
                Cursor cursor=dbHelper.getData(sql);
                if (cursor!=null&&cursor.getCount()>0) {

                    cursor.moveToFirst();
                    do {

                        id=cursor.getString(0);
                        tovar_id=cursor.getString(1);
                        nomi=cursor.getString(2);
                        soni=cursor.getString(3);
                        narxi=cursor.getString(4);
                        qaysi=cursor.getString(5);
                        vaqti=cursor.getString(6);
                        double soni1=0,narxi1=0;
                        // Empty or unparsable quantity or price counts as 0, so that line adds 0
                        // to the total but is still listed.
                        if (soni!=null&&!soni.equals("")){
                            try {
                                soni1=Double.parseDouble(soni.replace(" ",""));
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                            }
                        }
                        if (narxi!=null&&!narxi.equals("")){
                            try {
                                narxi1=Double.parseDouble(narxi.replace(" ",""));
                            }catch (Exception e){
                                XATOLIK_YOZISH(e);
                            }
                        }

                        // Line sum, e.g. soni "2" and narxi "5000" give 10000.0, stored in the
                        // list item as the text "10000.0".
                        double sum1=(soni1 * narxi1 );
                        // bularni txt_summa odatda listviewni yuqori qismida bo'ladi
                        topilgan_summa=topilgan_summa+sum1;

                        topilgan.add(new Korzina_list(id,nomi,tovar_id,soni,narxi,sum1+"",qaysi,vaqti));

                    }while (cursor.moveToNext());
                    cursor.close();
                    Mal_uzish();
                    // s becomes "ok" only when rows were found; onPostExecute does not read it.
                    s="ok";
                }else {
                    cursor.close();
                    Mal_uzish();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // The list and the total are replaced and the adapter notified only here, after all
            // rows have been read.
            Mal_uzish();
            jami_summa=topilgan_summa;
            // clear then addAll keeps the same list object the adapter holds; when no rows were
            // found the cart shows empty and the total becomes 0.
            korzina_list.clear();
            korzina_list.addAll(topilgan);
            try {
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                XATOLIK_YOZISH(e);
            }



            // jami_summa yuqori qatorga summa ni chiqarib beramiz (format bn)
            try {
                // Header total, formatted the same way as in the delete handler.
                txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s",decimalFormat.format(jami_summa))));
            }catch (Exception e){
                XATOLIK_YOZISH(e);
                txt_summa2.setText(String.format("%s",decimalFormat.format(jami_summa)));
            }

        }
    }


    // saqlangan buyurtmalarni serverga jo'natib, qabul qilinganlarini bazadan o'chiradi
    private class Add_data extends AsyncTask<String,String,String>{
        /**
         * Uploads every closed line (saqlandi = 1), one HTTP GET per line, and deletes a line
         * locally only when the server's answer is non-empty and is neither "no" nor "no_c"; lines
         * that fail or are refused stay for the next run.
         */
        Context context;
        public Add_data(Context context){
            this.context=context;
        }
        int zakaz_raqami=0;
        @Override
        protected void onPreExecute() {
            zakaz_raqami=context.getSharedPreferences(zakaz_raqam_cons, Context.MODE_PRIVATE).getInt("zakaz",1);
        }
        @Override
        protected String doInBackground(String... strings) {
            // Nothing is sent or deleted unless Splash.isOnline returns true.
            if (Splash.isOnline(context)){

                Mal_ulanish(context);
                // Selects closed rows of all shops, not only the current dok_id, and sends each
                // with its own zakaz_raqam.
                String sql="SELECT Id, region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, zakaz_raqam FROM "+ tb_zakaz +" WHERE saqlandi = 1";
                Cursor cursor=dbHelper.getData(sql);
                if (cursor!=null){
                    try {
                        if (cursor.getCount()>0){

                            cursor.moveToFirst();
                            do {
                                String Id=cursor.getString(0);
                                String dokon_id=cursor.getString(2);
                                String tovar_id=cursor.getString(4);
                                String nomi=cursor.getString(5);
                                String soni=cursor.getString(6);
                                String narxi=cursor.getString(7);
                                String qaysi=cursor.getString(8);
                                String vaqti=cursor.getString(9);
                                String zakaz_raqam=cursor.getString(10);
                                try {
                                    // Quotes in the product name become "`" before the value is
                                    // passed to Reg_oyna.urlEncode and added to the query string.
                                    String url= Splash.getBaseUrl()+ RequestEndpoints.in_by+ RequestEndpoints.phpSuffix+"?&us_id="+Reg_oyna.urlEncode(user_idsi)+"&dok_id="+Reg_oyna.urlEncode(dokon_id)+"&tov_id="+ Reg_oyna.urlEncode(tovar_id)+"&tov_nomi="+Reg_oyna.urlEncode(nomi.replace("'","`").replace("\"","`"))+
                                            "&soni="+Reg_oyna.urlEncode(soni)+"&narxi="+Reg_oyna.urlEncode(narxi)+"&qaysi="+Reg_oyna.urlEncode(qaysi)+"&vaqti="+Reg_oyna.urlEncode(vaqti)+"&z_raqam="+Reg_oyna.urlEncode(zakaz_raqam);
                                    // If httpGet throws, response stays empty and the row is kept.
                                    String response="";
                                    try {
                                        response=Reg_oyna.httpGet(url);
                                    }catch (Exception e){
                                        XATOLIK_YOZISH(e);
                                    }

                                    // Any other non-empty answer counts as accepted, so only those
                                    // rows are deleted while the cursor is still being read.
                                    if (response!=null&&!response.equals("")&&!response.equals("no")&&!response.equals("no_c")){
                                        String sql2="DELETE FROM "+tb_zakaz+" WHERE Id = "+DatabaseUtils.sqlEscapeString(Id);
                                        dbHelper.queryData(sql2);
                                    }
                                }catch (Exception e){
                                    XATOLIK_YOZISH(e);
                                }
                            }while (cursor.moveToNext());
                        }
                    }catch (Exception e){
                        XATOLIK_YOZISH(e);
                    }
                }
                Mal_uzish();
            }

            // Always returns "no"; onPostExecute does not read the value.
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the uploads and deletes have finished.
            Asosiy_oyna.get_kor_soni(context);
        }
    }


}
