package com.valmera.andijon_blis.Hisob;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened only from Asosiy_oyna's report dialogs, which nothing shows yet.
 */
public class Menu_xisob extends AppCompatActivity {
}
