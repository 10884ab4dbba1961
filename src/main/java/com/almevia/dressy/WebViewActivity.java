/*
 * Shows a shop page in a scrollable web view, taking the start address and a display domain from
 * the launching intent's "url" and "domain" extras. A progress overlay and the title track each
 * load, and the action bar hides or shows as the page scrolls. Toolbar items reload the start
 * page, save the current page as a row in the favorites table, step through history, share the
 * link or open the store listing. The menu saved in onCreateOptionsMenu is shared with the
 * navigation handlers, which reset the icon at menu index 2 once the page changes. Back and up
 * presses add to one static counter that shows the interstitial held by MainActivity on every
 * second press.
 */
package com.almevia.dressy;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import data.FavoritesDbHelper;

/**
 * Scroll callbacks from the observable web view drive the action bar; only the up-or-cancel event
 * does any work.
 */
public class WebViewActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {


    LinearLayout webViewLayout;

    ObservableWebView webView;

    ProgressBar progressBar;

    /**
     * Holds the loading overlay with the progress bar; it is visible while a page loads and hidden
     * when progress reaches 100.
     */
    FrameLayout webViewContainer;

    /**
     * Both stay null until the first favorite tap, because only insertFavorite opens the helper
     * and database.
     */
    SQLiteDatabase database;
    FavoritesDbHelper dbHelper;

    //Initializing the menu to use it on the onBackPressed method
    private Menu menu;


    //instance variable to keep track of when it is a favorite page url
    private boolean isFavorite = false;

    //Instance of urls and domains that the current page shows
    String startUrl;
    /**
     * Becomes the activity title once a page finishes loading, in place of the loading text.
     */
    String domain;

    //Used to know if user opened the WebViewActivity from notifications
    private boolean openedFromNotification;

    /**
     * Being static, the count survives across instances of this activity, so presses made in
     * earlier pages still count toward the next ad.
     */
    private static int backPressCount = 0;


