/*
 * Binds the ProgramViewHolder fields to views in the item layout: the constructor looks up each
 * required view by id, assigns it to the holder and routes clicks on the program card to
 * onClickedItem through a debouncing listener. unbind reverses this by nulling the fields and
 * detaching the listener.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProgramAdapter$ProgramViewHolder_ViewBinding implements Unbinder {
  private ProgramAdapter.ProgramViewHolder target;

  /**
   * Kept so that unbind can detach the click listener after the target's fields are cleared.
   */
  private View programContainerView;

  @UiThread
  public ProgramAdapter$ProgramViewHolder_ViewBinding(final ProgramAdapter.ProgramViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field in that error.
    view = Utils.findRequiredView(source, R.id.container_program, "field 'programmContainer' and method 'onClickedItem'");
    target.programmContainer = Utils.castView(view, R.id.container_program, "field 'programmContainer'", CardView.class);
    programContainerView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickedItem();
      }
    });
    target.titleOut = Utils.findRequiredViewAsType(source, R.id.out_title, "field 'titleOut'", TextView.class);
    target.textTitleGroup = Utils.findRequiredViewAsType(source, R.id.group_text_title, "field 'textTitleGroup'", Group.class);
    target.numberTitleOut = Utils.findRequiredViewAsType(source, R.id.out_title_number, "field 'numberTitleOut'", TextView.class);
    target.numberTitleGroup = Utils.findRequiredViewAsType(source, R.id.group_number_title, "field 'numberTitleGroup'", Group.class);
    target.durationOut = Utils.findRequiredViewAsType(source, R.id.out_duration, "field 'durationOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramAdapter.ProgramViewHolder target = this.target;
    // unbind may be called only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programmContainer = null;
    target.titleOut = null;
    target.textTitleGroup = null;
    target.numberTitleOut = null;
    target.numberTitleGroup = null;
    target.durationOut = null;

    programContainerView.setOnClickListener(null);
    programContainerView = null;
  }
}
