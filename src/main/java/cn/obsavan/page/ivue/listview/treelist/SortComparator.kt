package cn.obsavan.page.ivue.listview.treelist

import java.io.File
import java.util.Comparator

/**
 * Kind 0 orders files, directories first; other kinds leave the order as it is.
 */
class SortComparator(val kind:Int) :Comparator<Any?> {
    companion object{
        val FILE_ORDER = SortComparator(0)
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
        }
        return 0
    }
}
