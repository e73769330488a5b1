/*
 * Holds one question-and-answer entry read from JSON, each property bound to its key by name; all
 * are nullable, so a missing key leaves null.
 */
package com.dalviNix.app.models.askMetModels

import com.google.gson.annotations.SerializedName

/**
 * The answeredon value stays the raw JSON string, with no date parsing here.
 */
data class AskMetQuestionModel (
        @SerializedName("question")
        val question: String? = null,
        @SerializedName("answer")
        val answer: String? = null,
        @SerializedName("staff")
        val staff: String? = null,
        @SerializedName("answeredon")
        val answeredon: String? = null,
        @SerializedName("customer")
        val customer: String? = null
)
