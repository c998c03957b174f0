package app.callbacks

/** One message of the trip chat with the driver (chats/{idBooking}/messages/{key}). */
data class ChatMessage(val senderId: String, val text: String, val timestamp: Long, val isRead: Boolean, val key: String)
