/*
 * Shows a JSONArray in a fast-scroll RecyclerView with one card per object, giving its STOWARU,
 * NAZWA and SMAGAZYN. Each card is light green when ILOSC_SPIS holds a value and light red when it
 * is JSON null. Data enters through the constructor or updateData and is bound row by row in
 * onBindViewHolder, using TextViews that ViewHolder looks up once per inflated row. getSectionName
 * supplies the fast-scroll bubble with the STOWARU of the row under the thumb. Taps are forwarded,
 * with position and row object, to the listener given to setOnClickListener.
 */
package com.example.ops.inwent;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class arkusz_poz_ItemAdapter extends RecyclerView.Adapter<arkusz_poz_ItemAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Read directly on every bind, count and section lookup; replace it only through updateData so
     * the list redraws.
     */
    JSONArray itemList1;
    private Context context;
    GlobalClass globalVariable = new GlobalClass();

    public interface RecyclerviewOnClickListener {
        /**
         * Row-tap callback; a JSONException it throws is caught and printed by the adapter.
         */
        void onClick(int pos, JSONObject rowObject) throws JSONException;
    }

    /**
     * Null until setOnClickListener is called, and the tap handler skips the call in that case.
     */
    private arkusz_poz_ItemAdapter.RecyclerviewOnClickListener onClickListener;

    public arkusz_poz_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList1 = itemList;
        this.context = context;
    }

    @NonNull
    @Override
    public arkusz_poz_ItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inwent_arkusz_f1_poz_row_rl, parent, false);
        arkusz_poz_ItemAdapter.ViewHolder viewHolder = new arkusz_poz_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(arkusz_poz_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull arkusz_poz_ItemAdapter.ViewHolder holder, int position) {
        JSONObject doc_poz = null;
        try {
            // A missing object or key throws here and skips the rest of the block, so later fields
            // and the background keep what the recycled view showed last.
            doc_poz = itemList1.getJSONObject(position);
            holder.textView_arkusz_poz_indeks.setText(doc_poz.getString("STOWARU"));
            holder.textView_arkusz_poz_nazwa.setText(doc_poz.getString("NAZWA"));
            holder.textView_arkusz_magazyn_label.setText("Mag: " + doc_poz.getString("SMAGAZYN"));
            // org.json's getString turns a JSON null into the text "null", so comparing with that
            // text separates rows with an ILOSC_SPIS value (green) from rows where it is null
            // (red). A missing key throws instead.
            if (! doc_poz.getString("ILOSC_SPIS").equals("null")) {
                holder.itemView.findViewById(R.id.arkusz_poz_CardView).setBackgroundColor(ContextCompat.getColor(context,R.color.green_super_light));
            } else {
                holder.itemView.findViewById(R.id.arkusz_poz_CardView).setBackgroundColor(ContextCompat.getColor(context,R.color.red_super_light));
            }
        } catch (JSONException e) {
            Log.e("ops", "Ty się wywaliłem 222:" + e.toString());
        }
        // A final copy for the anonymous listener; it is null when the row could not be read, and
        // the listener then receives null.
        final JSONObject finaldoc_poz = doc_poz;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    try {
                        // The position is the one captured at bind time; updateData rebinds all
                        // rows, so it is refreshed whenever the data is replaced.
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
        return itemList1.length();
    }

    // Label shown in the fast-scroll bubble: the item's index
    @Override
    public String getSectionName(int position) {
        try {
            // A row without STOWARU raises a RuntimeException here, whereas onBindViewHolder only
            // logs the same failure.
            String stowaru = itemList1.getJSONObject(position).getString("STOWARU");
            return stowaru;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView_arkusz_poz_indeks;
        TextView textView_arkusz_poz_nazwa;
        TextView textView_arkusz_poz_ilosc_do_wyd;
        TextView textView_arkusz_poz_jm_do_wyd;
        TextView textView_arkusz_poz_akt_stan_mag;
        TextView textView_arkusz_poz_akt_stan_mag_label;
        TextView textView_arkusz_magazyn_label;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and then reused across binds.
            textView_arkusz_poz_indeks = itemView.findViewById(R.id.textView_arkusz_poz_indeks);
            textView_arkusz_poz_nazwa = itemView.findViewById(R.id.textView_arkusz_poz_nazwa);
            textView_arkusz_magazyn_label = itemView.findViewById(R.id.textView_arkusz_magazyn_label);
        }
    }

    /**
     * Replaces the array and calls notifyDataSetChanged, so every visible row is rebound against
     * the new data.
     */
    public void updateData(JSONArray il) {
        itemList1 = il;
        notifyDataSetChanged();
    }

}
