/*
 * Holds an optional MessagingLogic, null until it is assigned.
 */
package e.a.a.a.d.c

internal class MessagingProxy {
    var messagingLogic: MessagingLogic? = null
}
