/*
 * Installs small light-site and theme packages built on the fly and checks that each kind of
 * module they declare renders and runs its scripts in MainActivity. install zips name and text
 * pairs into site.mkz, opens it with an ACTION_VIEW intent and confirms the install; open waits
 * for the KuoZhanSql row of a site and loads it by its qm: address. Tests reach other files of a
 * site by adding ?file= to that address, then wait on the current page's views for the text its
 * scripts compute.
 */
package cn.obsavan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav;
import cn.obsavan.apps.extend.mk._zhuti.touchNav.QvTouchNav;
import cn.obsavan.apps.extend.e3.plugin.FloatBtn;
import cn.obsavan.apps.extend.mk.MKView;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.theme.content.Tfp;
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LightSiteTest extends AppTestCase {

    /** Packs files (name, text, name, text …) as an extension package and opens it with MainActivity. */
    public static MainActivity install(String... files) throws Exception {
        // Every install writes the same site.mkz in the cache directory, so each call replaces the
        // package of the one before.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.mkz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate entry name and entry text, stepping by two; an odd count throws
            // ArrayIndexOutOfBoundsException on the last name. Texts are stored as UTF-8.
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The package is handed to MainActivity as a file URI, and the install is then confirmed.
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        confirmInstall();
        return activity;
    }

    /** Waits for the light site name to be installed, opens it by its qm: address and gives its id. */
    static long open(String name) throws Exception {
        // The site must be stored exactly once with type 1; the id lookup after it matches on name
        // alone. With id 7 the address loaded is qm:7.
        assertTrue(settle(() -> LitePal.where("type=1 and name=?", name).count(KuoZhanSql.class) == 1));
        long id = LitePal.where("name=?", name).findFirst(KuoZhanSql.class).getId();
        Mg.INSTANCE.loadAsync("qm:" + id);
        return id;
    }

    @Test
    public void aLightSiteOpensByItsQmUrlWithTheItemsItsScriptsComputeAndAnItemClickOpensItsPage() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"测试站\",轻站:{主页:\"home.mk\"}}",
                "home.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"一\",\"二\"])</js>/[标题:'\"第\" + 源',地址:\"q:detail\"]]}",
                "detail.mk", "{类型:\"列表\",数据:[表项:/'返回 [\"详情\", \"附注\"]'/[标题:'源']]}",
                "nav.mk", "{类型:\"导航\",属性:{高度:50},数据:[{类型:\"按钮\",图标:\"img:zhuye\",点击:'信息框(\"导航到了\")'}]}",
                "view.e3v", "变量 名 = \"站点\"\n变量 界面 = <布局>\n线性面板\n> 标签.文本(\"你好 \" + 名)\n</布局>\n"
                        + "事件 界面.点击() {\n    信息框(\"点了\" + 名)\n}\n");
        long id = open("测试站");
        // home.mk's script gives the items 一 and 二, each titled 第 plus the item, so 第二 shows only
        // once both rows exist; the second settle gives the wait another round.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "第二") != null)
                || settle(() -> shown(current(activity), "第二") != null));
        // The package opened is the user's own file, and installing from it leaves it in place.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.mkz").exists());
        // The row 第一 has the address q:detail, which opens detail.mk, whose script returns 详情 and
        // 附注.
        clickText(current(activity), "第一");
        // Its list's E3 data block gives a row per item.
        assertTrue(settle(() -> shown(current(activity), "附注") != null) || settle(() -> shown(current(activity), "附注") != null));
        assertNotNull(shown(current(activity), "详情"));

        // A nav module's button runs its click script.
        Mg.INSTANCE.loadAsync("qm:" + id + "?file=nav.mk");
        // nav.mk declares one button, so the nav bar must hold exactly one child before that child
        // is clicked.
        assertTrue(settle(() -> find(current(activity), QvNav.class) != null
                && find(current(activity), QvNav.class).getChildCount() == 1));
        assertTrue(opensDialogShowing(() -> find(current(activity), QvNav.class).getChildAt(0).performClick(), "导航到了"));

        // A script view (.e3v) of the site shows what its script computes, and its click handler runs.
        Mg.INSTANCE.loadAsync("qm:" + id + "?file=view.e3v");
        assertTrue(settle(() -> shown(current(activity), "你好 站点") != null));
        // The click goes to the label's parent, the linear panel the script's click event is
        // declared on.
        assertTrue(opensDialogShowing(() -> ((android.view.View) shown(current(activity), "你好 站点").getParent()).performClick(), "点了站点"));
    }

    @Test
    public void aBookmarkSavedWithoutTheHomeOptionTakesThePageOffTheHomeGrid() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"书签站\",轻站:{主页:\"home.mk\"}}",
                "home.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"一\"])</js>/[标题:'源']]}");
        open("书签站");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "一") != null));
        // Added once with 添加到主页 ticked, the page is on the home grid; added again with it
        // unticked, it is taken off.
        for (boolean home : new boolean[]{true, false}) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.getPageFragment().getCurrentPage().addBookmark();
            assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.widget.CheckBox) dialog.findViewById(R.id.checkAdd2Home)).setChecked(home);
            clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.添加));
            // The pattern qm:% matches any home row addressed by qm:, so the expected 1 and 0 hold
            // only while this site is the only such row.
            assertTrue(settle(() -> LitePal.where("url like ?", "qm:%").count(cn.obsavan.apps.sql.HomeItemSql.class) == (home ? 1 : 0)));
        }
    }

    @Test
    public void aTabPanelSwitchesBetweenAScrollPanelAndALinearPanelWhoseModulesShowTheirComputedItems() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"面板站\",轻站:{主页:\"tabs.mk\"}}",
                "tabs.mk", "{类型:\"TAB面板\",视图:[{标题:\"滚动\",引用:\"panel.mk\"},{标题:\"线性\",引用:\"line.mk\"}]}",
                "panel.mk", "{类型:\"滚动面板\",视图:[\"tags.mk\",\"list.mk\"]}",
                "line.mk", "{类型:\"线性面板\",属性:{方向:\"垂直\"},视图:[{引用:\"more.mk\"}]}",
                "tags.mk", "{类型:\"流标签\",数据:[表项:/<js>JSON.stringify([\"甲\",\"乙\"])</js>/[标题:'源']]}",
                "list.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"丙\"])</js>/[标题:'源']]}",
                "more.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"丁\"])</js>/[标题:'源']]}");
        open("面板站");
        // The first tab, 滚动, shows panel.mk: tags.mk's 甲 and 乙 and list.mk's 丙 must all show
        // before the 线性 tab is touched.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "乙") != null && shown(current(activity), "丙") != null)
                || settle(() -> shown(current(activity), "乙") != null && shown(current(activity), "丙") != null));
        shown(current(activity), "线性").performClick();
        // The 线性 tab shows line.mk, whose referenced more.mk lists 丁.
        assertTrue(settle(() -> shown(current(activity), "丁") != null) || settle(() -> shown(current(activity), "丁") != null));
    }

    @Test
    public void aCustomModuleShowsTheLayoutItsScriptBuildsAndAMenuItemRunsItsClickScript() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"菜单站\",轻站:{主页:\"custom.mk\"}}",
                "custom.mk", "{类型:\"自定义\",界面:\"线性面板\\n> 标签.文本(\\\"自定义\\\" + \\\"文本\\\")\"}",
                "menu.mk", "{类型:\"菜单\",属性:{列数:2,高度:200},数据:[{标题:\"甲项\",点击:'信息框(\"选了甲\")'},{标题:\"乙项\"}]}");
        long id = open("菜单站");
        // The custom layout's label joins 自定义 and 文本, so seeing 自定义文本 shows the script ran rather
        // than its text being copied.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "自定义文本") != null));

        Mg.INSTANCE.loadAsync("qm:" + id + "?file=menu.mk");
        assertTrue(settle(() -> shown(current(activity), "甲项") != null && shown(current(activity), "乙项") != null));
        // Only 甲项 has a click script; 乙项 is shown but never clicked.
        assertTrue(opensDialogShowing(() -> clickText(current(activity), "甲项"), "选了甲"));
    }

    @Test
    public void aSearchPanelButtonShowsItsResultModuleWithTheTypedWord() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"搜索站\",轻站:{主页:\"search.mk\"}}",
                "search.mk", "{类型:\"搜索面板\",输入框:[{标题:\"关键词\",变量名:\"词\"}],按钮:[{标题:\"查找\",视图:\"result.mk\"}]}",
                "result.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"一\"])</js>/[标题:'词 + 源']]}");
        open("搜索站");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "查找") != null));
        // The typed word fills the variable 词 declared by the search panel's input.
        find(current(activity), com.google.android.material.textfield.TextInputEditText.class).setText("猫");
        clickText(current(activity), "查找");
        // result.mk titles each item 词 plus 源, so 猫 and 一 give 猫一.
        assertTrue(settle(() -> shown(current(activity), "猫一") != null) || settle(() -> shown(current(activity), "猫一") != null));
    }

    @Test
    public void aSlideModuleShowsAPagePerComputedItem() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"幻灯站\",轻站:{主页:\"slides.mk\"}}",
                "slides.mk", "{类型:\"幻灯片\",属性:{高度:150},数据:[表项:/<js>JSON.stringify([\"甲\",\"乙\"])</js>/[标题:'\"幻灯\" + 源']]}");
        open("幻灯站");
        // The items 甲 and 乙 give pages titled 幻灯甲 and 幻灯乙.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "幻灯甲") != null)
                || settle(() -> shown(current(activity), "幻灯甲") != null));
    }

    @Test
    public void aTagBlockShowsARowPerComputedItemEachHoldingItsChildModule() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"标签站\",轻站:{主页:\"block.mk\"}}",
                "block.mk", "{类型:\"标签块\",属性:{视图:\"child.mk\"},数据:[表项:/<js>JSON.stringify([\"甲\",\"乙\"])</js>/[标题:'\"块\" + 源']]}",
                "child.mk", "{类型:\"列表\",数据:[表项:/<js>JSON.stringify([\"子项\"])</js>/[标题:'源']]}");
        open("标签站");
        // Each item of block.mk gets a row titled 块 plus the item, and each row holds child.mk,
        // whose list shows 子项.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "块乙") != null && shown(current(activity), "子项") != null)
                || settle(() -> shown(current(activity), "块乙") != null && shown(current(activity), "子项") != null));
    }

    @Test
    public void aWebFrameModuleLoadsItsPageFromTheSitesResources() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"网页站\",轻站:{主页:\"frame.mk\"}}",
                "frame.mk", "{类型:\"浏览框\",属性:{地址:\"page.html\"}}",
                "res/page.html", "<p>页</p>");
        open("网页站");
        // The frame's relative address page.html is resolved into the site's res folder, so the
        // loaded URL ends in /res/page.html.
        assertTrue(settle(() -> current(activity) != null && find(current(activity), android.webkit.WebView.class) != null
                && String.valueOf(org.robolectric.Shadows.shadowOf(find(current(activity), android.webkit.WebView.class)).getLastLoadedUrl()).endsWith("/res/page.html")));
    }

    @Test
    public void aPlayerModuleListsItsComputedItemsAndPlaysTheAddressItsInterfaceScriptGivesEach() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"影站\",轻站:{主页:\"player.mk\"}}",
                "player.mk", "{类型:\"播放器\",数据:[源项:/<js>JSON.stringify([\"线路\"])</js>/[标题:'源',"
                        + "表项:/<js>JSON.stringify([\"1\",\"2\"])</js>/[标题:'\"第\" + 源 + \"集\"',地址:'\"ep\" + 源']]],"
                        + "接口:[地址:'\"https://example.org/\" + 地址 + \".mp4\"']}");
        open("影站");
        assertTrue(settle(() -> current(activity) != null && find(current(activity), VideoPlayerView.class) != null));
        VideoPlayerView player = find(current(activity), VideoPlayerView.class);
        player.findViewById(R.id.playMode1).performClick();
        assertTrue(settle(() -> shown(player, "第2集") != null && player.getDkPlayer() != null)
                || settle(() -> player.getDkPlayer() != null));
        assertEquals("https://example.org/ep1.mp4", player.getDkPlayer().getNUrl());
        clickText(player, "第2集");
        assertTrue(settle(() -> "https://example.org/ep2.mp4".equals(player.getDkPlayer().getNUrl())));
    }

    @Test
    public void aThemesSwipeNavShowsOnADragUpFromItsBarButtonAndReleasingRunsTheChosenEntry() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"主题\",名称:\"手势主题\",主题:{底栏:\"nav.mk\"}}",
                "nav.mk", "{类型:\"导航\",属性:{高度:50},数据:[{类型:\"按钮\",图标:\"img:caidan\",上滑:\"touch.mk\"}]}",
                "touch.mk", "{类型:\"手势导航\",属性:{样式:\"A1\"},数据:[{图标:\"img:zhuye\",操作:'信息框(\"上滑了\")'}]}");
        // A theme is stored with type 2, where a light site has type 1.
        assertTrue(settle(() -> LitePal.where("type=2 and name=?", "手势主题").count(KuoZhanSql.class) == 1));
        long id = LitePal.where("name=?", "手势主题").findFirst(KuoZhanSql.class).getId();
        AppConfigUtils.INSTANCE.setTheme((int) id);
        // Setting the theme must swap the page fragment for a Tfp whose id argument is the
        // theme's, with its swipe nav built.
        assertTrue(settle(() -> activity.getPageFragment() instanceof Tfp && ((Tfp) activity.getPageFragment()).requireArguments().getLong("id") == id
                && find(activity.getPageFragment().getView(), QvTouchNav.class) != null));
        QvTouchNav touch = find(activity.getPageFragment().getView(), QvTouchNav.class);
        View button = find(activity.getPageFragment().getView(), QvNav.class).getChildAt(0);
        // Press at (10, 10), then move to (10, -300) ten milliseconds later: a drag of 310 pixels
        // upward from the button, which must make the swipe nav visible.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, -300, 0));
        assertEquals(View.VISIBLE, touch.getVisibility());
        // Releasing at the same point runs the chosen entry's script and must hide the swipe nav
        // again.
        assertTrue(opensDialogShowing(() -> button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, -300, 0)), "上滑了"));
        assertEquals(View.GONE, touch.getVisibility());
    }

    @Test
    public void siteScriptsOpenDialogsAndBottomDialogsOfAModuleAndAFloatButtonThatRunsItsClickHandler() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"弹窗站\",轻站:{主页:\"menu.mk\"}}",
                "menu.mk", "{类型:\"菜单\",属性:{列数:2,高度:200},数据:[{标题:\"居中\",点击:'对话框(\"pop.mk\")'},{标题:\"底部\",点击:'底部对话框(\"pop.mk\")'}]}",
                "pop.mk", "{类型:\"菜单\",属性:{列数:1,高度:100},数据:[{标题:\"弹出项\"}]}",
                "float.e3v", "变量 钮 = M.创建悬浮按钮()\n钮.图标 = \"t:浮#ff0000\"\n事件 钮.点击() {\n    信息框(\"点了浮钮\")\n}\n"
                        + "变量 界面 = <布局>\n线性面板\n> 标签.文本(\"有浮钮\")\n</布局>\n");
        long id = open("弹窗站");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "居中") != null));
        for (String item : new String[]{"居中", "底部"}) {
            // Both the centred and the bottom dialog must show pop.mk's single entry.
            assertTrue(item, opensDialogShowing(() -> clickText(current(activity), item), "弹出项"));
            ShadowDialog.getLatestDialog().dismiss();
        }

        Mg.INSTANCE.loadAsync("qm:" + id + "?file=float.e3v");
        // The float button sits in the activity's window rather than the page, so 浮 is looked for
        // across the whole decor view.
        assertTrue(settle(() -> shown(current(activity), "有浮钮") != null && shown(activity.getWindow().getDecorView(), "浮") != null));
        assertTrue(opensDialogShowing(() -> find(activity.getWindow().getDecorView(), FloatBtn.class).performClick(), "点了浮钮"));
    }

    @Test
    public void aModuleScriptErrorIsLoggedAndTheLogButtonListsIt() throws Exception {
        MainActivity activity = install(
                "main.eon", "{类型:\"轻站\",名称:\"错站\",轻站:{主页:\"bad.mk\"}}",
                "bad.mk", "{类型:\"列表\",数据:[表项:/<js>throw \"坏数据\"</js>/[标题:'源']]}");
        open("错站");
        // The throwing script must leave an MKView flagged with a new error; btnMlog then opens a
        // dialog whose texts hold the thrown 坏数据.
        assertTrue(settle(() -> current(activity) != null && find(current(activity), MKView.class) != null && find(current(activity), MKView.class).getNewError()));
        Dialog before = ShadowDialog.getLatestDialog();
        current(activity).findViewById(R.id.btnMlog).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("坏数据")));
    }
}
