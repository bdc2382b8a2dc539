/*
 * Extends a category with per-category statistics, purchase data and list display state, and holds
 * child CategoryInfo objects so a category tree can be built. The counters, flags and label are
 * public fields set from outside. The constructors fill only the category data, the purchase
 * order, the purchased state and the subcategory flag. The whole object, including the nested
 * subcategory list, goes through a Parcel, with this class's fields written after the category
 * fields.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A framework for storing information related to a {@link CategoryAsset}.
 */
@AssetType(type = "Category")
public class CategoryInfo extends CategoryAsset {

    public PurchaseOrderAsset getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    /**
     * Children of this category; parceled recursively through CREATOR and compared in equals.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    public boolean hasSubCategories = false;

    public int unansweredTotal = 0;
    public int unansweredPurchased = 0;

    public int incorrect = 0;
    public int correct = 0;

    public int red = 0;
    public int redPurchased = 0;

    public int yellow = 0;
    public int yellowPurchased = 0;

    public int green = 0;
    public int greenPurchased = 0;

    public int saved = 0;
    public int savedPurchased = 0;

    public int savedRed = 0;
    public int savedYellow = 0;
    public int savedGreen = 0;

    public long time = 0;

    public int quizTotal = 0;
    public int quizFreeTotal = 0;

    public int longestStreak = 0;

    public boolean expanded = false;
    public boolean selected = false;

    public String label;

    private PurchaseOrderAsset purchaseOrder;

    public CategoryInfo() {

    }

    public CategoryInfo(CategoryAsset category) {
        super(category);
    }

    /**
     * child_id comes from PROJECTION_SUBCATEGORIES; any non-zero value marks the category as
     * having at least one child.
     */
    public CategoryInfo(Cursor cursor) {
        super(cursor);

        // has_subcategories
        int column = cursor.getColumnIndex("child_id");
        if (column != -1) {
            hasSubCategories = cursor.getInt(column) != 0;
        }
    }

    /**
     * Goes through the CategoryAsset copy constructor, so only the category fields, purchase order
     * and purchased state are carried over. Subcategories, counters, flags and label start at
     * their defaults.
     */
    public CategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);

        setPurchaseOrder(categoryInfo.getPurchaseOrder());
        setPurchased(categoryInfo.isPurchased());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares subcategoryInfos, which calls each child's equals and so recurses down the tree,
     * and purchaseOrder, then the inherited equals. Counters, flags and label are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CategoryInfo that = (CategoryInfo) obj;
        return Objects.equals(subcategoryInfos, that.subcategoryInfos) &&
                Objects.equals(purchaseOrder, that.purchaseOrder)
                && super.equals(obj);
    }

    @NonNull
    @Override
    public String toString() {
        // A plain Gson instance serializes every non-transient field, not only those marked with
        // Expose, so nested subcategories and the purchase order also appear in the output.
        return new Gson().toJson(this);
    }

    protected CategoryInfo(Parcel in) {
        super(in);
        // Written with writeParcelable, so a null purchase order comes back as null.
        purchaseOrder = in.readParcelable(PurchaseOrderAsset.class.getClassLoader());
        // Reads into a temporary list and appends it to the field's already-created list. Each
        // child is rebuilt through CREATOR, so the read recurses down the tree.
        ArrayList<CategoryInfo> infos = new ArrayList<>();
        in.readTypedList(infos, CategoryInfo.CREATOR);
        subcategoryInfos.addAll(infos);
        hasSubCategories = in.readByte() != 0;
        unansweredTotal = in.readInt();
        unansweredPurchased = in.readInt();
        incorrect = in.readInt();
        correct = in.readInt();
        red = in.readInt();
        redPurchased = in.readInt();
        yellow = in.readInt();
        yellowPurchased = in.readInt();
        green = in.readInt();
        greenPurchased = in.readInt();
        saved = in.readInt();
        savedPurchased = in.readInt();
        savedRed = in.readInt();
        savedYellow = in.readInt();
        savedGreen = in.readInt();
        time = in.readLong();
        quizTotal = in.readInt();
        quizFreeTotal = in.readInt();
        longestStreak = in.readInt();
        expanded = in.readByte() != 0;
        selected = in.readByte() != 0;
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the parcel constructor exactly: category fields, purchase order,
        // children, then the counters, flags and label.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(purchaseOrder, flags);
        dest.writeTypedList(subcategoryInfos);
        dest.writeByte((byte) (hasSubCategories ? 1 : 0));
        dest.writeInt(unansweredTotal);
        dest.writeInt(unansweredPurchased);
        dest.writeInt(incorrect);
        dest.writeInt(correct);
        dest.writeInt(red);
        dest.writeInt(redPurchased);
        dest.writeInt(yellow);
        dest.writeInt(yellowPurchased);
        dest.writeInt(green);
        dest.writeInt(greenPurchased);
        dest.writeInt(saved);
        dest.writeInt(savedPurchased);
        dest.writeInt(savedRed);
        dest.writeInt(savedYellow);
        dest.writeInt(savedGreen);
        dest.writeLong(time);
        dest.writeInt(quizTotal);
        dest.writeInt(quizFreeTotal);
        dest.writeInt(longestStreak);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(label);
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
