/*
 * Holds a user account record and converts it between provider cursor rows, ContentValues for
 * writing, and Android parcels. The cursor constructor fills each field only when its column is
 * present. getContentValues writes most stored fields back under bare column names. Identity rests
 * on id alone, so equals and hashCode ignore every other field. The parcel form carries only the
 * id, so an object rebuilt from a parcel has its id set and every other field at its default. The
 * password and adminLoginToken fields are reached only through their accessors: the cursor,
 * ContentValues and parcel paths do not touch them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;

import java.util.Objects;

@Api(path = "user")
public class UserAsset extends Asset {

    /**
     * Columns selected for user queries, each qualified by the user table, while the cursor
     * constructor looks columns up by bare names such as id and email. The last entry is a
     * correlated subquery that finds the id of the classifications row whose name equals the
     * user's classification. It labels the result classifications_id, which the cursor constructor
     * stores in classification_id.
     */
    public static final String[] PROJECTION = new String[] {
        "user.id",
        "user.email",
        "user.first_name",
        "user.last_name",
        "user.authentication_token",
        "user.reset_password_token",
        "user.longest_streak",
        "user.last_reset_at",
        "user.tester",
        "user.previewer",
        "user.sign_in_count",
        "user.ab_test_opt_out",
        "user.estimated_test_date",
        "user.expected_graduation_date",
        "user.classification",
        "user.facebook_authentication_token",
        "user.account_type",
        "user.institution",
        "user.last_forced_mobile_data_reset_at",
        "user.phone",
        "user.last_shown_share_message",
        "user.zip_code",
        "user.catalog_pricing_enabled",
        "user.banned_from_discussions",
        "user.marketing_segment",
        "user.rate_limiting_enabled",
        "user.current_credits",
        "user.credits_updated_at",
        "user.credits_reset_at",
        "user.google_authentication_token",
        "user.created_at",
        "(SELECT id FROM classifications WHERE user.classification=classifications.name) classifications_id"
    };

    /**
     * Rebuilds users from parcels through the protected Parcel constructor, which restores only
     * the id.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel in) {
            return new UserAsset(in);
        }

        @Override
        public UserAsset[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable.Creator
            // contract expects from newArray.
            return new UserAsset[size];
        }
    };

    /**
     * Primary identifier; the only field used by equals, hashCode and the parcel form.
     */
    @Expose private int id;
    @Expose private String email;
    @Expose private String first_name;
    @Expose private String last_name;
    @Expose private String authentication_token;
    @Expose private String reset_password_token;
    @Expose private int longest_streak;
    /**
     * The *_at fields and last_shown_share_message are longs, stored and read back unchanged with
     * no conversion.
     */
    @Expose private long last_reset_at;
    @Expose private boolean tester;
    @Expose private boolean previewer;
    @Expose private int sign_in_count;
    @Expose private boolean ab_test_opt_out;
    @Expose @ExcludeSerialization private String classification;
    private String facebookAuthenticationToken;
    @Expose private String account_type;
    @Expose private String institution;
    @Expose private long last_forced_mobile_data_reset_at;
    @Expose private String phone;
    @Expose private long last_shown_share_message;
    @Expose private String zip_code;
    @Expose private boolean catalog_pricing_enabled;
    @Expose private boolean banned_from_discussions;
    @Expose private String marketing_segment;
    @Expose private boolean rate_limiting_enabled;
    @Expose private int current_credits;
    @Expose private long credits_updated_at;
    @Expose private long credits_reset_at;
    private String googleAuthenticationToken;
    @Expose private long created_at;

    /**
     * Filled from the classifications_id subquery column or through setClassificationId;
     * getContentValues does not write it, so it comes back from storage only through a projection
     * that includes that subquery.
     */
    private int classification_id;

    private String adminLoginToken;
    private String password;

    /**
     * Leaves every field at its default, with id 0, for objects filled through setters.
     */
    public UserAsset() {

    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        UserAsset userAsset = (UserAsset) o;

        // Identity is the id alone: two users with the same id are equal even if every other field
        // differs, and two instances whose id was never set both hold 0 and so are equal.
        return id == userAsset.id;
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAdminLoginToken() {
        return adminLoginToken;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    @SuppressWarnings("unused")
    public boolean getCatalogPricingEnabled() {
        return catalog_pricing_enabled;
    }

    public String getClassification() {
        return classification;
    }

    /**
     * Returns 0 unless the object came from a cursor with the classifications_id column or
     * setClassificationId was called.
     */
    public int getClassificationId() {
        return classification_id;
    }

    public ContentValues getContentValues() {
        // Builds a fresh set rather than starting from superclass values, putting 29 columns under
        // bare names that match what the cursor constructor reads. Booleans are put as Boolean
        // values, and the cursor constructor reads them back with getInt, where only 1 counts as
        // true. The classification_id, password and adminLoginToken fields are left out.
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        values.put("tester", tester);
        values.put("previewer", previewer);
        values.put("sign_in_count", sign_in_count);
        values.put("ab_test_opt_out", ab_test_opt_out);
        // The classification name is stored here, and the PROJECTION subquery later matches it
        // against classifications.name to derive classification_id.
        values.put("classification", classification);
        values.put("facebook_authentication_token", facebookAuthenticationToken);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("phone", phone);
        values.put("last_shown_share_message", last_shown_share_message);
        values.put("zip_code", zip_code);
        values.put("catalog_pricing_enabled", catalog_pricing_enabled);
        values.put("banned_from_discussions", banned_from_discussions);
        values.put("marketing_segment", marketing_segment);
        values.put("rate_limiting_enabled", rate_limiting_enabled);
        values.put("current_credits", current_credits);
        values.put("credits_updated_at", credits_updated_at);
        values.put("credits_reset_at", credits_reset_at);
        values.put("google_authentication_token", googleAuthenticationToken);
        values.put("created_at", created_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public long getCreditsResetAt() {
        return credits_reset_at;
    }

    public long getCreditsUpdatedAt() {
        return credits_updated_at;
    }

    public int getCurrentCredits() {
        return current_credits;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookAuthenticationToken() {
        return facebookAuthenticationToken;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getGoogleAuthenticationToken() {
        return googleAuthenticationToken;
    }

    public int getId() {
        return id;
    }

    public String getInstitution() {
        return institution;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getLastName() {
        return last_name;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public long getLastShownShareMessage() {
        return last_shown_share_message;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public String getMarketingSegment() {
        return marketing_segment;
    }

    /**
     * Returns only what setPassword stored; no other path in this class fills it.
     */
    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getRateLimitingEnabled() {
        return rate_limiting_enabled;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public int getSignInCount() {
        return sign_in_count;
    }

    public String getZipCode() {
        return zip_code;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals; Objects.hash wraps it in a one-element array, so id 7
        // gives 31 * 1 + 7 = 38.
        return Objects.hash(id);
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public boolean isBannedFromDiscussions() {
        return banned_from_discussions;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isTester() {
        return tester;
    }

    public void setABTestOptOut(boolean ab_test_opt_out) {
        this.ab_test_opt_out = ab_test_opt_out;
    }

    public void setAccountType(String account_type) {
        this.account_type = account_type;
    }

    public void setAdminLoginToken(String adminLoginToken) {
        this.adminLoginToken = adminLoginToken;
    }

    public void setAuthenticationToken(String authentication_token) {
        this.authentication_token = authentication_token;
    }

    @SuppressWarnings("unused")
    public void setBannedFromDiscussions(boolean banned_from_discussions) {
        this.banned_from_discussions = banned_from_discussions;
    }

    public void setCatalogPricingEnabled(boolean catalog_pricing_enabled) {
        this.catalog_pricing_enabled = catalog_pricing_enabled;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    /**
     * Changes only the in-memory value; getContentValues does not write it, so it is not kept when
     * the row is stored and read back through a projection without the subquery.
     */
    public void setClassificationId(int classification_id) {
        this.classification_id = classification_id;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setCreditsResetAt(long credits_reset_at) {
        this.credits_reset_at = credits_reset_at;
    }

    public void setCreditsUpdatedAt(long credits_updated_at) {
        this.credits_updated_at = credits_updated_at;
    }

    public void setCurrentCredits(int current_credits) {
        this.current_credits = current_credits;
    }

    /**
     * Like the other setters, this only assigns: null or an empty string is kept as given and
     * later written by getContentValues as is.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        this.facebookAuthenticationToken = facebookAuthenticationToken;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setGoogleAuthenticationToken(String googleAuthenticationToken) {
        this.googleAuthenticationToken = googleAuthenticationToken;
    }

    /**
     * Changing the id changes equals and hashCode, so an instance already held in a HashSet or
     * used as a HashMap key must not have its id changed.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setLastForcedMobileDataResetAt(long last_forced_mobile_data_reset_at) {
        this.last_forced_mobile_data_reset_at = last_forced_mobile_data_reset_at;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setLastResetAt(long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    public void setLastShownShareMessage(long last_shown_share_message) {
        this.last_shown_share_message = last_shown_share_message;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }

    public void setMarketingSegment(String marketing_segment) {
        this.marketing_segment = marketing_segment;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @SuppressWarnings("SameParameterValue")
    public void setPreviewer(boolean previewer) {
        this.previewer = previewer;
    }

    public void setRateLimitingEnabled(boolean rate_limiting_enabled) {
        this.rate_limiting_enabled = rate_limiting_enabled;
    }

    public void setResetPasswordToken(String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }

    public void setSignInCount(int sign_in_count) {
        this.sign_in_count = sign_in_count;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public void setZipCode(String zip_code) {
        this.zip_code = zip_code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, so a parceled copy is equal to the original under equals but has
        // every other field at its default.
        dest.writeInt(id);
    }

    /**
     * Reads each column by its bare name and sets a field only when the cursor has that column, so
     * any projection that omits a column leaves the field at 0, false or null. Each lookup is
     * independent, so the order of these blocks does not matter.
     */
    public UserAsset(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        if (idIndex != -1) {
            id = cursor.getInt(idIndex);
        }

        int emailIndex = cursor.getColumnIndex("email");
        if (emailIndex != -1) {
            email = cursor.getString(emailIndex);
        }

        int firstNameIndex = cursor.getColumnIndex("first_name");
        if (firstNameIndex != -1) {
            first_name = cursor.getString(firstNameIndex);
        }

        int lastNameIndex = cursor.getColumnIndex("last_name");
        if (lastNameIndex != -1) {
            last_name = cursor.getString(lastNameIndex);
        }

        int authenticationTokenIndex = cursor.getColumnIndex("authentication_token");
        if (authenticationTokenIndex != -1) {
            authentication_token = cursor.getString(authenticationTokenIndex);
        }

        int resetPasswordTokenIndex = cursor.getColumnIndex("reset_password_token");
        if (resetPasswordTokenIndex != -1) {
            reset_password_token = cursor.getString(resetPasswordTokenIndex);
        }

        int longestStreakIndex = cursor.getColumnIndex("longest_streak");
        if (longestStreakIndex != -1) {
            longest_streak = cursor.getInt(longestStreakIndex);
        }

        int lastResetAtIndex = cursor.getColumnIndex("last_reset_at");
        if (lastResetAtIndex != -1) {
            last_reset_at = cursor.getLong(lastResetAtIndex);
        }

        // The classification name is read here, while its derived id comes from the separate
        // classifications_id alias read at the end.
        int classificationIndex = cursor.getColumnIndex("classification");
        if (classificationIndex != -1) {
            classification = cursor.getString(classificationIndex);
        }

        int testerIndex = cursor.getColumnIndex("tester");
        if (testerIndex != -1) {
            // Booleans are read as integers; exactly 1 gives true, and any other value, such as 0
            // or 2, gives false.
            tester = cursor.getInt(testerIndex) == 1;
        }

        int previewerIndex = cursor.getColumnIndex("previewer");
        if (previewerIndex != -1) {
            previewer = cursor.getInt(previewerIndex) == 1;
        }

        int signInCountIndex = cursor.getColumnIndex("sign_in_count");
        if (signInCountIndex != -1) {
            sign_in_count = cursor.getInt(signInCountIndex);
        }

        int abTestOptOutIndex = cursor.getColumnIndex("ab_test_opt_out");
        if (abTestOptOutIndex != -1) {
            ab_test_opt_out = cursor.getInt(abTestOptOutIndex) == 1;
        }

        // Token columns are read even though the two token fields lack @Expose, so locally stored
        // tokens survive a round trip through the cursor.
        int facebookAuthenticationTokenIndex = cursor.getColumnIndex("facebook_authentication_token");
        if (facebookAuthenticationTokenIndex != -1) {
            facebookAuthenticationToken = cursor.getString(facebookAuthenticationTokenIndex);
        }

        int accountTypeIndex = cursor.getColumnIndex("account_type");
        if (accountTypeIndex != -1) {
            account_type = cursor.getString(accountTypeIndex);
        }

        int institutionIndex = cursor.getColumnIndex("institution");
        if (institutionIndex != -1) {
            institution = cursor.getString(institutionIndex);
        }

        int lastForcedMobileDataResetAtIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (lastForcedMobileDataResetAtIndex != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(lastForcedMobileDataResetAtIndex);
        }

        int phoneIndex = cursor.getColumnIndex("phone");
        if (phoneIndex != -1) {
            phone = cursor.getString(phoneIndex);
        }

        int lastShownShareMessageIndex = cursor.getColumnIndex("last_shown_share_message");
        if (lastShownShareMessageIndex != -1) {
            last_shown_share_message = cursor.getLong(lastShownShareMessageIndex);
        }

        int zipCodeIndex = cursor.getColumnIndex("zip_code");
        if (zipCodeIndex != -1) {
            zip_code = cursor.getString(zipCodeIndex);
        }

        int catalogPricingEnabledIndex = cursor.getColumnIndex("catalog_pricing_enabled");
        if (catalogPricingEnabledIndex != -1) {
            catalog_pricing_enabled = cursor.getInt(catalogPricingEnabledIndex) == 1;
        }

        int bannedFromDiscussionsIndex = cursor.getColumnIndex("banned_from_discussions");
        if (bannedFromDiscussionsIndex != -1) {
            banned_from_discussions = cursor.getInt(bannedFromDiscussionsIndex) == 1;
        }

        int marketingSegmentIndex = cursor.getColumnIndex("marketing_segment");
        if (marketingSegmentIndex != -1) {
            marketing_segment = cursor.getString(marketingSegmentIndex);
        }

        int rateLimitingEnabledIndex = cursor.getColumnIndex("rate_limiting_enabled");
        if (rateLimitingEnabledIndex != -1) {
            rate_limiting_enabled = cursor.getInt(rateLimitingEnabledIndex) == 1;
        }

        int currentCreditsIndex = cursor.getColumnIndex("current_credits");
        if (currentCreditsIndex != -1) {
            current_credits = cursor.getInt(currentCreditsIndex);
        }

        int creditsUpdatedAtIndex = cursor.getColumnIndex("credits_updated_at");
        if (creditsUpdatedAtIndex != -1) {
            credits_updated_at = cursor.getLong(creditsUpdatedAtIndex);
        }

        int creditsResetAtIndex = cursor.getColumnIndex("credits_reset_at");
        if (creditsResetAtIndex != -1) {
            credits_reset_at = cursor.getLong(creditsResetAtIndex);
        }

        int googleAuthenticationTokenIndex = cursor.getColumnIndex("google_authentication_token");
        if (googleAuthenticationTokenIndex != -1) {
            googleAuthenticationToken = cursor.getString(googleAuthenticationTokenIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        // Reads the alias produced by the last PROJECTION entry; with a projection that lacks that
        // subquery, classification_id stays 0.
        int classificationIdIndex = cursor.getColumnIndex("classifications_id");
        if (classificationIdIndex != -1) {
            classification_id = cursor.getInt(classificationIdIndex);
        }
    }

    /**
     * Reads back the single int written by writeToParcel; all other fields keep their Java
     * defaults.
     */
    protected UserAsset(Parcel in) {
        id = in.readInt();
    }
}
