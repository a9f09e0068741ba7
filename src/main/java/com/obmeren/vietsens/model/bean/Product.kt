/*
 * Product is a catalog item that is shown as a row in the multi-item product adapter and can be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in the same order, so any added,
 * removed or reordered field must be changed in both places. Each nullable number, boolean or
 * nested object is preceded by an int flag: 0 means null and 1 means a value follows. Strings and
 * the image list go straight through the Parcel's own null-aware calls.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obmeren.vietsens.ui.vendor.adapter.ProductAdapter

/**
 * rating is the only var and defaults to 5f when it is omitted. weight is non-null and defaults to
 * 0.
 */
data class Product(
    val _id: String,
    val amount: Int?,
    val brand: Brand?,
    val category: Category?,
    val createdDate: String?,
    val description: String?,
    val images: List<String>?,
    val isCommentable: Boolean?,
    val name: String?,
    val sku: String?,
    val specification: Specifications?,
    val status: Int?,
    var rating: Float? = 5f,
    val unit: Unit?,
    val vendor: Vendor?,
    val thumb: String?,
    val price: Int?,
    val vendor_name: String?,
    val weight: Int = 0
): MultiItemEntity, Parcelable {
    /**
     * Every Product reports view type TYPE_PRODUCT to the multi-item adapter.
     */
    override fun getItemType(): Int {
        return ProductAdapter.TYPE_PRODUCT
    }

    /**
     * In each conditional, the first readInt consumes the presence flag and only a 1 triggers the
     * value read. For example, an amount of 3 is stored as ints 1, 3, while a null amount is the
     * single int 0. The !! on _id throws if the parcel holds a null string there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else Specifications.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        if (parcel.readInt() == 0) null else Unit.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else Vendor.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    /**
     * Nested Brand, Category, Specifications, Unit and Vendor objects write themselves with flags
     * 0. The constructor reads them back through their CREATORs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        if (amount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(amount)
        }
        if (brand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            brand.writeToParcel(parcel, 0)
        }
        if (category == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            category.writeToParcel(parcel, 0)
        }
        parcel.writeString(createdDate)
        parcel.writeString(description)
        parcel.writeStringList(images)
        if (isCommentable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A boolean becomes two ints: true is 1, 1, false is 1, 0, and null is just 0. The
            // constructor turns the second int back with != 0.
            parcel.writeInt(if (isCommentable) 1 else 0)
        }
        parcel.writeString(name)
        parcel.writeString(sku)
        if (specification == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            specification.writeToParcel(parcel, 0)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        if (rating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // rating is a var, so Kotlin cannot smart-cast it after the null check, and the !! is
            // needed.
            parcel.writeFloat(rating!!)
        }
        if (unit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            unit.writeToParcel(parcel, 0)
        }
        if (vendor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            vendor.writeToParcel(parcel, 0)
        }
        parcel.writeString(thumb)
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(price)
        }
        parcel.writeString(vendor_name)
        // weight has no presence flag because it can never be null. It is the last value read by
        // the constructor.
        parcel.writeInt(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static field named CREATOR, which is why the companion
     * object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
