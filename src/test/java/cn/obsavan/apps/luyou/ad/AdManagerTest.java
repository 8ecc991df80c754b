/*
 * Feeds a small adblock filter list to AdManager and asks findRuleFor, for many request addresses,
 * whether a blocking rule applies to the request. Most lookups come from the same news page. The
 * AdSql row is saved before installRule, and installRule stores the rule count on that row. The
 * second test instead puts a saved row and a rule file in place before start-up, and expects
 * start-up to load those rules.
 */
package cn.obsavan.apps.luyou.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.sql.AdSql;

import com.blankj.utilcode.util.FileIOUtils;

import org.junit.Test;

public class AdManagerTest extends AppTestCase {

    /**
     * This is the page each request is judged from, so the third-party and domain= options are
     * checked against its host, news.example.org.
     */
    private static final String PAGE = "https://news.example.org/today";

    /**
     * Returns null when no rule blocks the request, and also when an @@ exception covers it.
     */
    private static AdReg ruleFor(String url) {
        return AdManager.INSTANCE.findRuleFor(url, PAGE);
    }

    @Test
    public void requestsMatchTheirRulesByDomainPathRegexOptionsAndExceptions() {
        AdSql sql = new AdSql();
        sql.setName("list.txt");
        sql.save();
        // Seven lines: a domain anchor, an exception under it, a domain with options, a domain
        // limited to some sites, two regexes, and a whole-address anchor.
        assertTrue(AdManager.INSTANCE.installRule(sql, String.join("\n",
                "||ads.example.net^",
                "@@||ads.example.net/allowed^",
                "||cdn.example.com^$third-party,script",
                "||track.example.io^$domain=news.example.org|~sports.example.org",
                "/banner\\d+\\.gif/",
                "/popup/",
                "|https://media.example.com/*.swf|")));
        // The size kept on the row counts every one of the seven lines.
        assertEquals(7, org.litepal.LitePal.find(AdSql.class, sql.getId()).getSize());

        assertNotNull(ruleFor("https://ads.example.net/a.js"));
        // "||" also covers subdomains, so img.ads.example.net matches, but badads.example.net does
        // not, because the match must start at a label boundary.
        assertNotNull(ruleFor("https://img.ads.example.net/a.png"));
        assertNull(ruleFor("https://badads.example.net/a.js"));
        // The @@ rule for /allowed lets this path through even though ||ads.example.net^ covers
        // its host.
        assertNull(ruleFor("https://ads.example.net/allowed/a.js"));

        assertNotNull(ruleFor("https://cdn.example.com/lib.js"));
        // The script option leaves a .png unmatched. The next line shows that a request from the
        // same site is not third-party.
        assertNull(ruleFor("https://cdn.example.com/logo.png"));
        assertNull(AdManager.INSTANCE.findRuleFor("https://cdn.example.com/lib.js", "https://cdn.example.com/"));

        assertNotNull(ruleFor("https://track.example.io/p.js"));
        // The ~sports.example.org entry excludes that page even though the rule names
        // track.example.io.
        assertNull(AdManager.INSTANCE.findRuleFor("https://track.example.io/p.js", "https://sports.example.org/"));

        assertNotNull(ruleFor("https://static.example.org/img/banner42.gif"));
        // \d+ needs at least one digit after "banner", so banner.gif passes.
        assertNull(ruleFor("https://static.example.org/img/banner.gif"));
        assertNotNull(ruleFor("https://static.example.org/popup/window.html"));
        assertNotNull(ruleFor("https://media.example.com/clips/intro.swf"));
        // The closing | anchors the end of the address, so ".swf.html" does not match "*.swf|".
        assertNull(ruleFor("https://media.example.com/clips/intro.swf.html"));
    }

    @Test
    public void ruleFilesInstalledEarlierBlockAfterTheNextStart() throws Exception {
        AdSql sql = new AdSql();
        sql.setName("saved.txt");
        sql.save();
        // The rule file is named after the AdSql row and sits in the adblock directory.
        FileIOUtils.writeFileFromString(AppData.INSTANCE.getAdblockDir() + "saved.txt", "||tracker.example.com^\n");
        startMain(new Intent(Intent.ACTION_MAIN));
        // Start-up may load the rules after startMain returns, hence the wait.
        assertTrue(settle(() -> ruleFor("https://tracker.example.com/t.js") != null));
    }
}
