/*
 * Lists item search results from a JSON array, each row showing the item code ("indeks") and name
 * ("nazwa"). A tapped row is reported with its position to the listener set through
 * setOnClickListener. The fast-scroll bubble uses the item code, and updateData swaps in new
 * results. setFontSizeForPath is a separate helper that resizes one part of a Spannable.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class indeks_search_ItemAdapter extends RecyclerView.Adapter<indeks_search_ItemAdapter.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    JSONArray itemList1;
    private Context context;
    ActivityDeviceMain adm = new ActivityDeviceMain();
    public indeks_search_ItemAdapter(JSONArray itemList, Context context) {
        itemList1 = itemList;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indeks_search_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    private indeks_search_ItemAdapter.RecyclerviewOnClickListener onClickListener;

    @Override
    public void onBindViewHolder( @NonNull ViewHolder holder, int position) {
        JSONObject indeks_search = null;
                try {
                    // If "indeks" is missing, the name is not set either, and the recycled holder
                    // may still show the previous result's text.
                    indeks_search =itemList1.getJSONObject(position);
                    holder.textView_indeks_search_stowaru.setText(indeks_search.getString("indeks"));
                    holder.textView_indeks_search_nazwa.setText(indeks_search.getString("nazwa"));
                } catch (JSONException e) {
                    Log.e("ops", "Ty się wywaliłem 222:");
                }

        // The click reports the row and position captured here; if the row could not be read, the
        // listener gets null.
        JSONObject finaldoc_search = indeks_search;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickListener!=null) {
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
    public int getItemCount() {
        return itemList1.length();
    }

    public interface RecyclerviewOnClickListener {
        void onClick(int position, JSONObject opis_search) throws JSONException;
    }

    public void setOnClickListener(indeks_search_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The section label is the item code; a row without "indeks" throws rather than showing an
     * empty bubble.
     */
    @Override
    public String getSectionName(int position) {

        String indeks = null;
        try {
            indeks = itemList1.getJSONObject(position).getString("indeks");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return indeks;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_indeks_search_stowaru;
        TextView textView_indeks_search_nazwa;

        public ViewHolder(View itemView) {
            super(itemView);
            textView_indeks_search_stowaru = itemView.findViewById(R.id.textView_indeks_search_stowaru);
            textView_indeks_search_nazwa = itemView.findViewById(R.id.textView_indeks_search_nazwa);

        }
    }

    /**
     * Replaces the results and rebinds all rows.
     */
    public void updateData(JSONArray il) {
        itemList1 = il;
        notifyDataSetChanged();
    }
    /**
     * Applies an absolute pixel size to the first occurrence of path and returns the same, now
     * changed, Spannable. For "3/10" with path "/10", the span covers indexes 1 to 4. If path does
     * not occur, indexOf gives -1 and setSpan throws.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel) {
        int startIndexOfPath = spannable.toString().indexOf(path);
        spannable.setSpan(
                new AbsoluteSizeSpan(fontSizeInPixel), startIndexOfPath,
                startIndexOfPath + path.length(), 0
        );
        return spannable;
    }
}
