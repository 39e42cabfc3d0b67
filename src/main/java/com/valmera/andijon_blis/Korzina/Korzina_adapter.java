/*
 * Renders cart lines through an ArrayAdapter. Amounts pass through son, which cuts them to at most
 * two decimals and groups the thousands. The stored price-kind index is turned into its label.
 */
package com.valmera.andijon_blis.Korzina;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Cart rows: the name, quantity × price = line total, the price kind and the time.
 */
public class Korzina_adapter extends ArrayAdapter<Korzina_list> {
    /**
     * Indexed by the stored kind: 0, 1 or 2.
     */
    private static final String[] turlari = {"Нақд", "Перечисление", "Оптом"};
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private final int resource;

    public Korzina_adapter(Context context, int resource, List<Korzina_list> royhat) {
        super(context, resource, royhat);
        this.resource = resource;
    }

    private String son(String qiymat) {
        try {
            // For example, "37500.0" is formatted to "37500" and grouped to "37 500"; text that
            // does not parse is returned unchanged.
            return Decimal_formatter.getDecimalFormattedString(decimalFormat.format(Double.parseDouble(qiymat)));
        } catch (Exception e) {
            return qiymat;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Korzina_list qator = getItem(position);
        String turi = qator.getQaysi();
        try {
            // A kind that is not a number, or is outside 0 to 2, throws here and keeps its stored
            // text.
            turi = turlari[Integer.parseInt(turi)];
        } catch (Exception e) {
            // an unknown kind is shown as stored
        }
        ((TextView) convertView.findViewById(R.id.txt_nomi)).setText(qator.getNomi());
        ((TextView) convertView.findViewById(R.id.txt_miqdor)).setText(son(qator.getSoni()) + " × " + son(qator.getNarxi()) + " = " + son(qator.getJami()));
        ((TextView) convertView.findViewById(R.id.txt_vaqti)).setText(turi + ", " + qator.getVaqti());
        return convertView;
    }
}
