/*
 * Shows a stock turnover history from a JSON array as cards with document number, unit, date and
 * one quantity. It picks that quantity and the card colour according to which of the receipt and
 * issue fields is set. Each row is read at bind time, a click passes the bound position and row to
 * the listener set through setOnClickListener, and updateData swaps the array and redraws
 * everything. The fast-scroll bubble shows each row's document number.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.R;
import com.example.ops.dok.ActivityDokMain;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class indeks_hist_obrotow_ItemAdapter extends RecyclerView.Adapter<indeks_hist_obrotow_ItemAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Belongs to this instance only, unlike the static list in the document adapter. Each row
     * needs "NRDOK", "JM", "DATA" and the numeric strings "ILOSC", "ILOSC_WYD" and "ILOSC_PRZYCH".
     */
    JSONArray itemList2;
    private Context context;
    ActivityDokMain adm = new ActivityDokMain();

    public indeks_hist_obrotow_ItemAdapter(JSONArray itemList, Context context) {
        itemList2 = itemList;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indeks_hist_obrotow_row_rl, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    private indeks_hist_obrotow_ItemAdapter.RecyclerviewOnClickListener onClickListener;
    @Override
    public void onBindViewHolder( @NonNull indeks_hist_obrotow_ItemAdapter.ViewHolder holder, int position) {
        JSONObject indeks_hist = null;
                try {
                    // All three quantities must parse as numbers. On other text,
                    // Double.parseDouble throws NumberFormatException, which is not a
                    // JSONException.
                    indeks_hist =itemList2.getJSONObject(position);
                    Double ilosc = Double.parseDouble(indeks_hist.getString("ILOSC"));
                    Double ilosc_wyd = Double.parseDouble(indeks_hist.getString("ILOSC_WYD"));
                    Double ilosc_przych = Double.parseDouble(indeks_hist.getString("ILOSC_PRZYCH"));

                    holder.textView_indeks_hist_obr_nrdok.setText(indeks_hist.getString("NRDOK"));
                    holder.textView_indeks_hist_obr_jm.setText("("+indeks_hist.getString("JM")+")");
                    holder.textView_indeks_hist_obr_data_dok.setText(indeks_hist.getString("DATA"));

                    // Receipts take precedence: ILOSC_PRZYCH "5" shows "5" on green even when
                    // ILOSC_WYD is negative. With ILOSC_PRZYCH "0" and ILOSC_WYD "-3", the row
                    // shows "-3" on red.
                    if(ilosc_przych > 0) {
                        // The raw string is shown rather than a reformatted number, so the value
                        // appears exactly as received.
                        holder.textView_indeks_hist_obr_ilosc.setText(indeks_hist.getString("ILOSC_PRZYCH"));
                        holder.itemView.findViewById(R.id.indeks_hist_obr_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.green_super_light));
                    } else {
                        // When neither condition holds, the row shows ILOSC on the neutral colour.
                        if(ilosc_wyd < 0) {
                            holder.textView_indeks_hist_obr_ilosc.setText(indeks_hist.getString("ILOSC_WYD"));
                            holder.itemView.findViewById(R.id.indeks_hist_obr_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.red_super_light));
                        } else {
                            holder.textView_indeks_hist_obr_ilosc.setText(indeks_hist.getString("ILOSC"));
                            holder.itemView.findViewById(R.id.indeks_hist_obr_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.md_theme_light_inverseOnSurface));
                        }
                    }

                } catch (JSONException e) {
                    // A missing key stops binding here, so the holder keeps the text and colour of
                    // whatever row it showed before.
                    Log.e("ops", "Ty się wywaliłem 222:");
                }

        // Holds the row read at bind time. If the row itself could not be read, this is null and
        // the listener receives null.
        JSONObject finaldoc_poz = indeks_hist;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickListener!=null) {
                        try {
                            onClickListener.onClick(position, finaldoc_poz);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    @Override
    public int getItemCount() {
        return itemList2.length();
    }

    public interface RecyclerviewOnClickListener {
        void onClick(int i, JSONObject indeks_hist) throws JSONException;
    }

    public void setOnClickListener(indeks_hist_obrotow_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The fast-scroll section label is the document number; a row without "NRDOK" throws.
     */
    @Override
    public String getSectionName(int position) {

        String nrdok = null;
        try {
            nrdok = itemList2.getJSONObject(position).getString("NRDOK");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return nrdok;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_indeks_hist_obr_nazwa;
        TextView textView_indeks_hist_obr_nrdok;
        TextView textView_indeks_hist_obr_ilosc;
        TextView textView_indeks_hist_obr_data_dok;
        TextView textView_indeks_hist_obr_jm;

        public ViewHolder(View itemView) {
            super(itemView);
            textView_indeks_hist_obr_nrdok = itemView.findViewById(R.id.textView_indeks_hist_obr_nrdok);
            textView_indeks_hist_obr_ilosc = itemView.findViewById(R.id.textView_indeks_hist_obr_ilosc);
            textView_indeks_hist_obr_data_dok = itemView.findViewById(R.id.textView_indeks_hist_obr_data_dok);
            textView_indeks_hist_obr_jm = itemView.findViewById(R.id.textView_indeks_hist_obr_jm);

        }
    }

    /**
     * Replaces this instance's list and rebinds all rows.
     */
    public void updateData(JSONArray il) {
        itemList2 = il;
        notifyDataSetChanged();
    }
}
