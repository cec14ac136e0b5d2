/*
 * Holds a title and attribute fixed at construction, plus a thumbnail that starts null and is the
 * only value that can change afterwards.
 */
package dorlevio.com.perfectiq.settings;

import android.graphics.drawable.Drawable;

/**
 * One row of a settings or device list: a title, its attribute (the stored value, may be null)
 * and an optional thumbnail.
 */
public class SettingsAttributes {
    private String title;
    private String attribute;
    /**
     * The constructor leaves this null, so callers of getThumbNail must handle a missing image
     * until setThumbNail runs.
     */
    private Drawable thumbNail;

    public SettingsAttributes(String title, String attribute) {
        this.title = title;
        this.attribute = attribute;
    }

    public String getTitle() {
        return title;
    }

    public String getAttribute() {
        return attribute;
    }

    public Drawable getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(Drawable thumbNail) {
        this.thumbNail = thumbNail;
    }
}
