/*
 * Shows alert dialogs for permission, location, camera and photo-edit prompts, with one enum entry
 * per prompt supplying its message, button labels and button colours. Callers attach click
 * listeners with the chained setters and then call show, which ends in showDialog. The builder
 * reads the entry's stored listeners and its DismissMode at that moment. Each entry is one shared
 * instance, so listeners stay attached across shows, and a flag plus a dialog reference track the
 * single open dialog per entry. Cancelling is routed to the negative listener, and the companion
 * dismisses or unlocks every entry at once.
 */
package com.lanvivio.soda.dialog

import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import com.lanvivio.soda.R
import com.lanvivio.soda.location.PermissionLabels
import com.lanvivio.soda.location.UIStringUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * dismissMode decides both whether the builder marks the dialog cancelable and which key listener
 * it attaches.
 */
enum class PermissionDialog(private val dismissMode: DismissMode) {
    RATIONAL_GPS_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes = R.string.permission_rational_gps
        override val positiveRes = R.string.positive
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT

        // Puts the app name and the optional-permission string in brackets, then a newline and the
        // entry's message.
        override fun show(context: Context) =
            showDialog(
                context,
                String.format(
                    "[%s %s]\n%s",
                    context.getString(R.string.app_name),
                    context.getString(R.string.permission_optional),
                    context.getString(messageRes)))
    },
    DENIAL_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes = R.string.permission_deny_desc
        override val positiveRes = R.string.setting
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT

        // When the labels join to an empty string, the plain resource message is shown instead.
        override fun show(context: Context, strings: List<String>) {
            val joined = PermissionLabels.joinPermissionLabels(strings)

            when {
                joined.isNotEmpty() -> {
                    // The joined labels are bolded and placed before the message, and the whole
                    // string is parsed as HTML.
                    val message =
                        UIStringUtil.fromHtml("<b>$joined</b> ${context.getString(messageRes)}")
                    showDialog(context, message)
                }

                else -> showDialog(context)
            }
        }
    },
    /**
     * Entries without a show override use the defaults, so the strings passed to the two-argument
     * show are ignored.
     */
    DENIAL_GPS_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes = R.string.permission_deny_gps_desc
        override val positiveRes = R.string.setting
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT
    },
    DENIAL_LOCATION_SERVICE(DismissMode.ONLY_BUTTONS) {
        override val messageRes = R.string.permission_deny_system_gps_desc
        override val positiveRes = R.string.setting
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT
    },
    ERROR_CAMERA(DismissMode.ONLY_BUTTONS) {
        override val messageRes = R.string.error_camera_open
        override val positiveRes = R.string.positive
        // A value of -1 makes showDialog pass a null negative label, so only the positive button
        // gets text.
        override val negativeRes = -1
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT
    },
    DELETE_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes = R.string.dialog_delete_msg
        override val positiveRes = R.string.delete
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.RED
        override val negativeStyle = ButtonStyle.BLUE
    },
    EXIT_EDIT_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes = R.string.photo_edit_exit
        override val positiveRes = R.string.exit
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT
    },
    SHARE_EDIT_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes = R.string.photo_edit_share
        override val positiveRes = R.string.save
        override val negativeRes = R.string.negative
        override val positiveStyle = ButtonStyle.DEFAULT
        override val negativeStyle = ButtonStyle.DEFAULT
    };

    /**
     * False both before any show and after dismissal, because the dismiss listener sets dialog to
     * null.
     */
    val isShowing get() = dialog?.isShowing ?: false

    /**
     * Stored on the shared entry, so it carries over to later shows until replaced; set it before
     * show, since showDialog reads it as a default argument.
     */
    private var positiveListener: DialogInterface.OnClickListener? = null

    /**
     * Returns the entry itself, so a call can be chained straight into show.
     */
    fun setPositiveListener(listener: DialogInterface.OnClickListener) = apply {
        positiveListener = listener
    }

    private var negativeListener: DialogInterface.OnClickListener? = null

    abstract val messageRes: Int

    abstract val positiveRes: Int
    abstract val negativeRes: Int

    open fun show(context: Context) = showDialog(context)

    open fun show(context: Context, strings: List<String>) = showDialog(context)

    fun setNegativeListener(listener: DialogInterface.OnClickListener) = apply {
        negativeListener = listener
    }

    // Only one dialog per entry is shown at a time; further calls are ignored while it is up
    protected fun showDialog(
        context: Context,
        message: CharSequence = context.getString(messageRes),
        positive: String? = if (positiveRes != -1) context.getString(positiveRes) else null,
        negative: String? = if (negativeRes != -1) context.getString(negativeRes) else null,
        cancelable: Boolean = dismissMode.isBackDismissible,
        positiveButtonListener: DialogInterface.OnClickListener? = positiveListener,
        negativeButtonListener: DialogInterface.OnClickListener? = negativeListener,
        keyListener: DialogInterface.OnKeyListener? = dismissMode.keyListener
    ) {
        when {
            // getAndSet reads the old flag and raises it in one step; a true old value means this
            // entry already has a dialog up.
            shown.getAndSet(true) -> return
            else -> {
                // For BACK_KEY, setCancelable(false) blocks the built-in back handling, so the
                // back key reaches the key listener, which cancels the dialog itself.
                val shownDialog = AlertDialog.Builder(context).setMessage(message)
                    .setPositiveButton(positive, positiveButtonListener)
                    .setNegativeButton(negative, negativeButtonListener).setCancelable(cancelable)
                    .setOnKeyListener(keyListener)
                    .setOnCancelListener(CancelListenerAdapter(negativeButtonListener))
                    .setOnDismissListener { _ ->
                        shown.set(false)
                        // Clearing both lets the next show build a fresh dialog; this runs after
                        // button clicks, cancels and dismiss() alike.
                        dialog = null
                    }.show()

                // Colours are applied after show() because the buttons exist only once the dialog
                // has been created.
                shownDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, positiveStyle.colorRes))
                shownDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, negativeStyle.colorRes))
                dialog = shownDialog
            }
        }
    }

    /**
     * Guards showDialog against a second dialog; the dismiss listener and resetAll lower it.
     */
    private val shown = AtomicBoolean(false)

    private var dialog: AlertDialog? = null

    /**
     * The ?. call makes this do nothing when no dialog is open.
     */
    fun dismiss() = dialog?.dismiss()

    abstract val positiveStyle: ButtonStyle
    abstract val negativeStyle: ButtonStyle

    private class CancelListenerAdapter(private val listener: DialogInterface.OnClickListener?) :
        DialogInterface.OnCancelListener {
        /**
         * Treats any cancel as a negative click with BUTTON_NEGATIVE, so back-key cancels reach
         * the negative listener; with no listener it returns Unit.
         */
        override fun onCancel(dialog: DialogInterface) =
            listener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) ?: Unit
    }

    /**
     * Colour resources applied to the button text once the dialog is shown.
     */
    enum class ButtonStyle(val colorRes: Int) {
        DEFAULT(R.color.authPopupButton),
        RED(R.color.dialog_photo_delete_ok),
        BLUE(R.color.dialog_photo_delete_cancel)
    }

    /**
     * isBackDismissible feeds setCancelable, and keyListener is passed to setOnKeyListener.
     */
    enum class DismissMode {
        FREE {
            override val isBackDismissible = true
            override val keyListener: DialogInterface.OnKeyListener? = null
        },
        BACK_KEY {
            override val isBackDismissible = false
            override val keyListener: DialogInterface.OnKeyListener? = BackKeyListener
        },
        ONLY_BUTTONS {
            override val isBackDismissible = false
            override val keyListener: DialogInterface.OnKeyListener? = null
        };

        abstract val isBackDismissible: Boolean
        abstract val keyListener: DialogInterface.OnKeyListener?

        private object BackKeyListener : DialogInterface.OnKeyListener {
            // Returns true for every back-key event, consuming it after cancelling; other keys
            // return false and pass on.
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel()
                }

                return keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }

    companion object DialogHelper {
        /**
         * Each dismiss fires that entry's dismiss listener, which clears its flag and reference.
         */
        fun dismissAll() {
            for (dialog in values()) {
                dialog.dismiss()
            }
        }

        /**
         * Lowers only the flags without dismissing, so a dialog still open does not stop show from
         * building another.
         */
        fun resetAll() {
            for (dialog in values()) {
                dialog.shown.set(false)
            }
        }
    }
}
