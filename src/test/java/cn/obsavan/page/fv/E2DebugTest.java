/*
 * Exercises the E2 rule debugger page and RuleEngine. The first test sets the source address, mode
 * and charset in the NetItemEditer sheet, waits for the fetched page text, then runs an E2 rule, a
 * js= rule and a regex and checks the result each one shows; a result can then be made the source
 * for the next rule. The second test passes the page in through newTmpSign and checks that an
 * unknown step is reported in a dialog. The third calls RuleEngine directly with no page. Text is
 * entered through the TextEditer sheet, which edit fills in and closes.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.utils.RuleEngine;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.NetItemEditer;
import cn.obsavan.page.ivue.TextEditer;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class E2DebugTest extends AppTestCase {

    /**
     * Two list items with anchors /a and /b give each rule two possible matches, so the checks can
     * tell the first from the second.
     */
    private static final String PAGE = "<html><body><ul><li><a href=\"/a\">甲文</a></li><li><a href=\"/b\">乙文</a></li></ul></body></html>";

    /** Types text into the text editor sheet that is open and completes it. */
    private static void edit(MainActivity activity, String text) throws Exception {
        // The editor must already have been opened by a tap; edit waits for it, and then for it to
        // close, so the next step sees the new value.
        assertTrue(settle(() -> find(activity.getSupportFragmentManager(), TextEditer.class) != null));
        TextEditer editor = find(activity.getSupportFragmentManager(), TextEditer.class);
        ((EditText) editor.mRoot.findViewById(R.id.td)).setText(text);
        editor.mView.findViewById(R.id.btnComplete).performClick();
        assertTrue(settle(() -> find(activity.getSupportFragmentManager(), TextEditer.class) == null));
    }

    /** Edits the debugger's rule, runs it and waits until the results show expected. */
    private static void run(MainActivity activity, FvE2Debug page, String rule, String expected) throws Exception {
        page.findViewById(R.id.btnRule).performClick();
        edit(activity, rule);
        page.findViewById(R.id.btnStart).performClick();
        // The rule is the assertion message, so a failure names the rule that didn't show its
        // result.
        assertTrue(rule, settle(() -> shown(page, expected) != null));
    }

    @Test
    public void theE2DebuggerFetchesALoopbackPageAndShowsWhatAnE2RuleAJsRuleAndARegexExtract() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(PAGE).setHeader("Content-Type", "text/html; charset=utf-8"));
        server.start();
        MainActivity activity = startMain(new Intent());
        Mg.INSTANCE.loadAsync("m:e2");
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvE2Debug.class) != null));
        FvE2Debug page = find(current(activity), FvE2Debug.class);

        // The source comes from the address set in the request editor.
        page.findViewById(R.id.btnNet).performClick();
        assertTrue(settle(() -> find(activity.getSupportFragmentManager(), NetItemEditer.class) != null));
        NetItemEditer net = find(activity.getSupportFragmentManager(), NetItemEditer.class);
        // The field rows appear after the sheet opens, hence the wait on the 地址 label with its
        // full-width colon.
        assertTrue(settle(() -> shown(net.mView, activity.getString(R.string.地址) + "：") != null));
        clickText(net.mView, activity.getString(R.string.地址) + "：");
        edit(activity, server.url("/list").toString());
        // Fetched by OKHTTP with a charset set, the request's headers still go as they are.
        Dialog modes = ShadowDialog.getLatestDialog();
        // The mode list is told apart from older dialogs by the one captured just above.
        clickText(net.mView, activity.getString(R.string.模式) + "：");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != modes));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OKHTTP");
        clickText(net.mView, activity.getString(R.string.编码) + "：");
        edit(activity, "utf-8");
        net.mView.findViewById(R.id.btnComplete).performClick();
        // getNStr holds the fetched text, and 乙文 appears there only once the fetch has finished.
        assertTrue(settle(() -> page.getNStr().contains("乙文")));
        // takeRequest returns the one request the server got, and its Accept header must be
        // exactly this value.
        assertEquals("text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8", server.takeRequest().getHeader("Accept"));

        // Both anchors match, and the result expected on screen is the second one.
        run(activity, page, ".css(a).ix()", "<a href=\"/b\">乙文</a>");
        // match returns the first anchor's text, so the row shows 甲文.
        run(activity, page, "js=getCode().match(/>([^<]+)<\\/a>/)[1]", "甲文");
        ((RadioButton) ((android.view.ViewGroup) page.findViewById(R.id.radioE2).getParent()).getChildAt(1)).setChecked(true);
        // The second child of radioE2's parent was checked above, so this rule runs as a regex and
        // the expected row is the first full match.
        run(activity, page, "href=\"(/\\w)\">([^<]+)<", "href=\"/a\">甲文<");

        // A result made the source text is what the next rule runs on.
        Dialog before = ShadowDialog.getLatestDialog();
        // The text is climbed from up to the row that is a direct child of the RecyclerView, where
        // the long press is handled.
        View row = shown(page, "href=\"/b\">乙文<");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.转为源文本));
        // After the conversion the source is only the /b match, so this rule finds /b and no /a is
        // left on the page.
        run(activity, page, "/(\\w)", "/b");
        assertNull(shown(page, "/a"));
        server.shutdown();
    }

    @Test
    public void anE2RuleWithAnUnknownStepShowsItsErrorInsteadOfResults() throws Exception {
        MainActivity activity = startMain(new Intent());
        // newTmpSign hands PAGE to the page directly, so no server is needed.
        Mg.INSTANCE.loadAsync("m:e2/" + Mg.INSTANCE.newTmpSign(PAGE));
        assertTrue(settle(() -> current(activity) != null && find(current(activity), FvE2Debug.class) != null));
        FvE2Debug page = find(current(activity), FvE2Debug.class);
        page.findViewById(R.id.btnRule).performClick();
        edit(activity, ".css(a).nope(1)");
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btnStart).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        // The error arrives as a dialog whose text contains the message naming the step nope.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("未知的函数nope"));
    }

    @Test
    public void ruleStepsSliceSplitReplaceFallBackAndRoundTripTheirCiphers() throws Exception {
        String list = "<p>一</p><p>二</p><p>三</p>";
        // From three paragraphs, the arguments 1,0 keep the second and third, and -1 keeps only
        // the last.
        assertEquals(Arrays.asList("<p>二</p>", "<p>三</p>"), RuleEngine.INSTANCE.evaluate(list, ".css(p).i(1,0)", null, null));
        assertEquals(Arrays.asList("<p>三</p>"), RuleEngine.INSTANCE.evaluate(list, ".css(p).i(-1)", null, null));
        // The escaped parentheses form the groups, so the step yields the two digits 1 and 2.
        assertEquals(Arrays.asList("1", "2"), RuleEngine.INSTANCE.evaluate("a=1;b=2", ".z2(a=(\\d\\);b=(\\d\\))", null, null));
        // On "一,二,三" the split and the comma-to-dash replace end in the single string 二-三, without
        // the first item.
        assertEquals(Arrays.asList("二-三"), RuleEngine.INSTANCE.evaluate("一,二,三", ".ty2(,).th(,##-)", null, null));
        // The pattern \+ matches a literal plus, which the replace turns into %20.
        assertEquals(Arrays.asList("x%20y"), RuleEngine.INSTANCE.evaluate("x y", ".en(utf-8).th(\\+##%20)", null, null));
        // There are no b elements, so the part after or() gives the result, the first paragraph.
        assertEquals(Arrays.asList("<p>一</p>"), RuleEngine.INSTANCE.evaluate(list, ".css(b).or().css(p).i(0)", null, null));
        // The texts of the first two paragraphs come out joined by a colon.
        assertEquals(Arrays.asList("一:二"), RuleEngine.INSTANCE.evaluate(list, ".css(p).i(0).t().c(:).css(p).i(1).t()", null, null));
        for (String format : new String[]{"base64", "hex"}) {
            // The same key and IV are used both ways; only the output format changes between
            // base64 and hex.
            String code = "aes,AES/CBC/PKCS5Padding,0123456789abcdef,utf-8," + format + ",fedcba9876543210";
            String secret = RuleEngine.INSTANCE.evaluateFirst("密文", ".en(" + code + ")", null, null);
            // The cipher text must be non-empty and must not contain the plain text.
            assertTrue(secret, !secret.isEmpty() && !secret.contains("密文"));
            assertEquals("密文", RuleEngine.INSTANCE.evaluateFirst(secret, ".dn(" + code + ")", null, null));
        }
    }
}
