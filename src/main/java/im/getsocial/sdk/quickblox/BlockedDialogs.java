package im.getsocial.sdk.quickblox;

import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ids of blocked dialogs in a "blockedDialogs" list field of a "BlockedDialogs" custom
 * object. Every access is synchronized on this instance.
 */
public class BlockedDialogs {

    private QBCustomObject quickBloxCustomObject;
    private Map<String, Object> fields;
    private List<String> blockedDialogs;

    synchronized QBCustomObject getQuickBloxCustomObject() {
        return quickBloxCustomObject;
    }

    synchronized void setQbCustomObject(QBCustomObject quickBloxCustomObject) {

        this.quickBloxCustomObject = quickBloxCustomObject;
        this.fields = quickBloxCustomObject == null ? null : quickBloxCustomObject.getFields();
        // A null object, null fields or a missing key leaves the list null, and size and isBlocked
        // then read it as empty.
        this.blockedDialogs = fields == null ? null : (List<String>)fields.get("blockedDialogs");
    }

    synchronized int size() {

        return blockedDialogs == null ? 0 : blockedDialogs.size();
    }

    synchronized boolean isBlocked(Dialog dialog) {
        return blockedDialogs == null ? false : blockedDialogs.contains(dialog.getDialogId());
    }

    synchronized void block(Dialog dialog) {

        // With no list yet, an empty one is put in the object (a new object when there is none), so
        // the first block or unblock has a list to work on.
        if(blockedDialogs == null) {
            createCustomObject();
        }

        this.blockedDialogs.add(dialog.getDialogId());
    }

    synchronized void unblock(Dialog dialog) {

        if(blockedDialogs == null) {
            createCustomObject();
        }

        this.blockedDialogs.remove(dialog.getDialogId());
    }

    // Puts an empty list in the held "BlockedDialogs" custom object, or in a new one when none is held
    private void createCustomObject() {

        QBCustomObject quickBloxCustomObject = this.quickBloxCustomObject == null ? new QBCustomObject("BlockedDialogs") : this.quickBloxCustomObject;
        quickBloxCustomObject.put("blockedDialogs", new ArrayList<String>());
        setQbCustomObject(quickBloxCustomObject);
    }
}
