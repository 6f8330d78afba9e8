/*
 * Tests the drop-down bar that a page shows when its URL carries a DropLink naming a list from the
 * navigation reply. demandTab logs alice in, waits until the supply button is tagged, opens that
 * tab and returns its view. follow sends a link through a page's WebView client and opens the
 * detail screen it starts. barSwitches checks the bar's label and first load, the rows of the list
 * dialog, and that picking a row closes the dialog, loads its URL and relabels the bar. again
 * detaches and reattaches a fragment so the same checks run on a rebuilt view.
 */
package com.tordarex.ui.frg;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordarex.AppCase;
import com.tordarex.muyi.R;
import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.act.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class DropDownPageTest extends AppCase {

    private MainActivity main;
    private DetailFragmentActivity detail;

    /** alice's Demand tab, once the nav links (and so the DropLink lists) have arrived. */
    private View demandTab() throws Exception {
        loginAndStore("alice");
        main = open(MainActivity.class, new Intent());
        // A tag on the supply button is taken as the sign that the DropLink lists have arrived, so
        // the tap comes only after that.
        waitUntil(() -> main.findViewById(R.id.imv_main_supply).getTag() != null);
        main.findViewById(R.id.imv_main_supply).performClick();
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(SupplyFragment.class.getName()).getView();
    }

    /** Takes a page's view down and builds it again, as a return from the back stack does. */
    private static View again(FragmentActivity activity, Class<?> page) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(page.getName());
        // Each commit is executed at once, so the old view is destroyed before attach builds a
        // fresh one.
        fm.beginTransaction().detach(f).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(f).commit();
        fm.executePendingTransactions();
        return f.getView();
    }

    private static WebView web(View page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    private static String label(View page) {
        return ((TextView) page.findViewById(R.id.txv_supply)).getText().toString();
    }

    /** Checks the bar shows and loads the first entry, lists them all, and switches to entry pick. */
    private static void barSwitches(View page, String first, List<String> names, int pick, String picked) {
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_supply).getVisibility());
        assertEquals(names.get(0), label(page));
        assertEquals(first, loaded(web(page)));

        page.findViewById(R.id.lin_supply).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsv_category_level_1);
        // populateItems makes the ListView create its row views, so getChildCount and getChildAt
        // see every entry.
        shadowOf(list).populateItems();
        assertEquals(names.size(), list.getChildCount());
        for (int i = 0; i < names.size(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txv_product_category_name);
            assertEquals(names.get(i), name.getText().toString());
        }
        list.getChildAt(pick).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(picked, loaded(web(page)));
        assertEquals(names.get(pick), label(page));
    }

    /** Follows a page's link as the WebView would, and returns the detail page it opens. */
    private View follow(View from, String url) {
        shadowOf(web(from)).getWebViewClient().shouldOverrideUrlLoading(web(from), url);
        // The started intent is opened directly, and the page is found by the DetailWebFragment
        // tag.
        detail = open(DetailFragmentActivity.class, nextStarted());
        return detail.getSupportFragmentManager().findFragmentByTag(DetailWebFragment.class.getName()).getView();
    }

    @Test
    public void demandTabBarSwitchesBetweenDemandLinks() throws Exception {
        barSwitches(demandTab(), HOST + "/Demand/List?DropLink=DemandLinks", asList("全部需求", "我的需求"), 1,
                HOST + "/Demand/Mine?DropLink=DemandLinks");
        // A view built again lists each entry once.
        barSwitches(again(main, SupplyFragment.class), HOST + "/Demand/List?DropLink=DemandLinks",
                asList("全部需求", "我的需求"), 1, HOST + "/Demand/Mine?DropLink=DemandLinks");
    }

    @Test
    public void detailPageShowsTheBarOnlyForADropLinkWithEntries() throws Exception {
        View tab = demandTab();
        // The order link loads /Order/List with DropLink and PageNav removed. Entry 2 then loads
        // Status=3, and after the rebuild entry 1 loads Status=1.
        barSwitches(follow(tab, HOST + "/Order/List?DropLink=order&PageNav=Farword"), HOST + "/Order/List",
                asList("全部订单", "待付款", "已完成"), 2, HOST + "/Order/List?Status=3");
        barSwitches(again(detail, DetailWebFragment.class), HOST + "/Order/List",
                asList("全部订单", "待付款", "已完成"), 1, HOST + "/Order/List?Status=1");

        // With no DropLink, or DropLink=None, the bar is gone and the URL loads unchanged, PageNav
        // included.
        for (String url : new String[] {"/Order/List?PageNav=Farword", "/Order/List?DropLink=None&PageNav=Farword"}) {
            View page = follow(tab, HOST + url);
            assertEquals(View.GONE, page.findViewById(R.id.lin_supply).getVisibility());
            assertEquals(HOST + url, loaded(web(page)));
        }
    }
}
