/*
 * Checks the script class loader on script files written into an extension directory. A script
 * whose first line names a base gains its own functions while the base loaded alone stays without
 * them. Two scripts naming each other load as null.
 */
package jian.attr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.data.AppData;
import com.blankj.utilcode.util.FileIOUtils;
import eon.node.ContainerNode;
import jian.syntax.FunctionNode;

import org.junit.Test;

/** The script classes that the block editor loads as the base of the script it edits. */
public class ScriptClassLoaderTest extends AppTestCase {

    /**
     * True when any function collected from the node is named exactly name.
     */
    private static boolean hasFunc(ContainerNode spec, String name) {
        for (FunctionNode f : spec.collectFuncs()) if (name.equals(f.getName())) return true;
        return false;
    }

    @Test
    public void aScriptClassAddsItsMembersOverItsBaseWithoutChangingTheSharedBase() {
        String dir = AppData.INSTANCE.getExtensionDir(7L);
        FileIOUtils.writeFileFromString(dir + "a.jian", "继承 按钮\n功能 甲(){}\n");
        ScriptClassLoader loader = new ScriptClassLoader();
        ContainerNode a = loader.loadClass("a.jian", dir + "a.jian", java.util.Collections.emptySet());
        assertTrue(hasFunc(a, "甲"));
        // Loading 按钮 by name with a null path checks that loading a.jian left its function out of
        // the base node the loader returns.
        assertFalse(hasFunc(loader.loadClass("按钮", null, java.util.Collections.emptySet()), "甲"));
    }

    @Test
    public void twoScriptsThatExtendEachOtherLoadAsNoClassInsteadOfOverflowing() {
        // A different extension id keeps these files apart from the first test's a.jian.
        String dir = AppData.INSTANCE.getExtensionDir(8L);
        FileIOUtils.writeFileFromString(dir + "a.jian", "继承 b.jian\n");
        FileIOUtils.writeFileFromString(dir + "b.jian", "继承 a.jian\n");
        ScriptClassLoader loader = new ScriptClassLoader();
        assertNull(loader.loadClass("a.jian", dir + "a.jian", java.util.Collections.emptySet()));
        assertFalse(loader.hasUserBase("a.jian", dir + "a.jian", java.util.Collections.emptySet()));
    }
}
