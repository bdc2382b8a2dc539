/*
 * Static data-access layer over the app's content provider. Nearly every method builds a
 * DatabaseContract URI, may add a user override through DatabaseContractHelper.addOverrideUserId,
 * queries or writes through a ContentResolver, turns rows into model objects through their Cursor
 * constructors and closes the cursor. A null or empty cursor is treated as no data: single-row
 * loaders then return null or a default object, list loaders return an empty collection and
 * counters return zero. Composite loaders chain the simple ones, so a flashcard pulls in answers,
 * state, tray groupings, attachments, exhibit topics, associations and a rating, and purchase
 * orders pull in id arrays. Writes either go straight to the provider through saveState or are
 * handed to AssetFactory.startStateTask, and the flashcard branch of saveState writes only when
 * the incoming state is newer than the stored one or carries a later reset.
 */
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
import com.qualadex.android.model.CardState;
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
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import java.util.HashSet;
import java.util.Iterator;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;
import org.apache.commons.lang3.ArrayUtils;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import android.content.ContentValues;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.BaseState;
import android.content.ContentProviderOperation;
import com.qualadex.android.model.CategoryStatus;

/**
 * Every member is static and the class holds no fields, so calls share nothing except the content
 * provider and the singletons that some methods fetch through getInstance.
 */
public class AssetHelper {

	/**
	 * Counts all flashcard state rows by asking the provider for one computed column, "count(*) AS
	 * count", and reading column 0 of the first row. No selection is applied, so every row visible
	 * under the flashcard-states URI is counted. The result is 0 when the cursor is null or has no
	 * row, so a provider that returns nothing and an empty table give the same answer.
	 */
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

		// The type string comes only from an @AssetType annotation on the object's class; it is
		// never derived from the class name, so an unannotated model class cannot be bookmarked.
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

