/*
 * A blocking first-in, first-out event queue: addEvent wraps a type and its objects in an Event
 * labelled from the description table and wakes one waiting thread, while getEvent waits on the
 * same list monitor for an event or a timeout.
 */
package im.getsocial.sdk.util;

import android.util.SparseArray;

import java.util.ArrayList;

public class EventQueue {
    public static class Event {
        public int type;
        public Object[] objects;
        private String description;

        private Event(int type, String description, Object... objects) {
            this.type = type;
            this.description = description;
            this.objects = objects;
            // A type absent from the description table gets a null description here, but the event
            // is still built and queued.
            if (description == null) {
                Log.w(LOG_TAG, "Undescribed event created: " + toString());
            }
        }

        public String toString() {
            // Without a description the text falls back to the type, e.g. "Event type 3, object0:
            // foo".
            String result = description != null ? description : "Event type " + type;
            for (int i = 0; i < objects.length; i++) {
                result += String.format(", object%d: %s", i, objects[i]);
            }
            return result;
        }
    }

    private static final String LOG_TAG = "EventQueue";
    private ArrayList<Event> events = new ArrayList<Event>();
    private SparseArray<String> descriptions = null;


    public EventQueue(SparseArray<String> descriptions) {
        this.descriptions = descriptions;
    }

    public Event getEvent() {
        return getEvent(0);
    }

    /**
     * The timeout is in milliseconds, with 0 meaning no limit; null is returned when the list is
     * still empty after a single wait.
     */
    public Event getEvent(int timeout) {
        synchronized (events) {
            if (events.size() == 0) {
                try {
                    if (timeout == 0) {
                        events.wait();
                    } else {
                        events.wait(timeout);
                    }
                } catch (InterruptedException e) {
                    // Interruption is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            if (events.size() == 0) {
                return null;
            }

            // Taking index 0 keeps events in arrival order.
            return events.remove(0);
        }
    }


    public void addEvent(int type, Object... objects) {
        synchronized (events) {
            events.add(new Event(type, descriptions.get(type), objects));
            // One notify per added event wakes at most one waiting thread.
            events.notify();
        }
    }
}
