/*
 * Lists the saved favorites from the SQLite "favorites" table in timestamp order, with a banner ad
 * above the list. onCreate opens one writable database handle that every query and delete in the
 * class goes through, and onDestroy closes it. A tap re-runs the same query, reads the url and
 * domain at the tapped position and opens WebViewActivity with them. A right swipe deletes the row
 * whose id is in the item view's tag and hands the adapter a fresh cursor.
 */
package com.almevia.dressy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.gms.ads.AdView;

import data.FavoritesDbHelper;

import com.google.android.gms.ads.AdRequest;

public class FavoriteActivity extends AppCompatActivity implements FavoriteAdapter.OnFavoriteClickListener {

    private SQLiteDatabase database;

    FavoriteAdapter adapter;
    private TextView emptyText;
    private AdView bannerAd;


    /**
     * Fetches every column of every row, ordered by ascending timestamp. onItemClick needs this
     * order to match the adapter's cursor, which comes from this same method, so that positions
     * point at the same rows.
     */
    private Cursor queryFavorites() {
        return database.query(
                "favorites",
                null,
                null,
                null,
                null,
                null,
                "timestamp"
        );
    }

    /**
     * The id is concatenated into the WHERE clause. The result is true only if at least one row
     * was removed, so an id with no matching row gives false.
     */
    private boolean deleteFavorite(long id) {
        return database.delete("favorites", "_id" +
                "=" + id, null) > 0;
    }


    @Override
    public void onItemClick(int position) {
        Cursor cursor = queryFavorites();

        // A position past the last row makes moveToPosition fail, for example position 4 when only
        // 4 favorites remain. The cursor is then closed and nothing is opened.
        if (!cursor.moveToPosition(position)) {
            cursor.close();
            return;
        }
        // The column names "urls" and "domains" must match the table's schema, or getColumnIndex
        // yields -1 and the read fails.
        String url = cursor.getString(cursor.getColumnIndex("urls"));
        String domain = cursor.getString(cursor.getColumnIndex("domains"));
        cursor.close();
        Intent intent = new Intent(FavoriteActivity.this, WebViewActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("domain", domain);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);


        bannerAd = findViewById(R.id.adview_fav_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);


        RecyclerView recyclerView = findViewById(R.id.rw_favorite);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FavoritesDbHelper dbHelper = new FavoritesDbHelper(this);
        database = dbHelper.getWritableDatabase();

        Cursor cursor = queryFavorites();
        adapter = new FavoriteAdapter(this, cursor, this);
        recyclerView.setAdapter(adapter);

        // swiping an item right deletes the favorite whose id is stored in the item view's tag
        new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // FavoriteAdapter stores the row's _id as an Integer tag, widened here.
                        long id = (int) viewHolder.itemView.getTag();
                        deleteFavorite(id);
                        // A new cursor is built after the delete so the swiped row is gone from
                        // the list.
                        adapter.swapCursor(queryFavorites());
                    }
                }
        ).attachToRecyclerView(recyclerView);

        emptyText = findViewById(R.id.tv_addFavorite_text);
        // This check uses only the initial query's cursor, so the text reflects the count at
        // creation.
        if (cursor.getCount() == 0) {
            emptyText.setText(getString(R.string.your_fav_is_empy));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, queryFavorites and deleteFavorite can no longer run against the closed
        // handle.
        database.close();
    }
}
