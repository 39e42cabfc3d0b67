package com.valmera.andijon_blis.D;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.andijon_blis.R;

/**
 * Shown when the user's status (holati) is not "1". Nothing leads on from here.
 */
public class Dastur_blok extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txt_xabar = new TextView(this, null, 0, R.style.Matn);
        txt_xabar.setText("Дастур сиз учун блокланган!");
        setContentView(txt_xabar);
    }
}
