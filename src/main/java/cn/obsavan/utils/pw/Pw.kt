/*
 * Requests runtime permissions through the current activity by attaching a tagged
 * PermissionFragment, reusing it when already present, and passing the caller's callback to it.
 * Any exception while doing so reports false at once. The companion wraps this for storage and
 * camera.
 */
package cn.obsavan.utils.pw

import android.Manifest
import cn.obsavan.apps.App
import cn.obsavan.jusou.R

class Pw(listener: (Boolean) -> Unit, vararg permissions:String) {

    val fragmentTag = "PermissionFragment"
    init {
        App.runWithActivity { host ->
            try {
                val mFragmentManager = host.supportFragmentManager
                var mPermissionFragment = mFragmentManager.findFragmentByTag(fragmentTag) as PermissionFragment?
                if (mPermissionFragment == null){
                    mPermissionFragment = PermissionFragment()
                    val fragmentTransaction = mFragmentManager.beginTransaction()
                    fragmentTransaction.add(mPermissionFragment,
                        fragmentTag)
                    // 提交事务: at once, since requestPermissions below needs the fragment attached
                    fragmentTransaction.commitNow()
                }
                // A reused fragment gets the new listener, replacing the earlier one.
                mPermissionFragment.setListener(listener)
                // Request code 1 matches the only code PermissionFragment handles.
                mPermissionFragment.requestPermissions(permissions, 1)
            }catch (e:Exception){
                listener(false)
            }
        }
    }

    companion object{
        // 文件读写权限
        fun requestFileReadWrite(c: () -> Unit){
            // On denial a string resource message is shown instead of running c.
            Pw({
                if (it){
                    c()
                }else{
                    App.echoResource(R.string.无文件读写权限)
                }
            },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // 相机权限: c runs only when it is granted.
        fun camera(c: () -> Unit) {
            Pw({ if (it) c() }, Manifest.permission.CAMERA)
        }
    }
}
