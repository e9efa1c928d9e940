/*
 * Binds history rows of issued quantities into cards, each built from a JSON object in itemList2.
 * A card shows the quantity with its unit, stowaru, data_wyd, nazwa and user_nazwa. Fast-scroll
 * sections use stowaru, and a tap forwards the position and row object to the listener. updateData
 * swaps the whole array; Dok_Fragment2 feeds it through that method.
 */
package com.example.ops.dok;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dok_poz_hist_ItemAdapter extends RecyclerView.Adapter<dok_poz_hist_ItemAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used only for setFontSizeForPath on the quantity line.
     */
    GlobalClass globalVariable = new GlobalClass();
    private Context context;
    /**
     * Current rows. The constructor receives the first array and updateData supplies later ones.
     */
    JSONArray itemList2;
    ActivityDokMain adm = new ActivityDokMain();

    public dok_poz_hist_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList2 = itemList;
        this.context = context;
    }

    private RecyclerviewOnClickListener onClickListener;

    @Override
    public int getItemCount() {
        return itemList2.length();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dok_hist_row_rl, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        JSONObject doc_poz_hist = null;
        try {
            doc_poz_hist = itemList2.getJSONObject(position);
            // ilosc_wyd is shown as received, with its unit and no numeric parse, so any text the
            // server sends appears as is. For example, "2.5" with jm "m" gives "2.5 (m)".
            String ilosc_wyd = doc_poz_hist.getString("ilosc_wyd") + " (" + doc_poz_hist.getString("jm") + ")";
            // The suffix size is the text size divided by 1.4 and truncated; 35 px gives 25.
            holder.textView_dok_poz_ilosc_do_wyd.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_wyd),
                    " (" + doc_poz_hist.getString("jm") + ")",(int)((int) holder.textView_dok_poz_ilosc_do_wyd.getTextSize()/1.4)));
            holder.textView_dok_poz_indeks.setText(doc_poz_hist.getString("stowaru"));
            holder.textView_dok_poz_data_wyd.setText(doc_poz_hist.getString("data_wyd"));
            holder.textView_dok_poz_nazwa.setText(doc_poz_hist.getString("nazwa"));
            holder.textView_dok_poz_user_nazwa.setText(doc_poz_hist.getString("user_nazwa"));
        } catch (JSONException e) {
            // A row that cannot be read shows empty, not the values of the recycled row.
            holder.textView_dok_poz_ilosc_do_wyd.setText("");
            holder.textView_dok_poz_indeks.setText("");
            holder.textView_dok_poz_data_wyd.setText("");
            holder.textView_dok_poz_nazwa.setText("");
            holder.textView_dok_poz_user_nazwa.setText("");
            // Reached when any of the six keys is missing. All five views are blanked first,
            // including any filled earlier in this bind.
            Log.e("ops", "Ty się wywaliłem 222:");
        }

        // Null when the row object itself could not be read; the listener then receives null.
        JSONObject finaldoc_poz_hist = doc_poz_hist;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a listener is set. A JSONException thrown by the listener
                // is only printed.
                if (onClickListener != null) {
                    try {
                        onClickListener.onClick(position, finaldoc_poz_hist);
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
            String stowaru = itemList2.getJSONObject(position).getString("stowaru");
            return stowaru;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    public interface RecyclerviewOnClickListener {
        void onClick(int position, JSONObject model) throws JSONException;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_dok_poz_indeks;
        TextView textView_dok_poz_nazwa;
        TextView textView_dok_poz_ilosc_do_wyd;
        TextView textView_dok_poz_jm_do_wyd;
        TextView textView_dok_poz_data_wyd;
        TextView textView_dok_poz_user_nazwa;

        public ViewHolder(View itemView) {
            super(itemView);
            textView_dok_poz_indeks = itemView.findViewById(R.id.textView_dok_poz_indeks);
            textView_dok_poz_ilosc_do_wyd = itemView.findViewById(R.id.textView_dok_poz_ilosc_do_wyd);
            textView_dok_poz_data_wyd = itemView.findViewById(R.id.textView_dok_poz_data_wyd);
            textView_dok_poz_nazwa = itemView.findViewById(R.id.textView_dok_poz_nazwa);
            textView_dok_poz_user_nazwa = itemView.findViewById(R.id.textView_dok_poz_user_nazwa);

        }
    }
    /**
     * Swaps the reference and rebinds every row. Dok_Fragment2 calls this after a fetch and when
     * it rebinds its cached list.
     */
    public void updateData(JSONArray il) {
        itemList2 = il;
        notifyDataSetChanged();
    }
}
