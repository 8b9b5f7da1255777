/*
 * Numeric jump types, with 无(7) declared after VIP购买(9), so ordinal order differs from type order.
 */
package com.telrinor.adnovel.http

enum class JumpType(val type: Int) {
    书籍详情(1),
    男频书单(2),
    女频书单(3),
    单个书单(4),
    二级页(5),
    链接(6),
    VIP购买(9),
    无(7)
}
