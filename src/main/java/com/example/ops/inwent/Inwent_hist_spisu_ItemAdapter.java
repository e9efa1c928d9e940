/*
 * Binds a JSONArray of rows to cards. Each row fills in the sheet code, count date, the name after
 * Spisał(a):, the item name, and a quantity whose unit suffix is drawn smaller. The array is held
 * by reference and swapped wholesale through updateData, which redraws every item, and
 * getItemCount follows its current length. Taps pass the row position and its JSONObject to the
 * listener set through setOnClickListener.
 */
package com.example.ops.inwent;

import android.annotation.SuppressLint;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inwent_hist_spisu_ItemAdapter extends RecyclerView.Adapter<Inwent_hist_spisu_ItemAdapter.ViewHolder> {

    /**
     * A local GlobalClass instance; in this adapter it is used for its setFontSizeForPath when
     * binding the quantity.
     */
    GlobalClass globalVariable = new GlobalClass();
    /**
     * The list on screen; updateData replaces this reference rather than copying the rows.
     */
    JSONArray itemList2;
    private Context context;
    private RecyclerviewOnClickListener onClickListener;

    public Inwent_hist_spisu_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList2 = itemList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inwent_hist_spisu_row_rl, parent, false);
        ViewHolder viewHolder = new Inwent_hist_spisu_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public interface RecyclerviewOnClickListener {
        void onClick(int position, JSONObject model) throws JSONException;
    }

    public void setOnClickListener(RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder {

        TextView textView_inwent_hist_spisu_arkusz;
        TextView textView_inwent_hist_spisu_data_spis;
        TextView textView_inwent_hist_spisu_ilosc_spis;
        TextView textView_inwent_hist_spisu_user_spis;
        TextView textView_inwent_hist_spisu_nazwa;

        public ViewHolder(View itemView) {
            super(itemView);

            textView_inwent_hist_spisu_arkusz = itemView.findViewById(R.id.textView_inwent_hist_spisu_arkusz);
            textView_inwent_hist_spisu_data_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_data_spis);
            textView_inwent_hist_spisu_ilosc_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_ilosc_spis);
            textView_inwent_hist_spisu_user_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_user_spis);
            textView_inwent_hist_spisu_nazwa = itemView.findViewById(R.id.textView_inwent_hist_spisu_nazwa);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Stays null if the row itself cannot be read; a tap on that card then hands null to the
        // listener.
        JSONObject inwent_hist = null;
        try {
            inwent_hist = itemList2.getJSONObject(position);
            holder.textView_inwent_hist_spisu_arkusz.setText(inwent_hist.getString("ARKUSZ_KOD"));
            holder.textView_inwent_hist_spisu_data_spis.setText(inwent_hist.getString("DATA_SPIS"));
            holder.textView_inwent_hist_spisu_user_spis.setText("Spisał(a): " + inwent_hist.getString("USER_SPIS_NAZWISKO_IMIE"));
            // Example: ILOSC_SPIS 12 and JM_SPIS kg give 12 (kg). The part " (kg)", with its
            // leading space, is drawn at the view's text size divided by 1.40, so 42 px becomes 30
            // px.
            String ilosc_ = inwent_hist.getString("ILOSC_SPIS") + " "+ "(" + inwent_hist.getString("JM_SPIS") + ")";
            holder.textView_inwent_hist_spisu_ilosc_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " " + "(" + inwent_hist.getString("JM_SPIS") + ")", (int)((int) holder.textView_inwent_hist_spisu_ilosc_spis.getTextSize()/1.40)));
            holder.textView_inwent_hist_spisu_nazwa.setText(inwent_hist.getString("NAZWA"));
            // Every bound card gets the same light green background.
            holder.itemView.findViewById(R.id.inwent_hist_spisu_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.green_super_light));
        } catch (JSONException e1) {
            // A missing key stops binding at that field and is only logged; fields set before it
            // keep their new values.
            Log.e("ops", "Ty się wywaliłem 222:");
        }
        // An effectively final copy, so the click listener can capture the row.
        JSONObject finaldoc_poz = inwent_hist;

        // set following listener on the view holder object
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener has been set.
                if (onClickListener != null) {
                    try {
                        onClickListener.onClick(position, finaldoc_poz);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public int getItemCount() {
        // Follows whatever array updateData last supplied.
        return itemList2.length();
    }

    /**
     * Takes the caller's array as it is and redraws all rows.
     */
    public void updateData(JSONArray il) {
        itemList2 = il;
        notifyDataSetChanged();
    }

    /**
     * Sizes only the first occurrence of path, so if the same text also appears earlier in the
     * string, that earlier spot gets the size. path must be present, because indexOf's -1 would
     * give setSpan a negative start.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel) {
        int startIndexOfPath = spannable.toString().indexOf(path);
        spannable.setSpan(new AbsoluteSizeSpan(fontSizeInPixel),
                startIndexOfPath, (startIndexOfPath + path.length()), 0);
        return spannable;
    }
}
