package cn.obsavan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import app.jian.builder.JianAstBuilder;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.filechooser.KrMain;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.ativitity.QrEvLayoutActivity;
import cn.obsavan.jusou.R;

import com.blankj.utilcode.util.FileIOUtils;

import jian.syntax.BlockNode;
import jian.syntax.ReturnNode;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StudioTest extends AppTestCase {

    /** Installs a light site with a jian script, opens it in the studio by qr: and gives its id. */
    private static long openStudio(MainActivity[] activity) throws Exception {
        activity[0] = LightSiteTest.install(
                "main.eon", "{类型:\"轻站\",名称:\"编辑站\",轻站:{主页:\"home.mk\"}}",
                "home.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"一\"])</js>/[标题:'源']]}",
                "logic.jian", "信息框(\"旧块\")\n");
        assertTrue(settle(() -> LitePal.where("name=?", "编辑站").count(KuoZhanSql.class) == 1));
        long id = LitePal.where("name=?", "编辑站").findFirst(KuoZhanSql.class).getId();
        MainActivity main = activity[0];
        Mg.INSTANCE.loadAsync("qr:" + id);
        assertTrue(settle(() -> main.getPageFragment().getCurrentPage() instanceof ExtendStudio
                && current(main) != null && find(current(main), KrMain.class) != null));
        return id;
    }

    /** Opens the script from the studio's file list and adds the chooser's entry name after its lines. */
    private static JianView addBlock(MainActivity activity, String name) throws Exception {
        clickText(current(activity), "logic.jian");
        assertTrue(settle(() -> find(current(activity), JianView.class) != null
                && shown(current(activity), "信息框(\"旧块\")") != null));
        JianView blocks = find(current(activity), JianView.class);
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(blocks, "+");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        assertTrue(settle(() -> blocks.collectData().getLines().size() == 3));
        return blocks;
    }

    @Test
    public void anInstalledExtensionOpensInTheStudioAndAnAddedBlockSavesAsE3TextThatParsesBack() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        assertTrue(texts(current(activity[0])).contains("名称：编辑站"));

        addBlock(activity[0], "返回");
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        String text = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "logic.jian");
        BlockNode saved = new JianAstBuilder().parse(text);
        assertEquals(text, 3, saved.getLines().size());
        assertTrue(saved.getLines().get(2) instanceof ReturnNode);
    }

    @Test
    public void aLayoutBlockOpensTheLayoutDesignerWhoseLayoutComesBackIntoTheScript() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        JianView blocks = addBlock(activity[0], "布局");
        clickText(blocks, "[...]");
        Intent started = shadowOf(activity[0]).getNextStartedActivityForResult().intent;
        assertEquals(QrEvLayoutActivity.class.getName(), started.getComponent().getClassName());

        // The designer shows the block's layout with its root panel's attributes, and going back returns it.
        QrEvLayoutActivity designer = Robolectric.buildActivity(QrEvLayoutActivity.class, started).setup().get();
        assertTrue(settle(() -> texts(designer.getWindow().getDecorView()).contains("线性面板")));
        designer.findViewById(R.id.btnBack).performClick();
        ShadowActivity shadow = shadowOf(designer);
        assertEquals(12, shadow.getResultCode());
        shadowOf(activity[0]).receiveResult(started, 12, shadow.getResultIntent());
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        String saved = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "logic.jian");
        assertTrue(saved, saved.contains("线性面板"));
        assertEquals(3, new JianAstBuilder().parse(saved).getLines().size());
    }
}
