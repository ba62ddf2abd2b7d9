/*
 * Shows a single-line text entry dialog over the loader activity and hands the typed text back to
 * native code through onResult, tagged with a Result ordinal. readString builds an EditText capped
 * at s_maxSize characters, places it in an AlertDialog and wires two exits: the cancel listener
 * reports ESCAPED with the current text, and the key listener reports ENTERED when Enter is
 * pressed. s_maxSize is static, so setMaxSize changes the limit for every later dialog from any
 * instance, but not for one already showing.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ideaworks3d.ixvitia.LoaderAPI;
import com.ideaworks3d.ixvitia.LoaderActivity;

/**
 * Single line text input dialog box
 */
class mgsReadString
{

    /**
     * Native receiver for the dialog outcome; res is a Result ordinal, 0 for ENTERED and 1 for
     * ESCAPED.
     */
    public native void onResult(String text, int res);

    protected static int s_maxSize = 64;
    static enum Result {
        ENTERED, ESCAPED
    }

    protected static final String MGS_READ_STRING_TAG = "mgsReadString";

    /**
     * Rejects zero and negative sizes and returns false, keeping the previous limit; for example
     * setMaxSize(0) leaves it at 64.
     */
    public boolean setMaxSize(int maxSize) {
        boolean res = (maxSize > 0);
        if (res) {
            s_maxSize = maxSize;
        }
        return res;
    }

    public void readString(final String header, final String message,
                           final String defaultString) {
        final LoaderActivity act = LoaderAPI.getActivity();
        final EditText input = new EditText(act);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        input.setMaxLines(1);
        // The length filter also applies to setText, so a default string longer than s_maxSize is
        // cut to that length.
        input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(s_maxSize)
        });
        if (defaultString != null) {
            input.setText(defaultString);
            // Selecting the whole default lets the first keystroke replace it rather than append
            // to it.
            input.setSelection(0, input.length());
        }

        // A view that has not been laid out reports width 0, so a new field is widened to half the
        // loader view's width.
        if(input.getWidth() < LoaderActivity.m_Activity.m_View.getWidth() / 2) {
            input.setWidth(LoaderActivity.m_Activity.m_View.getWidth() / 2);
        }
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText e = (EditText)v;
                e.setSelection(0, e.getText().toString().length());
            }
        });
        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(act);
        if (header != null) {
            AlertBuilder.setTitle(header);
        }
        if (message != null) {
            AlertBuilder.setMessage(message);
        }
        // Back or an outside touch cancels the dialog and reports ESCAPED with whatever text the
        // field holds at that moment.
        AlertBuilder = AlertBuilder.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel (DialogInterface di) { 
                                Log.d(MGS_READ_STRING_TAG, "Cancel requested.");
                                onResult(input.getEditableText().toString(), Result.ESCAPED.ordinal());
                            }
                        }).setOnKeyListener(new OnKeyListener(input)).setView(input);
        AlertBuilder.create();
        AlertBuilder.show();
    }

    /**
     * Returns false on every key, so the dialog still handles the key after Enter has been
     * reported.
     */
    class OnKeyListener implements DialogInterface.OnKeyListener {
        final EditText editText;
        OnKeyListener(EditText editText) {
            this.editText = editText;
        }
        public boolean onKey(DialogInterface dialog,
                             int key,
                             KeyEvent event) {
            Log.d(MGS_READ_STRING_TAG, "Key pressed: " + key);
            if (key == KeyEvent.KEYCODE_ENTER) {
                onResult(editText.getText().toString(), Result.ENTERED.ordinal());
                editText.setText("");
                editText.setSelected(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.clearFocus();
                // The cancel listener is cleared first, so Enter reports only once.
                ((AlertDialog) dialog).setOnCancelListener(null);
                dialog.cancel();
                dialog.dismiss();
            }
            return false;
        }
    }


}
