/*
 * Holds the ad-block rules of one rule source in four in-memory lists, split by each rule's w
 * value, and caches them as four JSON files in a per-source folder. Construction loads that cache,
 * or rebuilds it by parsing the source's text file line by line. addRule inserts only rules not
 * already present, then on the UI thread appends their text to the source file and rewrites the
 * cache. One reentrant write lock guards the lists.
 */
package cn.obsavan.apps.luyou.ad

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import java.io.File
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import org.litepal.LitePal

class AdFile(val sqlId:Int){
    /**
     * A write lock is reentrant, so removeRule can lock again while addRule already holds the lock
     * on the same thread.
     */
    val lock: Lock = ReentrantReadWriteLock().writeLock()
    var rules = mutableListOf<AdReg>()
    var whiteRules = mutableListOf<AdReg>()
    var exceptRules = mutableListOf<AdReg>()
    var whiteExceptRules = mutableListOf<AdReg>()
    var dir = ""
    var stop=false

    init {
        lock.withLock {
            // sqlId 0 is the custom source backed by custom.txt. A positive sqlId is an AdSql row
            // whose sign names the cache folder and whose name names the text file. A negative
            // sqlId sets nothing, so dir stays empty.
            if (sqlId == 0) {
                dir = AppData.adblockDir + "custom/"
                if (!loadRules()) importFile(AppData.adblockDir + "custom.txt")
            } else if (sqlId > 0) {
                val model = (LitePal.find(AdSql::class.java, sqlId.toLong()))
                stop = model.stop
                dir = AppData.adblockDir + model.sign + "/"
                // A size of zero or less, or a cache that fails to load, forces a re-import.
                // Saving -1 first means an import that does not finish leaves the row marked for
                // re-import next time.
                if (model.size <= 0 || !loadRules()) {
                    model.size = -1
                    model.save()
                    importFile(AppData.adblockDir + model.name)
                    // The stored size is the total across all four lists, so a source that parses
                    // to no rules stores 0 and is re-imported on every construction.
                    model.size = countRules()
                    model.save()
                }


            }
        }
    }

    var pendingText = ""

    fun addRule(ruleStr:String){
        // One listener is posted for each newly inserted rule. The first run writes all pending
        // text and clears it, so later runs append nothing new. If the AdSql row is gone, it
        // returns early and the text stays pending.
        val listener = {
            App.runOnUi {
                lock.withLock {
                    var file = ""
                    val id = sqlId
                    if (id == 0) file = AppData.adblockDir + "custom.txt"
                    else {
                        (LitePal.find(AdSql::class.java, id.toLong()) ?: return@runOnUi).let {
                            it.size = countRules()
                            it.save()
                            file = AppData.adblockDir + it.name
                        }
                    }
                    //  获取历史记录内容
                    val text = FileUtils.readText(file) ?: ""
                    // The whole file is rewritten as the old text plus the pending lines, each
                    // starting on a new line.
                    FileUtils.writeText(file, text + pendingText)
                    saveRules()
                    pendingText = ""
                }
            }
        }
        lock.withLock {
            AdRuleParser.parseRule(ruleStr) { v ->
                var list = rules
                // w picks the list: 1 is white, 2 is except, 3 is whiteExcept, and any other value
                // is the plain rules. appendRule and removeRule use the same mapping.
                when (v.w) {
                    1 -> list = whiteRules
                    2 -> list = exceptRules
                    3 -> list = whiteExceptRules
                }

                // 二分查找列表中是否已有相同规则
                var aim: AdReg? = null
                run {
                    var left = 0
                    var right = list.size - 1
                    // This binary search on k needs each list sorted ascending by k. It is skipped
                    // for an empty list, a k of 0, or a k above the last entry. For example, with
                    // ks [3,7,9], k 7 hits mid 1 and passes index 1 to findAimedSameRule, while k
                    // 5 ends with left 1, right 0 and no match.
                    if (list.isNotEmpty() && v.k != 0L && v.k <= list[right].k) {
                        while (left <= right) {
                            val mid = (left + right) / 2
                            if (v.k == list[mid].k) {
                                aim = AdRuleParser.findAimedSameRule(list, v, mid)
                                break
                            }
                            if (list[mid].k < v.k) left = mid + 1
                            else if (list[mid].k > v.k) right = mid - 1
                        }
                    }
                }

                // Only a rule with no match is inserted, through removeRule, and has its original
                // text queued.
                if (aim == null) {
                    removeRule(v)
                    pendingText += "\n$ruleStr"
                    listener()
                }
            }
        }
    }

