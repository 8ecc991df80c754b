/*
 * Records an import path in dotted form with an alias, stored in an EONObj under url and alias and
 * rendered as 引用 path 作 alias. loadClass resolves the path with ExtUtils and loads it through one
 * ScriptClassLoader kept in RouteRegistry.routes, caching the result on the node.
 */
package jian.syntax

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import eon.node.ContainerNode
import jian.attr.ScriptClassLoader

class ImportNode : Node2 {
    var loadedClass: ContainerNode? = null
    var alias: String = ""
    /**
     * The setter gets another JVM name so it does not clash with the setUrl function, which has
     * the same JVM signature.
     */
    @set:JvmName("setOwnUrl")
    var url: String = ""

    constructor()

    constructor(url:String){
        setUrl(url)
    }

    fun loadClass(classFileAbsPath: String): ContainerNode? {
        // Once a class is cached, later calls return it and ignore both the path argument and any
        // url set since.
        if( loadedClass == null) {
            // one loader instance is shared through RouteRegistry
            var classLoader: ScriptClassLoader
            val clazz = ScriptClassLoader::class.java
            val key = clazz.canonicalName ?: clazz.name
            if (RouteRegistry.routes.containsKey(key)) {
                classLoader = RouteRegistry.routes[key] as ScriptClassLoader
            } else {
                classLoader = ScriptClassLoader::class.java.getDeclaredConstructor().newInstance()
                RouteRegistry.routes[key] = classLoader
            }
            loadedClass = classLoader.loadClass(url, ExtUtils.resolveExtensionPath(url,classFileAbsPath))
        }
        return loadedClass
    }

    fun setUrl(input: String){
        // Example: ui/Main.jian becomes url ui.Main with alias Main; the extension check ignores
        // case.
        url = if(input.endsWith(".jian", true)){
            input.substring(0, input.length-5)
        } else {
            input
        }.replace("/",".")
        alias = StringUtils.substringAfterLast(url,".") ?: url
    }

    override fun pEex(obj: EONObj) {
        setUrl(obj.getStr("url") ?: "")
        // This overwrites the alias that setUrl derived, so an entry without alias leaves the
        // alias empty.
        alias = obj.getStr("alias") ?: ""
    }

    override fun toEex(obj: EONObj) {
        url.trim().let {
            if(it.isNotEmpty()){
                obj.put("url", it)
            }
        }
        alias.trim().let {
            if(it.isNotEmpty()){
                obj.put("alias", it)
            }
        }
    }

    override fun toHtmlStr(): String {
        return color("#0031B4",App.getStringRes(R.string.引用))+" $url"
    }

    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr
        return StringBuilder(tab)
            .append("引用")
            .append(" ")
            .append(url)
            .append(" ")
            .append("作")
            .append(" ")
            .append(alias)
            .toString()
    }


}
