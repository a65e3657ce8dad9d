/*
 * Holds an optional anti-cheat service, null until it is assigned.
 */
package e.a.a.a.d.b

import com.eltenix.analytics.internal.services.IAntiCheatService

internal class AntiCheatLogic {
    var antiCheatService: IAntiCheatService? = null
}
