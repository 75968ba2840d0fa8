package com.callalin.core_ktx.core.utils

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/** String Util  */
@Suppress("MemberVisibilityCanBePrivate")
object NXPStringUtil {
    /**
     * Converts a string encoded in Base64 to a plain string
     *
     * @param encodedStr base64 encoded string
     * @return Plain text string
     */
    @JvmStatic
    fun base64DecodeStr(encodedStr: String): String {
        return base64DecodeStr(encodedStr, Base64.DEFAULT)
    }

    /**
     * Encodes a string in Base64
     *
     * @param originalString string to encode
     * @return String encoded in base64 format
     */
    fun base64EncodeStr(originalString: String): String {
        // Base64.DEFAULT wraps output every 76 characters and ends with a line break; pass
        // Base64.NO_WRAP through the flags overload for a single-line value.
        return base64EncodeStr(originalString, Base64.DEFAULT)
    }

    /**
     * Converts a string encoded in Base64 to a plain string
     *
     * @param encodedStr Base64 encoded string
     * @param flags Mode setting used when encoding Base64 (few)
     * @return Plain text string
     */
    fun base64DecodeStr(encodedStr: String, flags: Int): String {
        // isNull treats blank input as absent, so whitespace-only text returns "" without
        // decoding.
        if (isNull(encodedStr)) {
            return ""
        }
        // Invalid Base64 throws IllegalArgumentException from Base64.decode and reaches the
        // caller, because the try below covers only the text conversion.
        val decodedByteArray = Base64.decode(encodedStr.toByteArray(charset("UTF-8")), flags)
        try {
            // Bytes that are not valid UTF-8 become replacement characters instead of throwing, so
            // the catch rarely yields "".
            return String(decodedByteArray, charset("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Encodes a string in Base64
     *
     * @param originalString string to encode
     * @param flags Mode setting used when encoding Base64 (few)
     * @return String encoded in base64 format
     */
    fun base64EncodeStr(originalString: String, flags: Int): String {
        val originalByteArray = originalString.toByteArray(charset("UTF-8"))
        return base64EncodeStr(originalByteArray, flags)
    }

    /**
     * Encodes a byte array in Base64
     *
     * @param bytes byteArray to encode
     * @param flags Mode setting used when encoding Base64 (few)
     * @return String encoded in base64 format
     */
    fun base64EncodeStr(bytes: ByteArray?, flags: Int): String {
        if (bytes == null) {
            return ""
        }
        var encodeValue = ""
        try {
            // Any encoder exception is swallowed and the result stays "".
            encodeValue = Base64.encodeToString(bytes, flags)
        } catch (ignore: Exception) {
        }
        return encodeValue
    }

    /**
     * Array to String
     *
     * @param stringList string array
     * @param delimeter delimeter
     * @return String
     */
    fun changeStringListToString(stringList: List<String>, delimeter: String?): String {
        val buffer = StringBuilder()
        for (i in stringList.indices) {
            buffer.append(stringList[i])
            // The delimiter goes only between elements; a null or blank delimiter becomes ", ".
            // Example: ["a","b"] with null gives "a, b"; an empty list gives "".
            if (i != stringList.size - 1) {
                if (isNull(delimeter)) {
                    buffer.append(", ")
                } else {
                    buffer.append(delimeter)
                }
            }
        }
        return buffer.toString()
    }

    /**
     * Converts a string array to a delimiter to string separated by commas
     *
     * @param strArr string array
     * @param delimiter delimiter
     * @return Converted string
     */
    fun convertStringArrayToString(strArr: Array<String>, delimiter: String?): String {
        val buffer = StringBuilder()
        for (s in strArr) {
            // Every element gets a delimiter after it; ["a","b"] with "," builds "a,b," before the
            // trailing delimiter is cut.
            buffer.append(s).append(delimiter)
        }
        // drops the trailing delimiter
        return if (strArr.isEmpty()) "" else buffer.substring(0, buffer.length - delimiter.toString().length)
    }

    /**
     * null check function
     *
     * @param value String to check null
     * @return Whether it is null
     */
    @JvmStatic
    fun isNull(value: String?): Boolean {
        // Blank counts as null here: "  " returns true.
        return value == null || value.isBlank()
    }

    /**
     * null check function
     *
     * @param value String to check null
     * @return Whether it is null
     */
    @JvmStatic
    fun isNotNull(value: String?): Boolean {
        return !isNull(value)
    }

    /**
     * null safe function
     *
     * @param value String to check null
     * @return Returns "" if it is null, else value
     */
    fun escapeNull(value: String?): String {
        return value ?: ""
    }

    /**
     * null check & get, check default function
     *
     * @param str A string to GET
     * @param defaultStr The default value if the object is null
     * @return A object
     */
    fun getOrDefault(str: String?, defaultStr: String): String {
        // Only null is replaced; empty or blank strings are returned as-is, unlike isNull.
        if (str == null) {
            return defaultStr
        }
        return str
    }

    /**
     * null check get function
     *
     * @param str A string to GET
     * @return A object
     */
    @JvmStatic
    fun getOrEmpty(str: String?): String {
        return getOrDefault(str, "")
    }

    /**
     * Whether the string is a number
     *
     * @param str Source string
     * @return Whether the string is a number
     */
    fun isNumeric(str: String): Boolean {
        // Accepts signs, fractions and exponents such as "-2.5" or "1e3".
        return str.toDoubleOrNull() != null
    }

    /**
     * Determines whether the string is a decimal number
     *
     * @param str Source string
     * @return Is the character is a decimal point?
     * */
    fun isDecimal(str: String): Boolean {
        // An empty string returns true; any sign or decimal point returns false. Character.isDigit
        // also accepts non-ASCII digits.
        for (i in str.indices) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }

    /**
     * Check if String is Integer
     *
     * @param str Source value
     * @return boolean (String is Integer)
     */
    fun isInteger(str: String): Boolean {
        // Values outside the Int range fail, e.g. "2147483648" returns false.
        return str.toIntOrNull() != null
    }

    /**
     * Email verification
     *
     * @param email email string
     * @return is valid e-mail?
     */
    fun isValidEmail(email: CharSequence): Boolean {
        // Only checks that '@' occurs somewhere; no format validation.
        return !isNullOrEmpty(email) && email.indexOf("@") > -1
    }

    /**
     * URL parameter list split
     *
     * @param queryString URL string
     * @return url parameter map
     */
    @JvmStatic
    fun parseQueryString(queryString: String): Map<String, String> {
        val items: MutableMap<String, String> = HashMap()
        // Trailing empty pieces are dropped, so "a=1&" splits to just "a=1".
        val strings = queryString.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (str in strings) {
            // Only exact key=value pairs are kept: "a" and "a=" (trailing empty dropped) and
            // "a=b=c" are skipped. Keys are not decoded, and a repeated key keeps its last value.
            val value = str.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (value.size != 2) {
                continue
            }
            try {
                // URLDecoder turns '+' into a space; a malformed % escape throws
                // IllegalArgumentException, which propagates.
                items[value[0]] = URLDecoder.decode(value[1], "UTF-8")
            } catch (ignored: UnsupportedEncodingException) {
            }
        }
        return items
    }

    /**
     * Masked string
     *
     * @param targetEmail string
     * @return masked string
     */
    @JvmStatic
    fun getMaskedEmail(targetEmail: String?): String {
        if (targetEmail == null || !isValidEmail(targetEmail)) {
            return ""
        }
        val splitText = targetEmail.split("@").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Keeps the first half of the local part, rounded up: length 5 keeps 3. With a one-char
        // local part nothing follows the kept char before '@', so the email is returned unchanged.
        val maskCnt = Math.ceil((splitText.firstOrNull() ?: "").length.toDouble() / 2).toInt()
        val patternText = "(^[^@]{$maskCnt}|(?!^)\\G)[^@]"
        val compile = patternText.toRegex()
        return compile.replace(targetEmail, "$1*")
    }

    // ASCII Printable Code Range
    //
    // The order of the integer code is as follows:
    // sp !  "  #  $  %  &  '  (  )  *  +  ,  -  .  /
    // 0  1  2  3  4  5  6  7  8  9  :  ;  <  =  >  ?
    // @  A  B  C  D  E  F  G  H  I  J  K  L  M  N  O
    // P  Q  R  S  T  U  V  W  X  Y  Z  [  \  ]  ^  _
    // `  a  b  c  d  e  f  g  h  i  j  k  l  m  n  o
    // p  q  r  s  t  u  v  w  x  y  z  { |  }  ~
    fun isValidASCIIText(plainText: String): Boolean {
        // Space through '~'; tab, newline and all non-ASCII chars fail. An empty string returns
        // true.
        val asciiRange = 32..126
        return plainText.all { asciiRange.contains(it.code) }
    }

    /**
     * Whether the sequence is null or blank
     */
    @JvmStatic
    fun isNullOrBlank(sequence: CharSequence?): Boolean {
        return sequence == null || sequence.isBlank()
    }

    /**
     * Whether the sequence is null or empty
     */
    @JvmStatic
    fun isNullOrEmpty(sequence: CharSequence?): Boolean {
        return sequence == null || sequence.length == 0
    }

    /**
     * [CharSequence.isNotEmpty]
     */
    @JvmStatic
    fun isNotEmpty(sequence: CharSequence?): Boolean {
        return !isNullOrEmpty(sequence)
    }

    /**
     * [CharSequence.isNotBlank]
     */
    @JvmStatic
    fun isNotBlank(sequence: CharSequence?): Boolean {
        return !isNullOrBlank(sequence)
    }

    /**
     * Removes characters up to and including the space character from both ends
     */
    fun trim(sequence: CharSequence): CharSequence {
        var length = sequence.length
        var start = 0
        // Any char with code up to 0x20, including control chars, is trimmed. The original
        // instance is returned when nothing is removed.
        while (start < length && sequence[start] <= ' ') {
            start++
        }
        while (start < length && sequence[length - 1] <= ' ') {
            length--
        }
        return if (start > 0 || length < sequence.length) sequence.subSequence(start, length) else sequence
    }

    /**
     * [format] filled with [args], as String.format does.
     */
    @JvmStatic
    fun formatString(format: String, vararg args: Any?): String = String.format(format, *args)
}
