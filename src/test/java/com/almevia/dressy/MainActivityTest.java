/*
 * Robolectric tests of MainActivity and of the app-wide behaviour it drives: the tabs and launch
 * dialogs, the home list with banner ads spaced by a static interval, and the remote config fetch
 * that stores a coupon and may ask for an update. They also cover the options menu, a double back
 * press to exit, and the interstitial shown on leaving WebViewActivity. Static fields on
 * MainActivity and WebViewActivity outlive a single test, so they are reset before each one;
 * goOffline and launch are shared with WebViewActivityTest.
 */
package com.almevia.dressy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import configserver.ConfigServer;
import data.Shop;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetStatics() {
        // Robolectric does not reset these statics between tests, so a changed value such as the
        // tablet interval of 28 would leak into the next test. 19 is the phone spacing the ad
        // tests count with: ads at 3, 22 and 41.
        MainActivity.adInterval = 19;
        MainActivity.interstitialAd = null;
        // backPressCount is private, so reflection zeroes it; the interstitial test counts exits
        // from a page starting at zero.
        ReflectionHelpers.setStaticField(WebViewActivity.class, "backPressCount", 0);
    }

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection to any caller.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static MainActivity launch() {
        // setup() runs the activity through create, start and resume and makes it visible; idling
        // the main looper then runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String message(Dialog dialog) {
        // Reads the message view of an AlertDialog, which uses the platform message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchShowsTabsHomeAndRatingDialog() {
        MainActivity activity = launch();
        // the bar shows the app icon
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Favorites", tabs.getTabAt(0).getText().toString());
        assertEquals("Dressy", tabs.getTabAt(1).getText().toString());
        // The pager opens on the second tab, the shop list, not the first.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void launchOfflineShowsNoInternetDialogFirst() {
        goOffline();
        launch();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(activityString(R.string.no_internet_message), message(dialogs.get(0)));
        // checkForUpdates shows it again, then the rating dialog follows
        assertTrue(dialogs.get(dialogs.size() - 1) instanceof RatingDialog);
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void homeTabListsShopsWithAnAdAtThree() {
        MainActivity activity = launch();
        List<Object> items = activity.getItems();
        // 15 shops plus one banner: three shops, the ad at index 3, then the remaining twelve
        // shops at 4 to 15.
        assertEquals(16, items.size());
        assertTrue(items.get(3) instanceof AdView);
        assertEquals("Boohoo", ((Shop) items.get(0)).getName());
        assertEquals("JjsHouse", ((Shop) items.get(4)).getName());
        assertEquals("Yandy", ((Shop) items.get(15)).getName());

        RecyclerView list = findShopList(activity);
        assertEquals(16, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Boohoo", ((TextView) first.findViewById(R.id.shop_name)).getText().toString());

        // tapping a shop opens its page
        first.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://us.boohoo.com/womens/dresses", started.getStringExtra("url"));
        assertEquals("Boohoo", started.getStringExtra("domain"));
    }

    private static RecyclerView findShopList(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.fragment_container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // HomeFragment returns its RecyclerView as the page root, so a direct pager child that
            // is a RecyclerView is the home list.
            if (pager.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no shop list");
    }

    /** Records each banner load, so the order of the loads shows. */
    static class RecordingAdView extends AdView {
        final List<AdView> loads;

        RecordingAdView(Context context, List<AdView> loads) {
            super(context);
            this.loads = loads;
        }

        @Override
        public void loadAd(AdRequest request) {
            // Records before delegating, so the order in the list is the order in which the loads
            // began.
            loads.add(this);
            super.loadAd(request);
        }
    }

    private static List<Object> fortyShops() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Plain strings are enough because this list goes only to insertAds and loadBannerAds,
            // never to an adapter that would cast to Shop.
            items.add("shop " + i);
        }
        return items;
    }

    @Test
    public void bannerAdsGoInEveryIntervalAndLoadOneAfterAnother() {
        MainActivity activity = launch();
        List<Object> items = fortyShops();
        activity.insertAds(items);
        // With interval 19 the ads land at 3, 3+19=22 and 22+19=41; the next slot, 60, lies past
        // the end, so 40 items become 43.
        assertEquals(43, items.size());
        List<AdView> loads = new ArrayList<>();
        for (int i : new int[]{3, 22, 41}) {
            assertTrue(items.get(i) instanceof AdView);
            // Swaps each placed ad for a recording one at the same index, so loadBannerAds sees
            // the recorders.
            items.set(i, new RecordingAdView(activity, loads));
        }
        activity.loadBannerAds(items);
        // Only the first banner starts loading at once; the rest wait for the main looper.
        assertEquals(1, loads.size());
        ShadowLooper.idleMainLooper();
        assertEquals(3, loads.size());
        // After idling, all three have loaded and the one at index 41 came last, so the loads
        // follow list order.
        assertEquals(items.get(41), loads.get(2));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPlacesAdsEveryTwentyEight() {
        MainActivity activity = launch();
        List<Object> items = fortyShops();
        activity.insertAds(items);
        // Under the sw600dp configuration, adInterval is 28 once the ads are placed.
        assertEquals(28, MainActivity.adInterval);
        assertTrue(items.get(31) instanceof AdView);
        // Ads land at 3 and 3+28=31; 59 is past the end, so 40 items become 42.
        assertEquals(42, items.size());
    }

    @Test
    public void updateCheckStoresCouponAndAsksForUpdate() throws Exception {
        MainActivity activity = launch();
        // a failed fetch changes nothing
        runConfigFetch(activity, "{}", "/missing.json");
        // The replaced path makes this fetch fail, so the coupon key in the activity's preferences
        // stays absent.
        assertNull(activity.getPreferences(Context.MODE_PRIVATE).getString("NewCoupon", null));

        int dialogs = ShadowDialog.getShownDialogs().size();
        runConfigFetch(activity, "{\"working\":\"true\",\"newCoupons\":\"10% off\",\"playStoreUrl\":\"dressy\"}", null);
        assertEquals("10% off", activity.getPreferences(Context.MODE_PRIVATE).getString("NewCoupon", null));
        // A working flag of true stores the coupon and adds no dialog, so the count of shown
        // dialogs is unchanged.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        String outdated = "{\"working\":\"false\",\"newCoupons\":\"20% off\",\"playStoreUrl\":\"dressy\"}";
        runConfigFetch(activity, outdated, null);
        // A false working flag still stores the new coupon and then asks for an update.
        assertEquals("20% off", activity.getPreferences(Context.MODE_PRIVATE).getString("NewCoupon", null));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activityString(R.string.old_version_message), message(update));
        // The positive button opens the store's details page through a market link.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.shopvendor.dressy",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // a fetch that ends after its screen is destroyed shows no dialog
        MainActivity destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        int shown = ShadowDialog.getShownDialogs().size();
        runConfigFetch(destroyed, outdated, null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static void runConfigFetch(MainActivity activity, String document, String path) throws Exception {
        try (ConfigServer server = new ConfigServer(document)) {
            String url = path == null ? server.url() : server.url().replace(ConfigServer.PATH, path);
            // ConfigFetchTask is an inner class, so it is built on the given activity, which is
            // the screen its result reports to.
            MainActivity.ConfigFetchTask task = activity.new ConfigFetchTask();
            // beside the serial queue, where the launch's own fetch may still wait for its host
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get(30, TimeUnit.SECONDS);
            // get waits only for the background work; onPostExecute is posted to the main looper,
            // so idling delivers the result while the server is still open.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void mainMenuItemsDoTheirJobs() {
        MainActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_main_share_app));
        // Share wraps its text intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activityString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.item_privacy));
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The privacy item opens the policy page named by a string resource, passed as the url
        // extra.
        assertEquals(activityString(R.string.privacy_policy), privacy.getStringExtra("url"));

        activity.onOptionsItemSelected(menu.findItem(R.id.item_rate_app));
        assertEquals("market://details?id=com.almevia.dressy",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // without a store app the rating item toasts
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(menu.findItem(R.id.item_rate_app));
        assertEquals(activityString(R.string.no_playstore), ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(menu.findItem(R.id.item_about));
        assertEquals(activityString(R.string.about_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Idling lets the snackbar show before its text is read.
        ShadowLooper.idleMainLooper();
        // The first press only warns: the activity stays open and a snackbar asks for a second
        // press.
        assertFalse(activity.isFinishing());
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activityString(R.string.tap_again_to_exit), snackbarText.getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsOnEverySecondExitFromAPage() {
        launch();
        // Launch loads the interstitial into a static field that later page screens use.
        assertNotNull(MainActivity.interstitialAd);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://www.choies.com/").putExtra("domain", "Choies");

        // The first exit from a page, by back, leaves the ad in place.
        Robolectric.buildActivity(WebViewActivity.class, page).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(MainActivity.interstitialAd);

        WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The second exit, through the up button, shows it; the count lives in the static
        // backPressCount, so it spans separate page instances.
        shadowOf(second).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        // shown, then dismissed: MainActivity's callback lets the ad go
        assertNull(MainActivity.interstitialAd);
    }
}
