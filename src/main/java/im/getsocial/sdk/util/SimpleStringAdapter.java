/*
 * Feeds a fixed String array to a list view. The count and items come straight from the array,
 * each id is its position, and each row is a plain TextView that is built once and then reused.
 */
package im.getsocial.sdk.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.getsocial.sdk.Utilities;

/**
 * A list of strings as padded TextViews, for the long-press menus.
 */
public class SimpleStringAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    public SimpleStringAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView is taken to be a TextView this adapter made,
        // so only its text is reset.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // Scaler turns 16 into this device's padding. Text size is 18 in scaled pixels, so it
            // follows the user's font-size setting.
            int padding = new Utilities.Scaler(context).scale(16);
            textView = new TextView(context);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        textView.setText(items[position]);
        return textView;
    }
}
