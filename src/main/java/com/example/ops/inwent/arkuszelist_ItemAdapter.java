/*
 * Binds each JSON object of a JSONArray to a card row that shows code, name, permission text, date
 * and counted totals, and tints the card by how far counting has got. onBindViewHolder reads the
 * object at the row position, fills the ViewHolder's views, and attaches a click handler that
 * passes the position and that same object to the listener set through setOnClickListener.
 * updateData swaps the array, and getItemCount reads the current array's length, so rows and count
 * come from one array. A JSONException while binding is logged and leaves the row partly filled.
 */
package com.example.ops.inwent;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class arkuszelist_ItemAdapter extends RecyclerView.Adapter<arkuszelist_ItemAdapter.ViewHolder> {
    /**
     * Used here only to shrink the " (szt.)" suffix through setFontSizeForPath.
     */
    GlobalClass globalVariable = new GlobalClass();
    /**
     * Each element must be an object whose keys KOD, NAZWA, UPR, ILOSC_POZYCJI, ILOSC_SPIS,
     * ILOSC_DO_SPIS, DATA_ARKUSZA and STATUS read as strings; the array is held by reference, not
     * copied.
     */
    JSONArray itemList1;
    private Context context;
    /**
     * Stays null until setOnClickListener is called; clicks then do nothing.
     */
    private RecyclerviewOnClickListener onClickListener;

    public arkuszelist_ItemAdapter(JSONArray itemList, Context context) {
        this.itemList1 = itemList;
        this.context = context;
    }

    @Override
    public arkuszelist_ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inwent_arkuszelist_row_rl, viewGroup, false);
        arkuszelist_ItemAdapter.ViewHolder viewHolder = new arkuszelist_ItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(RecyclerviewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(arkuszelist_ItemAdapter.ViewHolder holder, final int position) {

        JSONObject doc_poz = null;

        try {

            // Throws JSONException if the element is not an object; the catch below then leaves
            // doc_poz null.
            doc_poz = itemList1.getJSONObject(position);

            holder.textView_itemList_kod.setText(doc_poz.getString("KOD"));
            holder.textView_itemList_nazwa.setText(doc_poz.getString("NAZWA"));
            // A JSON null reads back through getString as the text "null", so it gets the same
            // fallback as "brak".
            if (doc_poz.getString("UPR").equals("brak") || doc_poz.getString("UPR").equals("null")) {
                holder.textView_itemList_upr_arkusza.setText("brak uprawnień");
            } else {
                holder.textView_itemList_upr_arkusza.setText(doc_poz.getString("UPR"));
            }

            // The count fields must hold integer strings; parseInt throws NumberFormatException,
            // not JSONException, on anything else.
            Integer ilosc_pozycji = Integer.parseInt(doc_poz.getString("ILOSC_POZYCJI"));
            Integer ilosc_spis = Integer.parseInt(doc_poz.getString("ILOSC_SPIS"));
            Float proc_spisane;

            Integer ilosc_do_spis = Integer.parseInt(doc_poz.getString("ILOSC_DO_SPIS"));

            holder.textView_itemList_data_arkusza.setText(doc_poz.getString("DATA_ARKUSZA"));

            // Any status other than "O" shows the ILOSC_DO_SPIS value over ILOSC_POZYCJI with no
            // percentage, e.g. "5 z 8 (szt.)", on a red card.
            if (!doc_poz.getString("STATUS").equals("O")) {
                ((TextView) holder.itemView.findViewById(R.id.textView_itemList_ilosc_label)).setText("spisano");
                String ilosc_ = doc_poz.getString("ILOSC_DO_SPIS") + " z " + doc_poz.getString("ILOSC_POZYCJI") + " (szt.)";
                // The suffix size is the view's text size divided by 1.4 and truncated, e.g. 42 px
                // gives 30 px.
                holder.textView_itemList_ilosc_do_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " (szt.)", (int) ((int) holder.textView_itemList_ilosc_do_spis.getTextSize() / 1.4)));
                holder.itemView.findViewById(R.id.itemList_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.red_super_light));
            } else {
                // Float division, e.g. 3 of 8 counted gives 37.50%. A sheet without positions
                // shows 0%.
                proc_spisane = ilosc_pozycji == 0 ? 0f : (ilosc_spis.intValue() * 100.0f) / ilosc_pozycji.intValue();
                // Nothing counted yet: red card and "spisano 0.00%"; String.format uses the
                // default locale, so the separator may be a comma.
                if (ilosc_spis == 0) {
                    TextView mTextView = holder.itemView.findViewById(R.id.textView_itemList_ilosc_label);
                    mTextView.setText("spisano " + String.format("%.2f", proc_spisane) + "%");
                    String ilosc_ = doc_poz.getString("ILOSC_SPIS") + " z " + doc_poz.getString("ILOSC_POZYCJI") + " (szt.)";
                    holder.textView_itemList_ilosc_do_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " (szt.)", (int) ((int) holder.textView_itemList_ilosc_do_spis.getTextSize() / 1.4)));
                    holder.itemView.findViewById(R.id.itemList_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.red_super_light));
                } else if (ilosc_spis < ilosc_pozycji) {
                    TextView mTextView = holder.itemView.findViewById(R.id.textView_itemList_ilosc_label);
                    mTextView.setText("spisano " + String.format("%.2f", proc_spisane) + "%");
                    String ilosc_ = doc_poz.getString("ILOSC_SPIS") + " z " + doc_poz.getString("ILOSC_POZYCJI") + " (szt.)";
                    holder.textView_itemList_ilosc_do_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " (szt.)", (int) ((int) holder.textView_itemList_ilosc_do_spis.getTextSize() / 1.4)));
                    holder.itemView.findViewById(R.id.itemList_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_super_light));
                } else {
                    TextView mTextView = holder.itemView.findViewById(R.id.textView_itemList_ilosc_label);
                    mTextView.setText("spisano " + String.format("%.2f", proc_spisane) + "%");
                    String ilosc_ = doc_poz.getString("ILOSC_SPIS") + " z " + doc_poz.getString("ILOSC_POZYCJI") + " (szt.)";
                    holder.textView_itemList_ilosc_do_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_), " (szt.)", (int) ((int) holder.textView_itemList_ilosc_do_spis.getTextSize() / 1.4)));
                    // All positions counted, or more counts than positions.
                    holder.itemView.findViewById(R.id.itemList_CardView).setBackgroundColor(ContextCompat.getColor(context, R.color.green_super_light));
                }
            }

        } catch (JSONException e) {
            Log.e("ops", "Ty się wywaliłem 222:" + e.toString());
        }

        // Copied into a final local so the click handler can capture it; it is null when reading
        // the element failed, and the listener then receives null.
        final JSONObject finaldoc_poz = doc_poz;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    try {
                        // Gets the position this row was bound with; after updateData every row is
                        // bound again, so the position matches the current array.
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
        // itemList1 must not be null, or this call throws.
        return itemList1.length();
    }

    /**
     * notifyDataSetChanged makes RecyclerView re-read getItemCount and bind every visible row
     * again from the new array.
     */
    public void updateData(JSONArray il) {
        this.itemList1 = il;
        notifyDataSetChanged();
    }

    public interface RecyclerviewOnClickListener {
        /**
         * Declared to throw JSONException so implementations can read from the object directly;
         * the click handler catches it and prints the stack trace.
         */
        void onClick(int position, JSONObject jsonobj) throws JSONException;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_itemList_kod;
        TextView textView_itemList_nazwa;
        TextView textView_itemList_jm_do_wyd;
        TextView textView_itemList_ilosc_do_spis;
        TextView textView_itemList_data_arkusza;
        TextView textView_itemList_upr_arkusza;

        /**
         * Looks the text views up once per holder so that binding does not search for them again;
         * the label and card views are still looked up on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textView_itemList_kod = itemView.findViewById(R.id.textView_itemList_kod);
            textView_itemList_ilosc_do_spis = itemView.findViewById(R.id.textView_itemList_ilosc_do_spis);
            textView_itemList_nazwa = itemView.findViewById(R.id.textView_itemList_nazwa);
            textView_itemList_data_arkusza = itemView.findViewById(R.id.textView_itemList_data_arkusza);
            textView_itemList_upr_arkusza = itemView.findViewById(R.id.textView_itemList_upr_arkusza);

        }
    }

}
