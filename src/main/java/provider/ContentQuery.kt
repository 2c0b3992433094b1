/*
 * A content query by URI, projection and selection arguments, then close.
 */
package provider

import android.database.Cursor
import android.net.Uri

interface ContentQuery {
    fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor?

    fun close()
}