			// The synced flag is stored exactly as passed in: loadBookmarkState passes true and
			// updateBookmarkState passes its remove flag.
			bookmarkState = new BookmarkState(bookmarkableId, bookmarkableType, contextId, contextType, synced);
			Debug.v("bookmarkState: %s", bookmarkState);
		}

		return bookmarkState;
	}

	/**
	 * Creates a fresh CategoryState for categoryId and resets it through
	 * resetCategoryState(Context, CategoryState, boolean), which sets the not-started status, a
	 * zero number, a zero longest streak and the current time. resetState becomes that method's
	 * startStateTask flag: true also hands the new state to AssetFactory to be saved, false leaves
	 * it in memory only. The result is never null.
	 */
	public static CategoryState createCategoryState(@NonNull final Context context, final int categoryId, boolean resetState) {
		Debug.v();

		CategoryState categoryState = null;

		categoryState = new CategoryState();
		categoryState.setCategoryId(categoryId);

		resetCategoryState(context, categoryState, resetState);

		return categoryState;
	}

	/**
	 * Wraps the row under the cursor in a DeckAsset and keeps it only when its deck type is one of
	 * the four names in the switch; any other type gives null, so loadDeckAsset returns null and
	 * loadDashboardWidgetsDecks drops the row. The cursor must already be positioned on a row when
	 * this is called.
	 */
	@Nullable
	private static DeckAsset createDeckAsset(@NonNull final Cursor cursor) {
		DeckAsset deckAsset = null;

		deckAsset = new DeckAsset(cursor);

		final String deckType = deckAsset.getDeckType();
		Debug.v("deckType: %s", deckType);

		// A switch on a String compares with equals, so matching is case-sensitive: a deck type of
		// "standard" is rejected while "Standard" is kept.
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

			// A single timestamp is read once and used for both time fields, so a new note starts
			// with identical created and updated times instead of two readings a few milliseconds
			// apart.
			long now = System.currentTimeMillis();

			noteState = new NoteState(annotatableId, annotatableType, contextId, contextType, noteText, now, now, false);
			Debug.v("noteState: %s", noteState);
		}

		return noteState;
	}

	/**
	 * Reports whether at least one flashcard state row exists under the URI built from cardId and
	 * userId, using a count(*) projection. Any count of 1 or more gives true; a null cursor, an
	 * empty cursor or a count of 0 gives false.
	 */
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

	/**
	 * Reads the longest streak from the first user-state row the provider returns. When userAsset
	 * is given its id is added to the URI as a user override; when it is null the URI is used as
	 * is. Only the first row is read, so with several rows the answer depends on the provider's
	 * row order. Returns 0 when there is no cursor or no row.
	 */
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

	/**
	 * Asks the provider to bump the answered-question count for one day. The date is encoded into
	 * the URI by buildIncrementDateCountUri and the insert carries null values, so everything
	 * about the change is decided from the URI; the returned URI is ignored.
	 */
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

		// The list id is bound as a selection argument rather than written into the SQL text.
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
						// The index is (int)(Math.random() * size); Math.random() is in [0, 1), so
						// the index is always between 0 and size - 1. With three ids a draw of 0.7
						// gives (int)2.1 = 2, the last id. A null result from loadAttachment is
						// still stored on the state.
						AttachmentAsset attachmentAsset = loadAttachment(context, attachmentId);
						todoListItemState.setAttachmentAsset(attachmentAsset);
					}

					// The constant-first equals needs no null check on the destination. Here the
					// attachment is looked up by the item's asset id, not by one of its attachment
					// ids, and only audio or video attachments copy their duration onto the item;
					// other media types leave the duration as it was.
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
		// ImmutableList.of seeds the first argument, and copying it into an ArrayList makes the
		// list mutable so the optional arguments below can be appended.
		ArrayList<String> selectionArgs = new ArrayList<>(ImmutableList.of(
			todoItemType
		));

		// TextUtils.isEmpty treats null and "" alike, so both leave the destination unfiltered; an
		// assetId of 0 likewise adds no asset clause.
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

	/**
	 * Shortcut to the four-argument loadAllPurchaseOrders: the type name filters only when
	 * non-empty, and neither category ids nor attachment ids are loaded for the returned orders.
	 */
	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull final ContentResolver contentResolver, @Nullable final String activeUserCanPurchaseAsId) {
		return loadAllPurchaseOrders(contentResolver, activeUserCanPurchaseAsId, false, false);
	}

	/**
	 * Loads one annotation through its item URI with the provider's default projection; null when
	 * the cursor is null or has no row.
	 */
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

	/**
	 * Private shortcut into the package-level loadAnswerIds with no user override, used by
	 * loadFlashcardStates.
	 */
	private static void loadAnswerIds(@NonNull final ContentResolver contentResolver, @NonNull final FlashcardState flashcardState) {
		loadAnswerIds(contentResolver, null, flashcardState);
	}

	/**
	 * Loads the answers of one flashcard ordered by sort_order with RANDOM() as the tie-breaker,
	 * so answers that share a sort_order come back shuffled on every call while different
	 * sort_order values keep their order. Example: sort orders 1, 2, 2 keep the first answer first
	 * and swap the other two at random. The id is a string because it goes straight into the URI.
	 */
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
			// The do/while after moveToFirst reads the first row before advancing, which visits
			// the same rows as a plain moveToNext loop; an empty cursor skips the block.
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

	/**
	 * Loads the app row whose app.id equals appId with AppAsset.PROJECTION; null when absent. Only
	 * the first matching row is used.
	 */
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

	/**
	 * Loads one app dashboard through its item URI; projection, selection and sort are all null,
	 * so the URI alone picks the row and the provider's default columns are returned. Null when
	 * absent.
	 */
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

	/**
	 * Resolves one association target into its model object. Only three type names are handled;
	 * each picks both a product-association URI and a projection, and any other type returns null
	 * before a query is made. An id of 0 or less or a null type also gives null. The row is built
	 * with the class matching the same type, and the button text is then copied onto it. Example:
	 * (15, "Topic", "Read more") reads the topic-id URI with TopicAsset.PROJECTION and returns a
	 * TopicAsset whose button text is "Read more".
	 */
	@Nullable
	private static AssetAssociable loadAssetAssociable(@NonNull final Context context, final int assetId, @Nullable final String assetType, @Nullable final String assetAssociationButtonText) {
		AssetAssociable assetAssociable = null;

		Uri databaseUri;

		String[] projection;

		String selection = null;
		String[] selectionArgs = null;

		String sortOrder = null;

		// Both conditions must hold: with assetId 0 or a null type no query runs and the method
		// returns null.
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
				// Returning from the default branch is what guarantees databaseUri and projection
				// are assigned before the query below.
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
					// This second switch has to list the same three types as the first; a type
					// accepted above but missing here would run the query and still leave the
					// result null.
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

		// The button text is applied only when a row was found, so a missing asset never produces
		// an empty object carrying just the text.
		if (assetAssociable != null) {
			assetAssociable.setAssetAssociationButtonText(assetAssociationButtonText);
		}

		return assetAssociable;
	}

	/**
	 * Loads one user's asset association states. With unsyncedOnly only rows whose synced column
	 * equals "0" are returned; otherwise all rows. The user's id is always added as an override on
	 * the URI, so the rows belong to that user.
	 */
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

	/**
	 * Loads grouping-to-flashcard asset associations and keys them by asset B id. When two rows
	 * share an asset B id the later row replaces the earlier one, so each key holds exactly one
	 * association; the HashMap keeps no row order.
	 */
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

	/**
	 * Reads integer ids from column 0 of the recursive category-assets URI built from categoryId
	 * and an asset type name; setNavItemCounts passes "V3Flashcard", "Topic" or "Attachment" with
	 * a navigation item's resource id. Never null; empty when nothing matches.
	 */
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

	/**
	 * Loads the groupings associated with one grouping, in asset_associations.sort_order, using
	 * the association projection so each grouping carries its association columns.
	 */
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

	/**
	 * Loads one user's attachment states, optionally only rows whose synced column is "0". The
	 * user's id is always added as an override, as in loadAssetAssociationStates.
	 */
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

	/**
	 * Loads every attachment row with the basic projection, with no filter and no order.
	 */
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

	/**
	 * Loads the attachments linked to a category type through product associations, with state and
	 * category columns for the active user, sorted by association sort order and then by name
	 * without case. Audio and video attachments also get two source properties: the category type
	 * id and the category-type resource type value, so each such attachment records the category
	 * type it was listed under.
	 */
	@NonNull
	public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull final Context context, final int categoryTypeId) {
		ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

		Uri databaseUri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId));

		int activeUserAsset = UserHelper.getActiveUser(context);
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

			// The selection is written as literal SQL with quoted type strings, and a null type
			// becomes '' so it matches rows that store an empty string. Example: an asset with id
			// 42 and type T and no context gives "bookmarkable_id = 42 AND bookmarkable_type='T'
			// AND context_id = 0 AND context_type=''".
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

	/**
	 * Loads one user's bookmark rows, optionally only those whose synced column is "0"; the user's
	 * id is always added as an override.
	 */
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

    /**
     * Loads all bookmarked assets (Topic and Media only) for the active user.
     *
     * @param context the context
     * @param filterType the type of assets to filter by. If empty, returned assets
     *                   would not be filtered.
     * @param purchasedTopicIds the ids of the purchased topics
     * @param purchasedAttachmentIds the ids of the purchased attachments
     * @return the collection of included bookmarked assets
     */
    public static ArrayList<BaseAsset> loadBookmarkedAssets(@NonNull Context context, @Nullable String filterType, @NonNull HashSet<Integer> purchasedTopicIds, @NonNull HashSet<Integer> purchasedAttachmentIds) {
        ArrayList<BaseAsset> bookmarkedAssets = new ArrayList<>();
        // A null or empty filter is replaced by "%" in the URI; any other value is passed through
        // unchanged.
        Uri contentUri = DatabaseContract.Bookmarks.buildBookmarkableAsset(TextUtils.isEmpty(filterType) ? "%" : filterType);
        // Newest bookmarks come first because rows are sorted by the bookmark's mobile_created_at
        // descending.
        Cursor cursor = context.getContentResolver().query(contentUri, BookmarkState.PROJECTION_JOIN_ASSET, null, null, "bookmarks.mobile_created_at DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getAsset yields the asset joined onto this bookmark row; rows whose asset is
                // neither a TopicAsset nor an AttachmentAsset are dropped.
                BaseAsset asset = new BookmarkState(cursor).getAsset();
                if (asset instanceof TopicAsset) {
                    // Only topics whose type is "Standard" are kept. Purchased status comes from
                    // the purchased topic id set, and bookmarked is set true because every row
                    // here came from the bookmarks query.
                    if ("Standard".equals(((TopicAsset) asset).getTopicType())) {
                        asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                        ((TopicAsset) asset).setBookmarked(true);
                        bookmarkedAssets.add(asset);
                    }
                } else if (asset instanceof AttachmentAsset) {
                    AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    String contentType = attachmentAsset.getContentContentType();
                    // An attachment is kept only when one of the four MediaHelper media checks
                    // accepts its content type; other media kinds are skipped even though they are
                    // bookmarked.
                    if (MediaHelper.isMediaTypeAudio(contentType)
                        || MediaHelper.isMediaTypeVideo(contentType)
                        || MediaHelper.isMediaTypeImage(contentType)
                        || MediaHelper.isMediaTypeHumankit(contentType)) {
                        attachmentAsset.setPurchased(purchasedAttachmentIds.contains(attachmentAsset.getId()));
                        attachmentAsset.setBookmarked(true);
                        bookmarkedAssets.add(attachmentAsset);
                    }
                }
            }
            cursor.close();
        }
        return bookmarkedAssets;
    }

    /**
     * Loads all bookmarked assets (Type Topic only) for the active user.
     *
     * @param context the context
     * @param filterType the type of assets to filter by . If empty, returned assets
     *                   would not be filtered.
     * @param purchasedTopicIds the ids of the purchased topics
     * @param userId the id of the user whose state is included in the projection
     * @return the collection of included bookmarked assets
     */
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String filterType, @NonNull HashSet<Integer> purchasedTopicIds, int userId) {
        // Unlike loadBookmarkedAssets, each row is read directly as a TopicAsset using a
        // projection that includes userId's state, and no type filtering happens in Java; only the
        // purchased flag is set, from purchasedTopicIds. No sort order is given.
        ArrayList<TopicAsset> bookmarkedAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.Bookmarks.buildBookmarkableTypeTopic(TextUtils.isEmpty(filterType) ? "%" : filterType);
        Cursor cursor = context.getContentResolver().query(contentUri, TopicAsset.getProjectionWithState(userId), null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset asset = new TopicAsset(cursor);
                asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                bookmarkedAssets.add(asset);
            }
            cursor.close();
        }
        return bookmarkedAssets;
    }

    /**
     * Loads the card with the specific id.
     *
     * @param context the context
     * @param cardId the id of the card to load
     * @return the card asset (if found, null otherwise)
     */
    @Nullable
    public static CardAsset loadCardAsset(@NonNull Context context, int cardId) {
        CardAsset cardAsset = null;
        // The card projection is built from the active user's id as a string, so the state columns
        // returned belong to that user. The query matches cards.id and uses only the first row.
        String[] projection = CardAsset.getProjection(String.valueOf(UserHelper.getActiveUser(context)));
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, projection, "cards.id=?", new String[]{String.valueOf(cardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardAsset = new CardAsset(cursor);
            }
            cursor.close();
        }
        return cardAsset;
    }

    /**
     * Loads all card assets for the specific deck.
     *
     * @param context the context
     * @param deckId the id of the deck for which to load cards
     * @return a list of card assets
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        ArrayList<CardAsset> cardAssets = new ArrayList<>();
        String[] projection = CardAsset.getProjection(String.valueOf(UserHelper.getActiveUser(context)));
        // Cards of one deck are read in cards.sort_order with the active user's projection.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, projection, "deck_id=?", new String[]{String.valueOf(deckId)}, "cards.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CardAsset card = new CardAsset(cursor);

                // Skip cards without a valid referenced asset
                if (card.getAsset() != null && card.getAsset().getId() != 0) {
                    cardAssets.add(card);
                }
            }
            cursor.close();
        }
        return cardAssets;
    }

    /**
     * Load the catalog asset.
     *
     * @param context the context
     * @return the catalog asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogAsset loadCatalog(@NonNull Context context) {
        CatalogAsset catalogAsset = null;
        // "id DESC LIMIT 1" puts a limit inside the sort order, so only the catalog with the
        // highest id is read.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Catalogs.CONTENT_URI, null, null, null, "id DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogAsset = new CatalogAsset(cursor);
            }
            cursor.close();
        }
        return catalogAsset;
    }

    /**
     * Loads the app dashboard asset for the catalog page.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page
     * @return the app dashboard asset (if found, null otherwise)
     */
    @Nullable
    public static AppDashboardAsset loadCatalogAppDashboardAsset(@NonNull Context context, int catalogPageId) {
        Debug.v("catalogPageId: %d", catalogPageId);
        AppDashboardAsset appDashboardAsset = null;
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogPageAppDashboardUri(String.valueOf(catalogPageId));
        // The same limit-in-sort trick keeps only the dashboard with the lowest app_dashboards.id
        // linked to the catalog page.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, "app_dashboards.id LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    /**
     * Loads the catalog page asset.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load
     * @param projectionType the projection type passed to CatalogPageAsset#getProjection
     * @param withDetails true to include the list of marquee assets and review assets
     * @return the catalog page asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(@NonNull Context context, int catalogPageId, int projectionType, boolean withDetails) {
        // Loads one catalog page with the projection chosen by projectionType. withDetails adds
        // two more queries, one for marquee assets and one for review assets, both keyed by the
        // loaded page's id.
        CatalogPageAsset catalogPageAsset = null;
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogPageUri(String.valueOf(catalogPageId));
        String[] projection = CatalogPageAsset.getProjection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                if (withDetails) {
                    catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
                    catalogPageAsset.setReviewAssets(loadCatalogPageReviewAssets(context, catalogPageAsset.getId()));
                }
            }
            cursor.close();
        }
        return catalogPageAsset;
    }

    /**
     * Returns a catalog page based on a purchase order asset.
     *
     * @param context the context
     * @param purchaseOrderId the purchase order id
     * @return the catalog page asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId) {
        // Delegates to the three-argument overload with userId 0, which becomes the argument to
        // CatalogPageAsset.getProjection there; that overload loads marquees but not reviews.
        return loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderId, 0);
    }

    /**
     * Loads the catalog page assets that are part of a catalog section.
     *
     * @param context the context
     * @param catalogSectionId the id of the catalog section to use to load catalog pages
     * @param projectionType the projection type passed to CatalogPageAsset#getProjectionCatalogSection
     * @return a list of all catalog page assets within the section
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageAssets(@NonNull Context context, int catalogSectionId, int projectionType) {
        // Catalog pages of one section in the join table's sort_order, with the section projection
        // chosen by projectionType.
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.CatalogPagesCatalogSections.buildCatalogSectionUri(String.valueOf(catalogSectionId));
        String[] projection = CatalogPageAsset.getProjectionCatalogSection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, "catalog_pages_catalog_sections.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    /**
     * Loads the catalog page marquee assets.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load the marquees from
     * @return a list of marquee assets
     */
    @NonNull
    public static ArrayList<CatalogPageMarqueeAsset> loadCatalogPageMarqueeAssets(@NonNull Context context, int catalogPageId) {
        // Marquees of one catalog page, bound by catalog_page_id and ordered by their sort_order.
        ArrayList<CatalogPageMarqueeAsset> catalogPageMarqueeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageMarquees.CONTENT_URI, CatalogPageMarqueeAsset.PROJECTION, "catalog_page_marquees.catalog_page_id=?", new String[]{String.valueOf(catalogPageId)}, "catalog_page_marquees.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageMarqueeAssets.add(new CatalogPageMarqueeAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageMarqueeAssets;
    }

    /**
     * Loads the catalog pages that are the recommended products.
     *
     * @param context the context
     * @param catalogId the id of the catalog to use to load recommended catalog pages
     * @param projectionType the projection type passed to CatalogPageAsset#getProjection
     * @return a list of all recommended catalog page assets
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageRecommendedAssets(@NonNull Context context, int catalogId, int projectionType) {
        // Recommended pages of one catalog, ordered by the recommendation table's sort_order
        // rather than by the pages' own order.
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogRecommendedPagesUri(String.valueOf(catalogId));
        String[] projection = CatalogPageAsset.getProjection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, "catalog_recommended_pages.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    /**
     * Loads the catalog page reviews.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load the reviews for
     * @return a list of catalog page reviews
     */
    @NonNull
    private static ArrayList<CatalogPageReviewAsset> loadCatalogPageReviewAssets(@NonNull Context context, int catalogPageId) {
        // Reviews of one catalog page ordered by sort_order; used only when loadCatalogPageAsset
        // is asked for details.
        ArrayList<CatalogPageReviewAsset> catalogPageReviews = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageReviews.CONTENT_URI, null, "catalog_page_id=?", new String[]{String.valueOf(catalogPageId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageReviews.add(new CatalogPageReviewAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageReviews;
    }

    /**
     * Loads the purchase order assets for the catalog_page_id.
     *
     * @param context the context
     * @param catalogPageId the catalog page asset to load the purchase orders for
     * @return a list of purchase order assets
     */
    public static ArrayList<PurchaseOrderAsset> loadCatalogPurchaseOrders(Context context, int catalogPageId) {
        // Loads the active purchase orders of one catalog page. Each order triggers three more
        // queries, for its category ids, attachment ids and app dashboard ids, so a page with 4
        // orders costs 1 + 3 × 4 = 13 queries.
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildCatalogPageActivePurchaseOrderDirUri(String.valueOf(catalogPageId)), PurchaseOrderAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(context.getContentResolver(), purchaseOrder.getId()));
                purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(context.getContentResolver(), purchaseOrder.getId()));
                purchaseOrder.setAppDashboardIds(loadPurchaseOrderAppDashboardIds(context, purchaseOrder.getId()));
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    /**
     * Loads all the catalog sections assets for the catalog.
     *
     * @param context the context
     * @param catalogId the id of the catalog to load the sections for
     * @return a list of catalog section assets
     */
    @NonNull
    public static ArrayList<CatalogSectionAsset> loadCatalogSectionAssets(@NonNull Context context, int catalogId) {
        // Sections of one catalog ordered by sort_order with the provider's default columns.
        ArrayList<CatalogSectionAsset> catalogSectionAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogSections.CONTENT_URI, null, "catalog_id=?", new String[]{String.valueOf(catalogId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogSectionAssets.add(new CatalogSectionAsset(cursor));
            }
            cursor.close();
        }
        return catalogSectionAssets;
    }

    /**
     * Loads a collection of categories based on the given params.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryTypeIds the categoryTypeIds for which the categories should be loaded
     *                        (null to include all categories)
     * @param parentCategoryId the parentCategoryId of the categories to load
     * @param searchQuery the searchQuery to filter the categories by (null or empty to disable filtering)
     * @param purchasedIds the purchased categoryIds
     * @param includedIds the included categoryIds
     * @param withState true to include category state info, false otherwise
     * @param sortByName true to sort by name, false to sort by category number
     * @param excludeWithSubCategories true to exclude categories that have subcategories, false otherwise
     * @return a list of categories
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver contentResolver, @Nullable HashSet<Integer> categoryTypeIds, @Nullable String parentCategoryId, @Nullable String searchQuery, @Nullable HashSet<Integer> purchasedIds, @Nullable HashSet<Integer> includedIds, boolean withState, boolean sortByName, boolean excludeWithSubCategories) {
        Debug.v(categoryTypeIds);
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>();
        // The search text, or "%" when null or empty, travels inside the full-text URI; the type
        // and parent filters go into the selection built below.
        Uri contentUri = DatabaseContract.CategoriesFts.buildCategoriesFts(TextUtils.isEmpty(searchQuery) ? "%" : searchQuery);
        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // An empty category type filter matches nothing
                return categoryAssets;
            }
            // Example: type ids {2, 5} produce "(categories.category_type_id IN(?,?))" with
            // arguments ["2", "5"]. There is always one placeholder per id, and the argument order
            // follows the HashSet's iteration order.
            whereClause.append("(");
            whereClause
                .append("categories")
                .append(".")
                .append("category_type_id")
                .append(" IN(");

            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereClause.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereClause.append(",");
                }
            }

            whereClause.append("))");
        }

        // The parent filter uses "IS ?" with the id bound as an argument; when both filters apply
        // they are joined with AND, and a null parentCategoryId adds no clause.
        if (parentCategoryId != null) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause
                .append("categories.parent_category_id")
                .append(" IS ?");
            whereArgs.add(parentCategoryId);
        }

        // Sort by name ascending or by category number
        String sortOrder = sortByName ? "categories.name COLLATE NOCASE" : "categories.number";

        Cursor cursor = contentResolver.query(contentUri, CategoryAsset.PROJECTION_SUBCATEGORIES, whereClause.toString(), whereArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo categoryAsset = new CategoryInfo(cursor);

                // Categories that have subcategories are skipped before any purchase handling when
                // excludeWithSubCategories is true.
                if (excludeWithSubCategories && categoryAsset.hasSubCategories) {
                    continue;
                }

                if (purchasedIds != null) {
                    categoryAsset.setPurchased(purchasedIds.contains(categoryAsset.getId()));
                }

                // Rows are filtered only when both sets are given: a category is then kept if it
                // is purchased or included. With only purchasedIds the category is marked but
                // always kept; with neither set it is kept unmarked. Example: purchased {3} and
                // included {4} keep ids 3 and 4 and drop 5.
                if (purchasedIds != null && includedIds != null) {
                    if (purchasedIds.contains(categoryAsset.getId()) || includedIds.contains(categoryAsset.getId())) {
                        categoryAssets.add(categoryAsset);
                    }
                } else {
                    categoryAssets.add(categoryAsset);
                }
                // The state is loaded for every row that reaches this point, including rows the
                // purchase filter just dropped, at one query per row.
                if (withState) {
                    categoryAsset.setCategoryState(AssetHelper.loadCategoryState(contentResolver, categoryAsset.getId()));
                }
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * Gets list of categories
     *
     * @param context the context
     * @param indexOrder the index order to use to sort the categories list
     * @param authorizedCategoryTypeIds the authorizedCategoryTypeIds (null to include all category types)
     * @param purchasedCategoryIds the purchasedCategoryIds
     * @return a list of category assets that were sorted with the specific index order
     */
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, SparseIntArray indexOrder, @Nullable HashSet<Integer> authorizedCategoryTypeIds, @NonNull HashSet<Integer> purchasedCategoryIds) {
        Debug.v();
        // A null or empty order map returns an empty list without any query.
        if (indexOrder == null || indexOrder.size() == 0) {
            return new ArrayList<>(0);
        }

        // indexOrder maps a category id to the position it should take in the result. Its keys
        // become an IN list, and each returned row is stored in a SparseArray under its wanted
        // position; reading that array in ascending key order rebuilds the requested order.
        // Example: {12→0, 7→1} queries "categories.id IN (7,12)" and returns [category 12,
        // category 7], because SparseIntArray keys are kept in ascending order.
        int categoryCount = indexOrder.size();
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>(categoryCount);
        StringBuilder idsStringBuilder = new StringBuilder();

        for (int i = 0; i < categoryCount; i++) {
            idsStringBuilder.append(indexOrder.keyAt(i));
            if (i != categoryCount-1) {
                idsStringBuilder.append(",");
            }
        }

        String selection = "categories.id IN (" + idsStringBuilder.toString() + ")";
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.CATEGORIES_SUBCATEGORIES, CategoryAsset.PROJECTION_SUBCATEGORIES, selection, null, null);
        if (cursor != null) {
            SparseArray<CategoryInfo> categoriesArray = new SparseArray<>(cursor.getCount());
            while(cursor.moveToNext()) {
                CategoryInfo categoryAsset = new CategoryInfo(cursor);

                // Rows whose category type is not authorized leave their position empty; the final
                // loop reads only filled slots, so the list just closes the gap.
                if (authorizedCategoryTypeIds != null && !authorizedCategoryTypeIds.contains(categoryAsset.getCategoryTypeId())) {
                    continue;
                }

                int categoryId = categoryAsset.getId();
                categoryAsset.setPurchased(purchasedCategoryIds.contains(categoryId));
                // The query returns only ids that are keys of indexOrder, so every row has a
                // position; if two ids share a position the later row replaces the earlier one.
                categoriesArray.put(indexOrder.get(categoryId), categoryAsset);
            }
            cursor.close();

            for(int i = 0; i < categoriesArray.size(); i++) {
                categoryAssets.add(categoriesArray.valueAt(i));
            }
        }
        return categoryAssets;
    }

    /**
     * Loads the category asset based on the given params.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryId the id of the category to load
     * @param withState true to include category state info, false otherwise
     * @param withDetails true to include details, false otherwise
     * @return the category asset (if found, null otherwise)
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean withState, boolean withDetails) {
        // Forwards to loadCategory(contentResolver, null, categoryId, withState, withDetails):
        // withState arrives as loadCategoryType and withDetails as loadCategoryState, and no user
        // override is added.
        return loadCategory(contentResolver, null, categoryId, withState, withDetails);
    }

    /**
     * Loads all category ids recursively for the given category type.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryTypeId the categoryTypeId to load the categories for
     * @return a list of ids of the categories of the specified category type
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        // Reads the single "id" column from the quizzes URI of a category type, the same URI
        // loadQuizzes reads full category rows from.
        ArrayList<Integer> categoryIds = new ArrayList<>();

        Uri contentUri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(contentUri, new String[]{"id"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return categoryIds;
    }

    /**
     * Loads the most recently studied category for resuming.
     *
     * @param context the context
     * @return the category asset (if found, null otherwise)
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {
        CategoryAsset categoryAsset = null;
        // The limit inside the sort order keeps only the category whose flashcard state has the
        // latest mobile_created_at.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.RESUME, CategoryAsset.PROJECTION_RESUME, null, null, "flashcard_states.mobile_created_at DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        return categoryAsset;
    }

    /**
     * Gets the category state asset.
     *
     * @param contentResolver the contentResolver to use for executing a database query
     * @param categoryId the category id for the category to query
     * @return the category state (if found, otherwise null will be returned)
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        // Forwards to the package-level loadCategoryState with no user override; null when the
        // category has no stored state.
        return loadCategoryState(contentResolver, null, categoryId);
    }

    /**
     * Gets a list of category state assets.
     *
     * @param contentResolver the contentResolver to use for executing a database query
     * @param user the user to load the category states for
     * @param onlyUnsynced true to include only category_states that have not been marked as 'synced'
     * @return the list of category states
     */
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean onlyUnsynced) {
        // Loads one user's category states, optionally only rows whose synced column is "0"; the
        // user's id is always added as an override.
        ArrayList<CategoryState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "category_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri contentUri = DatabaseContract.CategoryStates.CONTENT_URI;
        contentUri = DatabaseContractHelper.addOverrideUserId(contentUri, String.valueOf(user.getId()));
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new CategoryState(cursor));
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Loads all category assets recursively for the specific parent category.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param parentCategoryId the category id to return subcategories for
     * @return a list of category assets (if found, list will be empty otherwise)
     */
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int parentCategoryId) {
        // Reads category rows from the stats URI built from the parent id with no filter or order;
        // the list is empty when nothing matches.
        ArrayList<CategoryAsset> categories = new ArrayList<>();

        Uri contentUri = DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(parentCategoryId));
        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }

        return categories;
    }

    /**
     * Loads a category type based on the given id.
     *
     * @param contentResolver the contentResolver for executing the load
     * @param categoryTypeId the id of the category type to load
     * @return the category type (if found, null otherwise)
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        // Loads one category type through its item URI; null when absent.
        CategoryTypeAsset categoryTypeAsset = null;

        Uri contentUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }

        return categoryTypeAsset;
    }

    /**
     * Loads the category types for specific navigation destinations.
     *
     * @param contentResolver the contentResolver for executing the load
     * @param navigationDestinations the navigation destinations for which to load category types
     * @return a list of category types
     */
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String... navigationDestinations) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();

        StringBuilder selection = new StringBuilder();
        selection
                .append("navigation_items.navigation_destination")
                .append(" IN(");

        // Each value is quoted with any single quote doubled, so it stays one SQL string literal.
        // Example: ("a", "b'c") builds "navigation_items.navigation_destination IN('a','b''c',".
        for(String navigationDestination : navigationDestinations) {
            // Escape quotes so the value stays a single SQL string literal
            selection.append("'").append(String.valueOf(navigationDestination).replace("'", "''")).append("',");
        }

        // Every value was followed by a comma, so replacing the last character with ")" closes the
        // list; this relies on at least one destination being passed.
        selection.replace(selection.length() - 1, selection.length(), ")");

        Uri contentUri = DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI;
        Cursor cursor = contentResolver.query(contentUri, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, selection.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }

        return categoryTypeAssets;
    }

    /**
     * Loads the checklist asset with its items and state.
     *
     * @param context the context for executing the query
     * @param checklistId the id of the checklist to load
     * @return the checklist asset (if found, null otherwise)
     */
    public static ChecklistAsset loadChecklist(@NonNull Context context, int checklistId) {
        // Loads one checklist with its state columns and, when found, also its items and
        // completion state through loadChecklistItemsAndState; null when the checklist row is
        // absent.
        ChecklistAsset checklistAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Checklists.buildChecklistClassificationUri(String.valueOf(checklistId)), ChecklistAsset.PROJECTION_WITH_STATE, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                checklistAsset = new ChecklistAsset(cursor);
                loadChecklistItemsAndState(context, checklistAsset);
            }
            cursor.close();
        }
        return checklistAsset;
    }

    /**
     * Loads all checklist items for the specific checklist.
     *
     * @param context the context
     * @param checklistId the id of the checklist for which to load checklist items
     * @return a list of checklist item assets
     */
    public static ArrayList<ChecklistItemAsset> loadChecklistItems(@NonNull Context context, int checklistId) {
        ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
        // Items are bound by checklist_id and ordered by checklist_items.sort_order; items whose
        // action ChecklistHelper does not support are dropped.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ChecklistItems.CONTENT_URI, ChecklistItemAsset.PROJECTION, "checklist_id=?", new String[]{String.valueOf(checklistId)}, "checklist_items.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistItemAsset checklistItem = new ChecklistItemAsset(cursor);
                if (ChecklistHelper.isSupportedChecklistAction(checklistItem.getAction())) {
                    checklistItems.add(checklistItem);
                }
            }
            cursor.close();
        }
        return checklistItems;
    }

    /**
     * The items are set on the checklist before checkForCompletedState runs, so that call sees the
     * loaded items. Each call costs one item query.
     */
    private static void loadChecklistItemsAndState(@NonNull Context context, @NonNull ChecklistAsset checklistAsset) {
        checklistAsset.setChecklistItems(loadChecklistItems(context, checklistAsset.getId()));
        ChecklistHelper.checkForCompletedState(context, checklistAsset);
    }

    /**
     * Gets a list of checklist state assets.
     *
     * @param contentResolver the contentResolver to use for executing a query
     * @param user the user to load the checklist states for
     * @param onlyUnsynced true to include only checklist_states that have not been marked as 'synced'
     * @return the list of checklist states
     */
    @NonNull
    public static ArrayList<ChecklistState> loadChecklistStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean onlyUnsynced) {
        // Loads one user's checklist states, optionally only rows whose synced column is "0"; the
        // user's id is always added as an override.
        ArrayList<ChecklistState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "checklist_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri contentUri = DatabaseContract.ChecklistStates.CONTENT_URI;
        contentUri = DatabaseContractHelper.addOverrideUserId(contentUri, String.valueOf(user.getId()));
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new ChecklistState(cursor));
            }
            cursor.close();
        }
        return states;
    }

    // region Checklist Loaders

    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithAction(@NonNull Context context,
                                                                     String contextId,
                                                                     int actionId) {
        // Loads the checklists in a context that hold an item with the given action, using a
        // projection that adds the checklist item id. Unlike loadChecklistsWithContext, items and
        // completion state are not loaded here.
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ChecklistItems.buildChecklistItemActionUri(contextId, String.valueOf(actionId)),
                ChecklistAsset.PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);
                checklistAssets.add(checklistAsset);
            }
            cursor.close();
        }
        return checklistAssets;
    }

    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithContext(@NonNull Context context,
                                                                      String contextId) {
        // Loads every checklist in a context and then, for each one, its items and completion
        // state, so n checklists cost 1 + n item queries plus whatever checkForCompletedState
        // does.
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Checklists.buildChecklistContextUri(contextId),
                ChecklistAsset.PROJECTION_WITH_STATE,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);
                loadChecklistItemsAndState(context, checklistAsset);
                checklistAssets.add(checklistAsset);
            }
            cursor.close();
        }
        return checklistAssets;
    }

    // endregion

    // region Classification Loaders

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context,
                                                         @NonNull UserAsset userAsset) {
        // Finds the classification whose name equals the user's classification string. A null or
        // empty classification returns null without querying; only the first matching row is used.
        ClassificationAsset classificationAsset = null;
        if (!TextUtils.isEmpty(userAsset.getClassification())) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(
                    DatabaseContract.Classifications.CONTENT_URI,
                    null,
                    "name=?",
                    new String[]{ userAsset.getClassification() },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    classificationAsset = new ClassificationAsset(cursor);
                }
                cursor.close();
            }
        }
        return classificationAsset;
    }

    // endregion

    // region ContentSource Loaders

    @Nullable
    public static ContentSourceAsset loadContentSource(@NonNull Context context, int id) {
        // Loads one content source by id with its projection; null when absent.
        Debug.v("id: %d", id);
        ContentSourceAsset contentSourceAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ContentSource.buildContentSourceUri(String.valueOf(id)),
                ContentSourceAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contentSourceAsset = new ContentSourceAsset(cursor);
            }
            cursor.close();
        }
        return contentSourceAsset;
    }

    // endregion

    // region CrossSell Loaders

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver contentResolver) {
        // Loads every cross-sell row, unfiltered and unordered.
        ArrayList<CrossSellAsset> crossSellAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.CrossSells.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CrossSellAsset crossSellAsset = new CrossSellAsset(cursor);
                crossSellAssets.add(crossSellAsset);
            }
            cursor.close();
        }
        return crossSellAssets;
    }

    // endregion

    // region DashboardWidget Loaders

    @Nullable
    public static DashboardWidgetAsset loadDashboardWidgetAssetByType(@NonNull Context context, String widgetType) {
        // Returns the widget of the given type with the lowest id, using the limit placed inside
        // the sort order; null when none matches.
        DashboardWidgetAsset dashboardWidgetAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.DashboardWidgets.CONTENT_URI,
                DashboardWidgetAsset.PROJECTION,
                "widget_type=?",
                new String[] { widgetType },
                "id LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
            }
            cursor.close();
        }
        return dashboardWidgetAsset;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {
        // Passes 0 as the dashboard id, which the two-argument overload treats as "all
        // dashboards".
        return loadDashboardWidgetAssets(context, 0);
    }

    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        // Decks linked to one widget in the join table's sort_order; rows whose deck type
        // createDeckAsset rejects are dropped.
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckDecksUri(String.valueOf(dashboardWidgetId)),
                DeckAsset.PROJECTION,
                null,
                null,
                "dashboard_widgets_decks.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DeckAsset deckAsset = createDeckAsset(cursor);
                if (deckAsset != null) {
                    deckAssets.add(deckAsset);
                }
            }
            cursor.close();
        }
        return deckAssets;
    }

    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        // Loads one deck; null both when the row is absent and when its deck type is not one of
        // the four kept by createDeckAsset.
        DeckAsset deckAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Decks.buildDeckUri(String.valueOf(deckId)),
                DeckAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deckAsset = createDeckAsset(cursor);
            }
            cursor.close();
        }
        return deckAsset;
    }

    // endregion

    // region UserQuiz Loaders

    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        // Loads the user quizzes from the deleted-quiz URI, scoped to the given user when one is
        // passed.
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                UserQuizAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    // endregion

    // region Flashcard and Flashcard State Loaders

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId, boolean withState, boolean withHotspot, boolean withFlashcards, boolean withCases) {
        // Forwards by position to the eight-argument loadFlashcard with no user: withState becomes
        // loadFlashcardState, withHotspot becomes loadFlashcardTrayGroupings, withFlashcards
        // becomes loadExtras and withCases becomes loadMini; the last two then reach the
        // six-argument overload as disregardCategory and categoryIsNullInQuery.
        return loadFlashcard(context, null, flashcardId, categoryId, withState, withHotspot, withFlashcards, withCases);
    }

    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        // Forwards with no user override; the result is never null, because the four-argument
        // method starts from a default unanswered state.
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }

    /**
     * Collects the distinct ids read from column 0 of the flashcard-category URI; the HashSet
     * removes any repeats.
     */
    public static HashSet<Integer> loadFlashcardCategoryIds(@NonNull Context context) {
        HashSet<Integer> flashcardCategoryIds = new HashSet<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildCategoriesTypeFlashcardUri(),
                CategoryAsset.PROJECTION_CATEGORY_ID_DISTINCT,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardCategoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return flashcardCategoryIds;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean withState) {
        Debug.v();
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Rows are ordered by scenario order and then by flashcard state _id.
        String sortOrder = "scenario_order, flashcard_states._id";
        Cursor cursor = contentResolver.query(
                DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri(String.valueOf(categoryId)),
                FlashcardAsset.getProjectionFilters(context),
                null,
                null,
                sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // With withState each flashcard gets its own state lookup using the categoryId
                // argument, which also loads answer ids, so n flashcards cost 2n more queries.
                if (withState) {
                    flashcardAsset.setFlashcardState(loadFlashcardState(context, flashcardAsset.getId(), categoryId));
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(String.valueOf(categoryId)),
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @Nullable String flashcardIdCommaSeparated, int categoryId, int flashcardStatusId, boolean onlyFreeTier) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                onlyFreeTier ?
                        DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId)) :
                        DatabaseContract.Categories.buildFlashcardsDirStateUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId)),
                FlashcardAsset.PROJECTION_FILTERS,
                flashcardIdCommaSeparated,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // The free-tier URI is used when onlyFreeTier is true, and every flashcard it
                // returns is then marked unanswered, whatever status its row carried.
                if (onlyFreeTier) {
                    flashcardAsset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver contentResolver, @Nullable String flashcardIdCommaSeparated, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildFlashcardsDirSavedStatusUri(String.valueOf(categoryId)),
                FlashcardAsset.PROJECTION_FILTERS,
                flashcardIdCommaSeparated,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsRateLimit(@NonNull Context context, int rateLimit) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Flashcards.buildRateLimitFlashcardsUri(String.valueOf(rateLimit)),
                FlashcardAsset.PROJECTION,
                null,
                null,
                "RANDOM()");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The filter is written literally as "synced=0" and only when unsyncedOnly is true.
        if (unsyncedOnly) {
            sb.append("synced").append("=0");
        }
        String where = sb.toString();
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                where,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);
                // Each state gets its answer ids from one more query, through the two-argument
                // loadAnswerIds, which adds no user override to the answers URI.
                loadAnswerIds(contentResolver, flashcardState);
                flashcardStates.add(flashcardState);
            }
            cursor.close();
        }
        return flashcardStates;
    }

    // endregion

    // region Hotspot Loaders

    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        // Loads the first hotspot whose v3_flashcard_id matches; null when the flashcard has none.
        HotspotAsset hotspotAsset = null;
        Cursor cursor = contentResolver.query(
                DatabaseContract.Hotspots.CONTENT_URI,
                null,
                "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }
        return hotspotAsset;
    }

    // endregion

    // region Exhibit Grouping Loaders

    @Nullable
    public static GroupingAsset loadExhibitGrouping(@NonNull Context context, int exhibitId) {
        // Loads the first exhibit grouping associated with a flashcard id, with association
        // columns so the button text is available; null when none.
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeExhibitGroupingUri(String.valueOf(exhibitId)),
                GroupingAsset.PROJECTION_ASSET_ASSOCIATION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    // endregion

    // region Grouping Loaders

    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int id) {
        // Loads one grouping through its item URI with default columns; null when absent.
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Groupings.buildGroupingUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    @Nullable
    private static GroupingAsset loadFlashcardAssetTrayGrouping(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @NonNull String groupingType, @Nullable UserAsset userAsset) {
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.Groupings.buildAssetTrayGroupingUri(String.valueOf(flashcardAsset.getId()), groupingType);
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                GroupingAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    /**
     * Loads the asset associations of one grouping, optionally limited to some asset B types, in
     * asset_associations.sort_order. Example: ("V3Flashcard", "Topic") builds
     * "asset_associations.asset_b_type='V3Flashcard' OR asset_associations.asset_b_type='Topic'".
     */
    private static ArrayList<AssetAssociation> loadGroupingAssetAssociations(@NonNull ContentResolver contentResolver, int groupingId, @Nullable String... groupingTypes) {
        ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (groupingTypes != null) {
            for (String groupingType : groupingTypes) {
                sb.append("asset_associations");
                sb.append(".");
                sb.append("asset_b_type");
                sb.append("='");
                // Escape quotes so the value stays a single SQL literal
                sb.append(String.valueOf(groupingType).replace("'", "''"));
                sb.append("'");
                // ArrayUtils.indexOf finds the value's position, and OR is appended unless it is
                // the last element, so two types give exactly one OR.
                if (ArrayUtils.indexOf(groupingTypes, groupingType) < groupingTypes.length - 1) {
                    sb.append(" OR ");
                }
            }
        }
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(groupingId)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES,
                sb.toString(),
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                groupingAssetAssociations.add(assetAssociation);
            }
            cursor.close();
        }
        return groupingAssetAssociations;
    }

    @NonNull
    public static ArrayList<CategoryTypeAsset> loadGroupingCategoryTypeAssets(@NonNull Context context, int groupingId) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeGroupingCategoryTypeUri(String.valueOf(groupingId)),
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                null,
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(cursor);
                categoryTypeAssets.add(categoryTypeAsset);
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    public static ArrayList<GroupingAsset> loadGroupings(@NonNull Context context, int categoryTypeId, @NonNull PurchaseOrderHelper.Data purchaseOrderData) {
        Debug.v();
        ArrayList<GroupingAsset> groupingAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ProductAssociations.buildGroupingCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                GroupingAsset.PROJECTION_CATEGORIES,
                null,
                null,
                "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows without a grouping_type column, or with a null value in it, are skipped
                // entirely.
                int columnIndex = cursor.getColumnIndex("grouping_type");
                if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                    GroupingAsset groupingAsset = null;
                    String groupingType = cursor.getString(columnIndex);
                    // Only two grouping types produce objects. "Quiz" builds a QuizGroupingAsset
                    // and loads its flashcards and state, one extra query each; "Case Study"
                    // builds a plain GroupingAsset and loads its case study info. Any other type
                    // leaves groupingAsset null and the row is ignored.
                    switch (groupingType) {
                        case "Quiz": {
                            groupingAsset = new QuizGroupingAsset(cursor);
                            loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                            break;
                        }
                        case "Case Study": {
                            groupingAsset = new GroupingAsset(cursor);
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                        }
                    }
                    if (groupingAsset != null) {
                        // Both flags are looked up by the grouping's category id. Example:
                        // category 8 in purchasedCategoryIds gives purchased true and the grouping
                        // is kept; a category in neither set drops the grouping.
                        boolean purchased = purchaseOrderData.purchasedCategoryIds.contains(groupingAsset.getCategoryId());
                        boolean availableForPurchase = purchaseOrderData.availableCategoryIds.contains(groupingAsset.getCategoryId());
                        Debug.v("purchased: %b, available: %b", purchased, availableForPurchase);
                        // Only keep groupings that are purchased or available.
                        if (purchased || availableForPurchase) {
                            groupingAsset.setPurchased(purchased);
                            groupingAssets.add(groupingAsset);
                        }
                    }
                }
            }
            cursor.close();
        }
        return groupingAssets;
    }

    // endregion

    // region Topic Loaders

    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int topicId) {
        // Loads the first row of the last-viewed-topic URI for a topic tree; null when nothing has
        // been viewed.
        TopicAsset topicAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(topicId)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    // endregion

    // region Highlight Loaders

    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull Syncable syncable) {
        HashMap<String, ArrayList<HighlightState>> highlightStateMap = new HashMap<>();
        // A syncable with a null type returns an empty map without querying.
        String type = syncable.getType();
        if (type != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            // Only non-deleted highlights of this resource are read, matched on resource id,
            // resource type and deleted = "0", and scoped to the user when one is given.
            Cursor cursor = contentResolver.query(
                    uri,
                    null,
                    "resource_id=? AND resource_type=? AND deleted=?",
                    new String[]{String.valueOf(syncable.getId()), type, "0"},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    // Rows are grouped by section id, each list kept in cursor order. Example:
                    // rows for sections s1, s2, s1 give {s1: [first, third], s2: [second]}.
                    ArrayList<HighlightState> highlightStates = highlightStateMap.get(highlightState.getSectionId());
                    if (highlightStates == null) {
                        highlightStates = new ArrayList<>();
                        highlightStateMap.put(highlightState.getSectionId(), highlightStates);
                    }
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }
        return highlightStateMap;
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStatesForHighlightableId(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull Syncable syncable, @NonNull String sectionId) {
        // Like the map loader above but for one section only, adding section_id to the bound
        // selection; a null type gives an empty list without a query.
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        String type = syncable.getType();
        if (type != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            Cursor cursor = contentResolver.query(
                    uri,
                    null,
                    "resource_id=? AND resource_type=? AND section_id=? AND deleted=?",
                    new String[]{String.valueOf(syncable.getId()), type, sectionId, "0"},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }
        return highlightStates;
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        String where = null;
        String[] whereArgs = null;
        if (unsyncedOnly) {
            where = "synced=?";
            whereArgs = new String[]{"0"};
        }
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                where,
                whereArgs,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HighlightState highlightState = new HighlightState(cursor);
                highlightStates.add(highlightState);
            }
            cursor.close();
        }
        return highlightStates;
    }

    // endregion

    /**
     * Load a {@link LearningModuleAsset} by the given id. ModuleSections and SectionAssets
     * will be deeply loaded.
     *
     * @param id               The id of the {@link LearningModuleAsset}.
     *
     * @return              The loaded {@link LearningModuleAsset}.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver contentResolver,
                                                              int id) {
        // Loads the module row and, when found, its sections; each section then loads its asset
        // associations, so a module with s sections costs 2 + s queries plus one per grouping
        // inside them.
        LearningModuleAsset learningModuleAsset = null;

        Cursor learningModuleCursor = contentResolver.query(
                DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(id)), null, null, null, null);
        if (learningModuleCursor != null) {
            if (learningModuleCursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
                learningModuleAsset.setModuleSectionAssets(loadModuleSectionAssets(contentResolver, id));
            }

            learningModuleCursor.close();
        }

        return learningModuleAsset;
    }

    /**
     * Load a {@link LearningModuleAsset} by the given id WITHOUT the module sections and section
     * assets.
     *
     * @param id               The id of the {@link LearningModuleAsset}.
     *
     * @return              The loaded {@link LearningModuleAsset}.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull ContentResolver contentResolver,
                                                               int id) {
        // Reads a single module from the product-association states URI with the simple
        // projection, matched on learning_modules.id; sections are not loaded.
        LearningModuleAsset learningModuleAsset = null;

        Cursor learningModuleCursor = contentResolver.query(
                DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES,
                LearningModuleAsset.PROJECTION_SIMPLE,
                "learning_modules.id=?",
                new String[]{String.valueOf(id)},
                null);

        if (learningModuleCursor != null) {
            if (learningModuleCursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
            }

            learningModuleCursor.close();
        }

        return learningModuleAsset;
    }

    /**
     * Load a list of {@link LearningModuleAsset}s for the given {@link CategoryTypeAsset} id,
     * using the {@link DatabaseContract.ProductAssociations} table. ModuleSections and
     * SectionAssets will NOT be deeply loaded.
     *
     * @param id               The {@link CategoryTypeAsset} id.
     *
     * @return              The loaded list of {@link LearningModuleAsset}s.
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver,
                                                                          int id,
                                                                          @Nullable int[] filterProductIds) {
        // Loads modules for a category type in product-association sort order. With product ids
        // the query switches to the states URI and filters by those category ids instead. Example:
        // [3, 5] builds "categories.id=? OR categories.id=?" with arguments ["3", "5"].
        ArrayList<LearningModuleAsset> learningModuleAssets = new ArrayList<>();

        Uri uri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(id));

        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        // Once product ids are given the URI no longer carries the category type id, so the id
        // filter replaces the category-type filter rather than adding to it.
        if (filterProductIds != null && filterProductIds.length != 0) {
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;
            for (int categoryId : filterProductIds) {
                selection.append("categories.id=?");
                selectionArgs.add(String.valueOf(categoryId));
                // ArrayUtils.indexOf locates the id's position, and OR is added unless it is the
                // last element.
                if (ArrayUtils.indexOf(filterProductIds, categoryId) < (filterProductIds.length - 1)) {
                    selection.append(" OR ");
                }
            }
        }

        Cursor learningModuleCursor = contentResolver.query(uri,
                                                            LearningModuleAsset.PROJECTION_SIMPLE,
                                                            selection.toString(),
                                                            selectionArgs.toArray(new String[0]),
                                                            "product_associations.sort_order");
        if (learningModuleCursor != null) {
            while (learningModuleCursor.moveToNext()) {
                LearningModuleAsset learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
                learningModuleAssets.add(learningModuleAsset);
            }

            learningModuleCursor.close();
        }

        return learningModuleAssets;
    }

    public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context,
                                                                @NonNull TagAsset parentTagAsset,
                                                                @NonNull TagAsset tagAsset,
                                                                @Nullable Integer limit) {
        // Loads the assets tagged with tagAsset under parentTagAsset for the active user and
        // records the tag's total asset count. With a limit, rows are read newest first and
        // collection stops at limit items; without one, rows are sorted by title ignoring case.
        // Deck, topic and supported attachment rows become Taggable objects; unsupported
        // attachments are left out and subtracted from the total.
        ArrayList<Taggable> taggableAssets = new ArrayList<>();

        String userId = String.valueOf(UserHelper.getActiveUser(context));

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(parentTagAsset.getId()), String.valueOf(tagAsset.getId())),
                Taggable.getProjection(userId),
                null,
                null,
                limit != null
                        ? "tags_assets.asset_last_updated_at DESC"
                        : "tags_assets.asset_title COLLATE NOCASE");
        if (cursor != null) {
            // The total starts from the full row count before any limit applies, so it can exceed
            // the number of items returned.
            tagAsset.setTotalAssetCount(cursor.getCount());

            // The limit is checked before each row: with limit 12 the loop ends as soon as 12
            // items are collected, and the Integer limit is unboxed for the comparison.
            while (cursor.moveToNext() && (limit == null || limit != taggableAssets.size())) {
                final int assetTypeIndex = cursor.getColumnIndex("asset_type");
                if (assetTypeIndex != -1) {
                    final String assetType = cursor.getString(assetTypeIndex);
                    if (assetType != null) {
                        switch (assetType) {
                            // Asset types other than these three are skipped but still counted in
                            // the total.
                            case "Deck": {
                                final DeckAsset deckAsset = new DeckAsset(cursor, true);
                                taggableAssets.add(deckAsset);
                            }
                            break;
                            case "Topic": {
                                final TopicAsset topicAsset = new TopicAsset(cursor, true);
                                taggableAssets.add(topicAsset);
                            }
                            break;
                            case "Attachment": {
                                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor, true);
                                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                                    taggableAssets.add(attachmentAsset);
                                } else {
                                    // Unsupported attachments are left out of the total asset count.
                                    tagAsset.setTotalAssetCount(tagAsset.getTotalAssetCount() - 1);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            cursor.close();

            // With a limit, the collected items are sorted again in memory newest first, comparing
            // right to left. Example: only the unsupported attachments reached before the limit
            // lower the total, so 20 rows with 2 such attachments seen give a total of 18.
            if (limit != null) {
                taggableAssets.sort((left, right) -> right.getAssetLastUpdatedAt().compareTo(left.getAssetLastUpdatedAt()));
            }
        }

        return taggableAssets;
    }

    /**
     * Load a list of {@link ModuleSectionAsset}s for the given {@link LearningModuleAsset} id.
     *
     * @param id               The {@link LearningModuleAsset} id.
     *
     * @return              The loaded list of {@link ModuleSectionAsset}s.
     */
    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver,
                                                                         int id) {
        // Loads a module's sections in sort_order and, for each one, its asset associations
        // through loadSectionAssetAssociations.
        ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

        Cursor moduleSectionCursor = contentResolver.query(
                DatabaseContract.ModuleSections.CONTENT_URI,
                null,
                "learning_module_id=?",
                new String[]{String.valueOf(id)},
                "sort_order");
        if (moduleSectionCursor != null) {
            while (moduleSectionCursor.moveToNext()) {
                ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset(moduleSectionCursor);
                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));
                moduleSectionAssets.add(moduleSectionAsset);
            }

            moduleSectionCursor.close();
        }

        return moduleSectionAssets;
    }

    /**
     * Load a {@link NavigationGroupAsset} by the given id.
     *
     * @param context The context.
     * @param id      The id.
     *
     * @return The {@link NavigationGroupAsset}.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context,
                                                           int id) {
        // Loads one navigation group through its item URI; null when absent.
        NavigationGroupAsset navigationGroupAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationGroupCursor = contentResolver.query(
                DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (navigationGroupCursor != null) {
            if (navigationGroupCursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(navigationGroupCursor);
            }

            navigationGroupCursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * Loads a {@link NavigationGroupAsset} with given name.
     *
     * @param context The context.
     * @param name    The name of the {@link NavigationGroupAsset} to load.
     *
     * @return The {@link NavigationGroupAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context,
                                                                 @NonNull String name) {
        // Returns the first navigation group whose name equals the given string; null when none
        // matches.
        NavigationGroupAsset navigationGroupAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationGroupCursor = contentResolver.query(
                DatabaseContract.NavigationGroups.CONTENT_URI,
                null,
                "name=?",
                new String[]{name},
                null);
        if (navigationGroupCursor != null) {
            if (navigationGroupCursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(navigationGroupCursor);
            }

            navigationGroupCursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * Loads a {@link NavigationIconAsset} with given icon key.
     *
     * @param contentResolver The content resolver.
     * @param iconKey        The string key associated with the {@link NavigationIconAsset}.
     * @return The {@link NavigationIconAsset}. May be null if no match is found.
     */
    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver,
                                                         @NonNull String iconKey) {
        // Loads one navigation icon through the URI built from its key; null when absent.
        NavigationIconAsset navigationIconAsset = null;

        final Cursor navigationIconCursor = contentResolver.query(
                DatabaseContract.NavigationIcons.buildNavigationIconUri(iconKey),
                null,
                null,
                null,
                null);
        if (navigationIconCursor != null) {
            if (navigationIconCursor.moveToFirst()) {
                navigationIconAsset = new NavigationIconAsset(navigationIconCursor);
            }

            navigationIconCursor.close();
        }

        return navigationIconAsset;
    }

    /**
     * Loads a list of all {@link NavigationIconAsset}s.
     *
     * @param contentResolver The content resolver.
     *
     * @return The list of {@link NavigationIconAsset}s.
     */
    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        // Loads every navigation icon, unordered.
        ArrayList<NavigationIconAsset> navigationIconAssets = new ArrayList<>();

        final Cursor navigationIconCursor = contentResolver.query(
                DatabaseContract.NavigationIcons.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (navigationIconCursor != null) {
            if (navigationIconCursor.moveToFirst()) {
                do {
                    NavigationIconAsset navigationIconAsset = new NavigationIconAsset(navigationIconCursor);
                    navigationIconAssets.add(navigationIconAsset);
                } while (navigationIconCursor.moveToNext());
            }

            navigationIconCursor.close();
        }

        return navigationIconAssets;
    }

    /**
     * Loads a {@link NavigationItemAsset} with given uri key.
     *
     * @param context     The context.
     * @param uriKey The uri string key associated with the {@link NavigationItemAsset}.
     *
     * @return The {@link NavigationItemAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context,
                                                         @NonNull String uriKey) {
        // Loads one navigation item by key; a row whose destination NavigationDestination does not
        // support is returned as null, just like a missing row.
        NavigationItemAsset navigationItemAsset = null;

        final Cursor navigationItemCursor = context.getContentResolver().query(
                DatabaseContract.NavigationItems.buildNavigationItemUri(uriKey),
                null,
                null,
                null,
                null);
        if (navigationItemCursor != null) {
            if (navigationItemCursor.moveToFirst()) {
                NavigationItemAsset navigationItemAsset1 = new NavigationItemAsset(navigationItemCursor);

                if (NavigationDestination.isSupported(context, navigationItemAsset1.getNavigationDestination())) {
                    navigationItemAsset = navigationItemAsset1;
                }
            }

            navigationItemCursor.close();
        }

        return navigationItemAsset;
    }

    /**
     * Loads a list of {@link NavigationItemAsset} model objects from the database contract.
     *
     * @return The list of loaded {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        // All navigation items in sort_order, dropping any whose destination is not supported.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationItemCursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                null,
                null,
                "sort_order");
        if (navigationItemCursor != null) {
            if (navigationItemCursor.moveToFirst()) {
                do {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(navigationItemCursor);
                    if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                        navigationItemAssets.add(navigationItemAsset);
                    }
                } while (navigationItemCursor.moveToNext());
            }

            navigationItemCursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Loads a browse list of {@link NavigationItemAsset} model objects
     * from the database contract for the given {@link NavigationGroupAsset}.
     * This method allows you to exclude objects with the given ids.
     * This method does not load ownership data.
     *
     * @param context         The context.
     * @param navigationGroupId The {@link NavigationGroupAsset} id to load items from.
     * @return The filtered list of {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context,
                                                                              int navigationGroupId,
                                                                              @Nullable List<Integer> filterIds) {
        // Items of one group in sort_order; rows with an unsupported destination and rows whose id
        // is in filterIds are dropped, and a null filterIds drops none by id.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationItemCursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                "navigation_group_id=?",
                new String[]{String.valueOf(navigationGroupId)},
                "sort_order");
        if (navigationItemCursor != null) {
            while (navigationItemCursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(navigationItemCursor);
                if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                    if (filterIds == null || !filterIds.contains(navigationItemAsset.getId())) {
                        navigationItemAssets.add(navigationItemAsset);
                    }
                }
            }

            navigationItemCursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Loads a browse list of {@link NavigationItemAsset} model objects
     * from the database contract for the given {@link NavigationGroupAsset}.
     * This method allows you to exclude objects with the given ids.
     * This method also loads ownership data.
     *
     * @param context              The context.
     * @param navigationGroupAssetId The {@link NavigationGroupAsset} id to load items from.
     * @param filterIds            The ids to filter.
     * @return The filtered list of {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context,
                                                                                           int navigationGroupAssetId,
                                                                                           @Nullable List<Integer> filterIds,
                                                                                           @Nullable String... filterNavigationDestinations) {
        ArrayList<NavigationItemAsset> filteredNavigationItemAssets = new ArrayList<>();
        // A null destination filter becomes an empty set, which excludes nothing.
        Set<String> filterNavigationDestinationsSet = new HashSet<>();
        if (filterNavigationDestinations != null) {
            filterNavigationDestinationsSet.addAll(Arrays.asList(filterNavigationDestinations));
        }

        // Load unfiltered items.
        ArrayList<NavigationItemAsset> unfilteredNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context,
                navigationGroupAssetId,
                filterIds);

        // Get purchase data to mark each item's ownership status.
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        for (NavigationItemAsset unfilteredNavigationItemAsset : unfilteredNavigationItemAssets) {
            // Every item is marked from purchasedNavigationItemIds before the destination filter
            // runs, but only kept items are returned. Example: excluding "about" drops every item
            // with that destination, purchased or not.
            unfilteredNavigationItemAsset.setPurchased(data.purchasedNavigationItemIds.contains(unfilteredNavigationItemAsset.getId()));

            // Exclude items with a filtered navigation destination.
            if (!filterNavigationDestinationsSet.contains(unfilteredNavigationItemAsset.getNavigationDestination())) {
                filteredNavigationItemAssets.add(unfilteredNavigationItemAsset);
            }
        }

        return filteredNavigationItemAssets;
    }

    /**
     * Load {@link NoteState} for the given {@link Syncable} and a context {@link Syncable}.
     *
     * @param notableAsset       The notable {@link Syncable}.
     * @param contextAsset       The context {@link Syncable}.
     *
     * @return              The loaded {@link NoteState}.
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context,
                                          @NonNull Syncable notableAsset,
                                          @Nullable Syncable contextAsset) {
        // Unlike loadBookmarkState, this returns null when no stored note matches; the key state
        // built with null text is used only for its fields and its URI.
        NoteState noteState = null;

        Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);
        NoteState findNoteState = createNoteState(notableAsset, contextAsset, null);
        if (findNoteState != null) {

            // The selection also requires deleted=0, so a deleted note is treated as absent.
            // Example: note subject 42 of type T with no context gives "notable_id = 42 AND
            // deleted=0 AND notable_type='T' AND context_id = 0 AND context_type=''".
            String selection = "notable_id = " + findNoteState.getNotableId() +
                    " AND " +
                    "deleted" + "=0" +
                    " AND " +
                    "notable_type" + "=" +
                    (findNoteState.getNotableType() == null ? "''" : "'" + findNoteState.getNotableType() + "'") +
                    " AND " +
                    "context_id" + " = " + findNoteState.getContextId() +
                    " AND " +
                    "context_type" + "=" +
                    (findNoteState.getContextType() != null ? "'" + findNoteState.getContextType() + "'" : "''");
            Debug.v("selection: %s", selection);

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(
                    findNoteState.getDatabaseUri(),
                    NoteState.PROJECTION,
                    selection,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    noteState = new NoteState(cursor);
                }

                cursor.close();
            }
        }

        return noteState;
    }

    /**
     * Load all {@link NoteState}s for the given {@link UserAsset}.
     *
     * @param userAsset         The {@link UserAsset}.
     * @param filterNotSynced   If true, excludes notes that have already synced with the server.
     *
     * @return                  The loaded {@link NoteState}s.
     */
    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver,
                                                      @NonNull UserAsset userAsset,
                                                      boolean filterNotSynced) {
        // Loads one user's notes, or only those whose synced column is "0" when filterNotSynced is
        // true; deleted notes are not excluded.
        ArrayList<NoteState> noteStates = new ArrayList<>();

        // The following selection/args load all notes if filterNotSynced is false.
        String selection = null;
        String[] selectionArgs = null;
        if (filterNotSynced) {
            selection = "notes.synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                noteStates.add(new NoteState(cursor));
            }

            cursor.close();
        }

        return noteStates;
    }

    /**
     * Load the {@link PossibilityOfPassingState} for the given {@link UserAsset}.
     *
     * @param userAsset The {@link UserAsset}.
     *
     * @return The {@link PossibilityOfPassingState}.
     */
    @Nullable
    public static PossibilityOfPassingState loadPossibilityOfPassingState(@NonNull Context context,
                                                                          @NonNull UserAsset userAsset) {
        // Loads the first possibility-of-passing row for the given user; null when none exists.
        PossibilityOfPassingState model = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor possibilityOfPassingStateCursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, String.valueOf(userAsset.getId())),
                PossibilityOfPassingState.PROJECTION,
                null,
                null,
                null);
        if (possibilityOfPassingStateCursor != null) {
            if (possibilityOfPassingStateCursor.moveToFirst()) {
                model = new PossibilityOfPassingState(possibilityOfPassingStateCursor);
            }
            possibilityOfPassingStateCursor.close();
        }

        return model;
    }

    public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
        ArrayList<TagAsset> tagAssets = new ArrayList<>();

        // A primary tag is one whose parent_id is NULL or 0; results follow sort_order.
        String selection = "parent_id IS NULL OR parent_id IS 0";

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.LibraryTaggings.CONTENT_URI,
                TagAsset.PROJECTION,
                selection,
                null,
                "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final TagAsset tagAsset = new TagAsset(cursor);
                tagAssets.add(tagAsset);
            }

            cursor.close();
        }

        return tagAssets;
    }

    /**
     * Load the {@link ProductVarAsset} for the given {@link ProductVarTypeAsset}.
     *
     * @param productVarTypeId The {@link ProductVarTypeAsset} id.
     *
     * @return The {@link ProductVarAsset}.
     */
    @Nullable
    public static ProductVarAsset loadProductVar(@NonNull Context context,
                                                 int productVarTypeId) {
        // Returns the first product var with the given type id; null when none.
        ProductVarAsset productVarAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.ProductVars.CONTENT_URI,
                ProductVarAsset.PROJECTION,
                "product_var_type_id=?",
                new String[] { String.valueOf(productVarTypeId) },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productVarAsset = new ProductVarAsset(cursor);
            }

            cursor.close();
        }

        return productVarAsset;
    }

    /**
     * Loads a {@link ProductVarTypeAsset} with given key.
     *
     * @param context       The context.
     * @param key The key associated with the {@link ProductVarTypeAsset}.
     *
     * @return The {@link ProductVarTypeAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static ProductVarTypeAsset loadProductVarType(@NonNull Context context,
                                                         @NonNull String key) {
        // Returns the first product var type whose key matches; null when none.
        ProductVarTypeAsset productVarTypeAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor productVarTypeCursor = contentResolver.query(
                DatabaseContract.ProductVarTypes.CONTENT_URI,
                null,
                "key=?",
                new String[]{key},
                null);
        if (productVarTypeCursor != null) {
            if (productVarTypeCursor.moveToFirst()) {
                productVarTypeAsset = new ProductVarTypeAsset(productVarTypeCursor);
            }

            productVarTypeCursor.close();
        }

        return productVarTypeAsset;
    }

    /**
     * Loads a navigation list of {@link CategoryTypeAsset} model objects for "Progress"
     * from the database contract.
     *
     * @param contentResolver The content resolver.
     * @return The list of {@link CategoryTypeAsset} objects.
     */
    public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        // The single destination "flashcard_categories" is bound through "IN(?)", so the IN list
        // has exactly one element.
        String[] progressCategoryTypeNavigationDestinationArgs =
                new String[]{
                        "flashcard_categories"
                };
        Cursor categoryTypeCursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                "navigation_items.navigation_destination IN(?)",
                progressCategoryTypeNavigationDestinationArgs,
                null);
        if (categoryTypeCursor != null) {
            while (categoryTypeCursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(categoryTypeCursor);
                categoryTypeAssets.add(categoryTypeAsset);
            }

            categoryTypeCursor.close();
        }

        return categoryTypeAssets;
    }

    /**
     * Load a {@link PurchaseOrderAsset} by the given id.
     *
     * @param contentResolver The content resolver.
     * @param id              The {@link PurchaseOrderAsset} id.
     * @return The {@link PurchaseOrderAsset}.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver,
                                                       int id) {
        // Loads one purchase order through its item URI; null when absent.
        PurchaseOrderAsset purchaseOrderAsset = null;

        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

    /**
     * Load app dashboard ids linked to the given {@link PurchaseOrderAsset}.
     *
     * @param context         The context.
     * @param id The id of the {@link PurchaseOrderAsset}.
     * @return The list of app dashboard ids.
     */
    @NonNull
    public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context,
                                                         int id) {
        // Reads the app dashboard ids linked to a purchase order into an array sized to the row
        // count, each id stored at its row position. A row without the app_dashboard_id column
        // leaves 0 in its slot. Example: three rows give an int[3].
        int[] appDashboardIds = new int[0];

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            appDashboardIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                final int columnIndex = cursor.getColumnIndex("app_dashboard_id");
                if (columnIndex != -1) {
                    appDashboardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }

            cursor.close();
        }

        return appDashboardIds;
    }

    /**
     * Load a hash set of ids for app dashboards purchased by the user.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The {@link UserAsset}.
     * @return The hash set of ids.
     */
    public static HashSet<Integer> loadPurchaseOrderAppDashboardsOwned(@NonNull ContentResolver contentResolver,
                                                                       @Nullable UserAsset userAsset) {
        // Add ids for purchased app dashboards to the hash set.
        HashSet<Integer> purchaseOrderAppDashboardsOwnedItemIds = new HashSet<>();
        Uri purchaseOrderAppDashboardsOwnedIdsUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS;
        // The user override is added only when a user is given; the HashSet collapses repeated ids
        // from column 0.
        Cursor purchaseOrderAppDashboardsOwnedCursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(purchaseOrderAppDashboardsOwnedIdsUri, String.valueOf(userAsset.getId())) : purchaseOrderAppDashboardsOwnedIdsUri,
                PurchaseOrderAsset.PROJECTION_APP_DASHBOARD_ID_DISTINCT,
                null,
                null,
                null);
        if (purchaseOrderAppDashboardsOwnedCursor != null) {
            while (purchaseOrderAppDashboardsOwnedCursor.moveToNext()) {
                purchaseOrderAppDashboardsOwnedItemIds.add(purchaseOrderAppDashboardsOwnedCursor.getInt(0));
            }
            purchaseOrderAppDashboardsOwnedCursor.close();
        }

        return purchaseOrderAppDashboardsOwnedItemIds;
    }

    /**
     * Load attachment ids linked to the given {@link PurchaseOrderAsset}.
     *
     * @param contentResolver The content resolver.
     * @param id The id of the {@link PurchaseOrderAsset}.
     * @return The list of AttachmentAsset ids.
     */
    @NonNull
    private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver,
                                                        int id) {
        // Attachment ids of one purchase order, stored by row position like the app dashboard ids;
        // a missing column leaves 0.
        int[] attachmentIds = new int[0];

        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            attachmentIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                final int columnIndex = cursor.getColumnIndex("attachment_id");
                if (columnIndex != -1) {
                    attachmentIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }

            cursor.close();
        }

        return attachmentIds;
    }

    /**
     * Load a hash set of ids for attachments purchased by the user.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The {@link UserAsset}.
     * @return The hash set of ids.
     */
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver,
                                                                     @Nullable UserAsset userAsset) {
        // Add ids for purchased attachments to the hash set.
        HashSet<Integer> purchaseOrderAttachmentsOwnedItemIds = new HashSet<>();
        Uri purchaseOrderAttachmentsOwnedIdsUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS;
        // Owned attachment ids, read from column 0 and scoped to the user when one is given.
        Cursor purchaseOrderAttachmentsOwnedCursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(purchaseOrderAttachmentsOwnedIdsUri, String.valueOf(userAsset.getId())) : purchaseOrderAttachmentsOwnedIdsUri,
                PurchaseOrderAsset.PROJECTION_ATTACHMENT_ID_DISTINCT,
                null,
                null,
                null);
        if (purchaseOrderAttachmentsOwnedCursor != null) {
            while (purchaseOrderAttachmentsOwnedCursor.moveToNext()) {
                purchaseOrderAttachmentsOwnedItemIds.add(purchaseOrderAttachmentsOwnedCursor.getInt(0));
            }
            purchaseOrderAttachmentsOwnedCursor.close();
        }

        return purchaseOrderAttachmentsOwnedItemIds;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderCatalogFree(@NonNull Context context,
                                                                  int parentPurchaseOrderAssetId) {
        // Returns the first free "Add On" child of the given parent that is shown on mobile, by
        // ascending sort_order with the limit placed in the sort string; null when there is none.
        PurchaseOrderAsset purchaseOrderAsset = null;

        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON,
                PurchaseOrderAsset.PROJECTION,
                "purchase_orders.show_on_mobile=?" +
                " AND " +
                "purchase_orders.is_free=?" +
                " AND " +
                "purchase_order_types.name=?" +
                " AND " +
                "purchase_orders.parent_id=?",
                new String[] {
                        String.valueOf(1),
                        String.valueOf(1),
                        "Add On",
                        String.valueOf(parentPurchaseOrderAssetId)
                },
                "sort_order ASC LIMIT 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrderCatalogs(@NonNull Context context, @NonNull String purchaseOrderTypeName, int parentId) {
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<PurchaseOrderAsset>();
        // Lists the non-free children of the given type under parentId that are shown on mobile,
        // in ascending sort_order.
        String selectionCatalogs = "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND purchase_order_types.name=? AND purchase_orders.parent_id=?";
        String[] selectionArgsCatalogs = new String[]{
                "1", // show_on_mobile
                "0", // is_free
                purchaseOrderTypeName,
                String.valueOf(parentId) // parentId
        };
        String sortOrder = "sort_order ASC";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON, PurchaseOrderAsset.PROJECTION, selectionCatalogs, selectionArgsCatalogs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderCategoriesOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "purchase_orders.is_free=?";
        // isFree picks "1" or "0" for the is_free filter, so free and paid ownership are read
        // separately.
        String[] selectionArgs = new String[]{isFree ? "1" : "0"};
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // category_id
                int categoryId = cursor.getInt(0);
                purchaseOrderCategoriesOwned.add(categoryId);
            }
            cursor.close();
        }
        return purchaseOrderCategoriesOwned;
    }

    @NonNull
    private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        // Category ids of one purchase order, stored by row position; a missing column leaves 0 in
        // that slot.
        int[] categoryIds = new int[0];
        Uri uri = DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId));
        String[] projection = new String[]{"category_id"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            categoryIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("category_id");
                if (columnIndex != -1) {
                    int categoryId = cursor.getInt(columnIndex);
                    categoryIds[cursor.getPosition()] = categoryId;
                }
            }
            cursor.close();
        }
        return categoryIds;
    }

    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashSet<String> purchaseOrderFeaturesOwned = new HashSet<String>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        // Owned feature strings from column 0, with no is_free filter, unlike the category and
        // flashcard loaders.
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_FEATURE_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // feature
                String feature = cursor.getString(0);
                purchaseOrderFeaturesOwned.add(feature);
            }
            cursor.close();
        }
        return purchaseOrderFeaturesOwned;
    }

    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderFlashcardsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "purchase_orders.is_free=?";
        String[] selectionArgs = new String[]{isFree ? "1" : "0"};
        // This call uses the ContentResolver overload with a trailing CancellationSignal, passed
        // as null; otherwise it matches loadPurchaseOrderCategoriesOwned.
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_FLASHCARD_ID_DISTINCT, selection, selectionArgs, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // flashcardId
                int flashcardId = cursor.getInt(0);
                purchaseOrderFlashcardsOwned.add(flashcardId);
            }
            cursor.close();
        }
        return purchaseOrderFlashcardsOwned;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        // Forwards with no user override.
        Debug.v();
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrderFree(contentResolver, overrideUserAsset);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrder = null;
        // Picks the visible purchase order of the given type with the highest sort_order from all
        // orders, owned or not.
        String selection = "purchase_order_types.name=? AND purchase_orders.show_on_mobile=?";
        String[] selectionArgs = new String[]{
                purchaseOrderTypeName,
                "1"
        };
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION, selection, selectionArgs, "purchase_orders.sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset, @NonNull String purchaseOrderTypeName) {
        // Same selection by type name but over the owned URI that excludes trials, scoped to the
        // user when given; the limit in the sort keeps the owned order with the highest
        // sort_order.
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        PurchaseOrderAsset purchaseOrder = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION, selection, selectionArgs, "sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        // Owned learning module ids from column 0, scoped to the user when given.
        HashSet<Integer> purchaseOrderLearningModulesOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_LEARNING_MODULE_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // learning_module_id
                int learningModuleId = cursor.getInt(0);
                purchaseOrderLearningModulesOwned.add(learningModuleId);
            }
            cursor.close();
        }
        return purchaseOrderLearningModulesOwned;
    }

    @NonNull
    private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] navigationItemIds = new int[0];
        Uri uri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        String[] projection = new String[]{"navigation_item_id"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            navigationItemIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("navigation_item_id");
                if (columnIndex != -1) {
                    int navigationItemId = cursor.getInt(columnIndex);
                    navigationItemIds[cursor.getPosition()] = navigationItemId;
                }
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        // Owned navigation item ids from column 0, scoped to the user when given.
        HashSet<Integer> purchaseOrderNavigationItemsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_NAVIGATION_ITEM_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // navigation_item_id
                int navigationItemId = cursor.getInt(0);
                purchaseOrderNavigationItemsOwned.add(navigationItemId);
            }
            cursor.close();
        }
        return purchaseOrderNavigationItemsOwned;
    }

    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        // Owned topic ids from column 0, scoped to the user when given.
        HashSet<Integer> purchaseOrderTopicsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_TOPIC_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // topic_id
                int topicId = cursor.getInt(0);
                purchaseOrderTopicsOwned.add(topicId);
            }
            cursor.close();
        }
        return purchaseOrderTopicsOwned;
    }

    @Nullable
    public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderTypeAsset purchaseOrderType = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderType = new PurchaseOrderTypeAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderType;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<PurchaseOrderAsset>();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset, @NonNull String purchaseOrderName, @NonNull PurchaseOrderAsset purchaseOrderParent, boolean includeCategories, boolean includeAttachments) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrdersAvailable = new ArrayList<PurchaseOrderAsset>();
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "parent_id=? AND show_on_mobile=? AND purchase_order_types.name=?";
        String[] selectionArgs = new String[]{
                String.valueOf(purchaseOrderParent.getId()),
                "1",
                purchaseOrderName
        };
        String sortOrder = "sort_order";
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                if (includeCategories) {
                    purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeAttachments) {
                    purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrder.getId()));
                }
                purchaseOrdersAvailable.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrdersAvailable;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(@NonNull Context context) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrdersForTieredSubscription = new ArrayList<PurchaseOrderAsset>();
        ContentResolver contentResolver = context.getContentResolver();
        PurchaseOrderAsset purchaseOrderFreeAsset = loadPurchaseOrderFree(contentResolver);
        Debug.v("freePurchaseOrderAsset: %s", purchaseOrderFreeAsset);
        if (purchaseOrderFreeAsset != null) {
            String selection = "purchase_orders.show_on_mobile=? AND purchase_order_types.name=? AND purchase_orders.parent_id=?";
            String[] selectionArgs = new String[]{
                    "1", // show_on_mobile
                    "Subscription",
                    String.valueOf(purchaseOrderFreeAsset.getId())
            };
            String sortOrder = "purchase_orders.sort_order ASC";
            Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                    PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                    purchaseOrder.setPurchaseReceipt(purchaseReceipt);
                    purchaseOrdersForTieredSubscription.add(purchaseOrder);
                }
                cursor.close();
            }
        }
        return purchaseOrdersForTieredSubscription;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean includeCategories, boolean includeFeatures, boolean includeFlashcards, boolean includeLearningModules, boolean includeNavigationItems) {
        Debug.v();
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrdersOwned(contentResolver, overrideUserAsset, purchaseOrderTypeName, includeCategories, includeFeatures, includeFlashcards, includeLearningModules, includeNavigationItems);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderName) {
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrdersUpgradeScreen(contentResolver, overrideUserAsset, purchaseOrderName);
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptActive(@NonNull Context context, int productId) {
        // Keeps the active receipt with the latest mobile_created_at for the product; the limit is
        // placed in the sort string.
        PurchaseReceiptAsset purchaseReceipt = null;
        Uri uri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptActiveUri(String.valueOf(productId));
        String sortOrder = "purchase_receipts.mobile_created_at DESC LIMIT 1";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, PurchaseReceiptAsset.PROJECTION, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceipt = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceipt;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context, int purchaseOrderCatalogId, boolean isPurchaseOrderCatalog) {
        UserAsset overrideUserAsset = null;
        return loadPurchaseReceiptCatalog(context, overrideUserAsset, purchaseOrderCatalogId, isPurchaseOrderCatalog);
    }

    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver, @NonNull UserAsset overrideUserAsset, boolean onlyUnsynced) {
        // Loads one user's receipts, optionally only rows whose synced column is "0"; the user's
        // id is always added as an override.
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = new ArrayList<PurchaseReceiptAsset>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                purchaseReceipts.add(purchaseReceipt);
            }
            cursor.close();
        }
        return purchaseReceipts;
    }

    @Nullable
    public static FlashcardAsset loadQuestionOfTheDay(@NonNull Context context) {
        // Finds today's question of the day by matching its date column against the formatted
        // question-of-the-day calendar and keeps the highest question id for that date.
        Calendar now = Utils.getQuestionOfTheDayCalendar(true);
        long nowTimestamp = now.getTimeInMillis();
        String selection = "date=?";
        String[] selectionArgs = new String[]{Utils.formatCalendarAsISO8601(now, true, true)};
        String sortOrder = "question_of_the_days.id DESC LIMIT 1";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS, QuestionOfTheDayAsset.PROJECTION_FLASHCARD, selection, selectionArgs, sortOrder);
        FlashcardAsset flashcardAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardAsset = new FlashcardAsset(cursor);
                // Clear the "correct" value when the answer was recorded before the current question-of-the-day time.
                int columnIndex = cursor.getColumnIndex("mobile_created_at");
                if (columnIndex != -1) {
                    long mobileCreatedAt = cursor.getLong(columnIndex);
                    // A stored answer older than the current question-of-the-day time has its
                    // correct value cleared. Example: with that time at 08:00, an answer created
                    // at 07:30 the same morning is cleared while one at 08:15 is kept.
                    if (mobileCreatedAt < nowTimestamp) {
                        flashcardAsset.setCorrect(null);
                    }
                }
            }
            cursor.close();
        }
        return flashcardAsset;
    }

    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver, @NonNull Calendar date, @Nullable UserAsset overrideUserAsset) {
        Debug.v("Calendar date: %s", date.getTime().toString());
        QuestionsAnsweredCountState questionsAnsweredCountState = null;
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "date=?";
        String formattedDate = QuestionsAnsweredCountState.getFormattedDate(date);
        String[] selectionArgs = new String[]{
                formattedDate
        };
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionsAnsweredCountState = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        return questionsAnsweredCountState;
    }

    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashMap<String, Integer> questionsAnsweredCounts = new HashMap<String, Integer>();
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        // No selection or sort order: all stored counts are loaded.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows missing either column are skipped. Each date maps to its count, and a
                // repeated date keeps the last row read.
                int columnIndexDate = cursor.getColumnIndex("date");
                int columnIndexCount = cursor.getColumnIndex("count");
                if (columnIndexDate != -1 && columnIndexCount != -1) {
                    String date = cursor.getString(columnIndexDate);
                    int count = cursor.getInt(columnIndexCount);
                    questionsAnsweredCounts.put(date, count);
                }
            }
            cursor.close();
        }
        return questionsAnsweredCounts;
    }

    /**
     * Flashcards of one quiz grouping, in asset_associations.sort_order, with the quiz-grouping
     * projection.
     */
    public static ArrayList<FlashcardAsset> loadQuizGroupingFlashcards(@NonNull Context context, int quizGroupingId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeQuizGroupingFlashcardUri(String.valueOf(quizGroupingId));
        String sortOrder = "asset_associations.sort_order";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_QUIZ_GROUPINGS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context, @NonNull QuizGroupingAsset quizGroupingAsset) {
        ArrayList<FlashcardAsset> flashcardAssets = loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());
        // Only the first and last flashcards decide the state: a non-null last answer means
        // completed, else a non-null first answer means started, else not started. Example: five
        // flashcards with only the first answered give STARTED. An empty list leaves the state as
        // it was.
        if (flashcardAssets.size() > 0) {
            FlashcardAsset firstFlashcardAsset = flashcardAssets.get(0);
            FlashcardAsset lastFlashcardAsset = flashcardAssets.get(flashcardAssets.size() - 1);
            // State follows whether the last or the first flashcard has been answered.
            if (lastFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(CardState.State.COMPLETED);
            } else if (firstFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(CardState.State.STARTED);
            } else {
                quizGroupingAsset.setState(CardState.State.NOT_STARTED);
            }
        }
        // The loaded flashcards are appended to the list the grouping already holds, so calling
        // this twice on the same grouping adds them twice.
        quizGroupingAsset.getFlashcardAssets().addAll(flashcardAssets);
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver, @NonNull CategoryTypeAsset categoryTypeAsset) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<CategoryAsset>();
        Uri uri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeAsset.getId()));
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset categoryAsset = new CategoryAsset(cursor);
                categoryAssets.add(categoryAsset);
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * Loads the stored RatingState for the given rateable and rating type. Never returns null:
     * when no RatingState exists in the local database, a new default RatingState is returned.
     *
     * @param contentResolver {@link ContentResolver}.
     * @param rateable        {@link Rateable}.
     * @param ratingType      Rating type.
     * @return {@link RatingState}.
     */
    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver, @NonNull Rateable rateable, String ratingType) {
        /* Create a new RatingState object. */
        RatingState defaultRatingState = new RatingState(rateable.getId(), rateable.getRateableType(), ratingType);
        // The default state is what callers get when the query finds no row, so the result is
        // never null.
        RatingState ratingState = defaultRatingState;

        /* Attempt to load the RatingState from database. */
        String selection = "rateable_id=? AND rateable_type=? AND rating_type=?";
        String[] selectionArgs = new String[]{
                String.valueOf(rateable.getId()),
                rateable.getRateableType(),
                ratingType
        };
        Cursor cursor = contentResolver.query(DatabaseContract.RatingStates.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ratingState = new RatingState(cursor);
            }
            cursor.close();
        }

        return ratingState;
    }

    @NonNull
    public static ArrayList<RatingState> loadRatingStates(@NonNull ContentResolver resolver,
                                                          @NonNull UserAsset user,
                                                          boolean onlyUnsynced) {
        ArrayList<RatingState> ratingStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "rating_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.RatingStates.CONTENT_URI,
                String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RatingState ratingState = new RatingState(cursor);
                ratingStates.add(ratingState);
            }
            cursor.close();
        }
        return ratingStates;
    }

    public static ArrayList<TagAsset> loadSecondaryLibraryTagsWithAssets(@NonNull Context context, @Nullable TagAsset primaryLibraryTag) {
        ArrayList<TagAsset> secondaryLibraryTagsWithAssets = new ArrayList<>();
        // A null primary tag gives an empty list. Secondary tags are found through the primary
        // tag's library tagging id, each gets a preview of at most 12 taggables, and only tags
        // whose total asset count stays above 0 are kept.
        if (primaryLibraryTag != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DatabaseContract.LibraryTaggings.CONTENT_URI, TagAsset.PROJECTION,
                    "parent_id IS ?", new String[] { String.valueOf(primaryLibraryTag.getLibraryTaggingAsset().getId()) },
                    "sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TagAsset secondaryLibraryTag = new TagAsset(cursor);
                    secondaryLibraryTag.setTaggables(
                            loadLibraryTaggableAssets(context, primaryLibraryTag, secondaryLibraryTag, 12));
                    if (secondaryLibraryTag.getTotalAssetCount() > 0) {
                        secondaryLibraryTagsWithAssets.add(secondaryLibraryTag);
                    }
                }
                cursor.close();
            }
        }
        return secondaryLibraryTagsWithAssets;
    }

    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver resolver,
                                                                            int moduleSectionId) {
        // Loads the asset associations of one module section in sort order and reshapes them by
        // asset B type.
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(String.valueOf(moduleSectionId));
        Cursor cursor = resolver.query(uri, AssetAssociation.PROJECTION_ASSETS_WITH_STATES, null,
                null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                // Flashcard associations are dropped. A grouping association is rebuilt as a
                // GroupingAssetAssociation from the same row and gets its nested flashcard and
                // topic associations through one more query. Every other type is kept unchanged.
                switch (assetAssociation.getAssetBType()) {
                    case "V3Flashcard":
                        // Flashcards are left out of the section.
                        break;
                    case "Grouping":
                        assetAssociation = new GroupingAssetAssociation(cursor);
                        GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation)assetAssociation;
                        ArrayList<AssetAssociation> groupingAssetAssociations = loadGroupingAssetAssociations(
                                resolver, assetAssociation.getAssetBId(), "V3Flashcard", "Topic");
                        groupingAssetAssociation.setGroupingAssetAssociations(groupingAssetAssociations);
                        assetAssociations.add(assetAssociation);
                        break;
                    default:
                        assetAssociations.add(assetAssociation);
                        break;
                }
            }
            cursor.close();
        }
        return assetAssociations;
    }

    /**
     * Load/build supported {@link AttachmentAsset}s for the given {@code categoryIds}.
     *
     * @param context The context.
     * @param categoryIds The category ids.
     * @return The supported {@link AttachmentAsset}s.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context,
                                                                                   @NonNull int[] categoryIds) {
        ArrayList<AttachmentAsset> supportedAttachments = new ArrayList<>();
        // Runs one query per category id, so the result is grouped in categoryIds order and an
        // attachment linked to two of the categories appears twice. Only media types MediaHelper
        // supports for categories are kept.
        for (int categoryId : categoryIds) {
            // Query for the attachments.
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(categoryId)),
                    AttachmentAsset.getProjectionWithStateAndCategory(UserHelper.getActiveUser(context)), null, null,
                    "product_associations.sort_order, attachments.name COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                    if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                        // Update the parent/category for audio/video attachments.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
                            sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryId));
                            sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category));
                        }

                        // Add the attachment.
                        supportedAttachments.add(attachmentAsset);
                    }
                }
                cursor.close();
            }
        }
        return supportedAttachments;
    }

    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver resolver, Class<? extends Syncable> klass) {
        // The sync history row is keyed by the class's simple name; when none is stored, a new
        // item holding just that name is returned, so the result is never null.
        String assetType = klass.getSimpleName();
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(assetType);
        Cursor cursor = resolver.query(DatabaseContract.SyncHistory.CONTENT_URI, null, "asset_uri=?",
                new String[] { assetType }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncHistoryItem = new SyncHistoryItem(cursor);
            }
            cursor.close();
        }
        return syncHistoryItem;
    }

    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver resolver,
                                                                  ArrayList<Class<? extends Syncable>> classes) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<>();
        // Priority items are inserted at index 0, so they come before the others in reverse input
        // order. Example: A (priority), B, C (priority) give [C, A, B].
        for (Class<? extends Syncable> klass : classes) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(resolver, klass);
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }
        return syncHistoryItems;
    }

    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, int todoListId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.TodoLists.CONTENT_URI, TodoListAsset.PROJECTION,
                "id=?", new String[] { String.valueOf(todoListId) }, null);
        TodoListAsset todoListAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                todoListAsset = new TodoListAsset(cursor);
            }
            cursor.close();
        }
        return todoListAsset;
    }

    public static ArrayList<TodoListItemAsset> loadTodoListItemAssets(@NonNull Context context,
                                                                      int todoListId,
                                                                      boolean initialExperience) {
        ArrayList<TodoListItemAsset> todoListItemAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // The initial-experience URI returns items in sort_order; the regular URI returns them by
        // probability, highest first.
        Uri uri = initialExperience ? DatabaseContract.TodoListItems.buildTodoListItemsInitialExperienceUri(todoListId) :
                DatabaseContract.TodoListItems.buildTodoListItemsUri(todoListId);
        Cursor cursor = resolver.query(uri, TodoListItemAsset.PROJECTION, null, null,
                initialExperience ? "sort_order" : "probability DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemAssets.add(new TodoListItemAsset(cursor));
            }
            cursor.close();
        }
        return todoListItemAssets;
    }

    @NonNull
    public static ArrayList<TodoListItemState> loadTodoListItemStates(@NonNull Context context,
                                                                      @NonNull UserAsset activeUser,
                                                                      boolean onlyUnsynced) {
        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "todo_list_item_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.TodoListItemStates.CONTENT_URI,
                String.valueOf(activeUser.getId())), TodoListItemState.PROJECTION, selection, selectionArgs,
                "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemStates.add(new TodoListItemState(cursor));
            }
            cursor.close();
        }
        return todoListItemStates;
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        Uri uri = DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId));
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, Syncable asset) {
        ArrayList<AssetAssociable> assetTrayAssetAssociable = new ArrayList<>();

        // Only a TopicAsset gets a tray; any other asset returns an empty list without a query.
        if (asset instanceof TopicAsset) {
            // Load all asset associations for this topic.
            ContentResolver resolver = context.getContentResolver();
            Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(String.valueOf(asset.getId()));
            Cursor cursor = resolver.query(uri, null, null, null, "sort_order");
            ArrayList<AssetAssociation> assetAssociationsTopicTray = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AssetAssociation assetAssociation = new AssetAssociation(cursor);
                    assetAssociationsTopicTray.add(assetAssociation);
                }
                cursor.close();
            }

            // Build the final list of asset-associable.
            for (AssetAssociation assetAssociation : assetAssociationsTopicTray) {
                Debug.v("assetAssociation: %s", assetAssociation);
                // Only associations whose asset B type is "Topic" are resolved, one extra query
                // each, and targets that cannot be loaded are skipped.
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    AssetAssociable associable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
                            assetAssociation.getAssetBType(), assetAssociation.getButtonText());
                    if (associable != null) {
                        assetTrayAssetAssociable.add(associable);
                    }
                }
            }
        }

        return assetTrayAssetAssociable;
    }

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        // Collects the content associated with a topic in three queries, adding attachments, then
        // topics, then flashcards, so the list is grouped by kind in that order rather than by any
        // shared sort order.
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();

        Cursor cursorAttachments = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorAttachments != null) {
            while (cursorAttachments.moveToNext()) {
                AttachmentAsset assetAssociationAttachment = new AttachmentAsset(cursorAttachments);
                assetAssociables.add(assetAssociationAttachment);
            }
            cursorAttachments.close();
        }

        Cursor cursorTopics = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(String.valueOf(topicId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorTopics != null) {
            while (cursorTopics.moveToNext()) {
                TopicAsset assetAssociationTopic = new TopicAsset(cursorTopics);
                assetAssociables.add(assetAssociationTopic);
            }
            cursorTopics.close();
        }

        Cursor cursorFlashcards = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(String.valueOf(topicId)),
                FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorFlashcards != null) {
            while (cursorFlashcards.moveToNext()) {
                FlashcardAsset assetAssociationFlashcard = new FlashcardAsset(cursorFlashcards);
                assetAssociables.add(assetAssociationFlashcard);
            }
            cursorFlashcards.close();
        }

        return assetAssociables;
    }

    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        AssetAssociable assetAssociable = null;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId));
        Cursor cursor = resolver.query(uri, null, null, null, null);
        AssetAssociation assetAssociation = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                assetAssociation = new AssetAssociation(cursor);
            }
            cursor.close();
        }
        if (assetAssociation != null) {
            assetAssociable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
                    assetAssociation.getAssetBType(), assetAssociation.getButtonText());
        }

        return assetAssociable;
    }

    @Nullable
    public static TopicAsset loadTopicAssetScenario(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.Topics.buildScenarioUri(String.valueOf(topicId));
        Cursor cursor = resolver.query(uri, TopicAsset.PROJECTION, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
                topicAsset.setExpanded(true);
            }
            cursor.close();
        }
        return topicAsset;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        ArrayList<TopicAsset> subtopicAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Topics.CONTENT_URI, null, "parent_id=?",
                new String[] { String.valueOf(topicId) }, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                subtopicAssets.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return subtopicAssets;
    }

    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver resolver,
                                                        @NonNull UserAsset user,
                                                        boolean onlyUnsynced) {
        // Loads one user's topic states, optionally only rows whose synced column is "0".
        ArrayList<TopicState> topicStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "topic_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI,
                String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topicStates.add(new TopicState(cursor));
            }
            cursor.close();
        }
        return topicStates;
    }

    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context,
                                                                int categoryId,
                                                                @Nullable PurchaseOrderHelper.Data portalPurchases,
                                                                int topicAssetType) {
        // Loads the topics linked to one category, sorted by association order and then by title
        // ignoring case. Without purchase data every topic is returned.
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId)),
                TopicAsset.getProjectionCategoryList(topicAssetType), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                // If a portal was presented we have purchased or available categories.
                // We only want to include the category rows that the client
                // owns in this view. We also care to store the individual
                // topic purchased status.
                if (portalPurchases != null) {
                    // Both checks use the categoryId argument, so every row in one call gets the
                    // same outcome: all marked purchased, all kept as available, or dropped unless
                    // isPurchased() is already true.
                    if (portalPurchases.purchasedCategoryIds.contains(categoryId)) {
                        topicAsset.setPurchased(true);
                    }
                    if (topicAsset.isPurchased() || portalPurchases.availableCategoryIds.contains(categoryId)) {
                        topics.add(topicAsset);
                    }
                } else {
                    topics.add(topicAsset);
                }
            }
            cursor.close();
        }
        return topics;
    }

    /**
     * Load all {@link TopicAsset}s for the given {@code categoryTypeId}.
     *
     * <p>
     * Note: If the {@code portalPurchases} parameter is not null we will ONLY bring back {@link TopicAsset}s
     * that the user currently has access to, either by having purchased it, or having purchased the category
     * that it is a part of.
     * </p>
     *
     * @param context The context.
     * @param categoryTypeId The category type id.
     * @param portalPurchases The purchase data that determines that access.
     * @param listType The topic asset list type to use in the projection.
     * @return The {@link TopicAsset}s matching the {@code categoryTypeId}.
     */
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context,
                                                                    int categoryTypeId,
                                                                    @Nullable PurchaseOrderHelper.Data portalPurchases,
                                                                    int listType) {
        // Like loadTopicsForCategoryId, but each topic's own category id is checked, so topics
        // from different categories under the same type can be marked and filtered differently.
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                TopicAsset.getProjectionCategoryList(listType), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                // If a portal was presented we have purchased or available categories.
                // We only want to include the category rows that the client
                // owns in this view. We also care to store the individual
                // topic purchased status.
                if (portalPurchases != null) {
                    if (portalPurchases.purchasedCategoryIds.contains(topicAsset.getCategoryId())) {
                        topicAsset.setPurchased(true);
                    }
                    if (topicAsset.isPurchased() || portalPurchases.availableCategoryIds.contains(topicAsset.getCategoryId())) {
                        topics.add(topicAsset);
                    }
                } else {
                    topics.add(topicAsset);
                }
            }
            cursor.close();
        }
        return topics;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId));
        Cursor cursor = resolver.query(uri, TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null,
                "asset_association_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topics.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return topics;
    }

    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver resolver,
                                                            SparseIntArray topicOrder,
                                                            @NonNull HashSet<Integer> purchasedRootTopics,
                                                            int listType) {
        // Same ordering scheme as loadCategoriesWithOrder: topicOrder maps topic id to wanted
        // position, the ids become an IN list over the full-text URI with "%", and rows are placed
        // by position in a SparseArray that is then read in key order. Example: {30→0, 9→1}
        // returns [topic 30, topic 9]. Purchased status comes from each topic's root id.
        Debug.v();
        if (topicOrder == null || topicOrder.size() == 0) {
            return new ArrayList<>(0);
        }

        // Set the size based on the array given to us.
        int size = topicOrder.size();
        ArrayList<TopicAsset> ordered = new ArrayList<>(size);

        // Build a comma separated list of the topic ids we are looking for.
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < size; i++) {
            values.append(topicOrder.keyAt(i));
            if (i != size - 1) {
                values.append(",");
            }
        }

        // Load those rows in a single query, then order them by the position
        // each topic id is mapped to in topicOrder.
        String selection = "topics.id IN (" + values + ")";
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts("%");
        Cursor cursor = resolver.query(uri, TopicAsset.getProjectionFts(listType), selection, null, null);
        if (cursor != null) {
            SparseArray<TopicAsset> array = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAsset.setPurchased(purchasedRootTopics.contains(topicAsset.getRootId()));
                // Every returned id is a key of topicOrder because the query is limited to those
                // keys; two ids mapped to the same position keep only the later row.
                array.put(topicOrder.get(topicAsset.getId()), topicAsset);
            }
            cursor.close();
            for (int i = 0; i < array.size(); i++) {
                TopicAsset topicAsset = array.valueAt(i);
                ordered.add(topicAsset);
            }
        }

        return ordered;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver resolver,
                                                                   @Nullable UserAsset user) {
        // Each unsynced quiz is loaded with its flashcard ids, one extra query per quiz.
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED;
        if (user != null) {
            // Override the user id, so we operate with a different user.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = resolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                int[] flashcardIds = loadUserQuizFlashcardIds(resolver, userQuizAsset.getId());
                userQuizAsset.setFlashcardIds(flashcardIds);
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    /**
     * Load the {@link UserAsset} represented by the passed {@code userId} from the
     * sqlite database, if it has already been inserted.
     *
     * @param context The context.
     * @param userId The user id.
     * @return The {@link UserAsset} from ContentResolver.
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        // Loads one user row by id with UserAsset.PROJECTION; null when that user is not stored
        // locally.
        Debug.v(userId);
        UserAsset userAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.User.buildUserIdUri(String.valueOf(userId)), UserAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }
            cursor.close();
        }
        Debug.v(userAsset);
        return userAsset;
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, int userProfileConfigurationId) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(String.valueOf(userProfileConfigurationId)),
                UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfigurationAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        // Forwards with no user override and all entries, synced or not.
        return loadUserProfileStateEntries(context, null, false);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int userProfileStateEntryId) {
        UserProfileStateEntry userProfileStateEntry = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(userProfileStateEntryId)),
                UserProfileStateEntry.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver resolver, int id) {
        UserQuizAsset userQuizAsset = null;
        Cursor cursor = resolver.query(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id)),
                UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }
            cursor.close();
        }
        return userQuizAsset;
    }

    /**
     * Loads the {@link FlashcardAsset} Ids within the specified {@link UserQuizAsset}.
     *
     * @param contentResolver The content resolver.
     * @param userQuizId The {@link UserQuizAsset} Id.
     * @return The load Ids.
     */
    @NonNull
    public static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver contentResolver, int userQuizId) {
        // The array is sized to the row count and filled by row position; a row without the
        // flashcard_id column keeps 0 in its slot.
        int[] flashcardIds = new int[0];

        Uri uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(String.valueOf(userQuizId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            flashcardIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("flashcard_id");
                if (columnIndex == -1) {
                    continue;
                }
                flashcardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
            }
            cursor.close();
        }

        return flashcardIds;
    }

    /**
     * Loads a {@link UserQuizAsset} and its {@link FlashcardAsset}s from its Id.
     *
     * @param context    The context.
     * @param id         The asset Id.
     * @param withStates Whether the {@link FlashcardAsset}s should have its {@link FlashcardState} loaded.
     * @return The retrieved asset, else {@code null} if not found.
     */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int id, boolean withStates) {
        String userQuizId = String.valueOf(id);

        // Load the UserQuizAsset.
        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(userQuizId);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);
        UserQuizAsset userQuizAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }
            cursor.close();
        }
        // A missing quiz returns null before any flashcard query runs.
        if (userQuizAsset == null) {
            return null;
        }

        // Load the FlashcardAssets for this UserQuiz.
        uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(userQuizId);
        String orderBy = "flashcard_states._id";
        cursor = contentResolver.query(uri, null, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // Every flashcard is given the quiz's category id, which also drives the state
                // lookup when withStates is true, one query per flashcard.
                flashcardAsset.setCategoryId(userQuizAsset.getCategoryId());

                if (withStates) {
                    flashcardAsset.setFlashcardState(loadFlashcardState(context,
                            flashcardAsset.getId(), userQuizAsset.getCategoryId()));
                }

                userQuizAsset.getFlashcardAssets().add(flashcardAsset);
            }
            cursor.close();
        }

        return userQuizAsset;
    }

    /**
     * Loads the local {@link UserQuizAsset}s.
     *
     * @param context    The context.
     * @param withStates Whether the {@link FlashcardAsset}s should have its {@link FlashcardState} loaded.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean withStates) {
        // Forwards with no user override; withStates is passed as isPopulateFlashcardIds, so it
        // decides whether each quiz's flashcard ids are loaded.
        return loadUserQuizzesWithStates(context, null, withStates);
    }

    /**
     * Loads a {@link UserAsset}'s {@link UserState}s.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The asset associated with the {@link UserState}s.
     * @param syncedOnly      Whether to load only the {@link UserState}s not yet synced.
     * @return The loaded {@link UserState}s.
     */
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver,
                                                      @NonNull UserAsset userAsset, boolean syncedOnly) {
        String selection = null;
        String[] selectionArgs = null;

        ArrayList<UserState> userStates = new ArrayList<>();

        // Despite the parameter name, true restricts the result to rows whose synced column is
        // "0".
        if (syncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }

        Uri uri = DatabaseContract.UserStates.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userStates.add(new UserState(cursor));
            }
            cursor.close();
        }

        return userStates;
    }

    /**
     * Resets the attachment's state.
     *
     * @param context         The context.
     * @param attachmentAsset The attachment.
     */
    public static void resetAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        // Clears the playback state in place and saves it through saveState, which inserts
        // AttachmentState directly rather than through AssetFactory. The attachment's state object
        // must already exist.
        AttachmentState attachmentState = attachmentAsset.getAttachmentState();
        attachmentState.setAttachmentId(attachmentAsset.getId());
        attachmentState.setCurrentTimestamp(null);
        attachmentState.setElapsedSeconds(0);
        attachmentState.setTotalTime(0);
        saveState(context, attachmentState);
    }

    /**
     * Resets the category's state.
     *
     * @param context       The context.
     * @param categoryAsset The category.
     * @param resetChildren {@code true} to reset {@link FlashcardState}'s for its {@link FlashcardAsset}s, {@code false} otherwise.
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, boolean resetChildren) {
        Debug.v();
        // Replaces the category's state with a fresh not-started one; resetChildren becomes
        // createCategoryState's resetState flag, so it decides whether the new state is queued for
        // saving.
        categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), resetChildren));
    }

    /**
     * Resets the {@link FlashcardAsset}'s state.
     *
     * @param context   The context.
     * @param flashcard The flashcard.
     * @param restore   {@code true} to preserve answers, {@code false} otherwise.
     * @param statusNew {@code true} to reset flashcard status to new, {@code false} otherwise.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean restore, boolean statusNew) {
        Debug.v();
        // Forwards with the current time: restore becomes the reset flag, which sets lastResetAt,
        // and statusNew becomes startStateTask, which decides whether the state is queued for
        // saving.
        long timestamp = System.currentTimeMillis();
        resetFlashcardState(context, flashcard, restore, statusNew, timestamp);
    }

    /**
     * Saves an {@link AssetAssociationState}'s viewed status.
     *
     * @param context                The context.
     * @param assetId                The asset association Id.
     * @param removeAssetFromProfile {@code true} to mark as unviewed, {@code false} to mark as viewed.
     */
    public static void saveAssetAssociationState(@NonNull Context context, int assetId,
                                                 boolean removeAssetFromProfile) {
        // Marks one asset association "viewed", or "unviewed" when removeAssetFromProfile is true,
        // stamped with the current time and inserted directly through saveState.
        AssetAssociationState assetState = new AssetAssociationState();
        assetState.setAssetAssociationId(assetId);
        assetState.setState(removeAssetFromProfile ? "unviewed" : "viewed");
        assetState.setTimestamp(System.currentTimeMillis());
        saveState(context, assetState);
    }


    public static void saveRatingState(@NonNull Context context, @NonNull Rateable rateable,
                                       String ratingType, @Nullable Integer rating) {
        // The new rating state is attached to the rateable before saving, so the caller sees it
        // immediately; the insert goes through saveState directly.
        RatingState ratingState = new RatingState();
        ratingState.setRateableId(rateable.getId());
        ratingState.setRateableType(rateable.getRateableType());
        ratingState.setRatingType(ratingType);
        ratingState.setRating(rating);
        ratingState.setMobileCreatedAt(System.currentTimeMillis());

        rateable.setRatingState(ratingState);

        saveState(context, ratingState);
    }

    /**
     * Saves a {@link BaseState} representing the state of a {@link BaseAsset}.
     *
     * @param context The context.
     * @param baseState  The state to save.
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T baseState) {
        // Forwards with no user override.
        saveState(context, null, baseState);
    }

    /**
     * Saves an updated account session locally.
     *
     * @param context         The context.
     * @param userAsset       The asset associated with the state.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = userAsset.getContentValues();
        // Update first, and insert only when no row matched. Example: a user saved for the first
        // time updates 0 rows and is inserted; a second save updates 1 row and skips the insert.
        // The widget update runs in both cases.
        int rows = contentResolver.update(uri, values, null, null);
        Debug.v("updated rows: %d", rows);

        // Insert if no row was updated.
        if (rows == 0) {
            contentResolver.insert(uri, values);
        }

        // refresh widget:
        AppWidgetResumeHelper.requestUpdate(context);
    }

    /**
     * Searches through the local {@link AttachmentAsset}s.
     *
     * @param context         The context.
     * @param categoryTypeIds The category type Ids to filter by, else {@code null}.
     * @param query           The query.
     * @param purchased       The purchased attachment Ids, else {@code null}.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
                                                               @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence query,
                                                               @Nullable HashSet<Integer> purchased) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        // Null or empty query text is replaced by "%" in the full-text URI.
        Uri uri = DatabaseContract.AttachmentsFts
                .buildAttachmentFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (categoryTypeIds != null) {
            // An empty type set means no type is allowed, so the method returns an empty list
            // without querying; null means no type filter.
            if (categoryTypeIds.size() == 0) {
                return attachmentAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        ContentResolver contentResolver = context.getContentResolver();
        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri,
                AttachmentAsset.PROJECTION, where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset asset = new AttachmentAsset(cursor);
                // Every result is tagged with the search-results resource type; purchased status
                // is set only when a purchased set is given.
                asset.getSourceProperties()
                        .put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_search_results));
                if (purchased != null) {
                    asset.setPurchased(purchased.contains(asset.getId()));
                }
                attachmentAssets.add(asset);
            }
            cursor.close();
        }

        return attachmentAssets;
    }

    /**
     * Searches through the local {@link FlashcardAsset}s.
     *
     * @param context         The context.
     * @param categoryTypeIds The category type Ids to filter by, else {@code null}.
     * @param query           The query.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull Context context,
                                                             @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence query) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        // Same selection building as searchAttachments, over the flashcard full-text URI.
        Uri uri = DatabaseContract.FlashcardsFts
                .buildFlashcardFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return flashcardAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        ContentResolver contentResolver = context.getContentResolver();
        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri,
                FlashcardAsset.PROJECTION_FTS, where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset asset = new FlashcardAsset(cursor);
                // Purchase status is asked of PurchaseOrderHelper once per flashcard rather than
                // read from a set passed in.
                asset.setPurchased(PurchaseOrderHelper.getInstance(context)
                        .isFlashcardIdPurchased(context, asset.getId()));
                flashcardAssets.add(asset);
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Searches through the local {@link TopicAsset}s.
     *
     * @param contentResolver The content resolver.
     * @param query           The query.
     * @param categoryTypeIds The category type Ids to filter by; {@code null} otherwise.
     * @param categoryId      The {@link CategoryAsset} Id, else {@code 0}.
     * @param purchased       The purchased root topic Ids, else {@code null}.
     * @param projectionMode  The {@link TopicAsset} projection mode.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver contentResolver,
                                                     @Nullable CharSequence query, @Nullable HashSet<Integer> categoryTypeIds, int categoryId,
                                                     @Nullable HashSet<Integer> purchased, int projectionMode) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        // Null or empty query text is replaced by "%" in the full-text URI.
        Uri uri = DatabaseContract.TopicsFts
                .buildTopicsFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        // A non-zero categoryId takes precedence: the type set is then ignored, even when empty.
        // Only with categoryId 0 does an empty type set return an empty list.
        if (categoryId != 0) {
            whereBuffer.append("category_id")
                    .append("=?");
            whereArgs.add(String.valueOf(categoryId));
        } else if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return topicAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order, topics.title COLLATE NOCASE";
        Cursor cursor = contentResolver.query(uri,
                TopicAsset.getProjectionFts(projectionMode), where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset asset = new TopicAsset(cursor);
                if (purchased != null) {
                    // Purchased status is keyed by the topic's root id, not by its own id.
                    asset.setPurchased(purchased.contains(asset.getRootId()));
                }
                topicAssets.add(asset);
            }

            cursor.close();
        }

        return topicAssets;
    }

    /**
     * Sets the item counts for the provided {@link NavigationItemAsset}.
     *
     * @param context            The context.
     * @param navigationItemAsset The navigation item.
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        String navigationDestination = navigationItemAsset.getNavigationDestination();
        // Items without a destination keep their counts untouched because the method returns
        // before setAssetCounts.
        if (navigationDestination == null) {
            return;
        }

        int purchasedCount = 0;
        int totalCount = 0;

        // Each branch counts category ids under the item's resource id. If the item is purchased,
        // each id in the purchased category set adds to the purchased count; otherwise only the
        // total grows. Example: categories [4, 5, 6] with {5} purchased give purchased 1 and total
        // 3 for a purchased item, and 0 and 3 for one that is not. Destinations not listed end
        // with 0 and 0.
        switch (navigationDestination) {
            case "scenario_categories": {
                // Scenario categories are counted through the same recursive category-type loader
                // the quiz branch uses.
                ArrayList<Integer> categoryIds = loadCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId());

                if (categoryIds != null) {
                    // If this item is purchased then check if any question categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            // Flashcard-related destinations count categories holding "V3Flashcard" assets.
            case "flashcard_categories":
            case "terminology":
            case "flashcards":
            case "term_categories": {
                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "V3Flashcard");

                if (categoryIds != null) {
                    // If this item is purchased then check if any flashcard categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            // Quiz destinations count category ids from the quizzes URI of the resource id.
            case "quiz_categories":
            case "quizzes": {
                ArrayList<Integer> categoryTypeIds = loadCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId());

                if (categoryTypeIds != null) {
                    // If this item is purchased then check if any quizzes categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryTypeIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryTypeIds.size();
                    }
                }

                break;
            }
            // Topic destinations count categories holding "Topic" assets.
            case "topics":
            case "topic_categories": {

                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "Topic");

                if (categoryIds != null) {
                    // If this item is purchased then check if any topic categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            // Attachment destinations count categories holding "Attachment" assets.
            case "attachments":
            case "attachment_categories": {
                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "Attachment");

                if (categoryIds != null) {
                    // If this item is purchased then check if any attachment categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            // Groups recurse into their own items, which are already marked for ownership, and sum
            // the children's counts, so nested groups are counted all the way down.
            case "about":
            case "navigation_group": {
                ArrayList<NavigationItemAsset> children = loadNavigationItemsByGroupIdWithOwnership(context,
                        navigationItemAsset.getResourceId(), null);

                for (NavigationItemAsset child : children) {
                    setNavItemCounts(context, child);
                    purchasedCount += child.getPurchasedAssetsCount();
                    totalCount += child.getTotalAssetsCount();
                }

                break;
            }
        }

        // Counts are always written, so a destination with no matching branch resets the item to 0
        // and 0.
        navigationItemAsset.setAssetCounts(purchasedCount, totalCount);
    }

    /**
     * Saves an {@link BookmarkState} locally.
     *
     * @param context          The context.
     * @param bookmarkableAsset The asset being bookmarked.
     * @param contextAsset     The asset containing the bookmarkable asset, or {@code null}.
     * @param sourceAsset      The instance-specific asset that is subject to the bookmark, or {@code null}.
     * @param categoryAsset    The category-specific asset that contains the bookmarkable asset instance, or {@code null}.
     * @param remove           {@code true} to create removed record, {@code false} otherwise.
     * @return The created state, else {@code null}.
     */
    @Nullable
    public static BookmarkState updateBookmarkState(@NonNull Context context,
                                                    @NonNull Syncable bookmarkableAsset,
                                                    @Nullable Syncable contextAsset,
                                                    @Nullable BaseAsset sourceAsset,
                                                    @Nullable CategoryAsset categoryAsset,
                                                    boolean remove) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s, sourceAsset: %s, categoryAsset: %s",
                bookmarkableAsset, contextAsset, sourceAsset, categoryAsset);

        // remove is passed as createBookmarkState's synced argument; the state is then handed to
        // AssetFactory to be saved. Nothing happens, and null is returned, when the asset class
        // has no @AssetType annotation.
        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, remove);
        if (bookmarkState != null) {
            AssetFactory assetFactory = AssetFactory.getInstance(context);
            assetFactory.startStateTask(bookmarkState);

            HashMap<String, String> properties = new HashMap<>();
            if (sourceAsset != null) {
                properties.put(context.getString(R.string.property_source_type), sourceAsset.getType());
                properties.put(context.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
            }

            String assetTitle = null;
            // Only attachments and topics supply a title; other types put a null title in the map.
            if (bookmarkableAsset instanceof AttachmentAsset) {
                assetTitle = ((AttachmentAsset) bookmarkableAsset).getName();
            } else if (bookmarkableAsset instanceof TopicAsset) {
                assetTitle = ((TopicAsset) bookmarkableAsset).getTitle();
            }
            properties.put(context.getString(R.string.property_asset_id), String.valueOf(bookmarkableAsset.getId()));
            properties.put(context.getString(R.string.property_asset_type), bookmarkableAsset.getType());
            properties.put(context.getString(R.string.property_asset_title), assetTitle);

            if (categoryAsset != null) {
                properties.put(context.getString(R.string.property_category_id), String.valueOf(categoryAsset.getId()));
                properties.put(context.getString(R.string.property_category_name), categoryAsset.getName());
            }

            Analytics analytics = Analytics.getInstance();
            // The analytics event name follows remove: a removed-bookmark event or a
            // bookmarked-asset event, with the collected properties.
            analytics.trackEvent(remove
                            ? R.string.event_removed_bookmark
                            : R.string.event_bookmarked_asset,
                    properties);
        }
        return bookmarkState;
    }

    /**
     * Updates a {@link CategoryAsset}'s state.
     *
     * @param context            The context.
     * @param categoryAsset      The category asset being updated.
     * @param flashcardStatusId  The new category status Id, else {@code null} to ignore.
     * @param number             The new count for the specified status, else {@code null} to ignore.
     * @param longestStreak      The new longest streak, else {@code null} to ignore.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, @Nullable Integer flashcardStatusId,
                                    @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", flashcardStatusId, number, longestStreak);

        // Use the existing record or create a new one.
        ContentResolver contentResolver = context.getContentResolver();
        // The stored state is looked up first; when none exists a reset builds a new one on the
        // category.
        CategoryState categoryState = loadCategoryState(contentResolver, categoryAsset.getId());
        if (categoryState == null) {
            // resetCategoryState with true creates a not-started state and queues it, and the
            // update below then queues the same object again with the new values.
            resetCategoryState(context, categoryAsset, true);
            categoryState = categoryAsset.getCategoryState();
        }

        updateCategoryState(context, categoryState, flashcardStatusId, number, longestStreak);
    }

    /**
     * Updates a {@link FlashcardAsset}'s state.
     *
     * @param context           The context.
     * @param flashcardAsset    The flashcard being updated.
     * @param flashcardStatusId The new flashcard status Id, else {@code null} to ignore.
     * @param correct           {@code true} if correctly answered, {@code false} otherwise, else {@code null} to ignore.
     * @param answerIds         The answer Ids, else {@code null}.
     * @param rawAnswerData     The raw answer data, else {@code null}.
     * @param timeInSeconds     The time spent viewing question in seconds, else {@code null}.
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @Nullable Integer flashcardStatusId,
                                     @Nullable Boolean correct, @Nullable int[] answerIds, @Nullable String rawAnswerData, @Nullable Integer timeInSeconds) {
        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, time_in_seconds: %d",
                flashcardStatusId, correct, Arrays.toString(answerIds), rawAnswerData, timeInSeconds);

        // Use the existing record or create a new one.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        // Without a state, a blank one is created with the current time and queued at once, then
        // updated below and queued again.
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }
        // Each null argument leaves its field unchanged, so callers can update only the status or
        // only the answer.
        if (flashcardStatusId != null) {
            flashcardState.setFlashcardStatusId(flashcardStatusId);
        }
        if (correct != null) {
            flashcardState.setCorrect(correct);
        }
        if (answerIds != null) {
            flashcardState.setAnswerIds(answerIds);
        }
        if (rawAnswerData != null) {
            flashcardState.setRawAnswerData(rawAnswerData);
        }
        if (timeInSeconds != null) {
            flashcardState.setTimeInSeconds(timeInSeconds);
        }

        // Save the updated state.
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        // The save happens through AssetFactory.startStateTask; nothing is written to the provider
        // in this method.
        assetFactory.startStateTask(flashcardState);
    }

    /**
     * Updates or creates a {@link HighlightState} associated with an asset.
     *
     * @param context       The context.
     * @param highlightState  The highlight state.
     * @param syncableAsset The associated asset.
     * @param deleted       {@code true} to mark the state as deleted.
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState,
                                @NonNull Syncable syncableAsset, boolean deleted) {

        AssetType assetType = syncableAsset.getClass().getAnnotation(AssetType.class);
        // An asset class without @AssetType makes the call return silently with the highlight
        // unchanged.
        if (assetType == null) {
            return;
        }

        // Populate attributes and save.
        highlightState.setResourceId(syncableAsset.getId());
        highlightState.setResourceType(assetType.type());
        highlightState.setDeleted(deleted);
        highlightState.setMobileCreatedAt(System.currentTimeMillis());
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(highlightState);
    }

    /**
     * Saves a new {@link UserState} with the given longest streak.
     *
     * @param context       The context.
     * @param longest_streak The new longest streak.
     */
    public static void updateUserState(@NonNull Context context, int longest_streak) {
        Debug.v("longest_streak: %d", longest_streak);

        // Create a user state.
        UserState userState = new UserState();
        // A new UserState row is created on each call with the current time and the given streak;
        // nothing is compared with the stored streak here.
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longest_streak);
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(userState);
    }

    /**
     * Retrieves the current {@link PurchaseOrderAsset}s.
     *
     * @param contentResolver The content resolver.
     * @param typeName        The purchase order type name, else {@code null} to ignore.
     * @param categoryIds     {@code true} to include the category Ids, {@code false} otherwise.
     * @param attachmentIds   {@code true} to include the attachment Ids, {@code false} otherwise.
     * @return The retrieved {@link PurchaseOrderAsset}s.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String typeName,
                                                               boolean categoryIds, boolean attachmentIds) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        // A non-empty type name adds the show_on_mobile=1 requirement as well, so a filtered call
        // also hides orders not shown on mobile; without one every order is returned.
        if (!TextUtils.isEmpty(typeName)) {
            selection = "show_on_mobile=? AND purchase_order_types.name=?";
            selectionArgs = new String[]{"1", typeName};
        }
        String sortOrder = "sort_order ASC";
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI,
                null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // Each flag costs one extra query per order.
                if (categoryIds) {
                    purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver,
                            purchaseOrderAsset.getId()));
                }
                if (attachmentIds) {
                    purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver,
                            purchaseOrderAsset.getId()));
                }
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Loads a {@link FlashcardState}'s answer Ids.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The user to load the answer Ids for, else {@code null}.
     * @param flashcardState    The state to load the answer Ids for.
     */
    @VisibleForTesting
    /* package */ static void loadAnswerIds(@NonNull ContentResolver contentResolver,
                                            @Nullable UserAsset userAsset, @NonNull FlashcardState flashcardState) {
        Uri uri = DatabaseContract.FlashcardStatesAnswers
                .buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The array is sized to the row count but filled by a separate index that advances
            // only for rows with the answer_id column, so skipped rows leave 0 in trailing slots.
            // A null cursor leaves the state's answer ids as they were.
            int index = 0;
            int[] answerIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("answer_id");
                if (columnIndex == -1) {
                    continue;
                }
                answerIds[index++] = cursor.getInt(columnIndex);
            }
            flashcardState.setAnswerIds(answerIds);
            cursor.close();
        }
    }

    /**
     * Loads a {@link CatalogPageAsset} associated with the {@link PurchaseOrderAsset} Id.
     * <p>
     * Will return the asset with the highest id if multiple are associated with the {@link PurchaseOrderAsset} Id.
     *
     * @param context         The context.
     * @param purchaseOrderId The purchase order Id to match against.
     * @param userId          The Id of the profile to load the asset for.
     * @return The asset if found, else {@code null}.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId, int userId) {
        Debug.v("userId: %d", userId);

        ContentResolver contentResolver = context.getContentResolver();
        // Only pages with purchase enabled are matched, and the limit in the sort keeps the one
        // with the highest id.
        String selection = "purchase_order_id=? AND purchase_enabled=?";
        String[] selectionArgs = new String[]{String.valueOf(purchaseOrderId),
                "1"};
        String sortOrder = "id DESC LIMIT 1";
        Cursor cursor = contentResolver.query(DatabaseContract.CatalogPages.CONTENT_URI,
                CatalogPageAsset.getProjection(userId), selection, selectionArgs, sortOrder);
        if (cursor != null) {
            CatalogPageAsset catalogPageAsset = null;
            // Marquees are loaded for the chosen page but reviews are not; a null cursor returns
            // null directly.
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
            }
            cursor.close();
            return catalogPageAsset;
        } else {
            return null;
        }
    }

    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, int categoryId, boolean loadCategoryType, boolean loadCategoryState) {
        CategoryAsset categoryAsset = null;
        // The same user override is applied to the category, its category type and its state, so
        // all three come from one user's view.
        Uri uri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        // The category type and state are loaded only when the category row exists, one query
        // each; a missing type row leaves null on the category.
        if (categoryAsset != null) {
            if (loadCategoryType) {
                Uri typeUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryAsset.getCategoryTypeId()));
                if (userAsset != null) {
                    typeUri = DatabaseContractHelper.addOverrideUserId(typeUri, String.valueOf(userAsset.getId()));
                }
                CategoryTypeAsset categoryType = null;
                cursor = contentResolver.query(typeUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        categoryType = new CategoryTypeAsset(cursor);
                    }
                    cursor.close();
                }
                categoryAsset.setCategoryType(categoryType);
            }
            if (loadCategoryState) {
                categoryAsset.setCategoryState(loadCategoryState(contentResolver, userAsset, categoryId));
            }
        }
        return categoryAsset;
    }

    @Nullable
    @VisibleForTesting
    static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, int categoryId) {
        CategoryState categoryState = null;
        Uri stateUri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        if (userAsset != null) {
            stateUri = DatabaseContractHelper.addOverrideUserId(stateUri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(stateUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }
        return categoryState;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context, int appDashboardId) {
        Debug.v("appDashboardId: %s", appDashboardId);
        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();
        Uri contentUriAllAppDashboardWidgets = DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS;
        Uri contentUri = contentUriAllAppDashboardWidgets;

        // A dashboard id of 0 or less reads the widgets of all dashboards; a positive id reads
        // that dashboard's widgets, both in sort_order.
        if (appDashboardId > 0) {
            contentUri = DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId));
        }

        Cursor cursor = context.getContentResolver().query(contentUri, DashboardWidgetAsset.PROJECTION, null, null, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
                // Catalog widgets, matched ignoring case, are dropped when the purchase data has
                // no catalog asset; the purchase data is fetched only for catalog rows because of
                // the short-circuit AND.
                if ("catalog".equalsIgnoreCase(dashboardWidgetAsset.getWidgetType()) && PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset == null) {
                    // Skip adding.
                } else {
                    dashboardWidgetAssets.add(dashboardWidgetAsset);
                }
            }
            cursor.close();
        }

        return dashboardWidgetAssets;
    }

    @Nullable
    @VisibleForTesting
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId, boolean loadFlashcardState, boolean loadFlashcardTrayGroupings, boolean loadExtras, boolean loadMini) {
        ContentResolver contentResolver = context.getContentResolver();
        // The base flashcard comes from the six-argument overload; loadExtras and loadMini arrive
        // there as disregardCategory and categoryIsNullInQuery. Everything below runs only when a
        // row was found.
        FlashcardAsset flashcardAsset = loadFlashcard(context, userAsset, flashcardId, categoryId, loadExtras, loadMini);
        if (flashcardAsset != null) {
            // Load answers.
            flashcardAsset.setAnswers(loadAnswers(contentResolver, String.valueOf(flashcardId)));

            // Set flashcard state.
            if (loadFlashcardState) {
                // The state is loaded only when the flashcard has a positive category id. Its
                // status is copied onto the flashcard and the answer selection is restored from
                // it, which needs the answers loaded just above.
                if (flashcardAsset.getCategoryId() > 0) {
                    FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardId, flashcardAsset.getCategoryId());
                    flashcardAsset.setFlashcardState(flashcardState);
                    flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());
                    Utils.restoreAnswerSelectionFromState(flashcardAsset);
                }
            }

            // Two tray lookups, "question" then "rationale", each setting its grouping id only
            // when found.
            if (loadFlashcardTrayGroupings) {
                // Set question tray grouping on flashcard.
                GroupingAsset grouping = loadFlashcardAssetTrayGrouping(context, flashcardAsset, "question", userAsset);
                if (grouping != null) {
                    flashcardAsset.setAssetTrayQuestionGroupingId(grouping.getId());
                }

                // Set rationale tray grouping on flashcard.
                grouping = loadFlashcardAssetTrayGrouping(context, flashcardAsset, "rationale", userAsset);
                if (grouping != null) {
                    flashcardAsset.setAssetTrayRationaleGroupingId(grouping.getId());
                }
            }

            // The flashcard's attachments are always loaded and always replace its attachment
            // list, even when empty.
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            Cursor cursor = contentResolver.query(DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(flashcardId)), AttachmentAsset.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    attachmentAssets.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAttachments(attachmentAssets);

            // Load flashcard's exhibit group related properties.
            GroupingAsset exhibitGroupingAsset = loadExhibitGrouping(context, flashcardId);
            if (exhibitGroupingAsset != null) {
                flashcardAsset.setExhibitButtonText(exhibitGroupingAsset.getAssetAssociationButtonText());
                flashcardAsset.setExhibitTopics(AssetHelper.loadTopicsForGroupingId(context, exhibitGroupingAsset.getId()));
            }

            // Load asset associables for this flashcard.
            ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

            // Six queries fill the associables in a fixed order: question attachments, rationale
            // attachments, question topics, rationale topics, question flashcards, rationale
            // flashcards.
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdAttachmentsUri(String.valueOf(flashcardId)), AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdAttachmentsUri(String.valueOf(flashcardId)), AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }

            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdTopicsUri(String.valueOf(flashcardId)), TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new TopicAsset(cursor));
                }
                cursor.close();
            }
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdTopicsUri(String.valueOf(flashcardId)), TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new TopicAsset(cursor));
                }
                cursor.close();
            }

            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdFlashcardsUri(String.valueOf(flashcardId)), FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new FlashcardAsset(cursor));
                }
                cursor.close();
            }
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdFlashcardsUri(String.valueOf(flashcardId)), FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociables.add(new FlashcardAsset(cursor));
                }
                cursor.close();
            }

            flashcardAsset.setAssetAssociables(assetAssociables);

            // Load this flashcard's scenario box topic, if any.
            cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeTopicScenarioUri(String.valueOf(flashcardId)), TopicAsset.PROJECTION, null, null, null);
            // Every row overwrites the scenario box, so with several rows the last one wins; each
            // is expanded before being set.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TopicAsset topicAsset = new TopicAsset(cursor);
                    topicAsset.setExpanded(true); // Expand by default.
                    flashcardAsset.setScenarioBox(topicAsset);
                }
                cursor.close();
            }

            // The "updown" rating is always set; loadRatingStateForAssetId never returns null, so
            // a flashcard with no stored rating still gets a default state.
            flashcardAsset.setRatingState(loadRatingStateForAssetId(contentResolver, flashcardAsset, "updown"));
        }

        return flashcardAsset;
    }

    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);
        // Starts from a default unanswered state carrying the flashcard and category ids, so the
        // result is never null.
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcardId);
        flashcardState.setCategoryId(categoryId);
        flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);

        Uri stateUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        if (userAsset != null) {
            stateUri = DatabaseContractHelper.addOverrideUserId(stateUri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = context.getContentResolver().query(stateUri, null, null, null, null);
        if (cursor != null) {
            // A stored row replaces the default entirely, including its ids and timestamps.
            if (cursor.moveToFirst()) {
                // Create actual state from local db if it exists.
                flashcardState = new FlashcardState(cursor);
            }
            cursor.close();
        }

        // Answer ids are loaded for whichever state won, with the same user override.
        loadAnswerIds(context.getContentResolver(), userAsset, flashcardState);

        return flashcardState;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String catalogAssociationName) {
        ArrayList<PurchaseOrderAsset> upgradablePurchaseOrders = new ArrayList<>();
        // The highest owned order of the given type comes first, followed by its visible children
        // of the same type as upgrade options. Without an owned order the list is empty.
        PurchaseOrderAsset maxIssuedPurchaseOrderAsset = loadPurchaseOrderHighestOwned(contentResolver, userAsset, catalogAssociationName);
        Debug.v("highestOwnedPo: %s", maxIssuedPurchaseOrderAsset);
        if (maxIssuedPurchaseOrderAsset != null) {
            upgradablePurchaseOrders.add(maxIssuedPurchaseOrderAsset);
            upgradablePurchaseOrders.addAll(loadPurchaseOrdersAvailable(contentResolver, userAsset, catalogAssociationName, maxIssuedPurchaseOrderAsset, false, false));
        }
        return upgradablePurchaseOrders;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context, @Nullable UserAsset userAsset, int parentId, boolean isFree) {
        // Matches receipts of add-on or extension orders under parentId that are shown on mobile,
        // with is_free set from isFree, and requires a joined receipt row.
        String whereClause = "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND (purchase_order_types.name=? OR purchase_order_types.name=?) AND purchase_orders.parent_id=? AND purchase_receipts._id IS NOT NULL";
        String[] whereArgs = new String[] {
                "1",
                isFree ? "1" : "0",
                "Add On",
                "Extension",
                String.valueOf(parentId)
        };
        // 9223372036854775807 is the largest signed 64-bit value. Receipts with a NULL expiry,
        // then those with 0, get it as a sort key, while other rows get NULL, which sorts last in
        // descending order; the rest follow by latest expiry. Example: expiries NULL, 500 and 900
        // pick the NULL one.
        String sortOrder = "CASE WHEN purchase_receipts.expires_at IS NULL THEN 9223372036854775807 END DESC, " +
                "CASE WHEN purchase_receipts.expires_at IS 0 THEN 9223372036854775807 END DESC, "      +
                "purchase_receipts.expires_at DESC LIMIT 1";
        PurchaseReceiptAsset purchaseReceiptAsset = null;
        Uri uri = DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPT_ADDON;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = context.getContentResolver().query(uri, PurchaseReceiptAsset.PROJECTION, whereClause, whereArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                // The free flag is copied onto the receipt from the argument rather than read from
                // the row.
                purchaseReceiptAsset.setFree(isFree);
            }
            cursor.close();
        }
        return purchaseReceiptAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @Nullable UserAsset userAsset, boolean onlyUnsyncedProfileStateEntries) {
        ArrayList<UserProfileStateEntry> userProfileStateEntries = new ArrayList<>();
        String where = null;
        String[] whereArgs = null;
        // With the flag set only rows whose synced column is "0" are returned; results follow the
        // configuration's sort_order.
        if (onlyUnsyncedProfileStateEntries) {
            where = "user_profile_states.synced=?";
            whereArgs = new String[] {"0"};
        }
        Uri uri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = context.getContentResolver().query(uri, UserProfileStateEntry.PROJECTION, where, whereArgs, "user_profile_configuration.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProfileStateEntries.add(new UserProfileStateEntry(cursor));
            }
            cursor.close();
        }
        return userProfileStateEntries;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, @Nullable UserAsset userAsset, boolean isPopulateFlashcardIds) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        // Reads quizzes joined with their category state, scoped to the user when given; the flag
        // decides whether each quiz's flashcard ids are loaded, one extra query per quiz.
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = context.getContentResolver().query(uri, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE, null, null, null);
        if (cursor != null) {
            UserQuizAsset userQuizAsset;
            while (cursor.moveToNext()) {
                userQuizAsset = new UserQuizAsset(cursor);
                if (isPopulateFlashcardIds) {
                    userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(context.getContentResolver(), userQuizAsset.getId()));
                }
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    public static <T extends BaseState> void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull T state) {
        Debug.v(state);

        // These state types are written with a single insert on their own URI, scoped to the user
        // when given; whether the provider adds or replaces a row is up to the provider.
        if (state instanceof UserState
                || state instanceof PurchaseReceiptAsset
                || state instanceof BookmarkState
                || state instanceof HighlightState
                || state instanceof NoteState
                || state instanceof TopicState
                || state instanceof AssetAssociationState
                || state instanceof AttachmentState
                || state instanceof RatingState
                || state instanceof ChecklistState
                || state instanceof QuestionsAnsweredCountState
                || state instanceof UserProfileStateEntry
                || state instanceof PossibilityOfPassingState
                || state instanceof TodoListItemState) {
            // Save asset state directly.
            Uri uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            context.getContentResolver().insert(uri, state.getContentValues());
        } else if (state instanceof CategoryState) {
            Uri uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }

            CategoryState categoryState = (CategoryState)state;
            // When a user quiz has an id equal to the state's category id, the state is saved
            // under that quiz's category instead. Example: a state with category 31 and a stored
            // quiz 31 belonging to category 8 is saved with category 8.
            UserQuizAsset userQuizAsset = loadUserQuiz(context.getContentResolver(), categoryState.getCategoryId());
            if (userQuizAsset != null) {
                int categoryId = userQuizAsset.getCategoryId();
                Debug.v("categoryId: %d", categoryId);
                categoryState.setCategoryId(categoryId);
            }

            context.getContentResolver().insert(uri, state.getContentValues());
        } else if (state instanceof FlashcardState) {
            Uri uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }

            FlashcardState stateToSave = (FlashcardState)state;
            // The same quiz-to-category remap as for category states, applied before the stored
            // state is looked up, so the comparison uses the remapped category.
            UserQuizAsset userQuizAsset = loadUserQuiz(context.getContentResolver(), stateToSave.getCategoryId());
            if (userQuizAsset != null) {
                int categoryId = userQuizAsset.getCategoryId();
                Debug.v("categoryId: %d", categoryId);
                stateToSave.setCategoryId(categoryId);
            }

            FlashcardState currentState = loadFlashcardState(context, userAsset, stateToSave.getFlashcardId(), stateToSave.getCategoryId());

            boolean updated = false;
            boolean reset = false;

            // updated needs a positive creation time no earlier than the stored one. Example:
            // stored 100 and incoming 150 update; incoming 90 does not; incoming 0 never does.
            if (state.getMobileCreatedAt() > 0 && state.getMobileCreatedAt() >= currentState.getMobileCreatedAt()) {
                updated = true;
            }

            // reset needs a reset time at least the stored one and later than the incoming
            // creation time. Example: stored reset 0, incoming reset 200 and creation 150 counts
            // as a reset.
            if (stateToSave.getLastResetAt() >= currentState.getLastResetAt() && stateToSave.getLastResetAt() > state.getMobileCreatedAt()) {
                reset = true;
            }

            Debug.v("updated: %b, reset: %b", updated, reset);
            if (updated || reset) {
                Debug.v("Updating state");

                // The row URI returned by the insert yields the flashcard state id that the answer
                // rows point to.
                Uri rowUri = context.getContentResolver().insert(uri, state.getContentValues());
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(rowUri);

                Uri savingUri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                if (userAsset != null) {
                    savingUri = DatabaseContractHelper.addOverrideUserId(savingUri, String.valueOf(userAsset.getId()));
                }
                ContentValues values;
                int[] answerIds = stateToSave.getAnswerIds();
                ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
                // One insert per answer id is batched; only inserts are issued here, and an empty
                // answer array gives an empty batch.
                for (int answerId : answerIds) {
                    values = new ContentValues();
                    values.put("flashcard_state_id", flashcardStateId);
                    values.put("answer_id", answerId);
                    operationArrayList.add(ContentProviderOperation.newInsert(savingUri).withValues(values).build());
                }

                // The batch is applied to the named provider authority; a failure is printed and
                // swallowed, and the state row inserted above stays.
                try {
                    context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", operationArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The widget refresh happens only after a flashcard state was written.
                AppWidgetResumeHelper.requestUpdate(context);
            }
        } else if (state instanceof UserQuizAsset) {
            // The quiz row and one join row per flashcard id go into a single batch, each scoped
            // to the user when given; a failure is logged and swallowed. BaseState types matching
            // none of the branches are not written at all.
            ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
            UserQuizAsset userQuizAsset = (UserQuizAsset)state;
            Debug.v("userQuizState: %s", userQuizAsset);

            Uri userQuizAssetUri = userQuizAsset.getDatabaseUri();
            if (userAsset != null) {
                userQuizAssetUri = DatabaseContractHelper.addOverrideUserId(userQuizAssetUri, String.valueOf(userAsset.getId()));
            }
            operationArrayList.add(ContentProviderOperation.newInsert(userQuizAssetUri).withValues(userQuizAsset.getContentValues()).build());

            Uri quizzesFlashcardsUri = DatabaseContract.UserQuizzesFlashcards.CONTENT_URI;
            if (userAsset != null) {
                quizzesFlashcardsUri = DatabaseContractHelper.addOverrideUserId(quizzesFlashcardsUri, String.valueOf(userAsset.getId()));
            }
            ContentValues values;
            for (int flashcardId : userQuizAsset.getFlashcardIds()) {
                values = new ContentValues();
                values.put("user_quiz_id", userQuizAsset.getId());
                values.put("flashcard_id", flashcardId);
                operationArrayList.add(ContentProviderOperation.newInsert(quizzesFlashcardsUri)
                        .withValues(values)
                        .build());
            }

            try {
                context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", operationArrayList);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        Debug.v();
        // The user override is added only when a user is given.
        Uri uri = user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseOrders.CONTENT_URI, String.valueOf(user.getId())) : DatabaseContract.PurchaseOrders.CONTENT_URI;
        // Takes the first free purchase order and builds its receipt from the same receipt-joined
        // row.
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, "purchase_orders.is_free=?",
                new String[]{"1"}, null);
        PurchaseOrderAsset purchaseOrder = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user,
            @Nullable String category, boolean includeExpired, boolean includeReceipt, boolean includeCategoryIds, boolean includeNavigationItemIds,
            boolean includeAttachmentIds) {
        Debug.v();
        final ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED;
        // includeExpired swaps the owned URI for the one that also includes expired orders, before
        // any user override is added.
        if (includeExpired) {
            uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        }
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        String selection = null;
        String[] selectionArgs = null;
        // A non-empty category name filters by purchase order type name; rows follow sort_order.
        if (!TextUtils.isEmpty(category)) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[]{category};
        }
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                // Optionally load purchase receipt, category ids, navigation items and/or attachments:
                if (includeReceipt) {
                    // The receipt is built from the same row as the order; each id flag adds one
                    // query per order.
                    purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
                }
                if (includeCategoryIds) {
                    purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeNavigationItemIds) {
                    purchaseOrder.setNavigationItemIds(loadPurchaseOrderNavigationItemIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeAttachmentIds) {
                    purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrder.getId()));
                }
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean reset, boolean startStateTask,
            long createdAtTimestamp) {
        Debug.v();
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        // The status is carried over from the flashcard, while correctness and raw answer data are
        // cleared and the creation time is the given timestamp.
        state.setFlashcardStatusId(flashcard.getFlashcardStatusId());
        state.setCorrect(null);
        state.setRawAnswerData(null);
        state.setMobileCreatedAt(createdAtTimestamp);
        // lastResetAt is set only for a reset, which is what saveState's reset rule compares
        // against the stored state.
        if (reset) {
            state.setLastResetAt(createdAtTimestamp);
        }
        flashcard.setFlashcardState(state);
        // The in-memory answers are cleared too: every answer is deselected and every matrix grid
        // cell set to false.
        for (AnswerAsset answer : flashcard.getAnswers()) {
            answer.setSelected(false);
            ArrayList<Boolean> matrixGridSelected = answer.getMatrixGridSelected();
            if (matrixGridSelected != null) {
                for (int i = 0; i < matrixGridSelected.size(); i++) {
                    matrixGridSelected.set(i, Boolean.FALSE);
                }
            }
        }
        // Without startStateTask the new state only lives on the flashcard.
        if (startStateTask) {
            AssetFactory.getInstance(context).startStateTask(state);
        }
    }

    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState state, boolean startStateTask) {
        Debug.v();
        // Resets the passed object in place and returns that same object.
        state.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        state.setNumber(0);
        state.setLongestStreak(0);
        state.setMobileCreatedAt(System.currentTimeMillis());
        if (startStateTask) {
            AssetFactory.getInstance(context).startStateTask(state);
        }
        return state;
    }

    @Nullable
    private static ProductVarAsset loadProductVar(@NonNull Context context, @NonNull String type) {
        ProductVarAsset productVar = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(type);
        Cursor idCursor = resolver.query(uri, ProductVarAsset.PROJECTION, null, null, null);
        if (idCursor != null) {
            if (idCursor.moveToFirst()) {
                productVar = new ProductVarAsset(idCursor);
            }
            idCursor.close();
        }
        return productVar;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @NonNull String googleProductId) {
        return loadPurchaseOrder(contentResolver, null, googleProductId);
    }

    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, String type) {
        TodoListAsset todoListAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TodoLists.CONTENT_URI, TodoListAsset.PROJECTION,
                "type=?", new String[]{type}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                todoListAsset = new TodoListAsset(cursor);
            }
            cursor.close();
        }
        return todoListAsset;
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String columnName) {
        UserProfileConfigurationAsset userProfileConfiguration = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationColumnNameUri(
                columnName), UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfiguration = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfiguration;
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry userProfileStateEntry = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "key=?", new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo categoryInfo,
            @Nullable PurchaseOrderHelper.Data cachedOrders, boolean leavesOnly) {
        ArrayList<CategoryInfo> results = new ArrayList<>();
        String selection = null;
        if (leavesOnly) {
            // The subquery collects every id that is some category's parent, so NOT IN keeps only
            // categories with no children. Example: if 4 is the parent of 7, then 4 is excluded
            // and 7 kept.
            selection = "categories.id NOT IN(SELECT DISTINCT categories.parent_category_id FROM categories WHERE categories.parent_category_id IS NOT NULL)";
        }
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(categoryInfo.getId())), null, selection, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo category = new CategoryInfo(cursor);
                // Without cached orders every category is included; otherwise only categories that are
                // purchased or available:
                boolean include = (cachedOrders == null);
                if (!include) {
                    if (cachedOrders.purchasedCategoryIds.contains(category.getId())) {
                        include = true;
                    } else if (cachedOrders.availableCategoryIds.contains(category.getId())) {
                        include = true;
                    }
                }
                if (include) {
                    results.add(category);
                }
            }
            cursor.close();
        }
        return results;
    }

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, int classificationId) {
        Uri uri = DatabaseContract.Classifications.buildClassificationUri(String.valueOf(classificationId));
        ClassificationAsset classification = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                classification = new ClassificationAsset(cursor);
            }
            cursor.close();
        }
        return classification;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String googleProductId) {
        Uri uri = user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseOrders.CONTENT_URI, String.valueOf(user.getId()))
                : DatabaseContract.PurchaseOrders.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, null, "google_product_id=?",
                new String[]{googleProductId}, null);
        PurchaseOrderAsset purchaseOrder = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState state, @Nullable Integer categoryStatusId, @Nullable Integer number,
            @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", categoryStatusId, number, longestStreak);
        // The timestamp is refreshed on every call, even when all three values are null, and the
        // state is always queued.
        state.setMobileCreatedAt(System.currentTimeMillis());
        if (categoryStatusId != null) {
            state.setCategoryStatusId(categoryStatusId);
        }
        if (number != null) {
            state.setNumber(number);
        }
        if (longestStreak != null) {
            // The longest streak only grows. Example: a stored 4 with a new 3 stays 4, while a new
            // 7 becomes 7.
            if (state.getLongestStreak() < longestStreak) {
                state.setLongestStreak(longestStreak);
            }
        }
        AssetFactory.getInstance(context).startStateTask(state);
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String destination, int resourceId) {
        String selection = "navigation_destination=?";
        String[] selectionArgs = new String[]{destination};
        // A resource id of 0 or less leaves the filter on destination alone.
        if (resourceId > 0) {
            selection += " AND resource_id=?";
            selectionArgs = new String[]{destination, String.valueOf(resourceId)};
        }
        return loadNavigationItems(context, selection, selectionArgs);
    }

    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String type, @Nullable String defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        // An empty or missing value falls back to defaultValue.
        return ((productVar != null && !TextUtils.isEmpty(productVar.getValue())) ? productVar.getValue() : defaultValue);
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String... destinations) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        // Each destination adds "(navigation_destination=?)", joined with OR. Example: ("a", "b")
        // gives "(navigation_destination=?) OR (navigation_destination=?)" with arguments ["a",
        // "b"].
        for (String destination : destinations) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("(");
            selection.append("navigation_destination=?");
            selection.append(")");
            selectionArgs.add(destination);
        }
        return loadNavigationItems(context, selection.toString(), selectionArgs.toArray(new String[0]));
    }

    public static boolean loadProductVar(@NonNull Context context, @NonNull String type, boolean defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        // A row that exists is parsed with Boolean.parseBoolean, so any value other than "true" in
        // any case gives false; defaultValue applies only when there is no row.
        return (productVar != null ? Boolean.parseBoolean(productVar.getValue()) : defaultValue);
    }

    public static float loadProductVar(@NonNull Context context, @NonNull String type, float defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        if (productVar != null) {
            // A value that fails to parse keeps the default. Example: "3.5" gives 3.5f, "abc"
            // keeps defaultValue.
            try {
                defaultValue = Float.parseFloat(productVar.getValue());
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }

    public static int loadProductVar(@NonNull Context context, @NonNull String type, int defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        if (productVar != null) {
            try {
                // A value that fails to parse keeps the default. Example: "12" gives 12, while
                // "12.5" or an empty value keeps defaultValue.
                defaultValue = Integer.parseInt(productVar.getValue());
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }

    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs) {
        final ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Items whose destination NavigationDestination does not support are dropped; no
                // sort order is given.
                NavigationItemAsset navigationItem = new NavigationItemAsset(cursor);
                // Skip items whose destination this version of the app doesn't support.
                if (NavigationDestination.isSupported(context, navigationItem.getNavigationDestination())) {
                    navigationItems.add(navigationItem);
                }
            }
            cursor.close();
        }
        return navigationItems;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, int purchaseOrderId) {
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Uri uri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                navigationItems.add(new NavigationItemAsset(cursor));
            }
            cursor.close();
        }
        return navigationItems;
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return categories;
    }

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user, int flashcardId, int categoryId,
            boolean disregardCategory, boolean categoryIsNullInQuery) {
        Uri uri;
        // The URI depends on the flags: disregardCategory ignores the category; otherwise a
        // categoryId of 0 or categoryIsNullInQuery selects the null-category form; otherwise both
        // ids are used. Example: (flashcard 5, category 0, false, false) uses the null-category
        // URI.
        if (disregardCategory) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIndifferentUri(String.valueOf(flashcardId));
        } else if (categoryId == 0 || categoryIsNullInQuery) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(flashcardId));
        } else {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The user override is added after the URI is chosen, whichever form was picked.
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION, null, null, null);
        FlashcardAsset flashcard = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcard = new FlashcardAsset(cursor);
                // Only when the category is disregarded and no category id was given is it read
                // from the row's category_id column; otherwise the argument is stored, even when
                // it is 0.
                if (disregardCategory && categoryId == 0) {
                    int columnIndex = cursor.getColumnIndex("category_id");
                    if (columnIndex != -1) {
                        categoryId = cursor.getInt(columnIndex);
                    }
                }
                flashcard.setCategoryId(categoryId);
            }
            cursor.close();
        }
        return flashcard;
    }

}
