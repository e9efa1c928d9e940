/*
 * Binds document search results into cards. Each JSON row gives NRDOK and DATA as text, and its
 * ILOSC and ILOSC_WYD values choose the card colour. Fast-scroll sections are labelled by NRDOK,
 * and a tap passes the row's position and object to the listener set with setOnClickListener.
 * updateData replaces the whole array and rebinds.
 */
package com.example.ops.dok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dok_search_ItemAdapter extends RecyclerView.Adapter<dok_search_ItemAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    /**
     * Current rows; replaced as a whole by updateData.
     */
    JSONArray itemList1;
    ActivityDokMain adm = new ActivityDokMain();

    public dok_search_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList1 = itemList;
        this.context = context;
    }

    private RecyclerviewOnClickListener onClickListener;

    @Override
    public int getItemCount() {
        return itemList1.length();

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dok_search_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        JSONObject doc_search= null;
        try {
            doc_search = itemList1.getJSONObject(position);

            // A non-numeric ILOSC or ILOSC_WYD throws NumberFormatException, which the handler
            // below catches with JSONException.
            Double ilosc = Double.parseDouble(doc_search.getString("ILOSC"));
            Double ilosc_wyd = Double.parseDouble(doc_search.getString("ILOSC_WYD"));

            // The quantities are parsed before any text is set, so a bad number leaves both texts
            // blank rather than half filled.
            holder.textView_dok_search_nrdok.setText(doc_search.getString("NRDOK"));
            holder.textView_dok_search_data_dok.setText(doc_search.getString("DATA"));
            //nic nie wydano: ilosc_wyd=0
            if (ilosc_wyd == 0) {
                // An issued quantity of zero keeps the neutral colour; "0" and "0.00" both parse
                // to 0 and land here.
                holder.itemView.findViewById(R.id.cardView_search_row).setBackgroundColor(ContextCompat.getColor(context, R.color.md_theme_light_inverseOnSurface));
            }
            //żółty ilosc_wyd<ilosc
            else if (ilosc_wyd<ilosc){
                // Partly issued: ILOSC 10 with ILOSC_WYD 4 is yellow. A non-zero value not below
                // ILOSC, such as 10 or 12 against ILOSC 10, falls through to green.
                holder.itemView.findViewById(R.id.cardView_search_row).setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_super_light));
            }
            else {
                holder.itemView.findViewById(R.id.cardView_search_row).setBackgroundColor(ContextCompat.getColor(context, R.color.green_super_light));
            }

        } catch (JSONException | NumberFormatException e) {
            // Also reached for a missing key. The neutral colour replaces any colour left on the
            // recycled card.
            holder.textView_dok_search_nrdok.setText("");
            holder.textView_dok_search_data_dok.setText("");
            holder.itemView.findViewById(R.id.cardView_search_row).setBackgroundColor(ContextCompat.getColor(context, R.color.md_theme_light_inverseOnSurface));
        }

        // Copy for the listener; null if the row object could not be read. After a failure the row
        // shows empty on the neutral colour.
        JSONObject finaldoc_search = doc_search;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until setOnClickListener is called. A JSONException thrown by
                // the listener is only printed.
                if (onClickListener != null){
                    try {
                        onClickListener.onClick(position, finaldoc_search);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public String getSectionName(int position) {
        try {
            String nrdok = itemList1.getJSONObject(position).getString("NRDOK");
            return nrdok;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    public interface RecyclerviewOnClickListener{
        void onClick(int position, JSONObject model) throws JSONException;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_dok_search_nrdok;
        TextView textView_dok_search_data_dok;

        public ViewHolder(View itemView) {
            super(itemView);
            textView_dok_search_nrdok=itemView.findViewById(R.id.textView_dok_search_nrdok);
            textView_dok_search_data_dok=itemView.findViewById(R.id.textView_dok_search_data_dok);

        }
    }


    /**
     * Replaces the reference, not the contents, and rebinds every row.
     */
    public void updateData(JSONArray il) {
        itemList1 = il;
        notifyDataSetChanged();
    }
}
