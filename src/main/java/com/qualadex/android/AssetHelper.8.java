package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Helper class for loading and saving app assets.
 */
public class AssetHelper {

    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, int categoryId, boolean loadCategoryType, boolean loadCategoryState) {
        CategoryAsset categoryAsset = null;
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

        if (appDashboardId > 0) {
            contentUri = DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId));
        }

        Cursor cursor = context.getContentResolver().query(contentUri, DashboardWidgetAsset.PROJECTION, null, null, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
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
        FlashcardAsset flashcardAsset = loadFlashcard(context, userAsset, flashcardId, categoryId, loadExtras, loadMini);
        if (flashcardAsset != null) {
            // Load answers.
            flashcardAsset.setAnswers(loadAnswers(contentResolver, String.valueOf(flashcardId)));

            // Set flashcard state.
            if (loadFlashcardState) {
                if (flashcardAsset.getCategoryId() > 0) {
                    FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardId, flashcardAsset.getCategoryId());
                    flashcardAsset.setFlashcardState(flashcardState);
                    flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());
                    Utils.restoreAnswerSelectionFromState(flashcardAsset);
                }
            }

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
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TopicAsset topicAsset = new TopicAsset(cursor);
                    topicAsset.setExpanded(true); // Expand by default.
                    flashcardAsset.setScenarioBox(topicAsset);
                }
                cursor.close();
            }

            flashcardAsset.setRatingState(loadRatingStateForAssetId(contentResolver, flashcardAsset, "updown"));
        }

        return flashcardAsset;
    }

    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);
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
            if (cursor.moveToFirst()) {
                // Create actual state from local db if it exists.
                flashcardState = new FlashcardState(cursor);
            }
            cursor.close();
        }

        loadAnswerIds(context.getContentResolver(), userAsset, flashcardState);

        return flashcardState;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String catalogAssociationName) {
        ArrayList<PurchaseOrderAsset> upgradablePurchaseOrders = new ArrayList<>();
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
        String whereClause = "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND (purchase_order_types.name=? OR purchase_order_types.name=?) AND purchase_orders.parent_id=? AND purchase_receipts._id IS NOT NULL";
        String[] whereArgs = new String[] {
                "1",
                isFree ? "1" : "0",
                "Add On",
                "Extension",
                String.valueOf(parentId)
        };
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
            UserQuizAsset userQuizAsset = loadUserQuiz(context.getContentResolver(), stateToSave.getCategoryId());
            if (userQuizAsset != null) {
                int categoryId = userQuizAsset.getCategoryId();
                Debug.v("categoryId: %d", categoryId);
                stateToSave.setCategoryId(categoryId);
            }

            FlashcardState currentState = loadFlashcardState(context, userAsset, stateToSave.getFlashcardId(), stateToSave.getCategoryId());

            boolean updated = false;
            boolean reset = false;

            if (state.getMobileCreatedAt() > 0 && state.getMobileCreatedAt() >= currentState.getMobileCreatedAt()) {
                updated = true;
            }

            if (stateToSave.getLastResetAt() >= currentState.getLastResetAt() && stateToSave.getLastResetAt() > state.getMobileCreatedAt()) {
                reset = true;
            }

            Debug.v("updated: %b, reset: %b", updated, reset);
            if (updated || reset) {
                Debug.v("Updating state");

                Uri rowUri = context.getContentResolver().insert(uri, state.getContentValues());
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(rowUri);

                Uri savingUri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                if (userAsset != null) {
                    savingUri = DatabaseContractHelper.addOverrideUserId(savingUri, String.valueOf(userAsset.getId()));
                }
                ContentValues values;
                int[] answerIds = stateToSave.getAnswerIds();
                ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
                for (int answerId : answerIds) {
                    values = new ContentValues();
                    values.put("flashcard_state_id", flashcardStateId);
                    values.put("answer_id", answerId);
                    operationArrayList.add(ContentProviderOperation.newInsert(savingUri).withValues(values).build());
                }

                try {
                    context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", operationArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppWidgetResumeHelper.requestUpdate(context);
            }
        } else if (state instanceof UserQuizAsset) {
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

}
