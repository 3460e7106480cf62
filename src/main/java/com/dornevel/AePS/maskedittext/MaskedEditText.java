/*
 * Reformats the text after every edit. applyMask strips out the mask's own characters and lays the
 * rest over the mask, and afterTextChanged writes the result back only when it differs. An empty
 * mask turns formatting off.
 */
package com.dornevel.AePS.maskedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dornevel.R;

/**
 * An EditText that writes what is typed through its mask (attribute mask, e.g. "####-####-####"):
 * each '#' takes one typed character, any other mask character is inserted as it is reached.
 */
public class MaskedEditText extends EditText {
    String mask = "";
    /**
     * Set while this class replaces the text, because the replace fires afterTextChanged again;
     * the guard stops that nested call.
     */
    boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        if (a.getString(R.styleable.MaskedEditText_mask) != null) {
            mask = a.getString(R.styleable.MaskedEditText_mask);
        }
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask.length() == 0) {
                    return;
                }
                String masked = applyMask(s.toString());
                // Unchanged text is skipped, which avoids a needless replace and its nested
                // callback.
                if (!masked.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                }
            }
        });
    }

    String applyMask(String text) {
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Any character that occurs in the mask, whether '#' or a separator, is dropped, so
            // separators already in the text are not taken as input.
            if (mask.indexOf(c) < 0) {
                typed.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        // Stops when the typed characters run out, so a separator appears only once a character
        // follows it, and characters beyond the last '#' are dropped. With "####-####": "12345"
        // gives "1234-5", "1234" stays "1234", and "123456789" gives "1234-5678".
        for (int i = 0; i < mask.length() && next < typed.length(); i++) {
            out.append(mask.charAt(i) == '#' ? typed.charAt(next++) : mask.charAt(i));
        }
        return out.toString();
    }
}
