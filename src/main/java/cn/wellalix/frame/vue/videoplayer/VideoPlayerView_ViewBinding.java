/*
 * Binds a VideoPlayerView's fields to views in its layout and wires click handling in the
 * ButterKnife style. The constructor looks up each id under source, casts the view to the field's
 * type and stores it on target. Six views get a DebouncingOnClickListener that forwards to
 * target.onClick; two of them have no field. A missing id or a wrong view type makes the
 * constructor throw, and the message names the field.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView;

public class VideoPlayerView_ViewBinding implements Unbinder {
    /**
     * Expects source to already hold the inflated layout. Fields are set in the order below, so a
     * throw leaves the later ones unset.
     */
    public VideoPlayerView_ViewBinding(final VideoPlayerView target, View source) {
        // castView's last argument is the field's type; if the layout declares a different view
        // class, the cast fails with the quoted field name.
        target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
        target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
        target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
        target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
        // The view is kept in a local so the same instance is both cast into ttInfo and given the
        // listener. The description names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
        target.ttInfo = Utils.castView(view, R.id.ttInfo, "field 'ttInfo'", TextView.class);
        // The debouncing listener drops clicks that arrive before its re-enable post runs on the
        // main thread, so a quick double tap calls target.onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every handler passes only the clicked view, so onClick must tell the sources
                // apart by view or id.
                target.onClick(p0);
            }
        });
        target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
        target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
        // Same pattern as ttInfo: one lookup serves both the field and the listener.
        View view2 = Utils.findRequiredView(source, R.id.btnBackTask, "field 'btnBackTask' and method 'onClick'");
        target.btnBackTask = Utils.castView(view2, R.id.btnBackTask, "field 'btnBackTask'", TextView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
        target.btnSpeed = Utils.castView(view3, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ttBookmark = Utils.castView(Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
        target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
        // listPlaySource and listItemCode share the app's ListView type; listPlayList uses the
        // separate PlayListView.
        target.listPlaySource = Utils.castView(Utils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
        target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
        target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", ListView.class);
        // The layout id is ttPlayCodeUrl but the field is ttCurPlayUrl, so the message names the
        // field, not the id.
        View view4 = Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl' and method 'onClick'");
        target.ttCurPlayUrl = Utils.castView(view4, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl'", TextView.class);
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
        // imgPlayCodeIcon and btnInfo are only click targets; no field stores them, so the
        // description mentions just the method.
        View view5 = Utils.findRequiredView(source, R.id.imgPlayCodeIcon, "method 'onClick'");
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.btnInfo, "method 'onClick'");
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /** The views belong to the view, which drops them with itself. */
    @Override
    public void unbind() {
    }
}
