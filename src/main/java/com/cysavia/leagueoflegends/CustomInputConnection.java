/*
 * Pushes every IME edit on one text region to the native engine. Each editing override lets
 * BaseInputConnection change its Editable first, then sendText reads the resulting state and
 * returns the base call's result unchanged. Hardware Delete acts on the same Editable: it removes
 * one character before the cursor or the whole selection, and then sends the text again.
 */
package com.cysavia.leagueoflegends;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection of one text region. After every edit the region's whole text, its composing
 * part and the cursor go to the engine; Enter or the IME action is a return press.
 */
class CustomInputConnection extends BaseInputConnection {
    private final RiotNativeActivity mActivity;
    /**
     * Fixed for the connection's life; every nativeSetText and nativeReturnPressed call names this
     * region.
     */
    private final int mRegionId;

    CustomInputConnection(RiotNativeActivity activity, int regionId, View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        mActivity = activity;
        mRegionId = regionId;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // The base edit must run before sendText, so the engine gets the text as it is after the
        // commit.
        return sendText(super.commitText(text, newCursorPosition));
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return sendText(super.setComposingText(text, newCursorPosition));
    }

    @Override
    public boolean finishComposingText() {
        return sendText(super.finishComposingText());
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return sendText(super.deleteSurroundingText(beforeLength, afterLength));
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // Every action code counts as a return press, not only done or go, and true reports the
        // action consumed.
        mActivity.nativeReturnPressed(mRegionId);
        return true;
    }

    // Key events are handled here, not dispatched to the view, whose key listener sends them back.
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Anything but a key-down is swallowed, so each press acts once and key-ups never reach
        // the view.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                mActivity.nativeReturnPressed(mRegionId);
                return true;
            case KeyEvent.KEYCODE_DEL:
                Editable editable = getEditable();
                int start = Selection.getSelectionStart(editable);
                int end = Selection.getSelectionEnd(editable);
                // With no selection, one character before the cursor goes through the override,
                // which sends the text itself.
                if (start == end) {
                    return deleteSurroundingText(1, 0);
                }
                // A backward selection has start after end, hence min and max; for start 5 and end
                // 2 this deletes [2, 5).
                editable.delete(Math.min(start, end), Math.max(start, end));
                return sendText(true);
            default:
                // Other keys return false, so the caller treats them as unhandled.
                return false;
        }
    }

    private boolean sendText(boolean handled) {
        Editable editable = getEditable();
        int composingStart = getComposingSpanStart(editable);
        int composingEnd = getComposingSpanEnd(editable);
        // getComposingSpanStart and getComposingSpanEnd give -1 when there is no span, and that
        // case, like an empty span, sends "". For "hello" composing "llo", start 2 and end 5 send
        // "llo".
        String composingText = composingStart >= 0 && composingEnd > composingStart
                ? editable.subSequence(composingStart, composingEnd).toString() : "";
        // The cursor sent is the selection start only; a selection's other end is not passed on.
        mActivity.nativeSetText(mRegionId, editable.toString(), composingText, Selection.getSelectionStart(editable));
        return handled;
    }
}
