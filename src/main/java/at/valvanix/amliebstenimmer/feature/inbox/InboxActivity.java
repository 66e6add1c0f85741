/*
 * Shows the logged-in user's inbox. onCreate binds the list and its empty text, then asks the
 * customer portal for the notification history. The callback moves to the UI thread before
 * showHistory fills the list, because views may only be touched there. showHistory sets the empty
 * text, the row adapter and the tap handler in one go, and all three read the same history list.
 */
package at.valvanix.amliebstenimmer.feature.inbox;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.startup.StartupActivity;

import com.melvitra.customerportal.Content;
import com.melvitra.customerportal.CustomerPortalBuilder;
import com.melvitra.customerportal.IntentBuilder;
import com.melvitra.support.application.CoreActivity;

import java.util.List;

/**
 * The push messages sent to the logged-in user, one row each (title and text). A tap on a message
 * with an interaction opens it the way a tap on its notification does.
 */
public class InboxActivity extends CoreActivity {

    private ListView messageList;
    private TextView emptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        messageList = findViewById(R.id.inbox_list);
        emptyText = findViewById(R.id.inbox_empty);
        // The history arrives on a background thread, or at once when no user is logged in.
        CustomerPortalBuilder.get().content().getNotificationHistory(
                (history, error) -> runOnUiThread(() -> showHistory(history, error)));
    }

    private void showHistory(List<Content.History> history, @Nullable Pair<Integer, String> error) {
        // The empty text is chosen before it is attached. An empty list then shows the failure
        // text when the request failed, and the plain empty message otherwise.
        emptyText.setText(error != null ? R.string.inbox_failed : R.string.inbox_empty);
        messageList.setEmptyView(emptyText);
        messageList.setAdapter(new ArrayAdapter<Content.History>(this, android.R.layout.simple_list_item_2, android.R.id.text1, history) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The super call inflates or reuses the two-line row and writes the item's
                // toString into text1. Both lines are then overwritten with the message's title
                // and text.
                final View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).title());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).text());
                return row;
            }
        });
        messageList.setOnItemClickListener((parent, view, position, id) -> {
            final Content.History message = history.get(position);
            // A message without interactions has nothing to open, so a tap on it does nothing.
            if (!message.interactions().isEmpty()) {
                startActivity(new IntentBuilder().fromHistory(this, message, StartupActivity.class));
            }
        });
    }
}
