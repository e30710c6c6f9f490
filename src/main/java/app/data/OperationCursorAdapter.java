/*
 * Binds rows of an operation log to item_operation row views. bindView reads every op column as
 * text. It hides the "to" part when opto is null and the amount-number block when opamountnum is
 * -1. It turns opflag into one of twelve label strings, then fills all the text views.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetix.personalaccountant.R;

public class OperationCursorAdapter extends CursorAdapter {
    /**
     * Obtained once in the constructor and reused by newView for every row.
     */
    public final LayoutInflater inflater;

    public OperationCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_operation, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find paths to our views
        TextView tvID = view.findViewById(R.id.tvItemOpID);
        TextView tvAmountNum = view.findViewById(R.id.tvItemOpAmount);
        TextView tvDate = view.findViewById(R.id.tvItemOpDate);
        TextView tvFileNum = view.findViewById(R.id.tvItemOpFile);
        TextView tvFrom = view.findViewById(R.id.tvItemOpFrom);
        TextView tvTo = view.findViewById(R.id.tvItemOpTo);
        TextView tvUser = view.findViewById(R.id.tvItemOpUser);
        TextView tvTime = view.findViewById(R.id.tvItemOpTime);
        TextView tvTitle = view.findViewById(R.id.tvItemOpTitle);

        // Every column is read as a string, including the numeric ones, and placed in its TextView
        // as-is.
        String opdate = cursor.getString(cursor.getColumnIndex("opdate"));
        String opamountnum = cursor.getString(cursor.getColumnIndex("opamountnum"));
        String opfilenum = cursor.getString(cursor.getColumnIndex("opfilenum"));
        String opfrom = cursor.getString(cursor.getColumnIndex("opfrom"));
        String optime = cursor.getString(cursor.getColumnIndex("optime"));
        String optitle = cursor.getString(cursor.getColumnIndex("optitle"));
        String opto = cursor.getString(cursor.getColumnIndex("opto"));
        String opuser = cursor.getString(cursor.getColumnIndex("opuser"));

        String id = cursor.getString(cursor.getColumnIndex("_id"));
        int flag = cursor.getInt(cursor.getColumnIndex("opflag"));
        String opText = "";

        TextView tvNum = view.findViewById(R.id.tvItemOpNumber2);
        TextView tvFromTitle = view.findViewById(R.id.tvItemOpFromTitle);
        LinearLayout llAmountNum = view.findViewById(R.id.llItemOpAmountNum);
        LinearLayout llTo = view.findViewById(R.id.llItemOpTo);

        // Both branches set visibility because row views are recycled and would otherwise keep the
        // previous row's state. INVISIBLE keeps the from-title's space, while GONE removes the
        // to-block entirely.
        if (opto == null) {
            tvFromTitle.setVisibility(View.INVISIBLE);
            llTo.setVisibility(View.GONE);
        } else {
            tvFromTitle.setVisibility(View.VISIBLE);
            llTo.setVisibility(View.VISIBLE);
        }

        // A value of -1 marks a row with no amount number: "-1" hides the block and "7" shows it.
        // A null or non-integer value makes parseInt throw NumberFormatException.
        if (Integer.parseInt(opamountnum) == -1) {
            llAmountNum.setVisibility(View.GONE);
        } else {
            llAmountNum.setVisibility(View.VISIBLE);
        }
        // Flags 1 to 12 each pick a label string; any other flag leaves opText empty, so tvNum
        // shows nothing.
        switch (flag) {
            case 1:
                opText = context.getString(R.string.iAid);
                break;
            case 2:
                opText = context.getString(R.string.iFid);
                break;
            case 3:
                opText = context.getString(R.string.iC);
                break;
            case 4:
                opText = context.getString(R.string.iU);
                break;
            case 5:
                opText = context.getString(R.string.dA);
                break;
            case 6:
                opText = context.getString(R.string.dF);
                break;
            case 7:
                opText = context.getString(R.string.dC);
                break;
            case 8:
                opText = context.getString(R.string.dU);
                break;
            case 9:
                opText = context.getString(R.string.uF);
                break;
            case 10:
                opText = context.getString(R.string.uA);
                break;
            case 11:
                opText = context.getString(R.string.uC);
                break;
            case 12:
                opText = context.getString(R.string.uU);
                break;
        }

        // The hidden to-block and amount-number block are still filled, so their text is ready
        // whenever a row shows them.
        tvNum.setText(opText);
        tvID.setText(id);
        tvAmountNum.setText(opamountnum);
        tvDate.setText(opdate);
        tvFileNum.setText(opfilenum);
        tvFrom.setText(opfrom);
        tvTo.setText(opto);
        tvUser.setText(opuser);
        tvTime.setText(optime);
        tvTitle.setText(optitle);
    }
}
