package jp.qualefen.noname.kloa.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Simple message dialog with an OK button.
 */
public final class MessageDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    private static final String MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the message is null. No setCancelable call here, so the builder
        // default applies.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getArguments() != null ? getArguments().getString(MESSAGE) : null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }

    /** For Kotlin callers, which reach the nested class and not the field under this name. */
    public static MessageDialogFragment newInstance(String message) {
        return Companion.newInstance(message);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * A null message is stored as is and read back as null.
         */
        public final MessageDialogFragment newInstance(String message) {
            MessageDialogFragment frag = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            return frag;
        }
    }
}
