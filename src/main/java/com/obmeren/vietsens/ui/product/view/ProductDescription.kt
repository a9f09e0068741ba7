/*
 * A compound view that inflates its own layout and shows a product's description text. Every
 * constructor calls initView, so the view works whether it is created from XML or from code.
 * setDescription relies on the text view that initView has found.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obmeren.vietsens.R

class ProductDescription : ConstraintLayout {
    private lateinit var txtDescription: TextView

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated views as children, so the lookup below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.item_product_desctiption, this)
        txtDescription = findViewById(R.id.txt_description)
    }

    fun setDescription(description:String) {
        txtDescription.text = description
    }

}
