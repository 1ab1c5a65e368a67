/*
 * Shows a modal dialog fragment with an optional title, description, image and up to three
 * buttons. Callers build it through the companion `newInstance` overloads, which fill the private
 * fields before the fragment is shown. The lifecycle callbacks then read those fields: `onCreate`
 * sets style and cancelability, `onStart` sizes the window, and `onViewCreated` binds text, image
 * and click handlers to the inflated layout. Each button runs its callback and then calls
 * `dismiss`, which closes the dialog even after state has been saved; `show` logs failures instead
 * of throwing them.
 */
package com.draratro.axnmobile.ui.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.draratro.axnmobile.R

import timber.log.Timber

class SonyDialog : DialogFragment() {

    private var titleText: String? = null
    private var descriptionText: String? = null
    /**
     * Set by every factory. It is read only when the positive text is non-empty.
     */
    private lateinit var positiveClick: () -> Unit
    private lateinit var negativeClick: () -> Unit
    /**
     * Assigned only by the titled factory, the one that takes `neutral`. The other factories leave
     * it uninitialised, which is harmless because `neutralText` stays null for them, so the
     * neutral branch in `onViewCreated` never reads it.
     */
    private lateinit var neutralClick: () -> Unit
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null
    /**
     * Copied into `isCancelable` in `onCreate`. The default false means back presses and outside
     * touches do not close the dialog unless a factory passes `cancellable = true`.
     */
    private var cancel: Boolean = false

    /**
     * Zero means no image; any other value is passed to `setImageResource`.
     */
    @DrawableRes
    private var image: Int = 0

