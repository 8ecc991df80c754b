/*
 * Acts as a host callback that does nothing when invoked with an activity.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity

object EmptyHostCallback: (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {

    }
}
