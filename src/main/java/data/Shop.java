/*
 * Immutable value holding a shop's display name, logo bitmap and page link; HomeFragment shows the
 * name and logo and hands the link and name to the page screen.
 */
package data;

import android.graphics.Bitmap;

/**
 * One fashion shop of the home tab: its name, its logo and the page it opens.
 */
public class Shop {

    private final String name;
    private final Bitmap logo;
    private final String link;

    public Shop(String name, Bitmap logo, String link) {
        this.name = name;
        this.logo = logo;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }
}
