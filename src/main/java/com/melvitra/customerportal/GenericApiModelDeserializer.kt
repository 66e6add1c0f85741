package com.melvitra.customerportal

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Deserializes an abstract ApiModel with a json property for sub classes as key.
 */
abstract class GenericApiModelDeserializer<T> protected constructor(private val gson: Gson = Gson()) : JsonDeserializer<T> {

    /**
     * Key read by deserialize to choose the subclass; setTypeKey replaces it, so change it before
     * parsing.
     */
    private var typeAttribute: String = "type"

    protected fun gson(): Gson {
        return this.gson
    }

    protected fun setTypeKey(typeKey: String) {
        typeAttribute = typeKey
    }

    /**
     * @param jsonElement element
     * @param gson        deserializer
     * @param typeOfItem  value found in the json object under the type attribute
     * @return model corresponding to the json object
     */
    protected abstract fun getApiItem(jsonElement: JsonElement, gson: Gson, typeOfItem: Int): T

    /**
     * Deserialize.
     *
     * @param json    the element
     * @param typeOfT the type
     * @param context the context
     * @return the deserialized model, or null on failure
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T? {
        println("[deserialize] $typeOfT $json")

        try {
            if (json.isJsonObject) {

                val jsonObject: JsonObject = json.asJsonObject

                return if (jsonObject.has(typeAttribute)) {
                    // asInt throws on a non-numeric value; the catch below turns that into a null
                    // result.
                    val apiId = jsonObject[typeAttribute].asInt
                    val returnValue = getApiItem(json, gson, apiId)
                    (returnValue as? ApiModel)?.let {
                        // Only ApiModel results keep the full original JSON text here; other
                        // returned types are left untouched.
                        it.rawResponse = json.toString()
                    }
                    returnValue
                } else {

                    Log.w(TAG, "[deserialize] Unknown ApiModel, does not have $typeAttribute attribute!")
                    // Objects without the type key are handed to parseUnknownObject instead of
                    // getApiItem.
                    return parseUnknownObject(jsonObject, gson)
                }
            } else {
                Log.e(TAG, "[deserialize] You are trying to deserialize a list instead of an object!")
                // Arrays, primitives and JsonNull all reach this branch, and parseUnknownList
                // always returns null.
                return parseUnknownList(json, gson)
            }
        } catch (e: Exception) {
            Log.e(TAG, "[deserialize] Exception with $json", e)
        }

        // Reached only after an exception, so failures yield null rather than propagating to Gson.
        return null
    }

    protected open fun parseUnknownObject(jsonElement: JsonElement?, gson: Gson?): T? {
        Log.e(TAG, "[parseUnknownObject] Implement 'parseUnknownObject' to handle unknown objects! $jsonElement")

        // deserialize only passes JSON objects here, so asJsonObject does not throw on that path.
        if (jsonElement?.asJsonObject?.has("list") == true) {
            val collectionType: Type = object : TypeToken<MutableList<ServerItem?>?>() {
            }.getType()

            return gson?.fromJson(jsonElement.asJsonObject.get("list"), collectionType)
        }

        return null
    }

    private fun parseUnknownList(jsonElement: JsonElement, gson: Gson?): T? {
        Log.e(TAG, "[parseUnknownList] Implement 'parseUnknownList' to handle unknown lists! $jsonElement")

        return null
    }

    companion object {
        private const val TAG = "GenericApiModelDeserializer"
    }
}
