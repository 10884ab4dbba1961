package com.almevia.dressy;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.MalformedURLException;
import java.net.URL;

import data.FavoritesDbHelper;

/**
 * Binds rows of the favorites table from a cursor. The adapter owns that cursor and closes it when
 * swapped.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    Context context;
    Cursor cursor;
    String [] shopNames;
    TypedArray shopDrawables;
    private SQLiteDatabase mDb;
    private OnFavoriteClickListener listener;

    public interface OnFavoriteClickListener{
        void onItemClick(int position);
    }

    public FavoriteAdapter(Context context, Cursor cursor, OnFavoriteClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
        // shop_names and shop_drawables are parallel arrays: the name at index i must match the
        // drawable at index i.
        shopNames = context.getResources().getStringArray(R.array.shop_names);
        shopDrawables = this.context.getResources().obtainTypedArray(R.array.shop_drawables);


        //creating instance of the db to be able to delete a row by id
        FavoritesDbHelper dbHelper = new FavoritesDbHelper(context);
        // Separate writable handle used for deletes and the requery after them.
        mDb = dbHelper.getWritableDatabase();


    }



    private void deleteFavorite(int id) {
        // Deletes by the row's _id taken from the item tag, not by adapter position, which shifts
        // as rows are removed.
        mDb.delete("favorites",
                "_id=" + id, null);
    }


    //return a cursor from a query of Db
    private Cursor queryFavorites() {

        //Taking from db every favorite sorted by timestamp
        return mDb.query(
                "favorites",
                null,
                null,
                null,
                null,
                null,
                "timestamp"
        );
    }



    //Extracting domain alone from the url
    private String getDomain(URL thisURL) {
        return thisURL.getHost();
    }

    //Finding which shop icon fits current shop url
    private int findShopIcon(String urlDomain){

        // Stays 0 when no shop name occurs in the host.
        int resourceId = 0;

        // There is no break, so the last matching name wins. For example, names "ab" and "abc"
        // both match host "abc.example", and the icon at the later index is used.
        for (int i = 0; i < shopNames.length; i++) {
            //Checking if shop contains the domain in our shop names list
            if(urlDomain.toLowerCase().contains(shopNames[i].toLowerCase())){
                resourceId = shopDrawables.getResourceId(i, 0);
            }

        }

        return resourceId;
    }


    //This gets called when each new list item is constructed
    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_favorite_item,parent,false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        // Positions outside the cursor leave the holder unbound.
        if (!cursor.moveToPosition(position)) return;

        holder.domainView.setText(cursor.getString(cursor.getColumnIndex("domains")));
        String urlString = cursor.getString(cursor.getColumnIndex("urls"));
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));

        //Extracting the domain from current url
        URL url;
        try {
            url = new URL(urlString);
            String domain = getDomain(url);

            holder.storeIcon.setImageResource(findShopIcon(domain));


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //keep track of id for the button to delete from db
        holder.itemView.setTag(id);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Getting the id from the clicked favorite item
                int id = (int) holder.itemView.getTag();
                deleteFavorite(id);
                // Requeries after the delete. swapCursor closes the old cursor and rebinds the
                // whole list.
                swapCursor(queryFavorites());


            }
        });

    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }


    public void swapCursor(Cursor newCursor) {
        // The old cursor is closed before being replaced. A null new cursor skips the notify.
        if (cursor != null){
            cursor.close();
        }
        cursor = newCursor;
        if (cursor != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A replaced adapter binds no more rows, so its icons and database handle are released.
        shopDrawables.recycle();
        mDb.close();
    }


    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView domainView;
        ImageView storeIcon;
        Button deleteButton;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            domainView = itemView.findViewById(R.id.tv_show_favorite_rw_item);
            storeIcon = itemView.findViewById(R.id.store_icon);
            deleteButton = itemView.findViewById(R.id.img_delete_button);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener maps this position onto a fresh query in the same timestamp order.
            int position = getAdapterPosition();
            listener.onItemClick(position);

        }
    }


}
