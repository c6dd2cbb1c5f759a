/*
 * These tests run WebViewActivity on its own, built by Robolectric with the url, tabIndex and code
 * extras the map passes. They fake loading, errors, link taps and cookies by calling the
 * WebViewClient and WebChromeClient that the activity set on its WebView. follow() returns what
 * shouldOverrideUrlLoading gives: true when the activity handled the link itself, false when the
 * WebView may load it. The checks read state that lives beyond one page: the process-wide
 * CookieManager, the stored "user_name" value, HomeActivity.mTabInUse and the two static lists of
 * open pages. setUp resets the process and clears all cookies before each test.
 */
package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String WAP = "http://www.listing-site.example/wap/";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // The user-name tests expect no cookie unless they set one, and CookieManager is one
        // instance for the whole process.
        CookieManager.getInstance().removeAllCookie();
    }

    /** A page as the map opens its tabs: url, tabIndex and the request code. */
    private static ActivityController<WebViewActivity> open(String url, int tabIndex) {
        // The code 8 set here is what the back tests expect as the finished page's result code.
        Intent intent = new Intent().putExtra("url", url).putExtra("tabIndex", tabIndex).putExtra("code", 8);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebViewActivity page(String url, int tabIndex) {
        return open(url, tabIndex).get();
    }

    private static WebView webView(WebViewActivity page) {
        return page.findViewById(R.id.mWebView);
    }

    private static WebViewClient client(WebViewActivity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    private static boolean follow(WebViewActivity page, String url) {
        return client(page).shouldOverrideUrlLoading(webView(page), url);
    }

    @Test
    public void loadsTheUrlShowsTheTitleAndRetriesAfterAnError() {
        WebViewActivity page = page(Param.ORDERLIST_URL, 2);
        WebView view = webView(page);
        assertEquals(Param.ORDERLIST_URL, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "我的订单");
        assertEquals("我的订单", AppHost.text(page, R.id.mTitle));
        client(page).onPageFinished(view, Param.ORDERLIST_URL);
        assertEquals(View.GONE, page.findViewById(R.id.mPregressBar).getVisibility());

        // A load error swaps in the retry layout. Retrying hides it, shows the progress bar again
        // and reloads the WebView exactly once.
        client(page).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", Param.ORDERLIST_URL);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mReTryLayout).getVisibility());
        page.findViewById(R.id.mReTryBtn).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.mReTryLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mPregressBar).getVisibility());
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // An SSL error, even with null handler and error, also shows the retry layout.
        client(page).onReceivedSslError(view, null, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mReTryLayout).getVisibility());

        // With no url and tabIndex 3, the page loads a fixed default address instead.
        page = page(null, 3);
        assertEquals("http://www.mall.example/mobile/member.asp", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void linksAreRoutedByTheirUrl() throws Exception {
        WebViewActivity page = page(Param.ORDERLIST_URL, 2);
        // A tel: link is handled in place by starting an ACTION_CALL intent carrying the same
        // number.
        assertTrue(follow(page, "tel:028-12345678"));
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:028-12345678", call.getDataString());

        // Another link opens a new page only once this one has loaded.
        assertFalse(follow(page, WAP + "show.asp?ID=101"));
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(webView(page)).getWebChromeClient().onProgressChanged(webView(page), 100);
        // A wall-clock pause, not a looper advance, between full progress and the link that is
        // accepted.
        Thread.sleep(450);
        assertTrue(follow(page, WAP + "show.asp?ID=101"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WAP + "show.asp?ID=101", next.getStringExtra("url"));
        // A followed link opens a new page with code 100 while keeping the caller's tabIndex.
        assertEquals(100, next.getIntExtra("code", -1));
        assertEquals(2, next.getIntExtra("tabIndex", -1));

        assertTrue(follow(page, WAP + "close"));
        assertTrue(page.isFinishing());
        page = page(Param.ORDERLIST_URL, 2);
        // This user page link also just finishes the page, and the result of follow is not
        // checked.
        follow(page, WAP + "user.asp?Action=0");
        assertTrue(page.isFinishing());

        // On the user page, the user page again with nobody in the cookie is swallowed.
        page = page(Param.MYINFO_URL, 4);
        assertTrue(follow(page, Param.MYINFO_URL));
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void tabAndLogoutLinksFinishEveryPage() {
        WebViewActivity first = page(Param.ORDERLIST_URL, 2);
        WebViewActivity second = page(WAP + "show.asp?ID=101", 2);
        // A tab link finishes every open page, not just the one it came from, and sets the home
        // tab: 0 for this link, 1 for open_ershou.
        follow(second, WAP + "open_zufang");
        assertEquals(0, HomeActivity.mTabInUse);
        assertTrue(first.isFinishing() && second.isFinishing());
        follow(page(Param.ORDERLIST_URL, 2), WAP + "open_ershou");
        assertEquals(1, HomeActivity.mTabInUse);

        WebViewActivity page = page(Param.MYINFO_URL, 4);
        Util.putValueToLocal("user_name", "alice", page);
        CookieManager.getInstance().setCookie(WAP, "User=username=alice");
        // Logging out removes both the stored name and the site's cookie, then finishes the page.
        follow(page, WAP + "login.asp?Action=Loginout");
        assertNull(Util.getValueFromLocal("user_name", page));
        assertNull(CookieManager.getInstance().getCookie(WAP));
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishedPageKeepsTheCookiesUserName() {
        WebViewActivity page = page(Param.MYINFO_URL, 4);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(WAP, "User=username=alice");
        cookies.setCookie(WAP, "x=2");
        // The stored name is taken from the User cookie's username= part, whether a plain name or
        // a number. Other cookies alone leave nothing stored.
        client(page).onPageFinished(webView(page), WAP + "user.asp");
        assertEquals("alice", Util.getValueFromLocal("user_name", page));

        cookies.removeAllCookie();
        cookies.setCookie(WAP, "User=username=13800000000");
        client(page).onPageFinished(webView(page), WAP + "user.asp");
        assertEquals("13800000000", Util.getValueFromLocal("user_name", page));

        cookies.removeAllCookie();
        cookies.setCookie(WAP, "x=2");
        client(page).onPageFinished(webView(page), WAP + "user.asp");
        assertNull(Util.getValueFromLocal("user_name", page));
    }

    @Test
    public void tabsOpenPagesOrGoBackToTheMap() throws Exception {
        AppHost.serve(AppHost.siteData());
        ActivityController<HomeActivity> home = AppHost.launch();
        home.get().findViewById(R.id.mOrder).performClick();
        WebViewActivity page = AppHost.<WebViewActivity>open(AppHost.nextStarted(home.get())).get();
        int pressed = page.getResources().getColor(R.color.tab_text_color_pre);
        assertEquals(pressed, ((TextView) page.findViewById(R.id.mOrderT)).getCurrentTextColor());

        page.findViewById(R.id.mOrder).performClick();
        // Tapping the tab this page already shows starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        page.findViewById(R.id.mLook).performClick();
        Intent look = shadowOf(page).getNextStartedActivity();
        assertEquals(3, look.getIntExtra("tabIndex", -1));
        // The Look tab opens a page with tabIndex 3 and no url, the same case as the fixed default
        // address above.
        assertNull(look.getStringExtra("url"));
        page.findViewById(R.id.mMy).performClick();
        assertEquals(4, shadowOf(page).getNextStartedActivity().getIntExtra("tabIndex", -1));

        page.findViewById(R.id.mRent).performClick();
        assertTrue(page.isFinishing());
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The intent back to the map is delivered to the running home activity as a new intent.
        // This is how home switches to the rent tab and colours it as pressed.
        home.newIntent(back);
        assertEquals(pressed, ((TextView) home.get().findViewById(R.id.mRentT)).getCurrentTextColor());
        assertEquals(HomeActivity.TAB_TYPE_RENT_HOUSE, HomeActivity.mTabInUse);
    }

    @Test
    public void backKeyAndBackButtonCloseWithTheCode() {
        WebViewActivity page = page(Param.ORDERLIST_URL, 2);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(8, shadowOf(page).getResultCode());

        ActivityController<WebViewActivity> closed = open(Param.ORDERLIST_URL, 2);
        page = closed.get();
        // The on-screen back button is called directly with a null view and finishes the same way
        // as the back key.
        page.Back(null);
        assertTrue(page.isFinishing());
        assertEquals(8, shadowOf(page).getResultCode());
        // A closed page is no longer held by the lists that finish every page.
        closed.pause().stop().destroy();
        assertFalse(GlobalData.data.WebViewActivitys.contains(page));
        assertFalse(WebViewActivity.mOpenedWebViewsPool.contains(page));
    }
}
