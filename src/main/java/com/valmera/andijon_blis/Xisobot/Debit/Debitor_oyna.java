package com.valmera.andijon_blis.Xisobot.Debit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened only from Asosiy_oyna's report dialogs, which nothing shows yet.
 */
public class Debitor_oyna extends AppCompatActivity {
}
