/*
 * Shows a JSONArray in a fast-scroll RecyclerView with one card per object. Each card gives
 * STOWARU, NAZWA, SMAGAZYN, DATA_SPIS and USER_SPIS_NAZWISKO_IMIE. Cards are coloured light green
 * or light red depending on ILOSC_SPIS, and the green cards also show ILOSC_SPIS with its JM_SPIS
 * unit in a smaller font. Data comes from the constructor or updateData and is bound row by row
 * through TextViews cached in ViewHolder. getSectionName labels the fast-scroll bubble with
 * STOWARU, and taps reach the listener from setOnClickListener with the bound position and row
 * object.
 */
package com.example.ops.inwent;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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
import com.example.ops.dok.ActivityDokMain;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class arkusz_poz_spisane_ItemAdapter extends RecyclerView.Adapter<arkusz_poz_spisane_ItemAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Read directly on every bind, count and section lookup; swap it through updateData so the
     * list redraws.
     */
    JSONArray itemList1;
    private Context context;
    ActivityDokMain adm = new ActivityDokMain();
    /**
     * Its setFontSizeForPath receives the quantity text, the unit suffix and a reduced pixel size
     * when a green card is bound.
     */
    GlobalClass globalVariable = new GlobalClass();

    public interface RecyclerviewOnClickListener {
        /**
         * Row-tap callback; the adapter catches a JSONException it throws and prints the stack
         * trace.
         */
        void onClick(int pos, JSONObject rowObject) throws JSONException;
    }

    /**
     * Null until setOnClickListener is called; taps are ignored while it is null.
     */
    private arkusz_poz_spisane_ItemAdapter.RecyclerviewOnClickListener onClickListener;

    public arkusz_poz_spisane_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList1 = itemList;
        this.context = context;
    }

    @NonNull
    @Override
    public arkusz_poz_spisane_ItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inwent_arkusz_f2_poz_row_rl, parent, false);
        arkusz_poz_spisane_ItemAdapter.ViewHolder viewHolder = new arkusz_poz_spisane_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(arkusz_poz_spisane_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull arkusz_poz_spisane_ItemAdapter.ViewHolder holder, int position) {
        JSONObject doc_poz = null;
        try {
            // A missing object or key throws a JSONException and skips everything after it, so the
            // recycled card keeps its earlier text or colour for the fields not yet reached.
            doc_poz = itemList1.getJSONObject(position);
            holder.textView_arkusz_poz_indeks.setText(doc_poz.getString("STOWARU"));
            holder.textView_arkusz_poz_nazwa.setText(doc_poz.getString("NAZWA"));
            holder.textView_arkusz_magazyn_label.setText("Mag: " + doc_poz.getString("SMAGAZYN"));
            // ILOSC_STAN_MAG must be numeric text: Float.parseFloat throws NumberFormatException
            // otherwise, and the catch below handles only JSONException.
            Float akt_stan_mag = Float.parseFloat(doc_poz.getString("ILOSC_STAN_MAG"));
            String ilosc_ = doc_poz.getString("ILOSC_STAN_MAG") + " (" + doc_poz.getString("JM_MAG")  + ")";
            holder.textView_arkusz_poz_akt_stan_mag.setText(doc_poz.getString("DATA_SPIS"));

            // The fixed label is prefixed to the name on every bind, so recycled cards never keep
            // a previous user.
            holder.textView_arkusz_poz_user_spis.setText("Spisał(a): " + doc_poz.getString("USER_SPIS_NAZWISKO_IMIE"));

            if (doc_poz.getString("ILOSC_SPIS") != "null") {
                // ILOSC_SPIS must parse as a double on this path, with the same
                // NumberFormatException rule as the stock value above.
                Double ilosc_spis = Double.parseDouble(doc_poz.getString("ILOSC_SPIS"));
                String ilosc_spis_jm = doc_poz.getString("ILOSC_SPIS") + " (" + doc_poz.getString("JM_SPIS")  + ")";
                // The suffix size is the TextView size in pixels cut to int, divided by 1.4 and
                // truncated; for example, 42 px gives 30 and 36 px gives 25.71, which becomes 25.
                holder.textView_arkusz_poz_ilosc_do_wyd.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_spis_jm), " (" + doc_poz.getString("JM_SPIS") + ")", (int)((int)holder.textView_arkusz_poz_ilosc_do_wyd.getTextSize()/1.4)));
                holder.itemView.findViewById(R.id.arkusz_poz_CardView).setBackgroundColor(ContextCompat.getColor(context,R.color.green_super_light));
            } else {
                holder.itemView.findViewById(R.id.arkusz_poz_CardView).setBackgroundColor(ContextCompat.getColor(context,R.color.red_super_light));
            }
            // Logs the parsed stock value at error level under the tag akt_stan_mag each time a
            // row is bound.
            Log.e("akt_stan_mag","akt_stan_mag: \"" + akt_stan_mag.toString()+ "\"") ;

        } catch (JSONException e) {
            Log.e("ops", "Ty się wywaliłem 222:" + e.toString());
        }
        // A final copy so the anonymous listener can capture it; it is null if the row itself
        // could not be read, and the listener gets that null.
        final JSONObject finaldoc_poz = doc_poz;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    try {
                        // Passes the position captured at bind time; updateData rebinds every row,
                        // which keeps it current after a data swap.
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
        // The count comes from the current array, so an empty array shows no rows.
        return itemList1.length();
    }

    // Label shown in the fast-scroll bubble: the item's index
    @Override
    public String getSectionName(int position) {
        try {
            // A row without STOWARU makes this throw a RuntimeException, whereas binding the same
            // row only logs the failure.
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
        TextView textView_arkusz_poz_user_spis;
        TextView textView_arkusz_magazyn_label;

        /**
         * Each view is looked up once per inflated row and reused on every later bind of that
         * holder.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_arkusz_poz_indeks = itemView.findViewById(R.id.textView_arkusz_poz_indeks);
            textView_arkusz_poz_ilosc_do_wyd = itemView.findViewById(R.id.textView_arkusz_poz_ilosc_do_wyd);
            textView_arkusz_poz_nazwa = itemView.findViewById(R.id.textView_arkusz_poz_nazwa);
            textView_arkusz_poz_akt_stan_mag = itemView.findViewById(R.id.textView_arkusz_poz_akt_stan_mag);
            textView_arkusz_poz_akt_stan_mag_label = itemView.findViewById(R.id.textView_arkusz_poz_akt_stan_mag_label);
            textView_arkusz_poz_user_spis = itemView.findViewById(R.id.textView_arkusz_poz_user_spis);
            textView_arkusz_magazyn_label = itemView.findViewById(R.id.textView_arkusz_magazyn_label);
        }
    }

    /**
     * Replaces the array and calls notifyDataSetChanged, rebinding all visible rows rather than
     * animating single changes.
     */
    public void updateData(JSONArray il) {
        itemList1 = il;
        notifyDataSetChanged();
    }

    /**
     * Spans the first occurrence of path with an AbsoluteSizeSpan of the given pixel size and
     * returns the same Spannable; for example, "12 (kg)" with path " (kg)" is spanned from index 2
     * to 7.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel){
        int startIndexOfPath = spannable.toString().indexOf(path);
        spannable.setSpan(new AbsoluteSizeSpan(fontSizeInPixel), startIndexOfPath, startIndexOfPath + path.length(),0);
        return spannable;
    }

}
