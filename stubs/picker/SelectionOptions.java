package picker;

import com.zhihu.matisse.MimeType;

import java.util.Set;

/**
 * Stand-in for the Matisse picker's shared selection options (Matisse is served by no registry
 * here). The callers reset and fill the one shared instance before starting MatisseActivity,
 * which reads mimeTypes and maxSelectable from it.
 */
public final class SelectionOptions {
    public Set<MimeType> mimeTypes;
    public boolean mediaTypeExclusive = true;
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable = 1;
    public int spanCount = 3;
    public int gridExpectedSize;
    public float thumbnailScale = 0.5f;
    public Object imageEngine;
    public boolean hasInited;
    public int originalMaxSize = Integer.MAX_VALUE;
    public boolean showPreview = true;

    private SelectionOptions() {
    }

    public static final class Holder {
        public static final SelectionOptions instance = new SelectionOptions();
    }
}
