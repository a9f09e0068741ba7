/*
 * Shows four checkout step icons and marks each one done, active or inactive against a single step
 * number read from the view's XML attributes. Every constructor funnels into initView, which
 * inflates the internal layout into this view and only then calls setStep, because setStep looks
 * up the four ImageViews by id and needs them to exist. The step is fixed once inflation finishes,
 * since setStep is private and nothing else changes the icons.
 */
package com.obmeren.vietsens.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.obmeren.vietsens.R

class CheckoutStepsView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(context)
            .inflate(R.layout.checkout_internal_view_checkout_steps, this)
        val arr = context?.obtainStyledAttributes(attrs, R.styleable.CheckoutStepsView)
        // Step, orientation and gravity are applied only when inflated from XML; code-built
        // instances keep the layout's default icons. The typed array is recycled in every case.
        attrs?.apply {
            try {
                // Index 0 is the first attribute of the CheckoutStepsView styleable, and a missing
                // value falls back to step 0.
                setStep(arr?.getInt(0, 0) ?: 0)
                setOrientation(HORIZONTAL)
                setGravity(Gravity.CENTER)
            } finally {
                arr?.recycle()
            }
        } ?: arr?.recycle()
    }

    /**
     * Each icon compares its own position with step: an equal step gives the active image, a
     * larger step the done image, and a smaller one the inactive image. Icon 1 has no inactive
     * image and icon 4 has no done image. For step 3, icons 1 and 2 show done, icon 3 shows active
     * and icon 4 shows inactive.
     */
    private fun setStep(step: Int) {
        if (step == 1) {
            findViewById<ImageView>(R.id.ivCheckoutStep1).setImageResource(R.drawable.checkout_internal_ic_checkout_step_1_active)
        } else {
            findViewById<ImageView>(R.id.ivCheckoutStep1).setImageResource(R.drawable.checkout_internal_ic_checkout_step_done)
        }

        if (step == 2) {
            findViewById<ImageView>(R.id.ivCheckoutStep2).setImageResource(R.drawable.checkout_internal_ic_checkout_step_2_active)
        } else if (step > 2) {
            findViewById<ImageView>(R.id.ivCheckoutStep2).setImageResource(R.drawable.checkout_internal_ic_checkout_step_done)
        } else {
            findViewById<ImageView>(R.id.ivCheckoutStep2).setImageResource(R.drawable.checkout_internal_ic_checkout_step_2_inactive)
        }

        if (step == 3) {
            findViewById<ImageView>(R.id.ivCheckoutStep3).setImageResource(R.drawable.checkout_internal_ic_checkout_step_3_active)
        } else if (step > 3) {
            findViewById<ImageView>(R.id.ivCheckoutStep3).setImageResource(R.drawable.checkout_internal_ic_checkout_step_done)
        } else {
            findViewById<ImageView>(R.id.ivCheckoutStep3).setImageResource(R.drawable.checkout_internal_ic_checkout_step_3_inactive)
        }

        if (step == 4) {
            findViewById<ImageView>(R.id.ivCheckoutStep4).setImageResource(R.drawable.checkout_internal_ic_checkout_step_4_active)
        } else {
            findViewById<ImageView>(R.id.ivCheckoutStep4).setImageResource(R.drawable.checkout_internal_ic_checkout_step_4_inactive)
        }
    }
}
