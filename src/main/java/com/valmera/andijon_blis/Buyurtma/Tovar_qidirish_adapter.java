/*
 * Shows goods from a shared list with prices chosen by three flags, one per price kind, fixed at
 * construction. getView joins the enabled prices into one line. The filter replaces the shown list
 * with the name matches and leaves the full list as given.
 */
package com.valmera.andijon_blis.Buyurtma;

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
 * Rows of goods: the name, the price of each kind whose flag is "1" and the stock with its time.
 * The list is kept by reference, so rows added later show after notifyDataSetChanged. The filter
 * keeps the goods whose name contains the text, ignoring case.
 */
public class Tovar_qidirish_adapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final int resource;
    private final List<Tovar_list> royhat;
    /**
     * Starts as the list that was passed in. Each filter result replaces it with a new list, so
     * once a filter has run, rows added to royhat show only after the next filter.
     */
    private List<Tovar_list> korsatilgan;
    /**
     * A flag enables its price only when it equals "1"; any other value, null included, hides that
     * price.
     */
    private final String is_naqd, is_perech, is_optom;

    public Tovar_qidirish_adapter(Context context, int resource, List<Tovar_list> royhat, String is_naqd, String is_perech,
                                  String is_optom) {
        this.context = context;
        this.resource = resource;
        this.royhat = royhat;
        this.korsatilgan = royhat;
        this.is_naqd = is_naqd;
        this.is_perech = is_perech;
        this.is_optom = is_optom;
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

    /**
     * Returns "" for a disabled kind. Otherwise it returns the label, the price (grouped by
     * Decimal_formatter when numeric) and two trailing spaces as a separator, so ("Нақд: ", "1",
     * "12000") gives "Нақд: 12 000  ".
     */
    private static String narx(String nomi, String flag, String narxi) {
        if (!"1".equals(flag)) return "";
        try {
            narxi = Decimal_formatter.getDecimalFormattedString(narxi);
        } catch (Exception e) {
            // shown as stored
        }
        return nomi + narxi + "  ";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        // The price line joins the enabled kinds, and trim removes the separator after the last
        // one; with no kind enabled the line is blank. Stock and its time are shown as stored,
        // without grouping.
        Tovar_list tovar = korsatilgan.get(position);
        ((TextView) convertView.findViewById(R.id.txt_nomi)).setText(tovar.getNomi());
        ((TextView) convertView.findViewById(R.id.txt_narxi)).setText((narx("Нақд: ", is_naqd, tovar.getNarxi_naqd())
                + narx("Перечисление: ", is_perech, tovar.getNarxi_per()) + narx("Оптом: ", is_optom, tovar.getNarxi_optom())).trim());
        ((TextView) convertView.findViewById(R.id.txt_qoldiq)).setText("Қолдиқ: " + tovar.getQoldiq() + " (" + tovar.getQoldiq_vaqti() + ")");
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Same rule as the shop picker: the lower-cased name must contain the lower-cased
                // text.
                String matn = constraint.toString().toLowerCase();
                List<Tovar_list> topilgan = new ArrayList<>();
                for (Tovar_list tovar : royhat) {
                    if (tovar.getNomi().toLowerCase().contains(matn)) topilgan.add(tovar);
                }
                FilterResults results = new FilterResults();
                results.values = topilgan;
                results.count = topilgan.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after the background filtering and redraws from the
                // matches.
                korsatilgan = (List<Tovar_list>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
