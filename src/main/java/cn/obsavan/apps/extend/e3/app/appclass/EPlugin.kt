/*
 * Declares empty handler methods, each marked with ClickMarker and with every parameter labelled
 * by ParamName. They take a Page and, in some cases, an address, a file type or an integer
 * progress. Calls come in through run, which passes this object to the reflective invoker in
 * NativeFunction. No state is kept.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.theme.app.Page
import annotations.ClickMarker
import annotations.ParamName
class EPlugin: NativeFunction {

    /**
     * invoke2 chooses the method by the call's name and puts TaskData in front of the argument
     * types.
     */
    override fun run(runData: TaskData, fn: E3Call): Any {
        return NativeFunction.Invoker.invoke2(this, runData, fn)
    }

    /**
     * The handler bodies are empty. A reflective call to a void method returns null, which invoke2
     * turns into an empty string.
     */
    @ClickMarker
    fun 加载到内容(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 加载到资源(
        @ParamName(name = "页面")
        页面: Page,
        @ParamName(name = "地址")
        地址: String,
        @ParamName(name = "文件类型")
        文件类型: String) {

    }

    @ClickMarker
    fun 加载完毕(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 加载开始(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 加载进度改变(
        @ParamName(name = "页面")
        页面: Page,
        @ParamName(name = "进度")
        进度: Int) {

    }

    @ClickMarker
    fun 开始加载(
        @ParamName(name = "地址")
        地址: String) {

    }

    @ClickMarker
    fun 开始加载资源(
        @ParamName(name = "页面")
        页面: Page,
        @ParamName(name = "地址")
        地址: String) {

    }

    @ClickMarker
    fun 页面创建完毕(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 页面恢复(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 页面暂停(
        @ParamName(name = "页面")
        页面: Page) {

    }

    @ClickMarker
    fun 页面销毁(
        @ParamName(name = "页面")
        页面: Page) {

    }
}