     /**
      * Returns false if r.json is absent, if any of the four files parses to null, or on an
      * exception. The lists are replaced one at a time, so a failure partway leaves the earlier
      * lists already replaced.
      */
     fun loadRules():Boolean{
        try {
            val exists = try {
                File(dir + "r.json").exists()
            } catch (e: Exception) {
                false
            }
            if (!exists) return false

            var str = FileIOUtils.readFile2String(dir + "r.json")
            var list: MutableList<AdReg>? = GsonUtils.fromJson(str ?: "", GsonUtils.getListType(AdReg::class.java)) as MutableList<AdReg>?
            if (list == null) return false
            rules = list

            str = FileIOUtils.readFile2String(dir + "wr.json")
            list = GsonUtils.fromJson(str ?: "", GsonUtils.getListType(AdReg::class.java)) as MutableList<AdReg>?
            if (list == null) return false
            whiteRules = list

            str = FileIOUtils.readFile2String(dir + "e.json")
            list = GsonUtils.fromJson(str ?: "", GsonUtils.getListType(AdReg::class.java)) as MutableList<AdReg>?
            if (list == null) return false
            exceptRules = list

            str = FileIOUtils.readFile2String(dir + "we.json")
            list = GsonUtils.fromJson(str ?: "", GsonUtils.getListType(AdReg::class.java)) as MutableList<AdReg>?
            if (list == null) return false
            whiteExceptRules = list
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Creates the folder if needed and overwrites all four files. The result is true unless an
     * exception is thrown, because the write results are not checked.
     */
    fun saveRules(): Boolean {
        try {
            val dirFile = File(dir)
            if (!dirFile.exists()) dirFile.mkdirs()
            else if (!dirFile.isDirectory) {
            }

            "${dir}r.json".also { FileIOUtils.writeFileFromString(it, GsonUtils.toJson(rules)) }
            "${dir}wr.json".also { FileIOUtils.writeFileFromString(it, GsonUtils.toJson(whiteRules)) }
            "${dir}e.json".also { FileIOUtils.writeFileFromString(it, GsonUtils.toJson(exceptRules)) }
            "${dir}we.json".also { FileIOUtils.writeFileFromString(it, GsonUtils.toJson(whiteExceptRules)) }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * Passes the rule and its list to AdRuleParser.removeDuplicate, then persists all four lists.
     */
    fun appendRule(it: AdReg) {
        lock.withLock {
            val l = when (it.w) {
                1 -> whiteRules
                2 -> exceptRules
                3 -> whiteExceptRules
                else -> rules
            }

            AdRuleParser.removeDuplicate(l, it)
            saveRules()
        }
    }

    /**
     * Discards the current rules, tags each parsed rule with this sqlId as f, inserts it through
     * removeRule, and saves the cache once at the end.
     */
    fun importFile(filePath: String) {
        FileUtils.createDir(dir)
        rules.clear()
        whiteRules.clear()
        exceptRules.clear()
        whiteExceptRules.clear()

        // custom.txt exists only once a custom rule is written; until then it holds no rules.
        File(filePath).takeIf { it.exists() }?.forEachLine {
            AdRuleParser.parseRule(it) { ad ->
                ad.f = sqlId
                removeRule(ad)
            }
            false
        }
        saveRules()
    }

    /**
     * Despite its name, this adds the rule by handing it to AdRuleParser.insertSorted for the list
     * chosen by w.
     */
    fun removeRule(ad: AdReg) {
        lock.withLock {
            val l = when (ad.w) {
                1 -> whiteRules
                2 -> exceptRules
                3 -> whiteExceptRules
                else -> rules
            }
            AdRuleParser.insertSorted(l, ad)
        }
    }

    /** Drops every rule of this file, in memory and in its saved cache. */
    fun clear() {
        lock.withLock {
            rules.clear()
            whiteRules.clear()
            exceptRules.clear()
            whiteExceptRules.clear()
        }
        // The cache is written after the lock is released.
        saveRules()
    }

    fun countRules(): Int {
        val len = rules.size + whiteRules.size + exceptRules.size + whiteExceptRules.size
        return len
    }

}
