/*
 * List adapter for a navigation drawer whose rows come in five kinds, chosen from each
 * DrawerMenuItem's flags. getItemViewType and getViewTypeCount tell the list which kind each
 * position is, so getView can reuse a recycled view's ViewHolder without rebuilding it. The flags
 * are checked in one fixed order, and an item with several flags set takes the first: headline,
 * image header, navigation item, divider. isEnabled turns off rows for headlines, image headers
 * and dividers.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garledor.andmeasure.R;

import java.util.ArrayList;

public class DrawerMenuAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * The same list given to the superclass; getView, getItemViewType and isEnabled read items
     * from it by position.
     */
    private final ArrayList items;

    public DrawerMenuAdapter(Context context, ArrayList items) {
        super(context, R.layout.drawer_row, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        DrawerMenuItem drawerMenuItem = (DrawerMenuItem) this.items.get(position);
        // A fresh view gets a holder with only the fields its layout has. A recycled view keeps
        // its holder, and getItemViewType lets the list recycle it only for the same row kind.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            if (drawerMenuItem.isHeadline) {
                view = layoutInflater.inflate(R.layout.drawer_headline, viewGroup, false);
                viewHolder.titleView = (TextView) view.findViewById(R.id.drawer_item_title);
            } else if (drawerMenuItem.isImageHeader) {
                view = layoutInflater.inflate(R.layout.drawer_image_header, viewGroup, false);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.drawer_item_icon);
            } else if (drawerMenuItem.isNavigationItem) {
                view = layoutInflater.inflate(R.layout.drawer_navigation_row, viewGroup, false);
                viewHolder.titleView = (TextView) view.findViewById(R.id.drawer_item_title);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.drawer_item_icon);
            } else if (drawerMenuItem.isDivider) {
                view = layoutInflater.inflate(R.layout.drawer_divider, viewGroup, false);
            } else {
                view = layoutInflater.inflate(R.layout.drawer_row, viewGroup, false);
                viewHolder.titleView = (TextView) view.findViewById(R.id.drawer_item_title);
                viewHolder.subtitleView = (TextView) view.findViewById(R.id.drawer_item_icon);
            }
            // The holder is stored as the view's tag, so a recycled view skips the findViewById
            // calls.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Binding follows the creation order, so it fills only the fields that the matching layout
        // set; dividers get no data.
        if (drawerMenuItem.isHeadline) {
            viewHolder.titleView.setText(drawerMenuItem.name);
        } else if (drawerMenuItem.isImageHeader) {
            viewHolder.iconView.setImageDrawable(this.context.getResources().getDrawable(drawerMenuItem.iconFile));
        } else if (drawerMenuItem.isNavigationItem) {
            viewHolder.titleView.setText(drawerMenuItem.name);
            viewHolder.iconView.setImageDrawable(this.context.getResources().getDrawable(drawerMenuItem.iconFile));
        } else if (!drawerMenuItem.isDivider) {
            viewHolder.titleView.setText(drawerMenuItem.name);
            // The subtitle is the first character of the name, so "Settings" gives "S"; an empty
            // name makes substring throw.
            viewHolder.subtitleView.setText(drawerMenuItem.name.substring(0, 1));
        }
        return view;
    }

    /**
     * Must equal the number of values getItemViewType can return, which are 0 to 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * One type per layout, checked in getView's order: headline, image header, navigation item,
     * divider, plain row.
     */
    @Override
    public int getItemViewType(int position) {
        DrawerMenuItem drawerMenuItem = (DrawerMenuItem) this.items.get(position);
        return drawerMenuItem.isHeadline ? 0 : drawerMenuItem.isImageHeader ? 1 : drawerMenuItem.isNavigationItem ? 2 : drawerMenuItem.isDivider ? 3 : 4;
    }

    @Override
    public boolean isEnabled(int position) {
        DrawerMenuItem drawerMenuItem = (DrawerMenuItem) this.items.get(position);
        // A null entry counts as enabled. A headline, image header or divider stays disabled even
        // when isNavigationItem is also set.
        if (drawerMenuItem != null && (drawerMenuItem.isHeadline || drawerMenuItem.isImageHeader || drawerMenuItem.isDivider)) {
            return false;
        }
        return true;
    }

    /**
     * Caches the child views of one row; any field its layout lacks stays null.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView subtitleView;
        TextView titleView;

        ViewHolder() {
        }
    }
}
