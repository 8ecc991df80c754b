/*
 * Holds the webscript flags, read from a PrefsStore named "webscript" when an instance is built;
 * setEnabled keeps the stored flag, the enabled field and PluginUtils in step.
 */
package cn.obsavan.apps.conf;

import cn.obsavan.apps.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public final class WebScriptConfig {
    public boolean enabled = prefs().getBoolean3("启用",true);
    public boolean checkUpdate = prefs().getBoolean3("检测更新",true);

    {
        prefs().getBoolean3("install",true);
    }

    @NotNull
    public final PrefsStore prefs() {
        return new PrefsStore("webscript");
    }

    public final void setEnabled(boolean value) {
        prefs().putBoolean("启用", value);
        enabled = value;
        PluginUtils.INSTANCE.setWebScriptEnabled(value);
    }
}
