/*
 * Stand-in for redmadrobot input-mask's com.redmadrobot.inputmask.MaskedTextChangedListener
 * (library not served by any reachable registry). Written from this project's callers; the mask
 * engine is a small one of its own.
 */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * TextWatcher that rewrites an EditText's text through a mask such as
 * "+7 ([000]) [000]-[00]-[00]".
 * <p>
 * Mask syntax: characters outside square brackets are literals that are written into the text;
 * inside brackets every character is one slot: 0 = required digit, 9 = optional digit,
 * A = required letter, a = optional letter, _ = required letter or digit, - = optional letter or
 * digit. The extracted value is the characters that went into slots; the mask is filled when every
 * required slot got one.
 * <p>
 * When text is added, literals standing right after the last typed character are written at once
 * (typing "9" gives "+7 (9", typing the third digit gives "+7 (999) "). When text is removed they
 * are not, so a literal can be erased with backspace.
 */
public class MaskedTextChangedListener implements TextWatcher {

    /** Kotlin-style companion, so Java callers write MaskedTextChangedListener.Companion.installOn(..). */
    public static final Companion Companion = new Companion();

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Builds a listener, adds it to the field as a TextWatcher and returns it.
         */
        public MaskedTextChangedListener installOn(EditText editText, String primaryFormat,
                                                   List<String> affineFormats,
                                                   AffinityCalculationStrategy affinityCalculationStrategy,
                                                   ValueListener valueListener) {
            MaskedTextChangedListener listener = new MaskedTextChangedListener(primaryFormat,
                    affineFormats, affinityCalculationStrategy, valueListener, editText);
            editText.addTextChangedListener(listener);
            return listener;
        }
    }

    private final Mask primaryMask;
    private final List<Mask> affineMasks = new ArrayList<>();
    private final AffinityCalculationStrategy strategy;
    private final ValueListener valueListener;
    private final EditText field;

    private boolean selfChange;
    private boolean autocomplete;
    private int caretPosition;

    public MaskedTextChangedListener(String primaryFormat, List<String> affineFormats,
                                     AffinityCalculationStrategy affinityCalculationStrategy,
                                     ValueListener valueListener, EditText field) {
        this.primaryMask = new Mask(primaryFormat);
        if (affineFormats != null) {
            for (String format : affineFormats) {
                affineMasks.add(new Mask(format));
            }
        }
        this.strategy = affinityCalculationStrategy == null
                ? AffinityCalculationStrategy.WHOLE_STRING : affinityCalculationStrategy;
        this.valueListener = valueListener;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChange) {
            return;
        }
        autocomplete = count > 0;
        caretPosition = start + count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (selfChange) {
            return;
        }
        String text = editable.toString();
        Mask mask = pickMask(text);
        Result result = mask.apply(text, Math.min(caretPosition, text.length()), autocomplete);

        if (!result.formatted.equals(text)) {
            selfChange = true;
            try {
                editable.replace(0, editable.length(), result.formatted);
            } finally {
                selfChange = false;
            }
        }
        if (field != null && field.getText() != null) {
            int caret = Math.max(0, Math.min(result.caret, field.getText().length()));
            if (field.getSelectionStart() != caret || field.getSelectionEnd() != caret) {
                field.setSelection(caret);
            }
        }
        if (valueListener != null) {
            valueListener.onTextChanged(result.filled, result.extracted);
        }
    }

    /** The primary mask, unless an affine format fits the text strictly better. */
    private Mask pickMask(String text) {
        Mask best = primaryMask;
        int bestAffinity = primaryMask.affinity(text, strategy);
        for (Mask mask : affineMasks) {
            int affinity = mask.affinity(text, strategy);
            if (affinity > bestAffinity) {
                best = mask;
                bestAffinity = affinity;
            }
        }
        return best;
    }

    static final class Result {
        final String formatted;
        final String extracted;
        final boolean filled;
        final int caret;
        /** Typed characters that were neither written nor matched by a literal. */
        final int dropped;
        /** Typed characters taken into slots or matched by literals. */
        final int taken;

        Result(String formatted, String extracted, boolean filled, int caret, int dropped, int taken) {
            this.formatted = formatted;
            this.extracted = extracted;
            this.filled = filled;
            this.caret = caret;
            this.dropped = dropped;
            this.taken = taken;
        }
    }

    static final class Mask {

        /** A literal (slot == 0) or one slot. */
        private static final class Token {
            final char literal;
            final char slot;

            Token(char literal, char slot) {
                this.literal = literal;
                this.slot = slot;
            }

            boolean isSlot() {
                return slot != 0;
            }

            boolean isRequired() {
                return slot == '0' || slot == 'A' || slot == '_';
            }

            boolean accepts(char c) {
                switch (slot) {
                    case '0':
                    case '9':
                        return Character.isDigit(c);
                    case 'A':
                    case 'a':
                        return Character.isLetter(c);
                    case '_':
                    case '-':
                        return Character.isLetterOrDigit(c);
                    default:
                        return false;
                }
            }
        }

        private final List<Token> tokens = new ArrayList<>();

        Mask(String format) {
            boolean inSlots = false;
            if (format == null) {
                return;
            }
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == '[' && !inSlots) {
                    inSlots = true;
                } else if (c == ']' && inSlots) {
                    inSlots = false;
                } else if (inSlots) {
                    tokens.add(new Token((char) 0, c));
                } else {
                    tokens.add(new Token(c, (char) 0));
                }
            }
        }

        Result apply(String text, int caret, boolean autocomplete) {
            StringBuilder out = new StringBuilder();
            StringBuilder extracted = new StringBuilder();
            int in = 0;
            int caretOut = -1;
            int dropped = 0;
            int taken = 0;
            boolean filled = true;
            int t = 0;

            for (; t < tokens.size(); t++) {
                Token token = tokens.get(t);
                if (caretOut < 0 && in >= caret) {
                    caretOut = out.length();
                }
                if (in >= text.length()) {
                    break;
                }
                if (!token.isSlot()) {
                    // a literal consumes the typed character only when it is that same character
                    if (text.charAt(in) == token.literal) {
                        in++;
                        taken++;
                    }
                    out.append(token.literal);
                    continue;
                }
                if (token.isRequired()) {
                    // characters the slot cannot take are thrown away until one fits
                    while (in < text.length() && !token.accepts(text.charAt(in))) {
                        in++;
                        dropped++;
                    }
                    if (in >= text.length()) {
                        filled = false;
                        break;
                    }
                } else if (!token.accepts(text.charAt(in))) {
                    // an optional slot that does not fit is skipped
                    continue;
                }
                out.append(text.charAt(in));
                extracted.append(text.charAt(in));
                in++;
                taken++;
            }

            // remaining required slots mean the mask is not filled
            for (int r = t; r < tokens.size(); r++) {
                if (tokens.get(r).isSlot() && tokens.get(r).isRequired()) {
                    filled = false;
                    break;
                }
            }

            if (in < text.length()) {
                // text longer than the mask
                dropped += text.length() - in;
            }

            boolean caretAtEnd = caret >= text.length();
            if (autocomplete && text.length() > 0 && t < tokens.size()) {
                // write the literals that follow, up to the next slot
                while (t < tokens.size() && !tokens.get(t).isSlot()) {
                    out.append(tokens.get(t).literal);
                    t++;
                }
            }
            if (caretOut < 0 || caretAtEnd) {
                caretOut = out.length();
            }
            return new Result(out.toString(), extracted.toString(), filled, caretOut, dropped, taken);
        }

        int affinity(String text, AffinityCalculationStrategy strategy) {
            Result result = apply(text, text.length(), true);
            if (strategy == AffinityCalculationStrategy.PREFIX) {
                int n = Math.min(text.length(), result.formatted.length());
                int i = 0;
                while (i < n && text.charAt(i) == result.formatted.charAt(i)) {
                    i++;
                }
                return i;
            }
            return result.taken - result.dropped;
        }
    }
}
