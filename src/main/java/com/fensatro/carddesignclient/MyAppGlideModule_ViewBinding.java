/*
 * Binds the views of a MyAppGlideModule to views found under a given root and wires the show-grid
 * button's click to its showGridbutton method. unbind undoes all of it. The constructor fills the
 * target's fields, while unbind clears them and the click listener and may run only once.
 */
package com.fensatro.carddesignclient;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyAppGlideModule_ViewBinding implements Unbinder {
  private MyAppGlideModule target;

  private View view7f090165;

  public MyAppGlideModule_ViewBinding(final MyAppGlideModule target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when its view is absent or of another type, so the layout under source
    // must hold all six views.
    target.manualRotatetextView2 = Utils.findRequiredViewAsType(source, R.id.manualRotatetextView2, "field 'manualRotatetextView2'", TextView.class);
    target.resulttextView = Utils.findRequiredViewAsType(source, R.id.resulttextView, "field 'resulttextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.showGridbutton, "field 'showGridbutton' and method 'showGridbutton'");
    target.showGridbutton = Utils.castView(view, R.id.showGridbutton, "field 'showGridbutton'", Button.class);
    // The button is kept so that unbind can detach its listener.
    view7f090165 = view;
    // The debouncing listener drops any further click that arrives before it re-enables itself, so
    // a quick double tap calls showGridbutton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGridbutton();
      }
    });
    target.chopGridView = Utils.findRequiredViewAsType(source, R.id.chopGridView, "field 'chopGridView'", GridView.class);
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.MinaPhotoimageView1, "field 'photoImageView'", ImageView.class);
    target.exifRotatetextView = Utils.findRequiredViewAsType(source, R.id.exifRotatetextView, "field 'exifRotatetextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MyAppGlideModule target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manualRotatetextView2 = null;
    target.resulttextView = null;
    target.showGridbutton = null;
    target.chopGridView = null;
    target.photoImageView = null;
    target.exifRotatetextView = null;

    // Removing the listener stops the button from holding a listener that refers to the old
    // target.
    view7f090165.setOnClickListener(null);
    view7f090165 = null;
  }
}
