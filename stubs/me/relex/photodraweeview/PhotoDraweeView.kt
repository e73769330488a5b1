/*
 * Stand-in for PhotoDraweeView (me.relex.photodraweeview, not served here): a Fresco SimpleDraweeView that
 * shows the photo at a URI (loaded through Fresco's image pipeline). The zoom gestures are not stood in for.
 */
package me.relex.photodraweeview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

class PhotoDraweeView : SimpleDraweeView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setPhotoUri(uri: Uri?) {
        setImageURI(uri, null)
    }
}
