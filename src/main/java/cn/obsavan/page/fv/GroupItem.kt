package cn.obsavan.page.fv

/**
 * One row of the extension home list: an extension group, or one of the pseudo-groups -1 (recently
 * used) and -2 (recently installed). An expanded row shows the group's extensions below its name.
 */
class GroupItem(var id: Long = 0L, var name: String = "") {
    var expanded = false
    var selected = false

    /** The ExtendGroupSql id that extensions created or batch-edited from this row are filed under. */
    val groupId: Long get() = id
}
