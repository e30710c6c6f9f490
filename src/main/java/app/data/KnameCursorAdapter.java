package app.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.calvetix.personalaccountant.R;

/**
 * Lists rows that have an _id and a _kname column and shows each pair in item2.
 */
public class KnameCursorAdapter extends CursorAdapter {

    public final LayoutInflater inflater;

    public KnameCursorAdapter(Context context, Cursor cursor, int flags) {

        super(context, cursor, flags);

        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return inflater.inflate(R.layout.item2, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find paths to our views

        TextView tv1 = view.findViewById(R.id.tvItem1);
        TextView tv2 = view.findViewById(R.id.tvItem2);

        // The cursor must include both _kname and _id; each column is looked up by name on every
        // bind.
        String kname = cursor.getString(cursor.getColumnIndex("_kname"));

        String cid = cursor.getString(cursor.getColumnIndex("_id"));

        tv2.setText(kname);
        // The id goes into tvItem1 and the name into tvItem2.
        tv1.setText(cid);

    }

}
