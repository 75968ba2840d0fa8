package example

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.view.NUITermsAgreementDialog

/**
 * The example game's terms job: a user signs in, the game shows the terms list, the user
 * checks the terms given and presses agree (or "cancel" backs out); the rows shown and the terms
 * the server then holds for the user are printed.
 */
class ExampleTerms(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {

    /** The terms screen open over the game, if any. */
    fun dialog() = host.activity.fragmentManager.findFragmentByTag("NUITermsAgreementDialog") as? NUITermsAgreementDialog

    /** The rows of the open terms screen, laid out as the device would. */
    fun rows(): List<View> {
        val list = dialog()?.view?.findViewById<RecyclerView>(R.id.termsList) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun describe(row: View) = row.findViewById<CheckBox>(R.id.checkBox)?.let { box ->
        "[${if (box.isChecked) "x" else " "}${if (box.isEnabled) "" else " disabled"}] ${row.findViewById<TextView>(R.id.description)!!.text}"
    } ?: (row as TextView).text

    private var answered: NUITermsAgreementDialog? = null

    /**
     * As the user at the terms screen a sign-in shows, once: prints its rows, then checks the terms
     * in turn until agree is enabled (the required ones) and agrees, or disagrees.
     */
    fun answer(agree: Boolean) {
        val dialog = dialog()?.takeIf { it != answered && rows().any { row -> row.findViewById<View>(R.id.checkBox) != null } } ?: return
        answered = dialog
        rows().forEach { print("terms row", describe(it)) }
        if (!agree) return dialog.onBackPressed()
        val agreeButton = dialog.view!!.findViewById<Button>(R.id.btnAgree)!!
        rows().mapNotNull { it.findViewById<CheckBox>(R.id.checkBox) }.forEach { if (!agreeButton.isEnabled && !it.isChecked) it.performClick() }
        agreeButton.performClick()
    }

    fun showTermsList(type: String, checks: List<String>) {
        print("login", ExampleAuth(host, print).login(type))
        host.termsAnswer = null
        host.account.showTermsList(host.activity, "Terms of use")
        host.waitUntil { rows().any { it.findViewById<View>(R.id.checkBox) != null } }
        rows().forEach { print("terms row", describe(it)) }
        val dialog = dialog() ?: return print("terms screen", "not shown")
        if (checks.firstOrNull() == "cancel") {
            dialog.onBackPressed()
        } else {
            rows().filter { row -> checks.any { row.findViewById<TextView>(R.id.description)?.text?.endsWith(it) == true } }
                .forEach { it.findViewById<CheckBox>(R.id.checkBox)!!.performClick() }
            rows().forEach { print("terms row", describe(it)) }
            val agree = dialog.view!!.findViewById<Button>(R.id.btnAgree)!!
            print("agree enabled", agree.isEnabled)
            if (agree.isEnabled) agree.performClick()
        }
        host.waitUntil { dialog() == null }
        val held = host.await<List<NXToyTerm>> { done -> NXPTerms.fetchTermsList(NXToySessionManager.getInstance().authRequestCredential) { list, _ -> done(list.orEmpty()) } }
        print("terms held", held?.map { "${it.termID} ${it.title}: ${it.isAgree}" })
    }
}
