/*
 * Robolectric tests for the saved-pages lists: the favorites tab inside MainActivity and the
 * separate FavoriteActivity screen. Each test writes rows into the favorites table through
 * FavoritesDbHelper before launching the screen. It then checks the order, the icons, the
 * empty-state views, opening a page through the started intent, and deleting by button or swipe.
 * The tests rely on Robolectric giving each test a fresh application directory, so the table
 * starts empty.
 */
package com.almevia.dressy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import data.FavoritesDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        // Opened before the screen starts, so rows written through this handle are already present
        // when the screen first queries.
        db = new FavoritesDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private void save(String domain, String url, String timestamp) {
        ContentValues row = new ContentValues();
        row.put("domains", domain);
        row.put("urls", url);
        // Giving the timestamp explicitly fixes the sort order instead of leaving it to insertion
        // time.
        row.put("timestamp", timestamp);
        db.insert("favorites", null, row);
    }

    /** Two saved pages, the older one inserted last, and one whose host is no shop's. */
    private void saveThree() {
        save("Lulus dresses", "https://www.lulus.com/dresses", "2026-03-02 10:00:00");
        // This row has the earliest timestamp of the three, so it is expected at position 0
        // although it is inserted second.
        save("Boohoo dresses", "https://us.boohoo.com/womens/dresses", "2026-03-01 10:00:00");
        save("Other page", "https://example.org/", "2026-03-03 10:00:00");
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the position has no laid-out view holder, so only rows
        // on screen can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int icon(RecyclerView list, int position) {
        ImageView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.store_icon);
        // Returns 0 when the row shows no image; otherwise it returns the drawable resource
        // Robolectric recorded the image was created from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static FavoriteFragment favoritesTab(MainActivity activity) {
        // Found by type among the fragments the activity's manager holds; the pager is expected to
        // have created it once setup and an idle looper have run.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) {
                return (FavoriteFragment) fragment;
            }
        }
        throw new AssertionError("no favorites tab");
    }

    @Test
    public void favoritesTabListsOpensDeletesAndRefreshes() {
        saveThree();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted during startup before any view is inspected.
        ShadowLooper.idleMainLooper();
        View tab = favoritesTab(controller.get()).getView();
        RecyclerView list = tab.findViewById(R.id.rwFav);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_yourFavIsEmpty).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Boohoo dresses", text(list, 0, R.id.tv_show_favorite_rw_item));
        // The icon follows the page's host: the first two rows get their shops' drawables and the
        // unknown host gets none, hence 0.
        assertEquals(R.drawable.boohoo, icon(list, 0));
        assertEquals(R.drawable.lulus, icon(list, 1));
        assertEquals(0, icon(list, 2));

        // Position 1 is the middle-timestamp row; its intent carries the row's url and its title
        // under the domain key.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("https://www.lulus.com/dresses", open.getStringExtra("url"));
        assertEquals("Lulus dresses", open.getStringExtra("domain"));

        // The delete button removes the row from both the table and the adapter, so both counts
        // fall from 3 to 2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete_button).performClick();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "favorites"));
        assertEquals(2, list.getAdapter().getItemCount());

        // a page saved while the tab was away shows on resume
        controller.pause();
        save("Joom", "https://www.joom.com/en", "2026-03-04 10:00:00");
        controller.resume();
        ShadowLooper.idleMainLooper();
        // Looked up again after resuming in case the tab rebuilt its views.
        list = favoritesTab(controller.get()).getView().findViewById(R.id.rwFav);
        // Two rows left after the delete plus the one saved while paused makes 3, which shows the
        // tab rereads the table on resume.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void favoritesTabShowsEmptyMessage() {
        // Nothing is saved beforehand, so the tab has no rows and must show its empty message.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, favoritesTab(activity).getView().findViewById(R.id.tv_yourFavIsEmpty).getVisibility());
    }

    @Test
    public void favoritesScreenListsOpensAndDeletesOnSwipe() {
        saveThree();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rw_favorite);
        assertEquals(3, list.getAdapter().getItemCount());
        // The hint text is blank when the screen has rows and holds the empty message otherwise,
        // as the last test checks.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_addFavorite_text)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://us.boohoo.com/womens/dresses",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Assumes the swipe helper is the list's first item decoration; its callback is private,
        // so reflection fetches it and onSwiped is called directly instead of playing a drag.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(helper, "mCallback");
        // Swiping position 1 deletes the middle-timestamp row, and the count of rows with its url
        // then shows it gone.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "favorites", "urls = ?",
                new String[]{"https://www.lulus.com/dresses"}));
    }

    @Test
    public void favoritesScreenShowsEmptyText() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(activity.getString(R.string.your_fav_is_empy),
                ((TextView) activity.findViewById(R.id.tv_addFavorite_text)).getText().toString());
    }
}
