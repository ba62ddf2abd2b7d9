/*
 * Tests mgsReadString, which asks for a line of text in an AlertDialog and reports it to the
 * native onResult with 0 for enter and 1 for cancel, along with mgsKeyboard's fixed answers.
 * start() clears NativeSide.calls once Main is up, and field() reads the dialog's custom view as
 * the EditText.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.eltelor.scrabbleblitz2.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest
{
    private Main main;
    private final mgsReadString readString = new mgsReadString();

    @Before
    public void start()
    {
        main = Robolectric.buildActivity(Main.class).setup().get();
        NativeSide.calls.clear();
    }

    private EditText field()
    {
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void enterReportsTheTextEntered()
    {
        readString.readString("Name", "Who plays?", "Ann");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Name", shadowOf(dialog).getTitle());
        assertEquals("Who plays?", shadowOf(dialog).getMessage());
        assertEquals("Ann", field().getText().toString());
        // The whole initial text is selected, 0 to 3 for a three-letter default, so typing
        // replaces it.
        assertEquals(0, field().getSelectionStart());
        assertEquals(3, field().getSelectionEnd());
        // The field is at least half as wide as the engine's view.
        assertTrue(field().getMinWidth() >= main.m_View.getWidth() / 2);

        field().setText("Bob");
        // Enter closes the dialog and reports the field's current text with code 0.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[onResult[Bob, 0]]", NativeSide.calls.toString());
    }

    @Test
    public void cancelReportsTheTextEscaped()
    {
        // Null title and message are accepted; back cancels and reports the original text with 1,
        // not any edit.
        readString.readString(null, null, "Ann");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onResult[Ann, 1]]", NativeSide.calls.toString());
    }

    @Test
    public void maxSizeCapsLaterDialogsAndRefusesZero()
    {
        try {
            // A cap of 3 is accepted and 0 refused, leaving 3 in force, so a six-letter default is
            // cut to its first three.
            assertTrue(readString.setMaxSize(3));
            assertFalse(readString.setMaxSize(0));
            readString.readString(null, null, "abcdef");
            assertEquals("abc", field().getText().toString());
        } finally {
            // Restored in finally, so a failed assertion still leaves the limit at 64.
            readString.setMaxSize(64);
        }
    }

    @Test
    public void keyboardAnswersAsWritten()
    {
        mgsKeyboard keyboard = new mgsKeyboard();
        // The show call answers 0, yet the keyboard does not report itself as displayed.
        assertEquals(0, keyboard.mgsKeyboardShow(1, true));
        assertFalse(keyboard.mgsKeyboardIsDisplayed());
    }
}
