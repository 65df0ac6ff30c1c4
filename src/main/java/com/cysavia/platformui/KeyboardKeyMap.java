/*
 * Translates Android KeyEvent key codes into the integer codes in NoesisKey through a lookup array
 * indexed by the Android code. A static initializer fills the array once, when the class loads. It
 * first sets every slot to Key_None and then overwrites the keys that have a counterpart, so an
 * Android code with no entry reads back as 0 rather than null. Several Android keys share one
 * target (BACK and ESCAPE both give Key_Escape), so the table cannot be read backwards to recover
 * the Android key.
 */
package com.cysavia.platformui;

import android.view.KeyEvent;

import java.util.Arrays;

public final class KeyboardKeyMap {
    /**
     * Values run from Key_None at 0 to Key_GamepadContext4 at 190. Many names are aliases with the
     * same value, so a value alone does not tell which name was meant: Key_Return and Key_Enter
     * are both 6, and Key_PageUp equals Key_Prior at 19.
     */
    public static final class NoesisKey {
        /**
         * Key_None is the value every slot of the lookup array holds before the initializer writes
         * specific entries, so it is what any unmapped Android key yields.
         */
        public static final int Key_None = 0;
        public static final int Key_Cancel = 1;
        public static final int Key_Back = 2;
        public static final int Key_Tab = 3;
        public static final int Key_LineFeed = 4;
        public static final int Key_Clear = 5;
        public static final int Key_Return = 6;
        /**
         * Because Key_Enter equals Key_Return, the table's ENTER and NUMPAD_ENTER entries both
         * produce 6 and cannot be told apart downstream.
         */
        public static final int Key_Enter = 6;
        public static final int Key_Pause = 7;
        public static final int Key_Capital = 8;
        public static final int Key_CapsLock = 8;
        public static final int Key_KanaMode = 9;
        public static final int Key_HangulMode = 9;
        public static final int Key_JunjaMode = 10;
        public static final int Key_FinalMode = 11;
        public static final int Key_KanjiMode = 12;
        public static final int Key_HanjaMode = 12;
        public static final int Key_Escape = 13;
        public static final int Key_ImeConvert = 14;
        public static final int Key_ImeNonConvert = 15;
        public static final int Key_ImeAccept = 16;
        public static final int Key_ImeModeChange = 17;
        public static final int Key_Space = 18;
        public static final int Key_Prior = 19;
        public static final int Key_PageUp = 19;
        public static final int Key_Next = 20;
        public static final int Key_PageDown = 20;
        public static final int Key_End = 21;
        public static final int Key_Home = 22;
        public static final int Key_Left = 23;
        public static final int Key_Up = 24;
        public static final int Key_Right = 25;
        public static final int Key_Down = 26;
        public static final int Key_Select = 27;
        public static final int Key_Print = 28;
        public static final int Key_Execute = 29;
        public static final int Key_PrintScreen = 30;
        public static final int Key_Snapshot = 30;
        public static final int Key_Insert = 31;
        public static final int Key_Delete = 32;
        public static final int Key_Help = 33;
        /**
         * Digits are contiguous from 34, so digit n is Key_D0 + n; for example Key_D7 is 34 + 7 =
         * 41.
         */
        public static final int Key_D0 = 34;
        public static final int Key_D1 = 35;
        public static final int Key_D2 = 36;
        public static final int Key_D3 = 37;
        public static final int Key_D4 = 38;
        public static final int Key_D5 = 39;
        public static final int Key_D6 = 40;
        public static final int Key_D7 = 41;
        public static final int Key_D8 = 42;
        public static final int Key_D9 = 43;
        /**
         * Letters are contiguous from 44 to 69, so Key_A + 25 = 69 = Key_Z; the table still
         * assigns each letter explicitly rather than using this arithmetic.
         */
        public static final int Key_A = 44;
        public static final int Key_B = 45;
        public static final int Key_C = 46;
        public static final int Key_D = 47;
        public static final int Key_E = 48;
        public static final int Key_F = 49;
        public static final int Key_G = 50;
        public static final int Key_H = 51;
        public static final int Key_I = 52;
        public static final int Key_J = 53;
        public static final int Key_K = 54;
        public static final int Key_L = 55;
        public static final int Key_M = 56;
        public static final int Key_N = 57;
        public static final int Key_O = 58;
        public static final int Key_P = 59;
        public static final int Key_Q = 60;
        public static final int Key_R = 61;
        public static final int Key_S = 62;
        public static final int Key_T = 63;
        public static final int Key_U = 64;
        public static final int Key_V = 65;
        public static final int Key_W = 66;
        public static final int Key_X = 67;
        public static final int Key_Y = 68;
        public static final int Key_Z = 69;
        public static final int Key_LWin = 70;
        public static final int Key_RWin = 71;
        public static final int Key_Apps = 72;
        public static final int Key_Sleep = 73;
        /**
         * Numpad digits occupy 74 to 83, separate from the main-row digits at 34 to 43, so the
         * table keeps KEYCODE_5 (Key_D5, 39) distinct from KEYCODE_NUMPAD_5 (Key_NumPad5, 79).
         */
        public static final int Key_NumPad0 = 74;
        public static final int Key_NumPad1 = 75;
        public static final int Key_NumPad2 = 76;
        public static final int Key_NumPad3 = 77;
        public static final int Key_NumPad4 = 78;
        public static final int Key_NumPad5 = 79;
        public static final int Key_NumPad6 = 80;
        public static final int Key_NumPad7 = 81;
        public static final int Key_NumPad8 = 82;
        public static final int Key_NumPad9 = 83;
        public static final int Key_Multiply = 84;
        public static final int Key_Add = 85;
        public static final int Key_Separator = 86;
        public static final int Key_Subtract = 87;
        public static final int Key_Decimal = 88;
        public static final int Key_Divide = 89;
        /**
         * Function keys run from 90 to 113, but the table maps only F1 to F12, so Key_F13 to
         * Key_F24 never come out of it.
         */
        public static final int Key_F1 = 90;
        public static final int Key_F2 = 91;
        public static final int Key_F3 = 92;
        public static final int Key_F4 = 93;
        public static final int Key_F5 = 94;
        public static final int Key_F6 = 95;
        public static final int Key_F7 = 96;
        public static final int Key_F8 = 97;
        public static final int Key_F9 = 98;
        public static final int Key_F10 = 99;
        public static final int Key_F11 = 100;
        public static final int Key_F12 = 101;
        public static final int Key_F13 = 102;
        public static final int Key_F14 = 103;
        public static final int Key_F15 = 104;
        public static final int Key_F16 = 105;
        public static final int Key_F17 = 106;
        public static final int Key_F18 = 107;
        public static final int Key_F19 = 108;
        public static final int Key_F20 = 109;
        public static final int Key_F21 = 110;
        public static final int Key_F22 = 111;
        public static final int Key_F23 = 112;
        public static final int Key_F24 = 113;
        public static final int Key_NumLock = 114;
        public static final int Key_Scroll = 115;
        /**
         * Left and right modifiers have separate values, and the table keeps them apart:
         * SHIFT_LEFT gives 116 and SHIFT_RIGHT gives 117.
         */
        public static final int Key_LeftShift = 116;
        public static final int Key_RightShift = 117;
        public static final int Key_LeftCtrl = 118;
        public static final int Key_RightCtrl = 119;
        public static final int Key_LeftAlt = 120;
        public static final int Key_RightAlt = 121;
        public static final int Key_BrowserBack = 122;
        public static final int Key_BrowserForward = 123;
        public static final int Key_BrowserRefresh = 124;
        public static final int Key_BrowserStop = 125;
        public static final int Key_BrowserSearch = 126;
        public static final int Key_BrowserFavorites = 127;
        public static final int Key_BrowserHome = 128;
        public static final int Key_VolumeMute = 129;
        public static final int Key_VolumeDown = 130;
        public static final int Key_VolumeUp = 131;
        public static final int Key_MediaNextTrack = 132;
        public static final int Key_MediaPreviousTrack = 133;
        public static final int Key_MediaStop = 134;
        public static final int Key_MediaPlayPause = 135;
        public static final int Key_LaunchMail = 136;
        public static final int Key_SelectMedia = 137;
        public static final int Key_LaunchApplication1 = 138;
        public static final int Key_LaunchApplication2 = 139;
        /**
         * Each numbered Oem name shares its value with a descriptive alias, for example Key_Oem1
         * and Key_OemSemicolon are both 140, so the table can use either form and produce the same
         * code.
         */
        public static final int Key_Oem1 = 140;
        public static final int Key_OemSemicolon = 140;
        public static final int Key_OemPlus = 141;
        public static final int Key_OemComma = 142;
        public static final int Key_OemMinus = 143;
        public static final int Key_OemPeriod = 144;
        public static final int Key_Oem2 = 145;
        public static final int Key_OemQuestion = 145;
        public static final int Key_Oem3 = 146;
        public static final int Key_OemTilde = 146;
        public static final int Key_AbntC1 = 147;
        public static final int Key_AbntC2 = 148;
        public static final int Key_Oem4 = 149;
        public static final int Key_OemOpenBrackets = 149;
        public static final int Key_Oem5 = 150;
        public static final int Key_OemPipe = 150;
        public static final int Key_Oem6 = 151;
        public static final int Key_OemCloseBrackets = 151;
        public static final int Key_Oem7 = 152;
        public static final int Key_OemQuotes = 152;
        public static final int Key_Oem8 = 153;
        public static final int Key_Oem102 = 154;
        public static final int Key_OemBackslash = 154;
        public static final int Key_ImeProcessed = 155;
        public static final int Key_System = 156;
        /**
         * From 157 upward, each Dbe name shares its value with an Oem or other name: Key_OemAttn
         * and Key_DbeAlphanumeric are both 157.
         */
        public static final int Key_OemAttn = 157;
        public static final int Key_DbeAlphanumeric = 157;
        public static final int Key_DbeKatakana = 158;
        public static final int Key_DbeHiragana = 159;
        public static final int Key_DbeSbcsChar = 160;
        public static final int Key_OemAuto = 160;
        public static final int Key_DbeDbcsChar = 161;
        public static final int Key_OemEnlw = 161;
        public static final int Key_DbeRoman = 162;
        public static final int Key_OemBackTab = 162;
        public static final int Key_DbeNoRoman = 163;
        public static final int Key_Attn = 163;
        public static final int Key_DbeEnterWordRegisterMode = 164;
        public static final int Key_CrSel = 164;
        public static final int Key_DbeEnterImeConfigureMode = 165;
        /**
         * From here the declarations are no longer in numeric order. Each value from 158 to 170 is
         * shared with a Dbe name declared elsewhere in this class, for example Key_OemFinish and
         * Key_DbeKatakana are both 158, and Key_EraseEof and Key_DbeFlushString at the end are
         * both 166.
         */
        public static final int Key_OemFinish = 158;
        public static final int Key_OemCopy = 159;
        public static final int Key_ExSel = 165;
        /**
         * Key_PageLeft and Key_PageRight (173, 174) are different values from Key_GamepadPageLeft
         * and Key_GamepadPageRight (185, 186), and the table produces only the gamepad pair.
         */
        public static final int Key_PageLeft = 173;
        public static final int Key_PageRight = 174;
        public static final int Key_EraseEof = 166;
        /**
         * The gamepad directions are 175 Left, 176 Up, 177 Right and 178 Down, declared out of
         * that order. No table entry yields them: the D-pad keys map to the arrow codes Key_Left
         * to Key_Down (23 to 26).
         */
        public static final int Key_GamepadUp = 176;
        public static final int Key_GamepadDown = 178;
        public static final int Key_GamepadRight = 177;
        public static final int Key_GamepadLeft = 175;
        public static final int Key_Play = 167;
        public static final int Key_Zoom = 168;
        /**
         * Key_GamepadAccept (179) is the target for two Android keys, DPAD_CENTER and BUTTON_A.
         */
        public static final int Key_GamepadAccept = 179;
        public static final int Key_GamepadCancel = 180;
        public static final int Key_NoName = 169;
        public static final int Key_GamepadMenu = 181;
        public static final int Key_Pa1 = 170;
        public static final int Key_GamepadView = 182;
        public static final int Key_GamepadPageDown = 184;
        public static final int Key_GamepadPageUp = 183;
        public static final int Key_DbeDetermineString = 169;
        public static final int Key_GamepadPageLeft = 185;
        public static final int Key_DbeEnterDialogConversionMode = 170;
        public static final int Key_GamepadPageRight = 186;
        public static final int Key_OemClear = 171;
        public static final int Key_DeadCharProcessed = 172;
        public static final int Key_GamepadContext1 = 187;
        public static final int Key_GamepadContext2 = 188;
        public static final int Key_GamepadContext3 = 189;
        public static final int Key_GamepadContext4 = 190;
        /**
         * Key_Count is 191, one more than the highest key value (190), so an array of that length
         * has a slot for every code; it does not name a key itself.
         */
        public static final int Key_Count = 191;
        public static final int Key_DbeNoCodeInput = 168;
        public static final int Key_DbeCodeInput = 167;
        public static final int Key_DbeFlushString = 166;
    }

