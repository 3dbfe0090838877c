/*
 * Supplies a Dialog's messages to an Android list as ChatRow views. The adapter registers itself
 * as a data-changed listener on the dialog. On each notification it copies the dialog's messages,
 * so the list that getView reads changes only together with notifyDataSetChanged. Rows for
 * messages from other users show the sender's avatar and name, taken from the QuickBlox
 * singleton's getSocialUsers map.
 */
package im.getsocial.sdk.quickblox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.UI.components.ChatRow;
import im.getsocial.sdk.resources.Entity;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter implements Dialog.OnDataChangedListener {

    private QuickBlox quickBlox = QuickBlox.getInstance();

    private Dialog dialog;
    private ArrayList<QBChatMessage> messages;

    public DialogAdapter(Dialog dialog) {
        this.dialog = dialog;
        // The dialog keeps only a weak reference, so something else, such as the list view, must
        // hold the adapter for it to keep receiving updates.
        this.dialog.addOnDataChangedListener(this);

        // Takes the first snapshot so getCount works before any notification arrives.
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        messages = new ArrayList<>(dialog.getMessages());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public QBChatMessage getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {

        ChatRow row;

        if (v == null) {
            row = new ChatRow(viewGroup.getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));            
        } else {
            row = (ChatRow) v;
        }

        QBChatMessage message = this.getItem(i);

        // A null sender id is treated as the own id, so such a message is shown as mine.
        boolean isMine = (message.getSenderId() == null ? quickBlox.quickBloxUser.getId() : message.getSenderId()).equals(quickBlox.quickBloxUser.getId());

        if(!isMine) {
            Entity sender = quickBlox.getSocialUsers.get(message.getSenderId());
            row.setAvatar(sender.getEntityBasic().getAvatar());
            // getDateSent is multiplied by 1000L before it is passed on, so 1500 becomes 1500000;
            // the long literal keeps this multiplication in long arithmetic.
            row.setDate(sender.getEntityBasic().getDisplayName(), message.getDateSent() * 1000L);
        }
        else {
            row.setDate(null, message.getDateSent() * 1000L);
        }

        row.isMine(isMine);
        row.setMessage(message);

        return row;
    }
}
