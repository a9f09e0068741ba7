/*
 * Holds one vendor record and passes it between Android components by writing its fields into a
 * Parcel in a fixed order and reading them back in that same order in CREATOR. Each nullable
 * Boolean, nested object and the product list is preceded by an int flag, 1 when present and 0
 * when null, and the reader checks that flag before reading the value. It also serves as a row in
 * a multi-type list, where it reports the vendor item type.
 */
package com.obmeren.vietsens.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obmeren.vietsens.ui.vendor.adapter.ProductAdapter

import java.util.ArrayList
import java.util.Date

data class Vendor(
        val _id: String?,
        val active: Boolean?,
        val address: String?,
        val description: String?,
        val logo: String?,
        val name: String?,
        val phone: String?,
        val representative: Representative?,
        val createdDate: Date?,
        val products: List<Product>?,
        val administrative: Administrative?

) : Parcelable, MultiItemEntity {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every Vendor reports item type TYPE_VENDOR for the multi-type adapter.
     */
    override fun getItemType(): Int {
        return ProductAdapter.TYPE_VENDOR
    }

    /**
     * The write order must match createFromParcel exactly, or every later field is read from the
     * wrong position; for example, active = true writes 1 then 1, false writes 1 then 0, and null
     * writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        // nullable fields are preceded by a 1/0 presence flag
        parcel.writeInt(if (active != null) 1 else 0)
        if (active != null) {
            parcel.writeInt(if (active) 1 else 0)
        }
        parcel.writeString(address)
        parcel.writeString(description)
        parcel.writeString(logo)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeInt(if (representative != null) 1 else 0)
        representative?.writeToParcel(parcel, 0)
        // writeSerializable copes with a null Date itself, so createdDate needs no separate
        // presence flag.
        parcel.writeSerializable(createdDate)

        // Two products are written as 1, 2, product, product, and a null list as a single 0; an
        // empty list writes 1, 0 and is read back as an empty list, not null.
        if (products != null) {
            parcel.writeInt(1)
            parcel.writeInt(products.size)
            for (mProduct: Product in products) {
                mProduct.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(if (administrative != null) 1 else 0)
        administrative?.writeToParcel(parcel, 0)

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Vendor> {
            override fun createFromParcel(parcel: Parcel): Vendor {
                return Vendor(
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,

                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            Representative.CREATOR.createFromParcel(parcel)
                        } else null,
                        parcel.readSerializable() as Date?,
                        if (parcel.readInt() != 0) {
                            val n = parcel.readInt()
                            ArrayList<Product>(n).also { for (i: Int in 0 until n) it.add(Product.CREATOR.createFromParcel(parcel)) }
                        } else null,
                        if (parcel.readInt() != 0) {
                            Administrative.CREATOR.createFromParcel(parcel)
                        } else null
                )
            }

            override fun newArray(i: Int): Array<Vendor?> {
                return arrayOfNulls(i)
            }
        }
    }
}