    /**
     * Boxed Integer slots, one per Android key code from 0 to the platform's highest code, which
     * is read at run time through getMaxKeyCode. Reading a code outside that range throws
     * ArrayIndexOutOfBoundsException instead of returning Key_None.
     */
    public static final Integer[] AndroidKeyToNoesisKeyMap = new Integer[KeyEvent.getMaxKeyCode() + 1];
    static {
        // This fill has to come before the specific assignments. Without it every untouched slot
        // would stay null, and unboxing one to int would throw NullPointerException.
        Arrays.fill(AndroidKeyToNoesisKeyMap, NoesisKey.Key_None);
        // KEYCODE_DEL is Android's backspace key, so it gives Key_Back (2), while
        // KEYCODE_FORWARD_DEL further down gives Key_Delete (32).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DEL] = NoesisKey.Key_Back;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_TAB] = NoesisKey.Key_Tab;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_ENTER] = NoesisKey.Key_Return;
        // PLUS gives Key_OemPlus (141), the same code that EQUALS receives further down.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_PLUS] = NoesisKey.Key_OemPlus;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_CAPS_LOCK] = NoesisKey.Key_CapsLock;

        // BREAK gives Key_Pause (7); Android has no separate entry here for a pause key.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BREAK] = NoesisKey.Key_Pause;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_ESCAPE] = NoesisKey.Key_Escape;
        // The system BACK key gives the same Key_Escape (13) as the hardware ESCAPE key, so both
        // arrive as one key.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BACK] = NoesisKey.Key_Escape;

        // navigation
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SPACE] = NoesisKey.Key_Space;
        // PAGE_UP and PAGE_DOWN give the aliases that share values 19 and 20 with Key_Prior and
        // Key_Next.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_PAGE_UP] = NoesisKey.Key_PageUp;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_PAGE_DOWN] = NoesisKey.Key_PageDown;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_MOVE_END] = NoesisKey.Key_End;
        // MOVE_HOME and the system HOME key both give Key_Home (22).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_MOVE_HOME] = NoesisKey.Key_Home;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_HOME] = NoesisKey.Key_Home;
        // The D-pad directions give the keyboard arrow codes, not Key_GamepadLeft and the other
        // gamepad directions.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DPAD_LEFT] = NoesisKey.Key_Left;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DPAD_UP] = NoesisKey.Key_Up;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DPAD_RIGHT] = NoesisKey.Key_Right;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DPAD_DOWN] = NoesisKey.Key_Down;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_INSERT] = NoesisKey.Key_Insert;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_FORWARD_DEL] = NoesisKey.Key_Delete;
        // Only F1 to F12 are entered; KEYCODE_F1 gives Key_F1, which is 90.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F1] = NoesisKey.Key_F1;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F2] = NoesisKey.Key_F2;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F3] = NoesisKey.Key_F3;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F4] = NoesisKey.Key_F4;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F5] = NoesisKey.Key_F5;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F6] = NoesisKey.Key_F6;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F7] = NoesisKey.Key_F7;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F8] = NoesisKey.Key_F8;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F9] = NoesisKey.Key_F9;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F10] = NoesisKey.Key_F10;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F11] = NoesisKey.Key_F11;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F12] = NoesisKey.Key_F12;
        // Each digit is mapped one by one, so KEYCODE_5 reaches Key_D5 (39) directly rather than
        // through an offset from KEYCODE_0.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_0] = NoesisKey.Key_D0;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_1] = NoesisKey.Key_D1;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_2] = NoesisKey.Key_D2;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_3] = NoesisKey.Key_D3;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_4] = NoesisKey.Key_D4;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_5] = NoesisKey.Key_D5;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_6] = NoesisKey.Key_D6;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_7] = NoesisKey.Key_D7;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_8] = NoesisKey.Key_D8;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_9] = NoesisKey.Key_D9;
        // A trace: a KeyEvent with KEYCODE_A indexes this slot and reads back Key_A, which is 44.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_A] = NoesisKey.Key_A;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_B] = NoesisKey.Key_B;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_C] = NoesisKey.Key_C;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_D] = NoesisKey.Key_D;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_E] = NoesisKey.Key_E;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_F] = NoesisKey.Key_F;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_G] = NoesisKey.Key_G;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_H] = NoesisKey.Key_H;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_I] = NoesisKey.Key_I;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_J] = NoesisKey.Key_J;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_K] = NoesisKey.Key_K;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_L] = NoesisKey.Key_L;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_M] = NoesisKey.Key_M;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_N] = NoesisKey.Key_N;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_O] = NoesisKey.Key_O;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_P] = NoesisKey.Key_P;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_Q] = NoesisKey.Key_Q;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_R] = NoesisKey.Key_R;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_S] = NoesisKey.Key_S;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_T] = NoesisKey.Key_T;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_U] = NoesisKey.Key_U;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_V] = NoesisKey.Key_V;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_W] = NoesisKey.Key_W;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_X] = NoesisKey.Key_X;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_Y] = NoesisKey.Key_Y;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_Z] = NoesisKey.Key_Z;

