// Stand-in for material-dialogs 0.9's list dialog (served only with the unserved support
// libraries), on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialDialog extends AlertDialog {
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private MaterialDialog(Builder builder) {
        super(builder.context);
        ListView list = new ListView(builder.context);
        list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_1, builder.items));
        // Each tap dismisses the dialog; the library does so only while autoDismiss is on, which
        // is its default. With no itemsCallback set, a tap throws here, whereas the library skips
        // a null callback.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            builder.callback.onSelection(this, view, position, builder.items.get(position));
        });
        setView(list);
    }

    public static class Builder {
        private final Context context;
        private final List<CharSequence> items = new ArrayList<>();
        private ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(Collection<?> collection) {
            for (Object item : collection) items.add(item.toString());
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
