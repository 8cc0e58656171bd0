/*
 * Shows a yes/no confirmation dialog with a message taken from the fragment arguments, and reports
 * the pressed button to an optional listener. A caller builds it through Companion.newInstance or
 * the static newInstance, calls setListener, then shows it. The message travels in the arguments
 * Bundle, but the listener lives only in a field, so a new instance created by the framework has
 * none until setListener is called again.
 */
package jp.qualefen.noname.kloa.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.qualefen.noname.filechooser.R;

public final class ConfirmDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    /**
     * Bundle key written by Companion.newInstance and read back in onCreateDialog, so both must
     * use the same string.
     */
    private static final String MESSAGE = "message";

    public interface ConfirmListener {
        void onNegative();

        void onPositive();
    }

    private ConfirmListener listener;

    public final void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getArguments() != null ? getArguments().getString(MESSAGE) : null)
                .setCancelable(true)
                .setPositiveButton(R.string.label_YES, (dialog, which) -> {
                    // A missing listener is tolerated; the callback, if any, runs before dismiss().
                    if (listener != null) {
                        listener.onPositive();
                    }

                    dismiss();
                })
                .setNegativeButton(R.string.label_NO, (dialog, which) -> {
                    // Mirrors the positive button: the callback runs first, then the dialog
                    // closes.
                    if (listener != null) {
                        listener.onNegative();
                    }

                    dismiss();
                })
                .create();
    }

    /** For Kotlin callers, which reach the nested class and not the field under this name. */
    public static ConfirmDialogFragment newInstance(String message) {
        return Companion.newInstance(message);
    }

    public static final class Companion {
        private Companion() {}

        public final ConfirmDialogFragment newInstance(String message) {
            ConfirmDialogFragment frag = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            return frag;
        }
    }
}
