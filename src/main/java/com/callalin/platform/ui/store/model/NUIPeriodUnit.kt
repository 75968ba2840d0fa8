package com.callalin.platform.ui.store.model

/**
 * 기간 단위
 *
 */
@Suppress("unused")
enum class NUIPeriodUnit {

    /**
     * 일
     *
     */
    Day,

    /**
     * 주
     *
     */
    Week,

    /**
     * 개월
     *
     */
    Month,

    /**
     * 년
     *
     */
    Year;

    companion object {

        /**
         * prefix를 통해서 [NUIPeriodUnit]을 반환합니다.
         *
         * @param prefix 머리글자.
         * @return [NUIPeriodUnit].
         */
        fun valueOfPrefix(prefix: String): NUIPeriodUnit {
            // The checks run in order, so an empty prefix gives Day. Matching is case-sensitive:
            // "M" gives Month, while "m" and any unmatched prefix fall back to Day.
            return when {
                Day.name.startsWith(prefix) -> Day
                Week.name.startsWith(prefix) -> Week
                Month.name.startsWith(prefix) -> Month
                Year.name.startsWith(prefix) -> Year
                else -> Day
            }
        }
    }
}
