/*
 * Checks two things about EON text. A manifest with every value form (strings, numbers, booleans,
 * quoted script, <js> and <e2> blocks, lists, nested objects and a /source/[...] item template)
 * comes back unchanged from EONObj.toString. A 列表 module built inside the running app evaluates
 * its script values and item template into the list's rows.
 */
package cn.obsavan.apps.extend.eon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.e3.app.ERunManager;
import cn.obsavan.apps.extend.e3.app.TaskData;
import cn.obsavan.apps.extend.eon.eonobj.EONObj;
import cn.obsavan.apps.extend.mk.MkSourceData;
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao;
import cn.obsavan.apps.extend.utils.QvUtils;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.theme.content.SilentE3ErrorListener;

import org.junit.Test;

public class EonTest extends AppTestCase {

    @Test
    public void aManifestIsReadAndWrittenBackUnchanged() {
        String text = "{类型:\"主题\",名称:\"系统\",版本:1,比例:1.5,启用:true,脚本:'输出(1)',页:<js>1+1</js>,"
                + "规则:<e2>.t@text</e2>,列表:[\"a\",2],主题:{底栏:\"nav.mk\"},表项:/'源'/[名称:\"x\"]}";
        // Equality with the input means toString keeps key order, quote style and each block's
        // tags exactly as written, not a normalised form.
        assertEquals(text, new EONObj(text).toString());
    }

    @Test
    public void aListModulesDataBlockEvaluatesItsE3AndJsValuesAndItsForLoopIntoTheItemsItShows() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        // The task is loaded from the app's temp directory with a silent error listener and
        // carried in the module's MkSourceData along with the module.
        TaskData task = ERunManager.INSTANCE.createTask(-5L).loadFile(AppData.INSTANCE.getTmpDir(), new SilentE3ErrorListener());
        EONObj module = new EONObj("{类型:\"列表\",数据:[前缀:'\"第\"',"
                + "表项:/<js>JSON.stringify([\"一\",\"二\"])</js>/[标题:'前缀 + 源',地址:<js>\"https://x.example/\" + (1 + 1)</js>]]}");
        // The cast fails the test unless a module whose 类型 is 列表 is built into a QvPuTongLieBiao.
        QvPuTongLieBiao list = (QvPuTongLieBiao) QvUtils.INSTANCE.createView(activity, new MkSourceData(module, task, null));
        list.reLoad();
        // The rows arrive after reLoad returns. If the first settle gives up, the || asks a second
        // settle, which gives a slow load another wait.
        assertTrue(settle(() -> list.getDataList().size() == 2) || settle(() -> list.getDataList().size() == 2));
        assertEquals("第一", list.getDataList().get(0).getDatas().get("标题"));
        assertEquals("第二", list.getDataList().get(1).getDatas().get("标题"));
        assertEquals("https://x.example/2", list.getDataList().get(1).getDatas().get("地址"));
    }
}
