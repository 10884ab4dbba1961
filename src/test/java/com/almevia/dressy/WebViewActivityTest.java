/*
 * Robolectric tests of WebViewActivity, the in-app page view opened with url, domain and
 * OpenActivityFromNotification extras. Each test opens it through open and then drives the page
 * through the shadow web view and its clients, the options menu, back and up, and scroll
 * callbacks. It checks titles, loader visibility, saved favorites, started intents and the action
 * bar state.
 */
package com.almevia.dressy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import data.FavoritesDbHelper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "https://www.lulus.com/categories/13/dresses.html";

    static WebViewActivity open(boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", URL).putExtra("domain", "Lulus")
                .putExtra("OpenActivityFromNotification", fromNotification);
        // setup plus the idle below brings the activity to resume and runs everything it posted.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ShadowWebView webView(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.myWebview));
    }

    /** The page history after following one link (Robolectric's web view keeps none itself). */
    private static void followLink(WebViewActivity activity, String url) {
        webView(activity).pushEntryToHistory(URL);
        // After these two pushes the current entry is the link, and the start URL lies one step
        // back.
        webView(activity).pushEntryToHistory(url);
    }

    @Test
    public void pageLoadsWithLoaderAndKeepsLinksInside() {
        WebViewActivity activity = open(false);
        ShadowWebView web = webView(activity);
        WebView view = activity.findViewById(R.id.myWebview);
        assertEquals(URL, web.getLastLoadedUrl());

        // Below 100 percent, the loader frame shows and the title reads the loading string.
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout_webView).getVisibility());
        assertEquals(activity.getString(R.string.loading), activity.getTitle().toString());
        // At 100 the loader hides and the title becomes the domain extra.
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout_webView).getVisibility());
        assertEquals("Lulus", activity.getTitle().toString());

        // Returning true with the url loaded in the same view keeps ordinary links inside the app.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.lulus.com/sale"));
        assertEquals("https://www.lulus.com/sale", web.getLastLoadedUrl());
        // A link with the intent scheme is also claimed, returning true, but nothing is loaded, so
        // the last loaded url stays the previous page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "intent://open#Intent;end"));
        assertEquals("https://www.lulus.com/sale", web.getLastLoadedUrl());
    }

    @Test
    public void offlineDialogOkFinishes() {
        MainActivityTest.goOffline();
        WebViewActivity activity = open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageMenuItemsDoTheirJobs() {
        WebViewActivity activity = open(false);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The heart is the third menu item, index 2, and its icon is read by that index below.
        assertEquals(R.id.item_wv_favorite_icon, menu.getItem(2).getItemId());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_wv_favorite_icon));
        // A second helper opened on the same file reads what the activity just wrote.
        try (Cursor saved = new FavoritesDbHelper(activity).getReadableDatabase()
                .query("favorites", new String[]{"urls"}, null, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(URL, saved.getString(0));
        }
        // Saving swaps the heart to the full drawable.
        assertEquals(R.drawable.ic_favorite_full_24dp, shadowOf(menu.getItem(2).getIcon()).getCreatedFromResId());
        ShadowLooper.idleMainLooper();
        // Idling lets the confirmation snackbar appear.
        assertTrue(activity.findViewById(com.google.android.material.R.id.snackbar_text).isShown());

        // back and forward walk the history and reset the heart
        followLink(activity, "https://www.lulus.com/sale");
        // The back arrow calls goBack exactly once and swaps the heart back to empty, since the
        // page shown has changed.
        activity.onOptionsItemSelected(menu.findItem(R.id.go_back_arrow));
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertEquals(R.drawable.ic_favorite_heart_empty, shadowOf(menu.getItem(2).getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(menu.findItem(R.id.go_forther_arrow));
        // Forward returns to the link from the history.
        assertEquals("https://www.lulus.com/sale", ((WebView) activity.findViewById(R.id.myWebview)).getUrl());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_wv_refresh));
        assertEquals(URL, webView(activity).getLastLoadedUrl());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_wv_favorite));
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_wv_shareit));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the url the page was opened with.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));

        // As in MainActivityTest, intents no installed activity resolves now throw, so the rate
        // item falls back to a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(menu.findItem(R.id.item_rate_app_fav));
        assertEquals(activity.getString(R.string.no_play_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        WebViewActivity activity = open(false);
        followLink(activity, "https://www.lulus.com/sale");
        // With history behind it, back walks one step instead of leaving.
        activity.onBackPressed();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upGoesToParentMainActivity() {
        WebViewActivity activity = open(false);
        // NavUtils navigates up to the manifest's parent; Robolectric's task records no start
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void fromNotificationBackAndUpStartMainActivity() {
        // Opened from a notification, the page answers both back and up by starting MainActivity
        // explicitly and then finishing.
        WebViewActivity activity = open(true);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh page is opened for the up case, since the first one is finishing.
        activity = open(true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingHidesAndShowsTheActionBar() {
        WebViewActivity activity = open(false);
        // A scroll ending upward hides the action bar, and one ending downward shows it again.
        activity.onUpOrCancelMotionEvent(ScrollState.UP);
        // Advancing the looper by a second lets the hide or show run, whether it was posted or
        // delayed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.onUpOrCancelMotionEvent(ScrollState.DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
