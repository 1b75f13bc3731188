/*
 * Keeps the whole text underlined: every setText and every text change replaces the content with a
 * copy carrying one UnderlineSpan over its full length. The m_modifyingText flag stops the
 * re-entrant setText and TextWatcher calls that this replacement itself triggers.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {
    private boolean m_modifyingText = false;

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnderlineTextView(Context context) {
        super(context);
        init();
    }

    private void init() {

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (m_modifyingText) return;
                underlineText();
            }
        });

        // Underlines any text already present when the view is created.
        underlineText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        underlineText();
    }

    private void underlineText() {
        if (m_modifyingText) return;
        m_modifyingText = true;

        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        // super.setText(CharSequence) leads back to the overridden setText(CharSequence,
        // BufferType) and fires the TextWatcher, so the flag must be set before this call.
        super.setText(content);

        m_modifyingText = false;
    }
}
