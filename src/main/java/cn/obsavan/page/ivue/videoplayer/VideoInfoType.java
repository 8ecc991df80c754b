/*
 * Six event kinds: three err_ failures and three info_ notifications.
 */
package cn.obsavan.page.ivue.videoplayer;

public enum VideoInfoType {
    err_net,
    err_unsupported,
    err_timer,
    info_progress_change,
    info_fullscreen_change,
    info_cancel_float;

}
