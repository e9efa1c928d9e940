/*
 * Lists documents from a JSON array as selectable cards, each showing document number, id, unit,
 * date and the quantity still to issue, and lets the user pick rows for issuing. The array is held
 * in a static field, so the static helpers getRVCheckedCount, getRVCheckedSum and getRVAllSum work
 * on whichever array was last given to any instance through the constructor or updateData. A long
 * press or setRVCheckedAll writes the "checked" flag into the row objects, then recounts and
 * writes "checked/total" strings into the static views of Fragment2. A short click hands the
 * position and row to the listener set through setOnClickListener.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.text.SpannableString;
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
import com.google.android.material.card.MaterialCardView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class indeks_dok_do_wydania_ItemAdapter extends RecyclerView.Adapter<indeks_dok_do_wydania_ItemAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Shared by every instance and by the static helpers. Each row needs "checked" as a Boolean,
     * "ILOSC_DO_WYD" and "ILOSC" as numeric strings, and "NRDOK", "IDDOK", "JM" and "DATA".
     */
    static JSONArray itemList2;
    private Context context;
    ActivityDokMain adm = new ActivityDokMain();
    GlobalClass globalVariable = new GlobalClass();

    public indeks_dok_do_wydania_ItemAdapter(JSONArray itemList, Context context) {
        itemList2 = itemList;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indeks_dok_do_wydania_row_rl, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Long press toggles the row's checked state and refreshes the counters
        viewHolder.cardView_indeks_dok_do_wydania_CardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Integer li;
                Integer position;
                position = viewHolder.getAdapterPosition();
                // NO_POSITION: the data was just replaced and the row is not laid out again yet
                if (position == RecyclerView.NO_POSITION) return true;

                li = 0;

                JSONObject row;
                try {
                    row = itemList2.getJSONObject(position);
                    // The card's current state decides the toggle. The new value is written back
                    // to the row so that rebinding and the counters see it.
                    Boolean isChcked = viewHolder.cardView_indeks_dok_do_wydania_CardView.isChecked();
                    viewHolder.cardView_indeks_dok_do_wydania_CardView.setChecked(!isChcked);
                    row.put("checked",!isChcked);
                    itemList2.put(position,row);

                    // Counted after the write above, so the count already includes this row's new
                    // state.
                    li = getRVCheckedCount();

                    // Checking a row always shows the issue button. Unchecking hides it only when
                    // no row is left checked; for example, unchecking the only checked row gives
                    // li 0 and hides it.
                    if(!isChcked) {
                        Fragment2.btn_wydaj_checked.setVisibility(View.VISIBLE);
                    } else {
                        if(li==0) Fragment2.btn_wydaj_checked.setVisibility(View.INVISIBLE);
                    }

                    // Shows "checked/total", e.g. "3/10". It passes "/10" and the current text
                    // size divided by 1.4 (28 px gives 20) to setFontSizeForPath, so the total
                    // part is drawn smaller.
                    Fragment2.textViewZAZNACZONO.setText(globalVariable.setFontSizeForPath(new SpannableString(li+"/"+getItemCount()),"/"+getItemCount(), (int)((int)Fragment2.textViewZAZNACZONO.getTextSize()/1.4)));
                    String RVCheckedSum = getRVCheckedSum();
                    String RVAllSum = getRVAllSum();
                    // Same layout for quantities: the checked sum over the sum of all rows, each
                    // with two decimals.
                    Fragment2.textViewSUMA_DO_WYD.setText(globalVariable.setFontSizeForPath(new SpannableString(RVCheckedSum+"/"+RVAllSum),"/"+RVAllSum, (int)((int)Fragment2.textViewSUMA_DO_WYD.getTextSize()/1.4)));

                } catch (JSONException e) {
                    // A row without a "checked" key ends the app here instead of being logged.
                    throw new RuntimeException(e);
                }

                // Returning true consumes the long press, so the row's short-click listener does
                // not also fire.
                return true;
            }
        });
        return viewHolder;
    }
    private indeks_dok_do_wydania_ItemAdapter.RecyclerviewOnClickListener onClickListener;
    @Override
    public void onBindViewHolder( @NonNull indeks_dok_do_wydania_ItemAdapter.ViewHolder holder, int position) {
        JSONObject dok_do_wyd = null;
                try {
                    // Holders are recycled, so every field, including the checked state below, is
                    // set again on each bind. If a key is missing, the exception skips the rest
                    // and the holder keeps values from its previous row.
                    dok_do_wyd =itemList2.getJSONObject(position);
                    Double ilosc = Double.parseDouble(dok_do_wyd.getString("ILOSC"));
                    Double ilosc_do_wyd = Double.parseDouble(dok_do_wyd.getString("ILOSC_DO_WYD"));

                    holder.textView_indeks_dok_do_wydania_nrdok.setText(dok_do_wyd.getString("NRDOK"));
                    holder.textView_indeks_dok_do_wydania_iddok.setText(dok_do_wyd.getString("IDDOK"));
                    holder.textView_indeks_dok_do_wydania_jm.setText("("+dok_do_wyd.getString("JM")+")");
                    holder.textView_indeks_dok_do_wydania_data_dok.setText(dok_do_wyd.getString("DATA"));
                    // A minimum of four decimals raises the pattern's three-decimal maximum to
                    // four, so 2.5 shows as "2.5000".
                    holder.textView_indeks_dok_do_wydania_ilosc.setText(number_format(ilosc_do_wyd,4, "#.###"));

                            holder.itemView.findViewById(R.id.indeks_dok_do_wydania_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.red_super_light));
                            // equals(true) matches only a Boolean true, so a string "true" counts
                            // as unchecked, both here and in the counting helpers.
                            if(dok_do_wyd.get("checked").equals(true)) {
                                holder.cardView_indeks_dok_do_wydania_CardView.setChecked(true);
                            } else {
                                holder.cardView_indeks_dok_do_wydania_CardView.setChecked(false);
                            }

                } catch (JSONException e) {
                    Log.e("ops", "Ty się wywaliłem 222:" + e.toString());
                }

        // Captures the row and position at bind time; a click reports these values, not a position
        // looked up at click time.
        JSONObject finaldoc_poz = dok_do_wyd;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickListener!=null) {
                        try {

                            Log.e("ops", "Short click");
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
        void onClick(int i, JSONObject dok_do_wyd) throws JSONException;
    }

    public void setOnClickListener(indeks_dok_do_wydania_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Gives the fast-scroll bubble the row's document number. A row without "NRDOK" throws instead
     * of returning null.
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

    /**
     * Looks up the row's views once when the layout is inflated; the fields are reused on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView_indeks_dok_do_wydania_nazwa;
        TextView textView_indeks_dok_do_wydania_nrdok;
        TextView textView_indeks_dok_do_wydania_iddok;
        TextView textView_indeks_dok_do_wydania_ilosc;
        TextView textView_indeks_dok_do_wydania_data_dok;
        TextView textView_indeks_dok_do_wydania_jm;
        MaterialCardView cardView_indeks_dok_do_wydania_CardView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView_indeks_dok_do_wydania_nrdok = itemView.findViewById(R.id.textView_indeks_dok_do_wydania_nrdok);
            textView_indeks_dok_do_wydania_iddok = itemView.findViewById(R.id.textView_indeks_dok_do_wydania_iddok);
            textView_indeks_dok_do_wydania_ilosc = itemView.findViewById(R.id.textView_indeks_dok_do_wydania_ilosc);
            textView_indeks_dok_do_wydania_data_dok = itemView.findViewById(R.id.textView_indeks_dok_do_wydania_data_dok);
            textView_indeks_dok_do_wydania_jm = itemView.findViewById(R.id.textView_indeks_dok_do_wydania_jm);
            cardView_indeks_dok_do_wydania_CardView = itemView.findViewById(R.id.indeks_dok_do_wydania_CardView);

        }
    }

    /**
     * Replaces the shared array for every instance and the static helpers, and redraws all rows.
     * The counters in Fragment2 are not recomputed here.
     */
    public void updateData(JSONArray il) {
        itemList2 = il;
        notifyDataSetChanged();
    }

    /**
     * Returns the shared array itself, so edits made by the caller reach both the list and the
     * counters.
     */
    public static JSONArray getRVData() {
        return itemList2;
    }
    /**
     * Counts rows whose "checked" value is Boolean true. It returns 0 on an empty array, and a row
     * without the key throws.
     */
    public static Integer getRVCheckedCount() throws JSONException {
        Integer licznik = 0;
        int i=0;
        while(i<itemList2.length())
        {
            if(itemList2.getJSONObject(i).get("checked").equals(true)) {
                licznik = licznik+1;
            }
            i++;
        }
        return licznik;
    }
    /**
     * Sets every row's flag to stan and redraws each row, then recomputes the count and sums into
     * the Fragment2 views. btn_wydaj_checked is not changed here, and the result is always true.
     */
    public Boolean setRVCheckedAll(Boolean stan) throws JSONException {

        JSONObject row;
        int i=0;
        while(i<itemList2.length())
        {
            row = itemList2.getJSONObject(i);
            row.put("checked",stan);
            itemList2.put(i,row);
            notifyItemChanged(i);
            i++;
        }

        // Computed after the loop so they reflect the new state; with every row checked, the
        // checked sum equals the total.
        String RVCheckedCount = String.valueOf(getRVCheckedCount());
        String RVCheckedSum = getRVCheckedSum();
        String RVAllSum = getRVAllSum();

        Log.e("QQQQ",RVCheckedCount+" "+RVCheckedSum+" "+RVAllSum);

        Fragment2.textViewZAZNACZONO.setText(globalVariable.setFontSizeForPath(new SpannableString(RVCheckedCount+"/"+getItemCount()),"/"+getItemCount(), (int)((int)Fragment2.textViewZAZNACZONO.getTextSize()/1.4)));
        Fragment2.textViewSUMA_DO_WYD.setText(globalVariable.setFontSizeForPath(new SpannableString(RVCheckedSum+"/"+RVAllSum),"/"+RVAllSum, (int)((int)Fragment2.textViewSUMA_DO_WYD.getTextSize()/1.4)));

        return true;
    }
    /**
     * Adds ILOSC_DO_WYD of checked rows only; e.g. checked rows of 1.5 and 2 give 3.5, returned as
     * "3.50".
     */
    public static String getRVCheckedSum() throws JSONException {
        Double licznik = 0.0;
        int i=0;
        while(i<itemList2.length())
        {
            JSONObject row = itemList2.getJSONObject(i);
            if(row.get("checked").equals(true)) {
                licznik = licznik+Double.parseDouble(row.getString("ILOSC_DO_WYD"));
            }
            i++;
        }
        return number_format(licznik,2,"#.##");
    }
    /**
     * Like getRVCheckedSum but over every row regardless of the flag, giving the denominator of
     * the quantity counter.
     */
    public static String getRVAllSum() throws JSONException {
        Double licznik = 0.0;
        int i=0;
        while(i<itemList2.length())
        {
            JSONObject row = itemList2.getJSONObject(i);
            licznik = licznik+Double.parseDouble(row.getString("ILOSC_DO_WYD"));
            i++;
        }
        return number_format(licznik,2,"#.##");
    }

    /**
     * Formats with the given pattern and at least mindig decimals, then turns commas into dots so
     * locales with a decimal comma still show e.g. "1234.50". The patterns used here have no
     * grouping, so only the decimal separator is affected.
     */
    public static String number_format(Double liczba,Integer mindig, String format) {
        DecimalFormat df = new DecimalFormat(format);
        df.setMinimumFractionDigits(mindig);

        return df.format(liczba).replace(',','.');

    }
}
