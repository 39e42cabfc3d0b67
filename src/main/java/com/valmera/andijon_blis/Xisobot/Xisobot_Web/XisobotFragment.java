/*
 * Shows a server-built HTML report in a WebView. onCreate reads the stored user id from the table
 * named by Splash.tb_konstanta and a saved value from shared preferences, then, if online, starts
 * ReportTask on the thread pool. The task posts a report request, gets back a request id, and
 * polls a second endpoint every 500 ms. Polling stops when the server returns something other than
 * "no" or "no_c", when the progress dialog is cancelled, or when the device goes offline. The
 * reply is kept in the activity's text field and loaded into the WebView by onPostExecute on the
 * main thread.
 */
package com.valmera.andijon_blis.Xisobot.Xisobot_Web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.m_s_y_q_l.RequestEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class XisobotFragment extends AppCompatActivity {
    /**
     * Set in init before the task starts, and written to by onPostExecute.
     */
    WebView webView ;
    private String text = "" ;
    /**
     * Stays empty if the query fails or finds no rows, and the request is then sent with an empty
     * user id.
     */
    private String user_idsi = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_xisobot) ;
        init();
        try{
            // The limit of 1 means the do-while loop below sets user_idsi at most once.
            String sql="SELECT user_id from "+ Splash.tb_konstanta + " limit 1";
            // Mal_ulanish is called before the query and Mal_uzish after the cursor is closed, so
            // the pair brackets the cursor's use.
            Splash.Mal_ulanish(this);
            Cursor cursor= Splash.dbHelper.getData(sql);
            if(cursor!=null && cursor.getCount()> 0){
                cursor.moveToFirst(); do{
                    user_idsi=cursor.getString(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
            Splash.Mal_uzish();
        }catch (Exception e){e.printStackTrace();}


        // Defaults to an empty string when nothing was saved. It is passed as the third task
        // argument and sent as sorov_izox.
        String qaysi = getSharedPreferences("byrtma", Context.MODE_PRIVATE).getString("savol1", "");
        if (Splash.isOnline(XisobotFragment.this)) {
            final ReportTask reportTask = new ReportTask(XisobotFragment.this);
            // doInBackground reads the arguments by position: the user id, the request type "8",
            // then the preference value.
            reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_idsi, "8", qaysi);
        } else {
            Toast.makeText(XisobotFragment.this, "Интернет мавжуд эмас!", Toast.LENGTH_SHORT).show();
        }
    }


    private void init(){
        webView = findViewById(R.id.webview) ;
        // A plain WebViewClient keeps link navigation inside this WebView. JavaScript is enabled
        // so scripts embedded in the report can run.
        webView.setWebViewClient(new WebViewClient()) ;
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private class ReportTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Polling continues while this is true. Cancelling the progress dialog clears it, which
         * ends the loop at its next check and returns "no".
         */
        boolean tugadi = true;
        String dokon_id = "";
        String user_id = "";
        String sorov_turi = "";
        String tolov_turi = "";
        // null until a poll is answered, so a failed first poll waits like a "no" reply
        String qur = null;
        Context context;

        ReportTask(Context context) {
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
                // Touches outside the dialog don't cancel it, so only the dialog's cancel action,
                // such as the back key, stops polling from the UI.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[2] goes into dokon_id, which both requests send as sorov_izox.
            user_id = strings[0];
            sorov_turi = strings[1];
            dokon_id = strings[2];
            try {
                // The query string carries user_idsi and a literal 8, while the form body sends
                // user_id and sorov_turi from the task arguments. onCreate passes the same values
                // for both.
                String requestUrl = Splash.getBaseUrl() + RequestEndpoints.in_svl + RequestEndpoints.phpSuffix + "?" +
                        "user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=8" +
                        "&sorov_izox=" + Reg_oyna.urlEncode(dokon_id);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                nameValuePairs.add(new BasicNameValuePair("sorov_izox", dokon_id));

                org.apache.http.client.HttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient();
                HttpPost httppost = new HttpPost(requestUrl);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws on a status code of
                // 300 or above. The outer catch turns that into "no".
                String requestId = httpclient.execute(httppost, responseHandler);

                // An empty body, "no" or "no_c" means no request id was issued, so the task skips
                // polling and returns "no".
                if (requestId != null && !requestId.equals("") && !requestId.equals("no_c") && !requestId.equals("no")) {
                    // poll the server for the report until it is ready or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked before each poll. Losing it returns "inter",
                        // which shows a connection snackbar instead of the generic error.
                        if (Splash.isOnline(context)) {
                            try {
                                requestUrl = Splash.getBaseUrl() + RequestEndpoints.gt_jvb + RequestEndpoints.phpSuffix + "?" +
                                        "user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                        "&sorov_id=" + Reg_oyna.urlEncode(requestId);

                                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                                nameValuePairs1.add(new BasicNameValuePair("user_id", user_id));
                                nameValuePairs1.add(new BasicNameValuePair("sorov_id", requestId));

                                HttpClient httpclient1 = new DefaultHttpClient();
                                HttpPost httppost1 = new HttpPost(requestUrl);
                                httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1, "UTF-8"));

                                ResponseHandler<String> responseHandler1 = new BasicResponseHandler();
                                // A failed poll leaves qur unchanged. Any earlier accepted value
                                // would already have returned, so qur is still null or a "no"
                                // reply and the loop waits and tries again.
                                qur = httpclient1.execute(httppost1, responseHandler1);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // Any other reply is taken as the finished report.
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    text = qur;
                                    return "ok";
                                } catch (Exception er) {
                                    er.printStackTrace();
                                    tugadi = false;
                                    continue;
                                }
                            }
                            // Waits half a second between polls, so each second the server takes
                            // to build the report adds about two poll requests.
                            Thread.sleep(500);
                        } else {
                            return "inter";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a rejected request, a cancelled dialog, or any exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // dialog is null if constructing it in onPreExecute threw. Dismiss errors are
                // caught so the result is still handled.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            if(result.equals("ok")) {
                // Newlines become spaces, every backslash is removed and backticks become double
                // quotes. For example, <b class=`x`>a, a newline, then </b> becomes <b class="x">a
                // </b>.
                String hText = text.replace("\n"," ").replace("\\","").replace("`","\"");
                // With a null base URL, relative links in the report have no base to resolve
                // against.
                webView.loadDataWithBaseURL(null, hText, "text/html", "utf-8", null);
            } else if (result.equals("inter")){
                Snackbar.make(webView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            } else {
                // Every result other than "ok" and "inter", including "no", shows this generic
                // error.
                Snackbar.make(webView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
