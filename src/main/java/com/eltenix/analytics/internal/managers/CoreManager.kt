/*
 * Finds or creates the project row for the configured application key and decides which stored
 * user is active for it, creating, renaming or switching users as needed. Each user call builds a
 * fresh UserResolver, which loads the project's users and picks the active one when it is
 * constructed. One of its define methods then chooses the user, and activateUser records that user
 * on the project. Changing the active user or renaming one invokes onSdkConfigUpdate with three
 * nulls through resetBackendIdentifiers. Projects are matched by applicationKey and users by the
 * _id column holding idKey.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import lib.analytics.sdk.core.storage.database.ColumnValue

class CoreManager(
    private val validAppKey: String,
    private val projectRepository: IRepository,
    private val userRepository: IRepository
) : ICoreService {
    /**
     * Invoked with three nulls by resetBackendIdentifiers; nothing happens while it is unset.
     */
    override var onSdkConfigUpdate: ((Long?, Long?, Long?) -> Unit)? = null

    override fun createOrActivateProject(): Project {
        projectRepository.getAll(Project.columnsTypes)
        // Looks the project up by applicationKey; when no row matches, a new Project with that key
        // is inserted and returned.
        val existingProject = projectRepository.get(
            EventParam("applicationKey", ColumnValue.StringValue(validAppKey))
        )

        return if (existingProject != null) {
            existingProject as Project
        } else {
            val newProject = Project(applicationKey = validAppKey)
            projectRepository.insert(newProject)
            newProject
        }
    }

    override fun createOrActivateUser(
        userId: String,
        project: Project,
        setByDefault: Boolean
    ): User {
        val resolver = UserResolver(userId, project, setByDefault)
        // Example: setByDefault is true and the active user is a default user with another id, so
        // assignUserId renames it; defineActiveUser then finds the ids equal and returns the same
        // object.
        val user = if (resolver.setByDefault) {
            if (resolver.activeUser.isDefaultUser && resolver.activeUser.userId != resolver.userId) {
                resolver.assignUserId()
                resolver.defineActiveUser()
            } else {
                resolver.defineActiveUser()
            }
        } else {
            resolver.defineActiveUser()
        }
        return resolver.activateUser(user, project)
    }

    override fun createOrActivateDefaultUser(userId: String, project: Project): User {
        val resolver = UserResolver(userId, project, true)
        val user = resolver.defineDefaultUser()
        return resolver.activateUser(user, project)
    }

    override fun replaceUserId(
        user: User,
        userId: String
    ): User {
        // Keeps the old id in previousUserId and clears the default flag before writing the row
        // matched by _id; unlike assignUserId, no reset callback is invoked here.
        user.previousUserId = user.userId
        user.userId = userId
        user.isDefaultUser = false

        userRepository.update(
            listOf(EventParam(name = "_id", value = ColumnValue.LongValue(user.idKey))),
            user
        )

        return user
    }

    override fun resetBackendIdentifiers() {
        onSdkConfigUpdate?.invoke(null, null, null)
    }

    /**
     * Constructing a resolver can insert a user: when the project has no active user id, or the id
     * matches none of the project's users, createNewUser runs during init.
     */
    private inner class UserResolver(
        val userId: String,
        val project: Project,
        val setByDefault: Boolean
    ) : ICoreHelper {
        internal val users: List<User>
        internal val activeUser: User

        init {
            // Only users whose projectId equals the project's idKey are considered.
            users = (userRepository.getAll(User.columnsTypes) as List<User>)
                .filter { it.projectId == project.idKey }
            val activeId = project.activeUserId
            activeUser =
                users.find { activeId != null && it.idKey == activeId } ?: createNewUser()
        }

        override fun defineActiveUser(): User = if (setByDefault) {
            if (activeUser.isDefaultUser && activeUser.userId != userId) {
                assignUserId()
            } else {
                activeUser
            }
        } else {
            chooseUser()
        }

        /**
         * Keeps an active default user; otherwise the matching rules in chooseUser decide.
         */
        override fun defineDefaultUser(): User = if (activeUser.isDefaultUser) {
            activeUser
        } else {
            chooseUser()
        }

        override fun activateUser(
            currentUser: User,
            project: Project
        ): User {
            val activeId = project.activeUserId
            val currentId = currentUser.idKey
            // Only a change of active user resets backend identifiers and rewrites the project
            // row; activating the same user again writes nothing.
            if (activeId == null || activeId != currentId) {
                resetBackendIdentifiers()
                project.activeUserId = currentUser.idKey
                projectRepository.update(
                    listOf(
                        EventParam("applicationKey", ColumnValue.StringValue(project.applicationKey))
                    ),
                    project
                )
            }
            return currentUser
        }

        private fun chooseUser(): User {
            // With userCounting, an existing user with the requested id is reused, a default
            // active user is renamed, and a non-default active user with another id leads to a new
            // row. Without it, the active user is renamed to the requested id when they differ.
            return if (project.configuration.userCounting) {
                users.find { it.userId == userId } ?: run {
                    if (activeUser.isDefaultUser) {
                        assignUserId()
                    } else {
                        if (activeUser.userId != userId) {
                            // Returns from chooseUser directly, skipping the activeUser result
                            // below.
                            return createNewUser()
                        }
                        activeUser
                    }
                }
            } else {
                if (activeUser.userId != userId) {
                    assignUserId()
                }
                activeUser
            }
        }

        private fun createNewUser(): User {
            // The new user is a default user only when the resolver was built with setByDefault
            // true.
            val user = User(projectId = project.idKey, userId = userId,
                isDefaultUser = setByDefault)
            userRepository.insert(user)
            return user
        }

        fun assignUserId(): User {
            // Mutates the shared activeUser object in place, so later reads of activeUser in this
            // resolver see the new id.
            activeUser.previousUserId = activeUser.userId
            activeUser.userId = userId
            activeUser.isDefaultUser = setByDefault

            userRepository.update(
                listOf(EventParam(name = "_id", value = ColumnValue.LongValue(activeUser.idKey))),
                activeUser
            )
            resetBackendIdentifiers()
            return activeUser
        }
    }

    /**
     * Returns the users of every project, unfiltered.
     */
    fun getAllUsers(): List<User> = userRepository.getAll(User.columnsTypes) as List<User>
}
