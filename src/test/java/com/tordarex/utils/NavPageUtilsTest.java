/*
 * Tests how a detail page's web view routes a tapped link by its PageNav query value. Farword
 * opens a new detail page. Location links and links with no PageNav load in the current page.
 * Reload, BackReload and Back act on the top page and the page under it. Back_ and BackReload_
 * followed by a name pop down to the page or main-screen tab with that name. Root empties the
 * stack, and a PageBack value in a page's own URL decides what the back key does. Pages opened one
 * after another form the stack, with the last one on top. Reload counts come from Robolectric's
 * shadow WebView, which records each reload() call.
 */
package com.tordarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordarex.AppCase;
import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;
import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.act.MainActivity;
import com.tordarex.ui.frg.CustomerFragment;
import com.tordarex.ui.frg.DetailWebFragment;
import com.tordarex.ui.frg.TopFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NavPageUtilsTest extends AppCase {

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each page opens for a logged-in user; the Location test
        // compares the cookie with this user's cookie info.
        loginAndStore("alice");
    }

    /**
     * Builds the intent with the app's own SwitchUtils call from a throwaway Activity and returns
     * the intent that call started. Tests therefore get the same component and extras as the app,
     * with the URL under KEY_WEB_URL inside the fragment arguments.
     */
    private static Intent intentFor(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WEB_URL", url);
        SwitchUtils.switchToDetailFragmentActivity(open(Activity.class, new Intent()), DetailWebFragment.class.getName(), bundle);
        return nextStarted();
    }

    private static DetailFragmentActivity page(String path) {
        return open(DetailFragmentActivity.class, intentFor(HOST + path));
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    /**
     * Counts reload() calls recorded by the shadow WebView; a freshly opened page starts at 0.
     */
    private static int reloads(Activity page) {
        return shadowOf(web(page)).getReloadInvocations();
    }

    /** Follows a link as the page's web view would. */
    private static void tap(Activity page, String link) {
        // The assertion requires the client to claim every link in these tests, plain ones
        // included, instead of leaving it to the WebView's default loading.
        assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link));
    }

    @Test
    public void farwordOpensNewDetailPageTitledByPageTitle() {
        DetailFragmentActivity list = page("/Order/List");
        String link = HOST + "/Order/Detail?No=1&PageNav=Farword&PageTitle=订单详情";
        tap(list, link);
        Intent started = nextStarted();
        assertEquals(DetailFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_URL"));
        // The list page still shows its own URL, so a Farword link is not loaded where it was
        // tapped.
        assertEquals(HOST + "/Order/List", loaded(web(list)));

        DetailFragmentActivity detail = open(DetailFragmentActivity.class, started);
        assertEquals(link, loaded(web(detail)));
        // The new page's title is the PageTitle value carried in the link.
        assertEquals("订单详情", title(detail));
    }

    private static String title(DetailFragmentActivity page) {
        // The action bar's custom view must be a TextView, or this cast throws.
        return ((TextView) page.getSupportActionBar().getCustomView()).getText().toString();
    }

    @Test
    public void locationWithCookiesAndPlainLinksLoadInCurrentPage() {
        String cookie = CurrentUser.getsInstance().obtainUserCookiesInfo();
        DetailFragmentActivity detail = page("/Order/List?PageTitle=确认");
        // A Location link may point at another host; it loads in the same page and replaces the
        // title with its PageTitle.
        tap(detail, "http://pay.example/Order/Pay?PageNav=Location&PageTitle=确认订单第二步");
        assertEquals("http://pay.example/Order/Pay?PageNav=Location&PageTitle=确认订单第二步", loaded(web(detail)));
        // The user's cookie is also set for the link's host, here a host other than HOST.
        assertEquals(cookie, CookieManager.getInstance().getCookie("http://pay.example/Order/Pay"));
        assertEquals("确认订单第二步", title(detail));
        // A Location link without PageTitle keeps the title the page already has.
        tap(detail, HOST + "/Order/Pay?PageNav=Location");
        assertEquals("确认订单第二步", title(detail));

        // A link with no PageNav loads in place, starts no activity and leaves the page open.
        tap(detail, HOST + "/Order/Search?Word=门");
        assertEquals(HOST + "/Order/Search?Word=门", loaded(web(detail)));
        assertEquals(null, nextStarted());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void reloadBackReloadAndBackActOnTopPages() {
        DetailFragmentActivity list = page("/Order/List");
        DetailFragmentActivity edit = page("/Order/Edit");
        // Reload reloads only the page it was tapped on.
        tap(edit, HOST + "/x?PageNav=Reload");
        assertEquals(1, reloads(edit));
        assertEquals(0, reloads(list));

        // BackReload finishes the top page and reloads the page under it once.
        tap(edit, HOST + "/x?PageNav=BackReload");
        assertTrue(edit.isFinishing());
        assertEquals(1, reloads(list));

        tap(list, HOST + "/x?PageNav=Back");
        assertTrue(list.isFinishing());
    }

    @Test
    public void backToNamedPagePopsDownToItAndBackReloadReloadsIt() {
        DetailFragmentActivity list = page("/Order/List?PageName=List");
        DetailFragmentActivity edit = page("/Order/Edit?PageName=Edit");
        DetailFragmentActivity form = page("/Order/Form?PageName=Form");
        DetailFragmentActivity done = page("/Order/Done");

        // BackReload_Edit finishes every page above the one whose PageName is Edit (form and
        // done), keeps Edit open and reloads it once.
        tap(done, HOST + "/x?PageNav=BackReload_Edit");
        assertTrue(done.isFinishing() && form.isFinishing());
        assertFalse(edit.isFinishing());
        assertEquals(1, reloads(edit));

        // Back_List pops down to List without reloading it.
        tap(edit, HOST + "/x?PageNav=Back_List");
        assertTrue(edit.isFinishing());
        assertFalse(list.isFinishing());
        assertEquals(0, reloads(list));
    }

    @Test
    public void backToNameOnMainPageSwitchesToThatTab() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        // Waits for the main screen to add its TopFragment tab, so main is open under every detail
        // page.
        waitUntil(() -> tab(main, TopFragment.class) != null);

        DetailFragmentActivity order = page("/Order/List?PageName=Order");
        // Customer_List names no open detail page (the only named one is Order), so the pages
        // close and the main screen shows the CustomerFragment tab instead.
        tap(page("/Order/Pay"), HOST + "/x?PageNav=Back_Customer_List");
        // Lets work posted to the main looper run before the tabs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order.isFinishing());
        assertFalse(tab(main, CustomerFragment.class).isHidden());
        assertTrue(tab(main, TopFragment.class).isHidden());

        tap(page("/Order/Pay"), HOST + "/x?PageNav=BackReload_Customer_List");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads(tab(main, CustomerFragment.class)));

        // Home_Index selects and reloads the TopFragment tab, while CustomerFragment's count stays
        // 1, so only the named tab reloads.
        tap(page("/Order/Pay"), HOST + "/x?PageNav=BackReload_Home_Index");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads(tab(main, TopFragment.class)));
        assertEquals(1, reloads(tab(main, CustomerFragment.class)));
        assertFalse(tab(main, TopFragment.class).isHidden());
        assertTrue(tab(main, CustomerFragment.class).isHidden());
    }

    private static Fragment tab(MainActivity main, Class<?> type) {
        // Tabs are tagged with their fragment's class name; the result is null until that tab has
        // been added.
        return main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static int reloads(Fragment tab) {
        // Needs the tab's view to exist and contain web_view; getView() is null before the view is
        // created.
        return shadowOf((WebView) tab.getView().findViewById(R.id.web_view)).getReloadInvocations();
    }

    @Test
    public void rootWithoutLoginPageEmptiesTheStack() {
        DetailFragmentActivity list = page("/Order/List");
        DetailFragmentActivity edit = page("/Order/Edit");
        // Root finishes both pages and starts no activity, even though a PageName is given.
        tap(edit, HOST + "/x?PageNav=Root&PageName=Order_List");
        assertTrue(list.isFinishing() && edit.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void detailBackFollowsPageBack() {
        DetailFragmentActivity list = page("/Order/List");
        // Built through a controller so the back key can be pressed; PageBack=BackReload in the
        // page's own URL makes back act like a BackReload link.
        ActivityController<DetailFragmentActivity> edit = Robolectric
                .buildActivity(DetailFragmentActivity.class, intentFor(HOST + "/Order/Edit?PageBack=BackReload")).setup();
        edit.get().onBackPressed();
        assertTrue(edit.get().isFinishing());
        assertEquals(1, reloads(list));
    }
}