    @Override
    public void onBackPressed() {

        // Web history is used up first; the activity is left only when the view has no page to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
            // The saved page is no longer shown, so the heart goes back to empty; isFavorite
            // itself stays true.
            if (isFavorite)
                menu.getItem(2).setIcon(R.drawable.ic_favorite_heart_empty);
        }
        //If it was activity from notification start mainActivity
        else if (openedFromNotification) {
            // A notification launch restarts at MainActivity and finishes this activity instead of
            // returning to the previous screen.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
        else {

            // Counter example: first press sets it to 1 and just leaves; the second makes it 2,
            // shows the ad and resets it to 0.
            backPressCount++;

            if (backPressCount == 2) {
                showInterstitial();
                backPressCount = 0;
            }

            // Runs after any ad is shown, so the ad opens before this activity closes.
            super.onBackPressed();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The check runs before the layout is set; the dialog's OK button finishes the activity,
        // while the page load below still goes ahead.
        if (!hasInternetConnection(this))
            buildNoInternetDialog(this).show();

        setContentView(R.layout.activity_web_view);

        invalidateOptionsMenu();


        // Defaults to false, so ordinary launches take the normal back and up paths.
        openedFromNotification = getIntent().getBooleanExtra("OpenActivityFromNotification", false);

        webViewLayout = findViewById(R.id.webViewLinearLayout);
        webViewContainer = findViewById(R.id.frameLayout_webView);
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.myWebview);

        webView.setScrollViewCallbacks(this);

        // Kept for the refresh item, which reloads this start address rather than the page
        // currently shown.
        startUrl = getIntent().getStringExtra("url");
        domain = getIntent().getStringExtra("domain");


        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        WebViewClient client = new ShopWebViewClient();

        webView.setWebViewClient(client);

        //Show loader on url load
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each callback re-shows the overlay and sets the loading title; for example,
                // progress 40 leaves both in place, and only 100 hides the overlay and shows the
                // domain.
                webViewContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                setTitle(getString(R.string.loading));
                if (progress == 100) {
                    webViewContainer.setVisibility(View.GONE);
                    setTitle(domain);
                }
                super.onProgressChanged(view, progress);

            }
        });


        WebSettings settings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);

        // Compatibility mode lets a secure page load some insecure content instead of blocking all
        // of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);



        // Together these lay the page out at full width and zoom it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        webView.loadUrl(startUrl);

        progressBar.setProgress(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.webview_menu, menu);

        // Kept so that navigation and favorite handlers can swap the icon at index 2; it is null
        // until the menu is created.
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_wv_refresh:
                webView.loadUrl(startUrl);
                return true;

            case R.id.item_wv_favorite_icon:
                // Stores the page title in the domains column with the current URL; every tap adds
                // a new row, with no duplicate check here.
                insertFavorite(webView.getTitle(), webView.getUrl());
                Snackbar.make(webViewLayout, R.string.added_to_fav, Snackbar.LENGTH_SHORT)
                        .show();
                // Index 2 is taken to be the favorite heart in the inflated menu.
                menu.getItem(2).setIcon(R.drawable.ic_favorite_full_24dp);
                isFavorite = true;
                return true;

            case R.id.item_wv_favorite:
                startActivity(new Intent(this, FavoriteActivity.class));
                return true;

            case R.id.go_back_arrow:

                if (webView.canGoBack())
                    webView.goBack();
                if (isFavorite)
                    menu.getItem(2).setIcon(R.drawable.ic_favorite_heart_empty);
                return true;


            case R.id.go_forther_arrow:

                goForwardIfPossible();
                if (isFavorite)
                    menu.getItem(2).setIcon(R.drawable.ic_favorite_heart_empty);
                return true;

            case R.id.item_wv_shareit:

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String appName = getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.look) + " " + appName + " app: " + webView.getUrl());

                startActivity(Intent.createChooser(intent, "Share"));

                return true;

            case R.id.item_rate_app_fav:
                // Opens the store app's listing for this package; with no app to handle the market
                // scheme a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.no_play_store,
                            Toast.LENGTH_SHORT).show();
                }

                return true;

            case android.R.id.home:
                //If opened from a notification go to MainActivity instead of navigating up
                if (openedFromNotification) {
                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                    finish();
                } else
                    NavUtils.navigateUpFromSameTask(this);

                // Up presses share the back-press counter, so one back and one up together also
                // trigger the ad.
                backPressCount++;
                if (backPressCount == 2) {
                    showInterstitial();
                    backPressCount = 0;
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }



    /**
     * Required by the scroll callback interface; no action is taken.
     */
    @Override
    public void onDownMotionEvent() {

    }


    //Hide the action bar when scrolling up, show it when scrolling down
    @Override
    public void onUpOrCancelMotionEvent(ScrollState state) {
        ActionBar ab = getSupportActionBar();
        // UP hides the bar; DOWN shows it; other states leave it as it is.
        if (state == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (state == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }
    }



    private void goForwardIfPossible() {
        if (webView.canGoForward())
            webView.goForward();
    }



    //Inserting current url to SqlDatabase
    private long insertFavorite(String domain, String url){

        // Each tap closes the previous helper and opens a new one, so at most one helper from this
        // activity stays open.
        if (dbHelper != null) dbHelper.close();   //Release the previous tap's database.
        dbHelper = new FavoritesDbHelper(this);
        database = dbHelper.getWritableDatabase();   //Create and/or open a database.
        ContentValues cv = new ContentValues();
        cv.put("domains", domain);
        cv.put("urls", url);

        // Returns the new row id, or -1 when the insert fails; callers here ignore the value.
        return database.insert(
                "favorites", null, cv);
    }



    private class ShopWebViewClient extends WebViewClient {


        /**
         * Returning true on every path means the view never follows a link by itself; http and
         * https links are reloaded explicitly and all other schemes are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Only load http(s) urls, not intent:// or other app links
            if (url.startsWith("http://") || url.startsWith("https://"))
                view.loadUrl(url);

            if (isFavorite)
                menu.getItem(2).setIcon(R.drawable.ic_favorite_heart_empty);

            // Shown at once so the overlay appears before the first progress callback arrives.
            webViewContainer.setVisibility(View.VISIBLE);

            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


    }


    //Showing interstitial ad if it was loaded
    private void showInterstitial() {
        // Read from a static field on MainActivity, which stays null until an ad has loaded there.
        InterstitialAd mInterstitialAd = MainActivity.interstitialAd;

        if (mInterstitialAd != null) {
            mInterstitialAd.show(WebViewActivity.this);

        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    //Popup window to inform the user that there is no internet connection
    public AlertDialog.Builder buildNoInternetDialog(Context context) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.no_internet);
        dialogBuilder.setMessage(R.string.no_internet_message);
        dialogBuilder.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        return dialogBuilder;

    }

    //Checking for Internet
    public boolean hasInternetConnection(Context context) {
        // Needs an active network that is connected or connecting plus a Wi-Fi or mobile network
        // in that state; an active network of any other type yields false.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Only delegates, so the call in onCreate just asks the framework to rebuild the menu.
     */
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }


    /**
     * Required by the interface; scroll positions are not used.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }



}
