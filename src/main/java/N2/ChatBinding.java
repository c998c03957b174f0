/*
 * Holds the chat screen's views in public, mutable fields that start null and are set from
 * outside, with no inflate or bind factory. Two getter pairs return the same view: getInput and
 * getEtMensaje, and getTypingIndicator and getTypingContainer. The last four getters search under
 * root on every call instead of caching.
 */
package N2;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.evbevel.auty.R;

/**
 * View binding of res/layout/activity_chat.xml. ChatActivity inflates the layout itself, checks
 * each view and fills these fields; the other names its callbacks use are read through getters.
 */
public final class ChatBinding {
    public ConstraintLayout root;
    public LinearLayout offlineBar;
    public ImageView backButton;
    public FloatingActionButton sendButton;
    public EditText messageInput;
    public LinearLayout contentLayout;
    public LinearLayout headerLayout;
    public LinearLayout inputLayout;
    public LinearLayout chipsContainer;
    public RecyclerView messageList;
    public TextView titleText;
    public TextView statusText;

    /**
     * The argument is ignored and no field is set, so getRoot returns null and the lookup getters
     * throw NullPointerException until root is assigned.
     */
    public ChatBinding(int unused) {
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public LinearLayout getContainer() {
        return contentLayout;
    }

    public RecyclerView getRecyclerView() {
        return messageList;
    }

    public EditText getInput() {
        return messageInput;
    }

    public EditText getEtMensaje() {
        return messageInput;
    }

    /**
     * Looked up on each call, so it returns null whenever no view with this id exists under root.
     */
    public View getEmptyState() {
        return root.findViewById(R.id.emptyState);
    }

    public View getTypingIndicator() {
        return root.findViewById(R.id.typingIndicator);
    }

    public View getTypingContainer() {
        return root.findViewById(R.id.typingIndicator);
    }

    public TextView getTypingText() {
        return root.findViewById(R.id.typingText);
    }
}
