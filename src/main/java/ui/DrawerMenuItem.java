/*
 * Plain data for one drawer row: a name, an icon resource and flags that DrawerMenuAdapter reads
 * to pick the row's layout.
 */
package ui;

public class DrawerMenuItem {
    public int iconFile;
    public int id;
    public boolean isDivider;
    public boolean isHeadline;
    public boolean isImageHeader;
    public boolean isNavigationItem;
    public String name;

    /**
     * Clears every flag, which DrawerMenuAdapter shows as a plain row with a title and an initial.
     */
    public DrawerMenuItem(int id, int iconFile, String name) {
        this.id = id;
        this.iconFile = iconFile;
        this.name = name;
        this.isHeadline = false;
        this.isImageHeader = false;
        this.isNavigationItem = false;
        this.isDivider = false;
    }

    @Override
    public String toString() {
        return "DrawerMenuItem [id=" + this.id + ", iconFile=" + this.iconFile + ", name=" + this.name + ", isHeadline=" + this.isHeadline + ", isImageHeader=" + this.isImageHeader + ", isNavigationItem=" + this.isNavigationItem + ", isDivider=" + this.isDivider + "]";
    }

    /**
     * Flags are stored as given; when more than one is true, the adapter uses the first in
     * headline, image header, navigation, divider order.
     */
    public DrawerMenuItem(int id, int iconFile, String name, boolean isHeadline, boolean isImageHeader, boolean isNavigationItem, boolean isDivider) {
        this.id = id;
        this.iconFile = iconFile;
        this.name = name;
        this.isHeadline = isHeadline;
        this.isImageHeader = isImageHeader;
        this.isNavigationItem = isNavigationItem;
        this.isDivider = isDivider;
    }
}
