/*
 * Holds a Gson-read error template and its parameters; message rebuilds the filled-in text on
 * every read.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import android.os.Build
import com.google.gson.annotations.SerializedName

data class RegisterErrorEntity(@SerializedName("message") var messagePlaceholder: String, @SerializedName("parameters") var placeholderParams: List<String>?) {

    // Replaces the placeholders (e.g. "%1") one after another with the given parameters
    val message: String
        get() {
            // The local copy shadows the property, so the stored template is left unchanged
            // between reads.
            var messagePlaceholder = messagePlaceholder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                placeholderParams?.forEach {
                    // Each parameter replaces the first remaining "%" and the character after it,
                    // e.g. "%1 of %2" with ["a","b"] becomes "a of b"; once no "%" is left, later
                    // parameters are skipped.
                    val i = messagePlaceholder.indexOf("%")
                    if (i >= 0) {
                        messagePlaceholder = messagePlaceholder.replaceRange(i, i + 2, it)
                    }
                }
            } else {
                placeholderParams?.forEach {
                    val i = messagePlaceholder.indexOf("%")
                    if (i >= 0) {
                        messagePlaceholder = messagePlaceholder.replaceRange(i, i + 2, it)
                    }
                }
            }
            // With null parameters, the template is returned unchanged.
            return messagePlaceholder
        }
}
