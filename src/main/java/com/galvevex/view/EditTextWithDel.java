/*
 * An EditText that holds latitude, longitude, signed sexagesimal, decimal and integer values in
 * fixed-width zero templates, where typed digits overwrite characters in place instead of being
 * inserted. A committed character first passes FilteringInputConnection, which drops disallowed
 * characters and flips the sign on '-'. The change then reaches
 * CoordinateTextWatcher.afterTextChanged, which calls one format routine chosen by coordinateType
 * and formatMode, writes the result back with itself detached, and places the cursor. The routines
 * share mutable state with the view: lastKeyCode (the typed digit), isPositive (the sign),
 * programmaticChange (a setText the watcher must skip), and placeholder and zeroSuffix, which
 * updatePlaceholders must refresh after each type or mode change. getValue and setValue convert
 * between the text and a double.
 */
package com.galvevex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.galvevex.tbd.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class EditTextWithDel extends AppCompatEditText {
    private final static String TAG = EditTextWithDel.class.getSimpleName();
    /**
     * The one watcher instance for this view. afterTextChanged removes and re-adds this same
     * object around its own setText, so the reference must stay the registered instance once
     * initView has added it.
     */
    private CoordinateTextWatcher textWatcher;
    private Drawable clearIcon;
    private Context context;
    /**
     * Set to true just before each setText made by this class (setValue, setValueWithDecimals, the
     * clear icon, the focus reset). afterTextChanged consumes it once and returns without
     * formatting, so the text is kept exactly as written. It must be set before setText, because
     * the watcher runs inside that call.
     */
    private volatile boolean programmaticChange = false;
    /**
     * Holds either an Android key code recorded by onKeyDown or the character committed through
     * FilteringInputConnection. The formatters turn it into a digit with mapDigit and compare it
     * with the chars '-' and '.'. It is reset to KEYCODE_0 after each handled change, so a later
     * change with no new key maps to the digit 0.
     */
    private int lastKeyCode;
    /**
     * Sign of the value being edited. commitText flips it on each accepted '-', and the clear icon
     * and the focus reset set it back to true. The formatters read it to choose the N/S or E/W
     * suffix or a leading '-'. formatFixedDecimal also sets it back to true when a negative edit
     * ends at zero or above, and formatPlainDecimal does so when a deletion leaves zero.
     */
    private boolean isPositive = true;
    /**
     * Number of upcoming selection changes that onSelectionChanged pulls back to index 0. It is
     * set to 2 when a formatted field gains focus with text or is cleared through the icon. Any
     * key press or accepted commit sets it to 0, so the user's own cursor moves are not
     * overridden.
     */
    private int pendingSelectionSteps = 0;

    /**
     *   mode = 0;    Latitude/Longitude decimal format
     *   mode = 1;    Latitude/Longitude minutes format
     *   mode = 2;    Latitude/Longitude seconds format
     */
    private int formatMode = 3;

    /**
     *   coordinateType = 1;    Latitude
     *   coordinateType = 2;    Longitude
     *   coordinateType = 3;    Number with 5 decimals
     *   coordinateType = 4;    Number with at least one decimal
     *   coordinateType = 5;    Text
     *   coordinateType = 6;    Integer
     *   coordinateType = 7;    Signed sexagesimal value
     */
    private int coordinateType = 5;
    /**
     * Zero template for the current type and mode, such as "00:00.00000000" for latitude in
     * minutes mode. It is the reset text for the clear icon and the focus check, and the result
     * when a new text starts with the whole template. afterTextChanged and the fraction-digit
     * branches also clamp cursor positions against its length.
     */
    private String placeholder = "";
    /**
     * Zeroed tail written when the degrees reach their cap in minutes or seconds mode: the whole
     * minutes field in minutes mode, the seconds field in seconds mode. updatePlaceholders sets it
     * only in those modes and clears it for type 5, so in any other case it keeps its previous
     * value.
     */
    private String zeroSuffix = "";
    /**
     * Called each time the input method finishes composing; when null, no call is made.
     */
    private FinishComposingListener finishComposingListener;

    /**
     * Runs on both gaining and losing focus. If the text fails isValidInput, the field is
     * rewritten to its template (with N or E added for latitude and longitude), the sign is reset
     * to positive and lastKeyCode to zero. In minutes and seconds modes an all-zero coordinate is
     * invalid, so "00:00.00000000N" is rewritten to the same template; in decimal mode zero is
     * valid and is kept.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Defaults to an empty string when getText returns null, so isValidInput always
            // receives a string. For the numeric types 3, 4 and 6 an empty string fails the
            // pattern and triggers the reset.
            String text = "";
            if(getText() != null) {
                text = getText().toString();

            }

            if (!isValidInput(text)) {
                // Set before setText so the watcher, which runs inside setText, keeps the template
                // as written instead of treating it as a keystroke.
                programmaticChange = true;
                lastKeyCode = KeyEvent.KEYCODE_0;
                isPositive = true;
                if (coordinateType == 1) {
                    setText(placeholder + "N");
                }

                else if (coordinateType == 2) {
                    setText(placeholder + "E");
                }

                else if (coordinateType == 3) {
                    setText(placeholder);
                }

                else if (coordinateType == 4) {
                    setText(placeholder);
                }

                else if (coordinateType == 5) {
                    // isValidInput returns true for type 5, so this branch is not reached for that
                    // type; the reset text would be the empty template in any case.
                    setText(placeholder);
                }

                else if (coordinateType == 6) {
                    setText(placeholder);
                }

                else if (coordinateType == 7) {
                    setText(placeholder);
                }
            }
        }
    };

    /**
     * Each constructor stores the context before calling initView, because initView loads the
     * clear icon through it; all three constructors end in the same initView call.
     */
    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Puts the clear icon in the right compound-drawable slot, or removes it. onTouchEvent checks
     * that slot for null to decide whether the icon is showing, so hiding the icon here also stops
     * taps from clearing the field.
     */
    private void setDelIconIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawablesWithIntrinsicBounds(
                null, null, right, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Forces the Next action for most IME actions and keeps the
     * Enter key's action enabled.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Only the action bits of the requested options are read. The test below is a bitwise
        // overlap with IME_ACTION_NEXT, not equality, so any action that shares a bit with it is
        // rewritten. With Android's values NEXT = 5 and DONE = 6, DONE overlaps (6 & 5 = 4) and
        // becomes NEXT, while GO = 2 does not overlap and is kept.
        int imeOptions = editorInfo.imeOptions;
        int imeActions = imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_NEXT) != 0) {
            // XOR with the bits just masked out clears exactly the action field and leaves the
            // flag bits alone; NEXT is then set in its place.
            imeOptions ^= imeActions;
            imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        // Removing IME_FLAG_NO_ENTER_ACTION lets the keyboard's Enter key carry the action, which
        // onEditorAction then receives.
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        editorInfo.imeOptions = imeOptions;
        // editorInfo is updated before the superclass call, so the options the superclass uses
        // already carry the rewritten action.
        InputConnection superConnection = super.onCreateInputConnection(editorInfo);
        // Text committed by the keyboard then goes through FilteringInputConnection, created as
        // non-mutable. A null connection from the superclass is passed on as null.
        return superConnection == null ? null : new FilteringInputConnection(superConnection, false);
    }

    /**
     * Handles only DONE and NEXT and does not call the superclass, so other actions have no effect
     * here. DONE hides the soft keyboard when the input method manager is active; NEXT moves focus
     * to the next view below.
     */
    @Override
    public void onEditorAction(int i) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
        else if (i == EditorInfo.IME_ACTION_NEXT) {
            try {
                // focusSearch may return a view that is not a TextView; the ClassCastException is
                // caught and ignored, and focus stays where it is. A null result also leaves focus
                // unchanged.
                TextView v = (TextView) focusSearch(View.FOCUS_DOWN);
                if (v != null) {
                    v.requestFocus();
                }
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The superclass call runs first, and it also invokes the focus listener from initView,
        // which may reset invalid text. The length checks below therefore see the text after any
        // such reset.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The clear icon shows only while the field is enabled, focused and not empty, so losing
        // focus hides it.
        setDelIconIconVisible(isEnabled() && focused && length() > 0);
        // For every type except plain text, gaining focus with content puts the cursor at 0 and
        // arms two more forced resets. Selection changes that arrive right after focus, such as
        // the one from the tap that gave focus, are then pulled back to the start, where overwrite
        // typing begins.
        if (length() > 0 && focused && coordinateType != 5) {
            pendingSelectionSteps = 2;
            setSelection(0);
        }

        else {
            // Losing focus, an empty field, or plain text cancels any forced resets still pending.
            pendingSelectionSteps = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware key press cancels pending forced cursor resets. The key code is kept for the
        // formatters, whose mapDigit turns KEYCODE_0 to KEYCODE_9 into digits.
        pendingSelectionSteps = 0;
        lastKeyCode = event.getKeyCode();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selectionStartIndex, int selectionEndIndex) {
        super.onSelectionChanged(selectionStartIndex, selectionEndIndex);
        // Each forced reset uses up one pending step, and only while the view is enabled, focused
        // and focusable; when these conditions fail, the steps stay pending.
        if (pendingSelectionSteps > 0) {
            if (isEnabled()
                    && hasFocus()
                    && hasFocusable()) {
                setSelection(0);
                pendingSelectionSteps--;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the clear icon
        // placed by setDelIconIconVisible. When it is null the icon is hidden and touches are not
        // tested.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch-down hits the icon when x is within the icon's width of the right
                // padding edge. With a width of 600, a right padding of 20 and a 48-pixel icon, x
                // from 532 upward qualifies. Only the flag is set here; the clearing happens in
                // the click listener, which the superclass call fires when the tap completes.
                if (isEnabled() && event.getX() >= getWidth() - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth()) {
                    clearIconPressed = true;
                    Log.d(TAG, "Get Click clear icon!");
                }
            }
        }

        // Every event still reaches the superclass, so cursor placement and click dispatch also
        // happen for icon taps.
        return super.onTouchEvent(event);
    }

    public void onContentClicked(View v) {}

    /**
     * Sets the zero template for the current type and mode. The template lengths are used
     * elsewhere: latitude has 15, 14 or 12 characters in seconds, minutes or decimal mode, and
     * longitude and type 7 one more each because degrees take three digits. afterTextChanged and
     * the fraction-digit branches clamp the cursor against these lengths.
     */
    private void updatePlaceholders() {
        if (coordinateType == 1) {
            if (formatMode == 2) {
                // Degrees, minutes and whole seconds take two digits each and the seconds fraction
                // six; zeroSuffix is the seconds field alone.
                placeholder = "00:00:00.000000";
                zeroSuffix = "00.000000";
            }

            else if (formatMode == 1) {
                // Two-digit whole minutes plus an eight-digit fraction; zeroSuffix is the whole
                // minutes field.
                placeholder = "00:00.00000000";
                zeroSuffix = "00.00000000";
            }

            else {
                // Decimal degrees with nine fraction digits; zeroSuffix keeps whatever it held
                // before.
                placeholder = "00.000000000";
            }
        }

        else if (coordinateType == 2) {
            if (formatMode == 2) {
                placeholder = "000:00:00.000000";
                zeroSuffix = "00.000000";
            }

            else if (formatMode == 1) {
                placeholder = "000:00.00000000";
                zeroSuffix = "00.00000000";
            }

            else {
                placeholder = "000.000000000";
            }
        }

        else if (coordinateType == 3) {
            // Types 3 and 4 get numeric templates with five and one fraction digits; the empty
            // templates of types 5 and 6 make the reset text empty for them.
            placeholder = "0.00000";
        }

        else if (coordinateType == 4) {
            placeholder = "0.0";
        }

        else if (coordinateType == 5) {
            placeholder = "";
            zeroSuffix = "";
        }

        else if (coordinateType == 6) {
            placeholder = "";
        }

        else if (coordinateType == 7) {
            // Type 7 uses the same three-digit-degree templates as longitude.
            if (formatMode == 2) {
                placeholder = "000:00:00.000000";
                zeroSuffix = "00.000000";
            }

            else if (formatMode == 1) {
                placeholder = "000:00.00000000";
                zeroSuffix = "00.00000000";
            }

            else {
                placeholder = "000.000000000";
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null removes it.
     */
    public void setOnFinishComposingListener(FinishComposingListener finishComposingListener) {
        this.finishComposingListener = finishComposingListener;
    }

    /**
     * Called by FilteringInputConnection.finishComposingText after the wrapped connection has
     * ended a composition.
     */
    public interface FinishComposingListener {
        void onFinishComposing();
    }

    /**
     * Runs once per construction. It creates the watcher if absent, registers it, installs the
     * focus listener and the click listener that does the icon clearing, sets the icon's
     * visibility, and only then fills placeholder. placeholder stays empty until that last step,
     * which with the default type 5 leaves it empty anyway.
     */
    private void initView() {
        clearIcon = context.getResources().getDrawable(R.mipmap.delete);
        // The null check keeps a single watcher, so the remove and add calls in afterTextChanged
        // refer to the registered instance.
        if (textWatcher == null) {
            textWatcher = new CoordinateTextWatcher(this);
        }

        addTextChangedListener(textWatcher);
        setOnFocusChangeListener(focusChangeListener);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every click but acts only when the touch-down landed on the clear icon.
                // The flag is cleared first so that an ordinary click afterwards does nothing.
                if (clearIconPressed) {
                    clearIconPressed = false;
                    // Plain text gets no cursor forcing; the formatted types arm two forced resets
                    // so the cursor goes back to the first digit of the fresh template.
                    if (coordinateType == 5) {
                        pendingSelectionSteps = 0;
                    } else {
                        pendingSelectionSteps = 2;
                    }

                    // The text is reset to the template: latitude gets N, longitude gets E, and
                    // the other types get the bare template, which is empty for types 5 and 6.
                    // programmaticChange keeps the watcher from reformatting it, and the sign and
                    // last key are reset so the next edit starts positive.
                    programmaticChange = true;
                    isPositive = true;
                    lastKeyCode = KeyEvent.KEYCODE_0;
                    if (coordinateType == 1) {
                        setText(placeholder + "N");
                    }

                    else if (coordinateType == 2) {
                        setText(placeholder + "E");
                    }

                    else {
                        setText(placeholder);
                    }
                }
            }
        });
        // The icon is shown only if the view is already enabled, focused and not empty when this
        // runs; this check comes before updatePlaceholders.
        setDelIconIconVisible(isEnabled() && isFocused() && length() > 0);
        updatePlaceholders();
    }

    /**
     * Steps the mode 0 → 1 → 2 → 0 and rewrites the current value in the new mode. getValue parses
     * by counting ':' parts rather than by reading formatMode, so it still reads the old text
     * after the mode has changed. Latitude "12.500000000N" gives 12.5, which setValue writes in
     * minutes mode as "12:30.00000000N".
     */
    public void cycleFormatMode() {
        int modulus = 3;
        ++formatMode;
        formatMode %= modulus;
        updatePlaceholders();
        setValue(getValue());
    }

    /**
     * Switches the mode and resets the text to the bare template, without a hemisphere letter.
     * programmaticChange is not set, so the watcher handles this setText like an edit and may
     * rewrite it.
     */
    public void setFormatMode(int formatMode) {
        this.formatMode = formatMode;
        updatePlaceholders();
        setText(placeholder);
    }

    /**
     * Only the templates are refreshed; the current text is left as it is and may not match the
     * new type until setValue, setFormatMode or an edit rewrites it.
     */
    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
        updatePlaceholders();
    }

    /**
     * Set by onTouchEvent on a touch-down over the clear icon and consumed by the click listener
     * from initView.
     */
    private boolean clearIconPressed =  false;

    /**
     * Returns the value that this field represents
     * as a <code>double</code>.
     *
     * @return The value of this field as a double.
     */
    public double getValue() {
        String value = "";
        if (getText() != null) {
            value = getText().toString();
        }

        // Local sign flag, separate from the isPositive field; 0 means negative. An S or W suffix
        // sets it, and so do negative degrees in a ':' form.
        int isPositive = 1;

        // Empty text reads as 0.0.
        if (value.length() <= 0) return 0.0;

        // A hemisphere letter counts only past index 0 and is removed by dropping the final
        // character, so the letter is expected at the end. "120.500000000W" becomes 120.5 with the
        // sign set negative; N and E only drop the letter.
        if (value.indexOf("S") > 0 || value.indexOf("W") > 0) {
            isPositive = 0;
            value = value.substring(0, value.length() - 1);
        }

        else if (value.indexOf("N") > 0 || value.indexOf("E") > 0) {
            value = value.substring(0, value.length() - 1);
        }

        double result;
        try {
            // Types 1, 2 and 7 are parsed by the number of ':' parts, not by formatMode. Two parts
            // are degrees and decimal minutes, three are degrees, whole minutes and decimal
            // seconds, and anything else is decimal degrees.
            if ((coordinateType == 1 || coordinateType == 2 || coordinateType == 7)) {
                String[] temp = value.split(":");
                if (temp.length == 2) {

                    int degrees = Integer.parseInt(temp[0]);
                    double minutes = Double.parseDouble(temp[1]);
                    // Type 7 carries its sign as a leading '-' on the degrees, so the sign is
                    // taken from there and the degrees made positive before the minutes are added.
                    if (degrees < 0) {
                        isPositive = 0;
                        // Get rid of the minus sign
                        degrees = -degrees;
                    }

                    // Example: "12:30.5" gives 12 + 30.5 / 60 = 12.508333333... The
                    // format-and-parse step rounds this to nine decimals, the precision of the
                    // decimal template.
                    double dmResult = degrees + minutes / 60.0;
                    result = Double.parseDouble(String.format(Locale.ENGLISH, "%.9f", dmResult));
                }

                else if (temp.length == 3) {

                    int degrees = Integer.parseInt(temp[0]);
                    int minutes = Integer.parseInt(temp[1]);
                    double seconds = Double.parseDouble(temp[2]);

                    if (degrees < 0) {
                        isPositive = 0;
                        // Get rid of the minus sign
                        degrees = -degrees;
                    }

                    // Example: "10:15:36" gives 10 + 15/60 + 36/3600 = 10.26, rounded to nine
                    // decimals the same way.
                    double dmsResult = degrees + minutes / 60.0 + seconds / 3600.0;
                    result = Double.parseDouble(String.format(Locale.ENGLISH, "%.9f", dmsResult));
                }

                else {
                    // One part means decimal degrees; for type 7 a leading '-' is read by
                    // Double.parseDouble itself.
                    result = Double.parseDouble(value);
                }
            }

            else {
                // Types 3 to 6 parse the whole text as a double, so type-5 text that is not a
                // number ends in the catch below.
                if (coordinateType == 5) {
                    result = Double.parseDouble(value);
                }

                else {
                    result = Double.parseDouble(value);
                }
            }

            // The sign is applied last, after the rounding.
            return (isPositive == 0) ? (-1.0 * result) : result;
        }

        catch (NumberFormatException nfe) {
            // A parse failure, such as "-" alone or text with letters, prints the trace and falls
            // through to 0.0. A result of 0.0 therefore does not tell an empty, zero or unreadable
            // field apart.
            nfe.printStackTrace();
        }

        return 0.0;
    }

    /**
     * Sets the value that this field represents, formatted for the
     * current coordinate type and format mode.
     *
     * @param value The new value that this field will represent.
     */
    public void setValue(double value) {
        StringBuilder sb = new StringBuilder();
        // The sign is taken once. The sexagesimal types format the absolute value and show the
        // sign as a suffix (N/S, E/W) or, for type 7, a leading '-'. Types 3 to 6 format the
        // signed value directly.
        int isPositive = value < 0 ? 0 : 1;
        double absValue = Math.abs(value);
        String sign = "";
        int degrees;
        int minutes;
        double seconds;
        String result = "";

        if (coordinateType == 1) {
            if (formatMode == 0) {
                // Two-digit degrees come from adding "0" in front below 10: 5.25 becomes
                // "05.250000000N".
                degrees = (int) absValue;
                if (degrees < 10) {
                    result = String.format(Locale.ENGLISH, "0%.9f", absValue);
                }

                else {
                    result = String.format(Locale.ENGLISH, "%.9f", absValue);
                }


            } else if (formatMode == 1) {
                degrees = (int) absValue;
                // The truncated minutes only choose the zero padding; the printed minutes keep
                // their fraction. Example: 7.125 has 0.125 × 60 = 7.5 minutes, which is below 10,
                // so the result is "07:07.50000000N".
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);

                if (minutes < 10) {
                    result = String.format(Locale.ENGLISH, "%02d:0%.8f", degrees, (absValue - 1.0 * degrees) * 60.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%02d:%.8f", degrees, (absValue - 1.0 * degrees) * 60.0);
                }
            } else if (formatMode == 2) {
                degrees = (int) absValue;
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);
                // The whole seconds, truncated, again only choose the padding; the printed value
                // is the full remainder. Example: 10.26 gives 15 minutes and about 36 seconds,
                // printed "10:15:36.000000N".
                seconds = (int) (((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);

                if (seconds < 10) {
                    result = String.format(Locale.ENGLISH, "%02d:%02d:0%.6f", degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%02d:%02d:%.6f", degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                }
            }

            // Zero and positive values get N; negative values get S.
            if (isPositive != 0) {
                sb.append(result + "N");
            } else {
                sb.append(result + "S");
            }
        }

        else if (coordinateType == 2) {
            if (formatMode == 0) {
                // Longitude pads the degrees to three digits: 7.5 becomes "007.500000000", 75.5
                // becomes "075.500000000", and 120.5 becomes "120.500000000".
                degrees = (int) absValue;

                if (degrees < 10) {
                    result = String.format(Locale.ENGLISH, "00%.9f", absValue);
                } else if (degrees < 100) {
                    result = String.format(Locale.ENGLISH, "0%.9f", absValue);
                } else {
                    result = String.format(Locale.ENGLISH, "%.9f", absValue);
                }
            } else if (formatMode == 1) {
                degrees = (int) absValue;
                // Same minute split as latitude with "%03d" degrees: 120.25 gives 0.25 × 60 = 15
                // minutes, printed "120:15.00000000E".
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);

                if (minutes < 10) {
                    result = String.format(Locale.ENGLISH, "%03d:0%.8f", degrees, (absValue - 1.0 * degrees) * 60.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%03d:%.8f", degrees, (absValue - 1.0 * degrees) * 60.0);
                }
            } else if (formatMode == 2) {
                degrees = (int) absValue;
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);
                // Same seconds split as latitude, again with three-digit degrees.
                seconds = (int) (((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);

                if (seconds < 10) {
                    result = String.format(Locale.ENGLISH, "%03d:%02d:0%.6f", degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%03d:%02d:%.6f", degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                }
            }

            // Zero and positive values get E; negative values get W.
            if (isPositive != 0) {
                sb.append(result + "E");
            } else {
                sb.append(result + "W");
            }
        }

        else if (coordinateType == 3) {
            // Five decimals with the sign kept: -1.5 becomes "-1.50000".
            sb.append(String.format(Locale.ENGLISH, "%.5f", value));
        }

        else if (coordinateType == 4) {
            // Plain %f prints six decimals: 1.5 becomes "1.500000".
            sb.append(String.format(Locale.ENGLISH, "%f", value));
        }

        else if (coordinateType == 5) {
            // Double's own string form is used, e.g. "1.5".
            sb.append("" + value);
        }

        else if (coordinateType == 6) {
            // The cast truncates toward zero: 3.9 becomes "3" and -3.9 becomes "-3".
            sb.append(String.format(Locale.ENGLISH, "%d", (int) value));
        }

        else if (coordinateType == 7) {
            // Type 7 writes the sign as a leading '-' in front of the formatted absolute value:
            // -5.5 in mode 0 becomes "-05.500000000".
            if (isPositive == 0) {
                sign = "-";
            }

            if (formatMode == 0) {
                degrees = (int) absValue;

                if (degrees < 10) {
                    result = String.format(Locale.ENGLISH, "%s0%.9f", sign, absValue);
                } else {
                    result = String.format(Locale.ENGLISH, "%s%.9f", sign, absValue);
                }
            } else if (formatMode == 1) {
                degrees = (int) absValue;
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);

                if (minutes < 10) {
                    result = String.format(Locale.ENGLISH, "%s%02d:0%.8f", sign, degrees, (absValue - 1.0 * degrees) * 60.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%s%02d:%.8f", sign, degrees, (absValue - 1.0 * degrees) * 60.0);
                }
            } else if (formatMode == 2) {
                degrees = (int) absValue;
                minutes = (int) ((absValue - 1.0 * degrees) * 60.0);
                seconds = (int) (((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);

                if (seconds < 10) {
                    result = String.format(Locale.ENGLISH, "%s%03d:%02d:0%.5f", sign, degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                } else {
                    result = String.format(Locale.ENGLISH, "%s%03d:%02d:%.5f", sign, degrees, minutes, ((absValue - 1.0 * degrees) - minutes / 60.0) * 3600.0);
                }
            }

            sb.append(result);
        }

        // Set just before setText so the watcher keeps the formatted string unchanged.
        programmaticChange = true;
        setText(sb.toString());
    }

    /**
     * Filters committed text so that only accepted characters reach the field.
     */
    class FilteringInputConnection extends InputConnectionWrapper implements InputConnection {
        /**
         * mutable is passed through to InputConnectionWrapper; with false, the target given here
         * stays the target for the wrapper's life.
         */
        public FilteringInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * Receives the first committed character widened to int. It is tested against both the
         * KEYCODE_0..KEYCODE_9 range and the '0'..'9' character range, the two forms mapDigit also
         * accepts. Types 3 and 4 also allow '-' and '.', type 6 allows digits only, and types 1, 2
         * and 7 allow digits and '-'. Hemisphere letters are rejected here, so in this path N/S
         * and E/W change only through '-'.
         */
        private boolean isAcceptedKey(int code) {
            if (coordinateType == 4 || coordinateType == 3) {
                if ((code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) || (code >= '0' && code <= '9') ||
                        (code == '-') || (code == '.')) {
                    return true;
                }
            }

            else if (coordinateType == 6) {
                if ((code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) || (code >= '0' && code <= '9')) {
                    return true;
                }
            }
            else {
                if ((code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) || (code >= '0' && code <= '9') ||
                        (code == '-')) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            Log.d(TAG, "get text: " + text + " Pos: " + newCursorPosition);
            // Only the first character decides. A commit whose first character is accepted passes
            // whole; any other commit is dropped and false is returned to the input method. Plain
            // text (type 5) passes unfiltered.
            if (coordinateType != 5) {
                if (text != null && text.length() > 0 && isAcceptedKey(text.charAt(0))) {
                    // An accepted character cancels pending forced cursor resets and becomes
                    // lastKeyCode for the formatter that runs when this commit changes the text.
                    pendingSelectionSteps = 0;
                    lastKeyCode = text.charAt(0);
                    // The sign flips before the text is committed. Committing runs the watcher
                    // inside super.commitText, and the formatters read isPositive there to choose
                    // the suffix or leading '-'.
                    if (lastKeyCode == '-') {
                        isPositive = !isPositive;
                    }

                    return super.commitText(text, newCursorPosition);
                }

                return false;
            }

            return super.commitText(text, newCursorPosition);
        }

        // composing text end
        @Override
        public boolean finishComposingText() {
            // The listener runs after the wrapped connection has finished composing, so it sees
            // the final text.
            boolean result = super.finishComposingText();
            if (finishComposingListener != null) {
                finishComposingListener.onFinishComposing();
            }

            return result;
        }
    }

    /**
     * Per-type validity check used by the focus listener and by the normalizing branch of each
     * latitude and longitude formatter. Types 3 and 4 accept an optional '-', digits and an
     * optional fraction: "-12.5" passes, while "12." and ".5" fail. Type 6 accepts unsigned digits
     * only, and plain text always passes.
     */
    private boolean isValidInput(String input) {
        boolean result = false;
        if (coordinateType == 5) {
            return true;
        }

        else if (coordinateType == 4) {
            return Pattern.matches("^(-)?\\d+(\\.\\d+)?", input);
        }

        else if (coordinateType == 6) {
            return Pattern.matches("^\\d+", input);
        }

        else if (coordinateType == 3) {
            return Pattern.matches("^(-)?\\d+(\\.\\d+)?", input);
        }

        // For types 1, 2 and 7, a trailing hemisphere letter is removed before parsing.
        if (input.endsWith("N")  || input.endsWith("S") || input.endsWith("E") || input.endsWith("W")) {
            input = input.substring(0, input.length() - 1);
        }

        // Double.parseDouble would read an 'E' still present after that as an exponent, as in
        // "1E5", so such text is rejected here.
        if (input.indexOf("E") > 0) {
            return false;
        }

        String[] temp = input.split(":");
        try {
            // Minutes and seconds modes: two parts must be integer degrees and decimal minutes,
            // three parts integer degrees and minutes plus decimal seconds, and one part integer
            // degrees. A value whose parts are all zero fails, so in these modes the empty
            // templates count as invalid.
            if (formatMode == 1 || formatMode == 2) {
                if (temp.length == 2) {
                    int degrees = Integer.parseInt(temp[0]);
                    double minutes = Double.parseDouble(temp[1]);
                    if (degrees == 0 && minutes == 0.0) {
                        return false;
                    }

                    // More than one '.' in the minutes part is rejected.
                    String[] stemp = temp[1].split("\\.");
                    if (stemp.length > 2) {
                        return false;
                    }

                    result = true;
                }

                else if (temp.length == 3) {
                    int degrees = Integer.parseInt(temp[0]);
                    int minutes = Integer.parseInt(temp[1]);
                    double seconds = Double.parseDouble(temp[2]);

                    if (degrees == 0 && minutes == 0 && seconds == 0.0) {
                        return false;
                    }

                    String[] stemp = temp[2].split("\\.");
                    if (stemp.length > 2) {
                        return false;
                    }

                    result = true;
                } else if (temp.length == 1) {
                    // A single part must be a whole number: "45" passes, while "45.5" fails.
                    int temp1 = Integer.parseInt(temp[0]);
                    result = true;
                }
            } else if (formatMode == 0) {
                // Decimal mode accepts whatever Double.parseDouble can read.
                double temp1 = Double.parseDouble(input);
                result = true;
            }
        } catch (NumberFormatException e) {
            // A parse failure is logged and leaves result false; a formatMode other than 0, 1 or 2
            // also leaves it false.
            Log.e(TAG, "EditText Error: " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Captures the text and cursor in beforeTextChanged, hands them to one formatter in
     * afterTextChanged, and places the cursor afterwards. The formatters are methods of this class
     * and share its cursorPosition field. Their normalizing branches may set this.cursorPosition,
     * which afterTextChanged reads after the call; their cursorPosition parameter is a separate
     * copy.
     */
    class CoordinateTextWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Last formatter output. afterTextChanged writes it into the view and measures cursor
         * limits against it.
         */
        private String formattedText;
        /**
         * Text before the change, passed as oldString to every formatter. It is set only in
         * beforeTextChanged, so afterTextChanged relies on that having run first for the same
         * edit.
         */
        private String previousText;
        /**
         * Selection start before the change, that is, where the typed character went in.
         * Normalizing branches replace it with the position where editing should continue.
         */
        private int cursorPosition;

        /**
         * Receives the view itself from initView; every setText and getText here goes to that
         * view.
         */
        public CoordinateTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A change made by this class: the flag and last key are cleared and only the icon is
            // refreshed, so the text stays exactly as written.
            if (programmaticChange) {
                programmaticChange = false;
                lastKeyCode = KeyEvent.KEYCODE_0;

                setDelIconIconVisible(isEnabled() && isFocused() && !TextUtils.isEmpty(editText.getText().toString()));
                return;
            }

            // Plain text is not reformatted; only the icon follows the text.
            if (coordinateType == 5) {
                setDelIconIconVisible(isEnabled() && isFocused() && !TextUtils.isEmpty(editText.getText().toString()));
                return;
            }

            // Detached so the setText below does not re-enter this method; it is attached again
            // after the cursor has been placed.
            removeTextChangedListener(textWatcher);
            String newString = s.toString();

            // Dispatch: latitude and longitude choose seconds, minutes or decimal formatting by
            // formatMode, and any mode other than 1 or 2, including 3, falls to decimal. Type 7
            // uses formatSigned in seconds mode and the latitude formatters in other modes. Types
            // 3, 4 and 6 have their own formatters.
            if (coordinateType == 1) {
                if (formatMode == 2) {
                    formattedText = formatLatitudeSeconds(newString, previousText, cursorPosition);
                }

                else if (formatMode == 1) {
                    formattedText = formatLatitudeMinutes(newString, previousText, cursorPosition);
                }

                else {
                    formattedText = formatLatitudeDecimal(newString, previousText, cursorPosition);
                }
            } else if (coordinateType == 2) {
                if (formatMode == 2) {
                    formattedText = formatLongitudeSeconds(newString, previousText, cursorPosition);
                }

                else if (formatMode == 1) {
                    formattedText = formatLongitudeMinutes(newString, previousText, cursorPosition);
                }

                else {
                    formattedText = formatLongitudeDecimal(newString, previousText, cursorPosition);
                }
            } else if (coordinateType == 3) {
                formattedText = formatPlainDecimal(newString, previousText, cursorPosition);
            } else if (coordinateType == 4) {
                formattedText = formatFixedDecimal(newString, previousText, cursorPosition);
            } else if (coordinateType == 6) {
                formattedText = formatIntegerText(newString, previousText, cursorPosition);
            } else if (coordinateType == 7) {
                if (formatMode == 2) {
                    formattedText = formatSigned(newString, previousText, cursorPosition);
                }

                else if (formatMode == 1) {
                    formattedText = formatLatitudeMinutes(newString, previousText, cursorPosition);
                }

                else {
                    formattedText = formatLatitudeDecimal(newString, previousText, cursorPosition);
                }
            }

            // Replaces the whole text; with the watcher detached this does not recurse, and the
            // selection is set explicitly below.
            editText.setText(formattedText);
            // The cursor starts from cursorPosition, which a formatter may have replaced. After a
            // digit, growth moves it one right, past the overwritten character; any other change,
            // including one that keeps the same length, moves it one left.
            int tempCursorPosition = cursorPosition;
            if (lastKeyCode != '-') {
                if (newString.length() > previousText.length()) {
                    tempCursorPosition = cursorPosition + 1;
                } else {
                    tempCursorPosition = cursorPosition - 1;
                }

                // After typing into a sexagesimal field, a cursor that lands on ':' or '.' is
                // moved past it, so the next digit overwrites a digit. Example: in latitude
                // minutes "12:30.00000000N" with the cursor at 1, typing 5 gives
                // "15:30.00000000N"; the cursor goes to 2, which is ':', and then on to 3.
                if (newString.length() > previousText.length() && (coordinateType == 2 || coordinateType == 1 || coordinateType == 7) &&
                        (tempCursorPosition > 0 && tempCursorPosition < formattedText.length())) {
                    char ch = formattedText.charAt(tempCursorPosition);
                    if (ch == ':' || ch == '.') {
                        tempCursorPosition++;
                    }
                }
            }

            else {
                // A '-' moves the cursor only for types 4, 6 and 7: one left when the sign is now
                // positive and one right when it is negative, matching the leading '-' the
                // formatters remove or add. Other types keep the captured position.
                if (coordinateType == 4 || coordinateType == 6 || coordinateType == 7) {
                    if (isPositive) {
                        --tempCursorPosition;
                    }

                    else {
                        ++tempCursorPosition;
                    }
                }
            }

            // In the sexagesimal types a cursor past the template length wraps to 0; the template
            // excludes the suffix, so a cursor after the final N of a 15-character
            // latitude-minutes text (template 14) goes to 0. Other types stop at the end of the
            // text, and a negative position becomes 0.
            if (tempCursorPosition >= 0) {
                if (coordinateType == 1 || coordinateType == 2 || coordinateType == 7) {
                    if (tempCursorPosition > placeholder.length()) {
                        tempCursorPosition = 0;
                    }
                }

                else {
                    if (tempCursorPosition > formattedText.length()) {
                        tempCursorPosition = formattedText.length();
                    }
                }
            }

            else {
                tempCursorPosition = 0;
            }

            // Final guard: setSelection throws IndexOutOfBoundsException for a position beyond the
            // text, so any such position falls back to 0.
            if (tempCursorPosition > formattedText.length()) {
                tempCursorPosition = 0;
            }

            // For type 7, a cursor at 0 in front of a leading '-' moves behind it, so the next
            // digit overwrites the first degree digit instead of the sign.
            if (tempCursorPosition == 0 && formattedText.length() > 0 && formattedText.charAt(0) == '-' && coordinateType == 7) {
                tempCursorPosition = 1;
            }

            // The selection is set while the watcher is still detached, so only the selection
            // callbacks run here.
            setSelection(tempCursorPosition);

            // The watcher is attached again only after the text and selection are final.
            // lastKeyCode is cleared so a later change without a new key does not reuse this
            // digit.
            addTextChangedListener(textWatcher);
            lastKeyCode = KeyEvent.KEYCODE_0;
            setDelIconIconVisible(isEnabled() && isFocused() && !TextUtils.isEmpty(editText.getText().toString()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before the edit is applied: the cursor is where the typed character will
            // go, and the text is the reference the formatter overwrites into.
            cursorPosition = editText.getSelectionStart();
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Maps a key code or a typed digit character to its digit
        private char mapDigit(int code) {
            // Accepts both forms lastKeyCode can hold: KEYCODE_0 to KEYCODE_9 from onKeyDown and
            // the characters '1' to '9' from commitText. The character '0' has no case of its own;
            // like any unknown code it falls to the default, which also returns '0'. A key that is
            // not a digit therefore writes a zero instead of failing.
            switch (code) {
                case KeyEvent.KEYCODE_0:
                    return '0';
                case KeyEvent.KEYCODE_1:
                    return '1';
                case KeyEvent.KEYCODE_2:
                    return '2';
                case KeyEvent.KEYCODE_3:
                    return '3';
                case KeyEvent.KEYCODE_4:
                    return '4';
                case KeyEvent.KEYCODE_5:
                    return '5';
                case KeyEvent.KEYCODE_6:
                    return '6';
                case KeyEvent.KEYCODE_7:
                    return '7';
                case KeyEvent.KEYCODE_8:
                    return '8';
                case KeyEvent.KEYCODE_9:
                    return '9';
                case '1':
                    return '1';
                case '2':
                    return '2';
                case '3':
                    return '3';
                case '4':
                    return '4';
                case '5':
                    return '5';
                case '6':
                    return '6';
                case '7':
                    return '7';
                case '8':
                    return '8';
                case '9':
                    return '9';
                default:
                    return '0';
            }
        }

        // Like mapDigit, but only digits 0-5 (tens of minutes or seconds)
        private char mapTensDigit(int code) {
            // Covers the tens place of minutes and seconds. Codes for 6 to 9 fall to the default
            // and give '0', so typing 7 there gives a tens digit of 0 and the field stays below
            // 60.
            switch (code) {
                case KeyEvent.KEYCODE_0:
                    return '0';
                case KeyEvent.KEYCODE_1:
                    return '1';
                case KeyEvent.KEYCODE_2:
                    return '2';
                case KeyEvent.KEYCODE_3:
                    return '3';
                case KeyEvent.KEYCODE_4:
                    return '4';
                case KeyEvent.KEYCODE_5:
                    return '5';
                case '1':
                    return '1';
                case '2':
                    return '2';
                case '3':
                    return '3';
                case '4':
                    return '4';
                case '5':
                    return '5';
                default:
                    return '0';
            }
        }

        /**
         * Formats a number with at least one decimal.
         */
        private String formatFixedDecimal(String newString, String oldString, int cursorPosition) {
            // Type 4: at least one fraction digit, with an optional leading '-' whose presence
            // follows the isPositive field rather than the typed text.
            int newLen, oldLen;
            boolean isOldPositive = true;
            StringBuilder result = new StringBuilder();
            newLen = newString.length();
            oldLen = oldString.length();

            // Insertion or replacement, meaning the new text is not shorter. The leading '-' is
            // removed from both strings so positions refer to the unsigned text, and the sign is
            // added back at the end from isPositive.
            if (newLen >= oldLen) {
                String oldString1 = oldString;
                String newString1 = newString;

                int tempPos = oldString1.indexOf("-");
                if (tempPos >= 0) {
                    oldString1 = oldString1.substring(1, oldString1.length());
                    isOldPositive = false;
                }

                tempPos = newString1.indexOf("-");
                if (tempPos >= 0) {
                    newString1 = newString1.substring(1, newString1.length());
                }

                // When the old text was negative, the captured cursor counted the '-', so it is
                // moved one left to index the unsigned text.
                if (!isOldPositive && cursorPosition > 0) {
                    --cursorPosition;
                }

                // Digits are placed here. A typed '-' or '.' keeps the old unsigned text, so a '.'
                // is discarded and a '-' only changes the sign added below.
                if (lastKeyCode != '-' && lastKeyCode != '.') {
                    String[] oldString2 = oldString1.split("\\.");
                    String[] newString2 = newString1.split("\\.");
                    int pointIndex = oldString1.indexOf(".");
                    // Cursor in the integer part; pointIndex 1 means the integer part is a single
                    // digit.
                    if (cursorPosition <= pointIndex) {
                        // A lone integer digit of 0 under the cursor is overwritten instead of
                        // kept: "0.0" with 7 typed at 0 becomes "7.0", not "70.0". Other edits in
                        // the integer part keep the new text as typed.
                        if (pointIndex == 1) {
                            boolean flag = isOldPositive ? cursorPosition == 0 : (cursorPosition == 0 || cursorPosition == 1);
                            if (flag && oldString1.charAt(cursorPosition) == '0')  {
                                result.append(oldString1);
                                result.setCharAt(0, mapDigit(lastKeyCode));
                            }

                            else {
                                result.append(newString1);
                            }
                        }

                        else if (pointIndex == 0) {
                            // No integer part, as in ".5": the typed digit becomes the integer
                            // part, followed by the old fraction or "0".
                            result.append(mapDigit(lastKeyCode));
                            result.append(".");
                            if (oldString2.length == 2) {
                                result.append(oldString2[1]);
                            }
                            else {
                                result.append("0");
                            }
                        }

                        else {
                            result.append(newString1);
                        }
                    }

                    else {
                        // Cursor in the fraction: the integer part comes from the new text, or is
                        // the typed digit when the old integer part was empty.
                        if (oldString2[0].length() == 0) {
                            result.append(mapDigit(lastKeyCode));
                        }

                        else {
                            result.append(newString2[0]);
                        }

                        result.append(".");

                        // Typing right after the point replaces a leading 0 of the fraction: "3.0"
                        // with 5 typed there becomes "3.5". A fraction that starts with another
                        // digit is kept after the new digit, so "3.25" becomes "3.725".
                        if (cursorPosition == pointIndex + 1) {
                            result.append(mapDigit(lastKeyCode));
                            if (oldString2.length == 2) {
                                if (oldString2[1].length() >= 1) {
                                    char ch = oldString2[1].charAt(0);
                                    if (ch != '0') {
                                        result.append(oldString2[1]);
                                    }

                                }
                            }
                        } else {
                            // Elsewhere in the fraction the new fraction is used as typed, or "0"
                            // if none is left.
                            if (newString2.length == 2) {
                                result.append(newString2[1]);
                            }
                            else {
                                result.append("0");
                            }

                        }
                    }
                } else {
                    result.append(oldString1);
                }

                // The sign comes from isPositive, which commitText toggled on '-': typing '-' into
                // "3.5" gives "-3.5", and typing it again gives "3.5".
                if (!isPositive) {
                    result.insert(0, '-');
                }
            } else {
                Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);
                // Deletion: an empty old or new text resets to "0.0".
                if (newString.length() == 0 || oldString.length() == 0) {
                    return "0.0";
                }

                // A positive value takes a deletion at any cursor; a negative one only past index
                // 1, so deleting the '-' itself goes to the other branch below.
                boolean isEligibleDelete = false;
                if (isPositive) {
                    isEligibleDelete = (cursorPosition >= 0) ? true : false;
                }

                else {
                    isEligibleDelete = (cursorPosition > 1) ? true : false;
                }

                if (isEligibleDelete) {
                    // ch is the deleted character: the one before the cursor, or the first one at
                    // cursor 0. Deleting the point leaves the old text unchanged, so "12.5" keeps
                    // its point.
                    char ch = cursorPosition == 0 ? oldString.charAt(0) : oldString.charAt(cursorPosition - 1);
                    if (ch != '.') {
                        int pointIndex = oldString.indexOf(".");
                        // Deleting the last integer digit drops it from the old integer part:
                        // "12.5" becomes "1.5". A single digit becomes "0" ("7.25" → "0.25"), and
                        // a sign left alone becomes "-0" ("-7.25" → "-0.25").
                        if (cursorPosition == pointIndex) {
                            String[] oldString2 = oldString.split("\\.");
                            if (oldString2[0].length() > 1) {
                                result.append(oldString2[0].substring(0, oldString2[0].length() - 1));
                                if (result.length() == 1) {
                                    if (result.charAt(0) == '-') {
                                        result.delete(0, result.length());
                                        result.append("-0");
                                    }
                                }
                            }

                            else {
                                result.append("0");
                            }

                            result.append(".");
                            result.append(oldString2[1]);
                        } else if (cursorPosition > pointIndex) {
                            String[] temp = oldString.split("\\.");
                            String[] newString2 = newString.split("\\.");

                            result.append(temp[0]);
                            result.append(".");
                            if (newString2.length == 2) {
                                result.append(newString2[1]);
                            }

                            else {
                                result.append("0");
                            }
                        } else {
                            // Deleting an earlier integer digit keeps the new integer part, with
                            // "0" or "-0" when only the sign remains, plus the old fraction:
                            // "15.5" with the 1 deleted becomes "5.5".
                            String[] oldString2 = oldString.split("\\.");
                            String[] newString2 = newString.split("\\.");
                            boolean isNeg = false;
                            int tempPos = newString.indexOf("-");
                            if (tempPos >= 0) {
                                isNeg = true;
                            }
                            if (newString2.length == 2) {
                                if (!isNeg) {
                                    if (newString2[0].length() == 0) {
                                        result.append("0");
                                    }

                                    else {
                                        result.append(newString2[0]);
                                    }
                                }

                                else {
                                    if (newString2[0].length() == 1) {
                                        result.append("-0");
                                    }

                                    else {
                                        result.append(newString2[0]);
                                    }
                                }
                            }

                            else {
                                result.append("0");
                            }

                            result.append(".");

                            if (oldString2.length == 2) {
                                result.append(oldString2[1]);
                            }

                            else {
                                result.append("0");
                            }
                        }
                    } else {
                        result.append(oldString);
                    }
                } else {
                    // A negative value with the cursor at or before index 1: the new text is kept,
                    // with "0." or "-0." put in front when the integer part is gone and ".0" added
                    // when no point is left. Deleting the '-' of "-5.5" leaves "5.5".
                    String[] newString2 = newString.split("\\.");
                    boolean isNeg = false;
                    int tempPos = newString.indexOf("-");
                    if (tempPos >= 0) {
                        isNeg = true;
                    }

                    if (newString2.length == 2) {
                        if (isNeg) {
                            if (newString2[0].length() > 1) {
                                result.append(newString);
                            } else {
                                result.append("-0.");
                                result.append(newString2[1]);
                            }
                        } else {
                            if (newString2[0].length() >= 1) {
                                result.append(newString);
                            } else {
                                result.append("0.");
                                result.append(newString2[1]);
                            }
                        }
                    }

                    else {
                        result.append(newString);
                        result.append(".0");
                    }
                }

                // When a negative edit ends at zero or above, isPositive is set back to true.
                // After the '-' of "-5.5" is deleted, "5.5" parses to 5.5 and the sign becomes
                // positive; "-0.0" also counts, since it is not below 0.0.
                if (!isPositive) {
                    try {
                        double result1 = Double.parseDouble(result.toString());
                        if (result1 >= 0.0) {
                            isPositive = true;
                        }
                    }

                    catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }

            return result.toString();
        }

        /**
         * Formats a number with five decimals.
         */
        private String formatPlainDecimal(String newString, String oldString, int cursorPosition) {
            // Type 3: five fraction digits. Digits overwrite in place, so the fraction width stays
            // at five.
            int newLen, oldLen;
            int oldIsPositive = 1;
            StringBuilder result = new StringBuilder();
            newLen = newString.length();
            oldLen = oldString.length();

            String oldString1 = oldString;
            String newString1 = newString;

            // Insertion or replacement, meaning the new text is not shorter.
            if (newLen >= oldLen) {
                // A new text that starts with the whole template is cut back to the template, so
                // digits typed after "0.00000" are dropped.
                if (newString1.indexOf(placeholder) == 0) {
                    result.append(placeholder);
                }

                else {
                    // The sign is removed from both strings. oldIsPositive records a negative old
                    // text, and it is reused further down as an index.
                    int tempPos = oldString1.indexOf("-");
                    if (tempPos >= 0) {
                        oldString1 = oldString1.substring(1, oldString1.length());
                        oldIsPositive = 0;
                    }

                    tempPos = newString1.indexOf("-");
                    if (tempPos >= 0) {
                        newString1 = newString1.substring(1, newString1.length());
                    }

                    // For a digit, the integer part is parsed from the old text, then the old
                    // fraction (or "0") is appended; a part that fails to parse leaves the value
                    // last read.
                    if (lastKeyCode != '-' && lastKeyCode != '.') {
                        String[] oldString2 = oldString1.split("\\.");
                        String[] newString2 = newString1.split("\\.");
                        int pointIndex = oldString1.indexOf(".");
                        long intValue = 0;
                        try {
                            intValue = Long.parseLong(oldString2[0]);
                            // The new integer part replaces the old one unless the field is
                            // negative and the cursor sits on the point, so digits typed into the
                            // integer part take effect.
                            if (isPositive || pointIndex != cursorPosition) {
                                try {
                                    intValue = Long.parseLong(newString2[0]);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        result.append(String.format(Locale.ENGLISH, "%d", intValue));

                        result.append(".");
                        if (oldString2.length == 2) {
                            result.append(oldString2[1]);
                        }

                        else {
                            result.append("0");
                        }

                        // When both texts have a fraction, the typed digit overwrites one
                        // character. Typing just before the point grows the integer part through
                        // the parse above: 2 typed at 1 in "1.00000" gives "12.00000".
                        if (oldString2.length == 2 && newString2.length == 2) {

                            char newChar = mapDigit(lastKeyCode);

                            // Replace the current digit
                            if (cursorPosition == 0) {
                                // At cursor 0 the result is rebuilt from the old unsigned text
                                // with its first character replaced: "1.00000" with 2 typed at 0
                                // becomes "2.00000".
                                result.delete(0, result.length());
                                result.append(oldString1);
                                result.setCharAt(0, newChar);
                            }

                            // From the point onward the digit replaces a character: "1.00000" with
                            // 7 typed at 2 becomes "1.70000", and typing 7 at the end gives
                            // "1.00007".
                            if (cursorPosition >= pointIndex) {
                                // The cursor is clamped to the unsigned old length so the write
                                // stays inside the text.
                                if (cursorPosition > oldString1.length()) {
                                    cursorPosition = oldString1.length();
                                }

                                // oldIsPositive now holds the target index: cursor − 1 when the
                                // old text was negative (the captured cursor counted the '-') or
                                // when the cursor is at the end, and the cursor itself otherwise.
                                oldIsPositive = oldIsPositive == 0 ? cursorPosition - 1 : (cursorPosition >= oldString1.length() ? cursorPosition - 1 : cursorPosition);
                                result.setCharAt(oldIsPositive, newChar);
                            }
                        } else {
                            String temp = newString2[0];
                            result.append(temp);
                        }
                    } else {
                        // A typed '-' or '.' keeps the old unsigned text, so '.' is discarded and
                        // '-' only changes the sign added below.
                        result.append(oldString1);
                    }
                }

                // The sign comes from isPositive, already toggled by commitText.
                if (!isPositive) {
                    result.insert(0, '-');
                }
            } else {
                Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                // Deletion is handled in place only past the first digit (cursor above 1, or above
                // 2 with a '-'); otherwise the remaining text is parsed again below.
                boolean isEligibleDelete = false;
                if (isPositive) {
                    isEligibleDelete = (cursorPosition > 1) ? true : false;
                }

                else {
                    isEligibleDelete = (cursorPosition > 2) ? true : false;
                }

                if (isEligibleDelete) {
                    char ch = oldString.charAt(cursorPosition - 1);
                    // Deleting the point leaves the text unchanged.
                    if (ch != '.') {

                        int pointIndex = oldString.indexOf(".");
                        // Deleting the last integer digit drops it: "12.50000" becomes "1.50000".
                        if (cursorPosition == pointIndex) {
                            String[] temp = oldString.split("\\.");
                            result.append(temp[0].substring(0, temp[0].length() - 1));
                            result.append(".");
                            result.append(temp[1]);
                        } else if (cursorPosition > pointIndex) {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');
                            result.append(newBuilder.toString());
                        } else {
                            // Deleting an earlier integer digit keeps the new text as typed.
                            StringBuilder newBuilder = new StringBuilder(newString);
                            result.append(newBuilder.toString());
                        }
                    } else {
                        result.append(oldString);
                    }
                } else {
                    // Deleting the first digit or the sign parses what is left. A zero result
                    // becomes the template with a positive sign, and anything else is printed with
                    // five decimals, so "5.00000" with the 5 deleted becomes "0.00000".
                    double value = Double.parseDouble(newString);
                    if (value == 0) {
                        result.append(placeholder);
                        isPositive = true;
                    } else {
                        result.append(String.format(Locale.ENGLISH, "%.5f", value));
                    }
                }
            }

            return result.toString();
        }

        /**
         * Type 6 text passes through unchanged except when the old text was exactly "0" and one
         * digit was added, in which case a zero is dropped. Typing 5 after the zero gives "05" and
         * then "5". Typing 5 before it gives "50", which also becomes "5", since a trailing zero
         * is checked next. "00" becomes "0".
         */
        private String formatIntegerText(String newString, String oldString, int cursorPosition) {
            StringBuilder result = new StringBuilder();

            if (newString.length() == 2) {
                if (oldString == null || !oldString.equals("0")) {
                    result.append(newString);
                } else {
                    if (newString.startsWith("0")) {
                        result.append(newString.charAt(1));
                    } else if (newString.endsWith("0")) {
                        result.append(newString.charAt(0));
                    } else {
                        result.append(newString);
                    }
                }
            } else {
                result.append(newString);
            }

            return result.toString();
        }

        /**
         * Type 7 in seconds mode: a "DDD:MM:SS.ssssss" template with an optional leading '-'.
         * Typed digits overwrite in place at the cursor, a '-' toggles the leading sign, and
         * deleted digits become zeros so the width stays fixed. isNeg records a '-' in the old
         * text during insertion and puts it back at the end.
         */
        private String formatSigned(String newString, String oldString, int cursorPosition) {

            boolean isNeg = false;

            StringBuilder result = new StringBuilder();
            int newLen, oldLen;
            newLen = newString.length();
            oldLen = oldString.length();

            String oldString1 = oldString;
            if (newLen >= oldLen) {
                // A new text that starts with the whole template is cut back to the template.
                if (newString.indexOf(placeholder) == 0) {
                    result.append(placeholder);
                } else {
                    // The old sign is removed and remembered. Positions below are counted on the
                    // unsigned text, with one added to each cursor test while negative.
                    if (oldString.startsWith("-")) {
                        isNeg = true;
                        oldString1 = oldString.substring(1, oldString.length());
                    }

                    // For a digit, the old text is split into its three fields; text that does not
                    // split into three parts becomes the template.
                    if (lastKeyCode != '-') {
                        String[] temp = oldString1.split(":");
                        // Fields are zero-padded to three degree digits and two minute and second
                        // digits, so the character indexes used below exist.
                        if (temp.length == 3) {
                            if (temp[0].length() == 2) {
                                temp[0] = "0" + temp[0];
                            } else if (temp[0].length() == 1) {
                                temp[0] = "00" + temp[0];
                            } else if (temp[0].length() == 0) {
                                temp[0] = "000";
                            }

                            if (temp[1].length() == 1) {
                                temp[1] = "0" + temp[1];
                            } else if (temp[1].length() == 0) {
                                temp[1] = "00";
                            }

                            if (temp[2].length() == 1) {
                                temp[2] = "0" + temp[2];
                            } else if (temp[2].length() == 0) {
                                temp[2] = "00";
                            }

                            StringBuffer degrees = new StringBuffer();
                            StringBuffer minutes = new StringBuffer();
                            StringBuffer seconds = new StringBuffer();

                            // Cursor positions 0 to 2 overwrite a degree digit, 4 and 5 the
                            // minutes (tens through mapTensDigit), 7 and 8 the whole seconds, and
                            // 10 onward a fraction digit. Example: "010:20:30.000000" with 7 typed
                            // at 5 becomes "010:27:30.000000".
                            if (cursorPosition == (0 + (isNeg ? 1 : 0))) {
                                char newChar = mapDigit(lastKeyCode);
                                if (newChar == '0') {
                                    degrees.append(newChar);
                                    degrees.append(temp[0].charAt(1));
                                    degrees.append(temp[0].charAt(2));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                } else {
                                    degrees.append(newChar);

                                    temp[0].charAt(1);
                                    degrees.append(temp[0].charAt(1));
                                    degrees.append(temp[0].charAt(2));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                }
                            } else if (cursorPosition == (1 + (isNeg ? 1 : 0))) {
                                char ch2 = temp[0].charAt(0);
                                if (ch2 == '0') {
                                    degrees.append(ch2);
                                    degrees.append(mapDigit(lastKeyCode));
                                    degrees.append(temp[0].charAt(2));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                } else {
                                    degrees.append(ch2);
                                    degrees.append(mapDigit(lastKeyCode));
                                    degrees.append(temp[0].charAt(2));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                }
                            } else if (cursorPosition == (2 + (isNeg ? 1 : 0))) {
                                char ch2 = temp[0].charAt(0);
                                if (ch2 == '0') {
                                    degrees.append(ch2);
                                    degrees.append(temp[0].charAt(1));
                                    degrees.append(mapDigit(lastKeyCode));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                } else {
                                    degrees.append(ch2);
                                    degrees.append(temp[0].charAt(1));
                                    degrees.append(mapDigit(lastKeyCode));
                                    minutes.append(temp[1]);
                                    seconds.append(temp[2]);
                                }
                            } else if (cursorPosition == (3 + (isNeg ? 1 : 0)) || cursorPosition == (6 + (isNeg ? 1 : 0)) || cursorPosition == (9 + (isNeg ? 1 : 0))) {
                                // Positions 3, 6 and 9 are ':', ':' and '.', so typing there
                                // leaves all three fields unchanged.
                                degrees.append(temp[0]);
                                minutes.append(temp[1]);
                                seconds.append(temp[2]);

                            }
                            else if (cursorPosition == (4 + (isNeg ? 1 : 0))) {
                                double tempValue = Double.parseDouble(temp[0]);
                                degrees.append(temp[0]);
                                minutes.append(mapTensDigit(lastKeyCode));
                                minutes.append(temp[1].charAt(1));
                                seconds.append(temp[2]);
                            } else if (cursorPosition == (5 + (isNeg ? 1 : 0))) {
                                double tempValue = Double.parseDouble(temp[0]);
                                degrees.append(temp[0]);
                                minutes.append(temp[1].charAt(0));
                                minutes.append(mapDigit(lastKeyCode));
                                seconds.append(temp[2]);
                            } else if (cursorPosition == (7 + (isNeg ? 1 : 0))) {
                                double tempValue = Double.parseDouble(temp[0]);
                                degrees.append(temp[0]);
                                minutes.append(temp[1]);
                                seconds.append(mapTensDigit(lastKeyCode));
                                seconds.append(temp[2].charAt(1));
                                // The seconds fraction is attached again after the two
                                // whole-second digits.
                                String[] temp1 = temp[2].split("\\.");
                                if (temp1.length > 1) {
                                    seconds.append("." + temp1[1]);
                                }

                            } else if (cursorPosition == (8 + (isNeg ? 1 : 0))) {
                                double tempValue = Double.parseDouble(temp[0]);
                                degrees.append(temp[0]);
                                minutes.append(temp[1]);
                                seconds.append(temp[2].charAt(0));
                                seconds.append(mapDigit(lastKeyCode));
                                String[] temp1 = temp[2].split("\\.");
                                if (temp1.length > 1) {
                                    seconds.append("." + temp1[1]);
                                }

                            } else if (cursorPosition >= (10 + (isNeg ? 1 : 0))) {
                                // Fraction digits: the digit is written into the old unsigned text
                                // at the cursor, and the seconds are parsed again and printed with
                                // six decimals and two integer digits, e.g. 5.5 as "05.500000".
                                double tempValue = Double.parseDouble(temp[0]);
                                degrees.append(temp[0]);
                                minutes.append(temp[1]);
                                StringBuilder newBuilder = new StringBuilder(oldString1);

                                int tempCursorPosition = 0;
                                // A cursor past the template end is pulled back to its last
                                // character, with the '-' counted when negative.
                                if (cursorPosition < placeholder.length() + (isNeg ? 1 : 0)) {
                                    tempCursorPosition = cursorPosition;
                                } else {
                                    tempCursorPosition = placeholder.length() - 1 + (isNeg ? 1 : 0);
                                }

                                char newChar = mapDigit(lastKeyCode);
                                if (tempCursorPosition >= newBuilder.length() + (isNeg ? 1 : 0)) {
                                    tempCursorPosition = newBuilder.length() - 1 + (isNeg ? 1 : 0);
                                }

                                // The write index subtracts the sign again, because newBuilder
                                // holds the unsigned text while the cursor positions count the
                                // '-'.
                                newBuilder.setCharAt(tempCursorPosition - (isNeg ? 1 : 0), newChar);
                                String[] temp1 = newBuilder.toString().split(":");
                                double secondValue = Double.parseDouble(temp1[2]);
                                if ((int) secondValue < 10) {
                                    seconds.append(String.format(Locale.ENGLISH, "0%.6f", secondValue));
                                } else {
                                    seconds.append(String.format(Locale.ENGLISH, "%.6f", secondValue));
                                }
                            }
                            result.append(String.format(Locale.ENGLISH, "%s:%s:%s", degrees, minutes, seconds));
                        } else {
                            result.append(placeholder);
                        }

                    } else {
                        // A typed '-' toggles the sign: a positive old text gets a '-' in front,
                        // and a negative one is returned without it. isNeg is cleared so the final
                        // step does not add a second sign.
                        if (isNeg) {
                            result.append(oldString1);
                        } else {
                            result.append("-");
                            result.append(oldString1);
                        }
                        isNeg = false;
                    }

                }
            } else {
                Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                boolean isEligibleDelete = false;
                // Deletion past the first character writes a zero over the deleted digit:
                // "010:20:30.000000" with backspace at 2 becomes "000:20:30.000000". Deleting ':'
                // or '.' leaves the text unchanged.
                isEligibleDelete = (cursorPosition > 1) ? true : false;

                if (isEligibleDelete) {
                    char ch = oldString.charAt(cursorPosition - 1);
                    if (ch != ':' && ch != '.') {
                        StringBuilder newBuilder = new StringBuilder(oldString);
                        newBuilder.setCharAt(cursorPosition - 1, '0');
                        result.append(newBuilder.toString());
                    }

                    else {
                        result.append(oldString);
                    }
                }

                else {
                    // At cursor 0 or 1 a zero goes back in front of the new text to restore the
                    // width: backspace at 1 in "010:20:30.000000" leaves "10:20:30.000000", which
                    // becomes "010:20:30.000000".
                    result.append("0" + newString);
                }
            }

            // Only the insertion branch sets isNeg, so a deletion keeps the sign the old text
            // already carried.
            if (isNeg) {
                result.insert(0, "-");
            }

            return result.toString();
        }

        /**
         * Format latitude with decimals
         */
        private String formatLatitudeDecimal(String newString, String oldString, int cursorPosition) {
            // Latitude decimal, "DD.ddddddddd" plus N or S. Only the normalizing branch reads
            // newLen and oldLen; the overwrite branch compares string lengths directly.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // The normalizing branch runs when the new text has no trailing N or S, the mode is
            // not 3, and isValidInput accepts it, so the text is a bare number rather than a
            // keystroke into the template. Ordinary typing into the suffixed template takes the
            // overwrite branch further down.
            if (!(newString.endsWith("N")  || newString.endsWith("S")) && formatMode != 3 && isValidInput(newString)) {
                String latitudeString = "";
                String degreesString = "";
                String decimalString = "";
                newLen = newString.length();
                // Splitting on '.' gives the degrees and the fraction. An empty part becomes
                // zeros, and this.cursorPosition is set to where editing should continue.
                String[] temp = newString.split("\\.");

                int cnt = temp.length;
                if (cnt == 0) {
                    latitudeString = "00.000000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        latitudeString = "00.000000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            // Degrees are taken modulo 90: "95" becomes 5, printed "05". A degrees
                            // part that fails to parse is caught and leaves 0.
                            result1 = result1 % 90;
                        } catch (Exception ex) {

                        }

                        this.cursorPosition = 4;

                        // Example: "45" becomes "45.000000000" with the cursor at 4.
                        latitudeString = String.format(Locale.ENGLISH, "%02d", result1) + ".000000000";
                    }
                }

                else {
                    degreesString = temp[0];
                    decimalString = temp[1];

                    int deglen = degreesString.length();
                    int decimallen = decimalString.length();

                    if (deglen == 0) {
                        degreesString = "00";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 90;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%02d", result1);
                    }

                    if (decimallen == 0) {
                        decimalString = "000000000";
                        this.cursorPosition = 4;
                    }

                    else {
                        int result2 = 0;
                        try {
                            String tempString = temp[1];
                            int length = temp[1].length();
                            // The fraction is padded on the right with zeros to nine digits and
                            // parsed as an integer; DecimalFormat then puts back the leading
                            // zeros. "05" becomes 050000000, parsed as 50000000, printed
                            // "050000000.0", and with the point removed and nine characters kept,
                            // "050000000".
                            int num = 9 - length;
                            for (int idx = 0; idx < num; idx++) {
                                tempString += "0";
                            }

                            result2 = Integer.parseInt(tempString);
                            result2 = result2 % 1000000000;
                        } catch (Exception ex) {
                        }

                        // The separator is set to '.' so the replace call below finds it whatever
                        // the device locale.
                        DecimalFormat df = new DecimalFormat("000000000.0");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        decimalString = df.format(result2).replace(".", "").substring(0, 9);

                        if (temp[1].length() < 9) {
                            // The cursor continues after the fraction digits: two degree digits,
                            // the point and the number of typed digits, e.g. "45.5" gives 2 + 1 +
                            // 1 = 4. Nine or more digits put it at 12, the template's end.
                            this.cursorPosition = 2 + temp[1].length() + 1;
                        } else {
                            this.cursorPosition = 12;
                        }
                    }

                    latitudeString = degreesString + "." + decimalString;
                }

                // The normalized text has no ':' here, so in decimal mode the suffix follows the
                // signs: N when the old and new texts both have a '-' or both lack one, S
                // otherwise. "45.5" over a template without '-' becomes "45.500000000N". In other
                // modes the old text is returned.
                int result1 = latitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate seconds format and restore the original format
                    if (formatMode == 2) {
                        temp = latitudeString.split(":");
                        if (temp.length == 3) {
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = latitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(latitudeString);
                                result.append("N");
                            } else {
                                result.append(latitudeString);
                                result.append("S");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = latitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(latitudeString);
                            result.append("N");
                        } else {
                            result.append(latitudeString);
                            result.append("S");
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the old text without its suffix is the base, and
                // the typed digit replaces the character at the cursor, so the length stays fixed.
                if (newString.length() >= oldString.length()) {
                    // A new text that starts with the whole template is cut back to it; the suffix
                    // is added below.
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        // The suffix is removed only when N or S sits past index 0, by dropping
                        // the last character.
                        if ((oldString.indexOf("N") > 0) || (oldString.indexOf("S") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }
                        result.append(oldString1);

                        // A '-' keeps the old digits; its only effect is the suffix chosen from
                        // isPositive below.
                        if (lastKeyCode != '-') {
                            // Example: 9 typed at 0 into "45.500000000N" gives "90.000000000N";
                            // any other digit just replaces the first one, so 3 gives
                            // "35.500000000N".
                            if (cursorPosition == 0) {
                                char newChar = mapDigit(lastKeyCode);

                                // A leading 9 starts again from the placeholder (latitude caps at 90)
                                if (newChar == '9') {
                                    result.delete(0, result.length());
                                    result.append(placeholder);
                                }

                                result.setCharAt(0, newChar);
                            }

                            else if (cursorPosition == 1) {
                                // Second degree digit: held at 0 while the first digit is 9, so 90
                                // is not exceeded.
                                if (result.length() > 1) {
                                    if (oldString1.charAt(0) == '9') {
                                        result.setCharAt(1, '0');
                                    } else {
                                        result.setCharAt(1, mapDigit(lastKeyCode));
                                    }
                                }
                            }

                            else if (cursorPosition == 2) {
                                // Do nothing
                            }

                            else if (cursorPosition >= 3) {
                                // Fraction digits overwrite at the cursor, or the last digit when
                                // the cursor is at the end. With a first degree digit of 9, no
                                // fraction digit is written and the second degree digit is held at
                                // 0.
                                if (oldString1.charAt(0) == '9') {
                                    result.setCharAt(1, '0');
                                } else {
                                    if (cursorPosition < result.length()) {
                                        result.setCharAt(cursorPosition, mapDigit(lastKeyCode));
                                    } else if (cursorPosition == result.length()) {
                                        result.setCharAt(cursorPosition - 1, mapDigit(lastKeyCode));
                                    }
                                }
                            }
                        }
                    }

                    // Add sign
                    if (isPositive) {
                        // The suffix follows isPositive, which commitText flipped for a '-':
                        // "12.500000000N" becomes "12.500000000S".
                        result.append("N");
                    } else {
                        result.append("S");
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit in
                    // the old text, so the width and suffix stay. Deleting ':', '.', N or S leaves
                    // the text unchanged.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'N' && ch != 'S') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');

                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        // Deleting at cursor 0 or 1 puts a zero in front of what remains:
                        // backspace at 1 in "45.000000000N" leaves "5.000000000N", which becomes
                        // "05.000000000N".
                        result.append("0" + newString);
                    }
                }
            }
            return result.toString();
        }

        /**
         * Format longitude with decimals
         */
        private String formatLongitudeDecimal(String newString, String oldString, int cursorPosition) {
            // Longitude decimal, "DDD.ddddddddd" plus E or W, with the degree digits kept at or
            // below 180.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // Normalizing branch, as for latitude decimal, but the degrees are taken modulo 180
            // and padded to three digits, and the cursor offsets are one larger. Ordinary typing
            // into the template takes the overwrite branch below.
            if (!(newString.endsWith("W")  || newString.endsWith("E")) && formatMode != 3 && isValidInput(newString)) {
                String longitudeString = "";
                String degreesString = "";
                String decimalString = "";
                newLen = newString.length();
                String[] temp = newString.split("\\.");

                int cnt = temp.length;
                if (cnt == 0) {
                    longitudeString = "000.000000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        longitudeString = "000.000000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            // Example: "200" reduces to 20 and is printed "020".
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        this.cursorPosition = 5;

                        // Example: "120" becomes "120.000000000" with the cursor at 5.
                        longitudeString = String.format(Locale.ENGLISH, "%03d", result1) + ".000000000";
                    }
                }

                else {
                    degreesString = temp[0];
                    decimalString = temp[1];

                    int deglen = degreesString.length();
                    int decimallen = decimalString.length();

                    if (deglen == 0) {
                        degreesString = "000";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%03d", result1);
                    }

                    if (decimallen == 0) {
                        decimalString = "000000000";
                        this.cursorPosition = 5;
                    }

                    else {
                        int result2 = 0;
                        try {
                            String tempString = temp[1];
                            int length = temp[1].length();
                            int num = 9 - length;
                            for (int idx = 0; idx < num; idx++) {
                                tempString += "0";
                            }

                            result2 = Integer.parseInt(tempString);
                            result2 = result2 % 1000000000;
                        } catch (Exception ex) {
                        }

                        // Same nine-digit fraction padding as latitude, with '.' set as the
                        // separator so the replace call works in any locale.
                        DecimalFormat df = new DecimalFormat("000000000.0");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        decimalString = df.format(result2).replace(".", "").substring(0, 9);

                        if (temp[1].length() < 9) {
                            // The cursor continues after the fraction digits: three degree digits,
                            // the point and the number of typed digits; nine or more digits put it
                            // at 13.
                            this.cursorPosition = 3 + temp[1].length() + 1;
                        } else {
                            this.cursorPosition = 13;
                        }
                    }

                    longitudeString = degreesString + "." + decimalString;
                }

                int result1 = longitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate seconds format and restore the original format
                    if (formatMode == 2) {
                        temp = longitudeString.split(":");
                        if (temp.length == 3) {
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = longitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(longitudeString);
                                result.append("E");
                            } else {
                                result.append(longitudeString);
                                result.append("N");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = longitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(longitudeString);
                            result.append("E");
                        } else {
                            result.append(longitudeString);
                            result.append("N");
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the old text without E or W is the base, and the
                // typed digit replaces the character at the cursor while the degree rules below
                // keep the value at or below 180.
                if (newString.length() >= oldString.length()) {
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        if ((oldString.indexOf("E") > 0) || (oldString.indexOf("W") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }
                        result.append(oldString1);

                        if (lastKeyCode != '-') {
                            // First degree digit: a 0 is written as typed, a 1 only while the
                            // second digit is below 8, and any larger digit writes 0 instead.
                            // Example: 2 typed at 0 in "120.500000000E" gives "020.500000000E".
                            if (cursorPosition == 0) {
                                char newChar = mapDigit(lastKeyCode);

                                if (newChar == '0') {
                                    result.setCharAt(0, newChar);
                                }

                                else if (newChar == '1') {
                                    if (result.charAt(1) < '8') {
                                        result.setCharAt(0, newChar);
                                    }

                                    else {
                                        result.setCharAt(0, '0');
                                    }
                                }

                                else {
                                    result.setCharAt(0, '0');
                                }
                            }

                            else if (cursorPosition == 1) {
                                // Second degree digit: any digit after a leading 0. After a
                                // leading 1, digits below 8 are written, 8 restarts from the
                                // template as 180, and 9 writes 0.
                                char newChar = result.charAt(0);
                                if (newChar == '0') {
                                    result.setCharAt(1, mapDigit(lastKeyCode));
                                }

                                else if (newChar == '1') {
                                    newChar = mapDigit(lastKeyCode);
                                    if (newChar < '8') {
                                        result.setCharAt(1, newChar);
                                    }

                                    else if (newChar == '8') {
                                        // Typing 8 after a leading 1 discards the rest and starts
                                        // from the template, so any fraction is lost:
                                        // "157.250000000E" with 8 typed at 1 gives
                                        // "180.000000000E".
                                        result.delete(0, result.length());
                                        result.append(placeholder);
                                        result.setCharAt(0, '1');
                                        result.setCharAt(1, '8');
                                    }

                                    else {
                                        result.setCharAt(1, '0');
                                    }
                                }
                            }

                            else if (cursorPosition == 2) {
                                // Third degree digit: written after a leading 0, or after a 1
                                // followed by a digit below 8; at 18x it is held at 0.
                                char newChar = result.charAt(0);
                                if (newChar == '0') {
                                    // Replace the digit
                                    result.setCharAt(2, mapDigit(lastKeyCode));
                                }

                                else if (newChar == '1') {
                                    char newChar2 = result.charAt(1);
                                    if (newChar2 < '8') {
                                        // Replace the digit
                                        result.setCharAt(2, mapDigit(lastKeyCode));
                                    }

                                    else {
                                        result.setCharAt(2, '0');
                                    }
                                }
                            }

                            else if (cursorPosition == 3) {
                                // Do nothing
                            }

                            else if (cursorPosition >= 4) {
                                // Fraction digits are written only while the degrees are below
                                // 180; at 180 the digit under the cursor is set to 0, so
                                // "180.000000000E" stays as it is.
                                double temp = Double.parseDouble(result.toString());
                                if (temp < 180.0) {
                                    if (cursorPosition < result.length()) {
                                        result.setCharAt(cursorPosition, mapDigit(lastKeyCode));
                                    } else if (cursorPosition == result.length()) {
                                        result.setCharAt(cursorPosition - 1, mapDigit(lastKeyCode));
                                    }
                                } else {
                                    // At 180 the cursor is kept inside the text before the digit
                                    // under it is zeroed.
                                    cursorPosition = cursorPosition >= result.length() ? result.length() - 1 : cursorPosition;
                                    result.setCharAt(cursorPosition, '0');
                                }
                            }
                        }
                    }

                    // Add sign
                    if (isPositive) {
                        // The suffix follows isPositive: E when positive, W after a '-' has
                        // flipped it.
                        result.append("E");
                    } else {
                        result.append("W");
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit; ':',
                    // '.', E and W cannot be deleted this way.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'E' && ch != 'W') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');
                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        // At cursor 0 or 1, a zero goes back in front, restoring three degree
                        // digits.
                        result.append("0" + newString);
                    }
                }
            }
            return result.toString();
        }

        /**
         * Format latitude with minutes
         */
        private String formatLatitudeMinutes(String newString, String oldString, int cursorPosition) {
            // Latitude minutes, "DD:MM.mmmmmmmm" plus N or S, with degrees held at or below 90 and
            // whole minutes below 60.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // Normalizing branch for a bare "degrees:minutes" value: no trailing N or S, mode not
            // 3, accepted by isValidInput. Degrees are taken modulo 90 and padded to two digits,
            // whole minutes modulo 60, and the minutes fraction is printed as eight digits through
            // DecimalFormat with '.' as separator. this.cursorPosition is set to where editing
            // continues.
            if (!(newString.endsWith("N")  || newString.endsWith("S")) && formatMode != 3 && isValidInput(newString)) {
                String latitudeString = "";
                String degreesString = "";
                String minutesString = "";

                newLen = newString.length();
                // Java's split drops trailing empty strings, so "45:" gives one part and is
                // handled like "45".
                String[] temp = newString.split(":");

                if (temp.length == 0) {
                    latitudeString = "00:00.00000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        latitudeString = "00:00.00000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 90;
                        }

                        catch (Exception ex) {

                        }

                        this.cursorPosition = 4;

                        // Example: "45" becomes "45:00.00000000" with the cursor at 4.
                        latitudeString = String.format(Locale.ENGLISH, "%02d", result1) + ":00.00000000";
                    }
                }

                else {
                    degreesString = temp[0];
                    minutesString = temp[1];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();

                    if (deglen == 0) {
                        degreesString = "00";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 90;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%02d", result1);
                    }

                    if (minlen == 0) {
                        minutesString = "00.00000000";
                        this.cursorPosition = 4;
                    }

                    else {
                        int intlen = 0;
                        int decimallen = 0;
                        String[] temp1 = null;
                        temp1 = temp[1].split("\\.");
                        if (temp1.length == 2) {
                            intlen = temp1[0].length();
                            decimallen = temp1[1].length();
                        }

                        String wholeMinutes;
                        if (intlen == 0) {
                            wholeMinutes = "00";
                            this.cursorPosition = 7;
                        } else {
                            int result1 = 0;
                            try {
                                result1 = Integer.parseInt(temp1[0]);
                                result1 = result1 % 60;
                            } catch (Exception ex) {

                            }

                            wholeMinutes = String.format(Locale.ENGLISH, "%02d", result1);
                        }

                        String str1 = "";
                        if (decimallen == 0) {
                            str1 = "00000000";
                            this.cursorPosition = 7;
                        } else {
                            int result2 = 0;
                            try {
                                String tempString = temp1[1];
                                int length = temp[1].length();
                                int num = 8 - length;
                                for (int idx = 0; idx < num; idx++) {
                                    tempString += "0";
                                }

                                result2 = Integer.parseInt(tempString);
                                result2 = result2 % 100000000;
                            } catch (Exception ex) {
                            }

                            // The separator is set to '.' so the replace call below finds it
                            // whatever the device locale.
                            DecimalFormat df = new DecimalFormat("00000000.0");
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');

                            df.setDecimalFormatSymbols(otherSymbols);
                            str1 = df.format(result2).replace(".", "").substring(0, 8);

                            if (temp1[1].length() < 8) {
                                this.cursorPosition = 6 + temp1[1].length() + 1;
                            } else {
                                this.cursorPosition = 14;
                            }
                        }

                        minutesString = String.format(Locale.ENGLISH, "%s.%s", wholeMinutes, str1);
                    }
                    latitudeString = String.format(Locale.ENGLISH, "%s:%s", degreesString, minutesString);
                }

                // The normalized text contains ':'. In minutes mode it is used if it has exactly
                // two parts, with N when the old and new texts agree on having a '-' and S
                // otherwise; in other modes the old text is returned.
                int result1 = latitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate minutes format and restore the original format
                    if (formatMode == 1) {
                        temp = latitudeString.split(":");
                        if (temp.length == 2) {
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = latitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(latitudeString);
                                result.append("N");
                            } else {
                                result.append(latitudeString);
                                result.append("S");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = latitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(latitudeString);
                            result.append("N");
                        } else {
                            result.append(latitudeString);
                            result.append("S");
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the old text without its suffix is split at ':' and
                // padded, so its digits can be addressed by position in "DD:MM.mmmmmmmm".
                if (newString.length() >= oldString.length()) {
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        if ((oldString.indexOf("N") > 0) || (oldString.indexOf("S") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }

                        if (lastKeyCode != '-') {
                            // A '-' skips the split and keeps the old digits; a text that does not
                            // split into two parts becomes the template.
                            String[] temp1 = oldString1.split(":");
                            if (temp1.length == 2) {
                                if (temp1[0].length() == 1) {
                                    temp1[0] = "0" + temp1[0];
                                } else if (temp1[0].length() == 0) {
                                    temp1[0] = "00";
                                }

                                if (temp1[1].length() == 1) {
                                    temp1[1] = "0" + temp1[1];
                                } else if (temp1[1].length() == 0) {
                                    temp1[1] = "00";
                                }

                                StringBuilder degrees = new StringBuilder();
                                StringBuffer minutes = new StringBuffer();

                                // Positions 0 and 1 are degree digits, 3 and 4 whole minutes (tens
                                // through mapTensDigit), and 6 onward the fraction. While the
                                // first degree digit is 9, the second becomes 0 and the minutes
                                // become zeroSuffix, so the value stays at or below 90.
                                if (cursorPosition == 0) {
                                    char newChar = mapDigit(lastKeyCode);
                                    degrees.append(newChar);
                                    // Example: 9 typed at 0 in "45:30.00000000N" gives
                                    // "90:00.00000000N".
                                    if (newChar == '9') {
                                        degrees.append('0');
                                        minutes.append(zeroSuffix);
                                    } else {
                                        degrees.append(temp1[0].charAt(1));
                                        minutes.append(temp1[1]);
                                    }
                                } else if (cursorPosition == 1) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(ch);
                                    // Integer.valueOf(ch) boxes the char code, so this compares
                                    // the existing first degree digit with '9'.
                                    if (Integer.valueOf(ch) == '9') {
                                        degrees.append('0');
                                        minutes.append(zeroSuffix);
                                    } else {
                                        degrees.append(mapDigit(lastKeyCode));
                                        minutes.append(temp1[1]);
                                    }
                                } else if (cursorPosition == 2) {
                                    // Typing on the ':' at 2 or the '.' at 5 changes nothing;
                                    // afterTextChanged then moves the cursor one right, past the
                                    // separator.
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                } else if (cursorPosition == 3) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    if (Integer.valueOf(ch) == '9') {
                                        minutes.append(zeroSuffix);
                                    } else {
                                        // Example: 5 typed at 3 in "12:30.00000000N" gives
                                        // "12:50.00000000N".
                                        minutes.append(mapTensDigit(lastKeyCode));

                                        temp1 = temp1[1].split("\\.");
                                        if (temp1.length > 1) {
                                            if (temp1[0].length() > 1) {
                                                minutes.append(temp1[0].charAt(1));
                                            }

                                            minutes.append("." + temp1[1]);
                                        } else {
                                            minutes.append(".");
                                        }
                                    }
                                } else if (cursorPosition == 4) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    if (Integer.valueOf(ch) == '9') {
                                        minutes.append(zeroSuffix);
                                    } else {
                                        minutes.append(temp1[1].charAt(0));
                                        // Example: 7 typed at 4 in "12:30.00000000N" gives
                                        // "12:37.00000000N".
                                        minutes.append(mapDigit(lastKeyCode));

                                        temp1 = temp1[1].split("\\.");
                                        if (temp1.length > 1) {
                                            minutes.append("." + temp1[1]);
                                        } else {
                                            minutes.append(".");
                                        }
                                    }
                                } else if (cursorPosition == 5) {
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                } else if (cursorPosition >= 6) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    if (Integer.valueOf(ch) == '9') {
                                        minutes.append(zeroSuffix);
                                    } else {
                                        // Fraction digits: the digit is written into the old text
                                        // at the cursor, and the minutes are parsed again and
                                        // printed with eight decimals and a leading zero below 10.
                                        StringBuilder newBuilder = new StringBuilder(oldString1);

                                        int tempCursorPosition = 0;
                                        // A cursor at or past the template end is pulled back to
                                        // the template's last character.
                                        if (cursorPosition < placeholder.length()) {
                                            tempCursorPosition = cursorPosition;
                                        } else {
                                            tempCursorPosition = placeholder.length() - 1;
                                        }

                                        if (lastKeyCode != '-') {
                                            char newChar = mapDigit(lastKeyCode);
                                            newBuilder.setCharAt(tempCursorPosition, newChar);
                                        }

                                        String[] temp2 = newBuilder.toString().split(":");

                                        // The minutes are parsed again so the field is printed at
                                        // its full eight-decimal width.
                                        double secondValue = Double.parseDouble(temp2[1]);
                                        if ((int) secondValue < 10) {
                                            minutes.append(String.format(Locale.ENGLISH, "0%.8f", secondValue));
                                        } else {
                                            minutes.append(String.format(Locale.ENGLISH, "%.8f", secondValue));
                                        }
                                    }
                                }

                                result.append(String.format(Locale.ENGLISH, "%s:%s", degrees, minutes));
                            } else {
                                // A text that does not split into two parts is replaced by the
                                // template.
                                result.append(placeholder);
                            }
                        } else {
                            // A '-' keeps the digits; only the suffix below changes.
                            result.append(oldString1);
                        }
                    }

                    // Add sign
                    if (isPositive) {
                        result.append("N");
                    } else {
                        result.append("S");
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit; ':',
                    // '.', N and S cannot be deleted this way.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'N' && ch != 'S') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');

                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        // At cursor 0 or 1, a zero goes back in front, restoring two degree
                        // digits.
                        result.append("0" + newString);
                    }
                }
            }

            // Final step: a result with neither N nor S, such as an old text returned unchanged
            // without its letter, gets one from isPositive.
            if (result.indexOf("N") <= -1 && result.indexOf("S") <= -1) {
                if (isPositive) {
                    result.append("N");
                } else {
                    result.append("S");
                }
            }

            return result.toString();
        }

        /**
         * Format longitude with minutes
         */
        private String formatLongitudeMinutes(String newString, String oldString, int cursorPosition) {
            // Longitude minutes, "DDD:MM.mmmmmmmm" plus E or W, with degrees held at or below 180.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // Normalizing branch as for latitude minutes, but the degrees are taken modulo 180 and
            // padded to three digits, and the cursor offsets are one larger.
            if (!(newString.endsWith("W")  || newString.endsWith("E")) && formatMode != 3 && isValidInput(newString)) {
                String longitudeString = "";
                String degreesString = "";
                String minutesString = "";

                newLen = newString.length();
                String[] temp = newString.split(":");

                if (temp.length == 0) {
                    longitudeString = "000:00.00000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        longitudeString = "000:00.00000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        this.cursorPosition = 5;

                        // Example: "120" becomes "120:00.00000000" with the cursor at 5.
                        longitudeString = String.format(Locale.ENGLISH, "%03d", result1) + ":00.00000000";
                    }
                }

                else {
                    degreesString = temp[0];
                    minutesString = temp[1];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();

                    if (deglen == 0) {
                        degreesString = "000";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%03d", result1);
                    }

                    if (minlen == 0) {
                        minutesString = "00.00000000";
                        this.cursorPosition = 5;
                    }

                    else {
                        int intlen = 0;
                        int decimallen = 0;
                        String[] temp1 = null;
                        temp1 = temp[1].split("\\.");
                        if (temp1.length == 2) {
                            intlen = temp1[0].length();
                            decimallen = temp1[1].length();
                        }

                        String wholeMinutes;
                        if (intlen == 0) {
                            wholeMinutes = "00";
                            this.cursorPosition = 8;
                        } else {
                            int result1 = 0;
                            try {
                                result1 = Integer.parseInt(temp1[0]);
                                result1 = result1 % 60;
                            } catch (Exception ex) {

                            }

                            wholeMinutes = String.format(Locale.ENGLISH, "%02d", result1);
                        }

                        String str1 = "";
                        if (decimallen == 0) {
                            str1 = "00000000";
                            this.cursorPosition = 8;
                        } else {
                            int result2 = 0;
                            try {
                                String tempString = temp1[1];
                                int length = temp[1].length();
                                int num = 8 - length;
                                for (int idx = 0; idx < num; idx++) {
                                    tempString += "0";
                                }

                                result2 = Integer.parseInt(tempString);
                                result2 = result2 % 100000000;
                            } catch (Exception ex) {
                            }

                            DecimalFormat df = new DecimalFormat("00000000.0");
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');

                            df.setDecimalFormatSymbols(otherSymbols);
                            str1 = df.format(result2).replace(".", "").substring(0, 8);

                            if (temp1[1].length() < 8) {
                                this.cursorPosition = 7 + temp1[1].length() + 1;
                            } else {
                                this.cursorPosition = 15;
                            }
                        }

                        minutesString = String.format(Locale.ENGLISH, "%s.%s", wholeMinutes, str1);
                    }
                    // The degrees and minutes are joined with ':', so the check below finds a ':'
                    // in this branch.
                    longitudeString = String.format(Locale.ENGLISH, "%s:%s", degreesString, minutesString);
                }

                int result1 = longitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate minutes format and restore the original format
                    if (formatMode == 1) {
                        temp = longitudeString.split(":");
                        if (temp.length == 2) {
                            // In minutes mode, E when the old and new texts agree on having a '-',
                            // W otherwise, and only when the normalized text has exactly two
                            // parts.
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = longitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(longitudeString);
                                result.append("E");
                            } else {
                                result.append(longitudeString);
                                result.append("W");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = longitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(longitudeString);
                            result.append("E");
                        } else {
                            result.append(longitudeString);
                            result.append("W");
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the degrees are padded to three digits and the
                // minutes to two before positions are addressed in "DDD:MM.mmmmmmmm".
                if (newString.length() >= oldString.length()) {
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        if ((oldString.indexOf("E") > 0) || (oldString.indexOf("W") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }

                        if (lastKeyCode != '-') {
                            String[] temp1 = oldString1.split(":");
                            if (temp1.length == 2) {
                                if (temp1[0].length() == 2) {
                                    temp1[0] = "0" + temp1[0];
                                } else if (temp1[0].length() == 1) {
                                    temp1[0] = "00" + temp1[0];
                                } else if (temp1[0].length() == 0) {
                                    temp1[0] = "000";
                                }

                                if (temp1[1].length() == 1) {
                                    temp1[1] = "0" + temp1[1];
                                } else if (temp1[1].length() == 0) {
                                    temp1[1] = "00";
                                }

                                StringBuffer degrees = new StringBuffer();
                                StringBuffer minutes = new StringBuffer();

                                // First degree digit: a 0 is written; a 1 is written unless the
                                // second digit is 8 or more, which makes the degrees 180 with
                                // zeroSuffix minutes; any larger digit writes 0.
                                if (cursorPosition == 0) {
                                    char newChar = mapDigit(lastKeyCode);
                                    if (newChar == '0') {
                                        degrees.append(newChar);
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                    } else if (newChar == '1') {
                                        degrees.append(newChar);

                                        if (temp1[0].charAt(1) < '8') {
                                            degrees.append(temp1[0].charAt(1));
                                            degrees.append(temp1[0].charAt(2));
                                            minutes.append(temp1[1]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append(zeroSuffix);
                                        }
                                    } else {
                                        degrees.append('0');
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                    }
                                } else if (cursorPosition == 1) {
                                    // Second degree digit: any digit after a leading 0. After a
                                    // leading 1, digits below 8 are written, and 8 or 9 both give
                                    // 180 with zeroSuffix minutes.
                                    char ch = temp1[0].charAt(0);
                                    if (ch == '0') {
                                        degrees.append(ch);
                                        degrees.append(mapDigit(lastKeyCode));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                    } else if (ch == '1') {
                                        degrees.append(ch);

                                        ch = mapDigit(lastKeyCode);
                                        // 从1-17
                                        if (ch < '8') {
                                            degrees.append(ch);
                                            degrees.append(temp1[0].charAt(2));
                                            minutes.append(temp1[1]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append(zeroSuffix);
                                        }
                                    }
                                } else if (cursorPosition == 2) {
                                    // Third degree digit: written after 0, or after 1 followed by
                                    // a digit below 8; from 18x it gives 180 with zeroSuffix
                                    // minutes.
                                    char ch = temp1[0].charAt(0);
                                    if (ch == '0') {
                                        degrees.append(ch);
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(mapDigit(lastKeyCode));
                                        minutes.append(temp1[1]);
                                    } else if (ch == '1') {
                                        degrees.append(ch);

                                        ch = temp1[0].charAt(1);
                                        if (ch < '8') {
                                            degrees.append(ch);
                                            degrees.append(mapDigit(lastKeyCode));
                                            minutes.append(temp1[1]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append(zeroSuffix);
                                        }
                                    }
                                } else if (cursorPosition == 3 || cursorPosition == 6) {
                                    // Positions 3 and 6 are ':' and '.', so the text is kept.
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                } else if (cursorPosition == 4) {
                                    // Minute digits are written only while the degrees are below
                                    // 180; at 180 the minutes become zeroSuffix. Example: 4 typed
                                    // at 4 in "120:30.00000000E" gives "120:40.00000000E".
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(mapTensDigit(lastKeyCode));
                                        minutes.append(temp1[1].charAt(1));
                                        temp1 = temp1[1].split("\\.");
                                        if (temp1.length > 1) {
                                            minutes.append("." + temp1[1]);
                                        }
                                    } else {
                                        degrees.append("180");
                                        minutes.append(zeroSuffix);
                                    }

                                } else if (cursorPosition == 5) {
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(temp1[1].charAt(0));
                                        minutes.append(mapDigit(lastKeyCode));
                                        temp1 = temp1[1].split("\\.");
                                        if (temp1.length > 1) {
                                            minutes.append("." + temp1[1]);
                                        }
                                    } else {
                                        degrees.append("180");
                                        minutes.append(zeroSuffix);
                                    }

                                } else if (cursorPosition >= 7) {
                                    // Fraction digits: written into the old text at the cursor and
                                    // printed again with eight decimals, unless the degrees are
                                    // 180.
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        StringBuilder newBuilder = new StringBuilder(oldString1);

                                        int tempCursorPosition = 0;
                                        if (cursorPosition < placeholder.length()) {
                                            tempCursorPosition = cursorPosition;
                                        } else {
                                            tempCursorPosition = placeholder.length() - 1;
                                        }

                                        char newChar = mapDigit(lastKeyCode);
                                        // A cursor beyond the old text is pulled back to its last
                                        // character so the write stays in range.
                                        if (tempCursorPosition >= newBuilder.length()) {
                                            tempCursorPosition = newBuilder.length() - 1;
                                        }

                                        newBuilder.setCharAt(tempCursorPosition, newChar);
                                        String[] temp2 = newBuilder.toString().split(":");

                                        double secondValue = Double.parseDouble(temp2[1]);
                                        if ((int) secondValue < 10) {
                                            minutes.append(String.format(Locale.ENGLISH, "0%.8f", secondValue));
                                        } else {
                                            minutes.append(String.format(Locale.ENGLISH, "%.8f", secondValue));
                                        }
                                    } else {
                                        degrees.append("180");
                                        minutes.append(zeroSuffix);
                                    }
                                }

                                // The degrees and minutes are joined with ':'; the E or W suffix
                                // is added after this.
                                result.append(String.format(Locale.ENGLISH, "%s:%s", degrees, minutes));
                            } else {
                                result.append(placeholder);
                            }
                        } else {
                            result.append(oldString1);
                        }
                    }

                    // Add sign
                    if (isPositive) {
                        result.append("E");
                    } else {
                        result.append("W");
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit; ':',
                    // '.', E and W cannot be deleted this way, and at cursor 0 or 1 a zero goes
                    // back in front.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'E' && ch != 'W') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');

                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        result.append("0" + newString);
                    }
                }
            }

            // Final step: a result with neither E nor W gets one from isPositive.
            if (result.indexOf("E") <= -1 && result.indexOf("W") <= -1) {
                if (isPositive) {
                    result.append("E");
                } else {
                    result.append("W");
                }
            }

            return result.toString();
        }

        /**
         * Format latitude with seconds
         */
        private String formatLatitudeSeconds(String newString, String oldString, int cursorPosition) {
            // Latitude seconds, "DD:MM:SS.ssssss" plus N or S. The N or S is added by the final
            // step rather than in the overwrite branch.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // Normalizing branch for a bare value: no trailing N or S, mode not 3, accepted by
            // isValidInput. One part gives degrees only. Three parts are degrees, minutes and
            // seconds, with three-part degrees reduced modulo 90 and minutes and seconds modulo
            // 60. Two parts are degrees and decimal minutes, converted to minutes and seconds.
            // this.cursorPosition is set to where editing continues.
            if (!(newString.endsWith("N")  || newString.endsWith("S")) && formatMode != 3 && isValidInput(newString)) {
                String latitudeString = newString;
                String degreesString = "";
                String minutesString = "";
                String secondsString = "";

                newLen = newString.length();
                // Java's split drops trailing empty strings, so "45:30:" arrives here as two
                // parts.
                String[] temp = newString.split(":");

                if (temp.length == 0) {
                    latitudeString = "00:00:00.000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        latitudeString = "00:00:00.000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 90;
                        }

                        catch (Exception ex) {

                        }

                        this.cursorPosition = 4;

                        // Example: "45" becomes "45:00:00.000000" with the cursor at 4.
                        latitudeString = String.format(Locale.ENGLISH, "%02d", result1) + ":00:00.000000";
                    }
                }

                else if (temp.length == 3) {
                    degreesString = temp[0];
                    minutesString = temp[1];
                    secondsString = temp[2];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();
                    int secondslen = secondsString.length();

                    if (deglen == 0) {
                        degreesString = "00";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 90;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%02d", result1);
                    }

                    if (minlen == 0 && secondslen == 0) {
                        minutesString = "00:00.000000";
                        this.cursorPosition = 7;
                    }

                    else if (secondslen == 0) {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(minutesString);
                            result1 = result1 % 60;
                        } catch (Exception ex) {

                        }

                        String unused = result1 + ":00.000000";
                        minutesString = String.format(Locale.ENGLISH, "%02d:00.000000", result1);
                        this.cursorPosition = 7;
                    }

                    else if (minlen == 0) {
                        int result1 = 0;
                        int result2 = 0;
                        String[] temp1 = temp[2].split("\\.");
                        if (temp1.length == 1) {
                            try {
                                result1 = Integer.parseInt(temp1[0]) % 60;
                            } catch (Exception ex) {

                            }
                        } else {
                            try {
                                result1 = Integer.parseInt(temp1[0]) % 60;
                            } catch (Exception ex) {

                            }

                            try {
                                result2 = Integer.parseInt(temp1[1]) % 1000000;
                            } catch (Exception ex) {

                            }
                        }

                        DecimalFormat df = new DecimalFormat("0.000000");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        String str1 = df.format(result2).replace(".", "").substring(0, 6);

                        if (temp1.length == 2 && temp1[1].length() < 6) {
                            this.cursorPosition = 9 + temp1[1].length() + 1;
                        } else {
                            this.cursorPosition = 15;
                        }
                        minutesString = String.format(Locale.ENGLISH, "00:%02d.%s", result1, str1);
                    }

                    else {
                        // All three parts present: "12:34:56.5" gives minutes 34, whole seconds 56
                        // and fraction "500000", so the result is "12:34:56.500000N".
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(minutesString);
                            result1 = result1 % 60;
                        } catch (Exception ex) {

                        }

                        int result2 = 0;
                        int result3 = 0;
                        String[] temp1 = temp[2].split("\\.");
                        if (temp1.length == 1) {
                            try {
                                result2 = Integer.parseInt(temp1[0]);
                                result2 = result2 % 60;
                            } catch (Exception ex) {

                            }
                        } else {
                            try {
                                result2 = Integer.parseInt(temp1[0]);
                                result2 = result2 % 60;
                            } catch (Exception ex) {

                            }

                            try {
                                result3 = Integer.parseInt(temp1[1]);
                                result3 = result3 % 1000000;
                            } catch (Exception ex) {

                            }
                        }

                        // The seconds fraction is parsed as an integer and printed through
                        // "0.000000". With the point removed, the first six characters are kept: 5
                        // prints as "5.000000", giving "500000".
                        DecimalFormat df = new DecimalFormat("0.000000");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        String str1 = df.format(result3).replace(".", "").substring(0, 6);

                        // Example: one typed fraction digit gives 9 + 1 + 1 = 11; no fraction, or
                        // six or more digits, gives 15, the template length.
                        if (temp1.length == 2 && temp1[1].length() < 6) {
                            this.cursorPosition = 9 + temp1[1].length() + 1;
                        } else {
                            this.cursorPosition = 15;
                        }
                        minutesString = String.format(Locale.ENGLISH, "%02d:%02d.%s", result1, result2, str1);
                    }
                    latitudeString = degreesString + ":" + minutesString;
                }

                else if (temp.length == 2) {
                    // Two parts: degrees and decimal minutes, which are turned into whole minutes,
                    // whole seconds and a seconds fraction.
                    degreesString = temp[0];
                    minutesString = temp[1];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();

                    if (deglen == 0) {
                        degreesString = "00";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%02d", result1);
                    }

                    if (minlen == 0) {
                        minutesString = "00:00.000000";
                        this.cursorPosition = 4;
                    }

                    else {
                        int intlen = 0;
                        int decimallen = 0;
                        String[] temp1 = null;
                        temp1 = temp[1].split("\\.");
                        if (temp1.length == 2) {
                            intlen = temp1[0].length();
                            decimallen = temp1[1].length();
                        } else {
                            intlen = temp1[0].length();
                        }

                        String wholeMinutes;
                        if (intlen == 0) {
                            wholeMinutes = "00";
                            this.cursorPosition = 7;
                        } else {
                            int result1 = 0;
                            try {
                                result1 = Integer.parseInt(temp1[0]);
                                result1 = result1 % 60;
                            } catch (Exception ex) {

                            }

                            wholeMinutes = String.format(Locale.ENGLISH, "%02d", result1);
                        }

                        String str1 = "";
                        if (decimallen == 0) {
                            // Minutes without a fraction get zero seconds: "45:30" becomes
                            // "45:30:00.000000".
                            minutesString = wholeMinutes + ":00.000000";
                            this.cursorPosition = 7;
                        } else {
                            int result1 = 0;
                            try {
                                String tempString = temp1[1];
                                int length = temp1[1].length();
                                int num = 6 - length;
                                for (int idx = 0; idx < num; idx++) {
                                    tempString += "0";
                                }

                                result1 = Integer.parseInt(tempString);
                                result1 = result1 % 1000000;
                            } catch (Exception ex) {
                            }

                            // Decimal minutes are split into whole seconds and a remainder
                            double seconds = 60 * ((double) result1) / 1000000;
                            // Example: "45:30.5" has fraction 500000, which gives 60 × 500000 /
                            // 1000000 = 30 whole seconds. The remainder 500000 − 1000000 × 30 / 60
                            // is 0, so the minutes become "30:30.000000" and the result
                            // "45:30:30.000000N".
                            int temp2 = (int) seconds;
                            int result2 = (int) (result1 - 1000000 * temp2 / 60.0);
                            DecimalFormat df = new DecimalFormat("0.000000");
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');

                            df.setDecimalFormatSymbols(otherSymbols);
                            str1 = df.format(result2).replace(".", "").substring(0, 6);

                            if (temp1[1].length() < 6) {
                                this.cursorPosition = 9 + temp1[1].length() + 1;
                            } else {
                                this.cursorPosition = 15;
                            }

                            minutesString = String.format(Locale.ENGLISH, "%s:%02d.%s", wholeMinutes, temp2, str1);
                        }
                    }
                    latitudeString = degreesString + ":" + minutesString;
                }

                // The normalized text contains ':'. In seconds mode it is used if it has exactly
                // three parts, with N when the old and new texts agree on having a '-' and S
                // otherwise; in other modes the old text is returned.
                int result1 = latitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate seconds format and restore the original format
                    if (formatMode == 2) {
                        temp = latitudeString.split(":");
                        if (temp.length == 3) {
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = latitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(latitudeString);
                                result.append("N");
                            } else {
                                result.append(latitudeString);
                                result.append("S");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = latitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(latitudeString);
                            result.append("N");
                        } else {
                            result.append(latitudeString);
                            result.append("S");
                        }
                    }

                    // Restore to the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the old text without its suffix is split into three
                // fields and padded, so digits can be addressed by position in "DD:MM:SS.ssssss".
                if (newString.length() >= oldString.length()) {
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        if ((oldString.indexOf("N") > 0) || (oldString.indexOf("S") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }

                        if (lastKeyCode != '-') {
                            // A '-' skips the split and keeps the old digits; a text that does not
                            // split into three parts becomes the template.
                            String[] temp1 = oldString1.split(":");
                            if (temp1.length == 3) {
                                if (temp1[0].length() == 1) {
                                    temp1[0] = "0" + temp1[0];
                                } else if (temp1[0].length() == 0) {
                                    temp1[0] = "00";
                                }

                                if (temp1[1].length() == 1) {
                                    temp1[1] = "0" + temp1[1];
                                } else if (temp1[1].length() == 0) {
                                    temp1[1] = "00";
                                }

                                if (temp1[2].length() == 1) {
                                    temp1[2] = "0" + temp1[2];
                                } else if (temp1[2].length() == 0) {
                                    temp1[2] = "00";
                                }

                                StringBuffer degrees = new StringBuffer();
                                StringBuffer minutes = new StringBuffer();
                                StringBuffer seconds = new StringBuffer();

                                // Positions 0 and 1 are degree digits, 3 and 4 minutes, 6 and 7
                                // whole seconds (tens through mapTensDigit), and 9 onward the
                                // fraction. While the first degree digit is 9, everything after it
                                // becomes zeros, so the value stays at or below 90.
                                if (cursorPosition == 0) {
                                    char newChar = mapDigit(lastKeyCode);
                                    degrees.append(newChar);
                                    // Compares the typed digit's char code with '9'; a typed 9
                                    // sets the degrees to 90 and zeroes the minutes and seconds.
                                    if (Integer.valueOf(newChar) == '9') {
                                        degrees.append('0');
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    } else {
                                        degrees.append(temp1[0].charAt(1));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    }
                                } else if (cursorPosition == 1) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(ch);
                                    if (Integer.valueOf(ch) == '9') {
                                        degrees.append('0');
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    } else {
                                        degrees.append(mapDigit(lastKeyCode));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    }
                                } else if (cursorPosition == 2 || cursorPosition == 5 || cursorPosition == 8) {
                                    // Positions 2, 5 and 8 are ':', ':' and '.', so typing there
                                    // keeps all three fields.
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                    seconds.append(temp1[2]);
                                } else if (cursorPosition == 3) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    if (Integer.valueOf(ch) == '9') {
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    } else {
                                        // Tens of minutes through mapTensDigit keep the minutes
                                        // below 60.
                                        minutes.append(mapTensDigit(lastKeyCode));
                                        minutes.append(temp1[1].charAt(1));
                                        seconds.append(temp1[2]);
                                    }
                                } else if (cursorPosition == 4) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    if (Integer.valueOf(ch) == '9') {
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    } else {
                                        minutes.append(temp1[1].charAt(0));
                                        minutes.append(mapDigit(lastKeyCode));
                                        seconds.append(temp1[2]);
                                    }
                                } else if (cursorPosition == 6) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                    if (Integer.valueOf(ch) == '9') {
                                        seconds.append(zeroSuffix);
                                    } else {
                                        // Tens of seconds through mapTensDigit keep whole seconds
                                        // below 60; the fraction after the point is carried over,
                                        // or a bare '.' when there is none.
                                        seconds.append(mapTensDigit(lastKeyCode));
                                        seconds.append(temp1[2].charAt(1));
                                        String[] temp2 = temp1[2].split("\\.");
                                        if (temp2.length > 1) {
                                            seconds.append("." + temp2[1]);
                                        } else {
                                            seconds.append(".");
                                        }
                                    }
                                } else if (cursorPosition == 7) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                    if (Integer.valueOf(ch) == '9') {
                                        seconds.append(zeroSuffix);
                                    } else {
                                        seconds.append(temp1[2].charAt(0));
                                        // Example: 4 typed at 7 in "12:34:50.000000N" gives
                                        // "12:34:54.000000N".
                                        seconds.append(mapDigit(lastKeyCode));
                                        String[] temp2 = temp1[2].split("\\.");
                                        if (temp2.length > 1) {
                                            seconds.append("." + temp2[1]);
                                        } else {
                                            seconds.append(".");
                                        }
                                    }
                                } else if (cursorPosition >= 9) {
                                    char ch = temp1[0].charAt(0);
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                    if (Integer.valueOf(ch) == '9') {
                                        seconds.append(zeroSuffix);
                                    } else {
                                        StringBuilder newBuilder = new StringBuilder(oldString1);
                                        // Fraction digits: the cursor is clamped to the template's
                                        // last position, the digit is written into the old text
                                        // there, and the seconds are parsed again and printed with
                                        // six decimals and a leading zero below 10.
                                        int tempCursorPosition = cursorPosition < placeholder.length() ? cursorPosition : placeholder.length() - 1;
                                        newBuilder.setCharAt(tempCursorPosition, mapDigit(lastKeyCode));

                                        String[] temp2 = newBuilder.toString().split(":");

                                        double secondValue = Double.parseDouble(temp2[2]);
                                        if ((int) secondValue < 10) {
                                            seconds.append(String.format(Locale.ENGLISH, "0%.6f", secondValue));
                                        } else {
                                            seconds.append(String.format(Locale.ENGLISH, "%.6f", secondValue));
                                        }
                                    }
                                }
                                result.append(String.format(Locale.ENGLISH, "%s:%s:%s", degrees, minutes, seconds));
                            } else {
                                // A text that does not split into three parts is replaced by the
                                // template.
                                result.append(placeholder);
                            }
                        } else {
                            // A '-' keeps the digits; the final step adds the letter from the
                            // flipped isPositive.
                            result.append(oldString1);
                        }
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit; ':',
                    // '.', N and S cannot be deleted this way.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'N' && ch != 'S') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');

                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        // At cursor 0 or 1, a zero goes back in front, restoring two degree
                        // digits.
                        result.append("0" + newString);
                    }
                }
            }

            // Add sign
            if (result.indexOf("N") <= -1 && result.indexOf("S") <= -1) {
                // The overwrite insertion above adds no letter itself, so this step supplies N or
                // S from isPositive whenever the result has neither.
                if (isPositive) {
                    result.append("N");
                } else {
                    result.append("S");
                }
            }

            return result.toString();
        }

        /**
         * Format longitude with seconds
         */
        private String formatLongitudeSeconds(String newString, String oldString, int cursorPosition) {
            // Longitude seconds, "DDD:MM:SS.ssssss" plus E or W, with degrees held at or below
            // 180.
            int newLen, oldLen;
            boolean flag = false;

            newLen = newString.length();
            oldLen = oldString.length();

            StringBuilder result = new StringBuilder();
            // Normalizing branch as for latitude seconds, with three-digit degrees reduced modulo
            // 180 and cursor offsets one larger.
            if (!(newString.endsWith("W")  || newString.endsWith("E")) && formatMode != 3 && isValidInput(newString)) {
                String longitudeString = newString;
                String degreesString = "";
                String minutesString = "";
                String secondsString = "";

                newLen = newString.length();
                String[] temp = newString.split(":");

                if (temp.length == 0) {
                    longitudeString = "000:00:00.000000";
                    this.cursorPosition = 1;
                }

                else if (temp.length == 1) {
                    degreesString = temp[0];

                    if (degreesString.length() == 0) {
                        this.cursorPosition = 1;
                        longitudeString = "000:00:00.000000";
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        this.cursorPosition = 5;

                        // Example: "120" becomes "120:00:00.000000" with the cursor at 5.
                        longitudeString = String.format(Locale.ENGLISH, "%03d", result1) + ":00:00.000000";
                    }
                }

                else if (temp.length == 3) {
                    degreesString = temp[0];
                    minutesString = temp[1];
                    secondsString = temp[2];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();
                    int secondslen = secondsString.length();

                    if (deglen == 0) {
                        degreesString = "000";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%03d", result1);
                    }

                    if (minlen == 0 && secondslen == 0) {
                        minutesString = "00:00.000000";
                        this.cursorPosition = 8;
                    }

                    else if (secondslen == 0) {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(minutesString);
                            result1 = result1 % 60;
                        } catch (Exception ex) {

                        }

                        String unused = result1 + ":00.000000";
                        minutesString = String.format(Locale.ENGLISH, "%02d:00.000000", result1);
                        this.cursorPosition = 8;
                    }

                    else if (minlen == 0) {
                        int result1 = 0;
                        int result2 = 0;
                        String[] temp1 = temp[2].split("\\.");
                        if (temp1.length == 1) {
                            try {
                                result1 = Integer.parseInt(temp1[0]) % 60;
                            } catch (Exception ex) {

                            }
                        } else {
                            try {
                                result1 = Integer.parseInt(temp1[0]) % 60;
                            } catch (Exception ex) {

                            }

                            try {
                                result2 = Integer.parseInt(temp1[1]) % 1000000;
                            } catch (Exception ex) {

                            }
                        }

                        DecimalFormat df = new DecimalFormat("0.000000");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        String str1 = df.format(result2).replace(".", "").substring(0, 6);

                        if (temp1.length == 2 && temp1[1].length() < 6) {
                            this.cursorPosition = 10 + temp1[1].length() + 1;
                        } else {
                            this.cursorPosition = 16;
                        }
                        minutesString = String.format(Locale.ENGLISH, "00:%02d.%s", result1, str1);
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(minutesString);
                            result1 = result1 % 60;
                        } catch (Exception ex) {

                        }

                        int result2 = 0;
                        int result3 = 0;
                        String[] temp1 = temp[2].split("\\.");
                        if (temp1.length == 1) {
                            try {
                                result2 = Integer.parseInt(temp1[0]);
                                result2 = result2 % 60;
                            } catch (Exception ex) {

                            }
                        } else {
                            try {
                                result2 = Integer.parseInt(temp1[0]);
                                result2 = result2 % 60;
                            } catch (Exception ex) {

                            }

                            try {
                                result3 = Integer.parseInt(temp1[1]);
                                result3 = result3 % 1000000;
                            } catch (Exception ex) {

                            }
                        }

                        DecimalFormat df = new DecimalFormat("0.000000");
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');

                        df.setDecimalFormatSymbols(otherSymbols);
                        String str1 = df.format(result3).replace(".", "").substring(0, 6);

                        if (temp1.length == 2 && temp1[1].length() < 6) {
                            this.cursorPosition = 10 + temp1[1].length() + 1;
                        } else {
                            this.cursorPosition = 16;
                        }
                        minutesString = String.format(Locale.ENGLISH, "%02d:%02d.%s", result1, result2, str1);
                    }
                    // The degrees and the minutes-and-seconds part are joined with ':'.
                    longitudeString = degreesString + ":" + minutesString;
                }

                else if (temp.length == 2) {
                    // Two parts are degrees and decimal minutes, converted as in latitude seconds.
                    degreesString = temp[0];
                    minutesString = temp[1];

                    int deglen = degreesString.length();
                    int minlen = minutesString.length();

                    if (deglen == 0) {
                        degreesString = "000";
                        this.cursorPosition = 1;
                    }

                    else {
                        int result1 = 0;
                        try {
                            result1 = Integer.parseInt(degreesString);
                            result1 = result1 % 180;
                        }

                        catch (Exception ex) {

                        }

                        degreesString = String.format(Locale.ENGLISH, "%03d", result1);
                    }

                    if (minlen == 0) {
                        minutesString = "00:00.000000";
                        this.cursorPosition = 5;
                    }

                    else {
                        int intlen = 0;
                        int decimallen = 0;
                        String[] temp1 = null;
                        temp1 = temp[1].split("\\.");
                        if (temp1.length == 2) {
                            intlen = temp1[0].length();
                            decimallen = temp1[1].length();
                        } else {
                            intlen = temp1[0].length();
                        }

                        String wholeMinutes = "00";
                        if (intlen == 0) {
                            this.cursorPosition = 8;
                        } else {
                            int result1 = 0;
                            try {
                                result1 = Integer.parseInt(temp1[0]);
                                result1 = result1 % 60;
                            } catch (Exception ex) {

                            }

                            wholeMinutes = String.format(Locale.ENGLISH, "%02d", result1);
                        }

                        String str1 = "";
                        if (decimallen == 0) {
                            minutesString = wholeMinutes + ":00.000000";
                            this.cursorPosition = 8;
                        } else {
                            int result1 = 0;
                            try {
                                String tempString = temp1[1];
                                int length = temp1[1].length();
                                int num = 6 - length;
                                for (int idx = 0; idx < num; idx++) {
                                    tempString += "0";
                                }

                                result1 = Integer.parseInt(tempString);
                                result1 = result1 % 1000000;
                            } catch (Exception ex) {
                            }

                            // Decimal minutes are split into whole seconds and a remainder
                            double seconds = 60 * ((double) result1) / 1000000;
                            int temp2 = (int) seconds;
                            // Example: "120:15.25" has fraction 250000, which gives 15 whole
                            // seconds and a remainder of 0, so the minutes part becomes
                            // "15:15.000000".
                            int result2 = (int) (result1 - 1000000 * temp2 / 60.0);
                            DecimalFormat df = new DecimalFormat("0.000000");
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');

                            df.setDecimalFormatSymbols(otherSymbols);
                            str1 = df.format(result2).replace(".", "").substring(0, 6);

                            if (temp1[1].length() < 6) {
                                this.cursorPosition = 10 + temp1[1].length() + 1;
                            } else {
                                this.cursorPosition = 16;
                            }

                            minutesString = String.format(Locale.ENGLISH, "%s:%02d.%s", wholeMinutes, temp2, str1);
                        }
                    }
                    longitudeString = degreesString + ":" + minutesString;
                }

                int result1 = longitudeString.indexOf(":");
                // May in minutes or seconds format
                if (result1 > 0) {
                    // Validate seconds format and restore the original format
                    if (formatMode == 2) {
                        temp = longitudeString.split(":");
                        if (temp.length == 3) {
                            boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                            flag = longitudeString.startsWith("-");
                            flag = flag ? !flag1 : flag1;
                            if (flag == true) {
                                result.append(longitudeString);
                                result.append("E");
                            } else {
                                result.append(longitudeString);
                                result.append("N");
                            }
                        } else {
                            result.append(oldString);
                        }
                    }

                    // Restore the original format
                    else {
                        result.append(oldString);
                    }
                }

                // May in decimals format
                else {
                    // Restore to decimals format
                    if (formatMode == 0) {
                        boolean flag1 = ((oldString.indexOf("-") < 0)) ? true : false;
                        flag = longitudeString.startsWith("-");
                        flag = flag ? !flag1 : flag1;
                        if (flag == true) {
                            result.append(longitudeString);
                            result.append("E");
                        } else {
                            result.append(longitudeString);
                            result.append("N");
                        }
                    }

                    // Restore to the original format
                    else {
                        result.append(oldString);
                    }
                }
            }

            else {
                // Overwrite branch, insertion: the degrees are padded to three digits and the
                // minutes and seconds to two before digits are addressed by position.
                if (newString.length() >= oldString.length()) {
                    if (newString.indexOf(placeholder) == 0) {
                        result.append(placeholder);
                    } else {
                        String oldString1 = oldString;
                        if ((oldString.indexOf("E") > 0) || (oldString.indexOf("W") > 0)) {
                            oldString1 = oldString.substring(0, oldString.length() - 1);
                        }

                        if (lastKeyCode != '-') {
                            String[] temp1 = oldString1.split(":");
                            if (temp1.length == 3) {
                                if (temp1[0].length() == 2) {
                                    temp1[0] = "0" + temp1[0];
                                } else if (temp1[0].length() == 1) {
                                    temp1[0] = "00" + temp1[0];
                                } else if (temp1[0].length() == 0) {
                                    temp1[0] = "000";
                                }

                                if (temp1[1].length() == 1) {
                                    temp1[1] = "0" + temp1[1];
                                } else if (temp1[1].length() == 0) {
                                    temp1[1] = "00";
                                }

                                if (temp1[2].length() == 1) {
                                    temp1[2] = "0" + temp1[2];
                                } else if (temp1[2].length() == 0) {
                                    temp1[2] = "00";
                                }

                                StringBuffer degrees = new StringBuffer();
                                StringBuffer minutes = new StringBuffer();
                                StringBuffer seconds = new StringBuffer();

                                // First degree digit: a 0 is written; a 1 is kept only while the
                                // second digit is below 8, and otherwise the value becomes 180:00
                                // with zeroSuffix seconds; digits above 1 write 0.
                                if (cursorPosition == 0) {
                                    char newChar = mapDigit(lastKeyCode);
                                    if (newChar == '0') {
                                        degrees.append(newChar);
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    } else if (newChar == '1') {
                                        degrees.append(newChar);

                                        if (temp1[0].charAt(1) < '8') {
                                            degrees.append(temp1[0].charAt(1));
                                            degrees.append(temp1[0].charAt(2));
                                            minutes.append(temp1[1]);
                                            seconds.append(temp1[2]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append("00");
                                            seconds.append(zeroSuffix);
                                        }
                                    } else {
                                        degrees.append('0');
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    }
                                } else if (cursorPosition == 1) {
                                    // Second degree digit after a leading 1: a digit below 8 is
                                    // written, and 8 or 9 turn the value into "180:00:00.000000".
                                    char ch = temp1[0].charAt(0);
                                    if (ch == '0') {
                                        degrees.append(ch);
                                        degrees.append(mapDigit(lastKeyCode));
                                        degrees.append(temp1[0].charAt(2));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    } else if (ch == '1') {
                                        degrees.append(ch);

                                        ch = mapDigit(lastKeyCode);
                                        // 从1-17
                                        if (ch < '8') {
                                            degrees.append(ch);
                                            degrees.append(temp1[0].charAt(2));
                                            minutes.append(temp1[1]);
                                            seconds.append(temp1[2]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append("00");
                                            seconds.append(zeroSuffix);
                                        }
                                    }
                                } else if (cursorPosition == 2) {
                                    // Third degree digit: written after 0, or after 1 followed by
                                    // a digit below 8; from 18x the value becomes 180 with zero
                                    // minutes and seconds.
                                    char ch = temp1[0].charAt(0);
                                    if (ch == '0') {
                                        degrees.append(ch);
                                        degrees.append(temp1[0].charAt(1));
                                        degrees.append(mapDigit(lastKeyCode));
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2]);
                                    } else if (ch == '1') {
                                        degrees.append(ch);

                                        ch = temp1[0].charAt(1);
                                        if (ch < '8') {
                                            degrees.append(ch);
                                            degrees.append(mapDigit(lastKeyCode));
                                            minutes.append(temp1[1]);
                                            seconds.append(temp1[2]);
                                        } else {
                                            degrees.append('8');
                                            degrees.append('0');
                                            minutes.append("00");
                                            seconds.append(zeroSuffix);
                                        }
                                    }
                                } else if (cursorPosition == 3 || cursorPosition == 6 || cursorPosition == 9) {
                                    // Positions 3, 6 and 9 are ':', ':' and '.', so the text is
                                    // kept.
                                    degrees.append(temp1[0]);
                                    minutes.append(temp1[1]);
                                    seconds.append(temp1[2]);
                                } else if (cursorPosition == 4) {
                                    // Minutes at 4 and 5 and whole seconds at 7 and 8 are written
                                    // only while the degrees are below 180; at 180 they become
                                    // zero. Example: 3 typed at 5 in "120:10:00.000000E" gives
                                    // "120:13:00.000000E".
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(mapTensDigit(lastKeyCode));
                                        minutes.append(temp1[1].charAt(1));
                                        seconds.append(temp1[2]);
                                    } else {
                                        degrees.append("180");
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    }
                                } else if (cursorPosition == 5) {
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(temp1[1].charAt(0));
                                        minutes.append(mapDigit(lastKeyCode));
                                        seconds.append(temp1[2]);
                                    } else {
                                        degrees.append("180");
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    }
                                } else if (cursorPosition == 7) {
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(temp1[1]);
                                        seconds.append(mapTensDigit(lastKeyCode));
                                        seconds.append(temp1[2].charAt(1));
                                        String[] temp2 = temp1[2].split("\\.");
                                        if (temp2.length > 1) {
                                            seconds.append("." + temp2[1]);
                                        }

                                    } else {
                                        degrees.append("180");
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    }
                                } else if (cursorPosition == 8) {
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(temp1[1]);
                                        seconds.append(temp1[2].charAt(0));
                                        seconds.append(mapDigit(lastKeyCode));
                                        String[] temp2 = temp1[2].split("\\.");
                                        if (temp2.length > 1) {
                                            seconds.append("." + temp2[1]);
                                        }

                                    } else {
                                        degrees.append("180");
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    }
                                } else if (cursorPosition >= 10) {
                                    // Fraction digits from position 10 are written into the old
                                    // text and the seconds printed again with six decimals, unless
                                    // the degrees are 180.
                                    double tempValue = Double.parseDouble(temp1[0]);
                                    if (tempValue < 180.0) {
                                        degrees.append(temp1[0]);
                                        minutes.append(temp1[1]);
                                        StringBuilder newBuilder = new StringBuilder(oldString1);
                                        // The cursor is clamped first to the template's last
                                        // position, then to the old text's last character, before
                                        // the digit is written.
                                        int tempCursorPosition = cursorPosition < placeholder.length() ? cursorPosition : placeholder.length() - 1;
                                        char newChar = mapDigit(lastKeyCode);
                                        if (tempCursorPosition >= newBuilder.length()) {
                                            tempCursorPosition = newBuilder.length() - 1;
                                        }

                                        newBuilder.setCharAt(tempCursorPosition, newChar);
                                        String[] temp2 = newBuilder.toString().split(":");

                                        double secondValue = Double.parseDouble(temp2[2]);
                                        if ((int) secondValue < 10) {
                                            seconds.append(String.format(Locale.ENGLISH, "0%.6f", secondValue));
                                        } else {
                                            seconds.append(String.format(Locale.ENGLISH, "%.6f", secondValue));
                                        }
                                    } else {
                                        degrees.append("180");
                                        minutes.append("00");
                                        seconds.append(zeroSuffix);
                                    }
                                }
                                // The three fields are joined with ':'; the hemisphere letter is
                                // added by the final step.
                                result.append(String.format(Locale.ENGLISH, "%s:%s:%s", degrees, minutes, seconds));
                            } else {
                                result.append(placeholder);
                            }
                        } else {
                            result.append(oldString1);
                        }
                    }
                } else {
                    Log.d(TAG, "newString: " + newString + "   oldString: " + oldString);

                    // Deletion past the first character writes a zero over the deleted digit; ':',
                    // '.', E and W cannot be deleted this way, and at cursor 0 or 1 a zero goes
                    // back in front.
                    boolean isEligibleDelete = (cursorPosition > 1) ? true : false;
                    if (isEligibleDelete) {
                        char ch = oldString.charAt(cursorPosition - 1);
                        if (ch != ':' && ch != '.' && ch != 'E' && ch != 'W') {
                            StringBuilder newBuilder = new StringBuilder(oldString);
                            newBuilder.setCharAt(cursorPosition - 1, '0');

                            result.append(newBuilder.toString());
                        } else {
                            result.append(oldString);
                        }
                    } else {
                        result.append("0" + newString);
                    }
                }
            }

            // Add sign
            if (result.indexOf("E") <= -1 && result.indexOf("W") <= -1) {
                // Supplies E or W from isPositive whenever the result has neither letter, which is
                // the case after each overwrite insertion in this formatter.
                if (isPositive) {
                    result.append("E");
                } else {
                    result.append("W");
                }
            }

            return result.toString();
        }
    }

    /**
     * Writes the value with a chosen number of decimals, without coordinate formatting or a
     * hemisphere suffix; the text is kept as written because programmaticChange is set.
     */
    public void setValueWithDecimals(double value, int decimals) {
        StringBuilder sb = new StringBuilder();
        if(decimals < 12){// Fewer than 12 decimals: use String.format
            // Example: decimals 3 builds "%.3f", so 2.5 is written as "2.500".
            String format = String.format(Locale.ENGLISH, "%%.%df", decimals);// %% is an escaped %
            sb.append(String.format(Locale.ENGLISH, format, value));
        }else{// 12 or more decimals: use BigDecimal
            // new BigDecimal(double) holds the exact binary value of the double, and HALF_UP
            // rounding then sets the scale: 0.1 with 12 decimals gives "0.100000000000".
            BigDecimal source = new BigDecimal(value);
            BigDecimal target = source.setScale(decimals <= 0 ? 4 : decimals, BigDecimal.ROUND_HALF_UP);
            sb.append(target);
        }
        // Set before setText, as in setValue, so the watcher does not reformat the number.
        programmaticChange = true;
        setText(sb.toString());
    }

    /**
     * Reads an integer only for type 6. Any other type, or text that Integer.parseInt rejects
     * (empty, or beyond the int range), gives 0.
     */
    public int getIntValue() {
        int value = 0;
        if (coordinateType == 6) {
            try {
                if (getText() != null) {
                    value = Integer.parseInt(getText().toString());
                }
            }

            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        return value;
    }
}
