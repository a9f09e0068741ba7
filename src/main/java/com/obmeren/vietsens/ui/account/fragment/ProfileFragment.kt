/*
 * Lets the user edit a profile passed in through the fragment arguments and send the changes to
 * ChangeProfilePresenter. newInstance stores the Profile under the "profile" key, and
 * initEventAndData reads it back to fill the name, address, email and birthday fields and to load
 * the current avatar. Tapping the avatar opens ImagePicker, and onActivityResult keeps the picked
 * file in fileAvatar and shows it. The date dialog writes into dob, and the update button builds
 * its multipart map from the fields, dob and fileAvatar at the moment of the tap, so a picture or
 * date chosen after the tap is not sent.
 */
package com.obmeren.vietsens.ui.account.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import butterknife.BindView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.request.RequestOptions
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.textfield.TextInputEditText
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.account.ChangeProfileContact
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.presenter.account.ChangeProfilePresenter
import kotlinx.android.synthetic.main.fragment_profile.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.io.File
import java.util.Date

class ProfileFragment : BaseFragment<ChangeProfilePresenter>(), ChangeProfileContact.View {

    override fun getLayoutId(): Int  = R.layout.fragment_profile

    override fun getPresenter() = ChangeProfilePresenter()
    /**
     * Set once in initEventAndData; reading it before then throws because it is lateinit.
     */
    private lateinit var profile: Profile
    /**
     * Null until a picture is picked; while it is null, no file part is added to the update
     * request.
     */
    private var fileAvatar: File? = null
    /**
     * Starts as the profile's birthday and is replaced by each date chosen in the dialog; sent as
     * the dob part only when non-null.
     */
    var dob: Date? = null
    /**
     * The last date dialog shown, kept so that a touch while it is still open does not stack a
     * second dialog.
     */
    var dialogDate: Dialog? = null

    @BindView(R.id.edtBirthday)
    lateinit var edtBirthdayE: TextInputEditText

    override fun initEventAndData() {
        // Throws if the fragment was created without a "profile" argument, for example other than
        // through newInstance.
        profile = arguments?.getParcelable("profile")!!
        if (profile.dob != null) {
            // Shown as day/month/year, so 5 March 1990 appears as 05/03/1990.
            edtBirthdayE.setText(TimeUtils.date2String(profile.dob, "dd/MM/yyyy"))
            dob = profile.dob
        }
        edtFullName.setText(profile.full_name)
        edtAdress.setText(profile.address)
        edtEmail.setText(profile.email)

        imgUserAvatar.setOnClickListener {
            ImagePicker.with(this)
                .cropSquare()
                .setImageProviderInterceptor {
                    Log.d("ImagePicker", "Selected ImageProvider: " + it.name)
                }
                .maxResultSize(256, 256)
                .start(PROFILE_IMAGE_REQ_CODE)
        }
        // The stored avatar is shown circle-cropped, with ic_avatar displayed while loading and on
        // failure.
        GlideApp.with(mContext)
            .load("http://api.vendor.example/resource/images/user/avatar/" + profile.avatar)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
            .apply(RequestOptions.circleCropTransform())
            .into(imgUserAvatar)

        edtBirthdayE.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                // One tap delivers several touch events (down, then up), so a new dialog is made
                // only when none is currently showing.
                if (dialogDate == null || !dialogDate!!.isShowing) {
                    val dialog = MaterialDialog(mContext)
                    dialog.datePicker { _, date ->
                        edtBirthdayE.setText(TimeUtils.date2String(date.time, "dd/MM/yyyy"))
                        dob = date.time
                    }
                    dialog.show()
                    dialogDate = dialog
                }
                // Returning false leaves the touch unconsumed, so the field keeps its normal touch
                // handling such as taking focus.
                return false
            }
        })

        btnUpdateProfile.setOnClickListener {
            // Rebuilt on every tap; each key becomes a part name of the multipart request.
            val map: HashMap<String, RequestBody> = HashMap()
            val file = fileAvatar
            if (file != null){
                val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)

                // The part key also carries the file name of the upload
                map["file\"; filename=\"" + file.name + "\" "] = requestFile
            }

            if (dob != null){
                val bodyDob =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), dob.toString())
                map["dob"] = bodyDob
            }
            // These three text parts are always sent, even when a field is empty.
            val full_name =
                RequestBody.create("text/plain".toMediaTypeOrNull(), edtFullName.text.toString())
            val email =
                RequestBody.create("text/plain".toMediaTypeOrNull(), edtEmail.text.toString())
            val address =
                RequestBody.create("text/plain".toMediaTypeOrNull(), edtAdress.text.toString())
            map["full_name"] = full_name
            map["email"] = email
            map["address"] = address

            mPresenter?.changeProfile(map)
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the avatar pick.
         */
        const val PROFILE_IMAGE_REQ_CODE = 101

        fun newInstance(profile: Profile): ProfileFragment {
            val args = Bundle()
            args.putParcelable("profile", profile)
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's file path is logged for every OK result, before the request code is
        // checked.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("TAG", "Path:" + ImagePicker.getFilePath(data))
            when (requestCode) {
                PROFILE_IMAGE_REQ_CODE -> {
                    // Only this request code updates fileAvatar; an OK result with any other code
                    // is just logged.
                    fileAvatar = ImagePicker.getFile(data)
                    GlideApp.with(mContext)
                        .load(fileAvatar)
                        .placeholder(R.drawable.ic_avatar)
                        .error(R.drawable.ic_avatar)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imgUserAvatar)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // ImagePicker.RESULT_ERROR shows the picker's own error message.
            Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        } else {
            // Every other non-OK result code, including a plain cancel, ends here.
            Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }
}
