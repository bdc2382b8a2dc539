/*
 * Base class for ViewPager2 adapters that show one fragment page per asset, held in a replaceable
 * list. A page's stable id is its asset's hashCode, and containsItem checks against the same
 * value, so the fragments FragmentStateAdapter keeps stay matched to their assets when setAssets
 * swaps the list. Tab title, drawable and custom view methods return empty defaults for subclasses
 * to override. hasNext and hasPrevious report whether a page lies on either side of a position.
 */
package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class BasePagerAdapter extends FragmentStateAdapter {

   protected NavigationItemAsset mNavigationItemAsset;
   /**
    * Starts empty, so the pager shows no pages until setAssets is called.
    */
   ArrayList<? extends Asset> mAssets = new ArrayList<Asset>();

   public BasePagerAdapter(@NonNull Fragment fragment,
                           @NonNull NavigationItemAsset navigationItemAsset) {
      super(fragment);
      mNavigationItemAsset = navigationItemAsset;
   }

   public BasePagerAdapter(@NonNull FragmentActivity fragmentActivity,
                           @NonNull NavigationItemAsset navigationItemAsset) {
      super(fragmentActivity);
      mNavigationItemAsset = navigationItemAsset;
   }

   /**
    * Determines whether or not an item is contained in this pager.
    *
    * @param itemID The ID for the item to check.
    * @return true if the id belongs to one of the assets.
    */
   @Override
   public boolean containsItem(long itemID) {
      // Checks the same hashCode value that getItemId returns, so an id counts as present only
      // while its asset is still in the list.
      for (Asset asset : mAssets) {
         if (asset.hashCode() == itemID) {
            return true;
         }
      }
      return false;
   }

   @NonNull
   public ArrayList<? extends Asset> getAssets() {
      return mAssets;
   }

   @Override
   public int getItemCount() {
      return mAssets.size();
   }

   @Override
   public long getItemId(int position) {
      return mAssets.get(position).hashCode();
   }

   @Nullable
   public String getTabTitle(int index, boolean extra) {
      return null;
   }

   @Nullable
   public Drawable getTabDrawable(int index, boolean extra) {
      return null;
   }

   /**
    * 0 means no custom tab layout.
    */
   public int getTabCustomView() {
      return 0;
   }

   public boolean hasNext(int position) {
      Debug.v();
      // For example, with 3 pages, position 1 gives true and position 2 gives false.
      return (((position + 1) < getItemCount()));
   }

   public boolean hasPrevious(int position) {
      Debug.v();
      return (position > 0);
   }

   public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
      // Replaces the list reference and reloads every page; item ids are then checked again
      // through containsItem.
      mAssets = assets;
      notifyDataSetChanged();
   }
}
