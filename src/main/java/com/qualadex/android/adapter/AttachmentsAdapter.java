/*
 * Shows a list of attachments in a RecyclerView, with section header rows mixed in among
 * attachment rows. Callers pass a flat list of AttachmentHolder entries to updateData; an entry
 * with an attachment becomes an item row and one without becomes a header showing its purchase
 * order's name. Binding an item row hands the description, preview, metadata and bookmark drawing
 * to UiHelper. Clicking an owned item starts media playback over every owned attachment in the
 * list. Clicking an unowned item opens the upgrade screen for its purchase order instead.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * View type codes returned by getItemViewType and used to pick a layout in onCreateViewHolder.
    */
   private final static int TYPE_ITEM = 0;
   private final static int TYPE_SECTION = 1;

   private final Context mContext;
   private final LayoutInflater mLayoutInflater;
   private final NavigationItemAsset mNavigationItemAsset;
   /**
    * Flat list with one entry per row, headers and items together in display order; it starts
    * empty, so the list shows nothing until updateData is called.
    */
   private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

   public AttachmentsAdapter(@NonNull Context context,
                             @NonNull NavigationItemAsset navigationItemAsset) {
      Debug.v();
      mContext = context;
      mNavigationItemAsset = navigationItemAsset;
      mLayoutInflater = LayoutInflater.from(mContext);
   }

   @Override
   public int getItemCount() {
      return mAttachmentHolders.size();
   }

   @Override
   public int getItemViewType(int position) {
      int type;
      // The row type comes only from whether attachmentAsset is set. For example, entries [header
      // for order A, owned item, locked item] give types 1, 0, 0.
      AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
      if (attachmentHolder.attachmentAsset != null) {
         type = TYPE_ITEM;
      } else {
         type = TYPE_SECTION;
      }
      return type;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      // The holder's own view type is used here, which matches the type getItemViewType reported
      // for this position when the holder was created.
      final AttachmentHolder attachmentHolder = mAttachmentHolders.get(i);
      switch (viewHolder.getItemViewType()) {
         case TYPE_ITEM:
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            // Set the attachment description.
            UiHelper.addAssetDescription(attachmentHolder.attachmentAsset, itemViewHolder.mediaTitle, null);

            // Set the preview image when possible.
            UiHelper.displayAttachmentPreviewImage(mContext, itemViewHolder.mediaThumbnail, attachmentHolder.attachmentAsset, 0);

            // Set the meta data text & icons when possible.
            UiHelper.renderAttachmentMetaDataListUI(mContext, attachmentHolder.attachmentAsset, itemViewHolder.progressBar, itemViewHolder.mediaLength, itemViewHolder.mediaPlay);

            // Set the bookmark icon when possible.
            UiHelper.renderAttachmentBookmark(mContext, itemViewHolder.bookmarkHolder, itemViewHolder.bookmarkImage, attachmentHolder.attachmentAsset, mNavigationItemAsset);

            // Determine what action to make when the user clicks the row.
            itemViewHolder.itemView.setOnClickListener(v -> {
               Debug.v();
               // Rows whose attachment has no URL ignore the click entirely.
               if (attachmentHolder.attachmentAsset.getUrl() != null) {
                  // Owned rows play media; other rows open the upgrade screen, passing the
                  // purchase order and the attachment id as a string.
                  if (attachmentHolder.owned) {

                     // Compile the list of owned attachments.
                     ArrayList<AttachmentAsset> attachmentList = new ArrayList<>();

                     // The playlist is built when the click happens, from whatever list the
                     // adapter holds at that moment. Only entries whose owned flag is true are
                     // added, so header entries left at the boolean default of false are skipped.
                     for (AttachmentHolder attachmentHolderItem : mAttachmentHolders) {
                        if (attachmentHolderItem.owned) {
                           attachmentList.add(attachmentHolderItem.attachmentAsset);
                        }
                     }

                     // Start the media if the user has access.
                     MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachmentList);
                  } else {
                     // Present the upgrade screen if the item is locked from the current user.
                     FragmentFactory.showUpgradeScreen(mContext, attachmentHolder.purchaseOrderAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment), String.valueOf(attachmentHolder.attachmentAsset.getId()), null);
                  }
               }
            });

            // When the user doesn't have access add the lock icon.
            if (!attachmentHolder.owned) {
               // Locked rows reuse the play icon slot to show a lock, which the holder hides when
               // it is created.
               itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
               itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
               itemViewHolder.mediaPlay.setContentDescription("icon_lock");
            }

            break;
         case TYPE_SECTION:
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // Header rows show only the name of their purchase order, so header entries must carry
            // a non-null purchaseOrderAsset.
            headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
            break;
      }
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      switch (viewType) {
         case TYPE_ITEM:
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));
         case TYPE_SECTION:
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
         default:
            // For an unknown view type, an empty placeholder holder is returned, so this method
            // never returns null.
            return new RecyclerView.ViewHolder(new View(mContext)) {
            };
      }
   }

   public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
      Debug.v("size: %d", attachmentHolders.size());

      // Stores the caller's list itself rather than a copy, then redraws every row.
      mAttachmentHolders = attachmentHolders;
      notifyDataSetChanged();
   }

   /**
    * Holder for section header rows, which hold a single text view.
    */
   private static class HeaderViewHolder extends RecyclerView.ViewHolder {
      TextView textView;

      HeaderViewHolder(View view) {
         super(view);
         textView = view.findViewById(R.id.section);
      }
   }

   private static class ItemViewHolder extends RecyclerView.ViewHolder {
      ImageView arrow;
      ImageView mediaPlay;
      ImageView bookmarkImage;
      ImageView mediaThumbnail;

      ProgressBar progressBar;

      TextView mediaTitle;
      TextView mediaLength;

      View bookmarkHolder;

      /**
       * Play icon, length and arrow start hidden. Binding and the UiHelper calls decide whether to
       * show them for each row.
       */
      ItemViewHolder(View view) {
         super(view);
         mediaTitle = view.findViewById(R.id.media_title);
         mediaThumbnail = view.findViewById(R.id.media_thumbnail);

         progressBar = view.findViewById(R.id.progress_bar);

         mediaPlay = view.findViewById(R.id.media_play);
         mediaPlay.setVisibility(View.GONE);

         mediaLength = view.findViewById(R.id.media_length);
         mediaLength.setVisibility(View.GONE);

         arrow = view.findViewById(R.id.arrow);
         arrow.setVisibility(View.GONE);

         bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
         bookmarkImage = itemView.findViewById(R.id.image_bookmark);
      }
   }

   /**
    * One row's data. A null attachmentAsset marks a header row; for an item row,
    * purchaseOrderAsset is the order used for the upgrade screen.
    */
   public static class AttachmentHolder {
      public AttachmentAsset attachmentAsset;
      public PurchaseOrderAsset purchaseOrderAsset;
      public boolean owned;
   }
}
