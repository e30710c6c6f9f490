/*
 * Binds cursor rows of amounts to amount_item row views. newView only inflates the layout.
 * bindView reads the row's columns, colors the amount by the row's _type, formats the absolute
 * value with at most two decimals, and fetches the category name. It gets that name through an
 * AccountStore that it opens and closes for each bound row, keyed by the admin number held in
 * shared preferences.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvetix.personalaccountant.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountCursorAdapter extends CursorAdapter {

    /**
     * Obtained once in the constructor and reused by newView for every row.
     */
    public final LayoutInflater inflater;

    public AmountCursorAdapter(Context context, Cursor cursor, int flags) {

        super(context, cursor, flags);

        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Passing parent with attachToRoot false gives the view its layout params; the list
        // attaches it itself.
        return inflater.inflate(R.layout.amount_item, parent, false);

    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find paths to our views

        String atype = cursor.getString(cursor.getColumnIndex("_type"));

        TextView tvDes = view.findViewById(R.id.tv1Desc);
        TextView tvItemId = view.findViewById(R.id.tvAItemId);
        TextView tvAmountDate = view.findViewById(R.id.tvDateTranz);
        TextView tvAmount = view.findViewById(R.id.tv2Amount);
        TextView tvCateg = view.findViewById(R.id.tvAItemKateg);

        // Only these four _type values set a color; any other value keeps whatever color the
        // recycled view already has, and a null _type makes equals throw.
        if (atype.equals("in")) {
            int iColor = R.color.green;
            tvAmount.setTextColor(ContextCompat.getColor(context, iColor));
        }

        if (atype.equals("out")) {
            int iColor = R.color.red;
            tvAmount.setTextColor(ContextCompat.getColor(context, iColor));
        }

        if (atype.equals("pout")) {
            int iColor = R.color.pred;
            tvAmount.setTextColor(ContextCompat.getColor(context, iColor));
        }

        if (atype.equals("pin")) {
            int iColor = R.color.pgreen;
            tvAmount.setTextColor(ContextCompat.getColor(context, iColor));
        }
        SharedPreferences sets = context.getSharedPreferences(context.getString(R.string.shared_ref), Context.MODE_PRIVATE);
        // Falls back to admin number 1 when no value has been stored.
        int adminNo = sets.getInt("adminNo", 1);
        AccountStore store = new AccountStore(context, adminNo);
        // A failed open is only printed, and getCategoryName below is still called on the store.
        try {
            store.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String strAmountDes = cursor.getString(cursor.getColumnIndex("_des"));
        String strAmounId = cursor.getString(cursor.getColumnIndex("_id"));
        String strAmountDate = cursor.getString(cursor.getColumnIndex("_date"));
        // The sign is dropped and direction is shown by color only, so -12.5 and 12.5 both display
        // as 12.5.
        double dAmount = Math.abs(cursor.getDouble(cursor.getColumnIndex("_amount")));
        int aKateg = cursor.getInt(cursor.getColumnIndex("_kategor"));
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        // The English symbols force a dot separator in every locale; 3.456 becomes "3.46" and 7.0
        // becomes "7".
        DecimalFormat dec = new DecimalFormat("0.##", symbols);
        String strAmount = dec.format(dAmount);
        String strAmountKateg = store.getCategoryName(aKateg);
        tvAmount.setText(strAmount);
        tvDes.setText(strAmountDes);
        tvItemId.setText(strAmounId);
        tvAmountDate.setText(strAmountDate);
        tvCateg.setText(strAmountKateg);
        // Closed for each row, since a new store is opened on every bindView call.
        store.close();
    }
}
