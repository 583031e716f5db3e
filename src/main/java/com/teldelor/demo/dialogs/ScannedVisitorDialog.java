/*
 * Builds a dialog without a title from a Person's fields and reports the user's choice to a
 * subclass. The constructor lays out the whole view tree at once, so the dialog is ready to show
 * as soon as it is created. Only saveBadge is left to the subclass, and it runs on OK just before
 * the dialog closes.
 */
package com.teldelor.demo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;

/**
 * Shows a scanned person (name, position, company, location) and asks whether to keep the badge.
 * OK calls saveBadge and closes the dialog; Cancel only closes it. The views are built in code.
 */
public abstract class ScannedVisitorDialog extends Dialog {

    private static final int PADDING_DP = 16;

    public ScannedVisitorDialog(Context context, Person person) {
        super(context);
        setPerson(context, person);
    }

    /**
     * Called when the user confirms the scanned person.
     */
    protected abstract void saveBadge();

    private void setPerson(Context context, Person person) {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts dp to pixels with the screen density; at density 2.0 the 16 dp padding becomes
        // 32 px, and the cast drops any fraction.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // The text lines sit in their own padded column, so the button row below spans the full
        // width without that padding.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The name is styled only when a line was made; an empty title adds no view and returns
        // null.
        TextView name = addLine(context, content, person.title, 18);
        if (name != null) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextColor(ColorManager.getPrimaryTintColor());
        }
        // Each optional field gets its own line and is skipped when empty, so the dialog shrinks
        // to the details the person has.
        addLine(context, content, person.position, 14);
        addLine(context, content, person.companyname, 14);
        addLine(context, content, person.location, 14);

        EPDoubleButtonLayout buttons = new EPDoubleButtonLayout(context);
        buttons.setLButtonText(context.getString(R.string.cancel));
        buttons.setRButtonText(context.getString(R.string.ok));
        buttons.setOnClickListenerLButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.setOnClickListenerRButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is saved before the dialog closes, so saveBadge runs while the dialog
                // is still showing.
                saveBadge();
                dismiss();
            }
        });
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Empty text adds no line and returns null.
     */
    private TextView addLine(Context context, LinearLayout parent, String text, int textSizeSp) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView line = new TextView(context);
        line.setText(text);
        // Sizes are in sp, so they follow the user's font scale.
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        parent.addView(line, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return line;
    }
}
