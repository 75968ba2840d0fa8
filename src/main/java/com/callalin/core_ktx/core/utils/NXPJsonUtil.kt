/*
 * Builds three lazily created Gson instances from one shared builder and routes the helpers below
 * through them. defaultGson drops null members, serializeNullsGson keeps them and adds the
 * NXToySession deserializer, and prettyGson also indents its output. The session deserializer
 * fills an empty userId from npsn before parsing with a plain Gson. The helpers differ in how they
 * fail: some return null, some return their input unchanged, some substitute "{}" and others
 * throw.
 */
package com.callalin.core_ktx.core.utils

import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

import java.lang.reflect.Type

import org.json.JSONException
import org.json.JSONObject

/**
 * 주로 Json을 다루는 공통 유틸 객체임.
 */
object NXPJsonUtil {

    /**
     * Has no NXToySession adapter, so sessions read through this instance skip the userId fill-in.
     */
    private val defaultGson: Gson by lazy {
        defaultGsonBuilder().create()
    }

    /**
     * Public because the inline reified fromObject reads it, and a public inline function cannot
     * reach private members.
     */
    val serializeNullsGson: Gson by lazy {
        defaultGsonBuilder()
            .registerTypeAdapter(NXToySession::class.java, NXPToySessionDeserializer())
            .serializeNulls()
            .create()
    }

    /**
     * Same setup as serializeNullsGson plus indentation; used only for display strings.
     */
    private val prettyGson: Gson by lazy {
        defaultGsonBuilder()
            .registerTypeAdapter(NXToySession::class.java, NXPToySessionDeserializer())
            .serializeNulls()
            .setPrettyPrinting()
            .create()
    }

    /**
     * Each call returns a new builder, so each lazy Gson configures its own copy. The two
     * JSONObject registrations handle reading and writing separately. disableHtmlEscaping leaves
     * characters such as < and & unescaped in the output.
     */
    private fun defaultGsonBuilder() = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
        .registerTypeAdapter(JSONObject::class.java, JSONObjectSerializer())
        .registerTypeAdapter(Function0::class.java, Function0InstanceCreator())
        .registerTypeAdapter(Function1::class.java, Function1InstanceCreator())
        .registerTypeAdapter(Function2::class.java, Function2InstanceCreator())
        .registerTypeAdapter(Function3::class.java, Function3InstanceCreator())
        .registerTypeAdapter(Function4::class.java, Function4InstanceCreator())
        .disableHtmlEscaping()

