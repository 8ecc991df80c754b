/*
 * Wires six buttons found under source to target.onClick, passing the clicked view so target can
 * tell them apart by id. Each lookup must succeed, and each listener is a
 * DebouncingOnClickListener. unbind does nothing, so the listeners stay attached.
 */
package cn.wellalix.widget.elemDebug;

import android.view.View;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ElemDebugView_ViewBinding implements Unbinder {

  public ElemDebugView_ViewBinding(final ElemDebugView target, View source) {

    View view;
    // findRequiredView throws IllegalStateException, naming the id and this description, when the
    // view is missing, so a layout lacking any of the six ids fails here.
    view = Utils.findRequiredView(source, R.id.buttonType, "method 'onClick'");
    // DebouncingOnClickListener shares one flag across all such listeners, so after a click any
    // further debounced click is dropped until the main thread runs the re-enable task it posts.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.buttonSelete, "method 'onClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.buttonPatent, "method 'onClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.buttonAd, "method 'onClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.buttonFullScreen, "method 'onClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.btnExit, "method 'onClick'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
  }

  @Override
  public void unbind() {

  }
}
