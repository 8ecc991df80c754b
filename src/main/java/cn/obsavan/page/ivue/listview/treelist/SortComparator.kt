package cn.obsavan.page.ivue.listview.treelist

import java.io.File
import java.util.Comparator
import v6.SortInfo
import w6.SortKeys

/**
 * Each kind casts both arguments to its own type, so mixed inputs throw ClassCastException.
 */
class SortComparator(val kind:Int) :Comparator<Any?> {
    companion object{
        val FILE_ORDER = SortComparator(0)
        val ENTRY_ORDER = SortComparator(1)
        val LIST_ORDER = SortComparator(2)
        val KEY_ORDER = SortComparator(3)
    }

    override fun compare(p0: Any?, p1: Any?): Int {
        when(kind){
            0-> {
                val f0:File = p0 as File
                val f1:File = p1 as File
                // directories before files, otherwise by name
                return if(f0.isDirectory&&f1.isFile){
                    -1
                }else if(f0.isFile&&f1.isDirectory){
                    1
                }else{
                    // The name order is case-sensitive. Paths that are neither directory nor file,
                    // such as missing paths, are also ordered by name.
                    f0.name.compareTo(f1.name)
                }
            }
            1-> return Integer.compare((p0 as SortInfo.SortEntry).info.index, (p1 as SortInfo.SortEntry).info.index)
            // Only the first key is compared. An empty list throws.
            2-> return (p0 as List<SortKeys.SortKey>)[0].compareTo((p1 as List<SortKeys.SortKey>)[0])
            else-> return SortKeys.SortKeyUtil.compare((p0 as SortKeys.SortKeyUtil),(p1 as SortKeys.SortKeyUtil))
        }
    }
}
