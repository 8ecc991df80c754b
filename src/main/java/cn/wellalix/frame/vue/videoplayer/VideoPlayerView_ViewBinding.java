package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import binding.ViewClickListener;
import binding.ViewUtils;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView;

/**
 * Binds VideoPlayerView fields and click handlers to views found under source.
 */
public class VideoPlayerView_ViewBinding implements Unbinder {
    public VideoPlayerView_ViewBinding(final VideoPlayerView target, View source) {
        // Each field is looked up as a required view by id and cast to its declared type. The
        // description string names the field that is being bound.
        target.frameDf = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
        target.frameInfo = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
        target.ttTitle = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
        target.ttName = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
        // This view is both stored in ttInfo and given a click handler, so one lookup serves both.
        View view = ViewUtils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
        target.ttInfo = ViewUtils.castView(view, R.id.ttInfo, "field 'ttInfo'", TextView.class);
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                // All bound clicks go to the same target.onClick, which must tell them apart by
                // the view passed in.
                target.onClick(p0);
            }
        });
        target.imgPic = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
        target.ttLink = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
        View view2 = ViewUtils.findRequiredView(source, R.id.btnBackTask, "field 'btnBackTask' and method 'onClick'");
        target.btnBackTask = ViewUtils.castView(view2, R.id.btnBackTask, "field 'btnBackTask'", TextView.class);
        view2.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view3 = ViewUtils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
        target.btnSpeed = ViewUtils.castView(view3, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
        view3.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ttBookmark = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
        target.framePlayMode = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
        target.listPlaySource = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
        target.listPlayList = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
        target.listItemCode = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", ListView.class);
        // Field ttCurPlayUrl is bound to id ttPlayCodeUrl; renaming either must keep this pairing.
        View view4 = ViewUtils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl' and method 'onClick'");
        target.ttCurPlayUrl = ViewUtils.castView(view4, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl'", TextView.class);
        view4.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.frameWebParser = ViewUtils.castView(ViewUtils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
        // imgPlayCodeIcon and btnInfo are bound only for clicks; they are not stored in fields.
        View view5 = ViewUtils.findRequiredView(source, R.id.imgPlayCodeIcon, "method 'onClick'");
        view5.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view6 = ViewUtils.findRequiredView(source, R.id.btnInfo, "method 'onClick'");
        view6.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
