package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists progress categories: answered ones first, from strongest to weakest, then unanswered ones.
 * Rows with subcategories open a nested ProgressFragment.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {
    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView mCategoryName, mStrength, mPercentComplete;
        ImageView mMore;
        ProgressMeter mBar;

        private CategoryHolder(View itemView) {
            super(itemView);

            mCategoryName = itemView.findViewById(R.id.category);
            mStrength = itemView.findViewById(R.id.strength);
            mMore = itemView.findViewById(R.id.more);
            mBar = itemView.findViewById(R.id.bar);
            mPercentComplete = itemView.findViewById(R.id.lbl_percent_complete);
        }

        private void bind(int position) {
            Debug.v();
            //Grabs the category info for this position
            CategoryInfo info = mCategories.get(position);
            //When this category is clicked
            itemView.setEnabled(info.subcategoryInfos.size() > 0);
            itemView.setOnClickListener(view -> {
                if (info.subcategoryInfos.size() > 0) {
                    // Push new fragment view.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                    navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", info.getId());
                    FragmentFactory.commitFragment(mFragmentManager, ProgressFragment.newInstance(navigationItemAsset, info));
                }
            });

            //Sets category name
            mCategoryName.setText(info.getName());
            //Shows the more icon only if there are subcategories
            mMore.setVisibility(info.subcategoryInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            //Sets strength to its pre-determined label
            mStrength.setText(info.label);

            //Percentage of those answered correctly
            int percentageCorrect = Math.round((100f / (info.correct + info.incorrect)) * info.correct);
            // Example: 3 correct and 1 incorrect gives 100/4*3 = 75. With no answers, 100f/0 is
            // Infinity, times 0 is NaN, and Math.round(NaN) is 0, so unanswered rows show 0%.
            Debug.v("percentageCorrect: %d", percentageCorrect);

            //Sets percent complete
            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

            //Updates progress bar
            mBar.updateProgressBar(true,
                    info.unansweredTotal + info.red + info.yellow + info.green,
                    info.red, info.yellow, info.green);
        }
    }

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final LayoutInflater mLayoutInflater;
    /**
     * A final list, refilled in place by updateData.
     */
    private final ArrayList<CategoryInfo> mCategories = new ArrayList<>();
    private final NavigationItemAsset mNavigationItemAsset;

    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FragmentManager fragManager) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragmentManager = fragManager;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /*
    Takes categories and, skipping section entries, divides them into two separate groups,
    ones that were answered and ones that weren't, then sorts the answered ones by calculated "strength".
    Strength is the amount correct divided by (amount correct and amount incorrect).
    The strongest and weakest are then labeled.
    Afterwards, both groups are appended to mCategories and their UI is updated.
     */
    public void updateData(@NonNull ArrayList<CategoryInfo> info) {
        Debug.v();
        ArrayList<CategoryInfo> answered = new ArrayList<>();
        ArrayList<CategoryInfo> unanswered = new ArrayList<>();
        for (CategoryInfo category : info) {
            // Section entries are dropped and never shown.
            if (category instanceof CategoriesSection) continue;
            // A category counts as answered once it has any correct or incorrect answer.
            if (category.correct > 0 || category.incorrect > 0) answered.add(category);
            else unanswered.add(category);
        }

        // Uses the same percentage as the row, unrounded, compared in reverse so the highest comes
        // first. Answered categories have a nonzero total, so nothing divides by zero here.
        // List.sort is stable, so equal percentages keep their input order.
        answered.sort((one, two) -> {
            double oneCorrect = (100d / (one.correct + one.incorrect)) * one.correct, twoCorrect = (100d / (two.correct + two.incorrect)) * two.correct; //Percentage
            return Double.compare(twoCorrect, oneCorrect); //Descending
        });

        // Strongest is set after weakest, so a single answered category ends up labelled
        // strongest.
        if (answered.size() > 0) {
            //Sets last as weakest
            answered.get(answered.size() - 1).label = mContext.getResources().getString(R.string.weakest);
            //Sets first as strongest
            answered.get(0).label = mContext.getResources().getString(R.string.strongest);
        }

        // Answered categories come first, then unanswered ones in input order.
        mCategories.clear();
        mCategories.addAll(answered);
        mCategories.addAll(unanswered);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(mLayoutInflater.inflate(R.layout.progress_category_row, parent, false));
    }
}
