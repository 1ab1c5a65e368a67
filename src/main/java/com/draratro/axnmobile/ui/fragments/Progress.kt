/*
 * Shows a dimmed, title-less dialog that plays the frame animation in its layout's image view
 * while work runs. Show and dismiss catch and log any exception, so a caller can call them late in
 * the lifecycle without crashing.
 */
package com.draratro.axnmobile.ui.fragments

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.draratro.axnmobile.R
import timber.log.Timber
import java.lang.Exception
import android.content.DialogInterface

class Progress : DialogFragment() {
    companion object {
        fun newInstance() = Progress()
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is shown; later changes have no
     * effect.
     */
    var cancel: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleFull_Dimmed)
        setCancelable(cancel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //make dialog background transparent
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        var progressImage: ImageView = view.findViewById(R.id.progressImage)
        val progressAnimation = progressImage.drawable as AnimationDrawable
        // An AnimationDrawable stays on its first frame until start is called.
        progressAnimation?.start()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun show(manager: FragmentManager, tag: String) {
        // Showing after the host has saved its state throws; the error is logged and no dialog
        // appears.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }


    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
    }

    override fun dismiss() {
        try {
            // Allowing state loss lets dismissal happen after onSaveInstanceState instead of
            // throwing.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }
}