    @LayoutRes
    private var layout: Int = R.layout.fragment_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.DialogStyleFull)
        // `cancel` is filled by the factory's `apply` block before the fragment is attached, so it
        // already holds the caller's choice here.
        isCancelable = cancel
    }

    override fun onStart() {
        super.onStart()
        // The window is resized in `onStart` because the dialog's window exists by then.
        // MATCH_PARENT widens it to the screen, and WRAP_CONTENT keeps the height to the content.
        val dialog = dialog!!
        dialog.window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialog = dialog!!
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)

        // The safe call yields null for a null text, and null is not `== true`, so both null and
        // "" skip the block. In that case the button keeps whatever visibility the layout gives it
        // and has no listener.
        if (positiveText?.let { it.length > 0 } == true) {
            view.findViewById<Button>(R.id.buttonPositive).apply {
                text = positiveText
                visibility = View.VISIBLE
                if (positiveClick != null) {
                    view.findViewById<Button>(R.id.buttonPositive).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            positiveClick()
                            // Runs after the callback, so the callback can still read dialog state
                            // before the dismissal.
                            dismiss()
                        }
                    })
                }
            }
        }

        if (negativeText?.let { it.length > 0 } == true) {
            view.findViewById<Button>(R.id.buttonNegative).apply {
                text = negativeText
                visibility = View.VISIBLE
                if (negativeClick != null) {
                    view.findViewById<Button>(R.id.buttonNegative).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            negativeClick()
                            dismiss()
                        }
                    })
                }
            }
        }

        // Same binding as the positive and negative buttons, but it only happens for dialogs built
        // with a non-empty `neutral` text.
        if (neutralText?.let { it.length > 0 } == true) {
            view.findViewById<Button>(R.id.buttonNeutral).apply {
                text = neutralText
                visibility = View.VISIBLE
                neutralClick.let {
                    view.findViewById<Button>(R.id.buttonNeutral).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            neutralClick()
                            dismiss()
                        }
                    })
                }
            }
        }

        view.findViewById<TextView>(R.id.description)?.setText(descriptionText)

        // The factories without an image parameter pass 0. The else branch clears any drawable the
        // layout declares, so those dialogs show no picture.
        if (image != 0) {
            view.findViewById<ImageView>(R.id.dialogImage)?.setImageResource(image)
        } else {
            view.findViewById<ImageView>(R.id.dialogImage)?.setImageBitmap(null)
        }

        // Null and "" are treated alike. For example, the description-only factory passes `title =
        // null`, so the title is blanked and hidden with GONE, taking no space.
        if (titleText != null && !titleText.equals("")) {
            view.findViewById<TextView>(R.id.title)?.text = titleText
            view.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.title)?.text = ""
            view.findViewById<TextView>(R.id.title)?.visibility = View.GONE
        }

        // Overrides the earlier `setText` on the same view. A null or empty description ends up
        // blank and GONE.
        if (descriptionText != null && !descriptionText.equals("")) {
            view.findViewById<TextView>(R.id.description)?.text = descriptionText
            view.findViewById<TextView>(R.id.description)?.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.description)?.text = ""
            view.findViewById<TextView>(R.id.description)?.visibility = View.GONE
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * A null manager is logged and the method returns without showing anything. Any exception from
     * the superclass `show` is logged rather than thrown, and a null tag becomes "".
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (manager == null) {
            Crashlytics.log("No fragment manager found, to show dialog")
            return
        }
        try {
            super.show(manager, tag ?: "")
        } catch (e: Exception) {
            Crashlytics.logException(e)
            Timber.d(e)
        }
    }

    /**
     * Returns `this`, so it can be chained between a factory and `show`, e.g.
     * `newInstance(...).setLayout(R.layout.x).show(fm, tag)`.
     */
    fun setLayout(@LayoutRes layoutRes: Int): SonyDialog {
        layout = layoutRes
        return this
    }

    // Dismisses even after the state has been saved
    override fun dismiss() {
        // Every button listener goes through here. Any exception from the dismissal is logged and
        // swallowed.
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    companion object {

        /**
         * Base factory that the next five overloads delegate to. The empty-string defaults mean an
         * argument left out produces a hidden title or description and an inactive button.
         */
        fun newInstance(
            @DrawableRes image: Int,
            title: String? = "",
            description: String? = "",
            positive: String? = "",
            negative: String? = "",
            positiveClick: () -> Unit = {},
            negativeClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = SonyDialog().apply {
            titleText = title
            this.image = image
            descriptionText = description
            positiveText = positive
            negativeText = negative
            this.positiveClick = positiveClick
            this.negativeClick = negativeClick
            this.cancel = cancellable
        }

        /**
         * Same as the base factory but with a null title, so the title view is hidden.
         */
        fun newInstance(
            @DrawableRes image: Int,
            description: String? = "",
            positive: String? = "",
            negative: String? = "",
            positiveClick: () -> Unit = {},
            negativeClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = newInstance(
            image = image,
            title = null,
            description = description,
            positive = positive,
            negative = negative,
            positiveClick = positiveClick,
            negativeClick = negativeClick,
            cancellable = cancellable
        )

        /**
         * No image and no title: only description and buttons. `image = 0` causes the image view
         * to be cleared.
         */
        fun newInstance(
            description: String? = "",
            positive: String? = "",
            negative: String? = "",
            positiveClick: () -> Unit = {},
            negativeClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = newInstance(
            image = 0,
            title = null,
            description = description,
            positive = positive,
            negative = negative,
            positiveClick = positiveClick,
            negativeClick = negativeClick,
            cancellable = cancellable
        )

        /**
         * Buttons only: the image is cleared, and the title and description are both hidden.
         */
        fun newInstance(
            positive: String? = "",
            negative: String? = "",
            positiveClick: () -> Unit = {},
            negativeClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = newInstance(
            image = 0,
            title = null,
            description = null,
            positive = positive,
            negative = negative,
            positiveClick = positiveClick,
            negativeClick = negativeClick,
            cancellable = cancellable
        )

        /**
         * The negative text is null, so only the positive button is bound, and `negativeClick` is
         * a no-op that is never triggered.
         */
        fun newInstance(
            @DrawableRes image: Int,
            title: String? = "",
            description: String? = "",
            positive: String? = "",
            positiveClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = newInstance(
            image = image,
            title = title,
            description = description,
            positive = positive,
            negative = null,
            positiveClick = positiveClick,
            negativeClick = {},
            cancellable = cancellable
        )

        /**
         * Image, title and a single positive button. The description is null and therefore hidden.
         */
        fun newInstance(
            @DrawableRes image: Int,
            title: String? = "",
            positive: String? = "",
            positiveClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = newInstance(
            image = image,
            title = title,
            description = null,
            positive = positive,
            negative = null,
            positiveClick = positiveClick,
            negativeClick = {},
            cancellable = cancellable
        )

        /**
         * The only factory that sets the neutral text and handler, enabling a third button. It
         * never sets `image`, so the default 0 leaves the image view cleared.
         */
        fun newInstance(
            title: String,
            description: String? = "",
            positive: String? = "",
            negative: String? = "",
            neutral: String? = "",
            positiveClick: () -> Unit = {},
            negativeClick: () -> Unit = {},
            neutralClick: () -> Unit = {},
            cancellable: Boolean = false
        ): SonyDialog = SonyDialog().apply {
            titleText = title
            this.descriptionText = description
            this.positiveText = positive
            this.negativeText = negative
            this.neutralText = neutral
            this.neutralClick = neutralClick
            this.positiveClick = positiveClick
            this.negativeClick = negativeClick
            this.cancel = cancellable
        }
    }
}
