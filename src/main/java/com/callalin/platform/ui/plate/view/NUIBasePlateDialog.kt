/*
 * Shows a dialog that loads the plate of recipes for one group through a view model and lays the
 * recipes out in a grid, or shows an alert when loading fails. newInstance puts the group and
 * theme into the arguments, and onCreate copies repository and recipeFilter into a new view model
 * and starts the load. Between onStart and onStop the dialog collects the UI state. Loading hides
 * the content, Success fills the adapter, and Error opens an alert only once per error instance.
 * Back presses and the navigation icon both go through dismissByUser, which honours
 * ignoreUserInteractions.
 */
package com.callalin.platform.ui.plate.view

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.utils.hideSystemUI
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.core_ktx.operate.plate.NXPSdkApiBasePlate
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiBasePlateBinding
import com.callalin.platform.ui.databinding.NuiTopAppBarDataBinding
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.NUIBasePlateLogger
import com.callalin.platform.ui.plate.NUIBasePlateUiState
import com.callalin.platform.ui.plate.NUIBasePlateViewModel
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.getAttributeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NUIBasePlateDialog : NUIDialogBase() {
    companion object {
        private const val ARG_GROUP = "group"

        /**
         * The theme stored under "android:theme" is checked again in onResume to decide whether
         * the system UI should be hidden.
         */
        fun newInstance(activity: Activity, group: Int): NUIBasePlateDialog {
            return NUIBasePlateDialog().apply {
                arguments = bundleOf(
                    ARG_GROUP to group,
                    "android:theme" to NUIDialogBase.getToyDefaultTheme(activity),
                )
            }
        }
    }

    /**
     * This is read only once, in onCreate, so it must be set before the fragment is created to
     * have any effect.
     */
    internal var repository: NXPBasePlate = NXPSdkApiBasePlate

    private var _binding: NuiBasePlateBinding? = null

    private var uiStateJob: Job? = null
    /**
     * Compared by reference against each Error state, so an equal but new Error instance still
     * opens a new alert.
     */
    private var shownError: NUIBasePlateUiState.Error? = null
    private var group: Int = 0
    private lateinit var viewModel: NUIBasePlateViewModel

    /** 플레이트 로드 실패 시 오류 다이얼로그의 확인 버튼에서 호출되는 리스너 */
    var onErrorListener: ((error: NUIError) -> Unit) = {}

    /** 사용자가 plate 다이얼로그를 닫았을 때 호출되는 리스너 */
    var onUserDismissListener: ((plate: NUIPlate) -> Unit) = {}

    /** basePlate 다이얼로그 내부 레시피 클릭 이벤트 */
    var onClickListener: ((recipe: NUIRecipe) -> Unit) = {}
        get() = if (ignoreUserInteractions) {
            { _ -> }
        } else {
            field
        }

    /**
     * Copied into the view model in onCreate; changing it afterwards does not reach the running
     * load.
     */
    var recipeFilter: (suspend (recipe: NUIRecipe) -> Boolean)? = null

    /** 표시 및 닫힘 로깅 처리 위한 클래스를 지정할 수 있음 */
    var logger: NUIBasePlateLogger? = null

    /** 레시피 클릭 및 사용자 닫기 무시 용도 */
    var ignoreUserInteractions: Boolean = false

    /**
     * The dialog is dismissed first and the plate is reported afterwards. While the state is
     * Loading or Error, onUserDismissListener is not called at all.
     */
    private fun dismissByUser() {
        // ignoreUserInteractions 가 설정되면 사용자가 plate 윈도우를 닫을 수 없다.
        if (!ignoreUserInteractions) {
            super.dismiss()
            val uiState: NUIBasePlateUiState? = viewModel.basePlateUiState.value
            if (uiState is NUIBasePlateUiState.Success) {
                onUserDismissListener.invoke(uiState.plate)
            }
        }
    }

    /**
     * Valid only between createView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: NuiBasePlateBinding
        get() = _binding!!

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        _binding = NuiBasePlateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument falls back to group 0.
        group = arguments.getInt(ARG_GROUP, 0)

        // The load starts here, before any view exists, so its result may already be there by the
        // time update() reads the state.
        viewModel = NUIBasePlateViewModel(repository).apply {
            recipeFilter = this@NUIBasePlateDialog.recipeFilter
            loadPlate(group)
        }
    }

    override fun onBackPressed() {
        dismissByUser()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The window stays undimmed while loading; displayPlate raises the dim to 0.5 once a plate
        // arrives.
        dialog?.window?.setDimAmount(0f)

        binding.appBar.init()
        binding.recipeRecycler.update()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the view model created in onCreate; the two calls are paired over the fragment's
        // lifetime.
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebuilds the adapter and layout manager so the span count follows the new orientation.
        binding.recipeRecycler.update()
    }

    override fun onStart() {
        super.onStart()

        // The job is cancelled in onStop, so state changes are only applied to the views while the
        // dialog is started.
        uiStateJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            viewModel.basePlateUiState.collectLatest { basePlateBaseState ->
                when (basePlateBaseState) {
                    is NUIBasePlateUiState.Loading -> {
                        // INVISIBLE hides the content but keeps its layout space.
                        binding.root.visibility = View.INVISIBLE
                    }

                    is NUIBasePlateUiState.Success -> {
                        displayPlate(basePlateBaseState.plate)
                    }

                    is NUIBasePlateUiState.Error -> {
                        // The alert stays up while stopped, so a restart does not show the same
                        // error again.
                        if (basePlateBaseState !== shownError) {
                            shownError = basePlateBaseState
                            displayErrorDialog(basePlateBaseState.error)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // BasePlate 는 FullScreen 이 아닐 수도 있습니다. 하지만 Dialog 들은 뒤로가기 버튼 등 O/S 버튼들이 표시되지 않아야 합니다.
        // 전체 화면 Dialog 일 때만 시스템 UI 를 숨깁니다.
        if (arguments?.getInt("android:theme") == R.style.ToyDialogThemeFullScreen) {
            // Only the full-screen theme hides the system bars; other themes leave them visible.
            dialog?.window?.hideSystemUI()
        }
    }

    override fun onStop() {
        super.onStop()

        uiStateJob?.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Logs a dismiss only when a plate had loaded, which matches the onDisplay call made in
        // displayPlate.
        if (viewModel.basePlateUiState.value is NUIBasePlateUiState.Success) {
            logger?.onDismiss()
        }
    }

    private fun NuiTopAppBarDataBinding.init() {
        this.commonTitleBarInfo = NUICommonTitleBarInfo(
            navigationIconType = 4,
            onNavigationIconClickListener = object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    // Routed through dismissByUser so that ignoreUserInteractions can block
                    // closing from the navigation icon.
                    dismissByUser()
                }
            },
        )
    }

    private fun displayPlate(plate: NUIPlate) {
        logger?.apply {
            init(this@NUIBasePlateDialog.group, plate)
            onDisplay()
        }

        this.dialog?.window?.setDimAmount(0.5f)

        binding.apply {
            root.visibility = View.VISIBLE

            // The title is written both to the title bar model and directly to the text view.
            appBar.commonTitleBarInfo?.setTitle(plate.title)
            appBar.title.text = plate.title

            (recipeRecycler.adapter as? NUIPlateAdapter)?.submitList(plate.recipes)
        }
    }

    private fun displayErrorDialog(error: NUIError) {
        NUIAlertDialog(this@NUIBasePlateDialog.activity).apply {
            this.setMessage(error.message)
            this.setPositiveButton(NUILocaleManager.localizedContext(this@NUIBasePlateDialog.activity.applicationContext).getString(R.string.confirm)) {
                onErrorListener.invoke(error)

                // Plain dismiss is used here, so the error path closes the dialog even when
                // ignoreUserInteractions is set and does not call onUserDismissListener.
                this@NUIBasePlateDialog.dismiss()
            }
        }.show()
    }

    private fun RecyclerView.update() {
        val adapter = NUIPlateAdapter {
            // onClickListener is read on every click, so a later change to ignoreUserInteractions
            // still takes effect through its getter.
            onClickListener.invoke(it)
        }

        // When the plate is already loaded, for example after a configuration change, the new
        // adapter is filled right away instead of waiting for a new state.
        val uiState = viewModel.basePlateUiState.value
        if (uiState is NUIBasePlateUiState.Success) {
            adapter.submitList(uiState.plate.recipes)
        }

        this.adapter = adapter
        layoutManager = GridLayoutManager(context, getRecipeSpanCount())

        val recipeColor = this.context.getAttributeData(R.attr.toyColorOutline)
        val recipeThickness = this.resources.getDimension(R.dimen.baseplate_recipe_thickness)

        val border = NUIPlateDecoration.Border(
            color = recipeColor,
            thickness = recipeThickness,
        )

        this.addItemDecoration(NUIPlateDecoration(border))
    }

    private fun getRecipeSpanCount(): Int {
        // Five columns in landscape and three otherwise; for example, seven recipes take three
        // rows in portrait and two rows in landscape.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            5
        } else {
            3
        }
    }
}
