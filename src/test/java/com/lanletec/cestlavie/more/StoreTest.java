/*
 * Drives the in-app store web screen and the commodity order screen that opens a goods page. The
 * WebView is driven through Robolectric shadows: history entries and page-load callbacks are
 * pushed by hand, and the WebViewClient is called directly to check which links it takes over.
 * title reads the navigation title of either activity.
 */
package com.lanletec.cestlavie.more;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.OrderCommodityDetails;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.response.OrderResponse;
import com.lanletec.cestlavie.youzan.StoreActivity;
import com.lanletec.cestlavie.youzan.WeiActivity;
import com.loopj.android.http.RequestParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import totem.util.JSONParser;

/** The store on the Youzan stand-in, its pages from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    private static String title(android.app.Activity store) {
        return ((TextView) store.findViewById(R.id.navigation_title)).getText().toString();
    }

    @Test
    public void storePageOpensSharesAndGoesBack() {
        AppDriver.logIn();
        AppDriver.menu(AppDriver.main(), R.id.ll_wei_item);
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, nextIntent()).setup();
        StoreActivity store = controller.get();
        final WebView web = (WebView) store.findViewById(R.id.webview);
        // the page is loaded once the user is registered with the store
        waitFor(() -> web.getUrl() != null);
        assertEquals(StoreActivity.SIGN_URL, web.getUrl());
        assertEquals("美食商城", title(store));
        // Robolectric does not navigate by itself, so the client is called directly to see which
        // links it handles.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String goods = AppDriver.server.getUrl() + "/store/goods/1.html";

        // a goods link: the page opens with its own title and the close button
        shadowOf(web).pushEntryToHistory(StoreActivity.SIGN_URL);
        // Runs the page-finished callbacks so the screen updates from the loaded sign-in page
        // before the goods link follows.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // False leaves the goods link to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, goods));
        web.loadUrl(goods);
        shadowOf(web).pushEntryToHistory(goods);
        // Runs the posted work, so the title and close button update from the new history entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getTitle(), title(store));
        assertEquals(View.VISIBLE, store.findViewById(R.id.close).getVisibility());

        store.findViewById(R.id.youzan_share).performClick();
        // Sharing starts a chooser; the send intent it wraps carries the goods URL in its text.
        Intent send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(goods));
        // back from the share sheet
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // True means the client swallows tel and mailto links and shows a toast instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        assertEquals("禁止打电话", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:shop@service.example"));
        assertEquals("禁止发邮件", ShadowToast.getTextOfLatestToast());

        // back walks the page history, then leaves
        store.findViewById(R.id.youzan_back).performClick();
        assertEquals(StoreActivity.SIGN_URL, web.getUrl());
        assertFalse(store.isFinishing());
        store.findViewById(R.id.youzan_back).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void aCommodityOrderOpensItsGoodsPageUnderItsName() {
        AppDriver.logIn();
        RequestParams params = new RequestParams();
        params.put("type", 50);
        // Type 50 asks the server for commodity orders; the first one is opened.
        Order order = JSONParser.fromJson(AppDriver.post("/order/list", params), OrderResponse.class).getData().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommodityDetails.class);
        intent.putExtra("order_id", order.getOrder_id());
        final OrderCommodityDetails details = Robolectric.buildActivity(OrderCommodityDetails.class, intent).setup().get();
        // A filled chef_name shows the order details have arrived, so the row click has data to
        // open.
        waitFor(() -> ((TextView) details.findViewById(R.id.chef_name)).getText().length() > 0);
        details.findViewById(R.id.relative_order_item).performClick();
        WeiActivity shop = next(WeiActivity.class);
        // The goods page opens under the commodity name from the order.
        assertEquals("青瓷茶具一套", title(shop));
        final WebView web = (WebView) shop.findViewById(R.id.webview);
        waitFor(() -> web.getUrl() != null);
        assertEquals(AppDriver.server.getUrl() + "/store/goods/2.html", web.getUrl());
    }
}
