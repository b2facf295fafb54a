/*
 * Builds the navigation drawer's first-level list from the operator menu tree held by the
 * application singleton. update() refreshes the fallback resource map and the snapshots of
 * operator and static menu items, hides the header views, then refills mFirstLevel. Each row is
 * inflated from navigation_item, carries the Intent to launch in its tag, and uses the base
 * class's mNavigationItemClicked listener. A static group takes its title and icon from itself
 * first, then from the static menu entry with the same id, then from the resource map.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.NewItemsDB;
import com.evsario.odp.beeline.ui.StaticNavigator;
import com.evsario.ussdmenu.data.GroupItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.Separator;
import com.evsario.ussdmenu.data.StaticGroupItem;
import com.evsario.ussdmenu.data.StaticMenu;
import com.evsario.utils.IconLoader;
import com.evsario.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.beeline.odp.R;

public class NavigationFragment extends BaseNavigationFragment {
    private TextView mBalanceDate;
    private View refreshLay;
    int mNewTypeOfService;
    private Map<Integer, ResItem> resMenuItemMap = new HashMap<Integer, ResItem>();
    ArrayList<MenuItem> staticMenuItems = new ArrayList<MenuItem>();
    ArrayList<MenuItem> groupMenuItems = new ArrayList<MenuItem>();

    @Override
    public void update() {
        // The map and the static items are refreshed before addFirstLevel because
        // addStaticGroupItem reads resMenuItemMap and staticMenuItems while it builds rows.
        initResMap();
        refreshGroupItemMenu();
        refreshStaticItems();
        addMainNavigation();
        addFirstLevel();
        // mTarif was just looked up and hidden by addMainNavigation, so this only sets its text
        // and does not show it.
        mTarif.setText(R.string.navigation_cabinet);
        ((View) mBalance.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void addMainNavigation() {
        // Every header view is looked up again on each call and set to GONE, so update() always
        // leaves the header hidden.
        mTarif = (TextView) mRoot.findViewById(R.id.tarif);
        mTarif.setVisibility(View.GONE);

        mTarifAndBalance = (ViewGroup) mRoot.findViewById(R.id.tarifAndBalance);
        mTarifAndBalance.setVisibility(View.GONE);
        mUseOperator = (TextView) mRoot.findViewById(R.id.useOperator);
        mUseOperator.setVisibility(View.GONE);
        mBalance = (TextView) mRoot.findViewById(R.id.balance);
        mBalance.setVisibility(View.GONE);
        mBalanceDate = (TextView) mRoot.findViewById(R.id.balanceDate);
        mBalanceDate.setVisibility(View.GONE);
        View cabinet = mRoot.findViewById(R.id.navigation_cabinet);
        cabinet.setVisibility(View.GONE);
    }

    @Override
    public void addAdditionNavigationItems() {
        addRefreshItem();
    }

    @Override
    protected void addRefreshItem() {
    }

    @Override
    public void addItem(MenuItem group, Drawable icon) {
        // Operator groups open ODPMainScreen with the SHOW_MENU action and the group's id as
        // "menu_id". The badge comes from getNewCount.
        Intent intent = new Intent(getActivity(), ODPMainScreen.class);
        intent.setAction("com.evsario.odp.intent.SHOW_MENU");
        intent.putExtra("menu_id", group.getId());
        addItem(group.getTitle(), icon, intent, getNewCount(group));
    }

    // Badge count: new items of a group, or unread news for the static news group (id -2)
    private int getNewCount(MenuItem group) {
        int newCount = 0;
        // Only groups with a positive id are counted as operator groups.
        if(group instanceof GroupItem && group.getId()>0){
            newCount=((GroupItem) group).getNewItemsCount(0);
        }
        else if(group instanceof StaticGroupItem && group.getId() == -2) {
            NewsItems newsItems = ODPApplication.getInstance().getNews();
            if (newsItems != null) {
                for (NewsItem item : newsItems) {
                    if (item.isNewPref()) {
                        newCount++;
                    }
                }
            }
        }
        return newCount;
    }

    @Override
    public void deselectAll() {
        // Clears the selected id to -1, then clears selection on the fixed menu views and on every
        // dynamic row. Each of these view ids must exist in mRoot, because findViewById returns
        // null for a missing id and the setSelected call would then throw.
        mSelectedMenuItemId = -1;
        mRoot.findViewById(R.id.menu_home).setSelected(false);
        mRoot.findViewById(R.id.menu_media).setSelected(false);
        mRoot.findViewById(R.id.menu_news).setSelected(false);
        int N = mFirstLevel.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = mFirstLevel.getChildAt(i);
            child.setSelected(false);
        }
        mRoot.findViewById(R.id.menu_support).setSelected(false);
        mRoot.findViewById(R.id.menu_settings).setSelected(false);
        mRoot.findViewById(R.id.menu_about).setSelected(false);
        mRoot.findViewById(R.id.menu_share).setSelected(false);
    }

    @Override
    public void selectSupport() {
        // Deselects everything first, so the support row is the only one highlighted.
        deselectAll();
        mRoot.findViewById(R.id.menu_support).setSelected(true);
    }

    @Override
    protected void addFirstLevel() {
        // Existing rows are removed first, so calling update() again does not add duplicate rows.
        mFirstLevel.removeAllViews();
        ParentItem parentItem = ODPApplication.getInstance().getOperator();
        if (parentItem != null) {
            int N = parentItem.getItemsCount();
            for (int i = 0; i < N; i++) {
                MenuItem item = parentItem.getItemByPosition(i);
                // The type checks run in this order, so an item that matches an earlier check
                // never reaches a later branch.
                if (item instanceof Separator) {
                    addSeparator();
                } else if (item instanceof StaticGroupItem) {
                    addStaticGroupItem((StaticGroupItem) item);
                } else if (item instanceof ParentItem) {
                    // A ParentItem with no cards adds no row. Other items add a row with their own
                    // icon.
                    if (((ParentItem) item).getCards().size() == 0) {
                    } else {
                        addItem(item, IconLoader.getNormalIcon(item.getIcon()));
                    }
                }
            }
        }
    }

    private void addSeparator() {
        // The separator is a 1-pixel-high, full-width view inset 16dp on each side and filled with
        // main_background.
        int margin = ODPApplication.convertDipToPixels(16);
        LinearLayout.LayoutParams lParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lParams.setMargins(margin, 0, margin, 0);
        TextView view = new TextView(getContext());
        view.setBackgroundColor(Util.getColor(R.color.main_background));
        mFirstLevel.addView(view, lParams);
    }

    private void addStaticGroupItem(StaticGroupItem staticGroupItem) {
        // Example: a static group -2 with an empty title and no matching static menu entry gets
        // its title from navigation_news and, if it has no icon of its own, the ic_menu_news
        // drawable. The target Intent comes from StaticNavigator for that id.
        if (staticGroupItem != null) {
            MenuItem staticMenuItem = getMenuItemById(staticMenuItems, staticGroupItem.getId());
            ResItem resItem = resMenuItemMap.get(staticGroupItem.getId());

            CharSequence title = staticGroupItem.getTitle();
            if (TextUtils.isEmpty(title) && staticMenuItem != null) {
                title = staticMenuItem.getTitle();
            }
            if (TextUtils.isEmpty(title) && resItem != null) {
                title = resItem.getTitle();
            }
            Drawable drawable = IconLoader.getNormalIcon(staticGroupItem.getIcon());
            if (drawable == null && staticMenuItem != null) {
                drawable = IconLoader.getNormalIcon(staticMenuItem.getIcon());
            }
            if (drawable == null && resItem != null) {
                drawable = resItem.getIconDrawable();
            }
            Intent intent = StaticNavigator.getIntent(getContext(), staticGroupItem.getId());
            addItem(title, drawable, intent, getNewCount(staticGroupItem));
        }
    }

    private void addItem(CharSequence text, Drawable icon, Intent intent, int badge) {
        // The row is inflated against mFirstLevel with attachToRoot false, so it gets that
        // parent's layout params. It is added at the end of the list below.
        LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.navigation_item, mFirstLevel, false);
        TextView txTitle = (TextView) item.findViewById(android.R.id.text1);
        txTitle.setTypeface(ODPApplication.normalTypeface);
        txTitle.setText(text);
        // An icon is scaled to 32dp square. Without one, the title gets a 48dp left padding
        // instead.
        if (icon != null) {
            int size = ODPApplication.convertDipToPixels(32);
            icon.setBounds(0, 0, size, size);
            txTitle.setCompoundDrawables(icon, null, null, null);
        } else {
            txTitle.setPadding(ODPApplication.convertDipToPixels(48), txTitle.getPaddingTop(), txTitle.getPaddingRight(), txTitle.getPaddingBottom());
        }
        // The click listener reads the Intent back from this tag.
        txTitle.setTag(intent);
        txTitle.setOnClickListener(mNavigationItemClicked);

        TextView txBadge = (TextView) item.findViewById(R.id.badge);
        // The badge is shown only for a positive count. Zero or a negative count hides it.
        if (badge > 0) {
            txBadge.setVisibility(View.VISIBLE);
            txBadge.setTypeface(ODPApplication.normalTypeface);
            try {
                String s = String.valueOf(badge);
                txBadge.setText(s);
            } catch (Exception e) {
            }
        } else {
            txBadge.setVisibility(View.GONE);
        }

        mFirstLevel.addView(item);
    }

    @Override
    public void updateRefresh(boolean isSyncing) {
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
    }


    /**
     * Uses the same sizing rule as addItem: a 32dp icon, or a 48dp left indent when the drawable
     * is null.
     */
    private void setDrawable(TextView item, Drawable drawable) {
        if (drawable != null) {
            int size = ODPApplication.convertDipToPixels(32);
            drawable.setBounds(0, 0, size, size);
            item.setCompoundDrawables(drawable, null, null, null);
        } else {
            item.setPadding(ODPApplication.convertDipToPixels(48), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom());
        }
    }

    /**
     * Resolves a drawable resource id through Util, then applies it as above.
     */
    private void setDrawable(TextView item, int idRes) {
        setDrawable(item, Util.getDrawable(idRes));
    }

    /**
     * Prefers the IconLoader icon for iconResId and falls back to the iconHome resource when
     * IconLoader returns null.
     */
    private void setDrawable(TextView item, int iconHome, int iconResId) {
        Drawable drawable = IconLoader.getNormalIcon(iconResId);
        if (drawable == null) {
            drawable = Util.getDrawable(iconHome);
        }
        setDrawable(item, drawable);
    }

    // Fallback titles and icons for static menu items, keyed by item id
    private void initResMap() {
        // The map is cleared before filling, so each update() rebuilds it. Its -2 key is the news
        // id that getNewCount also checks.
        resMenuItemMap.clear();
        resMenuItemMap.put(-10, new ResItem(R.string.navigation_cabinet, R.drawable.ic_menu_personal));

        resMenuItemMap.put(-1, new ResItem(R.string.navigation_home, R.drawable.ic_menu_logo));
        resMenuItemMap.put(-3, new ResItem(R.string.navigation_entertainment, R.drawable.menu_fun_selector));
        resMenuItemMap.put(-2, new ResItem(R.string.navigation_news, R.drawable.ic_menu_news));
        resMenuItemMap.put(-16, new ResItem(R.string.navigation_subscribe, R.drawable.ic_menu_email));
        resMenuItemMap.put(-15, new ResItem(R.string.navigation_feedback, R.drawable.ic_menu_feedback));
        resMenuItemMap.put(-4, new ResItem(R.string.navigation_settings, R.drawable.ic_menu_settings));
        resMenuItemMap.put(-5, new ResItem(R.string.navigation_share, R.drawable.ic_menu_share));
    }

    private void refreshStaticItems() {
        // If the operator or its menu is null, the list from the previous call is kept unchanged.
        if ((ODPApplication.getInstance().getOperator() != null) && (ODPApplication.getInstance().getOperator().getMenu() != null)) {
            StaticMenu staticMenuItem = ODPApplication.getInstance().getOperator().getMenu();
            if (staticMenuItem != null) {
                staticMenuItems.clear();
                for (int i = 0; i < staticMenuItem.getItemsCount(); i++) {
                    MenuItem menuItem = staticMenuItem.getItemByPosition(i);
                    staticMenuItems.add(menuItem);
                }
            }
        }
    }

    private void refreshGroupItemMenu() {
        // When there is no operator, groupMenuItems keeps its previous contents.
        ParentItem parentItem = ODPApplication.getInstance().getOperator();
        if (parentItem != null) {
            groupMenuItems.clear();
            for (int i = 0; i < parentItem.getItemsCount(); i++) {
                MenuItem menuItem = parentItem.getItemByPosition(i);
                groupMenuItems.add(menuItem);
            }
        }
    }

    /**
     * Does a linear scan and returns the first item with a matching id, or null when there is
     * none.
     */
    private MenuItem getMenuItemById(List<MenuItem> listItems, int id) {
        MenuItem menuItem = null;
        for (MenuItem item : listItems) {
            if (id == item.getId()) {
                menuItem = item;
                break;
            }
        }
        return menuItem;
    }

    /**
     * Stores only resource ids and resolves the string and drawable through Util on each call.
     */
    private class ResItem {

        private int resTitleString;
        private int resIcon;

        public ResItem(int resTitleString, int resIcon) {
            this.resTitleString = resTitleString;
            this.resIcon = resIcon;
        }

        public String getTitle() {
            return Util.getString(resTitleString);
        }

        public Drawable getIconDrawable() {
            return Util.getDrawable(resIcon);
        }

    }

    /**
     * Clicks on views without a tag are ignored. Otherwise it stores 0 under the key "news" in
     * NewItemsDB before starting the tagged Intent.
     */
    protected final View.OnClickListener mNewsNavigationItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                NewItemsDB.store("news", 0);
                getActivity().startActivity((Intent) v.getTag());
            }
        }
    };

}
