/*
 * Sends clicks from the chat screen to one of two actions on the given ChatActivity; the action is
 * fixed at construction by the mode number.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.ChatActivity;

public final class ChatClickListener implements View.OnClickListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ ChatActivity activity;

    public /* synthetic */ ChatClickListener(ChatActivity chatActivity, int i) {
        this.mode = i;
        this.activity = chatActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatActivity chatActivity = this.activity;
        // Mode 0 closes the screen with finish(); any other value, not only 1, sends the message,
        // so an unexpected mode sends instead of closing.
        switch (mode) {
            case 0: {
                int i = ChatActivity.INITIAL_STATE;
                chatActivity.finish();
                return;
            }
            default: {
                int i = ChatActivity.INITIAL_STATE;
                chatActivity.sendMessage();
                return;
            }
        }
    }
}
