/*
 * A mutable holder that pairs a title string with a Drawable. The constructor sets both fields,
 * and each field has a plain getter and setter.
 */
package dorlevio.com.perfectiq;

import android.graphics.drawable.Drawable;

public class NavDrawerItem {
    private String navTitle;
    private Drawable navImage;

    public NavDrawerItem(String navTitle, Drawable navImage){
        this.navTitle = navTitle;
        this.navImage = navImage;
    }


    public String getNavTitle() {
        return navTitle;
    }

    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public Drawable getNavImage() {
        return navImage;
    }

    public void setNavImage(Drawable navImage) {
        this.navImage = navImage;
    }
}
