/*
 * Sorts directories ahead of files; two of the same kind, or entries that are neither, are ordered
 * by name.
 */
package cn.obsavan.page.ivue

import java.io.File
import java.util.Comparator

object FileTreeComparator :Comparator<File>{
    override fun compare(o1: File, o2: File): Int {
        return if (o1.isDirectory && o2.isFile)
            -1
        else if (o1.isFile && o2.isDirectory)
            1
        else
            o1.getName().compareTo(o2.getName())
    }
}
