/*
 * Binds document position rows, each a JSON object, into cards in a RecyclerView. Each card shows
 * stowaru, nazwa and the current stock with its unit. The quantity line shows either what remains
 * to issue or what was issued, and the card colour follows the same quantities. The fast scroller
 * labels sections by stowaru, and a tap passes the row's position and object to the listener set
 * with setOnClickListener. updateData swaps the whole array and rebinds every row.
 */
package com.example.ops.dok;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dok_poz_ItemAdapter extends RecyclerView.Adapter<dok_poz_ItemAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used only for setFontSizeForPath when formatting quantities with their unit.
     */
    GlobalClass globalVariable = new GlobalClass();
    private Context context;
    /**
     * Current rows; replaced as a whole by updateData and not edited in place here.
     */
    JSONArray itemList1;

    public dok_poz_ItemAdapter(JSONArray itemList, Context context) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dok_poz_row_rl, parent, false);
        dok_poz_ItemAdapter.ViewHolder viewHolder = new dok_poz_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(dok_poz_ItemAdapter.RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(dok_poz_ItemAdapter.ViewHolder holder, final int position) {

        JSONObject doc_poz = null;
        try {
            doc_poz = itemList1.getJSONObject(position);
            holder.textView_dok_poz_indeks.setText(doc_poz.getString("stowaru"));
            holder.textView_dok_poz_nazwa.setText(doc_poz.getString("nazwa"));
            // Quantities arrive as strings. A non-numeric value makes parseDouble throw
            // NumberFormatException, which the handler below catches with JSONException.
            Double ilosc = Double.parseDouble(doc_poz.getString("ilosc"));
            Double ilosc_wyd = Double.parseDouble(doc_poz.getString("ilosc_wyd"));
            Double ilosc_do_wyd = Double.parseDouble(doc_poz.getString("ilosc_do_wyd"));
            // The parsed stock is only logged. A non-numeric akt_stan_mag still sends the whole
            // row to the empty state below.
            Float akt_stan_mag = Float.parseFloat(doc_poz.getString("akt_stan_mag"));

            // The raw string is shown rather than the parsed number, so the server's formatting is
            // kept. For example, akt_stan_mag "5" with jm "kg" gives "5 (kg)".
            String akt_stan_mag_str = doc_poz.getString("akt_stan_mag") + " (" + doc_poz.getString("jm") + ")";

            // The unit suffix is passed with a size equal to the view's text size divided by 1.4
            // and truncated; 42 px gives 30.
            holder.textView_dok_poz_akt_stan_mag.setText(globalVariable.setFontSizeForPath(new SpannableString(akt_stan_mag_str),
                  " ("+ doc_poz.getString("jm") + ")",(int)((int) holder.textView_dok_poz_akt_stan_mag.getTextSize()/1.4)));

            // When something is left to issue, the row shows ilosc_do_wyd under "do wydania". It
            // is yellow if part is already issued and red if nothing is; ilosc_do_wyd 3 with
            // ilosc_wyd 2 is yellow, and with ilosc_wyd 0 it is red. The label view is looked up
            // on each bind because the holder keeps no reference to it.
            if (ilosc_do_wyd >0) {
                ((TextView) holder.itemView.findViewById(R.id.textView_dok_poz_ilosc_label)).setText("do wydania");
                String ilosc_=doc_poz.getString("ilosc_do_wyd") + " (" + doc_poz.getString("jm") + ")";
                holder.textView_dok_poz_ilosc_do_wyd.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_),
                        " (" + doc_poz.getString("jm") + ")",(int)((int) holder.textView_dok_poz_ilosc_do_wyd.getTextSize()/1.4)));
                if (ilosc_wyd > 0) {
                    holder.itemView.findViewById(R.id.dok_poz_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_super_light));
                }
                else
                {
                    holder.itemView.findViewById(R.id.dok_poz_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.red_super_light));
                }
            }
            else {
                ((TextView) holder.itemView.findViewById(R.id.textView_dok_poz_ilosc_label)).setText("wydano");
                String ilosc_=doc_poz.getString("ilosc_wyd") + " (" + doc_poz.getString("jm") + ")";
                holder.textView_dok_poz_ilosc_do_wyd.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_),
                        " (" + doc_poz.getString("jm") + ")",(int)((int) holder.textView_dok_poz_ilosc_do_wyd.getTextSize()/1.4)));
                // When ilosc_do_wyd is 0 or less, ilosc_wyd is shown under "wydano" on green,
                // whatever its value.
                holder.itemView.findViewById(R.id.dok_poz_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.green_super_light));
            }
            Log.e("akt_stan_mag", "akt_stan_mag: \"" + akt_stan_mag.toString() + "\"");
        } catch (JSONException | NumberFormatException e) {
            // A row that cannot be read shows empty, not the values of the recycled row.
            holder.textView_dok_poz_indeks.setText("");
            holder.textView_dok_poz_nazwa.setText("");
            holder.textView_dok_poz_akt_stan_mag.setText("");
            holder.textView_dok_poz_ilosc_do_wyd.setText("");
            ((TextView) holder.itemView.findViewById(R.id.textView_dok_poz_ilosc_label)).setText("");
            // The neutral colour overwrites any colour a recycled card still carries from a
            // previous row.
            holder.itemView.findViewById(R.id.dok_poz_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.md_theme_light_inverseOnSurface));
            Log.e("ops", "Ty się wywaliłem 222:");
        }

        // Copy for the listener. It is null when the row object itself could not be read, and the
        // listener then receives null.
        JSONObject finaldoc_poz = doc_poz;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until setOnClickListener has been called. A JSONException
                // thrown by the listener is only printed.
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

    @Override
    public String getSectionName(int position) {
        try {
            String stowaru = itemList1.getJSONObject(position).getString("stowaru");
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
        TextView textView_dok_poz_akt_stan_mag_label;
        TextView textView_dok_poz_akt_stan_mag;


        public ViewHolder(View itemView) {
            super(itemView);
            textView_dok_poz_indeks = itemView.findViewById(R.id.textView_dok_poz_indeks);
            textView_dok_poz_ilosc_do_wyd = itemView.findViewById(R.id.textView_dok_poz_ilosc_do_wyd);
            textView_dok_poz_nazwa = itemView.findViewById(R.id.textView_dok_poz_nazwa);
            textView_dok_poz_akt_stan_mag = itemView.findViewById(R.id.textView_dok_poz_akt_stan_mag);
            textView_dok_poz_akt_stan_mag_label = itemView.findViewById(R.id.textView_dok_poz_akt_stan_mag_label);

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
