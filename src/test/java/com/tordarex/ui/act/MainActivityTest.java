/*
 * Drives the main screen and its start-up work against the app's server: login, fetching the
 * navigation links, building the tabs, the offline and error paths, back-to-exit, the update
 * prompt and the install step after a download. main logs alice in, opens the screen and waits
 * until the navigation reply is cached in CurrentUser; tests that need built tabs go through it.
 * network swaps the shadowed active network, so a test can start offline and come back online.
 * page finds a tab's fragment by its class-name tag. Several tests check that a rejected session
 * empties the stored cookie and starts the login screen.
 */
package com.tordarex.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordarex.AppCase;
import com.tordarex.constants.ProjectConstants.Url;
import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;
import com.tordarex.ui.frg.CustomerFragment;
import com.tordarex.ui.frg.PersonalFragment;
import com.tordarex.ui.frg.ProductFragment;
import com.tordarex.ui.frg.SupplyFragment;
import com.tordarex.ui.frg.TopFragment;
import com.tordarex.utils.AddLinkUtils;
import com.tordarex.utils.NavPageUtils;
import com.tordarex.utils.OrderLinkUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;

public class MainActivityTest extends AppCase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static MainActivity main() throws Exception {
        loginAndStore("alice");
        MainActivity a = open(MainActivity.class, new Intent());
        // The tabs are built from this reply, so a non-empty cached value is the sign that loading
        // has finished.
        waitUntil(() -> !CurrentUser.getsInstance().obtainUserNavInfo().isEmpty());
        return a;
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static Fragment page(MainActivity a, Class<?> type) {
        // Tab fragments are added under their class name as tag, so null means the tab was never
        // added.
        return a.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void sessionCheckOnResumeLogsOutUnknownOrReplacedSession() throws Exception {
        // An unrecognised cookie fails the resume check: even a detail screen finishes, the cookie
        // is emptied and the login screen is started.
        CurrentUser.getsInstance().saveUserCookiesInfo("Manage=unknown");
        DetailFragmentActivity detail = open(DetailFragmentActivity.class, new Intent());
        waitUntil(detail::isFinishing);
        assertEquals("", CurrentUser.getsInstance().obtainUserCookiesInfo());
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging alice in twice gives a second session after the first. Restoring the first
        // cookie then makes the check answer with the logout dialog rather than a silent logout.
        String first = login("alice");
        login("alice");
        CurrentUser.getsInstance().saveUserCookiesInfo(first);
        detail = open(DetailFragmentActivity.class, new Intent());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", shadowOf(dialog).getTitle());
        assertEquals("你的账号已在另外一台设备登录！", shadowOf(dialog).getMessage());
        // The cookie is already cleared while the dialog is up. The negative button then finishes
        // the screen and opens login.
        assertEquals("", CurrentUser.getsInstance().obtainUserCookiesInfo());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainPageShowsNavTabsAndFirstPageAndCachesReply() throws Exception {
        MainActivity a = main();
        for (int id : new int[] {R.id.imv_main_top, R.id.imv_main_product, R.id.imv_main_supply,
                R.id.imv_main_customer, R.id.imv_main_more}) {
            assertTrue(shown(a, id));
        }
        assertTrue(page(a, TopFragment.class).isVisible());
        assertFalse(shown(a, R.id.inc_loading));
        // The action bar title is the first tab's name.
        assertEquals("首页", ((TextView) a.getSupportActionBar().getCustomView()).getText().toString());
        // The same reply also feeds the add-link menu, the three order links and the cached raw
        // JSON, which has to include the DemandLinks list.
        assertTrue(AddLinkUtils.isAddLinkMenu("AddProduct"));
        assertEquals(3, OrderLinkUtils.obtainAllLink().size());
        assertTrue(CurrentUser.getsInstance().obtainUserNavInfo().contains("\"DemandLinks\""));
    }

    @Test
    public void offlineWithoutCacheShowsErrorViewWhoseTapRetries() throws Exception {
        loginAndStore("alice");
        // Kept so that the same network info can be put back for the retry.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network is the offline case. With nothing cached, the error view is
        // already shown when open returns, with no waiting.
        network(null);
        MainActivity a = open(MainActivity.class, new Intent());
        assertTrue(shown(a, R.id.inc_error));
        assertEquals("亲，网络断了哦，请检查网络设置", ((TextView) a.findViewById(R.id.txv_error_hint)).getText().toString());

        network(online);
        // Tapping the error view reruns start-up. The top fragment appearing marks that the reply
        // arrived and the tabs were built.
        a.findViewById(R.id.inc_error).performClick();
        waitUntil(() -> page(a, TopFragment.class) != null);
        assertFalse(shown(a, R.id.inc_error));
        assertFalse(shown(a, R.id.inc_loading));
        assertTrue(shown(a, R.id.imv_main_more));
    }

    @Test
    public void offlineStartBuildsTabsOnlyFromCachedReplyWithHome() throws Exception {
        loginAndStore("alice");
        network(null);
        // Three cached replies with no usable Home: the key missing, an empty array, and an object
        // instead of an array. None of them adds the top page or shows its tab.
        for (String home : new String[] {"", "\"Home\":[],", "\"Home\":{},"}) {
            CurrentUser.getsInstance().saveUserNavInfo("{" + home + "\"order\":[]}");
            MainActivity a = open(MainActivity.class, new Intent());
            assertNull(page(a, TopFragment.class));
            assertFalse(shown(a, R.id.imv_main_top));
        }
        // Two Home links show the product and more tabs, and the top tab too. The customer tab,
        // whose link is absent, stays hidden.
        CurrentUser.getsInstance().saveUserNavInfo("{\"Home\":[{\"Url\":\"/Product/List\"},{\"Url\":\"/More/Index\"}]}");
        MainActivity a = open(MainActivity.class, new Intent());
        assertTrue(page(a, TopFragment.class).isAdded());
        assertTrue(shown(a, R.id.imv_main_product));
        assertTrue(shown(a, R.id.imv_main_more));
        assertTrue(shown(a, R.id.imv_main_top));
        assertFalse(shown(a, R.id.imv_main_customer));
        assertFalse(shown(a, R.id.inc_loading));
    }

    @Test
    public void failedNavRequestLogsOutAndOpensLogin() throws Exception {
        CurrentUser.getsInstance().saveUserCookiesInfo("Manage=unknown");
        MainActivity a = open(MainActivity.class, new Intent());
        // The error view is shown only by the nav request's failure (401), not by the UnLogin check.
        waitUntil(() -> shown(a, R.id.inc_error));
        assertTrue(a.isFinishing());
        assertEquals("", CurrentUser.getsInstance().obtainUserCookiesInfo());
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(shown(a, R.id.imv_main_top));
    }

    @Test
    public void navReplyWithoutHomeLogsOutAndIsNotCached() throws Exception {
        loginAndStore("alice");
        // The fake server reports the session as logged in, so only the navigation reply, which
        // has no Home, can cause the logout here.
        HttpServer fake = ownServer(x -> answer(x, 200, (x.getRequestURI().getPath().endsWith("AppInfo")
                ? "{\"CookieName\":\"Manage\",\"UserStatus\":\"Login\"}" : "{\"AddLink\":[],\"order\":[]}").getBytes()));
        // The Url fields are static and shared by every test, so they are swapped here and
        // restored in finally even when an assertion fails.
        String info = Url.API_INFO;
        String nav = Url.API_TOP_NAV;
        Url.API_INFO = "http://127.0.0.1:" + fake.getAddress().getPort() + "/Api/Common/AppInfo";
        Url.API_TOP_NAV = "http://127.0.0.1:" + fake.getAddress().getPort() + "/Api/Common/Link";
        try {
            MainActivity a = open(MainActivity.class, new Intent());
            waitUntil(a::isFinishing);
            assertTrue(shown(a, R.id.inc_error));
            assertFalse(shown(a, R.id.imv_main_top));
            // The empty cached value shows the reply without Home was not stored.
            assertEquals("", CurrentUser.getsInstance().obtainUserNavInfo());
            assertEquals("", CurrentUser.getsInstance().obtainUserCookiesInfo());
            assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            Url.API_INFO = info;
            Url.API_TOP_NAV = nav;
            fake.stop(0);
        }
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() throws Exception {
        MainActivity a = main();
        // The activity stack is a private static field, read by reflection to see when the screen
        // leaves it.
        Field f = NavPageUtils.class.getDeclaredField("sActivityStack");
        f.setAccessible(true);
        Collection<?> stack = (Collection<?>) f.get(null);
        a.onBackPressed();
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        // The second back comes more than 2000 ms after the first, so it counts as a new first
        // press: a second toast, and the screen stays on the stack.
        long first = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - first > 2000);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(stack.contains(a));
        // A third back within two seconds of the second exits: the screen leaves the stack and the
        // process is killed.
        a.onBackPressed();
        assertFalse(stack.contains(a));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void tabsLoadTheirPagesWithCookieAndAreShownNotRecreated() throws Exception {
        MainActivity a = main();
        String cookie = CurrentUser.getsInstance().obtainUserCookiesInfo();
        // Each row holds the tab button, the fragment class, the path its WebView loads and the
        // action bar title.
        Object[][] tabs = {
                {R.id.imv_main_product, ProductFragment.class, "/Product/List?DropLink=ProductOrder&SearchTip=搜索商品"
                        + "&PageTitle=商品&CategoryId=&Tags=&CorpId=&MultiWord=&Status=", "商品"},
                {R.id.imv_main_supply, SupplyFragment.class, "/Demand/List?DropLink=DemandLinks", "需求"},
                {R.id.imv_main_customer, CustomerFragment.class, "/Customer/List?PageTitle=客户", "客户"},
                {R.id.imv_main_more, PersonalFragment.class, "/Personal/Center?PageTitle=我的", "我的"}};
        for (Object[] tab : tabs) {
            // Cookies are wiped before each tap, so the cookie check below shows that the tab
            // itself set the session cookie for HOST.
            CookieManager.getInstance().removeAllCookie();
            a.findViewById((int) tab[0]).performClick();
            settle();
            Fragment f = page(a, (Class<?>) tab[1]);
            assertTrue(f.isVisible());
            assertFalse(page(a, TopFragment.class).isVisible());
            assertTrue(a.findViewById((int) tab[0]).isSelected());
            assertFalse(a.findViewById(R.id.imv_main_top).isSelected());
            assertEquals(HOST + tab[2], loaded((WebView) f.getView().findViewById(R.id.web_view)));
            assertEquals(cookie, CookieManager.getInstance().getCookie(HOST + "/"));
            assertEquals(tab[3], ((TextView) a.getSupportActionBar().getCustomView()).getText().toString());
        }
        // Tapping an existing tab again must show the same fragment instance, hide the current one
        // and restore its title, with no new fragment.
        Fragment product = page(a, ProductFragment.class);
        a.findViewById(R.id.imv_main_product).performClick();
        settle();
        assertSame(product, page(a, ProductFragment.class));
        assertTrue(product.isVisible());
        assertFalse(page(a, PersonalFragment.class).isVisible());
        assertFalse(a.findViewById(R.id.imv_main_more).isSelected());
        assertEquals("商品", ((TextView) a.getSupportActionBar().getCustomView()).getText().toString());
    }

    @Test
    public void updateDialogOnResumeWhenServerVersionIsNewer() throws Exception {
        main();
        settle();
        // With the installed version as it is, resuming shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed versionCode is set to 300 before the screen is reopened; with that value
        // the resume check raises the update dialog.
        installed.versionCode = 300;
        MainActivity a = open(MainActivity.class, new Intent());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) d.findViewById(R.id.txv_dialog_title)).getText().toString());
        assertEquals("发现新版本，是否更新？", ((TextView) d.findViewById(R.id.txv_dialog_msg)).getText().toString());
        d.findViewById(R.id.btn_dialog_no).performClick();
        assertTrue(a.isFinishing());

        open(MainActivity.class, new Intent());
        // Waiting for a dialog other than d skips the one just declined.
        waitUntil(() -> ShadowDialog.getLatestDialog() != d);
        // Accepting shows a progress dialog and queues exactly one DownloadManager request, for
        // the APK under HOST.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(HOST + "/Download/app-release.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void installerOpensOnlyForApkOfThisPackageWithSameSignatures() throws Exception {
        // Robolectric runs the framework's archive parser: for this targetSdk it needs an APK
        // Signature Scheme v2 signature (the JDK's jarsigner makes v1 only, which it can't verify
        // on this JVM either), so the parse result for the downloaded file is set here.
        main();
        // A one-signature set is given to the installed package; each archive below is compared
        // against it.
        Signature[] mine = {new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = mine;
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/Shop Shell.apk");
        // With no file on disk, the completed-download broadcast starts nothing.
        assertNull(downloadComplete());

        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        try {
            // The file exists but no archive info is set for its path yet, so nothing opens.
            assertNull(downloadComplete());
            PackageInfo archive = new PackageInfo();
            // A different package name with matching signatures is refused.
            archive.packageName = "other.app";
            archive.signatures = mine;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
            assertNull(downloadComplete());
            archive.packageName = app.getPackageName();
            // The right package with a different signature is refused too.
            archive.signatures = new Signature[] {new Signature("0103")};
            assertNull(downloadComplete());
            archive.signatures = new Signature[] {new Signature("0102")};
            // Only when package and signatures both match does a view intent open, pointing at the
            // file URI with the package-archive type.
            Intent install = downloadComplete();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Deleted even on failure, so later tests do not find the file.
            apk.delete();
        }
    }

    /**
     * Returns null when the broadcast started no screen.
     */
    private Intent downloadComplete() throws Exception {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        return nextStarted();
    }
}
