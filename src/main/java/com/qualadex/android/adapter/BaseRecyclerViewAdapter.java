package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses must add their holders to mWeakReferenceViewHolders for the web view cleanup to reach
 * them. Weak references keep this list from holding holders alive.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * A store of view holders. These are cleaned up and released once the RecyclerView
    * onDetachedFromRecyclerView callback is invoked.
    */
   ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

   /**
    * Destroy any instances of web view. Traverse through nested view
    * containers and cleanly destroy.
    *
    * @param view The current view to clean up.
    */
   private void cleanUpView(@NonNull View view) {
      Debug.v();

      // A ContentWebView is destroyed here and its children are not traversed further.
      if (view instanceof ContentWebView) {
         // Destroy the web view within the view holder.
         ContentWebView contentWebView = (ContentWebView) view;
         contentWebView.destroy();
      } else if (view instanceof ViewGroup) {
         // Call recursively any other ViewGroups.
         ViewGroup viewGroup = (ViewGroup) view;
         for (int i = 0; i < viewGroup.getChildCount(); i++) {
            cleanUpView(viewGroup.getChildAt(i));
         }
      }
   }

   /**
    * Clean up all content web views when the recycler view is detached.
    *
    * @param recyclerView RecyclerView container containing our list of items.
    */
   @Override
   public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
      Debug.v();

      // Destroy the content web views of the child views.
      Iterator<WeakReference<RecyclerView.ViewHolder>> iterator = mWeakReferenceViewHolders.iterator();
      while (iterator.hasNext()) {
         // The reference may already be cleared if the holder was collected. The entry is removed
         // either way, so the list is empty after detach.
         RecyclerView.ViewHolder viewHolder = iterator.next().get();
         if (viewHolder != null) {
            // Clean up any web views for destruction
            View itemView = viewHolder.itemView;
            cleanUpView(itemView);
         }

         // Remove the reference
         iterator.remove();
      }
      // Called after cleanup so the web views are destroyed before the base detach runs.
      super.onDetachedFromRecyclerView(recyclerView);
   }
}
