/*
 * Tests the product list page's filter row: search, category tree, tag groups, supplier, status
 * and sort order. Each filter rebuilds the list URL and reloads the WebView. tab opens a user's
 * main screen and product tab; detail instead opens ProductFragment in the detail screen with the
 * tab's arguments plus extra ones, which is how the status, order and union variants are reached.
 * page and tap both end in replies, so every assertion runs after the outstanding requests are
 * answered and handled. q builds the expected URL, and row, rows and name read the latest dialog's
 * lists. serve and the static Url fields let a test point one endpoint at its own server;
 * stopOwnServer puts them back.
 */
package com.tordarex.ui.frg;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tordarex.AppCase;
import com.tordarex.constants.ProjectConstants.Url;
import com.tordarex.muyi.R;
import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.act.MainActivity;
import com.tordarex.utils.SwitchUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

public class ProductFragmentTest extends AppCase {

    /**
     * Base of every expected filtered URL; q appends the five filter parameters to it.
     */
    private static final String LIST = HOST + "/Product/List?DropLink=ProductOrder&SearchTip=搜索商品&PageTitle=商品";
    /**
     * The endpoint values at class load, kept so that stopOwnServer can restore whatever a test
     * overwrote.
     */
    private static final String TAGS = Url.API_READALLTAG;
    private static final String NAV = Url.API_TOP_NAV;
    private static final int L1 = R.id.lsv_category_level_1;
    private static final int L2 = R.id.lsv_category_level_2;

    private MainActivity main;
    private View v;
    private WebView web;
    private HttpServer own;

    @After
    public void stopOwnServer() {
        Url.API_READALLTAG = TAGS;
        Url.API_TOP_NAV = NAV;
        if (own != null) {
            own.stop(0);
        }
    }

