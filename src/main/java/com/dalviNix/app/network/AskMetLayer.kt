/*
 * Fetches the question-and-answer list from a remote service and submits new questions to it,
 * through asynchronous OkHttp calls. Each method builds its URL from the shared base address plus
 * an endpoint and takes user data from UserModel. It then enqueues the request with a
 * SimplifiedCallback. The success lambda parses JSON with the inherited gson, and the failure
 * lambda cancels the call. Callers get results or errors only through their onSuccess and
 * onFailure lambdas, after the request returns.
 */
package com.dalviNix.app.network

import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.askMetModels.AskMetQuestionModel
import com.dalviNix.app.models.askMetModels.SendedQuestionResultModel
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class AskMetLayer : BaseNetwork() {
    private val baseAPI: String = Constants.network.TRUEWX_BASE_URL
    private val getQnA = Constants.network.truewxEndpoints.GET_ASK_MET_QNA
    private val postQuestion = Constants.network.truewxEndpoints.POST_ASK_MET_QUESTION

    fun getQuestionsAndAnswers(onSuccess: (List<AskMetQuestionModel>) -> Unit,
                               onFailure: (Throwable) -> Unit) {
        // The zipcode comes from the user's current position and the user id from UserModel, both
        // read when the request is built.
        val url = HttpUrl.parse(this.baseAPI + this.getQnA)?.newBuilder()
            ?.addQueryParameter("zipcode", UserModel.instance.currentPosition?.zipcode)
            ?.addQueryParameter("userid", UserModel.instance.userId)

        val request = Request.Builder()
            .url(url?.build().toString())
            .get()
            .build()

        val success = { _: Call?, response: Response? ->
            try {
                val body = response?.body()
                // string() consumes the whole body stream once, and the TypeToken keeps the List
                // element type that erasure would otherwise lose.
                val result : List<AskMetQuestionModel> = this.gson.fromJson(body?.string(), object: TypeToken<List<AskMetQuestionModel>>() {}.type)
                body?.close()

                onSuccess(result)
            } catch (excp: Exception) {
                print(excp)
                onFailure(excp)
            }
            finally {
                // This runs whether or not parsing threw, so the body is also released when gson
                // fails before the close on the earlier line.
                response?.body()?.close()
            }

        }

        // onFailure is called only when a non-null exception arrives; a null one cancels the call
        // silently.
        val failure = { call: Call?, e: IOException? ->
            call?.cancel()
            if (e != null) {
                onFailure(e)
            }
        }

        client.newCall(request)
            .enqueue(SimplifiedCallback(success, failure, true))

    }

    fun postQuestion(questionText: String,
                     onSuccess: (SendedQuestionResultModel) -> Unit,
                     onFailure: (Throwable) -> Unit) {
        val url = HttpUrl.parse(this.baseAPI + this.postQuestion)?.newBuilder()

        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("clientId", UserModel.instance.userId ?: "0")
            .addFormDataPart("name", UserModel.instance.getUserAlias())
            .addFormDataPart("theQuestion", questionText)
            .build()

        val request = Request.Builder()
            .url(url?.build().toString())
            .post(body)
            .build()

        val success = { _: Call?, response: Response? ->
            try {
                val responseBody = response?.body()
                // The server answers with a JSON array of strings, which initFromList maps into
                // the result model.
                val result : List<String> = this.gson.fromJson(responseBody?.string(),object: TypeToken<List<String>>() {}.type)
                responseBody?.close()

                onSuccess(SendedQuestionResultModel.initFromList(result))
            } catch (excp: Exception) {
                print(excp)
                onFailure(excp)
            }
            finally {
                response?.body()?.close()
            }
        }

        val failure = { call: Call?, e: IOException? ->
            call?.cancel()
            if (e != null) {
                onFailure(e)
            }
        }

        client.newCall(request)
            .enqueue(SimplifiedCallback(success, failure, true))

    }

}
