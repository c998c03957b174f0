/*
 * Tests the Autyco sheet that the home map opens. Each test resets Firebase state and signs a
 * client in first. One test sends a suggestion and then a typed question, checking the typing
 * indicator, the answers and the history; the other signs out after opening and checks that
 * nothing is added.
 */
package com.evbevel.auty.chatbot

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.fragments.ChatbotBottomSheet
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatbotTest {
    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.signIn()
    }

    /** Home → Autyco: the sheet that the home screen opens. */
    private fun openChatbot(): ChatbotBottomSheet {
        // The sheet is found by the tag "chatbot" after the button click and one idle.
        val mapa = TestApp.start(MapaActivity::class.java)
        mapa.findViewById<View>(R.id.btnChatbot).performClick()
        TestApp.idle()
        return mapa.supportFragmentManager.findFragmentByTag("chatbot") as ChatbotBottomSheet
    }

    /**
     * Unlike TestApp.visibleTexts, this keeps blank texts, but it still skips hidden subtrees.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A suggestion and a typed question go to chatbotAutypp with the history so far; each answer shows. */
    @Test
    fun questionsGetAnswersWithTheHistory() {
        val sheet = openChatbot()
        val view = sheet.requireView()
        assertTrue(texts(view).any { it.startsWith("Hola ") })
        assertTrue("Que metodos de pago aceptan?" in texts(view))
        view.findViewById<View>(R.id.opt4).performClick()
        // The typing indicator shows at once and hides after 500 ms of the looper's clock, when
        // the answer has appeared.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.typingLayout).visibility)
        TestApp.idle(500)
        assertEquals(View.GONE, view.findViewById<View>(R.id.typingLayout).visibility)
        assertTrue(texts(view).any { it.startsWith("Puedes pagar en efectivo") })

        // Calling onEditorAction with IME_ACTION_SEND takes the same path as the keyboard's send
        // key.
        view.findViewById<EditText>(R.id.messageInput).apply { setText("Como pido una grua?") }.onEditorAction(EditorInfo.IME_ACTION_SEND)
        TestApp.idle()
        val shown = texts(view.findViewById(R.id.messagesView))
        assertTrue(shown.toString(), "Como pido una grua?" in shown && shown.any { it.startsWith("Para pedir una grua") })
        // Two exchanges leave four history entries in turn; the third holds the typed question
        // itself.
        assertEquals(listOf("user", "assistant", "user", "assistant"), sheet.history.map { it["role"] })
        assertEquals("Como pido una grua?", sheet.history[2]["content"])
    }

    /** A signed-out user is told to sign in; nothing is shown or sent. */
    @Test
    fun signedOutQuestionIsNotSent() {
        val sheet = openChatbot()
        // Signing out after the sheet opens means the sheet was built for a signed-in user, and
        // only the send meets a signed-out one.
        FirebaseAuth.getInstance().signOut()
        val view = sheet.requireView()
        view.findViewById<EditText>(R.id.messageInput).setText("Hola")
        view.findViewById<View>(R.id.sendButton).performClick()
        TestApp.idle()
        assertEquals("Inicia sesion para usar Autyco", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sheet.history.size)
        // An item count of one means the send added no row to the message list.
        assertEquals(1, (view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesView)).adapter!!.itemCount)
    }
}
