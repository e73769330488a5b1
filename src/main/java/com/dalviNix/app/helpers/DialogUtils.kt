/*
 * Builds an AlertDialog from a context and a title in three forms: with a custom view, with a list
 * of styled items, or with a single-choice list. Each method only creates the dialog, so the
 * caller must show it.
 */
package com.dalviNix.app.helpers

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.view.View

class DialogUtils{

    companion object{

        /**
         * view may be null, which leaves a dialog with only its title.
         */
        fun getAlertDialogWithList(context:Context,title: String,view: View?): AlertDialog {
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .create()

        }

        /**
         * Spanned entries let items carry styled text; the listener receives the position of the
         * tapped item.
         */
        fun getAlertDialogSingleItem(context:Context,title: String, array: Array<Spanned>, clickListenerItem: DialogInterface.OnClickListener): AlertDialog {
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(array, clickListenerItem)
                .create()

        }

        /**
         * selectedItem is the entry shown as checked at the start, with -1 checking none; the
         * listener gets each newly chosen position.
         */
        fun getAlertDialogSingleSelection(context:Context,title:String,array:Array<String>,selectedItem:Int, clickListenerItem:DialogInterface.OnClickListener):AlertDialog{
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(array,selectedItem,clickListenerItem)
                .create()

        }
    }
}
