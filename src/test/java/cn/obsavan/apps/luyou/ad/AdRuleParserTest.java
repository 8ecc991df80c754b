/*
 * Tests AdRuleParser as plain JUnit, without starting the app. parse streams each AdReg it builds
 * from a list's lines to a callback. parseUrl reduces a request address to an AdData whose key set
 * can hold a rule's k. insertSorted, findAimedSameRule and removeDuplicate together keep a list
 * ordered by k, and find or drop a rule equal to a given one.
 */
package cn.obsavan.apps.luyou.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AdRuleParserTest {

  /**
   * The callback is a Kotlin function returning Unit, so the Java lambda must return
   * Unit.INSTANCE; out keeps the rules in the order parse emits them.
   */
  private static List<AdReg> parse(String text) {
    List<AdReg> out = new ArrayList<>();
    AdRuleParser.INSTANCE.parse(text, reg -> {
      out.add(reg);
      return kotlin.Unit.INSTANCE;
    });
    return out;
  }

  @Test
  public void domainRuleIsKeyedLikeTheRequestsOfItsDomain() {
    AdReg rule = parse("||ads.example.com^$third-party,script").get(0);
    // The options after $ are cut from r, while the rule still gets a nonzero key k.
    assertEquals("||ads.example.com^", rule.getR());
    assertEquals("F1", rule.getG());
    assertTrue(rule.getK() != 0);

    AdData onDomain = AdRuleParser.INSTANCE.parseUrl("https://ads.example.com/a/b.js");
    assertEquals("ads.example.com", onDomain.url);
    assertEquals("1", onDomain.type);
    // parseUrl keeps only the host, and the host's key set holds this rule's k; a host on another
    // domain's key set does not.
    assertTrue(onDomain.timestamps.contains(rule.getK()));

    AdData elsewhere = AdRuleParser.INSTANCE.parseUrl("https://news.other.org/a/b.js");
    assertFalse(elsewhere.timestamps.contains(rule.getK()));
  }

  @Test
  public void linesBecomeBlockExceptionAndHidingRules() {
    List<AdReg> regs = parse("! comment\n[Adblock Plus 2.0]\n@@||good.com^\nexample.com,~www.example.com##.banner\n#@#.keep\n\n");
    // The "!" comment, the "[...]" header and the blank lines make no rule, which leaves three.
    // These are a block exception, a hiding rule whose domains keep their ~ and are joined by |,
    // and a "#@#" rule whose k is 0.
    assertEquals(3, regs.size());
    assertEquals(1, regs.get(0).getW());
    assertEquals(2, regs.get(1).getW());
    assertEquals(".banner", regs.get(1).getE());
    assertEquals("example.com|~www.example.com", regs.get(1).getGn());
    assertEquals(3, regs.get(2).getW());
    assertEquals(0L, regs.get(2).getK());
  }

  @Test
  public void sortedListsFindAndDropTheSameRule() {
    List<AdReg> list = new ArrayList<>();
    for (String s : new String[] {"||b.com^", "/banner/", "||a.com^", "/pop/*"}) {
      for (AdReg r : parse(s)) AdRuleParser.INSTANCE.insertSorted(list, r);
    }
    // After four insertSorted calls the list's k values never decrease.
    for (int i = 1; i < list.size(); i++) assertTrue(list.get(i - 1).getK() <= list.get(i).getK());

    AdReg again = parse("||a.com^").get(0);
    int mid = 0;
    while (list.get(mid).getK() != again.getK()) mid++;
    AdReg found = AdRuleParser.INSTANCE.findAimedSameRule(list, again, mid);
    // assertSame shows the stored instance itself is returned, not an equal new one.
    assertSame(list.get(mid), found);
    // The same domain with an added $image option is not treated as the same rule.
    assertNull(AdRuleParser.INSTANCE.findAimedSameRule(list, parse("||a.com^$image").get(0), mid));

    AdRuleParser.INSTANCE.removeDuplicate(list, again);
    // Removing the reparsed duplicate takes out one of the four stored rules.
    assertEquals(3, list.size());
  }
}
