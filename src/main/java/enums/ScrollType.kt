package enums

/** Read by ordinal from the survey pack, so the order is the wire format. */
enum class ScrollType { HORIZONTAL_PAGING, VERTICAL_SCROLL, SINGLE }
