/*
 * Chat message kinds; the constant names are lowercase and used as written.
 */
package carsharing.anytime.presentation.chat

enum class MessageType {
    ping,
    pong,
    start,
    greeting
}
