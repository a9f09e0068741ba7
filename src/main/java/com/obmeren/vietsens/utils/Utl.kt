package com.obmeren.vietsens.utils

import android.content.Context
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import androidx.core.util.Preconditions
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.App
import com.obmeren.vietsens.model.http.exception.ApiException
import okhttp3.internal.and
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Arrays
import java.util.Locale

class Utl {
    companion object {
        fun getMessageError(throwable: Throwable): String {
            val errorMessage: String
            // Only ApiException codes map to fixed messages; any unlisted code shows the
            // no-internet string.
            if (throwable is ApiException) {
                val code = throwable.code
                errorMessage = when (code) {
                    301 -> App.instance!!.getString(R.string.phone_or_pas_incorrect)
                    302 -> App.instance!!.getString(R.string.old_password_incorrect)
                    403 -> App.instance!!.getString(R.string.phone_or_pas_incorrect)
                    102 -> App.instance!!.getString(R.string.phone_exits)
                    100 -> App.instance!!.getString(R.string.phone_exits)
                    103 -> App.instance!!.getString(R.string.phone_or_pas_incorrect)
                    404 -> App.instance!!.getString(R.string.not_found_product)
                    else -> App.instance!!.getString(R.string.no_internet)
                }
            } else {
                // A throwable without a message shows the no-internet string.
                errorMessage = throwable.message ?: App.instance!!.getString(R.string.no_internet)
            }
            return errorMessage
        }
    }

    fun Context.isNfcEnabled(): Boolean {
        val device = NfcAdapter.getDefaultAdapter(this)
        return if (device != null) {
            try {
                // A failing read is retried once before giving up with false.
                device.isEnabled
            } catch (e: Exception) {
                try {
                    device.isEnabled
                } catch (e: Exception) {
                    false
                }

            }
        } else {
            false
        }
    }

}

fun NdefRecord.parseRecord(): String {
    val record = this
    // Only NFC Forum text records are accepted; anything else throws IllegalArgumentException.
    Preconditions.checkArgument(record.tnf == NdefRecord.TNF_WELL_KNOWN)
    Preconditions.checkArgument(Arrays.equals(record.type, NdefRecord.RTD_TEXT))
    try {
        val payload = record.payload

        /*
                 * payload[0] contains the "Status Byte Encodings" field, per the
                 * NFC Forum "Text Record Type Definition" section 3.2.1.
                 *
                 * bit7 is the Text Encoding Field.
                 *
                 * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1):
                 * The text is encoded in UTF16
                 *
                 * Bit_6 is reserved for future use and must be set to zero.
                 *
                 * Bits 5 to 0 are the length of the IANA language code.
                 */
        val textEncoding = if ((payload[0] and 128) == 0) "UTF-8" else "UTF-16"
        // The low six bits give the language code length; the text starts after the status byte
        // and that code, e.g. length 2 means text begins at index 3.
        val languageCodeLength = payload[0] and 63
        return String( payload,
                languageCodeLength + 1,
                payload.size - languageCodeLength - 1,
                Charset.forName(textEncoding))
    } catch (e: UnsupportedEncodingException) {
        // Charset.forName signals an unknown charset with other exceptions, so this branch covers
        // only UnsupportedEncodingException.
        throw IllegalArgumentException(e)
    }

}

fun Int.price(): String{
    val formatter = DecimalFormat("#,###")
    val formatted = formatter.format(this)
    // Dots are turned into commas so the grouping separator is a comma whatever the default locale
    // uses, e.g. 1500000 becomes "1,500,000đ".
    val kq= formatted.replace(".", ",")
    return String.format(Locale.US,"%sđ", kq)
}

fun Int.getStatus():String{
    return when(this){
        0 -> "Chờ duyệt"
        3 -> "Đã duyệt chờ giao"
        4 -> "Hoàn thành"
        // Codes 1 and 2 share the same label; unknown codes give "N/A".
        1,2 -> "Nhà cung cấp đã huỷ"
        -1 -> "Đã xoá"
        else -> "N/A"
    }
}
