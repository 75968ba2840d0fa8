/*
 * Keeps a persistent, encrypted list of cached in-app login sessions plus per-account display
 * metadata, and keeps both in step with the live session and with token events. Sessions and
 * metadata are stored as JSON under separate preference keys, and each write reads the stored
 * value, changes it and commits it back inside a synchronized method. The session observer and
 * token observer registered by initialize feed handleSessionChange and the token callbacks, which
 * update, refresh or remove cached entries. Every change to the account list is pushed to
 * registered NXPInAppAccountObserver instances with a snapshot of the new list.
 */
package com.callalin.core.auth.inappaccount

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPEncryptedSharedPreferences
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil as NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import com.callalin.core_ktx.core.utils.NXPJsonUtil

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * Suppression covers the commit() calls, which write synchronously and return whether the write
 * succeeded, so a later read in the same call sees the new value.
 */
@SuppressLint("ApplySharedPref")
object NXPInAppAccount {
    private const val TAG = "[NXPInAppAccount]"
    private const val INAPP_ACCOUNT_INFO_LIST = "InAppAccountInfoList"
    private const val INAPP_ACCOUNT_METADATA_MAP = "InAppAccountMetadataMap"
    private const val INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME = "customDisplayName"
    private const val INAPP_ACCOUNT_METADATA_DISPLAY_NAME = "displayName"
    private const val INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL = "displayEmail"
    private const val INAPP_ACCOUNT_ALREADY_MIGRATED = "InAppAccountAlreadyMigrated"

    /**
     * Read from config in initialize; until then it is 0, so saveInAppAccountCache can only
     * replace sessions already in the list.
     */
    private var maxCacheableCount = 0
    private var inAppLoginAutoCacheEnabled = false

    private val toyTokenUpdatePublisher: NXPToyTokenEventPublisher = NXPToyTokenEventPublisherImpl
    private var toyTokenUpdateObserver: NXPToyTokenUpdateEvent? = null
    private var toySessionObserver: NXPToySessionObserver? = null
    private val inAppAccountObserverList = CopyOnWriteArrayList<NXPInAppAccountObserver>()
    /**
     * Set only by clearCurrentSession and cleared by the next null session handled in
     * handleSessionChange, so one requested sign-out keeps the cache instead of removing it.
     */
    private var didSendClearUserEvent = false
    /**
     * Remembers the last valid session's user id so a later null session still knows which cached
     * account to drop; reset to empty after each null session.
     */
    private var cachedCurrentUserId: String = ""

    /**
     * Holds a refreshed [NXToySession] when a cached account receives a new token.
     * Set by onUpdateToken and retrieved (then cleared) by [getTokenRefreshedAccount].
     */
    internal val tokenRefreshedSession = AtomicReference<NXToySession?>(null)

    /**
     * Must be assigned by initialize before any cache read or write, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Safe to call more than once for observers, since both add methods return early when already
     * registered, but each call re-reads the config values and replaces the preferences instance.
     */
    fun initialize(applicationContext: Context) {
        ToyLog.dd("$TAG initialize")
        preferences = NXPEncryptedSharedPreferences(applicationContext, "encryptedInAppAccountInfoPref")
        maxCacheableCount = NXPApplicationConfigManager.getInstance().inAppLoginMaxCacheCount
        inAppLoginAutoCacheEnabled = NXPApplicationConfigManager.getInstance().inAppLoginAutoCacheEnabled
        ToyLog.dd("$TAG initialize - maxCacheableCount: $maxCacheableCount, inAppLoginAutoCacheEnabled: $inAppLoginAutoCacheEnabled")
        addToySessionObserver()
        addToyTokenUpdateObserver()
    }

    private fun addToyTokenUpdateObserver() {
        // The stored observer reference is the registration guard, so a repeated initialize does
        // not subscribe twice.
        if (toyTokenUpdateObserver != null) {
            return
        }

        val observer =
            object : NXPToyTokenUpdateEvent {
                override fun onDeleteToken(guid: String?, npToken: String) {
                    guid ?: return
                    // Skip the current active session; only other guids belong to cached InApp accounts.
                    val sessionManager = NXToySessionManager.getInstance()
                    // A token event for the active user is ignored, so only accounts that are
                    // cached but not signed in are touched.
                    if (guid == sessionManager.validSession?.userId) {
                        return
                    }
                    val cachedAccount = getCachedAccount(guid) ?: return
                    ToyLog.dd("$TAG onDeleteToken - removing cached account for guid: $guid")
                    removeCachedAccount(cachedAccount)
                }

                override fun onUpdateToken(guid: String?, npToken: String) {
                    guid ?: return
                    // Skip the current active session.
                    val sessionManager = NXToySessionManager.getInstance()
                    if (guid == sessionManager.validSession?.userId) {
                        return
                    }
                    val cachedAccount = getCachedAccount(guid) ?: return
                    // The refreshed copy is parked until getTokenRefreshedAccount takes it; a
                    // second update before then overwrites the first, so only the latest survives.
                    val refreshedSession = cachedAccount.copyWith(npToken)
                    tokenRefreshedSession.set(refreshedSession)
                    ToyLog.dd("$TAG onUpdateToken - cached token refreshed for guid: $guid")
                }
            }
        toyTokenUpdatePublisher.addToyTokenUpdateEventObserver(observer)
        toyTokenUpdateObserver = observer
    }

