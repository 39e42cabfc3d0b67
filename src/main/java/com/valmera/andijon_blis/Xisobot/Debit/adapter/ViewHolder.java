/*
 * Caches the ten TextViews of one list row so LvInfoAdapter looks them up only when the row is
 * first inflated.
 */
package com.valmera.andijon_blis.Xisobot.Debit.adapter;

import android.widget.TextView;

class ViewHolder {
    TextView txt_klent, txt_nach_saldo, txt_prodaja, txt_nalich, txt_perech,
            txt_vozvrat, txt_barter, txt_kon_saldo, txt_nalich_oxir, txt_perech_oxir;
}
