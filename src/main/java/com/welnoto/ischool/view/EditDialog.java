/*
 * Lays out a dialog in code inside a white vertical panel: a title, one text input, and a row with
 * cancel and ok buttons. Callers set the title and input type, attach an ok listener that reads
 * getText and dismisses the dialog when it should close, and may replace what cancel does.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * A dialog asking for one line of text; the buttons run their listeners and leave closing to them.
 */
public class EditDialog extends Dialog {
    private final TextView titleView;
    private final EditText editText;
    private final Button positive;
    private final Button negative;

    public EditDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        // 32 raw pixels, not dp, so the padding looks smaller on denser screens.
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(context);
        editText = new EditText(context);
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        negative.setText(R.string.cancel);
        positive = new Button(context);
        positive.setText(R.string.ok);
        // Zero width and weight 1 on both buttons split the row equally, cancel on the left and ok
        // on the right.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(editText);
        root.addView(buttons);
        setContentView(root);
        // By default cancel only dismisses; setOnNegativeListener replaces this, so a replacement
        // must dismiss itself for the dialog to close.
        negative.setOnClickListener(v -> dismiss());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public String getText() {
        // Leading and trailing spaces are removed, so input of only spaces comes back empty.
        return editText.getText().toString().trim();
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