    /**
     * NXToySession으로 역직렬화 할때 userId가 비어있으면 userId에 npsn값을 덮어씌워서 처리하기 위한 deserializer.
     */
    class NXPToySessionDeserializer :  JsonDeserializer<NXToySession> {
        // Example: {"userId":"","npsn":123} becomes a session with userId "123". A missing, null
        // or zero npsn leaves the JSON as it is. A non-numeric npsn makes asLong throw, and that
        // exception escapes this method.
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): NXToySession {
            ToyLog.dd("jsonElement:$json")
            if (json?.isJsonObject == true) {
                val jsonObject = json.asJsonObject
                val userId = jsonObject["userId"]
                return when {
                    (userId != null && !userId.isJsonNull && userId.asString.isNotEmpty())  -> {
                        // Uses a fresh Gson rather than this object's instances, so this
                        // deserializer does not call itself again and none of the builder's
                        // adapters apply.
                        Gson().fromJson(json.toString(), NXToySession::class.java)
                    }
                    else -> {
                        val npsn = jsonObject["npsn"]
                        when (npsn == null || npsn.isJsonNull || npsn.asLong == 0L) {
                            true -> Gson().fromJson(json.toString(), NXToySession::class.java)
                            else -> {
                                // Changes the caller's tree in place, replacing any empty userId
                                // with the npsn text.
                                jsonObject.addProperty("userId", npsn.asString)
                                Gson().fromJson(jsonObject.toString(), NXToySession::class.java)
                            }
                        }
                    }
                }
            } else {
                ToyLog.e(DefaultCategory.NONE, "jsonElement is not jsonObject.  json:$json")
                // Input that is not a JSON object gives an empty session instead of an exception.
                return NXToySession()
            }
        }
    }

    /**
     * serializeNulls()가 설정된 Gson을 사용해서 jsonString을 T로 변환.
     * 변환 중에 예외가 발생하면 null을 리턴함.
     */
    inline fun <reified T> fromObject(jsonString: String): T? {
        return try {
            // The anonymous TypeToken keeps the full reified type, so a generic target such as
            // List<Foo> keeps its element type. Any exception is logged and turned into null.
            serializeNullsGson.fromJson<T>(jsonString, object: TypeToken<T>(){}.type)
        }
        catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString")
            null
        }
    }

    /**
     * A copy of [obj] as T, made through its JSON; null when it does not convert.
     */
    inline fun <reified T> fromObject(obj: Any?): T? = fromObject<T>(serializeNullsGson.toJson(obj))

    /**
     * default로 설정된 Gson을 사용해서 String으로 변환환다.
     */
    fun toDefaultJsonString(obj:Any?) : String? {
        // A null obj gives the text "null", not a Kotlin null.
        return defaultGson.toJson(obj)
    }

    /**
     * 객체를 json String으로 변환하여 리턴.
     * 객체의 값이 null인 경우에도 serializeNulls()를 이용해서 json String으로 변환.
     * 객체 변환 중에 예외가 발생하면 "{}"를 리턴함.
     */
    @JvmStatic
    fun toJsonString(obj:Any?) : String? {
        // runCatching catches any Throwable. A failure is logged and then replaced by "{}".
        return runCatching { serializeNullsGson.toJson(obj) }
            .onFailure {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.toJsonString(Any?) exception $it, object:$obj")
            }
            .recover { "{}" }
            .getOrElse { null }
    }

    /**
     * 객체를 json String으로 변환하여 리턴.
     * 객체의 값이 null인 경우에도 serializeNulls()를 이용해서 json String으로 변환.
     * toJsonString과 다르게 prettyPrinting()를 이용해서 변환한다.
     */
    fun toPrettyPrintingJsonString(obj:Any?) : String {
        // Has no catch, so serialization errors reach the caller.
        return prettyGson.toJson(obj)
    }

    /**
     * 주어진 일반 jsonString을 default로 설정된 Gson을 사용해서 json string으로 변환하여 리턴.
     */
    fun toDefaultJsonString(jsonString: String?) : String? {
        return try {
            // Works only on JSON objects. Null input, arrays or unparsable text return the input
            // unchanged. Members with null values are dropped: {"a":null,"b":1} becomes {"b":1}.
            defaultGson.toJson(JsonParser.parseString(jsonString).asJsonObject)
        }
        catch (e: Exception) {
            jsonString
        }
    }

    /**
     * 주어진 일반 jsonString에 prettyPrinting()을 추가해서 json string으로 변환하여 리턴.
     */
    fun toPrettyPrintingJsonString(jsonString: String?) : String? {
        return try {
            // Unlike toDefaultJsonString(String?), this keeps null members, because prettyGson
            // serializes nulls.
            prettyGson.toJson(JsonParser.parseString(jsonString).asJsonObject)
        }
        catch (e: Exception) {
            jsonString
        }
    }

    /**
     * serializeNulls()가 설정된 gson을 이용해서 역직렬화.
     */
    @JvmStatic
    fun <T> fromObject(json: String?, clazz: Class<T>?): T? {
        // Nothing is caught here: malformed JSON throws JsonSyntaxException, and null or empty
        // text gives null.
        return serializeNullsGson.fromJson(json, clazz)
    }

    @JvmStatic
    fun <T> fromObject(json: String?, typeOfT: Type?): T? {
        return serializeNullsGson.fromJson(json, typeOfT)
    }

    /**
     * A JsonNull element gives null.
     */
    @JvmStatic
    fun <T> fromObject(json: JsonElement, clazz: Class<T>): T? {
        return serializeNullsGson.fromJson(json, clazz)
    }

    @JvmStatic
    fun <T> fromObject(json: JsonElement?, typeOfT: Type?): T? {
        return serializeNullsGson.fromJson(json, typeOfT)
    }

    /**
     * typeOfSrc carries generic type information that obj's runtime class would lose.
     */
    fun toJsonString(obj: Any?, typeOfSrc: Type?): String? {
        return serializeNullsGson.toJson(obj, typeOfSrc)
    }

    /**
     * Returns null for anything that is not an array, where asJsonArray would throw.
     */
    fun asJsonArray(el: JsonElement): JsonArray? = el.takeIf { it.isJsonArray }?.asJsonArray

    /**
     * Numbers and booleans are primitives too, but they give false.
     */
    fun isStringPrimitive(el: JsonElement): Boolean = el.isJsonPrimitive && el.asJsonPrimitive.isString

    @JvmStatic
    fun fromJsonString(jsonString: String?): JsonObject? {
        return try {
            // A null string is parsed as "", which yields JsonNull and so returns null. Arrays and
            // primitives also give null.
            JsonParser.parseString(jsonString ?: "").takeIf { it.isJsonObject && !it.isJsonNull }?.asJsonObject
        } catch (e: JsonParseException) {
            null
        }
    }

    fun isJsonString(jsonString: String): Boolean {
        return try {
            // parseString is lenient, so {a:1} counts as JSON. A valid primitive such as 42 gives
            // false.
            JsonParser.parseString(jsonString).let { it.isJsonObject || it.isJsonArray }
        } catch (e: JsonSyntaxException) {
            false
        }
    }

    fun <T> fromObjectOrThrow(json:String, clazz: Class<T>) : T {
        // Gson returns null for empty text or "null", and that null becomes an
        // IllegalArgumentException here.
        return serializeNullsGson.fromJson(json, clazz)
            ?: throw IllegalArgumentException("deserialize failure. original jsonString:$json, class:$clazz")
    }

    @JvmStatic
    fun getIntOrElse(obj: JsonObject?, key: String, defValue: Int = -1): Int {
        // Example: {"n":"12"} gives 12 because a string primitive still converts through asNumber.
        // {"n":"x"}, JsonNull or a missing key give defValue.
        return obj?.get(key)?.let { el -> runCatching { el.asNumber.toInt() } }?.takeIf { it.exceptionOrNull() == null }?.getOrThrow() ?: defValue
    }
    @JvmStatic
    fun getStringFromJsonObject(obj:JsonObject?, key:String): String {
        // A missing key, JsonNull, an object or an array gives "". The number 5 comes back as "5".
        var retString = ""
        obj?.get(key)?.let { jsonElement ->
            runCatching { jsonElement.asString }
                .takeIf { it.exceptionOrNull() == null }
                ?.onSuccess {
                    retString = it
                }
        }
        return retString
    }

    class JSONObjectDeserializer : JsonDeserializer<JSONObject> {
        override fun deserialize(
            jsonElement: JsonElement,
            type: Type,
            jsonDeserializationContext: JsonDeserializationContext,
        ): JSONObject = try {
            // Copies the element through its text. A JSONException gives an empty JSONObject.
            JSONObject(jsonElement.toString())
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    class JSONObjectSerializer : JsonSerializer<JSONObject> {
        override fun serialize(
            jsonObject: JSONObject,
            type: Type,
            jsonSerializationContext: JsonSerializationContext
        ): JsonElement = try {
            val jsonString = jsonObject.toString()
            val arrayMapType = object : TypeToken<ArrayMap<String, Any>>() {}.type
            val simpleGson = Gson()
            // The plain Gson parses every number into a Double, so {"n":1} is written as
            // {"n":1.0}.
            val temp = simpleGson.fromJson<ArrayMap<String, Any>>(
                jsonString,
                arrayMapType
            )
            // Serializing through the context applies the outer Gson's settings, such as null
            // handling, to the map's values.
            jsonSerializationContext.serialize(temp)
        } catch (e: Exception) {
            // 변환에 실패하면 빈 map으로 직렬화
            jsonSerializationContext.serialize(ArrayMap<String, Any>())
        }
    }
}
