/*
 * Each test starts MainActivity, asks Mg to load a page by its m: address, and polls with settle
 * until the wanted view exists before driving it. run types a script into the debug page, presses
 * its first button, and waits until the console in the bottom sheet shows 完毕. It then returns the
 * console's whole text for the assertions. settle returning false on timeout fails the test
 * through assertTrue.
 */
package cn.obsavan.apps.extend.e3;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.page.fv.CodeDebugPage;
import cn.obsavan.page.fv.FvE3DebugView;
import cn.obsavan.page.fv.FvE3Help;
import cn.obsavan.page.ivue.BottomDialogFragment;

import org.junit.Test;

/** The E3 console (m:e3debug): a script typed into the page runs in the sheet its play button opens. */
public class E3ConsoleTest extends AppTestCase {

    private static String run(String code) throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Mg.INSTANCE.loadAsync("m:e3debug");
        // loadAsync finishes later, so the current page's view may still be null and is checked
        // before it is searched.
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage().getView() != null
                && find(activity.getPageFragment().getCurrentPage().getView(), CodeDebugPage.class) != null));
        CodeDebugPage page = find(activity.getPageFragment().getCurrentPage().getView(), CodeDebugPage.class);
        page.getRoot().setText(code);
        page.getBtn1().performClick();
        // console gives null until the sheet is attached and has created its view, so it is
        // checked before its text is read.
        assertTrue(settle(() -> console(activity) != null && console(activity).getTt().toString().contains("完毕")));
        String out = console(activity).getTT().getText().toString();
        return out;
    }

    private static FvE3DebugView console(MainActivity activity) {
        BottomDialogFragment sheet = find(activity.getSupportFragmentManager(), BottomDialogFragment.class);
        // A missing sheet, or one without a view yet, yields null rather than throwing, so settle
        // can keep polling.
        return sheet == null || sheet.getView() == null ? null : find(sheet.getView(), FvE3DebugView.class);
    }

    @Test
    public void aScriptWithAVariableAFunctionAnIfALoopAndABuiltInPrintsItsOutput() throws Exception {
        String out = run("变量 总 = 0\n"
                + "功能 加倍(数) {\n    返回 数 * 2\n}\n"
                + "循环(1..3) { 序号 ->\n    总 += 加倍(序号)\n}\n"
                + "若 (总 > 10) {\n    输出(\"大 \" + 总)\n} 否则 {\n    输出(\"小 \" + 总)\n}\n"
                // A call followed by an operator stays one expression, after = and after 返回.
                + "功能 加一(数) {\n    返回 加倍(数) + 1\n}\n变量 尾 = 到大写(\"ab\") + 加一(1)\n输出(尾)\n"
                + "输出(到十六进制(255) + 到二进制(5))\n");
        // Doubling 1, 2 and 3 gives 2+4+6 = 12, which is over 10, so the output is "大 12". Next
        // comes "AB" + (2+1) = "AB3". Finally 255 in hex is "ff" and 5 in binary is "101".
        assertTrue(out, out.contains("大 12") && out.contains("AB3") && out.contains("ff101"));
    }

    @Test
    public void forEachWhileBreakContinueWhenAndElseIfRunAsWritten() throws Exception {
        String out = run("变量 列 = [1, 2, 3, 4, 5]\n变量 和 = 0\n"
                + "循环(列) { 项 ->\n    若 (项 == 2) { 继续 }\n    若 (项 > 4) { 跳出 }\n    和 += 项\n}\n"
                + "输出(\"和 \" + 和)\n"
                + "变量 次 = 0\n循环(次 < 3) { 次++ }\n输出(\"次 \" + 次)\n"
                + "判断(次) { 1: { 输出(\"一\") } 3: { 输出(\"三\") } 否则: { 输出(\"别\") } }\n"
                + "若 (次 == 1) { 输出(\"甲\") } 否则若 (次 == 3) { 输出(\"乙\") } 否则 { 输出(\"丙\") }\n");
        // Item 2 is skipped and item 5 breaks the loop, so the sum is 1+3+4 = 8. The while loop
        // stops at 3, and both the 判断 case and the 否则若 branch then pick the 3 arm. startsWith also
        // checks that these lines come first and in this order.
        assertTrue(out, out.startsWith("和 8\n次 3\n三\n乙\n"));
    }

    @Test
    public void aSyntaxErrorIsShownWithItsLine() throws Exception {
        String out = run("变量 甲 = 1\n若 (甲 > {\n");
        assertTrue(out, out.contains("2:"));
    }

    @Test
    public void theManualListsTheBuiltInsByCategoryAndFindsOne() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Mg.INSTANCE.loadAsync("m:e3help");
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvE3Help.class) != null));
        FvE3Help help = find(current(activity), FvE3Help.class);
        // Both the category column and the help view as a whole must have rendered before
        // searching.
        assertTrue(settle(() -> texts(help.getListLeft()).contains("文本") && texts(help).contains("输出")));
        help.getTdSearch().setText("大写");
        // Typing the search term must narrow the content list to a built-in whose name contains
        // it.
        assertTrue(settle(() -> texts(help.getListContent()).contains("到大写")));
    }
}
