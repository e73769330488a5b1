package com.dalviNix.app.models.askMetModels

data class SendedQuestionResultModel (
        val resultMessage: String,
        val status: String
){
        companion object{
                // The first entry is the result message, the last one the status.
                fun initFromList(list: List<String>): SendedQuestionResultModel{
                        // Throws on an empty list; with one entry, message and status are equal.
                        return SendedQuestionResultModel(list.first(), list.last())
                }
        }
}
