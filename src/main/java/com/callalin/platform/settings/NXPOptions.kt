/*
 * Stores login types and four on/off options, each option kept as a nullable OptionValue where
 * null means never set. The Boolean accessors read true only for Enabled, so unset and Disabled
 * both read false. The plain option getters return the stored value, so callers can still tell
 * unset apart from Disabled. copy, equals and hashCode all work from the same five stored fields.
 */
package com.callalin.platform.settings

import com.google.android.gms.common.internal.Objects

data class NXPOptions(
    private var _defaultLoginTypeList: List<Int>? = null,
    private var _googleSignInInsteadOfGcidLoginOption: OptionValue? = null,
    private var _ngsmOption: OptionValue? = null,
    private var _ngsxOption: OptionValue? = null,
    private var _nexonCIOption: OptionValue? = null
) {
    // The list is copied on both read and write so callers never share it with this instance.
    var loginTypeList: List<Int>?
        set(value) {
            _defaultLoginTypeList = value?.let { ArrayList(it) }
        }
        get() = _defaultLoginTypeList?.let { ArrayList(it) }

    /**
     * Assigning either true or false stores a non-null value, so after any assignment the option
     * no longer counts as unset.
     */
    var isGoogleSignInInsteadOfGcidLogin
        get() = _googleSignInInsteadOfGcidLoginOption == OptionValue.Enabled
        set(value) {
            _googleSignInInsteadOfGcidLoginOption = OptionValue.fromBoolean(value)
        }

    var isNgsmEnabled
        get() = _ngsmOption == OptionValue.Enabled
        set(value) {
            _ngsmOption = OptionValue.fromBoolean(value)
        }

    var isNgsxEnabled
        get() = _ngsxOption == OptionValue.Enabled
        set(value) {
            _ngsxOption = OptionValue.fromBoolean(value)
        }

    fun setUseNexonCI(enabled: Boolean) {
        _nexonCIOption = OptionValue.fromBoolean(enabled)
    }

    fun useNexonCI(): Boolean {
        return _nexonCIOption == OptionValue.Enabled
    }

    /**
     * Returns the stored value, which is null until a setter runs or a constructor value is given.
     */
    val googleSignInInsteadOfGcidLoginOption get() = _googleSignInInsteadOfGcidLoginOption

    val ngsmOption get() = _ngsmOption

    val ngsxOption get() = _ngsxOption

    val nexonCIOption get() = _nexonCIOption

    /**
     * Passes the loginTypeList getter rather than the field, so the new instance gets its own copy
     * of the list.
     */
    fun copy(): NXPOptions {
        return NXPOptions(
            loginTypeList,
            _googleSignInInsteadOfGcidLoginOption,
            _ngsmOption,
            _ngsxOption,
            _nexonCIOption
        )
    }

    // Login types are compared as sets; a missing list counts as empty.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NXPOptions) return false
        return _googleSignInInsteadOfGcidLoginOption == other._googleSignInInsteadOfGcidLoginOption &&
            _ngsmOption == other._ngsmOption &&
            _ngsxOption == other._ngsxOption &&
            _nexonCIOption == other._nexonCIOption &&
            (_defaultLoginTypeList ?: emptyList()).toSet() == (other._defaultLoginTypeList ?: emptyList()).toSet()
    }

    /**
     * Hashes the same set that equals compares, so equal instances hash alike; for example, lists
     * [1, 2] and [2, 1, 1] give the same hash.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            (_defaultLoginTypeList ?: emptyList()).toSet(),
            _googleSignInInsteadOfGcidLoginOption,
            _ngsmOption,
            _ngsxOption,
            _nexonCIOption
        )
    }

    enum class OptionValue(val value: Int) {
        Disabled(0),
        Enabled(1);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): OptionValue? =
                when (value) {
                    0 -> Disabled
                    1 -> Enabled
                    else -> null
                }

            fun fromBoolean(value: Boolean): OptionValue =
                if (value) Enabled else Disabled
        }
    }
}
