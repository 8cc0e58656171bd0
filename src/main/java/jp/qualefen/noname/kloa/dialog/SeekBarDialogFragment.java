/*
 * Lets the user pick an integer with a seek bar inside an alert dialog, and hands the choice to an
 * optional listener. Values are kept as offsets from min: the bar's progress runs from 0 to max,
 * and both the label under the bar and the reported value are progress plus min. A caller creates
 * the fragment with Companion.newInstance, sets the listener, then shows it; OK reports the value
 * and closes, while Cancel only closes.
 */
package jp.qualefen.noname.kloa.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class SeekBarDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    private static final String MESSAGE = "message";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String CURRENT = "current";

    public interface OnValueSelectedListener {
        void onValueSelected(int value);
    }

    private OnValueSelectedListener listener;

    public final void setListener(OnValueSelectedListener onValueSelectedListener) {
        this.listener = onValueSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments() != null ? getArguments().getString(MESSAGE) : null;

        // Offset added to every shown and reported value; it is 0 when there are no arguments.
        final int minVal = getArguments() != null ? getArguments().getInt(MIN) : 0;

        final TextView textView = new TextView(requireContext());
        textView.setTextSize(26f);
        textView.setGravity(Gravity.CENTER);
        // The initial label is current plus min, e.g. min 10 and current 5 show 15.
        textView.setText(String.valueOf(getArguments() != null ? Integer.valueOf(getArguments().getInt(CURRENT) + minVal) : null));

        final SeekBar seekBar = new SeekBar(requireContext());
        // The bar spans 0 to max, so max is the width of the range above min: min 10 and max 20
        // offer 10 to 30. Without arguments the bar spans 0 to 100.
        seekBar.setMax(getArguments() != null ? getArguments().getInt(MAX) : 100);
        // Set after setMax so the progress is checked against the intended maximum rather than the
        // default one. It starts at 50 without arguments.
        seekBar.setProgress(getArguments() != null ? getArguments().getInt(CURRENT) : 50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Keeps the label in step with the bar, e.g. progress 7 with min 10 shows 17.
                textView.setText(String.valueOf(progress + minVal));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(seekBar, lParams);
        layout.addView(textView, lParams);

        return new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // Uses the same offset as the label, so the listener gets exactly the
                        // number on screen.
                        listener.onValueSelected(seekBar.getProgress() + minVal);
                    }
                    dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .create();

    }

    public static final class Companion {
        private Companion() {}

        /**
         * max and current are stored unchanged.
         */
        public final SeekBarDialogFragment newInstance(String message, int min, int max, int current) {
            SeekBarDialogFragment frag = new SeekBarDialogFragment();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            args.putInt(MIN, min);
            args.putInt(MAX, max);
            args.putInt(CURRENT, current);
            frag.setArguments(args);
            return frag;
        }
    }
}
