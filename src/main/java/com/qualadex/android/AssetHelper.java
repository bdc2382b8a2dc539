package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AssetHelper {

	public static int countAllFlashcardStates(@NonNull final Context context) {
		int count = 0;

		Uri flashcardStateDir = DatabaseContract.FlashcardStates.CONTENT_URI;

		String[] projection = {
			"count(*) AS count"
		};

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
			flashcardStateDir,
			projection,
			null,
			null,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		return count;
	}

	@Nullable
	public static BookmarkState createBookmarkState(@NonNull final Syncable bookmarkableAsset, @Nullable final Syncable contextAsset, final boolean synced) {
		BookmarkState bookmarkState = null;

		AssetType bookmarkableAssetType = bookmarkableAsset.getClass().getAnnotation(AssetType.class);

		if (bookmarkableAssetType != null) {
			// If we couldn't determine the bookmarkable asset type, we can't bookmark it.
			String bookmarkableType = bookmarkableAssetType.type();
			int bookmarkableId = bookmarkableAsset.getId();
			String contextType = null;
			int contextId = 0;

			if (contextAsset != null) {
				// The context is only stored when the contextAsset type can be determined.
				AssetType contextAssetType = contextAsset.getClass().getAnnotation(AssetType.class);

				if (contextAssetType != null) {
					contextType = contextAssetType.type();
					contextId = contextAsset.getId();
				}
			}

			bookmarkState = new BookmarkState(bookmarkableId, bookmarkableType, contextId, contextType, synced);
			Debug.v("bookmarkState: %s", bookmarkState);
		}

		return bookmarkState;
	}

	public static CategoryState createCategoryState(@NonNull final Context context, final int categoryId, boolean resetState) {
		Debug.v();

		CategoryState categoryState = null;

		categoryState = new CategoryState();
		categoryState.setCategoryId(categoryId);

		resetCategoryState(context, categoryState, resetState);

		return categoryState;
	}

	@Nullable
	private static DeckAsset createDeckAsset(@NonNull final Cursor cursor) {
		DeckAsset deckAsset = null;

		deckAsset = new DeckAsset(cursor);

		final String deckType = deckAsset.getDeckType();
		Debug.v("deckType: %s", deckType);

		switch (deckType) {
			case "Articles":
			case "Episodes":
			case "Duration":
			case "Standard": {
				// Supported deck types are kept.
			} break;
			default: {
				deckAsset = null;
			}
		}

		return deckAsset;
	}

	@Nullable
	public static NoteState createNoteState(@NonNull final Syncable annotatableAsset, @Nullable final Syncable contextAsset, String noteText) {
		NoteState noteState = null;

		AssetType annotatableAssetType = annotatableAsset.getClass().getAnnotation(AssetType.class);

		if (annotatableAssetType != null) {
			// If we couldn't determine the annotatable asset type, we can't create a note for it.
			String annotatableType = annotatableAssetType.type();
			int annotatableId = annotatableAsset.getId();
			String contextType = null;
			int contextId = 0;

			if (contextAsset != null) {
				// The context is only stored when the contextAsset type can be determined.
				AssetType contextAssetType = contextAsset.getClass().getAnnotation(AssetType.class);

				if (contextAssetType != null) {
					contextType = contextAssetType.type();
					contextId = contextAsset.getId();
				}
			}

			long now = System.currentTimeMillis();

			noteState = new NoteState(annotatableId, annotatableType, contextId, contextType, noteText, now, now, false);
			Debug.v("noteState: %s", noteState);
		}

		return noteState;
	}

	public static boolean flashcardHasState(@NonNull final Context context, int cardId, int userId) {
		boolean flashcardHasState = false;

		Uri databaseUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(cardId), String.valueOf(userId));

		String[] projection = {
			"count(*) AS count"
		};

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
			databaseUri,
			projection,
			null, null, null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);

				flashcardHasState = (count > 0);
			}
			cursor.close();
		}

		return flashcardHasState;
	}

	public static int getLongestStreak(@NonNull final Context context, @Nullable UserAsset userAsset) {
		int longestStreak = 0;

		ContentResolver contentResolver = context.getContentResolver();

		UserState userState = null;

		Uri userStateDirUri = DatabaseContract.UserStates.CONTENT_URI;

		// When userAsset is not passed in, no user override is added to the uri.
		if (userAsset != null) {
			userStateDirUri = DatabaseContractHelper.addOverrideUserId(userStateDirUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(
			userStateDirUri,
			null,
			null,
			null,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userState = new UserState(cursor);
			}

			cursor.close();
		}

		if (userState != null) {
			longestStreak = userState.getLongestStreak();
		}

		Debug.v(longestStreak);

		return longestStreak;
	}

	public static void incrementQuestionsAnsweredCountState(@NonNull final ContentResolver contentResolver, @NonNull final Calendar date) {
		Uri uri = DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(date);

		contentResolver.insert(uri, null);
	}

	public static ArrayList<TodoListItemState> loadActiveTodoListItemStatesForListId(@NonNull final Context context, @NonNull final TodoListAsset todoListAsset, final boolean activeOnly, final boolean sort, boolean loadRandomAttachment) {
		ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();

		Uri databaseUri = DatabaseContract.TodoListItemStates.buildTodoListItemStatesActive(activeOnly);

		String[] projection;
		if (sort) {
			projection = TodoListItemState.PROJECTION_JOIN_TODO_LIST_ITEMS;
		} else {
			projection = TodoListItemState.PROJECTION;
		}

		String selection = "todo_list_items.todo_list_id=?";
		String[] selectionArgs = {
			String.valueOf(todoListAsset.getId())
		};

		String sortOrder = null;
		if (sort) {
			sortOrder = "todo_list_items.sort_order";
		}

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
			databaseUri,
			projection,
			selection,
			selectionArgs,
			sortOrder
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				TodoListItemState todoListItemState = new TodoListItemState(cursor);

				TodoListItemAsset todoListItemAsset = todoListItemState.getTodoListItemAsset();

				if (loadRandomAttachment && todoListItemAsset != null) {
					ArrayList<Integer> attachmentIds = todoListItemAsset.getAttachmentIds();

					if (attachmentIds.size() > 0) {
						// If there are multiple attachments, pick a random one.
						int attachmentId = attachmentIds.get((int)(Math.random() * attachmentIds.size()));
						AttachmentAsset attachmentAsset = loadAttachment(context, attachmentId);
						todoListItemState.setAttachmentAsset(attachmentAsset);
					}

					if ("attachment".equals(todoListItemAsset.getNavigationDestination())) {
						AttachmentAsset attachmentAsset = loadAttachment(context, todoListItemAsset.getAssetId());
						if (attachmentAsset != null && MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset.getContentContentType())) {
							todoListItemAsset.setDuration(attachmentAsset.getDuration());
						}
					}
				}

				todoListItemStates.add(todoListItemState);
			}

			cursor.close();
		}

		return todoListItemStates;
	}

	public static ArrayList<TodoListItemState> loadActiveTodoListItemStatesForTodoItemType(@NonNull final Context context, final String todoItemType, @Nullable final String navigationDestination, final int assetId) {
		ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();

		String selection = "todo_list_items.todo_item_type=?";
		ArrayList<String> selectionArgs = new ArrayList<>(ImmutableList.of(
			todoItemType
		));

		if (!TextUtils.isEmpty(navigationDestination)) {
			selection += " AND todo_list_items.navigation_destination=?";
			selectionArgs.add(navigationDestination);
		}

		if (assetId != 0) {
			selection += " AND todo_list_items.asset_id=?";
			selectionArgs.add(String.valueOf(assetId));
		}

		Uri databaseUri = DatabaseContract.TodoListItemStates.buildTodoListItemStatesActive(false);

		String[] projection = TodoListItemState.PROJECTION_JOIN_TODO_LIST_ITEMS;

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
			databaseUri,
			projection,
			selection,
			selectionArgs.toArray(new String[0]),
			null
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				TodoListItemState todoListItemState = new TodoListItemState(cursor);

				todoListItemStates.add(todoListItemState);
			}

			cursor.close();
		}

		return todoListItemStates;
	}

	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull final ContentResolver contentResolver, @Nullable final String activeUserCanPurchaseAsId) {
		return loadAllPurchaseOrders(contentResolver, activeUserCanPurchaseAsId, false, false);
	}

	@Nullable
	public static AnnotationAsset loadAnnotation(@NonNull final ContentResolver contentResolver, final int annotationId) {
		AnnotationAsset annotationAsset = null;

		Uri databaseUri = DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(annotationId));

		Cursor cursor = contentResolver.query(
			databaseUri,
			null,
			null,
			null,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				annotationAsset = new AnnotationAsset(cursor);
			}
			cursor.close();
		}

		return annotationAsset;
	}

	private static void loadAnswerIds(@NonNull final ContentResolver contentResolver, @NonNull final FlashcardState flashcardState) {
		loadAnswerIds(contentResolver, null, flashcardState);
	}

	public static ArrayList<AnswerAsset> loadAnswers(@NonNull final ContentResolver contentResolver, @NonNull final String flashcardId) {
		ArrayList<AnswerAsset> answerAssets = new ArrayList<>();

		Cursor cursor = contentResolver.query(
			DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId),
			null,
			null,
			null,
			"sort_order, RANDOM()"
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AnswerAsset answerAsset = new AnswerAsset(cursor);

					answerAssets.add(answerAsset);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return answerAssets;
	}

	@Nullable
	public static AppAsset loadAppAsset(@NonNull final ContentResolver contentResolver, final int appId) {
		AppAsset appAssets = null;

		Uri appDir = DatabaseContract.App.CONTENT_URI;

		String selection = "app.id=?";
		String[] selectionArgs = {
			String.valueOf(appId)
		};

		Cursor cursor = contentResolver.query(
			appDir,
			AppAsset.PROJECTION,
			selection,
			selectionArgs,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				appAssets = new AppAsset(cursor);
			}
			cursor.close();
		}

		return appAssets;
	}

	@Nullable
	public static AppDashboardAsset loadAppDashboardAsset(@NonNull final Context context, final int appDashboardId) {
		AppDashboardAsset appDashboardAsset = null;

		Uri databaseUri = DatabaseContract.AppDashboards.buildAppDashboardUri(String.valueOf(appDashboardId));

		String[] projection = null;

		String selection = null;
		String[] selectionArgs = null;

		String sortOrder = null;

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
			databaseUri,
			projection,
			selection,
			selectionArgs,
			sortOrder
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				appDashboardAsset = new AppDashboardAsset(cursor);
			}

			cursor.close();
		}

		return appDashboardAsset;
	}

	@Nullable
	private static AssetAssociable loadAssetAssociable(@NonNull final Context context, final int assetId, @Nullable final String assetType, @Nullable final String assetAssociationButtonText) {
		AssetAssociable assetAssociable = null;

		Uri databaseUri;

		String[] projection;

		String selection = null;
		String[] selectionArgs = null;

		String sortOrder = null;

		if (assetId > 0 && assetType != null) {
			switch (assetType) {
				case "Attachment": {
					databaseUri = DatabaseContract.ProductAssociations.buildAttachmentIdUri(String.valueOf(assetId));
					projection = AttachmentAsset.PROJECTION;
				} break;
				case "Topic": {
					databaseUri = DatabaseContract.ProductAssociations.buildTopicIdUri(String.valueOf(assetId));
					projection = TopicAsset.PROJECTION;
				} break;
				case "V3Flashcard": {
					databaseUri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(assetId));
					projection = FlashcardAsset.PROJECTION;
				} break;
				default: {
					return null;
				}
			}

			ContentResolver contentResolver = context.getContentResolver();

			Cursor cursor = contentResolver.query(
				databaseUri,
				projection,
				selection,
				selectionArgs,
				sortOrder
			);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					switch (assetType) {
						case "Attachment": {
							assetAssociable = new AttachmentAsset(cursor);
						} break;
						case "Topic": {
							assetAssociable = new TopicAsset(cursor);
						} break;
						case "V3Flashcard": {
							assetAssociable = new FlashcardAsset(cursor);
						} break;
						default: {
							// Nothing to do!
						}
					}
				}
				cursor.close();
			}
		}

		if (assetAssociable != null) {
			assetAssociable.setAssetAssociationButtonText(assetAssociationButtonText);
		}

		return assetAssociable;
	}

	public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull final ContentResolver contentResolver, @NonNull final UserAsset userAsset, final boolean unsyncedOnly) {
		ArrayList<AssetAssociationState> assetAssociationStates = new ArrayList<>();

		Uri assetAssociationStateDir = DatabaseContract.AssetAssociationStates.CONTENT_URI;

		String selection = null;
		String[] selectionArgs = null;

		if (unsyncedOnly) {
			selection = "asset_association_states.synced=?";
			selectionArgs = new String[] {
				"0"
			};
		}

		assetAssociationStateDir = DatabaseContractHelper.addOverrideUserId(assetAssociationStateDir, String.valueOf(userAsset.getId()));

		Cursor cursor = contentResolver.query(
			assetAssociationStateDir,
			null,
			selection,
			selectionArgs,
			null
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AssetAssociationState assetAssociationState = new AssetAssociationState(cursor);

				assetAssociationStates.add(assetAssociationState);
			}

			cursor.close();
		}

		return assetAssociationStates;
	}

	public static HashMap<Integer, AssetAssociation> loadAssetAssociationsForFlashcardGroupings(@NonNull final Context context) {
		HashMap<Integer, AssetAssociation> sortedAssetAssociations = new HashMap<>();

		Uri databaseUri = DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationTypeFlashcardUri();
		String[] projection = AssetAssociation.PROJECTION_SORT_GROUPINGS;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		Cursor cursor = context.getContentResolver().query(
			databaseUri,
			projection,
			selection,
			selectionArgs,
			sortOrder
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AssetAssociation assetAssociation = new AssetAssociation(cursor);

				sortedAssetAssociations.put(assetAssociation.getAssetBId(), assetAssociation);
			}

			cursor.close();
		}

		return sortedAssetAssociations;
	}

	@NonNull
	public static ArrayList<Integer> loadAssetCategoryIdsForCategoryTypeRecursive(@NonNull final ContentResolver contentResolver, final int categoryId, String categoryType) {
		ArrayList<Integer> assetCategoryIds = new ArrayList<>();

		Uri categoryAssetDir = DatabaseContract.Categories.buildCategoryTypeRecursiveAssetsUri(String.valueOf(categoryId), categoryType);

		Cursor cursor = contentResolver.query(
			categoryAssetDir,
			null,
			null,
			null,
			null
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int assetCategoryId = cursor.getInt(0);

				assetCategoryIds.add(assetCategoryId);
			}

			cursor.close();
		}

		return assetCategoryIds;
	}

	@NonNull
	public static ArrayList<GroupingAsset> loadAssetTrayTabs(@NonNull final Context context, final int groupingActivityId) {
		ArrayList<GroupingAsset> groupingAssets = new ArrayList<>();

		Uri databaseUri = DatabaseContract.AssetAssociations.buildTypeGroupingGroupingUri(String.valueOf(groupingActivityId));
		String[] projection = GroupingAsset.PROJECTION_ASSET_ASSOCIATION;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "asset_associations.sort_order";

		Cursor cursor = context.getContentResolver().query(
			databaseUri,
			projection,
			selection,
			selectionArgs,
			sortOrder
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				GroupingAsset groupingAsset = new GroupingAsset(cursor);

				groupingAssets.add(groupingAsset);
			}

			cursor.close();
		}

		return groupingAssets;
	}

	@Nullable
	public static AttachmentAsset loadAttachment(@NonNull final Context context, final int attachmentId) {
		AttachmentAsset attachmentAsset = null;

		Uri databaseUri = DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId));

		Cursor cursor = context.getContentResolver().query(
			databaseUri,
			AttachmentAsset.PROJECTION_WITH_STATE,
			null,
			null,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				attachmentAsset = new AttachmentAsset(cursor);
			}
			cursor.close();
		}

		return attachmentAsset;
	}

	public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull final ContentResolver contentResolver, @NonNull final UserAsset userAsset, final boolean unsyncedOnly) {
		ArrayList<AttachmentState> attachmentStates = new ArrayList<>();

		Uri attachmentStateDir = DatabaseContract.AttachmentStates.CONTENT_URI;

		String selection = null;
		String[] selectionArgs = null;

		if (unsyncedOnly) {
			selection = "attachment_states.synced=?";
			selectionArgs = new String[] {
				"0"
			};
		}

		attachmentStateDir = DatabaseContractHelper.addOverrideUserId(attachmentStateDir, String.valueOf(userAsset.getId()));

		Cursor cursor = contentResolver.query(
			attachmentStateDir,
			null,
			selection,
			selectionArgs,
			null
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AttachmentState attachmentState = new AttachmentState(cursor);

				attachmentStates.add(attachmentState);
			}

			cursor.close();
		}

		return attachmentStates;
	}

	@NonNull
	public static ArrayList<AttachmentAsset> loadAttachments(@NonNull final ContentResolver contentResolver) {
		ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

		Cursor cursor = contentResolver.query(
			DatabaseContract.Attachments.CONTENT_URI,
			AttachmentAsset.PROJECTION,
			null,
			null,
			null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);

					attachmentAssets.add(attachmentAsset);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return attachmentAssets;
	}

	@NonNull
	public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull final Context context, final int categoryTypeId) {
		ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

		Uri databaseUri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId));

		UserAsset activeUserAsset = UserHelper.getActiveUser(context);
		String[] projection = AttachmentAsset.getProjectionWithStateAndCategory(activeUserAsset);

		String sortOrder = "product_associations.sort_order, attachments.name COLLATE NOCASE";

		Cursor cursor = context.getContentResolver().query(
			databaseUri,
			projection,
			null,
			null,
			sortOrder
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);

				// Inspect media type and set our AV resource type and id.
				if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
					HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
					sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryTypeId));
					sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category_type));
				}

				attachmentAssets.add(attachmentAsset);
			}

			cursor.close();
		}

		return attachmentAssets;
	}

	@Nullable
	public static BookmarkState loadBookmarkState(@NonNull final Context context, @NonNull final Syncable bookmarkableAsset, @Nullable final Syncable contextAsset) {
		BookmarkState bookmarkState = null;

		Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);

		bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, true);

		if (bookmarkState != null) {
			Uri databaseUri = bookmarkState.getDatabaseUri();

			String[] projection = BookmarkState.PROJECTION;

			final String selection = "bookmarkable_id = " + bookmarkState.getBookmarkableId()
				+ " AND bookmarkable_type="
				+ (bookmarkState.getBookmarkableType() == null ? "''" : "'" + bookmarkState.getBookmarkableType() + "'")
				+ " AND context_id = " + bookmarkState.getContextId()
				+ " AND context_type="
				+ (bookmarkState.getContextType() != null ? "'" + bookmarkState.getContextType() + "'" : "''");

			String[] selectionArgs = null;

			String sortOrder = null;

			Debug.v("selection: %s", selection);

			ContentResolver contentResolver = context.getContentResolver();

			Cursor cursor = contentResolver.query(databaseUri, projection, selection, selectionArgs, sortOrder);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					bookmarkState = new BookmarkState(cursor);
				}

				cursor.close();
			}
		}

		return bookmarkState;
	}

	public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull final ContentResolver contentResolver, @NonNull final UserAsset userAsset, final boolean unsyncedOnly) {
		ArrayList<BookmarkState> bookmarkStates = new ArrayList<>();

		Uri bookmarkDir = DatabaseContract.Bookmarks.CONTENT_URI;

		String selection = null;
		String[] selectionArgs = null;

		if (unsyncedOnly) {
			selection = "bookmarks.synced=?";
			selectionArgs = new String[] {
				"0"
			};
		}

		bookmarkDir = DatabaseContractHelper.addOverrideUserId(bookmarkDir, String.valueOf(userAsset.getId()));

		Cursor cursor = contentResolver.query(
			bookmarkDir,
			null,
			selection,
			selectionArgs,
			null
		);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookmarkState bookmarkState = new BookmarkState(cursor);

				bookmarkStates.add(bookmarkState);
			}

			cursor.close();
		}

		return bookmarkStates;
	}

}
