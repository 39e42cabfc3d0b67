/*
 * Backs a searchable list of Press_royh_list rows. getView builds each row from the list currently
 * shown. The filter swaps that shown list for a new list of matches and leaves the full list as
 * given. Debt amounts go through Decimal_formatter.getDecimalFormattedString, and each detail line
 * appears only when it has a value.
 */
package com.valmera.andijon_blis.Asosiy.royh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a region or shop picker: the name, and for a shop its region, debt with its time and
 * its details. The filter keeps the rows whose name contains the text, ignoring case; getCount
 * and getItem follow the filtered rows.
 */
public class Press_royh_adapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final int resource;
    private final List<Press_royh_list> royhat;
    /**
     * getCount, getItem and getView read this list. It starts as the same list as royhat, and each
     * filter result replaces it, so filtering never changes royhat.
     */
    private List<Press_royh_list> korsatilgan;

    public Press_royh_adapter(Context context, int resource, List<Press_royh_list> royhat) {
        this.context = context;
        this.resource = resource;
        this.royhat = royhat;
        this.korsatilgan = royhat;
    }

    @Override
    public int getCount() {
        return korsatilgan.size();
    }

    @Override
    public Object getItem(int position) {
        return korsatilgan.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are recycled: one is inflated only when there is none to reuse, and every
            // field is set again below so no text from an old row stays.
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        Press_royh_list item = korsatilgan.get(position);
        ((TextView) convertView.findViewById(R.id.txt_nomi)).setText(item.getNomi());
        String qarzi = item.getQarzi();
        // A numeric debt is grouped and followed by its time, so "250000" with time T gives "250
        // 000 (T)". If formatting throws, qarzi keeps the stored value.
        try {
            qarzi = Decimal_formatter.getDecimalFormattedString(qarzi) + " (" + item.getVaqti() + ")";
        } catch (Exception e) {
            // a region, or a shop with no debt read, shows no debt line
        }
        StringBuilder malumot = new StringBuilder();
        qosh(malumot, "Регион: ", item.getReg_nomi());
        qosh(malumot, "Қарзи: ", qarzi);
        qosh(malumot, "Манзил: ", item.getManzil());
        qosh(malumot, "Телефон: ", item.getTelefon());
        qosh(malumot, "ЯТТ: ", item.getYatt());
        TextView txt_malumot = convertView.findViewById(R.id.txt_malumot);
        // The view is hidden when no part had a value, so a bare region row shows only its name.
        txt_malumot.setVisibility(malumot.length() > 0 ? View.VISIBLE : View.GONE);
        txt_malumot.setText(malumot);
        return convertView;
    }

    /**
     * Appends "label: value" only for a non-null, non-empty value, with a line break before every
     * part except the first.
     */
    private static void qosh(StringBuilder malumot, String nomi, String qiymat) {
        if (qiymat != null && !qiymat.equals("")) {
            malumot.append(malumot.length() > 0 ? "\n" : "").append(nomi).append(qiymat);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A row matches when its lower-cased name contains the lower-cased text, so "ol"
                // matches both "Olma" and "Kola".
                String matn = constraint.toString().toLowerCase();
                List<Press_royh_list> topilgan = new ArrayList<>();
                for (Press_royh_list item : royhat) {
                    if (item.getNomi().toLowerCase().contains(matn)) topilgan.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = topilgan;
                results.count = topilgan.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread after performFiltering has run in the
                // background, and the adapter then redraws from the new list. Positions from
                // getItemId refer to this list.
                korsatilgan = (List<Press_royh_list>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
