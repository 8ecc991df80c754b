/*
 * Keeps the loaded ad-blocking rule files in one list under a read-write lock and matches request
 * URLs against them. Matching parses the request with AdRuleParser.parseUrl, derives a host, then
 * walks the non-stopped files in list order. Any whitelist hit cancels the result; otherwise rules
 * are fetched by key through getRulesByKey and tested with matches. inin must run first, since it
 * rebuilds the list with the custom file at index 0.
 */
package cn.obsavan.apps.luyou.ad

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import okhttp3.Headers
import org.litepal.LitePal
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

object AdManager {
    /**
     * Backs rule file id 0; removeRule rewrites it.
     */
    val customRulePath = AppData.adblockDir+"custom.txt"
    /**
     * Matching and lookups take the read lock; every change to files takes the write lock.
     */
    val lock = ReentrantReadWriteLock()
    val readLock = lock.readLock()
    val writeLock = lock.writeLock()

    val files = arrayListOf<AdFile>()

    /**
     * Returns quietly when no file has id reg.f; for id 0 it also strips the raw rule from disk.
     */
    fun removeRule(reg: AdReg){
        val adFile = findFile(reg.f) ?: return
        adFile.appendRule(reg)

        if(reg.f == 0){
            val file = File(customRulePath)
            val sb = StringBuilder()
            val lines: List<String> = FileIOUtils.readFile2List(file)
            for (i in lines){
                // Only lines equal to the trimmed raw rule are dropped: reg.a " b " drops line "b"
                // but keeps line " b".
                if(i != reg.a.trim()) {
                    sb.append(i).append("\n")
                }
            }
            FileIOUtils.writeFileFromString(file, sb.toString())
        }
    }


    fun findFile(i: Int): AdFile?{
        readLock.lock()
        try {
            return files.firstOrNull { it.sqlId==i }
        } finally {
            readLock.unlock()
        }
    }


