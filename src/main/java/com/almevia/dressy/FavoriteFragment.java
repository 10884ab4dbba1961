package com.almevia.dressy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import data.FavoritesDbHelper;

/**
 * Lists saved favorites with a banner ad. Tapping one opens WebViewActivity with its url and
 * domain.
 */
public class FavoriteFragment extends Fragment implements FavoriteAdapter.OnFavoriteClickListener{


    private SQLiteDatabase database;
    private Cursor cursor;
    private Context context;
    private TextView emptyView;
    private AdView adView;
    private RecyclerView recyclerView;




    public FavoriteFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        FavoritesDbHelper dbHelper = new FavoritesDbHelper(context);
        database = dbHelper.getWritableDatabase();
        cursor = queryFavorites();
    }

    //Return the selected Url to the webViewActivity
    @Override
    public void onItemClick(int position) {
        // Same table and order as the adapter's cursor, so a position maps to the same row while
        // the table is unchanged.
        Cursor cursor = queryFavorites();
        if (!cursor.moveToPosition(position)) return;

        String url = cursor.getString(cursor.getColumnIndex("urls"));
        String domain = cursor.getString(cursor.getColumnIndex("domains"));
        cursor.close();

        //Intent with url that should open in web page
        Intent intentToStartWebView = new Intent(context, WebViewActivity.class);
        // These keys are the ones WebViewActivity reads.
        intentToStartWebView.putExtra("url", url);
        intentToStartWebView.putExtra("domain", domain);

        startActivity(intentToStartWebView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here as well as in onCreateView picks up rows added or deleted while this
        // fragment was not shown.
        updateFavoritesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        adView = view.findViewById(R.id.adview_fav_banner);
        //Getting ad request and showing the ad:
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        emptyView = view.findViewById(R.id.tv_yourFavIsEmpty);
        recyclerView = view.findViewById(R.id.rwFav);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        updateFavoritesList();

        return view;
    }


    //return a cursor from a query of Db
    private Cursor queryFavorites() {

        //Taking from db every favorite sorted by timestamp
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

    private void updateFavoritesList() {
        // The old adapter is replaced below, so its cursor is no longer read.
        if (cursor != null) cursor.close();
        cursor = queryFavorites();

        // The empty message shows for zero rows, but the list still gets an adapter over the empty
        // cursor.
        if (cursor.getCount() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Each update builds a new adapter over the new cursor. The adapter opens its own database
        // handle for deletes.
        // Replacing the old adapter releases that handle and its icons.
        FavoriteAdapter adapter = new FavoriteAdapter(context, cursor, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
