/*
 * Rebuilds its list from the chat engine's maps once at construction and again each time QuickBlox
 * reports a change. Each rebuild filters, sorts by last message date and swaps in a fresh list
 * before notifying the view. getView fills one ChatListRow per dialog.
 */
package im.getsocial.sdk.quickblox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.UI.components.ChatListRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a snapshot of the dialogs that aren't blocked and whose recipient is known, newest first.
 * QuickBlox holds this adapter only weakly.
 */
public class QuickBloxAdapter extends BaseAdapter implements Dialog.OnDataChangedListener {

    private QuickBlox quickBlox = QuickBlox.getInstance();

    private ArrayList<Dialog> dialogs = new ArrayList<>();

    public QuickBloxAdapter() {
        quickBlox.addOnDataChangedListener(this);
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        // Built aside and assigned in one step, so getCount and getItem never see a half-built
        // list.
        ArrayList<Dialog> dialogs = new ArrayList<>();
        // Dates are read once, as the worker may add messages while sorting
        final Map<Dialog, Long> dates = new HashMap<>();
        for (Dialog dialog : quickBlox.dialogs.values()) {
            if (!quickBlox.blockedDialogs.isBlocked(dialog) && quickBlox.getSocialUsers.containsKey(dialog.getRecipientId())) {
                dialogs.add(dialog);
                dates.put(dialog, dialog.getLastMessageDateSent());
            }
        }
        Collections.sort(dialogs, new Comparator<Dialog>() {
            @Override
            public int compare(Dialog a, Dialog b) {
                // Comparing b before a sorts in descending order: with dates 9 and 5, the dialog
                // dated 9 comes first.
                return Long.compare(dates.get(b), dates.get(a));
            }
        });
        this.dialogs = dialogs;
        notifyDataSetChanged();
    }

    public boolean isUp() {
        return quickBlox.isUp();
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Dialog getItem(int i) {
        return dialogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // Reuses the recycled row when one is given, and only swaps its dialog.
        ChatListRow row = v == null ? new ChatListRow(viewGroup.getContext()) : (ChatListRow) v;
        row.setDialog(getItem(i));
        return row;
    }
}
