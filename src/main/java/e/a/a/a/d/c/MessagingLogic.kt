/*
 * Keeps the services factory and context passed at construction.
 */
package e.a.a.a.d.c

import android.content.Context
import com.eltenix.analytics.internal.core.ServicesFactory

internal class MessagingLogic(val servicesFactory: ServicesFactory, val context: Context)