    private fun addToySessionObserver() {
        if (toySessionObserver != null) {
            return
        }

        val observer =
            object : NXPToySessionObserver {
                override fun onChange(session: NXToySession?) {
                    handleSessionChange(session)
                }

                override fun onUpdate(session: NXToySession) {
                    handleSessionChange(session)
                }
            }
        NXToySessionManager.getInstance()
            .addToySessionObserver(observer)
        toySessionObserver = observer
    }

    @Synchronized
    internal fun handleSessionChange(session: NXToySession?) {
        if (session != null) {
            cachedCurrentUserId = session.userId
            ToyLog.dd("$TAG handleSessionChange - session valid, userId: ${session.userId}")

            val cachedAccount = getCachedAccount(session.userId)
            if (cachedAccount != null) {
                // The cached entry is rewritten only when the session type differs;
                // updateCachedAccount finds the entry with indexOf, so matching relies on the
                // session's equals.
                if (cachedAccount.type != session.type) {
                    updateCachedAccount(session)
                }
                if (inAppLoginAutoCacheEnabled) {
                    updateDisplayMetadataFromSession(session)
                }
            }
        } else {
            // Example: clearCurrentSession sets the flag, the next null session logs and clears
            // it, and cachedCurrentUserId's account stays cached; any other null session removes
            // that account.
            if (didSendClearUserEvent) {
                ToyLog.dd("$TAG handleSessionChange - session cleared by API request, keeping cache for userId: $cachedCurrentUserId")
                didSendClearUserEvent = false
            } else {
                ToyLog.dd("$TAG handleSessionChange - session invalidated, removing cache for userId: $cachedCurrentUserId")
                // If no valid session came before, cachedCurrentUserId is empty and no cached
                // account is expected to match.
                val cachedAccount = getCachedAccount(cachedCurrentUserId)
                if (cachedAccount != null) {
                    removeCachedAccount(cachedAccount)
                }
            }
            cachedCurrentUserId = ""
        }
    }

    /**
     * Updates the cache's display metadata (display name, display email) from a freshly-used session.
     *
     * Leaves `customDisplayName` untouched, since it is a user-defined override, not part of the session.
     *
     * @param session The freshly-used session containing up-to-date profile info.
     */
    @Synchronized
    private fun updateDisplayMetadataFromSession(session: NXToySession) {
        val userId = session.userId ?: return
        if (userId.isBlank()) return

        val metadataMap = getCachedAccountMetadataMap()
        // Works on a copy of the existing entry so the custom display name already stored is kept
        // when the other keys are overwritten.
        val metadata = metadataMap[userId]?.toMutableMap() ?: mutableMapOf()
        var changed = false

        takeIfNonBlank(session.nexonNickName)?.let {
            metadata[INAPP_ACCOUNT_METADATA_DISPLAY_NAME] = it
            changed = true
        }
        takeIfNonBlank(session.maskedEmailId)?.let {
            metadata[INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL] = it
            changed = true
        }

        // Nothing is written when both values are null or blank, which avoids an unneeded commit.
        if (changed) {
            metadataMap[userId] = metadata
            saveCachedAccountMetadataMap(metadataMap)
            ToyLog.dd("$TAG updateDisplayMetadataFromSession - guid: $userId")
        }
    }

    /**
     * Removes all cached InApp accounts and notifies observers with an empty list.
     */
    @Synchronized
    fun removeAllCachedAccount() {
        ToyLog.dd("$TAG removeAllCachedAccount")
        // Both keys are removed in one commit, so the list and the metadata cannot be left half
        // cleared.
        getEditor().remove(INAPP_ACCOUNT_INFO_LIST).remove(INAPP_ACCOUNT_METADATA_MAP).commit()
        notifyToObserver(emptyList())
    }

