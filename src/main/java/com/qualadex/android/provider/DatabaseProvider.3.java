package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

/**
 * A provider of database access.
 */
public class DatabaseProvider extends ContentProvider
{
    /**
     * Opens a connection to the client database file.
     */
    private DatabaseHelper mOpenHelper;
    
    /**
     * Matches URI paths to entries in the URI type enum.  Manages the mapping between each URI
     * path and its corresponding ContentProvider interface behavior.
     */
    private DatabaseProviderUriMatcher mUriMatcher;
    
    /**
     * Deletes the entire database.  Also, closes and reopens the the database connection before and after the delete, respectively.
     */
    private void deleteDatabase()
    {
        Debug.v("Deleting and recreating database.");
        
        mOpenHelper.close();
        
        DatabaseHelper.deleteDatabase(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
    }
    
    /**
     * Gets the current user's id.  If the underlying Uri specified a userId, use it instead.
     *
     * @param uri The uri that may have a user id specified.
     * @return The user id.
     */
    private String getCurrentUserId(Uri uri)
    {
        String currentUserId = DatabaseContractHelper.getOverrideUserId(uri);
        if (currentUserId == null) {
            currentUserId = String.valueOf(UserHelper.getActiveUser(getContext()));
        }
        return currentUserId;
    }
    
    /**
     * Tells listeners on that particular uri that its data has changed.
     *
     * @param uri URI for which the listeners will be notified.
     */
    private void notifyChange(Uri uri) {
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            final Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
    
    /**
     * Sanitizes a query by escaping its single quotes.
     * @param query The query to sanitize
     * @return The sanitized query
     */
    private String sanitizeQuery(@Nullable String query) {
        if (query != null) {
            query = query.replace("'", "''");
        }
        
        return query;
    }
    
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }
    
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        ContentProviderResult[] results;
        
        db.beginTransaction();
        
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        return results;
    }
    
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        } else
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            
            int affectedRows = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
            notifyChange(uri);
            return affectedRows;
        }
    }
    
    @Override
    public String getType(@NonNull Uri uri)
    {
        return mUriMatcher.matchUri(uri).contentType;
    }
    
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }
    
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        Uri outUri = null;
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        
        // Upsert straight into the table mapped to this uri, if it has one.
        final String table = uriEnum.table;
        if (table != null) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        
        // Cases are DatabaseUriEnum ordinals.
        switch (uriEnum.ordinal()) {
            case 234:
                values.put("user_id", getCurrentUserId(uri));
                
                long _id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(_id));
                break;
            case 228:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(_id));
                break;
            case 30:
                outUri = DatabaseContract.PurchaseOrders.CONTENT_URI;
                break;
            case 68:
                outUri = DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
                break;
            case 0:
                outUri = DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
                break;
            case 3:
                outUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
                break;
            case 5:
                outUri = DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
                break;
            case 27:
                outUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
                break;
            case 17:
                outUri = DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
                break;
            case 61:
                outUri = DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
                break;
            case 20:
            case 19:
                outUri = DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
                break;
            case 74:
            case 73:
                outUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
                break;
            case 21:
                String productVarTypeKey = values.getAsString("key");
                
                outUri = DatabaseContract.ProductVarTypes.buildProductVarTypeUri(productVarTypeKey);
                break;
            case 24:
                String productVarId = values.getAsString("id");
                
                outUri = DatabaseContract.ProductVars.buildProductVarUri(productVarId);
                break;
            case 22:
                outUri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
                break;
            case 26:
                outUri = DatabaseContract.App.CONTENT_URI;
                break;
            case 171: {
                outUri = DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
                break;
            }
            case 172: {
                outUri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
                break;
            }
            case 173: {
                outUri = DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
                break;
            }
            case 53:
                outUri = DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
                break;
            case 175: {
                outUri = DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
                break;
            }
            case 176: {
                outUri = DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(values.getAsString("app_dashboard_id"));
                break;
            }
            case 57:
                outUri = DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
                break;
            case 59:
                outUri = DatabaseContract.CategoryStatuses.CONTENT_URI;
                break;
            case 60:
                outUri = DatabaseContract.FlashcardStatuses.CONTENT_URI;
                break;
            case 63:
            case 64:
                notifyChange(uri);
                outUri = DatabaseContract.User.CONTENT_URI;
                break;
            case 241:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(_id));
                break;
            case 238:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.UserStates.buildUserStateUri(String.valueOf(_id));
                break;
            case 244:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(_id));
                break;
            case 249:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(_id));
                break;
            case 251:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Notes.buildNoteUri(String.valueOf(_id));
                break;
            case 255:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(_id));
                break;
            case 258:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(_id));
                break;
            case 261:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(_id));
                break;
            case 262:
                String currentUserId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
    
                // Update questions answered count state for the given date.
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)",
                        new String[] {
                        date, currentUserId,
                        date, currentUserId
                });
    
                notifyChange(uri);
    
                outUri = uri;
                break;
            case 265:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(_id));
                break;
            case 268:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("rating_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(_id));
                break;
            case 272:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("checklist_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.ChecklistStates.buildChecklistStateUri(String.valueOf(_id));
                break;
            case 232:
                String flashcardStateId = values.getAsString("flashcard_state_id");
                
                outUri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardStateId));
                break;
            case 65:
                outUri = DatabaseContract.NavigationIcons.CONTENT_URI;
                break;
            case 66:
                outUri = DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
                break;
            case 71:
                outUri = DatabaseContract.NavigationGroups.CONTENT_URI;
                break;
            case 72:
                outUri = DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
                break;
            case 67:
                outUri = DatabaseContract.NavigationItems.CONTENT_URI;
                break;
            case 70:
                outUri = DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
                break;
            case 75:
                outUri = DatabaseContract.Attachments.CONTENT_URI;
                break;
            case 77:
                outUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
                break;
            case 78: {
                outUri = DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
                break;
            }
            case 80: {
                outUri = DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
                break;
            }
            case 81: {
                values.put("user_id", getCurrentUserId(uri));
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                outUri = DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
                break;
            }
            case 177: {
                outUri = DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
                break;
            }
            case 88: {
                outUri = DatabaseContract.Themes.CONTENT_URI;
                break;
            }
            case 89: {
                outUri = DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
                break;
            }
            case 91: {
                outUri = DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
                break;
            }
            case 95:
                outUri = DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
                break;
            case 202: {
                outUri = DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
                break;
            }
            case 203: {
                outUri = DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
                break;
            }
            case 96:
                outUri = DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
                break;
            case 100:
                outUri = DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
                break;
            case 204:
                outUri = DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
                break;
            case 103: {
                outUri = DatabaseContract.QuestionnaireState.CONTENT_URI;
                break;
            }
            case 105:
                outUri = DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
                break;
            case 263:
            case 264:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(_id));
                notifyChange(outUri);
                break;
            case 109: {
                outUri = DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
                break;
            }
            case 112:
                outUri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
                break;
            case 113: {
                outUri = DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
                break;
            }
            case 115: {
                outUri = DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
                break;
            }
            case 119: {
                outUri = DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
                break;
            }
            case 117: {
                outUri = DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
                break;
            }
            case 121: {
                outUri = DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
                break;
            }
            case 271:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("possibility_of_passing", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(String.valueOf(_id));
                break;
            case 124:
                outUri = DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));
                break;
            case 128:
                outUri = DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));
                break;
            case 131: {
                outUri = DatabaseContract.Tags.buildTagUri(values.getAsString("id"));
                break;
            }
            case 134: {
                outUri = DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));
                break;
            }
            case 206: {
                outUri = DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));
                break;
            }
            case 136: {
                outUri = DatabaseContract.Catalogs.buildCatalogUri(values.getAsString("id"));
                break;
            }
            case 138: {
                outUri = DatabaseContract.CatalogSections.buildCatalogSectionUri(values.getAsString("id"));
                break;
            }
            case 140: {
                outUri = DatabaseContract.CatalogPages.buildCatalogPageUri(values.getAsString("id"));
                break;
            }
            case 150: {
                outUri = DatabaseContract.CatalogPagesCatalogSections.buildCatalogPagesCatalogSectionsUri(values.getAsString("id"));
                break;
            }
            case 151: {
                outUri = DatabaseContract.CatalogRecommendedPages.buildCatalogRecommendedPageUri(values.getAsString("id"));
                break;
            }
            case 153: {
                outUri = DatabaseContract.CatalogPageMarquees.buildCatalogPageMarqueeUri(values.getAsString("id"));
                break;
            }
            case 155: {
                outUri = DatabaseContract.CatalogPageReviews.buildCatalogPageReviewUri(values.getAsString("id"));
                break;
            }
            case 157:
                outUri = DatabaseContract.DifficultyLevels.buildDifficultyLevelUri(values.getAsString("id"));
                break;
            case 159:
                outUri = DatabaseContract.ContentSource.buildContentSourceUri(values.getAsString("id"));
                break;
            case 161:
                outUri = DatabaseContract.QuestionOfTheDays.buildQuestionOfTheDayUri(values.getAsString("id"));
                break;
            case 164: {
                outUri = DatabaseContract.TodoLists.buildTodoListUri(values.getAsString("id"));
                break;
            }
            case 166: {
                outUri = DatabaseContract.TodoListItems.buildTodoListItemUri(values.getAsString("id"));
                break;
            }
            case 275: {
                values.put("user_id", getCurrentUserId(uri));
                _id = db.insertWithOnConflict("todo_list_item_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                outUri = DatabaseContract.TodoListItemStates.buildTodoListItemStateIdUri(String.valueOf(_id));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
        
        return outUri;
    }
}
