/*
 * Fetches a group's plate from the repository and exposes it as a state flow that starts at
 * Loading and later holds Success or Error. Each loadPlate call launches a main-thread coroutine
 * that maps the network recipes to NUIRecipe values, applies the optional host filter one recipe
 * at a time, and writes the result; clear cancels loads that are still running.
 */
package com.callalin.platform.ui.plate

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class NUIBasePlateViewModel(private val repository: NXPBasePlate) {

    /**
     * 호스트 앱이 런타임에 조건부로 노출을 통제하기 위한 필터.
     * true를 반환하면 화면에 표시되고, false를 반환하면 리스트에서 필터링되어 제외됩니다.
     */
    var recipeFilter: (suspend (NUIRecipe) -> Boolean)? = null

    /**
     * SupervisorJob keeps one failed load from cancelling the whole scope, and Main.immediate
     * starts the work at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private val _basePlateUiState = MutableStateFlow<NUIBasePlateUiState>(NUIBasePlateUiState.Loading)
    val basePlateUiState = _basePlateUiState.asStateFlow()

    fun clear() {
        // Only the children are cancelled, not the scope's own job, so loadPlate can still launch
        // after clear.
        scope.coroutineContext.cancelChildren()
    }

    /**
     * 지정한 그룹의 Plate를 가져와 UI 상태를 갱신합니다.
     */
    fun loadPlate(group: Int) {
        // Overlapping calls run as separate coroutines, and whichever finishes last sets the
        // state.
        scope.launch {
            repository.getPlate(group).apply {
                if (isSuccess) {
                    val (title, networkRecipes) = getOrThrow()

                    // 1. API에서 파싱한 원시 데이터를 UI 레시피로 1차 변환
                    val mappedRecipes = networkRecipes.map {
                        NUIRecipe.createWithMeta(it.type, it.title, it.meta)
                    }

                    // 2. 호스트 앱에서 주입한 필터가 있다면 실행
                    val filteredRecipes = recipeFilter?.let { filter ->
                        mappedRecipes.filter { recipe ->
                            filter(recipe)
                        }
                    } ?: mappedRecipes // 필터가 없으면 원본 그대로 사용

                    // 3. 필터링된 최종 리스트를 UI 상태로 업데이트
                    _basePlateUiState.value = NUIBasePlateUiState.Success(
                        NUIPlate(
                            title, filteredRecipes
                        )
                    )
                }

                // This runs only on failure. An NXPError keeps its code, text and detail, with
                // nulls turned into empty strings, while any other throwable becomes code 0 with
                // its message.
                exceptionOrNull()?.let { throwable ->
                    _basePlateUiState.value =
                        if (throwable is NXPError) {
                            NUIBasePlateUiState.Error(
                                NUIError(
                                    throwable.errorCode,
                                    throwable.errorText.orEmpty(),
                                    throwable.errorDetail.orEmpty()
                                )
                            )
                        } else {
                            NUIBasePlateUiState.Error(
                                NUIError(0, throwable.message.orEmpty())
                            )
                        }
                }
            }
        }
    }

}