        // Numpad
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUM_LOCK] = NoesisKey.Key_NumLock;
        // The numpad operators give Key_Divide (89), Key_Multiply (84), Key_Subtract (87) and
        // Key_Add (85), all separate from the main-row Oem codes.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_DIVIDE] = NoesisKey.Key_Divide;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_MULTIPLY] = NoesisKey.Key_Multiply;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_SUBTRACT] = NoesisKey.Key_Subtract;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_ADD] = NoesisKey.Key_Add;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_DOT] = NoesisKey.Key_Decimal;
        // KEYCODE_NUMPAD_0 gives Key_NumPad0 (74), and the other numpad digits follow in order up
        // to 83.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_0] = NoesisKey.Key_NumPad0;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_1] = NoesisKey.Key_NumPad1;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_2] = NoesisKey.Key_NumPad2;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_3] = NoesisKey.Key_NumPad3;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_4] = NoesisKey.Key_NumPad4;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_5] = NoesisKey.Key_NumPad5;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_6] = NoesisKey.Key_NumPad6;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_7] = NoesisKey.Key_NumPad7;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_8] = NoesisKey.Key_NumPad8;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_9] = NoesisKey.Key_NumPad9;
        // NUMPAD_ENTER gives Key_Enter, whose value 6 equals Key_Return from the main ENTER key.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUMPAD_ENTER] = NoesisKey.Key_Enter;

        // modifiers
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SCROLL_LOCK] = NoesisKey.Key_Scroll;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SHIFT_LEFT] = NoesisKey.Key_LeftShift;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SHIFT_RIGHT] = NoesisKey.Key_RightShift;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_CTRL_LEFT] = NoesisKey.Key_LeftCtrl;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_CTRL_RIGHT] = NoesisKey.Key_RightCtrl;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_ALT_LEFT] = NoesisKey.Key_LeftAlt;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_ALT_RIGHT] = NoesisKey.Key_RightAlt;
        // The META keys give Key_LWin and Key_RWin (70, 71).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_META_LEFT] = NoesisKey.Key_LWin;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_META_RIGHT] = NoesisKey.Key_RWin;
        // MENU gives Key_LeftAlt, and so does NUM on the next line, so pressing either one looks
        // the same as pressing ALT_LEFT.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_MENU] = NoesisKey.Key_LeftAlt;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_NUM] = NoesisKey.Key_LeftAlt;
        // SYM gives Key_RightAlt, the same code that ALT_RIGHT produces.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SYM] = NoesisKey.Key_RightAlt;

        // others
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SEMICOLON] = NoesisKey.Key_Oem1;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_COMMA] = NoesisKey.Key_OemComma;
        // The main-row minus is Key_OemMinus, apart from the numpad's Key_Subtract. EQUALS shares
        // Key_OemPlus with PLUS, and STAR shares Key_Multiply with the numpad multiply key.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_MINUS] = NoesisKey.Key_OemMinus;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_PERIOD] = NoesisKey.Key_OemPeriod;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_EQUALS] = NoesisKey.Key_OemPlus;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_STAR] = NoesisKey.Key_Multiply;
        // APOSTROPHE gives Key_OemQuotes (152, the same as Key_Oem7), and SLASH gives
        // Key_OemQuestion (145).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_APOSTROPHE] = NoesisKey.Key_OemQuotes;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_SLASH] = NoesisKey.Key_OemQuestion;
        // BACKSLASH gives Key_OemBackslash (154, the same as Key_Oem102), not Key_OemPipe (150).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BACKSLASH] = NoesisKey.Key_OemBackslash;
        // Key_Oem4 and Key_Oem6 share 149 and 151 with Key_OemOpenBrackets and
        // Key_OemCloseBrackets.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_LEFT_BRACKET] = NoesisKey.Key_Oem4;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_RIGHT_BRACKET] = NoesisKey.Key_Oem6;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_GRAVE] = NoesisKey.Key_OemTilde;

        // gamepad
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_DPAD_CENTER] = NoesisKey.Key_GamepadAccept;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_A] = NoesisKey.Key_GamepadAccept;
        // BUTTON_B gives Key_GamepadCancel (180); START gives Key_GamepadMenu (181) and SELECT
        // gives Key_GamepadView (182).
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_B] = NoesisKey.Key_GamepadCancel;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_START] = NoesisKey.Key_GamepadMenu;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = NoesisKey.Key_GamepadView;
        // The shoulder buttons L1 and R1 give the horizontal page codes 185 and 186, and the
        // triggers L2 and R2 give the vertical ones, 183 up and 184 down.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_L1] = NoesisKey.Key_GamepadPageLeft;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_R1] = NoesisKey.Key_GamepadPageRight;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_L2] = NoesisKey.Key_GamepadPageUp;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_R2] = NoesisKey.Key_GamepadPageDown;
        // The numbered buttons 1 to 4 give the context codes 187 to 190, and 190 is the highest
        // value in NoesisKey.
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_1] = NoesisKey.Key_GamepadContext1;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_2] = NoesisKey.Key_GamepadContext2;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_3] = NoesisKey.Key_GamepadContext3;
        AndroidKeyToNoesisKeyMap[KeyEvent.KEYCODE_BUTTON_4] = NoesisKey.Key_GamepadContext4;
    }
}
