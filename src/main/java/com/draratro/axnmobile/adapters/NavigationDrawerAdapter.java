/*
 * Builds the side drawer's rows from a list of menu elements: page rows with an icon, a title and
 * an optional expandable sub-menu, plus separator rows. Each page row gets a fresh view and
 * holder, highlighted when the list view reports it as checked. Tapping the arrow flips the page's
 * `expand` flag and animates the sub-menu. Tapping a sub-menu entry passes the row position and
 * the entry's index among published sub-pages to the fragment's `selectItem`.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.MenuListElement;
import com.draratro.axnmobile.ui.fragments.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Adapter class which is used to initiate the side navigation drawer content in {@link NavigationDrawerFragment}.
 */
public class NavigationDrawerAdapter extends BaseAdapter {
    private List<MenuListElement> menuElements;
    private NavigationDrawerFragment fragment;
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * The arrow carries two tags: the page, and under the row layout's id, the holder that owns
     * it. The expanded state is stored on the page, so rows rebuilt later restore it.
     */
    private View.OnClickListener expandClick = v -> {
        BasePage page = (BasePage) v.getTag();
        ItemHolder holder = (ItemHolder) v.getTag(R.layout.navigation_drawer_list_element);
        page.expand = !page.expand;
        if (page.expand) holder.expand();
        else holder.collapse();
    };

    /**
     * The tag pair is (drawer row position, index among that page's published sub-pages).
     */
    private View.OnClickListener subPageClick = v -> {
        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) v.getTag();
        NavigationDrawerAdapter.this.fragment.selectItem(pair.first, pair.second);
    };

    public NavigationDrawerAdapter(Context context, List<MenuListElement> menuElements, NavigationDrawerFragment fragment, ListView listView) {
        this.context = context;
        this.menuElements = menuElements;
        this.fragment = fragment;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuElements.size();
    }

    @Override
    public MenuListElement getItem(int position) {
        return menuElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per menu element type, with the enum ordinal used as the type number.
        return MenuListElement.MenuListElementType.values().length;
	}

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only PAGE rows can be selected; separators ignore taps.
        return getItem(position).getType() == MenuListElement.MenuListElementType.PAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps the ordinal back to the enum. Any type other than PAGE or SEPARATOR returns null.
        switch (MenuListElement.MenuListElementType.values()[getItemViewType(position)]) {
            case PAGE:
                return getPage(position, convertView, parent);
            case SEPARATOR:
                return getSeparator(position, convertView, parent);
        }
        return null;
    }

    private View getPage(int position, View convertView, ViewGroup parent) {
        // Always inflates a new row and ignores `convertView`, so the sub-menu container starts
        // empty. `addMenu` only appends, so a reused row would repeat its entries.
        convertView = inflater.inflate(R.layout.navigation_drawer_list_element, parent, false);
        ItemHolder itemHolder = new ItemHolder(convertView);
        itemHolder.bind(position);
        return convertView;
    }

    private View getSeparator(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.navigation_drawer_list_separator, parent, false);
        return convertView;
    }

    class ItemHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.nav_title)
        TextView title;
        @BindView(R.id.arrow)
        View arrow;
        @BindView(R.id.expandable_layout)
        ExpandableLayout expandableLayout;
        @BindView(R.id.sub_menu_container)
        LinearLayout subMenuContainer;

        /**
         * Colors are read once per holder from the adapter's context.
         */
        int primaryColor = context.getColor(R.color.primaryColor);
        int white = context.getColor(R.color.whiteText);
        int white60 = context.getColor(R.color.white_60);

        ItemHolder(View v) {
            ButterKnife.bind(this, v);
        }

        void bind(int position) {
            BasePage page = getItem(position).getPage();

            icon.setImageResource(page.getIconResource());
            icon.setAlpha(0.6f);

            title.setText(page.getTitle());
            // The row the list view reports as checked is tinted in the primary color; others get
            // 60% white icons and white text.
            if (listView.getCheckedItemPosition() == position) {
                icon.setImageTintList(ColorStateList.valueOf(primaryColor));
                title.setTextColor(primaryColor);
            } else {
                icon.setImageTintList(ColorStateList.valueOf(white60));
                title.setTextColor(white);
            }

            // draw expand arrow and sub menu
            initSubMenu(page, position);
        }

        void expand() {
            expandableLayout.expand();
            arrow.animate().rotation(270).setDuration(300);
        }

        void collapse() {
            expandableLayout.collapse();
            arrow.animate().rotation(90).setDuration(300);
        }

        private void initSubMenu(BasePage page, int position) {
            // With no sub-menus the arrow is hidden and the layout collapsed without animation, so
            // a row never shows a stale sub-menu.
            if (page.submenus == null || page.submenus.size() == 0) {
                arrow.setVisibility(View.GONE);
                expandableLayout.collapse(false);
                return;
            }

            List<BasePage> pagesToShow = new ArrayList<>();
            // Unpublished sub-pages are skipped; if none is published the row looks like one with
            // no sub-menu.
            for (BasePage subPage : page.submenus)
                if (subPage.isPublished())
                    pagesToShow.add(subPage);

            if (pagesToShow.size() == 0) {
                arrow.setVisibility(View.GONE);
                expandableLayout.collapse(false);
                return;
            }

            arrow.setVisibility(View.VISIBLE);
            arrow.setTag(page);
            arrow.setTag(R.layout.navigation_drawer_list_element, this);
            arrow.setOnClickListener(expandClick);
            // Restores the saved state without animation. A rotation of -90 looks the same as the
            // 270 that `expand` animates to.
            if (page.expand) {
                arrow.setRotation(-90);
                expandableLayout.expand(false);
            } else {
                arrow.setRotation(90);
                expandableLayout.collapse(false);
            }
            addMenus(pagesToShow, position);
        }

        private void addMenus(List<BasePage> pagesToShow, int position) {
            for (int i = 0; i < pagesToShow.size(); i++) {
                // Indexes count published sub-pages only. For example, the second published
                // sub-page of row 3 gets the pair (3, 1), even if an unpublished sub-page sits
                // before it.
                addMenu(pagesToShow.get(i), new Pair<>(position, i));
            }
        }

        private void addMenu(BasePage page, Pair<Integer, Integer> pair) {
            TextView pageTitle = (TextView) inflater.inflate(R.layout.navigation_drawer_list_sub_element, subMenuContainer, false);
            pageTitle.setText(page.getTitle());
            pageTitle.setTag(pair);
            pageTitle.setOnClickListener(subPageClick);
            subMenuContainer.addView(pageTitle);
        }
    }
}
