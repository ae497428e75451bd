/*
 * Binds each Expense in the list to one row_expense view, showing category name, amount, date and
 * notes as plain text. The amount gets the Rs string resource, a space, then the digits grouped by
 * AmountFormatter. The list passed in is the adapter's backing data, so changes to it show once
 * the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Expense;
import app.util.AmountFormatter;

import com.ralnovia.R;

import java.util.ArrayList;

/**
 * A transaction row: its category, amount, date and note.
 */
public class ExpenseRowAdapter extends ArrayAdapter<Expense> {
    public ExpenseRowAdapter(ArrayList<Expense> items, Context context) {
        super(context, R.layout.row_expense, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated only when there is none, with
        // attachToRoot false because the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expense, parent, false);
        }
        // All four text views are set on every call, so a reused row never keeps text from the
        // item it showed before.
        Expense item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(item.getCategoryName());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(
                getContext().getString(R.string.Rs) + " " + AmountFormatter.formatAmount(item.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_sms_date)).setText(item.getInDate());
        ((TextView) convertView.findViewById(R.id.tv_notes)).setText(item.getNotes());
        return convertView;
    }
}
