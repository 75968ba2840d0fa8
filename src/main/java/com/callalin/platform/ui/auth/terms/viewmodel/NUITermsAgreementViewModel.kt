/*
 * Drives a terms-consent screen whose state a bound view reads through the Observable fields and
 * whose input arrives through the item click and checked-change listener callbacks. `initialize`
 * filters the incoming terms and sets each one's `isAgree` to 2. It then wraps them in recycler
 * items on a background dispatcher and links each child item to its parent item's checked changes.
 * Back on the main thread it publishes the list, the header text and the all-required-agreed flag.
 * `agree` resolves an identity-verification key, which may have been left pending by `setIIVKey`,
 * and then either issues a web token for parental verification or submits `signUpTermsList` with
 * the ticket stored by `setTicket`. `agree`, `needParentalIV` and `agreeWithoutTokenUpdate` read
 * `signUpTermsList`, which stays empty until `initialize` has run.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.model.toUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NUITermsAgreementViewModel : NUITermsCheckedChangeListener, NUITermsRecyclerItem.NUITermsItemClickListener {

    /**
     * The full list that every agreement call submits; `signupTermsMap` indexes it by `termID` so
     * a child term can look up its parent's `isAgree`, and with duplicate IDs the last term wins.
     */
    private var signUpTermsList = listOf<NXToyTerm>()
    private var signupTermsMap = mapOf<Int, NXToyTerm>()

    /**
     * `onClickTerms` and `onClickSpannableText` call `notifyChange` on a repeated value, because
     * `ObservableField.set` does not notify when the new value equals the current one.
     */
    private val _clickedTermsID = ObservableField<Int>()
    val clickedTermsID: ObservableField<Int> get() = _clickedTermsID

    private val _clickedLinkUrl = ObservableField<String>()
    val clickedLinkUrl: ObservableField<String> get() = _clickedLinkUrl

    private val _termsViewVisible = ObservableBoolean(true)
    val termsViewVisible: ObservableBoolean get() = _termsViewVisible

    /**
     * The event object carries a callback: the view shows the parental-verification dialog and
     * passes the user's yes or no to `onResult`.
     */
    private val _parentalIVConfirmDialogEvent = ObservableField<ViewModelEvent<Boolean>>()
    val parentalIVConfirmDialogEvent: ObservableField<ViewModelEvent<Boolean>> get() = _parentalIVConfirmDialogEvent

    private val _listOfRequiringConsent = ObservableField<List<NUITermsRecyclerItem>>()
    val listOfRequiringConsent: ObservableField<List<NUITermsRecyclerItem>> get() = _listOfRequiringConsent

    private val _headerDescriptionList = ObservableField<List<String>>()
    val headerDescriptionList: ObservableField<List<String>> get() = _headerDescriptionList

    private val _didAgreeAllRequiringTerms = ObservableBoolean(true)
    val didAgreeAllRequiringTerms: ObservableBoolean get() = _didAgreeAllRequiringTerms

    /**
     * The pair holds the web token first and the state second, as set in `issueWebToken`.
     */
    private val _iivRequestParameter = ObservableField<Pair<String, String>>()
    val iivRequestParameter: ObservableField<Pair<String, String>> get() = _iivRequestParameter

    private val _isInProgress = ObservableBoolean()
    val isInProgress: ObservableBoolean get() = _isInProgress

    private val _error = ObservableField<NUIError>()
    val error: ObservableField<NUIError> get() = _error

    /**
     * Holds the submitted terms list and the returned token; the token is null when the result
     * comes from `agreeWithoutTokenUpdate`.
     */
    private val _agreementResult = ObservableField<Pair<List<NXToyTerm>, String?>>()
    val agreementResult: ObservableField<Pair<List<NXToyTerm>, String?>> get() = _agreementResult

    /**
     * Set by `setIIVKey` while the terms view is hidden, then consumed exactly once by the next
     * `agree` call that passes no key.
     */
    private var pendingIdentityVerificationCode: String? = null

    private var ticket: String? = null

    companion object {
        /**
         * Keeps only terms whose `isAgree` is exactly 0.
         */
        val FILTER_FOR_SIGN_IN: (NXToyTerm) -> Boolean = { it.isAgree == 0 }

        /**
         * Keeps every term not equal to 1, so a term with `isAgree` 2 passes this filter but fails
         * `FILTER_FOR_SIGN_IN`.
         */
        val FILTER_FOR_POLICY: (NXToyTerm) -> Boolean = { it.isAgree != 1 }
    }

    interface ViewModelEvent<T> {
        fun onResult(result: T)
    }

    /**
     * Initializes the ViewModel with data required to generate the list of Terms and set up the UI.
     * @param subListOfRequiringConsent The list of terms that require a user's checkbox action.
     * @param termsFilter A callback lambda used to further filter the `subListOfRequiringConsent` list.
     */
    fun initialize(
        applicationContext: Context,
        authenticationEnvironment: NXPAuthenticationEnvironment,
        country: NXPLocale.COUNTRY,
        signUpTermsList: List<NXToyTerm>,
        subListOfRequiringConsent: List<NXToyTerm>,
        termsFilter: (NXToyTerm) -> Boolean
    ) {
        // Both fields are assigned before the coroutine starts, so `createObservableTermsItem` can
        // read `signupTermsMap` from the background dispatcher.
        this.signUpTermsList = signUpTermsList
        this.signupTermsMap = signUpTermsList.associateBy { it.termID }

        // `Main.immediate` starts without a dispatch if already on the main thread; item building
        // runs on `Default`, and the observable fields are only set afterwards, back on main.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val displayList = withContext(Dispatchers.Default) {
                val preparedList = prepareTermsForDisplay(subListOfRequiringConsent, termsFilter)
                val createdItems = createObservableTermsItems(applicationContext, country, preparedList)
                // Parent-child wiring is finished before the list is published, so no checkbox
                // change can reach a half-wired list.
                setupObserverBetweenParentAndChild(createdItems)
                createdItems
            }
            ToyLog.dd("displayList:$displayList")

            setupInitialData(applicationContext, authenticationEnvironment, displayList)
        }
    }

    /**
     * Updates the agree state after the user checkbox state changed
     */
    override fun onCheckedChanged(item: NUITermsRecyclerItem, isChecked: Boolean) {
        // update value on UI
        _didAgreeAllRequiringTerms.set(validate(true))
    }

    override fun onClickSpannableText(link: String) {
        ToyLog.dd("onClickSpannableText:$link")
        if (link == clickedLinkUrl.get()) {
            clickedLinkUrl.notifyChange()
        } else {
            clickedLinkUrl.set(link)
        }
    }

    override fun onClickTerms(termsID: Int) {
        ToyLog.dd("onClickTerms:$termsID")
        if (termsID == clickedTermsID.get()) {
            clickedTermsID.notifyChange()
        } else {
            clickedTermsID.set(termsID)
        }
    }

    /**
     * Sets the identity verification key (IIV key) and triggers the agreement process,
     * or keeps it pending until the terms view is shown.
     */
    fun setIIVKey(iivKey: String) {
        // If the terms view is visible the agreement starts at once; otherwise the key waits and
        // the view is shown, and a later `agree()` without arguments uses it.
        if (termsViewVisible.get()) {
            agree(iivKey)
        } else {
            pendingIdentityVerificationCode = iivKey
            termsViewVisible.set(true)
        }
    }

    fun setTicket(ticket: String) {
        this.ticket = ticket
    }

    /**
     * Validates whether the user has checked the required terms.
     *
     * @param onlyRequiredTerms
     *     - true : evaluates the checked state of required items only (i.e., optional == 0)
     *     - false: evaluates the checked state of ALL items
     */
    fun validate(onlyRequiredTerms: Boolean): Boolean {
        // An unset or empty list yields true, because `all` on an empty list is true. Example: a
        // required item that is checked plus an optional item (optional 1) that is unchecked gives
        // true for `validate(true)` but false for `validate(false)`.
        val list = listOfRequiringConsent.get().orEmpty()
        val targetList = if (onlyRequiredTerms) {
            list.filter {
                it.getOptional() == 0
            }
        } else {
            list
        }

        val flag = targetList.all { it.getChecked() }
        return flag
    }

    private fun createObservableTermsItem(
        context: Context,
        country: NXPLocale.COUNTRY,
        terms: NXToyTerm
    ): NUITermsRecyclerItem {
        // The required/optional label is only built for Korea; every other country gets an empty
        // prefix.
        val prefix: String = when (country) {
            NXPLocale.COUNTRY.Korea -> {
                if (terms.optional == 0) {
                    "(${context.getString(R.string.npterms_required)})"
                } else {
                    "(${context.getString(R.string.npterms_optional)})"
                }
            }
            else -> ""
        }
        // A child term (`pTermsID` > 0) starts with true only if its parent in the sign-up list
        // has `isAgree` 1, and with false if the parent is absent; a top-level term always gets
        // true.
        val isAgreed = when {
            terms.pTermsID > 0 -> signupTermsMap.get(terms.pTermsID)?.isAgree == 1
            else -> true
        }
        return NUITermsRecyclerItem(terms, prefix, isAgreed)
    }

    /**
     * Creates the observable list of UI items (NUITermsRecyclerItem) for the terms list.
     */
    internal fun createObservableTermsItems(
        applicationContext: Context,
        country: NXPLocale.COUNTRY,
        filteredTerms: List<NXToyTerm>
    ): List<NUITermsRecyclerItem> {
        // Item text is always resolved with a KO_KR-localized context, whatever the country
        // argument is.
        val context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.KO_KR)
        // Each item reports clicks and checked changes back to this view model at LOW priority,
        // while parents register their children at HIGH priority in
        // `setupObserverBetweenParentAndChild`.
        return filteredTerms.map { createObservableTermsItem(context, country, it) }.map {
            it.setTermsItemClickListener(this)
            it.addCheckedChangeListener(
                this,
                NUITermsCheckedChangeListener.Priority.LOW
            )
            it
        }
    }

    private fun initHeaderDescription(context: Context, uiTermsList: List<NUITermsRecyclerItem>) {
        _headerDescriptionList.set(mutableListOf<String>().apply {
            add(context.getString(R.string.npres_terms_description_text))
            if (isContainsParentalIVTerms(uiTermsList)) {
                add(context.getString(R.string.npres_terms_description_text_for_parental_iv))
            }
        })
    }

    /**
     * Registers each child item as a checked-change listener of its parent item.
     */
    internal fun setupObserverBetweenParentAndChild(uiTermsList: List<NUITermsRecyclerItem>) {
        // If two items share an ID, the last one wins in the map; a child whose parent is not in
        // the displayed list gets no parent listener, because the lookup returns null.
        val termsIdMap: Map<Int, NUITermsRecyclerItem> = uiTermsList.associateBy { it.getId() }

        val childItems = uiTermsList.filter { it.getParentTermsID() > 0 }

        childItems.forEach { childItem ->
            termsIdMap[childItem.getParentTermsID()]?.addCheckedChangeListener(
                childItem,
                NUITermsCheckedChangeListener.Priority.HIGH)
        }
    }

    private fun isContainsParentalIVTerms(uiTermsList: List<NUITermsRecyclerItem>): Boolean {
        // Matches any item whose types collection contains the exact string "parentaliv".
        return uiTermsList.any { item ->
            item.getTypes().orEmpty().contains("parentaliv")
        }
    }

    private fun setupInitialData(
        applicationContext: Context,
        authEnvironment: NXPAuthenticationEnvironment,
        uiTermsList: List<NUITermsRecyclerItem>
    ) {
        // The list must be set before `validate`, since `validate` reads it from this field.
        _listOfRequiringConsent.set(uiTermsList)
        _didAgreeAllRequiringTerms.set(validate(true))
        // The header uses the default localized context, unlike the items, which use KO_KR.
        val context = NUILocaleManager.localizedContext(applicationContext)

        initHeaderDescription(context, uiTermsList)

        setupInitialUIState(context, authEnvironment, uiTermsList)
    }

    private fun setupInitialUIState(
        context: Context,
        authEnvironment: NXPAuthenticationEnvironment,
        uiTermsList: List<NUITermsRecyclerItem>
    ) {
        // In the ARENA environment with a parental-verification term, the terms view is hidden and
        // a confirmation is requested: yes issues a web token, and no sets a UserCancel error.
        if (authEnvironment == NXPAuthenticationEnvironment.ARENA && isContainsParentalIVTerms(uiTermsList)) {
            _termsViewVisible.set(false)
            _parentalIVConfirmDialogEvent.set(object : ViewModelEvent<Boolean> {
                override fun onResult(result: Boolean) {
                    if (result) {
                        issueWebToken()
                    } else {
                        _error.set(NUIError(AuthErrorCode.UserCancel.value, context.getString(R.string.npres_logincancel)))
                    }
                }
            })
        } else {
            _termsViewVisible.set(true)
            // `notifyChange` is needed because the field starts as true, so `set(true)` alone
            // would not notify observers.
            _termsViewVisible.notifyChange()
        }
    }

    internal fun issueWebToken() {
        // The progress flag stays true until one of the two callbacks below clears it.
        _isInProgress.set(true)

        NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onComplete(state: String, webToken: String) {
                _isInProgress.set(false)
                _iivRequestParameter.set(Pair(webToken, state))
            }
            override fun onFailure(error: NXPError) {
                _isInProgress.set(false)
                // A null error text or detail becomes an empty string in the UI error.
                _error.set(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
            }
        })
    }

    /**
     * A function to determine if Identity Verification must be performed.
     */
    internal fun needParentalIV(iivKey: String?): Boolean {
        // return immediately if the end-user completed the Identity Verification.
        if (!iivKey.isNullOrBlank()) {
            // Any non-blank key means verification is done. Otherwise the result is true only when
            // some "parentaliv" term in `signUpTermsList` has `isAgree` 1. Example: such terms
            // with values 2 and 1 give true, and no such terms give false.
            return false
        }

        // If the terms for Identity Verification is signed as true, the Identity Verification must be invoked.
        return signUpTermsList.filter { it.type.orEmpty().contains("parentaliv") }
            .takeIf { it.isNotEmpty() }
            ?.any { it.isAgree == 1 } == true
    }

    /**
     * Requests the Terms API to agree for the input terms list.
     */
    internal fun requestAgreement(ticket: String?, iivKey: String?) {
        _isInProgress.set(true)
        // Submits the whole sign-up list with the ticket and the device locale code; the callback
        // clears progress and then sets either the error or the result pair.
        NXPTerms.agree(signUpTermsList, ticket, NXPDevice.getLocale().localeCode) { toyToken, error ->
            _isInProgress.set(false)
            if (error != null) {
                _error.set(error.toUIError())
            } else {
                _agreementResult.set(Pair(signUpTermsList, toyToken))
            }
        }
    }

    /**
     * Prepares the final list of Terms to be displayed in the UI.
     * Applies a given filter and resets the agree state of the filtered terms.
     */
    internal fun prepareTermsForDisplay(
        allTerms: List<NXToyTerm>,
        termsFilter: (NXToyTerm) -> Boolean
    ): List<NXToyTerm> {
        ToyLog.dd("subListOfRequiringConsent:$allTerms")
        // `filter` keeps the same object references, so setting `isAgree` to 2 changes the
        // caller's term instances in place.
        val filteredList = allTerms.filter(termsFilter)
        filteredList.forEach { term:NXToyTerm ->
            term.isAgree = 2
        }
        return filteredList
    }

    fun agree(iivKey:String? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            // An explicit key takes precedence. With a null key and a pending one, the pending key
            // is used and cleared. Example: `setIIVKey("k")` while the view is hidden, followed by
            // `agree()`, resolves to "k", skips parental verification and requests the agreement.
            val resolvedKey = if (iivKey == null && pendingIdentityVerificationCode != null) {
                val key = pendingIdentityVerificationCode
                pendingIdentityVerificationCode = null
                key
            } else {
                iivKey
            }
            if (needParentalIV(resolvedKey)) {
                issueWebToken()
            } else {
                requestAgreement(ticket, resolvedKey)
            }
        }
    }

    fun agreeWithoutTokenUpdate() {
        CoroutineScope(Dispatchers.Main).launch {
            _isInProgress.set(true)
            // This variant sends only the term list, and its result pair carries a null token.
            NXPTerms.agreeTermsWithoutUpdateToyToken(signUpTermsList) { _, error ->
                _isInProgress.set(false)
                if (error == null) {
                    _agreementResult.set(Pair(signUpTermsList, null))
                } else {
                    _error.set(error.toUIError())
                }
            }
        }
    }

    fun onCleared() {
        // Each item releases its own resources before the list is dropped; after this, `validate`
        // returns true because the list reads as empty.
        _listOfRequiringConsent.get()?.forEach {
            it.onCleared()
        }
        _listOfRequiringConsent.set(null)
    }
}
