package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row of text per title, for menu lists.
 */
public class TitleArrayAdapter extends ArrayAdapter<String> {
    public TitleArrayAdapter(String[] titles, Context context) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }
}
