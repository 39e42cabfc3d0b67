package com.valmera.andijon_blis.Asosiy;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.R;

/**
 * Opened by Splash.Check_update when the server holds another version: the user has to install it.
 */
public class Yangilash_oyna extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txt_xabar = new TextView(this, null, 0, R.style.Matn);
        txt_xabar.setText("Дастурнинг янги версияси чиқди! Илтимос янги версияни ўрнатинг.");
        setContentView(txt_xabar);
    }
}
