/*
 * Builds the splash-screen result on a background thread: it resets the app and flashcard
 * singletons, makes sure a user exists, syncs state, checks store purchases, and then decides
 * whether the upgrade screen should show. When no user is stored and a guest account name is
 * configured, it either starts a first content sync and returns early, or registers a guest and
 * downloads that user's state. For a loaded user, it uploads and downloads states unless a
 * push-notification launch skips that, and identifies the user to analytics. It then waits up to
 * ten seconds on a latch for billing queries. Finally, several rules set or clear showUpgrade in
 * order, and the last one to run wins.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.apptimize.Apptimize;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.WelcomeOfferUpgradeScreenHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

	private final Bundle mArgs;
	/**
	 * Holds the last completed result so onStartLoading does not reload. It stays null after the
	 * early guest return or a cancel, so the next start loads again.
	 */
	private SplashLoaderResults mSplashLoaderResults;

	public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
		super(context);
		mArgs = args;
	}

	@Override
	protected void onStartLoading() {
		// Loads only when no result is cached. A result that was already delivered is not
		// recomputed.
		if (mSplashLoaderResults == null) {
			forceLoad();
		}
	}

	@Override
	public SplashLoaderResults loadInBackground() {
		Debug.v();
		final long loadStartTime = System.currentTimeMillis();
		SplashLoaderResults splashLoaderResults = new SplashLoaderResults();
		final Context context = getContext();
		// Destroying and then re-getting each singleton makes every load read fresh stored state
		// instead of data held from an earlier session.
		App.destroy();
		App.getInstance(context);
		FlashcardStatus.destroy();
		FlashcardStatus.getInstance(context); // Instantiate singleton
		UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
		if (user == null) {
			// Check if need to create Guest options
			final String accountName = ApptimizeHelper.getGuestAccount(context);
			// A guest account name with an app id of 0 means no content has been synced yet. The
			// early return leaves every result field at its default.
			if (!TextUtils.isEmpty(accountName) && App.getInstance(context).getId() == 0) {
				// No content yet: the guest and its free receipt are made on the start the first sync brings (the splash waits for it)
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SyncContentAdapter.SYNC_PRIORITY_ASSETS, true).commit();
				SyncUtils.setupSyncAccount(context);
				SyncUtils.syncContent();
				return splashLoaderResults;
			}
			// Reached only when the app already has content, so the guest can be registered at
			// once.
			if (!TextUtils.isEmpty(accountName)) {
				Debug.v("Skipping onboarding and creating guest user");
				// One random UUID serves as both the password and the email local part, so each
				// guest gets new credentials.
				final String userPassword = UUID.randomUUID().toString(); // Generate random GUID
				final String userEmail = userPassword + "@guest.example";
				final UserRegistration userRegistration = new UserRegistration("Guest", userEmail, userPassword);
				Debug.v("userRegistration: %s", userEmail);
				// The request runs synchronously on the loader thread. If it fails, user stays
				// null and every user-dependent step below is skipped.
				Response response = new NetworkClient.Builder(context)
						.setMethod(NetworkClient.Method.POST)
						.setUrl("https://registration.example/api/v3/registrations")
						.setRequestBody(userRegistration.toString())
						.buildAndRunSynchronously();
				Debug.v("response: %s", response);
				if (response.successful) {
					user = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
					Debug.v("guestUser: %s", user);
					if (user != null) {
						user.setEmail(userEmail); // Registration is not passing back email
						// The registration response is replaced by the downloaded state. Only the
						// first asset is used, and an empty or failed download leaves the guest
						// without an active user.
						AssetData assetData = SyncUtils.downloadStates(context, user, UserAsset.class);
						if (assetData.successful && assetData.assets.size() > 0) {
							user = (UserAsset) assetData.assets.get(0);
							if (user != null) {
								UserHelper.setActiveUser(context, user.getId()); // After register set current user
								updateUserClassificationAndCreateReceipts(context, user, accountName);
							}
						}
					}
				}
			}
		}

		// Create sync account if this is an initial load.
		SyncUtils.setupSyncAccount(context);

		// Update PurchaseOrders, may not be required on each app fetch
		PurchaseOrderHelper.getInstance(context).recreateNow();
		// Runs whether or not a user was found, because it follows the sync-account and
		// purchase-order setup for every load.
		UserUtils.restoreUserForAppReset(context);
		if (user != null) {
			// Check for push notification trigger
			boolean pushNotificationTrigger = false;
			boolean forceSync = false;
			if (mArgs != null) {
				// Missing keys read as false, so a null or partial Bundle behaves like a normal
				// launch that syncs.
				pushNotificationTrigger = mArgs.getBoolean("args_fentetec_notification");
				forceSync = mArgs.getBoolean("args_force_sync");
			}
			Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);
			// Launches flagged as coming from a push notification skip the sync work below unless
			// forceSync is also set.
			if (!pushNotificationTrigger || forceSync) {
				boolean shouldSyncOnStartup = user.isTester() || user.isPreviewer();
				Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);
				if (shouldSyncOnStartup) {
					// Tests and preview users should have a fully synced local database when launching the app
					Debug.v("Starting sync");
					SyncUtils.syncContent();
				}
				Debug.v("States upload started"); // Update server with offline updates
				// Upload runs before download so that offline changes reach the server before
				// server state is pulled back.
				SyncUtils.uploadStatesNetworkRequest(context, user);
				Debug.v("States upload completed");
				Debug.v("States download started");
				SyncUtils.downloadStatesNetworkRequest(context, user);
				Debug.v("States download completed");
				if (App.getInstance(context).getId() == 0) {
					// No content yet: the app is upgrading until the sync requested here brings it (the splash waits for it)
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SyncContentAdapter.SYNC_PRIORITY_ASSETS, true).commit();
				}
				SyncUtils.updateSyncLogic(context, user);
			}

			// Reloaded because the state download may have changed the stored user. The result can
			// be null, so later blocks check again.
			user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
			if (user != null) {
				final Map<String, String> initialValues = new HashMap<>();
				if (mArgs != null) {
					final String propertyResultCode = context.getString(R.string.property_result_code);
					// getInt returns 0 when the key is absent, and 0 matches none of the
					// result-code cases below.
					splashLoaderResults.userAccountResultCode = mArgs.getInt(propertyResultCode);
					initialValues.put(propertyResultCode, String.valueOf(splashLoaderResults.userAccountResultCode));
				}
				// Set user profile data
				initialValues.put(context.getString(R.string.first_name), user.getFirstName());
				Analytics.getInstance().identify(initialValues);
				if (user.isABTestOptOut()) {
					Apptimize.disable();
				}

				// A goal of zero or less counts as unset and is replaced by the default.
				if (StudyGoalHelper.getUserStudyGoal(context) <= 0) {
					StudyGoalHelper.setUserStudyGoal(context, StudyGoalHelper.DEFAULT_GOAL, false);
				}

				// Verify study goal notification
				StudyGoalHelper.schedulePushNotification(context);

				// Based on the account action generate the todo list for main
				switch (splashLoaderResults.userAccountResultCode) {
					case 202: // 202 - Renewed
					case 205: // 205 - Activated via App Store
					case 207: // 207 - Signed up via App Store
						TodoListHelper.generateTodoList(context, "main", true);
						break;
				}
			}

			// Validating subscription
			String appType = App.getInstance(context).getPurchaseOrderTypeName();
			Debug.v("appType: %s", appType);
			Debug.v("Acknowledge purchases");
			try {
				// Verify any non-acknowledged purchases in the foreground
				final boolean hasSubs = "Subscription".equals(appType);
				// With subscriptions the latch counts three callbacks: owned subscriptions,
				// product details (or its immediate release) and in-app purchases. Without
				// subscriptions it counts only the in-app query.
				final int totalLatchCount = hasSubs ? 3 : 1;
				CountDownLatch m_billingClientLatch = new CountDownLatch(totalLatchCount);
				Debug.v("Starting billing client");
				final BillingClient billingClient = BillingClient.newBuilder(context)
						.enablePendingPurchases()
						.setListener((billingResult, list) -> {
							// Ignore any purchase updates from this interface
						})
						.build();
				BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
					// Closes the connection just before the final count-down, so the client is
					// ended before the waiting thread resumes. For example, with a count of 1
					// left, endConnection runs and then the latch reaches 0.
					private void releaseLatch(int count) {
						for (int i = 0; i < count; i++) {
							if (m_billingClientLatch.getCount() == 1L) {
								// Last transaction close connection
								billingClient.endConnection();
							}
							m_billingClientLatch.countDown();
						}
					}

					@Override
					public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
						int responseCode = billingResult.getResponseCode();
						switch (responseCode) {
							case BillingClient.BillingResponseCode.OK:
								if (hasSubs) {
									// Handle subscriptions
									Debug.v("Acknowledge owned subscriptions");
									QueryPurchasesParams queryPurchasesParams = PurchaseHelper
											.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.SUBS);
									// Each async callback releases exactly one count, whether or
									// not its response was OK.
									billingClient.queryPurchasesAsync(queryPurchasesParams, (result, list) -> {
										if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											for (Purchase purchase : list) {
												PurchaseHelper.processPurchase(context, billingClient, purchase, null, true);
											}
											// Any owned subscription marks the free-trial to-do
											// items as handled.
											if (!list.isEmpty()) {
												TodoListHelper.updateTodoListItemStatesForTodoItemType(context, "start_free_trial");
											}
										}
										releaseLatch(1);
									});

									// Check if the active subscription has any trial period available on the account
									Debug.v("Check if user has any trial available");
									QueryProductDetailsParams queryProductDetailsParams = PurchaseHelper
											.buildQueryProductDetailsParams(AssetHelper
													.loadAllPurchaseOrders(context.getContentResolver(), "Subscription"), "Subscription");
									if (queryProductDetailsParams != null) {
										billingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, list) -> {
											if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
												// Keeps the longest trial found. For example,
												// products offering 7 and 14 trial days store 14,
												// and no trial phases store 0.
												int totalTrialDays = 0;
												for (ProductDetails productDetails : list) {
													SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);
													ProductDetails.PricingPhase trialPricingPhase = details.trialPricingPhase;
													if (trialPricingPhase != null) {
														final int trialDays = SubscriptionHelper.getTrialDays(trialPricingPhase);
														if (totalTrialDays < trialDays) {
															totalTrialDays = trialDays;
														}
													}
												}
												Debug.v("Trial Period %s", totalTrialDays);
												App.getInstance(context).setSubscriptionTrialPeriod(totalTrialDays);
											}
											releaseLatch(1);
										});
									} else {
										// When no params can be built, the count is still
										// released, so the wait does not run out the full timeout.
										releaseLatch(1);
									}
								}

								// Handle in-app purchases
								Debug.v("Acknowledge owned in-app purchases");
								QueryPurchasesParams queryPurchasesParams =
										PurchaseHelper.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.INAPP);
								billingClient.queryPurchasesAsync(queryPurchasesParams, (result, list) -> {
									if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										for (Purchase purchase : list) {
											PurchaseHelper.processPurchase(context, billingClient, purchase, null, true);
										}
									}
									releaseLatch(1);
								});
								break;
							default:
								// On a failed setup no query is sent, so every count is released
								// at once.
								releaseLatch(totalLatchCount);
						}
					}

					@Override
					public void onBillingServiceDisconnected() {
						releaseLatch(totalLatchCount);
					}
				};
				billingClient.startConnection(billingClientStateListener);
				// Allow up to 10 seconds for all transactions to be handled
				Debug.v("Waiting for billing client. Timeout 10 seconds");
				// The boolean from await is ignored. After ten seconds loading goes on even if
				// callbacks are still pending.
				m_billingClientLatch.await(10L, TimeUnit.SECONDS);
			} catch (Exception e) {
				Debug.v("BillingClient Error: %s", e);
			}

			Debug.v("Checking onboarding questionnaire");
			// Checked again because user may have become null at the reload above.
			if (user != null) {
				String apptimizeDefaultClassification = ApptimizeHelper.getDefaultClassification(context);
				Debug.v("apptimizeDefaultClassification: %s", apptimizeDefaultClassification);
				if (!TextUtils.isEmpty(apptimizeDefaultClassification)) {
					final String userClassification = user.getClassification();
					Debug.v("userClassification: %s", userClassification);
					if (!Objects.equals(userClassification, apptimizeDefaultClassification)) {
						// When a default classification is configured and differs from the user's,
						// it is applied along with the free receipt. Only when no default is
						// configured is the questionnaire item computed.
						updateUserClassificationAndCreateReceipts(context, user, apptimizeDefaultClassification);
					}
				} else {
					// Update the model for questionnaire
					splashLoaderResults.questionnaireNavigationItem = QuestionnaireHelper
							.getQuestionnaireNavigationItem(context, user);
				}
			}
		}

		// Start HK helper
		HKHelper.getInstance().setup(context);

		// Forced delay for the reviews a/b test
		long additionalDelay = 0L;
		if (mArgs != null && mArgs.getBoolean("args_ab_test_reviews")) {
			additionalDelay = 4000L;
		}

		// Waiting for delay so splash screen remains displayed
		long elapsedTime = System.currentTimeMillis() - loadStartTime;
		// Sleeps only for what remains of the extra delay. For example, with the reviews flag and
		// 1,500 ms already spent, it sleeps 2,500 ms. Without the flag, the delay is 0 and
		// sleepTime is never positive.
		long sleepTime = additionalDelay - elapsedTime;
		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Debug.v(e);
			}
		}

		// In case the user exits the splash screen immediately
		if (isLoadInBackgroundCanceled()) {
			Debug.v("loading canceled");
			return null;
		}

		// Determine if we should show upgrade
		if (user != null) {
			UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
			Debug.v("upgradeStatus: %s", upgradeStatus.status);
			// Only statuses other than the two "no upgrade" values go on to the time and session
			// checks.
			if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) &&
					!UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(upgradeStatus.status)) {
				Debug.v("User is free, checking for upgrade pop up requirements");
				// Show upgrade during the first 24 hours for a new user
				long firstUsedAt = user.getCreatedAt() * 1000L;
				final long firstDay = firstUsedAt + TimeUnit.HOURS.toMillis(24);
				final long currentTime = System.currentTimeMillis();
				if (firstDay > currentTime) {
					Debug.v("User is in the first 24 hour period. Display upgrade screen");
					splashLoaderResults.showUpgrade = true;
				} else {
					// Show upgrade based on the configured interval
					int displayUpgradeSessionInterval = AssetHelper.loadProductVar(
							context, context.getString(R.string.display_upgrade_session_interval), 3); // Default is every 3 sessions
					Debug.v("displayUpgradeSessionInterval: %d", displayUpgradeSessionInterval);
					// An interval of 0 or less turns off the session-based prompt.
					if (displayUpgradeSessionInterval > 0) {
						int sessionCount = Analytics.getInstance().getLocalyticsDimensionAsInt(9);
						Debug.v("sessionCount: %d", sessionCount);
						// With the default of 3, session counts 3, 6, 9 and so on show the prompt.
						// A count of 0 also passes because 0 % 3 == 0.
						if (sessionCount % displayUpgradeSessionInterval == 0) {
							// Session count is divisible by the configured session interval number
							Debug.v("Display upgrade screen");
							splashLoaderResults.showUpgrade = true;
						}
					}
				}
			}
		}

		Debug.v("checking for user sign up");
		if (user != null) {
			// These account result codes force the upgrade screen even if the checks above left it
			// false.
			switch (splashLoaderResults.userAccountResultCode) {
				case 202: // 202 - Renewed
				case 205: // 205 - Activated via App Store
				case 207: // 207 - Signed up via App Store
					Debug.v("checking for welcome offer");
					if (WelcomeOfferUpgradeScreenHelper.getConfig(context) != null) {
						WelcomeOfferUpgradeScreenHelper.setWelcomeOfferStartTime(context, System.currentTimeMillis());
					}
					splashLoaderResults.showUpgrade = true;
					break;
			}
		}

		Debug.v("checking for forced trial");
		if (user != null) {
			boolean forcedTrial = ApptimizeHelper.getForcedTrial(context);
			Debug.v("forcedTrial: %b", forcedTrial);
			if (forcedTrial) {
				// Check if user has any previous orders
				ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = AssetHelper
						.loadPurchaseReceipts(context.getContentResolver(), user, false);
				Debug.v("purchaseReceiptAssets size: %d, receipts: %s", purchaseReceiptAssets.size(), purchaseReceiptAssets);
				// One receipt or fewer counts as no previous order, since the free classification
				// receipt may already exist.
				if (purchaseReceiptAssets.size() <= 1) { // 1 which should be the classification receipt
					splashLoaderResults.showUpgrade = true;
				}
			}
		}

		Debug.v("Checking for upgrade screen disabled flag");
		// Runs last and even without a user, so this flag overrides every rule above.
		if (UserHelper.isUpgradeScreenPopupDisabled(context)) {
			splashLoaderResults.showUpgrade = false;
		}

		Debug.v("showUpgrade: %b", splashLoaderResults.showUpgrade);

		long loadEndTime = System.currentTimeMillis() - loadStartTime;
		Debug.v("time: %dms", loadEndTime);
		mSplashLoaderResults = splashLoaderResults;
		return splashLoaderResults;
	}

	/**
	 * Applies the classification, downloads the data tied to it, creates the free classification
	 * receipt, and then identifies the user to analytics with an empty value map.
	 */
	private void updateUserClassificationAndCreateReceipts(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String userClassification) {
		Debug.v("Updating user classification and creating free purchase receipt");
		QuestionnaireHelper.updateUserClassification(context, userAsset, userClassification);
		QuestionnaireHelper.downloadUserRelatedData(context, userAsset);
		// Create free classification purchase receipt
		QuestionnaireHelper.createFreeClassificationPurchaseReceipt(context, userAsset);

		// Load default profile into analytics
		final Map<String, String> initialValues = new HashMap<>();
		Analytics.getInstance().identify(initialValues);
	}
}
