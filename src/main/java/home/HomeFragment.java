/*
 * Builds the home tab's list from the item list MainActivity owns, a mix of Shop objects and
 * AdView banners. The fragment takes that list and lets MainActivity splice ad views into it in
 * place. It then attaches an adapter that picks a row type by whether each element is an AdView.
 * Only after the adapter is set does it ask MainActivity to start loading the banners. Tapping a
 * shop row starts WebViewActivity with the shop's link and name as extras.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almevia.dressy.MainActivity;
import com.almevia.dressy.R;
import com.almevia.dressy.WebViewActivity;
import com.google.android.gms.ads.AdView;

import java.util.List;

import data.Shop;

/**
 * The home tab: MainActivity's shops, with the banner ads that MainActivity puts between them.
 * Tapping a shop opens its page in WebViewActivity.
 */
public class HomeFragment extends Fragment {

    private static final int TYPE_SHOP = 0;
    private static final int TYPE_AD = 1;

    /**
     * Holds the list getItems returned; insertAds changes this very list in place, and the adapter
     * reads every position straight from it.
     */
    private List<Object> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView shopList = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        MainActivity activity = (MainActivity) requireActivity();
        items = activity.getItems();
        // Ads go in before the adapter is attached, so the first item count and the view types
        // already include them.
        activity.insertAds(items);
        shopList.setLayoutManager(new LinearLayoutManager(getContext()));
        shopList.setAdapter(new ItemAdapter());
        activity.loadBannerAds(items);
        return shopList;
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Anything that is not an AdView is taken for a shop and is cast to Shop when bound.
            return items.get(position) instanceof AdView ? TYPE_AD : TYPE_SHOP;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_AD) {
                FrameLayout adContainer = new FrameLayout(parent.getContext());
                adContainer.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around
                // the container.
                return new RecyclerView.ViewHolder(adContainer) { };
            }
            return new ShopViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shop, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (holder instanceof ShopViewHolder) {
                ((ShopViewHolder) holder).bind((Shop) item);
                return;
            }
            AdView adView = (AdView) item;
            // An AdView can have only one parent; when a recycled container or an earlier bind
            // left it attached elsewhere, addView would throw, so it is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            FrameLayout adContainer = (FrameLayout) holder.itemView;
            // Clears whatever banner the recycled container held before.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ShopViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logoView;
        private final TextView nameView;

        ShopViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.shop_logo);
            nameView = itemView.findViewById(R.id.shop_name);
        }

        void bind(final Shop shop) {
            logoView.setImageBitmap(shop.getLogo());
            nameView.setText(shop.getName());
            // The listener is replaced on every bind, so a recycled row opens the shop it now
            // shows rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", shop.getLink());
                    intent.putExtra("domain", shop.getName());
                    startActivity(intent);
                }
            });
        }
    }
}
