/*
 * Receives a callback carrying the updated UserModel when user data changes.
 */
package com.dalviNix.app.models

interface RepositoryObserver {
    fun onUserDataChanged(userData: UserModel)
}
