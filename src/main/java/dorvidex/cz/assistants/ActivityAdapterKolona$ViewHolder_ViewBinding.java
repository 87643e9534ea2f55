/*
 * Binds the row views of ActivityAdapterKolona.ViewHolder and routes their clicks to the holder's
 * methods. The constructor finds each view by id, stores it in the holder's field and attaches
 * click or long-click listeners. unbind reverses all of this once: it clears the holder's fields
 * and detaches every listener it attached.
 */
package dorvidex.cz.assistants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dorvidex.cz.assistants.components.MultiStateButton;

public class ActivityAdapterKolona$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and is used there to detect a second call.
   */
  private ActivityAdapterKolona.ViewHolder target;

  /**
   * The views are kept here so that unbind can remove the listeners that were put on them.
   */
  private View doorButtonView;

  private View bonusButtonView;

  private View attendanceButtonView;

  private View nameView;

  @UiThread
  public ActivityAdapterKolona$ViewHolder_ViewBinding(final ActivityAdapterKolona.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the row has no view with this id, and the message names the field
    // and methods that needed it.
    view = Utils.findRequiredView(source, R.id.attendaceDoorButton, "field 'doorButton', method 'addDoorButton', and method 'clearDoorButton'");
    target.doorButton = Utils.castView(view, R.id.attendaceDoorButton, "field 'doorButton'", Button.class);
    doorButtonView = view;
    // Butter Knife's debouncing listener drops clicks that come in quick succession, so a double
    // tap adds a door only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDoorButton(Utils.castParam(v, "doClick", 0, "addDoorButton", 0, Button.class));
      }
    });
    // Whatever clearDoorButton returns is passed on to Android; true consumes the long press, so
    // no normal click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.clearDoorButton(Utils.castParam(v, "onLongClick", 0, "clearDoorButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.attendaceBonusButton, "field 'bonusButton', method 'addBonusButton', and method 'clearBonusButton'");
    target.bonusButton = Utils.castView(view, R.id.attendaceBonusButton, "field 'bonusButton'", Button.class);
    bonusButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addBonusButton(Utils.castParam(v, "doClick", 0, "addBonusButton", 0, Button.class));
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.clearBonusButton(Utils.castParam(v, "onLongClick", 0, "clearBonusButton", 0, Button.class));
      }
    });
    // Only bound as a field; no listener is attached, so this view is not kept for unbind.
    target.countOfPoints = Utils.findRequiredViewAsType(source, R.id.point_sum, "field 'countOfPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendanceToggleButton1, "field 'multiStateButton1' and method 'toggleAttendance'");
    target.multiStateButton1 = Utils.castView(view, R.id.attendanceToggleButton1, "field 'multiStateButton1'", MultiStateButton.class);
    attendanceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleAttendance(Utils.castParam(v, "doClick", 0, "toggleAttendance", 0, MultiStateButton.class));
      }
    });
    // The name view reacts only to a long press, which opens the activity menu.
    view = Utils.findRequiredView(source, R.id.name, "field 'name' and method 'openSpecialChoose'");
    target.name = Utils.castView(view, R.id.name, "field 'name'", TextView.class);
    nameView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.openSpecialChoose(Utils.castParam(v, "onLongClick", 0, "openSpecialChoose", 0, TextView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAdapterKolona.ViewHolder target = this.target;
    // A second call to unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doorButton = null;
    target.bonusButton = null;
    target.countOfPoints = null;
    target.multiStateButton1 = null;
    target.name = null;

    // Listeners are removed from the views as well as from the holder's fields, so a view that is
    // still on screen no longer calls the old holder.
    doorButtonView.setOnClickListener(null);
    doorButtonView.setOnLongClickListener(null);
    doorButtonView = null;
    bonusButtonView.setOnClickListener(null);
    bonusButtonView.setOnLongClickListener(null);
    bonusButtonView = null;
    attendanceButtonView.setOnClickListener(null);
    attendanceButtonView = null;
    nameView.setOnLongClickListener(null);
    nameView = null;
  }
}
