/*
 * Moves existing stored data over for the active project during StateManager setup.
 */
package com.eltenix.analytics.internal.migrator

import com.eltenix.analytics.internal.domain.Project

interface IMigration {
    fun migrateData(activeProject: Project)
}
