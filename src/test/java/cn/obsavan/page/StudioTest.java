/*
 * Opens an installed light site in the extension studio and checks that its editors write files
 * the site and the script parser still read. openStudio installs one fixed site with a script, a
 * text file and three modules, loads it by its qr: address and waits for the studio page; the
 * openScript and addBlock helpers then reach the block view of logic.jian. Most tests click
 * btnSave and read the saved file back from the extension directory, or the database row.
 */
package cn.obsavan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.jian.builder.JianAstBuilder;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.filechooser.KrJian;
import cn.obsavan.apps.extend.filechooser.KrMain;
import cn.obsavan.apps.extend.kr.editor.ECodeEditView;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.ativitity.QrEvLayoutActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

import com.blankj.utilcode.util.FileIOUtils;
import com.github.ahmadaghazadeh.editor.widget.CodeEditor;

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
        // The one-element array carries the activity back to the caller, since the method's return
        // value is the extension id.
        activity[0] = LightSiteTest.install(
                "main.eon", "{类型:\"轻站\",名称:\"编辑站\",轻站:{主页:\"home.mk\"}}",
                "home.mk", "{类型:\"列表\",数据:[序:0,表项:/<js>JSON.stringify([\"一\"])</js>/[标题:'源']]}",
                "logic.jian", "信息框(\"旧块\")\n",
                "notes.txt", "旧文",
                "nav.mk", "{类型:\"导航\",属性:{高度:50},数据:[{类型:\"按钮\",图标:\"img:zhuye\",点击:'信息框(\"导航\")'}]}",
                "menu.mk", "{类型:\"菜单\",属性:{列数:2,高度:200},数据:[{标题:\"甲项\"}]}");
        // Matched by name only, with no type check; the row's id names the extension directory
        // used below.
        assertTrue(settle(() -> LitePal.where("name=?", "编辑站").count(KuoZhanSql.class) == 1));
        long id = LitePal.where("name=?", "编辑站").findFirst(KuoZhanSql.class).getId();
        MainActivity main = activity[0];
        // The qr: address opens the site in the studio, where qm: opens it as a page.
        Mg.INSTANCE.loadAsync("qr:" + id);
        assertTrue(settle(() -> main.getPageFragment().getCurrentPage() instanceof ExtendStudio
                && current(main) != null && find(current(main), KrMain.class) != null));
        return id;
    }

    /** Opens the script from the studio's file list and gives its blocks. */
    private static JianView openScript(MainActivity activity) throws Exception {
        // Works only on the original script: it waits for the block 信息框("旧块") that openStudio
        // wrote.
        clickText(find(current(activity), TreeFileList.class), "logic.jian");
        assertTrue(settle(() -> find(current(activity), JianView.class) != null
                && shown(current(activity), "信息框(\"旧块\")") != null));
        return find(current(activity), JianView.class);
    }

    /** Writes text as the script, opens it from the studio's file list and waits for its blocks to show shows. */
    private static JianView openScript(MainActivity activity, long id, String text, String shows) throws Exception {
        // The file is written before it is clicked, so the studio reads the new text; shows is the
        // text that must then appear.
        FileIOUtils.writeFileFromString(AppData.getExtensionDir(id) + "logic.jian", text);
        clickText(find(current(activity), TreeFileList.class), "logic.jian");
        assertTrue(settle(() -> find(current(activity), JianView.class) != null && shown(current(activity), shows) != null));
        return find(current(activity), JianView.class);
    }

    /** Opens the script and adds the chooser's entry name after its lines. */
    private static JianView addBlock(MainActivity activity, String name) throws Exception {
        JianView blocks = openScript(activity);
        Dialog before = ShadowDialog.getLatestDialog();
        // The + entry opens the block chooser as a new dialog.
        clickText(blocks, "+");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        // Once the chosen entry is added, collectData must give three lines, the same count the
        // saved file is checked for.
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
        // The saved text must parse back with JianAstBuilder into three lines, the third a
        // ReturnNode for the added 返回 block.
        BlockNode saved = new JianAstBuilder().parse(text);
        assertEquals(text, 3, saved.getLines().size());
        assertTrue(saved.getLines().get(2) instanceof ReturnNode);
    }

    @Test
    public void aChoiceBlockKeepsItsOtherwiseBranchWhenTheScriptIsSaved() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        String path = AppData.getExtensionDir(id) + "logic.jian";
        openScript(activity[0], id, "判断(1){\n1 : 信息框(\"一\")\n否则 : 信息框(\"二\")\n}\n", "判断");
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        // The 否则 branch must survive the round trip word for word, spacing included.
        assertTrue(FileIOUtils.readFile2String(path), FileIOUtils.readFile2String(path).contains("否则 : 信息框(\"二\")"));
    }

    @Test
    public void aScriptChosenUnderTheSuperClassMenusCustomEntryBecomesTheBase() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        String path = AppData.getExtensionDir(id) + "logic.jian";
        // base.jian is written into the extension's folder so the custom chooser can list it.
        FileIOUtils.writeFileFromString(AppData.getExtensionDir(id) + "base.jian", "继承 按钮\n");
        openScript(activity[0], id, "继承 按钮\n", "按钮");
        Dialog before = ShadowDialog.getLatestDialog();
        shown(current(activity[0]), "按钮").performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "自定义");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "base.jian") != null));
        Dialog chooser = ShadowDialog.getLatestDialog();
        clickText(chooser.getWindow().getDecorView(), "base.jian");
        // btn0 confirms the choice; the saved script must then extend base.jian.
        chooser.findViewById(R.id.btn0).performClick();
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        assertTrue(FileIOUtils.readFile2String(path), FileIOUtils.readFile2String(path).contains("继承 base.jian"));
    }

    @Test
    public void deletingTheFirstOfTwoAddedParametersLeavesNoSeparatorBeforeTheOther() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        JianView blocks = openScript(activity[0], id, "功能 甲(){\n}\n", "[+]");
        clickText(blocks, "[+]");
        clickText(blocks, "[+]");
        // Two [+] clicks add 参数0 and 参数1; 参数0 is then deleted through its row's menu and the
        // confirming dialog.
        assertTrue(settle(() -> shown(blocks, "参数1") != null));
        Dialog before = ShadowDialog.getLatestDialog();
        ((View) shown(blocks, "参数0").getParent()).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), activity[0].getString(R.string.删除));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity[0].getString(R.string.确定));
        assertTrue(settle(() -> shown(blocks, "参数0") == null));
        // After the deletion 参数1 must follow the opening bracket directly, as in (参数1, with
        // nothing between.
        assertTrue(texts(blocks), texts(blocks).contains("(参数1"));
    }

    @Test
    public void aLayoutBlockOpensTheLayoutDesignerWhoseLayoutComesBackIntoTheScript() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        JianView blocks = addBlock(activity[0], "布局");
        clickText(blocks, "[...]");
        // The [...] entry on the layout block must start QrEvLayoutActivity for a result rather
        // than edit in place.
        Intent started = shadowOf(activity[0]).getNextStartedActivityForResult().intent;
        assertEquals(QrEvLayoutActivity.class.getName(), started.getComponent().getClassName());

        // The designer shows the block's layout with its root panel's attributes, and going back returns it.
        QrEvLayoutActivity designer = Robolectric.buildActivity(QrEvLayoutActivity.class, started).setup().get();
        assertTrue(settle(() -> texts(designer.getWindow().getDecorView()).contains("线性面板")));
        designer.findViewById(R.id.btnBack).performClick();
        ShadowActivity shadow = shadowOf(designer);
        assertEquals(12, shadow.getResultCode());
        // The designer's result, code 12, is fed back to the main activity with the starting
        // intent, as a return from the designer would.
        shadowOf(activity[0]).receiveResult(started, 12, shadow.getResultIntent());
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        String saved = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "logic.jian");
        // The layout comes back with the attributes it was opened with.
        assertTrue(saved, saved.contains("线性面板") && saved.contains("高度(-1)") && saved.contains("宽度(-1)"));
        // The script still parses to three lines after the layout comes back.
        assertEquals(3, new JianAstBuilder().parse(saved).getLines().size());
    }

    @Test
    public void theLayoutDesignerWritesQuotedTextBackAsItReadsItAndOpensABrokenLayoutEmpty() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        // The escaping is layered: the block holds the layout as a quoted string, inside which the
        // label text holds escaped quotes, so the designer must show 说"好" (是).
        JianView blocks = openScript(activity[0], id, "<ex>{类型:\"布局\",布局:\"\\n>标签.文本(\\\"说\\\\\\\"好\\\\\\\" (是)\\\")\"}</ex>\n", "[...]");
        clickText(blocks, "[...]");
        Intent started = shadowOf(activity[0]).getNextStartedActivityForResult().intent;
        QrEvLayoutActivity designer = Robolectric.buildActivity(QrEvLayoutActivity.class, started).setup().get();
        assertTrue(settle(() -> shown(designer.getWindow().getDecorView(), "说\"好\" (是)") != null));
        designer.findViewById(R.id.btnBack).performClick();
        shadowOf(activity[0]).receiveResult(started, 12, shadowOf(designer).getResultIntent());
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        String saved = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "logic.jian");
        // The text is written escaped, as the layout's parser reads it, inside the block's own quoting.
        assertTrue(saved, saved.contains("文本(\\\"说\\\\\\\"好\\\\\\\" (是)\\\")"));

        // A layout with a syntax error is reported, and the designer opens with nothing in it.
        started.putExtra("codeTmpSign", Mg.INSTANCE.newTmpSign(">标签.文本(\"未完"));
        QrEvLayoutActivity broken = Robolectric.buildActivity(QrEvLayoutActivity.class, started).setup().get();
        assertEquals("", broken.root.getLayoutData());
    }

    @Test
    public void modulesOpenInTheirEditorsWhichSaveModulesTheSiteStillShows() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        clickText(find(current(activity[0]), TreeFileList.class), "home.mk");
        // The list editor must show the module's type and its data script text before anything is
        // saved.
        assertTrue(settle(() -> texts(current(activity[0])).contains("模块类型：列表")
                && texts(current(activity[0])).contains("JSON.stringify([\"一\"])")));
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        // The editor writes the module back whole, with the attributes it shows and a data number that is zero.
        String home = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "home.mk");
        assertTrue(home, home.contains("属性:{列数:0") && home.contains("序:0"));
        // A nav module and a menu module open in their own editors with their settings and entries.
        String[][] modules = {{"nav.mk", "模块类型：导航属性高度50"}, {"menu.mk", "甲项"}};
        // Each module's expected text is matched as one run, for example 模块类型：导航属性高度50 for nav.mk.
        for (String[] module : modules) {
            clickText(find(current(activity[0]), TreeFileList.class), module[0]);
            assertTrue(module[0], settle(() -> texts(current(activity[0])).contains(module[1])));
        }
        Mg.INSTANCE.loadAsync("qm:" + id);
        // Loading qm: leaves the studio, and the site must still list 一 from the rewritten
        // home.mk.
        assertTrue(settle(() -> !(activity[0].getPageFragment().getCurrentPage() instanceof ExtendStudio)
                && shown(current(activity[0]), "一") != null));
    }

    @Test
    public void aTextFileOpensInTheTextEditorWhichSavesItsEdit() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        clickText(find(current(activity[0]), TreeFileList.class), "notes.txt");
        assertTrue(settle(() -> find(current(activity[0]), CodeEditor.class) != null));
        find(current(activity[0]), CodeEditor.class).setText("新文");
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        // The file holds exactly the new text, with nothing of the old one kept.
        assertEquals("新文", FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "notes.txt"));
    }

    @Test
    public void aBlocksTypedTextEditOpensTheSnippetEditorWhoseTextReplacesTheBlock() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        // The 手打 entry in child 1 of the block view opens KrJian's snippet editor, which must show
        // the block's current text.
        View line = openScript(activity[0]).getChildAt(1);
        shown(line, "手打").performClick();
        ECodeEditView snippet = find(current(activity[0]), KrJian.class).mCoder;
        assertTrue(settle(() -> snippet.getVisibility() == View.VISIBLE && "信息框(\"旧块\")".equals(snippet.codeEdit.getCodeText().trim())));
        snippet.codeEdit.setText("信息框(\"新块\")");
        // btnComplete puts the snippet back in place of the block, before the save writes it.
        snippet.findViewById(R.id.btnComplete).performClick();
        assertTrue(settle(() -> shown(current(activity[0]), "信息框(\"新块\")") != null));
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        assertTrue(FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "logic.jian").contains("信息框(\"新块\")"));
    }

    @Test
    public void theSettingsEditorRenamesTheExtensionInItsFileAndItsRow() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        long id = openStudio(activity);
        // The field showing the current name 编辑站 is the one edited.
        View name = shown(find(current(activity[0]), KrMain.class), "编辑站");
        ((android.widget.EditText) name).setText("新站名");
        current(activity[0]).findViewById(R.id.btnSave).performClick();
        assertEquals("新站名", LitePal.find(KuoZhanSql.class, id).getName());
        // One save updates both the KuoZhanSql row and the 名称 entry in main.eon.
        assertTrue(FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "main.eon").contains("名称:\"新站名\""));
    }
}
