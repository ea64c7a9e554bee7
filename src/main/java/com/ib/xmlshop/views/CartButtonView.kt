/*
 * Add-to-cart control with two states: a plain add button, or an in-cart counter with plus and
 * minus. The constructor inflates a layout into itself and caches the child views. setCount and
 * resetButton switch between the two states. Callers attach click listeners for add, plus, minus
 * and the count label, and can disable the control with a message.
 */
package com.ib.xmlshop.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ib.xmlshop.R
import com.ib.xmlshop.data.providers.SettingsProvider
import com.ib.xmlshop.utils.Utils
import timber.log.Timber

class CartButtonView : FrameLayout {
    /**
     * Default layout, replaced by the first styleable attribute when the view is built from XML.
     */
    private var layout = R.layout.add_cart_button
    private val view: View
    private val buttonView: TextView
    private val countView: TextView
    private val increaseCountView: View
    private val decreaseCountView: View
    private val incartContainer: View
    private val cartButton: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Views created in code pass null attrs, so the default layout is kept.
        if (attrs != null) {
            val array = context.theme
                .obtainStyledAttributes(attrs, R.styleable.CartButtonView, defStyleAttr, 0)
            try {
                // Index 0 is the first attribute declared in the CartButtonView styleable; if it
                // is unset, the default layout is kept.
                layout = array.getResourceId(0, R.layout.add_cart_button)
                Timber.v(layout.toString())
            } finally {
                // Recycled in finally so the TypedArray is released even if reading throws.
                array.recycle()
            }
        }
        // Inflating with this as root attaches the layout here, which is why the findViewById
        // calls below succeed.
        view = inflate(context, layout, this)
        buttonView = findViewById(R.id.tv_add_cart)
        countView = findViewById(R.id.tv_count_value)
        increaseCountView = findViewById(R.id.ll_plus)
        decreaseCountView = findViewById(R.id.tv_count_minus)
        incartContainer = findViewById(R.id.in_cart_container)
        // Uses the same id as buttonView, so both fields refer to one view.
        cartButton = findViewById(R.id.tv_add_cart)
    }

    /**
     * Does not call super: the color tints the add button's and plus view's background drawables
     * instead of this frame.
     */
    override fun setBackgroundColor(color: Int) {
        Utils.applyColorToDrawable(buttonView.background, color)
        Utils.applyColorToDrawable(increaseCountView.background, color)
    }

    fun setCount(count: String?) {
        // Null and "" both return the control to the add-button state.
        if (TextUtils.isEmpty(count)) {
            resetButton()
            return
        }
        incartContainer.visibility = VISIBLE
        countView.visibility = VISIBLE
        cartButton.visibility = GONE
        countView.text = count
    }

    fun setCountClickListener(listener: OnClickListener?) {
        countView.setOnClickListener(listener)
    }

    fun resetButton() {
        // countView's visibility is left as setCount set it; only the container is hidden and the
        // text cleared.
        incartContainer.visibility = GONE
        cartButton.visibility = VISIBLE
        countView.text = ""
    }

    fun disable(text: String?) {
        resetButton()
        // Clearing the listener means taps on the button do nothing until a new one is set.
        setAddCartClickListener(null)
        var buttonText: String?
        if (text != null) {
            buttonText = text
        } else {
            // A null text falls back to the shared unavailable-offer text from settings.
            buttonText = SettingsProvider.getInstance().offerUnavailableText
        }
        buttonView.text = buttonText
    }

    fun setIncreaseCountClickListener(listener: OnClickListener?) {
        increaseCountView.setOnClickListener(listener)
    }

    fun setDecreaseCountClickListener(listener: OnClickListener?) {
        decreaseCountView.setOnClickListener(listener)
    }

    fun setAddCartClickListener(listener: OnClickListener?) {
        cartButton.setOnClickListener(listener)
    }
}
