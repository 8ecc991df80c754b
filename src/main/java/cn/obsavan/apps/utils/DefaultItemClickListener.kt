/*
 * Forwards list item clicks to DiaUtilsMult.onItemClick and views to FloatPlayerUtilsInin.start;
 * the companion holds two shared instances and a byte-encoding helper.
 */
package cn.obsavan.apps.utils

import android.view.View
import adapter.ListAdapter
import adapter.ListAdapter.OnItemClickListener
import java.nio.charset.Charset

class DefaultItemClickListener : OnItemClickListener {
    override fun onItemClick(adapter: ListAdapter, v: View, pos: Int) {
        DiaUtilsMult.onItemClick(adapter, v, pos)
    }

    fun handleView(v: View) {
        FloatPlayerUtilsInin.start(v)
    }

    companion object {
        /**
         * DEFAULT and ALT are distinct instances of a class with no fields, so they behave the
         * same wherever passed.
         */
        val DEFAULT: DefaultItemClickListener = DefaultItemClickListener()
        val ALT: DefaultItemClickListener = DefaultItemClickListener()

        /**
         * 将 text 按 to 编码为字节数组，其余参数未使用
         */
        fun encodeBytes(
            source: ByteArray,
            sourceCode: String,
            text: String,
            to: Charset,
            toCode: String
        ): ByteArray {

            // String.toByteArray replaces characters the charset cannot map instead of throwing.
            val tos = text.toByteArray(to);
            return tos;
        }
    }
}
