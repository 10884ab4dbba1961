/*
 * Hosts the app's two-page tab screen (favorites and home) and drives its ads, remote
 * configuration check and rating prompt. onCreate fills displayMetrics, builds the shop list,
 * starts a background configuration fetch and then sets up the pager. That order matters because
 * insertAds reads displayMetrics and the pager is built only after the items list is filled.
 * ConfigFetchTask reads a remote JSON object, stores the coupon text in preferences and shows a
 * blocking update dialog when its "working" value is not "true". Banner AdViews go into the items
 * list at index 3 and then every adInterval positions, and are loaded one after another; a single
 * interstitial lives in a static field that is refilled on each resume.
 */
package com.almevia.dressy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import data.HttpHandler;
import data.Shop;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import home.HomeFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Static, so one loaded ad is shared across all instances. It is null until a load succeeds
     * and is set back to null after a failed load, a dismissal or a failed show, so readers must
     * check for null.
     */
    public static InterstitialAd interstitialAd;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DisplayMetrics displayMetrics;
    /**
     * The step between inserted banners: 19 by default, raised to 28 by insertAds on tablets.
     * Being static, the raised value stays for the rest of the process.
     */
    public static int adInterval = 19;
    /**
     * Written only by ConfigFetchTask.onPostExecute.
     */
    private boolean updateRequired = false;
    /**
     * Set only when the fetched "working" value is not "true" and a third value was received.
     */
    private Uri updateUri = null;
    private RelativeLayout mainLayout;
    private Snackbar snackbar;
    // data source for the list adapter: the shop entries and the banner ads inserted between them
    private List<Object> items = new ArrayList<>();

    /**
     * Inserts start at index 3 and the bound is re-read after each add, so the growing list is
     * counted. With the 15 shops from loadItems on a phone, an ad goes in at 3 (size 16); the next
     * index, 22, is past 16, so one ad is added. The <= lets an ad be appended at the very end.
     * The parameter shadows the items field.
     */
    public void insertAds(List<Object> items) {
        if (getResources().getBoolean(R.bool.isTablet)) {
            adInterval = 28;
        }
        for (int i = 3; i <= items.size(); i += adInterval) {
            final AdView adView = new AdView(this);

            // Tablets get a leaderboard. Otherwise a screen wider than 500 pixels gets a full
            // banner and a narrower one the standard banner. displayMetrics must already be filled
            // by onCreate, or this line throws.
            AdSize adSize = getResources().getBoolean(R.bool.isTablet) ? AdSize.LEADERBOARD :
                    ((displayMetrics.widthPixels > 500) ? AdSize.FULL_BANNER : AdSize.BANNER);

            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            items.add(i, adView);
        }
    }

    /**
     * Appends one Shop per index to the items field. The image, name and link arrays are parallel,
     * so an entry must be added at the same position in all three; the loop is bounded by the
     * image count, so a shorter names or links array would throw.
     */
    private void loadItems() {
        //load images
        Bitmap boohoo = BitmapFactory.decodeResource(getResources(), R.drawable.boohoo);
        Bitmap choies = BitmapFactory.decodeResource(getResources(), R.drawable.choies);
        Bitmap giordano = BitmapFactory.decodeResource(getResources(), R.drawable.giordano);
        Bitmap jjsHouse = BitmapFactory.decodeResource(getResources(), R.drawable.jjshouse);
        Bitmap joom = BitmapFactory.decodeResource(getResources(), R.drawable.joom);
        Bitmap lulus = BitmapFactory.decodeResource(getResources(), R.drawable.lulus);
        Bitmap nordstromrack = BitmapFactory.decodeResource(getResources(), R.drawable.nordstromrack);
        Bitmap romwe = BitmapFactory.decodeResource(getResources(), R.drawable.romwe);
        Bitmap roseGal = BitmapFactory.decodeResource(getResources(), R.drawable.rosegal);
        Bitmap shein = BitmapFactory.decodeResource(getResources(), R.drawable.shein);
        Bitmap swap = BitmapFactory.decodeResource(getResources(), R.drawable.swap);
        Bitmap thredup = BitmapFactory.decodeResource(getResources(), R.drawable.thredup);
        Bitmap tidebuy = BitmapFactory.decodeResource(getResources(), R.drawable.tidebuy);
        Bitmap amiclubwear = BitmapFactory.decodeResource(getResources(), R.drawable.amiclubwear);
        Bitmap yandy = BitmapFactory.decodeResource(getResources(), R.drawable.yandy);

        Bitmap[] shopImages = new Bitmap[]{
                boohoo,
                choies,
                giordano,
                jjsHouse,
                joom,
                lulus,
                nordstromrack,
                romwe,
                roseGal,
                shein,
                swap,
                thredup,
                tidebuy,
                amiclubwear,
                yandy
        };
        //load names
        String[] shopNames = new String[]{
                "Boohoo",
                "Choies",
                "Giordano",
                "JjsHouse",
                "Joom",
                "Lulus",
                "NordstromRack",
                "RomWe",
                "RoseGal",
                "Shein",
                "Swap",
                "ThredUp",
                "Tidebuy",
                "AmiClubWear",
                "Yandy"
        };
        //load links
        String[] shopLinks = new String[]{
                "https://us.boohoo.com/womens/dresses",
                "https://www.choies.com/",
                "https://m.giordano.com/GB/en-US/Cate/179050?CateName=",
                "https://m.jjshouse.de/en/",
                "https://www.joom.com/en/search/c.1473502940255425648-119-2-118-4233080164",
                "https://www.lulus.com/categories/13/dresses.html",
                "https://www.nordstromrack.com/shop/Women/Clothing/Dresses",
                "http://www.tkqlhce.com/AFFILIATE_LINK_ID_1",
                "https://m.rosegal.com/plus-size-dresses-121/",
                "http://www.kqzyfj.com/AFFILIATE_LINK_ID_2",
                "https://swap.com/pages/search-results-page?collection=womens-apparel-dresses",
                "https://www.thredup.com/products/women/dresses?department_tags=women&search_tags=women-dresses&sort=Newest+First&state=listed%2Creserved",
                "https://www.tidebuy.com/",
                "https://www.amiclubwear.com/clothing-dress.html",
                "https://www.yandy.com/Shopping/products/category_15.asp"
        };

        for (int i = 0; i < shopImages.length; i++) {
            Shop shop = new Shop(shopNames[i], shopImages[i], shopLinks[i]);
            items.add(shop);
        }
    }

    /**
     * The adapter serves two pages: favorites at position 0 and home at position 1. Only those two
     * positions return a fragment.
     */
    private void setupViewPager() {
        // set adapter
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FavoriteFragment();
                    case 1:
                        return new HomeFragment();
                    default:
                        return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.favorite_wv);
                    case 1:
                        return getString(R.string.app_name);
                    case 2:
                        return getString(R.string.coupons);
                    default:
                        return null;
                }
            }
        });

        // Tabs take their labels from getPageTitle, so tab order follows the positions above.
        tabLayout.setupWithViewPager(viewPager);
        //install the view for 3 pages
        viewPager.setOffscreenPageLimit(3);
        //set page number
        viewPager.setCurrentItem(1);
    }

    /**
     * Called once from onCreate. Offline, only the no-internet dialog appears; otherwise the
     * configuration is fetched off the main thread.
     */
    private void checkForUpdates() {
        //if no interent is available
        if (!isNetworkAvailable(this)) {
            buildNoInternetDialog(this).show();
        } else {
            new ConfigFetchTask().execute("https://shopvendor.example/dressy/dressy8.json");
        }
    }

    /**
     * Builds and shows the third-party rating dialog on every onCreate. The threshold listener
     * only dismisses the dialog.
     */
    private void showRatingDialog(int threshold) {
        RatingDialog.Builder b = new RatingDialog.Builder(this)
                .title(getString(R.string.rating_title))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.rating_positiveButton))
                .positiveButtonTextColor(R.color.colorAccent)
                .negativeButtonText(getString(R.string.rating_negativeButton))
                .negativeButtonTextColor(R.color.white)
                .playstoreUrl(getString(R.string.playstore_url))
                .threshold(threshold)
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                        //if something special has to happen if the rating gets cleared
                        ratingDialog.dismiss();
                    }
                });
        b.build().show();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting, and the
     * Wi-Fi or mobile network is also connected or connecting. An active network of any other type
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else return false;
        } else
            return false;
    }


    /**
     * Shows a dialog stating the app is outdated and update is required
     */
    private void showUpdateDialog(final Uri uri) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.old_version);
        b.setMessage(getString(R.string.old_version_message));
        b.setCancelable(false);
        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    android.widget.Toast.makeText(MainActivity.this, R.string.no_playstore, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        b.show();
    }

    /**
     * Fetches the remote app configuration; the resulting list is empty or incomplete if an error occurred
     */
    public class ConfigFetchTask extends AsyncTask<String, Void, List<String>> {
        //save results of this operation.
        // This will be passed on to onPostExecute()
        List<String> results = new ArrayList<>();

        /**
         * The method fetches the configuration data from the given url
         *
         * @param uri url to fetch from
         * @return list of configuration values, empty or incomplete on failure
         */
        @Override
        protected List<String> doInBackground(String... uri) {
            String url = uri[0];

            HttpHandler httpHandler = new HttpHandler();
            try {
                String jsonStr = httpHandler.fetch(url);
                JSONObject jsonObject = new JSONObject(jsonStr);

                // Values are added one by one, so a missing key or a parse failure leaves only the
                // ones read before it. For example, without "newCoupons" the list holds just the
                // working flag.
                String valid = jsonObject.getString("working");
                results.add(valid);

                String text = jsonObject.getString("newCoupons");
                results.add(text);

                String playStoreUrl = jsonObject.getString("playStoreUrl");
                results.add(playStoreUrl);

            } catch (IOException | JSONException e) {
                e.printStackTrace();

            }
            return results;
        }

        @Override
        protected void onPostExecute(List<String> results) {
            try {
                // Index 1 is read before index 0, so a one-element list throws here and nothing is
                // stored. A two-element list with a working flag other than "true" stores the
                // coupon and sets updateRequired, but get(2) then throws. The catch swallows both
                // cases, so updateUri stays null and no dialog is shown.
                if (results != null && results.size() > 0) {
                    //update new coupon text
                    String newCouponText = results.get(1);
                    // getPreferences writes to this activity's own private preferences file under
                    // the key "NewCoupon". apply writes asynchronously.
                    getPreferences(MODE_PRIVATE).edit().putString("NewCoupon", newCouponText).apply();

                    //check if new version is available
                    String valid = results.get(0);

                    // Only the exact string "true" counts as valid; "TRUE" or "1" mark an update
                    // as required.
                    if (valid.equals("true")) {
                        updateRequired = false;
                    } else {
                        updateRequired = true;
                        updateUri = Uri.parse("market://details?id=com.shopvendor." + results.get(2));
                        // A destroyed screen has no window left for the dialog; its successor
                        // fetches again in onCreate.
                        if (!isFinishing() && !isDestroyed())
                            showUpdateDialog(updateUri);

                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }


    // Load the next ad in the items list.
    public void loadBannerAd(final int index, final List<Object> items) {
        if (index >= items.size()) {
            return;
        }
        Object item = items.get(index);
        if (!(item instanceof AdView)) {

            throw new ClassCastException("Expected item at index "
                    + index + " to be a banner ad  ad.");
        }

        final AdView adView = (AdView) item;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Uses the current static adInterval, which matches the spacing insertAds used
                // only if it has not changed since.
                loadBannerAd(index + adInterval, items);
            }
        });
        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    // Load the first banner AdView in the items list.
    public void loadBannerAds(List<Object> items) {
        // Index 3 is the first position insertAds fills.
        loadBannerAd(3, items);
    }

    /**
     * The first back press shows the snackbar. A second press while it is still visible, within
     * its short duration, runs the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (snackbar.isShown()) {
            super.onBackPressed();
        } else {
            snackbar.show();
        }
    }

    /**
     * Starts an asynchronous load with the resource ad unit id. Each load replaces interstitialAd
     * when it finishes, and the content callback clears the field once the ad is dismissed or
     * fails to show, so a used ad is never offered again.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        InterstitialAd.load(MainActivity.this,
                getResources().getString(R.string.ad_interstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("splash", loadAdError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;

                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;

                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        Log.i("splash", "onAdLoaded");


                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-internet dialog is shown before the layout is set. Setup continues either way.
        super.onCreate(savedInstanceState);

        //check internet connection
        if (!isNetworkAvailable(this)) {
            buildNoInternetDialog(this).show();
        }

        setContentView(R.layout.activity_main);

        // Initialize the Google mobile ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadInterstitialAd();


        // Find the view pager that will allow the user to swipe between fragments
        viewPager = findViewById(R.id.fragment_container);

        // Find the tab layout that shows the tabs.
        tabLayout = findViewById(R.id.tabLayout);

        // Filled before anything that reads it, since insertAds uses widthPixels to pick the
        // banner size.
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        mainLayout = findViewById(R.id.main_activity_layout);
        // Built once and reused by onBackPressed, which checks whether it is currently shown.
        snackbar = Snackbar.make(mainLayout, R.string.tap_again_to_exit, Snackbar.LENGTH_SHORT);


        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; with none, getSupportActionBar returns null
        // and these calls throw.
        actionBar.setElevation(0.0f);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_launcher);

        // The fetch runs asynchronously, so setup below continues before any result arrives.
        checkForUpdates();

        // Must run before setupViewPager so the items list is filled before the pager is set up.
        loadItems();

        // Set up the ViewPager with the sections adapter.
        setupViewPager();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page change asks the pager adapter to refresh, which also refreshes the tab
                // titles.
                MainActivity.this.viewPager.getAdapter().notifyDataSetChanged();
            }
        });

        showRatingDialog(3);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each handled item returns true. Unhandled ids fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_main_share_app: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));

                startActivity(Intent.createChooser(intent, getString(R.string.share_app_title)));

                return true;
            }
            case R.id.item_privacy: {
                // Uses the same "url" and "domain" extras as FavoriteActivity when it opens
                // WebViewActivity.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.privacy_policy));
                intent.putExtra("domain", "Shopvendor.example");
                startActivity(intent);

                return true;
            }
            case R.id.item_rate_app:
                // Points the store at this app's own package. A device with no app for market URIs
                // gets a toast instead of a crash.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.no_playstore, Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.item_about: {
                AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
                aboutDialog.setMessage(getString(R.string.about_message));
                aboutDialog.setPositiveButton("Ok", null);
                aboutDialog.setTitle(getString(R.string.about));
                aboutDialog.show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        // A fresh interstitial is requested on every resume, including the first one right after
        // onCreate.
        super.onResume();

        // load a new interstitial ad
        loadInterstitialAd();
    }

    /**
     * Returns the builder unshown, so each caller shows its own dialog. The button only dismisses
     * it.
     */
    public AlertDialog.Builder buildNoInternetDialog(Context context) {
        //instantiate alert dialog builder
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        //set title
        b.setTitle(R.string.no_internet);
        //set the message
        b.setMessage(R.string.no_internet_message);
        //set positive button
        b.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return b;
    }

    /**
     * Returns the live list itself, not a copy, so changes made by callers are seen by this
     * activity.
     */
    public List<Object> getItems() {
        return items;
    }

}
