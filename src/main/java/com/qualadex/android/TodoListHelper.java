package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

/**
 * Builds the user's todo lists from their items and advances the items as the user does what they ask.
 * Dates are kept as yyyy-MM-dd strings; a state is active until its expiry date.
 */
public class TodoListHelper {

    /**
     * Pattern for expiry and completion dates; getFormattedDate and createState both format
     * through it, so all stored dates share one shape.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Expiry given to items whose expiresInDays is zero or negative.
     */
    private static final String NO_EXPIRY = "9999-12-31";

    @NonNull
    public static String getFormattedDate() {
        // Uses the current time in the device's default time zone.
        return DateFormatUtils.format(Calendar.getInstance(), DATE_FORMAT);
    }

    /**
     * Looks the list up by its type; when AssetHelper finds none, nothing is generated.
     */
    public static void generateTodoList(@NonNull Context context, @NonNull String todoListType, boolean initialExperience) {
        TodoListAsset todoList = AssetHelper.loadTodoListAsset(context, todoListType);
        if (todoList != null) {
            generateTodoList(context, todoList, initialExperience);
        }
    }

    /**
     * Fills the list up to its number of active items: the initial experience items in their order, otherwise items
     * picked at random by their probability.
     */
    public static void generateTodoList(@NonNull Context context, @NonNull TodoListAsset todoList, boolean initialExperience) {
        Debug.v("todoList: %s, initialExperience: %b", todoList.getId(), initialExperience);

        ArrayList<TodoListItemState> activeStates = AssetHelper.loadActiveTodoListItemStatesForListId(context, todoList, true, false, false);
        // Worked example: a maximum of 3 with 1 active state leaves 2 slots; a list already at or
        // over its maximum returns without loading candidates.
        int openSlots = todoList.getMaxActiveTodoListItems() - activeStates.size();
        if (openSlots <= 0) {
            return;
        }

        // Ids of items already in an active state, so no item gets a second active state.
        HashSet<Integer> activeItemIds = new HashSet<>();
        for (TodoListItemState state : activeStates) {
            activeItemIds.add(state.getTodoListItemId());
        }
        ArrayList<TodoListItemAsset> candidates = AssetHelper.loadTodoListItemAssets(context, todoList.getId(), initialExperience);
        candidates.removeIf(item -> activeItemIds.contains(item.getId()));

        Random random = new Random();
        // Stops when the slots are filled or the candidates run out, so a list can stay below its
        // maximum. Each pick is removed from the candidates, so one call never picks the same item
        // twice.
        while (openSlots > 0 && !candidates.isEmpty()) {
            // For the initial experience the first remaining candidate is taken, so items arrive
            // in the order AssetHelper returned them.
            TodoListItemAsset item = initialExperience ? candidates.get(0) : pickByProbability(candidates, random);
            candidates.remove(item);
            createState(context, item);
            openSlots--;
        }
    }

    /**
     * Weighted random pick over a non-empty list, which the caller's loop guarantees; negative
     * probabilities count as zero. Example: probabilities 1 and 3 give a total of 4, and nextInt
     * returns 0 to 3; 0 falls on the first item, 1 to 3 on the second.
     */
    @NonNull
    private static TodoListItemAsset pickByProbability(@NonNull ArrayList<TodoListItemAsset> candidates, @NonNull Random random) {
        int total = 0;
        for (TodoListItemAsset item : candidates) {
            total += Math.max(item.getProbability(), 0);
        }
        if (total > 0) {
            int value = random.nextInt(total);
            for (TodoListItemAsset item : candidates) {
                value -= Math.max(item.getProbability(), 0);
                if (value < 0) {
                    return item;
                }
            }
        }
        // Reached only when every probability is zero or less, because otherwise the subtraction
        // loop always drops below zero before it ends.
        return candidates.get(0);
    }

    /**
     * Builds a fresh state with progress 0 and an expiry of today plus expiresInDays (e.g. 7 days
     * from today), or NO_EXPIRY.
     */
    private static void createState(@NonNull Context context, @NonNull TodoListItemAsset item) {
        long now = System.currentTimeMillis();
        String expiresAt = NO_EXPIRY;
        if (item.getExpiresInDays() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, item.getExpiresInDays());
            expiresAt = DateFormatUtils.format(calendar, DATE_FORMAT);
        }

        TodoListItemState state = new TodoListItemState();
        state.setTodoListItemId(item.getId());
        state.setDisplayName(item.getDisplayName());
        state.setProgress(0);
        state.setExpiresAt(expiresAt);
        // An empty completedAt marks the state as open; the update method skips states whose
        // completedAt is set.
        state.setCompletedAt("");
        state.setCreatedAt(now);
        state.setUpdatedAt(now);
        state.setMobileCreatedAt(now);
        AssetHelper.saveState(context, state);
    }

    public static void updateTodoListItemStatesForTodoItemType(@NonNull Context context, @NonNull String todoItemType) {
        // No destination filter and asset id 0 are passed on to the loader.
        updateTodoListItemStatesForTodoItemType(context, todoItemType, null, 0);
    }

    /**
     * Advances the active items of the given type (and destination and asset, when given); an item is completed
     * once done as many times as its number asks.
     */
    public static void updateTodoListItemStatesForTodoItemType(@NonNull Context context, @NonNull String todoItemType,
                                                               @Nullable String navigationDestination, int assetId) {
        Debug.v("todoItemType: %s, destination: %s, assetId: %d", todoItemType, navigationDestination, assetId);

        for (TodoListItemState state : AssetHelper.loadActiveTodoListItemStatesForTodoItemType(context, todoItemType, navigationDestination, assetId)) {
            // States already completed are left untouched, so extra actions never push progress
            // past completion.
            if (!TextUtils.isEmpty(state.getCompletedAt())) {
                continue;
            }
            int progress = state.getProgress() + 1;
            state.setProgress(progress);
            state.setUpdatedAt(System.currentTimeMillis());
            TodoListItemAsset item = state.getTodoListItemAsset();
            // With num 3, the third call raises progress to 3 and completes the item; a state with
            // no item asset completes on its first update.
            if (item == null || progress >= item.getNum()) {
                state.setCompletedAt(getFormattedDate());
            }
            AssetHelper.saveState(context, state);
        }
    }

    /**
     * Opens the destination of a todo list item.
     */
    public static void startTodoListItem(@NonNull Activity activity, @NonNull TodoListItemAsset todoListItemAsset) {
        Debug.v("todoListItem: %s", todoListItemAsset.getId());
        // Items without a destination cannot be opened, so nothing happens.
        if (TextUtils.isEmpty(todoListItemAsset.getNavigationDestination())) {
            return;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(todoListItemAsset.getDisplayName());
        navigationItemAsset.setNavigationDestination(todoListItemAsset.getNavigationDestination());
        // The asset id is used as the resource id, or the category id when the asset id is 0.
        navigationItemAsset.setResourceId(todoListItemAsset.getAssetId() != 0 ? todoListItemAsset.getAssetId() : todoListItemAsset.getCategoryId());
        // The category id is also passed as an extra, whichever id became the resource id.
        navigationItemAsset.getExtraBundle().putInt("extra_flashcard_category_id", todoListItemAsset.getCategoryId());
        FragmentFactory.setFragment(activity, navigationItemAsset);
    }
}
