/*
 * Dialog fragment that shows an attachment's large image with a close button. It builds its
 * content in onCreateView into the base class's mDialogLayout instead of building an AlertDialog.
 * The attachment comes from the arguments set by newInstance.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

/**
 * Shows an image attachment full screen.
 */
public class ImagesDialogFragment extends BaseDialogFragment {
    private static final String ARGS_ATTACHMENT = "args_attachment";

    public static ImagesDialogFragment newInstance(@NonNull AttachmentAsset attachmentAsset) {
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ATTACHMENT, attachmentAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read back as the Parcelable stored by newInstance.
        AttachmentAsset attachmentAsset = requireArguments().getParcelable(ARGS_ATTACHMENT);
        Debug.v("attachment: %s", attachmentAsset);

        mDialogLayout = inflater.inflate(R.layout.dialog_images, container, false);
        // Picasso loads the image in the background, so the view is returned before the image
        // appears.
        Picasso.get().load(attachmentAsset.getLargeContentUrl()).into((ImageView) mDialogLayout.findViewById(R.id.image));
        // Allowing state loss keeps a close tap after the activity has saved its state from
        // throwing IllegalStateException.
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(view -> dismissAllowingStateLoss());
        return mDialogLayout;
    }
}
