/*
 * Logs a user in by phone number and password against a remote endpoint, then stores the returned
 * profile locally and opens the main screen. The button handler checks the input and the runtime
 * permissions, picks a device identifier, and starts RegisterTask on a thread pool. The task
 * fetches and parses the server reply in the background, saving a letter code derived from one
 * reply field to shared preferences. Back on the UI thread it replaces the single local
 * registration row and moves on to Asosiy_oyna. Every caught failure goes to XATOLIK_YOZISH, which
 * only prints the stack trace.
 */
package com.valmera.andijon_blis.Reg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.m_s_y_q_l.HttpConnector;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

public class Reg_oyna extends AppCompatActivity {

    /**
     * The login button and the two inputs are bound in onCreate and read by the click handler;
     * edt_parol also anchors every Snackbar, including those shown from RegisterTask.
     */
    Button btn_kirish;
    EditText edt_telefon, edt_parol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_oyna);
        btn_kirish = findViewById(R.id.btn_kirish);
        edt_telefon = findViewById(R.id.edt_telefon);
        edt_parol = findViewById(R.id.edt_parol);
        btn_kirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar;

                // The country prefix is added before the empty check, so an empty phone field
                // produces exactly "998", which the next test catches.
                String tel = "998" + edt_telefon.getText().toString().trim();
                String parol = edt_parol.getText().toString().trim();

                if (tel.equals("998")) {
                    snackbar = Snackbar.make(edt_parol,"Илтимос телефон рақамини киритинг!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else if (parol.equals("")) {
                    snackbar = Snackbar.make(edt_parol,"Илтимос паролингизни киритинг!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    // The same permission set is checked again here because the user may have
                    // denied the request made at startup; without it, the login is not attempted
                    // and the permissions are asked for again with request code 101.
                    if (EasyPermissions.hasPermissions(Reg_oyna.this, permissions)) {

                        String device = getDeviceId(Reg_oyna.this);

                        // getDeviceId can fall back to a random number itself; this second
                        // fallback covers a null or empty result with a random value from 0 to
                        // 9999998.
                        if (device == null || device.equals("")) {
                            Random random = new Random();
                            int g_letter2 = random.nextInt(9999999);
                            device = g_letter2 + "";
                        }

                        if (device.equals("")) {
                            snackbar = Snackbar.make(edt_parol, "Илтимос қайтадан харакат қилинг!", BaseTransientBottomBar.LENGTH_SHORT);
                            snackbar.show();
                        } else {
                            RegisterTask task = new RegisterTask(Reg_oyna.this);
                            // The arguments are read by position in doInBackground: phone,
                            // password, device, in that order.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tel, parol, device);
                        }
                    } else {
                        EasyPermissions.requestPermissions(Reg_oyna.this, "Дастурдан фойдаланиш учун рухсат беринг!", 101, permissions);
                    }
                }
            }
        });

        // Asks once at startup so that the first tap usually finds the permissions already
        // granted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, permissions);
        }
    }

    // Builds a letter code from a number: below 26 a single letter, otherwise one "W" per full 26 followed by a letter
    // (A to Z, so a multiple of 26 ends in Z after one "W" fewer)
    public String get_letter(int raqam) {
        // Worked values: 0 gives "A" and 25 gives "Z"; 27 gives soni 1, oxi 1, so "WA"; 52 gives
        // soni 1, oxi 26, so "WZ"; 53 gives "WWA". A negative number indexes outside the array and
        // throws.
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        String letter;

        // 26 is handled separately and yields "AW", not the "Z" the general branch would give it.
        if (raqam == 26) {
            letter = "AW";
        } else if (raqam >= 26) {
            int soni = (raqam - 1) / 26;
            String boshi = "";
            for (int i = 0; i < soni; i++) {
                boshi = String.format("%sW", boshi);
            }

            int oxi = raqam - (soni * 26);
            String oxiri = String.valueOf(alphabet[oxi - 1]);

            letter = boshi + oxiri;
        } else {
            letter = String.valueOf(alphabet[raqam]);
        }
        return letter;
    }

    /**
     * Used for the phone and the password in the login URL so that characters such as "+" or "&"
     * cannot break the query string.
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted, and otherwise a random
     * number from 0 to 499 as text.
     */
    public String getDeviceId(Context context) {
        try {
            String deviceId = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                assert tm != null;

                try {
                    // If this call throws, the error is logged and deviceId stays empty, so the
                    // random fallback below applies.
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {
                    XATOLIK_YOZISH(e);
                }

                // If getDeviceId returned null, this equals call throws, and the outer catch
                // supplies the random value instead.
                if (deviceId.equals("")) {
                    Random random = new Random();
                    int g_letter2 = random.nextInt(500);
                    deviceId = g_letter2 + "";
                }
            } else {
                // The context is cast to Activity to request the permission (code 1), and a random
                // id is returned at once without waiting for the user's answer.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                Random random = new Random();
                int g_letter2 = random.nextInt(500);
                deviceId = g_letter2 + "";
            }

            return deviceId;
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
            Random random = new Random();
            int g_letter2 = random.nextInt(500);
            String deviceId = g_letter2 + "";
            return deviceId;
        }
    }

    /**
     * Fetches the body at urlStr and returns it with all lines joined without separators. It
     * returns "no" when no connection could be opened and null on a read error; an empty body
     * comes back as "".
     */
    public static String httpGet(String urlStr) {
        HttpURLConnection urlConnection = null;
        Charset charset = null;
        BufferedReader in = null;
        try {
            charset = StandardCharsets.UTF_8;
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
        }
        try {
            urlConnection = HttpConnector.openConnection(urlStr);
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
        }
        // Covers both openConnection failing with an exception and returning null.
        if (urlConnection == null) {
            return "no";
        }

        if (urlConnection != null) {
            try {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream, charset));

                String line;
                String result = "";
                while ((line = in.readLine()) != null) {
                    result += line;
                }

                if (result != null) {
                    // Returning from inside try still runs the finally block, so the reader is
                    // closed and the connection is disconnected before the caller sees the result.
                    return result;
                } else {
                    return "no";
                }

            } catch (SocketException e) {
                XATOLIK_YOZISH(e);
            } catch (SocketTimeoutException e) {
                XATOLIK_YOZISH(e);
            } catch (IOException e) {
                XATOLIK_YOZISH(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        XATOLIK_YOZISH(e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reached only after one of the catch blocks, so a socket, timeout or other I/O error
            // yields null rather than "no".
            return null;
        } else {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    XATOLIK_YOZISH(e);
                }
            }

            if (urlConnection == null) {
                return null;
            } else {
                urlConnection.disconnect();
                return null;
            }

        }
    }

    /**
     * Like httpGet, but returns only the first line of the body, and "no" when the body is empty.
     */
    public static String httpGetFirstLine(String urlStr) {
        HttpURLConnection urlConnection = null;
        Charset charset = null;
        BufferedReader in = null;
        try {
            charset = StandardCharsets.UTF_8;
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
        }
        try {
            urlConnection = HttpConnector.openConnection(urlStr);
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
        }

        if (urlConnection == null) {
            return "no";
        }

        if (urlConnection != null) {
            try {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream, charset));

                String result = in.readLine();

                if (result != null) {
                    return result;
                } else {
                    return "no";
                }

            } catch (SocketException e) {
                XATOLIK_YOZISH(e);
            } catch (SocketTimeoutException e) {
                XATOLIK_YOZISH(e);
            } catch (IOException e) {
                XATOLIK_YOZISH(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        XATOLIK_YOZISH(e);
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        } else {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    XATOLIK_YOZISH(e);
                }
            }

            if (urlConnection == null) {
                return null;
            } else {
                urlConnection.disconnect();
                return null;
            }

        }
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the foreground, a new Splash.Check_update task is
        // started with this activity.
        super.onResume();
        Splash.Check_update checkUpdate = new Splash.Check_update(this);
        checkUpdate.execute();
    }

    /**
     * Prints the stack trace and nothing else; callers carry on with their own fallback values.
     */
    public static void XATOLIK_YOZISH(Exception e) {
        e.printStackTrace();
    }

    /**
     * Its fields are filled from the server reply in doInBackground and read later in
     * onPostExecute, which runs on the UI thread after doInBackground has finished.
     */
    private class RegisterTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Activity context;
        String device = "";
        String userId = "";
        String fio = "";
        String tel = "";
        String brend_idlar = "";
        String dostuplar = "";
        String parol = "";
        String huquqi = "";
        String region_idlar = "";
        String kontr_idlar = "";
        String naqd = "";
        String perech = "";
        String optom = "";
        String nasiya = "";

        RegisterTask(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled by back or by touching outside, so the user stays
                // on this screen until onPostExecute dismisses it.
                dialog = new ProgressDialog(this.context);
                this.dialog.setTitle("");
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.setMessage("Маълумот текширилмоқда...");
                this.dialog.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }
        }


        @Override
        protected String doInBackground(String... strings) {

            // tel and parol are replaced below by the values the server returns; device keeps the
            // value that was sent.
            tel = strings[0];
            parol = strings[1];
            device = strings[2];

            String response = "";

            try {
                String urlStr = Splash.getBaseUrl() + RequestEndpoints.g_reg + RequestEndpoints.phpSuffix + "?tel="
                        + urlEncode(tel) + "&parol=" + urlEncode(parol) + "&mac=" + device;

                try {
                    response = httpGet(urlStr);
                } catch (Exception e) {
                    XATOLIK_YOZISH(e);
                }

                // A null (read error), empty, "no" or "no_c" reply counts as a failed login.
                if (response == null || response.equals("") || response.equals("no") || response.equals("no_c")) {
                    return "no";
                } else {

                    try {
                        // Records are separated by "~" and only the first one is used; its fields
                        // are separated by "^".
                        String[] arrVal = response.split("~");

                        if (arrVal.length > 0) {

                            // With limit 0, split drops trailing empty strings, so the record must
                            // have content in field 11 or a later field to pass the length check
                            // below.
                            String[] str = arrVal[0].split("\\^", 0);

                            if (str.length > 11){

                                userId = str[0];
                                // Quotes in the name are turned into backticks, and newlines in
                                // the other fields become spaces.
                                fio = str[1].replace("'", "`").replace("\"", "`");
                                tel = str[2].replace("\n", " ");
                                parol = str[3].replace("\n", " ");
                                huquqi = str[4].replace("\n", " ");
                                String gen_id = str[5].replace("\n", " ");
                                region_idlar = str[6].replace("\n", " ");
                                kontr_idlar = str[7].replace("\n", " ");
                                naqd = str[8].replace("\n", " ");
                                perech = str[9].replace("\n", " ");
                                optom = str[10].replace("\n", " ");
                                nasiya = str[11].replace("\n", " ");
                                // brend_idlar and dostuplar came later; a reply without them keeps them empty
                                brend_idlar = str.length > 12 ? str[12].replace("\n", " ") : brend_idlar;
                                dostuplar = str.length > 13 ? str[13].replace("\n", " ") : dostuplar;

                                SharedPreferences setting = getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setting.edit();

                                int g_letter2;

                                // Field 5 selects the letter code. Example: "27" parses to 27, so
                                // get_letter stores "WA" under "let"; an empty or non-numeric
                                // value uses a random number from 0 to 499 instead.
                                if (gen_id.equals("")){
                                    Random random = new Random();
                                    g_letter2 = random.nextInt(500);

                                }else{
                                    try {
                                        g_letter2 = Integer.parseInt(gen_id);
                                    } catch (Exception e) {
                                        XATOLIK_YOZISH(e);
                                        Random random = new Random();
                                        g_letter2 = random.nextInt(500);
                                    }
                                }

                                try {
                                    editor.putString("let", get_letter(g_letter2));
                                    // commit writes synchronously, so the code is stored before
                                    // "ok" reaches onPostExecute.
                                    editor.commit();
                                    return "ok";
                                }catch (Exception e){
                                    XATOLIK_YOZISH(e);
                                    return "no";
                                }
                            } else {
                                return "no";
                            }

                        } else {
                            return "no";
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                        return "no";
                    }

                }
            } catch (Exception e) {
                // Reached if building the URL fails, in which case the method falls through to
                // "no".
                XATOLIK_YOZISH(e);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            // doInBackground returns only "ok" or "no", so result is never null here.
            if (result.equals("ok")) {

                // Empties the table and resets its AUTOINCREMENT counter in sqlite_sequence, so
                // the row inserted below is the only one and gets the first Id again.
                String query1 = "DELETE FROM " + Splash.tb_konstanta;
                String query2 = "DELETE FROM sqlite_sequence WHERE name = '" + Splash.tb_konstanta + "'";

                Splash.dbHelper.queryData(query1);
                Splash.dbHelper.queryData(query2);

                // Paired with Splash.Mal_uzish, which is called on both the failure path and the
                // success path below.
                Splash.Mal_ulanish(context);

                // The fifteen placeholders are bound in the order of the insertRegistration
                // arguments, which must follow this column list exactly; holati is always written
                // as "1".
                String query_ins = "INSERT INTO "+Splash.tb_konstanta+" (Id, user_id, telefon, parol, fio, huquqi, device, holati, regionlar, kontrlar, naqd, perech, optom, nasiya, brend_idlar, dostuplar)" +
                        " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                try {
                    Splash.dbHelper.insertRegistration(userId, tel, parol, fio, huquqi, device, "1", region_idlar, kontr_idlar, naqd, perech, optom, nasiya, brend_idlar, dostuplar, query_ins);
                    }catch (Exception e){
                    XATOLIK_YOZISH(e);
                    Splash.Mal_uzish();
                    Snackbar.make(edt_parol, "Илтимос қайтадан харакат қилинг!", BaseTransientBottomBar.LENGTH_SHORT).show();
                    return;
                }

                Splash.Mal_uzish();

                // CLEAR_TOP with SINGLE_TOP reuses an existing Asosiy_oyna and removes whatever is
                // above it, and finish() takes this screen off the back stack.
                Intent mainMenu = new Intent(Reg_oyna.this, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainMenu);
                finish();

                // The application context is used because this activity is already finishing.
                Toast.makeText(getApplicationContext(), "Муваффақиятли текширилди!", Toast.LENGTH_SHORT).show();
            } else {
                // Every non-"ok" result shows the wrong-credentials message, including network
                // failures and malformed replies.
                Snackbar snackbar = Snackbar.make(edt_parol,"Киритилган логин ва парол нотўғри!", BaseTransientBottomBar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

    /**
     * Shared by the startup request and the click handler; all four must be granted before a login
     * request is sent.
     */
    public static String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE};
}
