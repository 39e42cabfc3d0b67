/*
 * Adapts a list of Debitor_list rows to a ListView. Each row is inflated from item_lv_good_info
 * once, its ten TextViews are looked up and cached in a ViewHolder stored as the view's tag, and
 * every bind copies the row's ten string fields into those views. The adapter keeps the caller's
 * ArrayList reference rather than a copy, so later changes to that list appear once the list view
 * is refreshed.
 */
package com.valmera.andijon_blis.Xisobot.Debit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

public class LvInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount calls size() on it and getView and getItem index into it.
     */
    ArrayList<Debitor_list> debitor_list;

    public LvInfoAdapter(Context context, ArrayList<Debitor_list> debitor_list) {
        this.context = context;
        this.debitor_list = debitor_list;
    }

    @Override
    public int getCount() {
        return debitor_list.size();
    }
    @Override
    public Object getItem(int position) {
        return debitor_list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id stays tied to a row only while the list
        // order is unchanged.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The layout is inflated and
        // its views looked up only then, and the holder kept in the tag spares later binds any
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_good_info, null);
            holder.txt_barter = convertView.findViewById(R.id.txt_barter);
            holder.txt_klent = convertView.findViewById(R.id.txt_klent);
            holder.txt_vozvrat = convertView.findViewById(R.id.txt_vozvrat);
            holder.txt_prodaja = convertView.findViewById(R.id.txt_prodaja);
            holder.txt_perech_oxir = convertView.findViewById(R.id.txt_perech_oxir);
            holder.txt_perech = convertView.findViewById(R.id.txt_perech);
            holder.txt_nalich_oxir = convertView.findViewById(R.id.txt_nalich_oxir);
            holder.txt_nalich = convertView.findViewById(R.id.txt_nalich);
            holder.txt_nach_saldo = convertView.findViewById(R.id.txt_nach_saldo);
            holder.txt_kon_saldo = convertView.findViewById(R.id.txt_kon_saldo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All ten views are set on every call, recycled rows included, so no text from a
        // previously shown item is left behind. A null field shows as empty text.
        Debitor_list item = debitor_list.get(position);
        holder.txt_barter.setText(item.getBarter());
        holder.txt_klent.setText(item.getKlent());
        holder.txt_vozvrat.setText(item.getVozvrat());
        holder.txt_prodaja.setText(item.getProdaja());
        holder.txt_perech_oxir.setText(item.getPerech_oxir());
        holder.txt_perech.setText(item.getPerech());
        holder.txt_nalich_oxir.setText(item.getNalich_oxir());
        holder.txt_nalich.setText(item.getNalich());
        holder.txt_kon_saldo.setText(item.getKon_saldo());
        holder.txt_nach_saldo.setText(item.getNach_saldo());
        return convertView;
    }
}
