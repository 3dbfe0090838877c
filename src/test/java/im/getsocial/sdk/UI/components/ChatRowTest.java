/*
 * Checks ChatRow's two layouts and its date label. isMine flips the alignment and whether the
 * avatar shows; setDate picks a time, "Yesterday" or a day-and-month form by how old the timestamp
 * is.
 */
package im.getsocial.sdk.UI.components;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import im.getsocial.sdk.ChatTestBase;
import im.getsocial.sdk.strings.Localisation;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ChatRowTest extends ChatTestBase {

    @Test
    public void placesEachSideAndDatesByDay() throws Exception {
        ChatRow row = new ChatRow(context());
        View avatar = row.getChildAt(0);
        TextView date = (TextView) row.getChildAt(2);
        row.isMine(true);
        // Masking keeps only the horizontal bits, since the row's gravity may also carry vertical
        // ones.
        assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, avatar.getVisibility());
        row.isMine(false);
        assertEquals(Gravity.LEFT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, avatar.getVisibility());

        // One day in milliseconds (24 × 60 × 60 × 1000), used to step the timestamp back.
        long now = System.currentTimeMillis(), day = 86400000L;
        row.setDate("Bob", now);
        // A named sender prefixes today's time, giving for example "Bob, 14:05".
        assertEquals("Bob, " + new SimpleDateFormat("HH:mm").format(new Date(now)), date.getText().toString());
        row.setDate(null, now - day);
        assertTrue(date.getText().toString().contains(Localisation.getStrings().ChatViewTimestampYesterday));
        // Five days back falls outside the yesterday case, so the label must end with the day
        // number and the short month name.
        row.setDate(null, now - 5 * day);
        assertTrue(date.getText().toString().endsWith(new SimpleDateFormat("d LLL").format(new Date(now - 5 * day))));
    }
}