    /**
     * Runs the main looper until no request is on its way (the xutils stand-in sends each on a
     * thread of this name) and every reply has been handled.
     */
    private static void replies() throws InterruptedException {
        // Counts as quiet only when no live thread has that name.
        BooleanSupplier none = () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("HttpUtils-send"));
        waitUntil(() -> {
            // Checked both before and after idling: handling a reply on the looper can start
            // another request. The wait ends only when none was running before the idle and none
            // started during it.
            boolean quiet = none.getAsBoolean();
            shadowOf(getMainLooper()).idle();
            return quiet && none.getAsBoolean();
        });
    }

    /** The product tab of the user's main page. */
    private void tab(String user) throws Exception {
        loginAndStore(user);
        main = open(MainActivity.class, null);
        replies();
        main.findViewById(R.id.imv_main_product).performClick();
        page(main);
    }

    /** A detail page showing ProductFragment with the product tab's arguments and these ones. */
    private void detail(Bundle extra) throws Exception {
        tab("alice");
        Bundle b = new Bundle();
        b.putString("KEY_WEB_URL", LIST);
        b.putBoolean("KEY_IS_SHOW_CREATE", true);
        b.putString("KEY_STATUS_URL", Url.API_PRODUCT_STATUS);
        b.putString("KEY_CATEGORY_URL", Url.API_PRODUCT_CATEGORY);
        b.putString("KEY_CROP_URL", Url.API_PRODUCT_CROP);
        // putAll comes last, so an extra value replaces the default above with the same key.
        b.putAll(extra);
        SwitchUtils.switchToDetailFragmentActivity(main, ProductFragment.class.getName(), b);
        // The detail screen is opened from the intent switchToDetailFragmentActivity started; page
        // then waits out the fragment's own requests.
        page(open(DetailFragmentActivity.class, nextStarted()));
    }

    private void page(FragmentActivity a) throws InterruptedException {
        // Idling first lets the fragment transaction commit, so the tag lookup finds the fragment.
        shadowOf(getMainLooper()).idle();
        v = a.getSupportFragmentManager().findFragmentByTag(ProductFragment.class.getName()).getView();
        web = (WebView) v.findViewById(R.id.web_view);
        replies();
    }

    /** The address of a loopback server of the test's own that answers json. */
    private String serve(String json) throws Exception {
        // Held in own so that stopOwnServer stops it after the test.
        own = ownServer(ex -> answer(ex, 200, json.getBytes(StandardCharsets.UTF_8)));
        return "http://127.0.0.1:" + own.getAddress().getPort() + "/";
    }

    /**
     * For example, q("102", "12,21", "", "", "") gives LIST followed by
     * &CategoryId=102&Tags=12,21&CorpId=&MultiWord=&Status=.
     */
    private static String q(String category, String tags, String corp, String word, String status) {
        return LIST + "&CategoryId=" + category + "&Tags=" + tags + "&CorpId=" + corp + "&MultiWord=" + word
                + "&Status=" + status;
    }

    private void tap(int id) throws InterruptedException {
        v.findViewById(id).performClick();
        replies();
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(int list, int i) {
        // Always reads the latest dialog, so calls made after another picker opens see that
        // picker's lists.
        ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
        shadowOf(l).populateItems();
        return l.getChildAt(i);
    }

    private static TextView name(int list, int i) {
        return (TextView) row(list, i).findViewById(R.id.txv_product_category_name);
    }

    private static List<String> rows(int list) {
        List<String> names = new ArrayList<>();
        // Each index repopulates the list again, and the loop ends at the first index with no
        // child view.
        for (int i = 0; row(list, i) != null; i++) {
            names.add(name(list, i).getText().toString());
        }
        return names;
    }

    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void productTabLoadsTheListAndSearchesTheTrimmedWord() throws Exception {
        tab("alice");
        assertEquals(q("", "", "", "", ""), loaded(web));
        // This tab shows categories and tags, so the status and order rows are not shown.
        assertEquals(View.GONE, v.findViewById(R.id.lin_product_state).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.lin_product_order).getVisibility());

        ((EditText) v.findViewById(R.id.edt_product_search)).setText(" 实木门 ");
        tap(R.id.txv_product_search);
        assertEquals(q("", "", "", Uri.encode("实木门"), ""), loaded(web));
        ((EditText) v.findViewById(R.id.edt_product_search)).setText("  ");
        tap(R.id.txv_product_search);
        assertEquals(q("", "", "", "", ""), loaded(web));
    }

    @Test
    public void categoryLeafReloadsAndTagPickerOffersItsGroupsUntilReset() throws Exception {
        tab("alice");
        tap(R.id.lin_product_category);
        assertEquals(asList("全部", "木门", "地板", "家具"), rows(L1));
        // Tapping a first-level category that has children only fills the second list: the dialog
        // stays open and the URL is unchanged.
        row(L1, 1).performClick();
        assertEquals(asList("实木门", "复合门"), rows(L2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(q("", "", "", "", ""), loaded(web));
        // Picking a second-level entry closes the dialog, puts its name on the row and reloads
        // with its Id, 102.
        row(L2, 1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("复合门", text(R.id.txv_product_category));
        assertEquals(q("102", "", "", "", ""), loaded(web));

        // 复合门's tag category 10, and the groups for every category.
        tap(R.id.lin_product_tags);
        assertEquals(asList("产地", "材质"), rows(L1));
        assertEquals(asList("国产", "进口"), rows(L2));
        // One tag is picked in each group, the second of group one and then the first of group
        // two. Confirming sends their Nos joined by a comma, 12,21.
        row(L2, 1).performClick();
        row(L1, 1).performClick();
        assertEquals(asList("橡木", "胡桃木"), rows(L2));
        row(L2, 0).performClick();
        tapDialog(R.id.txv_sure);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(q("102", "12,21", "", "", ""), loaded(web));

        tap(R.id.lin_product_tags);
        // Reset clears the label at once but does not reload; the cleared tags are sent only when
        // the dialog is confirmed.
        tapDialog(R.id.txv_reset);
        assertEquals("更多", text(R.id.txv_product_tags));
        assertEquals(q("102", "12,21", "", "", ""), loaded(web));
        tapDialog(R.id.txv_sure);
        assertEquals(q("102", "", "", "", ""), loaded(web));
    }

    @Test
    public void supplierPickerSetsCorpIdAndIsHiddenWithoutSuppliers() throws Exception {
        tab("carol");
        // carol has no suppliers, so the supplier row is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.lin_product_crop).getVisibility());

        tab("alice");
        assertEquals(View.VISIBLE, v.findViewById(R.id.lin_product_crop).getVisibility());
        tap(R.id.lin_product_crop);
        assertEquals(asList("南山板材", "西岭家具"), rows(L1));
        row(L1, 1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("西岭家具", text(R.id.txv_product_crop));
        // The second supplier's id, 3, goes into CorpId while the other filters stay empty.
        assertEquals(q("", "", "3", "", ""), loaded(web));
    }

    @Test
    public void withoutCategoriesTheStatusAndOrderPickersStandIn() throws Exception {
        Bundle b = new Bundle();
        // With categories and tags turned off, the category, tag and supplier rows give way to the
        // status and order rows.
        b.putBoolean("KEY_IS_SHOW_CATEGORY_AND_TAGS", false);
        detail(b);
        for (int id : new int[] {R.id.lin_product_category, R.id.lin_product_tags, R.id.lin_product_crop}) {
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, v.findViewById(R.id.lin_product_order).getVisibility());
        assertEquals("最新", text(R.id.txv_product_order));

        tap(R.id.lin_product_state);
        assertEquals(asList("全部", "在售", "已下架", "草稿"), rows(L1));
        row(L1, 1).performClick();
        assertEquals("在售", text(R.id.txv_product_status));
        assertEquals(q("", "", "", "", "1"), loaded(web));
        tap(R.id.lin_product_state);
        // Row 0 is the catch-all entry: it restores the placeholder label and sends Status empty
        // again.
        row(L1, 0).performClick();
        assertEquals("状态", text(R.id.txv_product_status));
        assertEquals(q("", "", "", "", ""), loaded(web));

        tap(R.id.lin_product_order);
        assertEquals(asList("最新", "价格", "销量"), rows(L1));
        row(L1, 2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("销量", text(R.id.txv_product_order));
        // A sort pick loads the list with a Sort parameter and without q's filter parameters.
        assertEquals(HOST + "/Product/List?DropLink=ProductOrder&Sort=Sales", loaded(web));
    }

    @Test
    public void unionMarksProxiedSuppliersAndTheChosenSuppliersCategories() throws Exception {
        Bundle b = new Bundle();
        b.putBoolean("KEY_IS_PRODUCT_UNION", true);
        b.putString("KEY_CATEGORY_URL", Url.API_PRODUCT_CATEGORY_UNION);
        b.putString("KEY_CROP_URL", Url.API_PRODUCT_CROP_UNION);
        detail(b);
        tap(R.id.lin_product_crop);
        // In union mode a proxied supplier's row carries a suffix, but after picking, the label
        // shows the plain name and its id, 2, is sent.
        assertEquals(asList("南山板材－已代理", "西岭家具", "北岸五金"), rows(L1));
        row(L1, 0).performClick();
        assertEquals("南山板材", text(R.id.txv_product_crop));
        assertEquals(q("", "", "2", "", ""), loaded(web));

        tap(R.id.lin_product_category);
        // The chosen supplier's categories are marked the same way, down to the second level.
        assertEquals(asList("全部", "木门", "地板－已代理", "家具", "五金"), rows(L1));
        row(L1, 2).performClick();
        assertEquals(asList("实木地板－已代理", "强化地板"), rows(L2));
    }

    @Test
    public void tagPickKeepsOneTagAGroupAndNeverSendsNosEndingInZero() throws Exception {
        // Group one holds Nos 10, 11 and 12 and group two holds 21. The test server is set before
        // the tab opens, so the picker asks it for tags.
        Url.API_READALLTAG = serve("{\"Data\":["
                + "{\"CategoryId\":0,\"Name\":\"产地\",\"No\":\"1\",\"Tags\":[{\"Name\":\"全部\",\"No\":\"10\"},"
                + "{\"Name\":\"国产\",\"No\":\"11\"},{\"Name\":\"进口\",\"No\":\"12\"}]},"
                + "{\"CategoryId\":0,\"Name\":\"材质\",\"No\":\"2\",\"Tags\":[{\"Name\":\"橡木\",\"No\":\"21\"}]}]}");
        tab("alice");
        tap(R.id.lin_product_category);
        row(L1, 1).performClick();
        row(L2, 0).performClick();
        tap(R.id.lin_product_tags);

        row(L2, 1).performClick();
        row(L2, 2).performClick();
        // 进口 replaced 国产 of its group; the group and the tapped row show it.
        assertFalse(name(L2, 1).isPressed());
        assertTrue(name(L2, 2).isPressed());
        assertTrue(name(L1, 0).isPressed());
        // The chosen row is shaded 0xFFE0E0E0 and the replaced one is reset to colour 0.
        assertEquals(0xFFE0E0E0, ((ColorDrawable) row(L2, 2).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row(L2, 1).getBackground()).getColor());

        // This picks the only tag of group two, then returns to group one and picks its row 0,
        // whose No is 10.
        row(L1, 1).performClick();
        row(L2, 0).performClick();
        row(L1, 0).performClick();
        row(L2, 0).performClick();
        // 全部 (No 10) replaced 进口: selected, but neither sent nor marking its group.
        assertTrue(name(L2, 0).isPressed());
        assertFalse(name(L1, 0).isPressed());
        assertTrue(name(L1, 1).isPressed());
        tapDialog(R.id.txv_sure);
        // Only 21 is sent, because No 10 ends in zero; CategoryId 101 is the first leaf picked
        // under the first real category.
        assertEquals(q("101", "21", "", "", ""), loaded(web));
    }

    @Test
    public void percentEscapesInTheTabAddressAreKept() throws Exception {
        // The tab address already contains percent escapes; they must reach the WebView unchanged,
        // and SearchTip must still yield the hint asserted below.
        String list = "/Product/List?SearchTip=%E6%90%9C%E7%B4%A2%E9%97%A8";
        Url.API_TOP_NAV = serve("{\"Home\":[{\"Name\":\"商品\",\"Url\":\"" + list + "\",\"Code\":\"Product_List\"}]}");
        tab("alice");
        assertEquals(HOST + list + "&CategoryId=&Tags=&CorpId=&MultiWord=&Status=", loaded(web));
        assertEquals("搜索门", ((EditText) v.findViewById(R.id.edt_product_search)).getHint().toString());
    }

    @Test
    public void repliesArrivingAfterThePageIsClosedOpenNothing() throws Exception {
        // Each request blocks until hold is released, so the status reply can only arrive after
        // the screen is destroyed.
        CountDownLatch hold = new CountDownLatch(1);
        own = ownServer(ex -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            String json = ex.getRequestURI().getPath().equals("/status")
                    ? "{\"ProductOrderStatus\":[{\"Name\":\"在售\",\"Value\":\"1\"}]}" : "{\"Data\":[]}";
            answer(ex, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        String at = "http://127.0.0.1:" + own.getAddress().getPort();
        tab("alice");
        Bundle b = new Bundle();
        b.putString("KEY_WEB_URL", LIST);
        b.putBoolean("KEY_IS_SHOW_CATEGORY_AND_TAGS", false);
        b.putString("KEY_STATUS_URL", at + "/status");
        b.putString("KEY_CROP_URL", at + "/crop");
        SwitchUtils.switchToDetailFragmentActivity(main, ProductFragment.class.getName(), b);
        ActivityController<DetailFragmentActivity> detail = Robolectric.buildActivity(DetailFragmentActivity.class,
                nextStarted()).setup();
        detail.get().getSupportFragmentManager().findFragmentByTag(ProductFragment.class.getName()).getView()
                .findViewById(R.id.lin_product_state).performClick();
        // Destroyed while the status request is held. Releasing the latch then lets the late reply
        // through, and replies waits for it to be handled.
        detail.pause().stop().destroy();
        hold.countDown();
        replies();
        // Passes if the late reply opened no dialog, or left none showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryTreeIsReadUpToANodeWithoutChildsAndLevelTwoIsPickedAsItIs() throws Exception {
        Bundle b = new Bundle();
        // Only A and B are listed: reading stops at C, whose child C1 has no Childs field, so D is
        // never reached.
        b.putString("KEY_CATEGORY_URL", serve("{\"Data\":["
                + "{\"Id\":1,\"Name\":\"A\",\"Childs\":[{\"Id\":11,\"Name\":\"A1\",\"Childs\":"
                + "[{\"Id\":111,\"Name\":\"A1a\",\"Childs\":[]}]},"
                + "{\"Id\":12,\"Name\":\"A2\",\"Childs\":[]}]},"
                + "{\"Id\":2,\"Name\":\"B\",\"Childs\":[]},"
                + "{\"Id\":3,\"Name\":\"C\",\"Childs\":[{\"Id\":31,\"Name\":\"C1\"}]},"
                + "{\"Id\":4,\"Name\":\"D\",\"Childs\":[]}]}"));
        detail(b);
        tap(R.id.lin_product_category);
        assertEquals(asList("A", "B"), rows(L1));
        row(L1, 0).performClick();
        assertEquals(asList("A1", "A2"), rows(L2));
        // A1 has children of its own, but there is no third list: the tap picks A1.
        row(L2, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A1", text(R.id.txv_product_category));
        // The Id of A1, 11, goes into CategoryId.
        assertEquals(q("11", "", "", "", ""), loaded(web));
    }
}
