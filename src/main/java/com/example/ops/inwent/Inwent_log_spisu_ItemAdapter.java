/*
 * Displays a JSONArray as a RecyclerView list with one card per JSON object, showing ARKUSZ_KOD,
 * DATA_SPIS, USER_SPIS_NAZWISKO_IMIE after a fixed label, ILOSC_SPIS with its JM_SPIS unit in a
 * smaller font, and NAZWA. The array comes from the constructor or from updateData.
 * onCreateViewHolder inflates the row layout and ViewHolder looks up its TextViews once, so
 * onBindViewHolder only has to read the object at the given position and write text. A tap on a
 * card goes to the listener set with setOnClickListener, together with the bound position and row
 * object. With no listener set, taps do nothing.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inwent_log_spisu_ItemAdapter extends RecyclerView.Adapter<Inwent_log_spisu_ItemAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every bind and count, so replacing it should go through
     * updateData for the list to redraw.
     */
    JSONArray itemList2;
    private Context context;
    /**
     * Its setFontSizeForPath is handed the quantity text, the unit suffix and a reduced pixel size
     * in onBindViewHolder.
     */
    GlobalClass globalVariable = new GlobalClass();

    /**
     * Row-tap callback; a JSONException it throws is caught by the adapter and only printed.
     */
    public interface RecyclerviewOnClickListener {
        void onClick(int pos, JSONObject rowObject) throws JSONException;
    }

    /**
     * Null until setOnClickListener is called; the tap handler checks for that before calling it.
     */
    private Inwent_log_spisu_ItemAdapter.RecyclerviewOnClickListener onClickListener;

    public Inwent_log_spisu_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList2 = itemList;
        this.context = context;
    }

    @NonNull
    @Override
    public Inwent_log_spisu_ItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inwent_hist_spisu_row_rl, parent, false);
        Inwent_log_spisu_ItemAdapter.ViewHolder viewHolder = new Inwent_log_spisu_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(Inwent_log_spisu_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull Inwent_log_spisu_ItemAdapter.ViewHolder holder, int position) {
        JSONObject inwent_hist = null;
        try {
            // If the object or any key is missing, a JSONException skips the rest of this block:
            // fields already set keep their new text, and later ones keep whatever the recycled
            // view showed before.
            inwent_hist = itemList2.getJSONObject(position);
            holder.textView_inwent_hist_spisu_arkusz.setText(inwent_hist.getString("ARKUSZ_KOD"));
            holder.textView_inwent_hist_spisu_data_spis.setText(inwent_hist.getString("DATA_SPIS"));
            holder.textView_inwent_hist_spisu_user_spis.setText("Spisał(a): " + inwent_hist.getString("USER_SPIS_NAZWISKO_IMIE"));

            String ilosc_ = inwent_hist.getString("ILOSC_SPIS") + " (" + inwent_hist.getString("JM_SPIS")  + ")";
            // The reduced size is the TextView size in pixels cut to int, divided by 1.4 and
            // truncated; for example 42 px gives 30, and 40 px gives 28.57, which becomes 28.
            holder.textView_inwent_hist_spisu_ilosc_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " (" + inwent_hist.getString("JM_SPIS") + ")", (int)((int)holder.textView_inwent_hist_spisu_ilosc_spis.getTextSize()/1.4)));

            holder.textView_inwent_hist_spisu_nazwa.setText(inwent_hist.getString("NAZWA"));

            holder.itemView.findViewById(R.id.inwent_hist_spisu_CardView).setBackgroundColor(ContextCompat.getColor(context,R.color.green_super_light));

        } catch (JSONException e1) {
            Log.e("ops", "Ty się wywaliłem 222:");
        }
        // Copied into a final local so the anonymous listener can capture it; it is still null
        // when the row could not be read, and that null is what the listener receives.
        final JSONObject finaldoc_poz = inwent_hist;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    try {
                        // Uses the position captured at bind time; updateData rebinds every row,
                        // so it stays in step when the data is replaced.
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
        // The count follows the current array, so an empty array shows no rows.
        return itemList2.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView_inwent_hist_spisu_arkusz;
        TextView textView_inwent_hist_spisu_data_spis;
        TextView textView_inwent_hist_spisu_ilosc_spis;
        TextView textView_inwent_hist_spisu_user_spis;
        TextView textView_inwent_hist_spisu_nazwa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_inwent_hist_spisu_arkusz = itemView.findViewById(R.id.textView_inwent_hist_spisu_arkusz);
            textView_inwent_hist_spisu_data_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_data_spis);
            textView_inwent_hist_spisu_ilosc_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_ilosc_spis);
            textView_inwent_hist_spisu_user_spis = itemView.findViewById(R.id.textView_inwent_hist_spisu_user_spis);
            textView_inwent_hist_spisu_nazwa = itemView.findViewById(R.id.textView_inwent_hist_spisu_nazwa);
        }
    }

    /**
     * Swaps in the new array and calls notifyDataSetChanged, which rebinds all visible rows
     * instead of animating single changes.
     */
    public void updateData(JSONArray il) {
        itemList2 = il;
        notifyDataSetChanged();
    }

    /**
     * Puts an AbsoluteSizeSpan of the given pixel size over the first occurrence of path and
     * returns the same Spannable it changed; for example, "5 (szt)" with path " (szt)" is spanned
     * from index 1 to 7.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel){
        int startIndexOfPath = spannable.toString().indexOf(path);
        spannable.setSpan(new AbsoluteSizeSpan(fontSizeInPixel), startIndexOfPath, startIndexOfPath+path.length(),0);
        return spannable;
    }

}
