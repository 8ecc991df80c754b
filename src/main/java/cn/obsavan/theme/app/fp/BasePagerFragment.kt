/*
 * Base fragment whose onCreateView passes the inflater's context to the subclass's createView and
 * returns that view, ignoring container and saved state; subclasses also supply onPageChanged and
 * onInit handlers.
 */
package cn.obsavan.theme.app.fp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.ThemeBaseFragment

abstract class BasePagerFragment : ThemeBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createView(inflater.context)
    }

    abstract fun createView(context: Context): View

    abstract fun onPageChanged(page: Page?)
    abstract fun onInit()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
