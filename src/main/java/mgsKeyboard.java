/**
 * Stub implementation of mgsKeyboardShow and mgsKeyboardIsDisplayed.
 */
class mgsKeyboard
{    
    // Empty stub methods

    public int mgsKeyboardShow(int i, boolean b)
    {
        return 0;
    }

    public boolean mgsKeyboardIsDisplayed()
    {
        // Always reports false, and the show call above always returns 0.
        return false;
    }
}
