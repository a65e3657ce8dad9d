/*
 * Holds an optional people service, null until it is assigned.
 */
package e.a.a.a.d.e

import com.eltenix.analytics.internal.services.IPeopleService

internal class PeopleLogic {
    var peopleService: IPeopleService? = null
}