    /**
     * Collects the matching exceptRules from every non-stopped file, with the host taken from url
     * itself; null means the lock was held for writing, the URL could not be parsed, or a
     * whitelist rule matched.
     */
    fun findMatchingRules(url: String): List<AdReg>? {
        if(lock.isWriteLocked)
        // 写锁定时放弃匹配
            return null
        readLock.lock()

        try {
            val b = AdRuleParser.parseUrl(url)
            val item = AdRequestWebsiteItem()
            item.url=url
            item.host = StringUtils.substringBetween(url, "://","/") ?: StringUtils.substringAfterFirst(url, "://") ?: return null
            if (b.timestamps.size == 0 || url == "")
                return null


            val allMatchedRules = arrayListOf<AdReg>()
            // 遍历所有规则文件
            for (file in files){
                if(file.stop)
                    continue

                // 白名单规则 只要匹配到一个就停止当前url的处理过程。
                val whiteRule = findFirstMatch(b,item,file.whiteRules)
                // A whitelist hit here also discards matches already collected from earlier files.
                if (whiteRule != null) {
                    return null
                }

                allMatchedRules.addAll(findAllMatches(b,item,file.exceptRules))
            }

            return  allMatchedRules
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Checks the type flags in g, then the domains in gn, then the pattern in r; a failing stage
     * returns false.
     */
    fun matches(r: AdReg, b: AdData, item: AdRequestWebsiteItem): Boolean {

        // 域分类
        if (r.g != "") {
            // Pairs 1/2, 3/4, 5/6, 9/A and D/E each require, then forbid, b.type equal to the
            // pair's first character; F forbids and G requires b.url equal to item.host; other
            // characters are ignored.
            for (i in r.g.indices) {
                when (r.g.substring(i, i + 1)) {
                    "1" ->
                        if (b.type != "1") return false
                    "2" ->
                        if (b.type == "1") return false
                    "3" ->
                        if (b.type != "3") return false
                    "4" ->
                        if (b.type == "3") return false
                    "5" ->
                        if (b.type != "5") return false
                    "6" ->
                        if (b.type == "5") return false
                    "9" ->
                        if (b.type != "9") return false
                    "A" ->
                        if (b.type == "9") return false
                    "D" ->
                        if (b.type != "D") return false
                    "E" ->
                        if (b.type == "D") return false
                    "F" ->
                        if (b.url == item.host) return false
                    "G" ->
                        if (b.url != item.host) return false
                }
            }
        }
        // 匹配标签域名
        if (r.gn != "") {
            var host_ok = false
            // The appended | keeps the last entry, and empty entries are skipped.
            val hosts: List<String> = "${r.gn}|".split("|")
            for (host in hosts) {
                var host_rule = host
                if (host_rule.isEmpty()) continue
                if (host_rule.endsWith("^")) host_rule = host_rule.substring(0, host_rule.length - 1)
                var host_not = false
                if (host_rule.startsWith("~")) {
                    host_not = true
                    host_rule = host_rule.substring(1)
                }
                var host_match = false
                // Entry "b.com" matches host "b.com" or "a.b.com" but not "ab.com", whose text
                // before "b.com" is "a".
                if (item.host.endsWith(host_rule)) {
                    if(host_rule.length==item.host.length) {
                        host_match = true
                    } else {
                        val s = StringUtils.substringBeforeFirst(item.host, host_rule)?:"."
                        if(s.endsWith("."))
                            host_match = true
                    }
                }
                if (host_match) {
                    // A matched ~entry rejects the rule; an unmatched one passes but the loop goes
                    // on, so "a.com|~b.com" accepts "c.com".
                    if (host_not) return false
                    host_ok = true
                    break
                }
                // 排除规则未命中时视为通过
                if (host_not) host_ok = true
            }
            if (!host_ok) return false
        }

        // 正则规则 直接对比
        if (r.r.startsWith("/") && r.r.endsWith("/")) {
            var r_string = r.r;
            r_string = r_string.substring(1, r_string.length - 1);
            val id = b.id;
            var matches_string = false;
            if (id == r_string) { //完全相等
                matches_string = true;
            } else { //模糊查询，采用正则表达式测试
                try {
                    if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(r_string)) {
                        matches_string = Pattern.compile(r_string, Pattern.CASE_INSENSITIVE)
                            .matcher(id)
                            .find();
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
            return matches_string;
        }

        // 非正则，则进行匹配
        var r_string = r.r

        // The end anchor is checked later from the untouched r.r.
        if (r_string.endsWith("|")) {
            r_string = r_string.substring(0, r_string.length - 1)
        }
        val matches: Boolean
        // 以||开头，按域名匹配
        if (r_string.startsWith("||")) {
            val rule = r_string.substring(2)
            // The host part ends before the first ":" or "/", or before "^" when that part is null
            // or still holds "^".
            var substring = StringUtils.substringBeforeFirst(rule, ":") ?: StringUtils.substringBeforeFirst(rule, "/")
            if (substring == null || substring.contains("^")) {
                substring = StringUtils.substringBeforeFirst(rule, "^") ?: rule
            }

            var hasMatch = b.url.indexOf(substring)

            // 判断是否为.结尾，确保.之后是根性质的域名部分，防止域名子域名错误匹配到根域名
            while (hasMatch != -1 && hasMatch != 0) {
                if (b.url.substring(hasMatch - 1, hasMatch) == ".") break
                hasMatch = b.url.indexOf(substring, hasMatch + 1)
            }

            if(hasMatch == -1)
            // substring为域名不包含子域名的匹配，但前提是在整个网址中匹配到
                return false
            val str = StringUtils.substringAfterFirst(b.id, "://")?: b.id
            // The offset found in b.url is applied to the part of b.id after "://".
            val dataurl = str.substring(hasMatch)
            matches = UrlHelper.matchRule(dataurl,rule,true)
        } else if (r_string.startsWith("|")) {
            r_string = r_string.substring(1)
            matches = UrlHelper.matchRule(b.id,r_string,true)
        } else if(r_string.startsWith("http")) {
            matches = UrlHelper.matchRule(b.id,r_string,true)
        } else {
            matches = UrlHelper.matchRule(b.id,r_string,false)
        }
        if (matches) {
            if (r.r.endsWith("|")) {
                val rule_end = r.r.substring(0,  r.r.length -1).trimStart('|')
                var matches_substring = StringUtils.substringAfterLast(rule_end, "*")
                if (matches_substring == null || matches_substring.contains("^")) {
                    matches_substring = StringUtils.substringAfterLast(rule_end, "^") ?: rule_end
                }
                return b.id.endsWith(matches_substring)
            }
            return true
        }
        return false
    }

    /**
     * Keyed rules are tried in b.timestamps order before the k = 0 rules.
     */
    fun findFirstMatch(b: AdData, item: AdRequestWebsiteItem, list: List<AdReg>): AdReg? {
        for (key in b.timestamps) {
            val ret = getRulesByKey(list, key).firstOrNull { matches(it, b, item) }
            if (ret != null) {
                return ret
            }
        }
        return getRulesByKey(list, 0).firstOrNull { matches(it, b, item) }
    }

    /**
     * Returns the first blocking rule for request s on page webSite, whose host feeds the gn and
     * F/G checks; earlier files win, and a whitelist hit gives null.
     */
    fun findRuleFor(s: String, webSite: String): AdReg? {
        if(lock.isWriteLocked)
        // 写锁定时放弃匹配
            return null

        val b = AdRuleParser.parseUrl(s)
        val item = AdRequestWebsiteItem()
        item.url=webSite
        // These returns come before the read lock is taken.
        item.host = StringUtils.substringBetween(webSite,"://","/")?:StringUtils.substringAfterFirst(webSite,"://") ?: return null
        if (b.timestamps.size == 0 || webSite == "")
            return null


        readLock.lock()
        try {
            for (file in files){
                if(file.stop)
                    continue

                val whiteRule = findFirstMatch(b,item,file.whiteRules)
                if(whiteRule != null) {
                    return null
                }

                findFirstMatch(b,item,file.rules)?.let { return it }
            }
        } finally {
            readLock.unlock()
        }
        return null
    }

    /**
     * A key repeated in b.timestamps adds its rules again.
     */
    fun findAllMatches(b: AdData, item: AdRequestWebsiteItem, list: List<AdReg>): ArrayList<AdReg> {
        val ret = arrayListOf<AdReg>()
        for (key in b.timestamps) {
            val matchList = getRulesByKey(list, key).filter { matches(it, b, item) }
            ret.addAll(matchList)
        }
        // 空域名始终命中
        val matchList = getRulesByKey(list, 0).filter { matches(it, b, item) }
        ret.addAll(matchList)
        return ret
    }


    /**
     * On a write failure sql.size becomes -1 and false is returned; otherwise the entry for sql.id
     * is replaced and its rule count saved.
     */
    fun installRule(sql: AdSql, code: String): Boolean {
        val path = AppData.adblockDir+sql.name

        if(com.blankj.utilcode.util.FileUtils.isFileExists(path)) {
            com.blankj.utilcode.util.FileUtils.delete(path)
            com.blankj.utilcode.util.FileUtils.delete(sql.sign)
        }
        if(!FileUtils.writeText(path, code)) {
            sql.size=-1
            sql.save()
            return false
        }


        // Runs under the write lock, like the add below.
        writeLock.lock()
        try {
            // Until the add below, this id has no rules, and the new AdFile goes to the end of the
            // scan order.
            val i = files.indexOfFirst { it.sqlId == sql.id.toInt() }
            if(i >= 0)
                files.removeAt(i)
        } finally {
            writeLock.unlock()
        }

        if(sql.sign.isEmpty()) {
            sql.sign = DimenUtils.getMD5("${AppData.adblockDir}${sql.name}")
            sql.save()
        }
        com.blankj.utilcode.util.FileUtils.delete("${AppData.adblockDir}${sql.sign}")

        val adFile = AdFile(sql.id.toInt())
        sql.size = adFile.countRules()
        sql.save()

        writeLock.lock()
        try {
            files.add(adFile)
        } finally {
            writeLock.unlock()
        }

        return true
    }

    /**
     * Needs list sorted by ascending k with the k = 0 rules first. E.g. for k = [0,3,5,5,5,8] and
     * key 5: mid 2 hits, index 1 stops the left scan, indexes 3 and 4 follow, then mid, giving
     * indexes [3,4,2].
     */
    fun getRulesByKey(list: List<AdReg>, key: Long): List<AdReg> {
        val ret = arrayListOf<AdReg>()
        if (key == 0L) {
            // key为0的规则位于列表开头，遇到非0的key即停止
            for (rule in list) {
                if (rule.k == 0L) ret.add(rule)
                else break
            }
            return ret
        }
        // 其他情况快速二分法
        var head = 0
        var end = list.size - 1

        // The short-circuit avoids reading list[-1] on an empty list.
        if(list.size == 0 || key > list[end].k)
            return ret

        while (true) {
            if (head > end) break
            val mid = (head + end) / 2
            when {
                key == list[mid].k -> {
                    for (i in mid - 1 downTo 0) {
                        if (list[i].k != key) break
                        ret.add(list[i])
                    }
                    for(i in mid+1 until list.size){
                        if(list[i].k!=key)break
                        ret.add(list[i])
                    }
                    ret.add(list[mid])
                    break
                }
                list[mid].k < key -> head = mid + 1
                list[mid].k > key -> end = mid - 1
            }

        }

        return ret
    }



    /**
     * The refill runs later on App.runOnFixedThread; until then no rules match and files[0] is
     * absent.
     */
    fun inin() {
        writeLock.lock()
        try {
            files.clear()
        } finally {
            writeLock.unlock()
        }


        App.runOnFixedThread {
            // Added first so setCustomRule finds it at index 0.
            addFile(AdFile(0))
            LitePal.findAll(AdSql::class.java)
                .forEach {
                    addFile(AdFile(it.id.toInt()))
                }
        }

    }


    fun addFile(r: AdFile) {
        writeLock.lock()
        try {
            files.add(r)
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Adds to whatever file is at index 0 and always returns true.
     */
    fun setCustomRule(rule: String): Boolean {
        writeLock.lock()
        try {
            files[0].addRule(rule)
        } finally {
            writeLock.unlock()
        }
        return true
    }

    /**
     * 更新规则
     */
    fun update(sql: AdSql, callback: (Boolean) -> Unit) {
        // c holds the previous count to restore on failure.
        val c:Int
        if(sql.size!=0) {
            App.echoResource(R.string.更新中)
            c = sql.size
            // Within 30 seconds of an attempt left at -1, returns without calling callback.
            if(c == -1 && System.currentTimeMillis() - sql.uptime < 30000) return
        } else {
            App.echoResource(R.string.开始安装请稍等)
            c=0
        }

        sql.uptime=System.currentTimeMillis()
        // -1 stays until installRule or onFailure sets the final size.
        sql.size=-1
        sql.save()

        NetUtils.loadUrl(sql.upurl,object : NetCallback {
            override fun onResponse(code: String, l: Long, response: Headers?) {
                // A row deleted meanwhile gets no install and no callback.
                LitePal.find(AdSql::class.java,sql.id) ?: return

                callback.invoke(installRule(sql,code))
            }

            override fun onFailure(errmsg: String) {
                // A positive previous count is restored; a first install or a stale -1 becomes -2.
                if(c > 0)
                    sql.size = c
                else
                    sql.size=-2
                sql.save()
                callback.invoke(false)
            }

        })
    }

}