    @Synchronized
    fun removeCachedAccount(session: NXToySession) {
        // remove uses the session's equals, so the removed flag is false when no stored entry
        // matches, and the list is still rewritten and observers still notified.
        val accountList = getCachedAccountList().toMutableList()
        val removed = accountList.remove(session)
        ToyLog.dd("$TAG removeCachedAccount - userId: ${session.userId}, removed: $removed, remainingCount: ${accountList.size}")
        // If serialization yields null, an empty JSON array is stored, which getCachedAccountList
        // reads back as an empty list.
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(accountList) ?: "[]").commit()
        // Metadata is keyed by user id, so it is dropped here even when no list entry matched.
        removeCachedAccountMetadata(session.userId)
        notifyToObserver(accountList.toList())
    }

    /**
     * Defaults to false when the flag was never written.
     */
    fun alreadyMigrated(): Boolean = preferences.getBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, false)

    @Synchronized
    fun migrateInAppAccountCache(session: NXToySession) {
        ToyLog.dd("$TAG migrateInAppAccountCache - userId: ${session.userId}")
        saveInAppAccountCache(session)
        // The flag is committed even when the save was skipped by the cache limit.
        getEditor().putBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, true).commit()
    }

    @Synchronized
    fun saveInAppAccountCache(session: NXToySession) {
        val accountList = getCachedAccountList().toMutableList()
        // Only a new session is blocked at the limit. With a limit of 3 and stored [A, B, C],
        // saving D is skipped, while saving B goes ahead.
        if (accountList.size >= maxCacheableCount && !accountList.contains(session)) {
            ToyLog.e(Authentication.AUTHENTICATION, "$TAG saveInAppAccountCache - skipped by maxCacheableCount, userId: ${session.userId}, currentCount: ${accountList.size}, maxCacheableCount: $maxCacheableCount")
            return
        }

        // Removing before the re-add moves an existing session to the front: saving B into [A, B,
        // C] gives [B, A, C].
        accountList.remove(session)

        // Deduplicate by memberSNForAutoSignIn
        if (session.memberSNForAutoSignIn > 0) {
            // A different session with the same positive memberSNForAutoSignIn is replaced. With
            // [A, B], A having 42 and D having 42, saving D gives [D, B]; a value of 0 or less
            // skips this check.
            val duplicateMemberSNAutoSignIn = accountList.find { it.memberSNForAutoSignIn == session.memberSNForAutoSignIn }
            if (duplicateMemberSNAutoSignIn != null) {
                accountList.remove(duplicateMemberSNAutoSignIn)
            }
        }

        // Add new inApp login session to first index.
        accountList.add(0, session)

        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(accountList) ?: "[]").commit()
        ToyLog.dd("$TAG saveInAppAccountCache - userId: ${session.userId}, totalCount: ${accountList.size}")
        notifyToObserver(accountList.toList())
    }

    @Synchronized
    fun updateCachedAccount(session: NXToySession) {
        val accountList = getCachedAccountList().toMutableList()
        // A session not already in the list is ignored; this method never adds, so it cannot
        // exceed the cache limit.
        val index = accountList.indexOf(session)
        if (index < 0) return
        accountList[index] = session
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(accountList) ?: "[]").commit()
        ToyLog.dd("$TAG updateCachedAccount - userId: ${session.userId}, index: $index")
        notifyToObserver(accountList.toList())
    }

    fun getCachedCount(): Int = getCachedAccountList().size

    fun isInAppLoginAutoCacheEnabled(): Boolean = inAppLoginAutoCacheEnabled

    fun maxCacheableCount(): Int = maxCacheableCount

    fun getCachedAccountList(): List<NXToySession> {
        // A missing key is read as an empty JSON array, so a fresh install yields an empty list.
        val accountListJsonString = preferences.getString(INAPP_ACCOUNT_INFO_LIST, null) ?: "[]"
        return try {
            // A parse failure is logged with the raw string and returns an empty list; nothing
            // rewrites the stored value, so the next save overwrites it.
            NXPJsonUtil.serializeNullsGson.fromJson<List<NXToySession>>(accountListJsonString, object : TypeToken<List<NXToySession>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$accountListJsonString")
            emptyList()
        }
    }

    /**
     * The first entry whose userId equals guid is returned; each call parses the whole stored list
     * again.
     */
    fun getCachedAccount(guid: String): NXToySession? {
        val accountList = getCachedAccountList()
        return accountList.find { it.userId == guid }
    }

    /**
     * Returns the custom display name if set, otherwise the inferred display name from the session.
     */
    fun getCachedAccountDisplayName(guid: String): String? {
        // The custom name wins even if empty, because unlike the email getter these values are not
        // trimmed or blank-filtered.
        val metadata = getCachedAccountMetadata(guid)
        return metadata[INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME]
            ?: metadata[INAPP_ACCOUNT_METADATA_DISPLAY_NAME]
    }

    /**
     * Returns null when the stored email is missing, blank or only whitespace.
     */
    fun getCachedAccountDisplayEmail(guid: String): String? = readMetadataValue(guid, INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL)

    @Synchronized
    fun setCachedAccountDisplayName(
        guid: String,
        displayName: String
    ): Boolean {
        // The name is stored even when guid has no cached session, and it is not cleared by
        // updateDisplayMetadataFromSession.
        val metadataMap = getCachedAccountMetadataMap()
        val updated = metadataMap[guid]?.toMutableMap() ?: mutableMapOf()
        updated[INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME] = displayName
        metadataMap[guid] = updated
        saveCachedAccountMetadataMap(metadataMap)
        ToyLog.dd("$TAG setCachedAccountDisplayName - guid: $guid, customDisplayName: $displayName")
        // Always returns true; commit failures are not reported.
        return true
    }

    fun isCachedAccount(guid: String): Boolean {
        val accountList = getCachedAccountList()
        return accountList.any { it.userId == guid }
    }

    /**
     * Returns the refreshed session if one exists and clears it.
     */
    fun getTokenRefreshedAccount(): NXToySession? {
        // getAndSet hands each refreshed session to one caller only, and later calls return null
        // until the token observer sets a new one.
        val refreshed = tokenRefreshedSession.getAndSet(null)
        ToyLog.dd("$TAG getTokenRefreshedAccount - userId: ${refreshed?.userId}")
        return refreshed
    }

    /**
     * The copy-on-write list lets observers be added or removed while notifyToObserver is
     * iterating.
     */
    fun addObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.add(observer)
    }

    fun removeObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.remove(observer)
    }

    /**
     * Marks the next session-cleared event as API-initiated and clears the current user.
     * The resulting session invalidation will not trigger cache removal.
     */
    @Synchronized
    fun clearCurrentSession() {
        ToyLog.dd("$TAG clearCurrentSession - cachedCurrentUserId: $cachedCurrentUserId")
        // The flag is set before the session manager is told to clear the user, so the null
        // session it handles is recognized as requested and the cache is kept.
        didSendClearUserEvent = true
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    private fun getCachedAccountMetadata(guid: String): Map<String, String> {
        // A blank guid returns no metadata without reading preferences.
        if (guid.isBlank()) return emptyMap()
        return getCachedAccountMetadataMap()[guid]?.toMap() ?: emptyMap()
    }

    @Synchronized
    private fun removeCachedAccountMetadata(guid: String?) {
        // A null or blank guid leaves the stored map untouched.
        val key = guid?.takeIf { it.isNotBlank() } ?: return
        val metadataMap = getCachedAccountMetadataMap()
        // The map is written back only when an entry was actually removed.
        if (metadataMap.remove(key) != null) {
            saveCachedAccountMetadataMap(metadataMap)
        }
    }

    private fun readMetadataValue(
        guid: String,
        key: String
    ): String? = takeIfNonBlank(getCachedAccountMetadata(guid)[key])

    private fun getCachedAccountMetadataMap(): MutableMap<String, MutableMap<String, String>> {
        // A missing key is read as an empty JSON object; inner maps are copied to mutable maps so
        // callers can edit an entry and pass the whole map back to saveCachedAccountMetadataMap.
        val metadataJsonString = preferences.getString(INAPP_ACCOUNT_METADATA_MAP, null) ?: "{}"
        return try {
            NXPJsonUtil.serializeNullsGson
                .fromJson<Map<String, Map<String, String>>>(
                    metadataJsonString,
                    object : TypeToken<Map<String, Map<String, String>>>() {}.type
                ).orEmpty()
                .mapValues { it.value.toMutableMap() }
                .toMutableMap()
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$metadataJsonString")
            mutableMapOf()
        }
    }

    /**
     * Returns [value] trimmed, or `null` if it is null or blank.
     */
    private fun takeIfNonBlank(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Replaces the whole stored metadata map; if serialization yields null, an empty JSON object
     * is stored.
     */
    private fun saveCachedAccountMetadataMap(metadataMap: Map<String, MutableMap<String, String>>) {
        getEditor()
            .putString(INAPP_ACCOUNT_METADATA_MAP, NXJsonUtil.toJsonString(metadataMap) ?: "{}")
            .commit()
    }

    /**
     * Each call returns a new editor, so each chain above is its own commit.
     */
    private fun getEditor(): SharedPreferences.Editor = preferences.edit()

    /**
     * Runs on the calling thread while the caller still holds the lock, and each observer gets the
     * same snapshot list.
     */
    private fun notifyToObserver(cachedAccountList: List<NXToySession>) {
        ToyLog.dd("$TAG notifyToObserver - observerCount: ${inAppAccountObserverList.size}, accountCount: ${cachedAccountList.size}")
        for (observer in inAppAccountObserverList) {
            observer.onChange(cachedAccountList)
        }
    }
}
