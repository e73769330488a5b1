/*
 * Contract for registering, removing and notifying observers of user data changes.
 */
package com.dalviNix.app.models

interface UserModelObservables {
    fun registerObserver(observer: RepositoryObserver)
    fun removeObserver(observer: RepositoryObserver)
    fun notifyObservers()
}
