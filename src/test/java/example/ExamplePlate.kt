package example

import android.app.DialogFragment
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The example's base plate job: it shows a plate group through NPAccount, prints its recipes,
 * taps the recipe given (printing the screens open then), and closes the plate as the user would.
 */
class ExamplePlate(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val operate = ExampleOperate(host, print)
    private val activity = host.activity

    /** the plate showing, if one is */
    fun plate() = operate.dialog("BasePlateDialog")

    /** the texts of the plate's recipes */
    fun recipes() = operate.views(plate()?.view).filter { it.startsWith("TextView") }

    /** taps the recipe titled [title] */
    fun tap(title: String) {
        val list = generateSequence(listOf(plate()?.view)) { views -> views.filterIsInstance<ViewGroup>().flatMap { group -> (0 until group.childCount).map { group.getChildAt(it) } }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<RecyclerView>().firstOrNull() ?: return
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "TextView($title)" in operate.views(it) }?.performClick()
        host.waitUntil(1) { false }
    }

    /** the screens open over the game */
    private fun screens() = activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().map { it.tag }

    fun run(group: Int, recipe: String) {
        operate.signIn()
        var result: NXToyResult? = null
        host.account.showPlate(activity, group, emptyMap()) { result = it }
        host.waitUntil(3) { result != null || recipes().isNotEmpty() }
        operate.alertButton()?.performClick()
        print("showPlate", recipes())
        if (recipe.isNotEmpty() && plate() != null) {
            tap(recipe)
            print("screens open", screens())
            activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.takeIf { it != plate() }?.let { print(it.tag!!, operate.views(it.view)) }
        }
        plate()?.dialog?.onBackPressed()
        host.waitUntil(3) { result != null }
        print("showPlate", result)
    }
}
