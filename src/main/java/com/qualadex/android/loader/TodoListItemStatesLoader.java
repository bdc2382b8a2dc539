/*
 * Loads the active item states of one to-do list, generating them first. The list is looked up by
 * id or by type depending on which constructor built the loader. Each start forces a new load, and
 * null is returned when no list matches.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemState;

import java.util.ArrayList;

public class TodoListItemStatesLoader extends AsyncTaskLoader<ArrayList<TodoListItemState>> {

	/**
	 * Stays 0 when the type constructor is used, and mTodoListType stays null when the id
	 * constructor is used.
	 */
	private int mTodoListId;
	private String mTodoListType;
	private final boolean bLoadAttachment;

	public TodoListItemStatesLoader(@NonNull Context context, String todoListType, boolean loadAttachment) {
		super(context);
		mTodoListType = todoListType;
		bLoadAttachment = loadAttachment;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Nullable
	@Override
	public ArrayList<TodoListItemState> loadInBackground() {
		final Context context = getContext();
		// Tries the id first. If nothing matches, for example the id is 0 from the type
		// constructor, it falls back to the type.
		TodoListAsset todoList = AssetHelper.loadTodoListAsset(context, mTodoListId);
		if (todoList == null) {
			todoList = AssetHelper.loadTodoListAsset(context, mTodoListType);
		}
		if (todoList != null) {
			// Generate and populate the todo list item states for this todo list asset
			TodoListHelper.generateTodoList(context, todoList, false);
			return AssetHelper.loadActiveTodoListItemStatesForListId(context, todoList, true, true, bLoadAttachment);
		}
		// Null when neither the id nor the type finds a list, so callers must handle an empty
		// result.
		return null;
	}

	public TodoListItemStatesLoader(@NonNull Context context, int todoListId, boolean loadAttachment) {
		super(context);
		mTodoListId = todoListId;
		bLoadAttachment = loadAttachment;
	}
}
