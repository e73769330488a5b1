/*
 * Talks to the weather backend over HTTP with OkHttp: a login POST, then GET calls for a user's
 * zip codes and alert count, all asynchronous, with results handed to onSuccess and onFailure
 * lambdas. The public instance methods chain the private companion calls: login runs loginUser,
 * then getUserData, which runs getZipCodes and then the alert-count request. Each step fills
 * fields of the shared UserModel.instance. The base URL and endpoints are read once from Constants
 * when the companion initialises, while client, gson and generateProperties come from BaseNetwork.
 * Callbacks run on OkHttp's worker threads, not the caller's.
 */
package com.dalviNix.app.network

import com.google.gson.JsonSyntaxException
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.addEndpoint
import com.dalviNix.app.extensions.addProperties
import com.dalviNix.app.extensions.append
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.NetworkError
import com.dalviNix.app.models.UserAlerts
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.ZipCode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class Network: BaseNetwork() {

    companion object: BaseNetwork() {
        private var baseURL = "https://weather-api.example/api/MobileApp/"
        private val getZipcodes: String
        private val getAlertCount: String
        private val validateLogin: String

        /**
         * Property initialisers and init blocks run in declaration order, so this block replaces
         * the literal baseURL above before any request can be built.
         */
        init {
            baseURL = Constants.network.TRUEWX_BASE_URL
            getZipcodes = Constants.network.truewxEndpoints.GET_ZIPCODES
            getAlertCount = Constants.network.truewxEndpoints.GET_ALERT_COUNT
            validateLogin = Constants.network.truewxEndpoints.VALIDATE_LOGIN
        }

        private fun loginUser(email: String, password: String, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
            val properties = generateProperties(mapOf("email" to email, "password" to password))
            val mediaType = MediaType.parse("application/x-www-form-urlencoded")
            val body = RequestBody.create(mediaType, properties)
            val request = Request.Builder()
                .url("$baseURL$validateLogin")
                .post(body)
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    call?.cancel()

                    // A null exception reports nothing, so the caller hears from neither callback.
                    if (e != null) {
                        onFailure(e)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // The userid is written into this shared instance before onSuccess.
                    // getUserData later fills more fields of the same object.
                    val user = UserModel.instance
                    try {
                        var resp = response?.body()!!.string()

                        // Any body containing the text "error", even inside a value, is treated as
                        // a server error. It must then be a JSON object with a "message" string,
                        // which becomes a NetworkError.
                        if (resp.contains("error")) {
                            val jObject = JSONObject(resp)
                            onFailure(NetworkError(jObject.getString("message")))
                            return
                        }

                        // The server wraps nested JSON objects in quotes; unwrap them before
                        // parsing
                        resp = resp
                            .replace("\n", "")
                            .replace("\"{", "{")
                            .replace("}\",", "},")
                            .replace("}\"", "}")

                        // This drops the last two characters and closes with a single brace, so a
                        // body ending in }} ends in } afterwards. The result must parse as a JSON
                        // object with a top-level "userid" string.
                        resp = resp.substring(0, resp.length - 2).append("}")

                        val jObject = JSONObject(resp)
                        user.userId = jObject.getString("userid")
                        response?.body()?.close()
                    } catch (e: Exception) {
                        // A body that does not read as the patterns above fails the login.
                        onFailure(e)
                        return
                    }
                    // Outside the try, so an exception thrown by the success path is not also
                    // reported as a failed login.
                    onSuccess(user)
                }
            })
        }

        private fun getZipCodes(userID: String, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
            var endPoint = baseURL.addEndpoint(getZipcodes)
            val properties = generateProperties(mapOf("userid" to userID))
            endPoint = endPoint.addProperties(properties)
            val request = Request.Builder()
                .url(endPoint)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    call?.cancel()

                    if (e != null) {
                        onFailure(e)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    val data = response?.body()?.string()
                    val zipCodes: ZipCode
                    try {
                        // Any parse exception goes to onFailure and skips onSuccess, and the body
                        // is closed only on the success path.
                        zipCodes = gson.fromJson(data, ZipCode::class.java)
                    } catch (e: Exception) {
                        // A malformed or empty body fails the request.
                        onFailure(e)
                        return
                    }
                    response?.body()?.close()

                    onSuccess(zipCodes)
                }
            })
        }

        /**
         * The zip code and user id travel as query properties built by generateProperties and
         * added to the endpoint with addProperties.
         */
        fun getUserAlertsCount(zipCode: String, userID: String, onSuccess: (Any?) -> Unit, onFailure: (Throwable) -> Unit) {
            var endPoint = baseURL.addEndpoint(getAlertCount)
            val properties = generateProperties(mapOf("zipcode" to zipCode, "userid" to userID))
            endPoint = endPoint.addProperties(properties)
            val request = Request.Builder()
                .url(endPoint)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    call?.cancel()

                    if (e != null) {
                        onFailure(e)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // Only JsonSyntaxException is caught, so bad JSON yields a default
                    // UserAlerts() and still succeeds, while other exceptions propagate out of the
                    // callback. The parsed value may be null, so onSuccess takes Any?.
                    var alerts: UserAlerts?

                    try {
                        val data = response?.body()?.string()
                        alerts = gson.fromJson<UserAlerts>(data, UserAlerts::class.java)
                    }
                    catch (err: JsonSyntaxException) {
                        alerts = UserAlerts()
                    }

                    response?.body()?.close()
                    onSuccess(alerts)
                }
            })
        }
    }

    fun login(email: String, password: String, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
        // loginUser passes UserModel.instance to onSuccess, which continues into getUserData.
        // Transport and parse errors from loginUser go straight to onFailure.
        loginUser(email, password, { user ->
            if (user is UserModel) {
                getUserData(user, onSuccess, onFailure)
            }

            if (user is NetworkError) {
                onFailure(user)
            }
        }, onFailure = onFailure)
    }

    fun getUserAlertsCount(userModel: UserModel, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
        // The named arguments select the companion overload. userId and currentPosition.zipcode
        // must be set, or a NullPointerException is thrown here. A result that is not a UserAlerts
        // leaves userAlerts unchanged but still reports success.
        getUserAlertsCount(zipCode = userModel.currentPosition?.zipcode!!, userID = userModel.userId!!, onSuccess = {
            if (it is UserAlerts) {
                userModel.userAlerts = it
            }

            onSuccess(userModel)
        }, onFailure = {
            onFailure(it)
        })
    }

    fun getUserData(userModel: UserModel, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
        // Zip codes load first, then the alert count for currentPosition's zip code, and onSuccess
        // fires only after both. A zip-code result that is not a ZipCode ends the chain with
        // neither callback called.
        getZipCodes(userID = userModel.userId!!, onSuccess = {
            if (it is ZipCode) {
                userModel.userZipCodes = it
                getUserAlertsCount(zipCode = userModel.currentPosition?.zipcode!!, userID = userModel.userId!!, onSuccess = { alerts ->
                    if (alerts is UserAlerts) {
                        userModel.userAlerts = alerts
                    }

                    onSuccess(userModel)
                }, onFailure = onFailure)
            }
        }, onFailure = {
            onFailure(it)
        })
    }
}
