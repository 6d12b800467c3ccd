/*
 * Binds PhotoEditActivity's views and the clicks of two buttons, and unbind undoes that binding.
 * The show-grid button is kept both as a field and as a click source, while the rotate button only
 * calls rotateshowGridbutton. unbind clears the six view fields, detaches both listeners and
 * refuses a second call.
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

public class PhotoEditActivity_ViewBinding implements Unbinder
{
  private PhotoEditActivity target;

  private View view7f090165;

  private View view7f090146;

  public PhotoEditActivity_ViewBinding(PhotoEditActivity target)
  {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoEditActivity_ViewBinding(final PhotoEditActivity target, View source)
  {
    this.target = target;

    View view;
    target.manualRotatetextView2 = Utils.findRequiredViewAsType(source, R.id.manualRotatetextView2, "field 'manualRotatetextView2'", TextView.class);
    target.resulttextView = Utils.findRequiredViewAsType(source, R.id.resulttextView, "field 'resulttextView'", TextView.class);
    // The lookup fails when the button is absent; the cast fails when it is not a Button.
    view = Utils.findRequiredView(source, R.id.showGridbutton, "field 'showGridbutton' and method 'showGridbutton'");
    target.showGridbutton = Utils.castView(view, R.id.showGridbutton, "field 'showGridbutton'", Button.class);
    view7f090165 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.showGridbutton();
      }
    });
    target.chopGridView = Utils.findRequiredViewAsType(source, R.id.chopGridView, "field 'chopGridView'", GridView.class);
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.MinaPhotoimageView1, "field 'photoImageView'", ImageView.class);
    target.exifRotatetextView = Utils.findRequiredViewAsType(source, R.id.exifRotatetextView, "field 'exifRotatetextView'", TextView.class);
    // Only a click handler is bound for this id, so the activity keeps no field for the button;
    // the view is stored here for unbind.
    view = Utils.findRequiredView(source, R.id.rotateshowGridbutton, "method 'rotateshowGridbutton'");
    view7f090146 = view;
    // Debounced like the show-grid listener, so a click arriving before the listener re-enables
    // itself is dropped.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.rotateshowGridbutton();
      }
    });
  }

  @Override
  public void unbind()
  {
    PhotoEditActivity target = this.target;
    // Throws on a second call, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manualRotatetextView2 = null;
    target.resulttextView = null;
    target.showGridbutton = null;
    target.chopGridView = null;
    target.photoImageView = null;
    target.exifRotatetextView = null;

    // Detaching both listeners stops the buttons from keeping the old activity reachable.
    view7f090165.setOnClickListener(null);
    view7f090165 = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
  }
}
