/*
 * Binds cursor rows of files to file_item row views, showing each file's name, date and balance.
 * The balance comes from sumByFile on one AccountStore that the constructor opens and every
 * bindView call shares. bindView formats it with at most two decimals and colors it green2 when it
 * is zero or more, red2 otherwise. An empty date shows as "-".
 */
package app.data;

import android.content.Context;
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

public class FileCursorAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    /**
     * Shared by all bindView calls for this adapter's lifetime, so each row's sum is queried on
     * this one open store.
     */
    public AccountStore database;

    public FileCursorAdapter(Context context, Cursor cursor, int adminNo, int flags) {
        super(context, cursor, flags);
        database = new AccountStore(context, adminNo);
        // A failed open is only printed; the adapter is still built and later sumByFile calls go
        // to this store.
        try {
            database.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.file_item, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvID = view.findViewById(R.id.tvID);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvStart = view.findViewById(R.id.tvStart);

        int fid = cursor.getInt(cursor.getColumnIndex("_id"));
        // Queried again each time a row is bound, including when a recycled view scrolls back in.
        double fsum = database.sumByFile(fid);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        DecimalFormat dec = new DecimalFormat("0.##", symbols);
        String strSum = dec.format(fsum);
        String strStart = cursor.getString(cursor.getColumnIndex("_filename"));
        String strDate = cursor.getString(cursor.getColumnIndex("_fdate"));
        int iColor = R.color.red2;
        // Zero counts as non-negative, so a balance of 0 shows as "0" in green2.
        if (fsum >= 0.) iColor = R.color.green2;
        tvID.setTextColor(ContextCompat.getColor(context, iColor));
        tvID.setText(strSum);
        tvStart.setText(strStart);
        // Only an empty string is replaced by "-"; a null _fdate would make isEmpty throw.
        if (strDate.isEmpty()) {
            tvDate.setText("-");
        } else {
            tvDate.setText(strDate);
        }

    }

}
