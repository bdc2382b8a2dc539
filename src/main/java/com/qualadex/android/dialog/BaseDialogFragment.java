/*
 * Provides a frameless dialog fragment base that reads an optional navigation item from its
 * arguments in onCreate and reports dismissal to a single host listener. Callers or subclasses
 * call dismissWithResult to store a result and dismiss. The framework's onDismiss then passes that
 * stored result to the OnDismissListener, or does nothing if no listener was set. show(activity)
 * tags the fragment with the concrete class's simple name.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public abstract class BaseDialogFragment extends DialogFragment {

    protected static final String KEY_NAVIGATION_ITEM = "key_navigation_item";

    private OnDismissListener mOnDismissListener;
    /**
     * Held until dismissal and stays null unless dismissWithResult ran first, so a plain dismiss
     * reports null.
     */
    private Object mDismissResult;

    public interface OnDismissListener {
        void onDismiss(@Nullable Object result);
    }

    protected Context mContext;
    protected LoaderManager mLoaderManager;
    protected DialogInterface.OnClickListener mOnClickListener;

    protected View mDialogLayout;
    protected NavigationItemAsset mNavigationItemAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mContext = getActivity();
        mLoaderManager = LoaderManager.getInstance(this);

        // getStyle supplies the theme here. A subclass may call setStyle again after
        // super.onCreate to replace both the style and the theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle()); // no frame

        Bundle optionMenuBundle = getArguments();
        if (optionMenuBundle != null) {
            mNavigationItemAsset = optionMenuBundle.getParcelable(KEY_NAVIGATION_ITEM);
        }
    }

    /**
     * Package-private, so only classes in this package can override the theme passed to setStyle.
     */
    int getStyle() {
        return R.style.HLT_NoActionBar;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyHostOfDismissal();
    }

    public void setOnClickListener(@NonNull DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnDismissListener(@Nullable OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }

    protected void notifyHostOfDismissal() {
        Debug.v();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mDismissResult);
        }
    }

    public void show(@NonNull FragmentActivity activity) {
        // The tag is the concrete subclass name, for example CategoryCompletedTransitionFragment,
        // so every instance of one class uses the same tag.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void dismissWithResult(@Nullable Object result) {
        mDismissResult = result;
        // The state-loss variant lets this run even after the host has saved its state; onDismiss
        // then delivers mDismissResult.
        dismissAllowingStateLoss();
    }
}
