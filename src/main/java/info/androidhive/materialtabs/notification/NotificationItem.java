/*
 * Immutable record of one received push notification: its title, body text and a preformatted date
 * string, set once by the constructor and returned unchanged by the getters.
 */
package info.androidhive.materialtabs.notification;

/**
 * A received notification as stored in the notifications table.
 */
public class NotificationItem {

    private final String title;
    private final String description;
    private final String date;

    public NotificationItem(String title, String description, String date) {
        this.title = title;
        this.description = description;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
