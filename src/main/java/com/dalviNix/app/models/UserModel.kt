/*
 * Holds the user's profile, saved zip codes, alerts and login in one process-wide instance,
 * reached through the companion's lazy `instance` backed by a nested holder object. When
 * `currentPosition` is unset, reading it falls back to a default taken from the saved zip codes,
 * and that fallback is also stored in `currentPosition`. Observers register on the shared
 * instance, and `notifyObservers` hands each of them that instance.
 */
package com.dalviNix.app.models

import com.dalviNix.app.extensions.append
import java.util.concurrent.CopyOnWriteArrayList

class UserModel private constructor() : UserModelObservables {

    var userId: String? = null
    /**
     * When unset, the getter calls `getDefaultZipCode`, which assigns through this property, so
     * the first read stores the fallback and later reads return it directly.
     */
    var currentPosition: ZipcodeItem? = null
        get() = if (field != null) {
            field
        } else {
            getDefaultZipCode()
        }

    var userZipCodes: ZipCode? = null
    var userAlerts: UserAlerts? = null
    var userLogin: String? = null
    var userPassword: String? = null

    // Registered and removed on the main thread while replies notify from network threads.
    private val observers = CopyOnWriteArrayList<RepositoryObserver>()

    private object Holder {
        val instance = UserModel()
    }

    override fun registerObserver(observer: RepositoryObserver) {
        if (!observers.contains(observer))
            observers.add(observer)
    }

    override fun removeObserver(observer: RepositoryObserver) {
        if (observers.contains(observer))
            observers.remove(observer)
    }

    override fun notifyObservers() {
        // Each observer receives the shared instance; the copy-on-write list lets this loop run
        // while other threads add or remove observers.
        observers.map {
            it.onUserDataChanged(instance)
        }
    }

    fun getCityName(): String {
        // With county "Kings" and state "New York" this gives "Kings County, New York".
        return currentPosition?.county + " County, " + currentPosition?.state
    }

    fun getDefaultZipCode(): ZipcodeItem? {
        // Priority is the explicit default location, then the first listed zip code, then a header
        // placeholder whose text fields are all "0"; each branch also stores its pick in
        // `currentPosition`.
        when {
            userZipCodes?.defaultLocation != null -> {
                currentPosition = userZipCodes?.defaultLocation
                return userZipCodes?.defaultLocation
            }
            !userZipCodes?.zipcode.isNullOrEmpty() -> {
                currentPosition = userZipCodes?.zipcode?.first()
                return userZipCodes?.zipcode?.first()
            }
            else -> {
                currentPosition = ZipcodeItem(
                    isHeader = true, zipcode = "0", stateabbr = "0", city = "0",
                    timezone = "0", latitude = "0", state = "0", longitude = "0", county = "0"
                )
                return currentPosition
            }
        }
    }

    fun getUserAlias(): String {
        // getDefaultZipCode overwrites currentPosition, so the chosen position is put back.
        val position = currentPosition
        val defaultZipCode = instance.getDefaultZipCode()
        currentPosition = position
        // The alias is `aamAlias` if set, else the first name plus a space and the uppercased
        // initial of the last name, so "ann" and "smith" give "ann S"; with neither,
        // `null.toString()` returns the text "null".
        return when {
            defaultZipCode?.aamAlias != null -> defaultZipCode.aamAlias.orEmpty()
            defaultZipCode?.firstname != null -> {
                val firstname = defaultZipCode.firstname.orEmpty()
                val lastname = defaultZipCode.lastname
                if (lastname != null) {
                    firstname.append(" " + lastname.first().uppercaseChar())
                } else {
                    firstname
                }
            }
            else -> null.toString()
        }
    }

    companion object {
        val instance: UserModel by lazy { Holder.instance }

        @JvmName("sharedInstance")
        fun getInstance() = instance
    }
}
