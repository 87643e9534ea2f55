/*
 * Connects MemberDetailActivity's phone TextView and its click handler. The constructor finds
 * R.id.phone under the given root (the window's decor view by default), assigns it to phoneNumber
 * and sends clicks to submit through a debouncing listener. unbind clears the field and the
 * listener.
 */
package dorvidex.cz.assistants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MemberDetailActivity_ViewBinding implements Unbinder {
  private MemberDetailActivity target;

  private View phoneView;

  @UiThread
  public MemberDetailActivity_ViewBinding(MemberDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberDetailActivity_ViewBinding(final MemberDetailActivity target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.phone is absent, and the description names the field and method in the error.
    view = Utils.findRequiredView(source, R.id.phone, "field 'phoneNumber' and method 'submit'");
    target.phoneNumber = Utils.castView(view, R.id.phone, "field 'phoneNumber'", TextView.class);
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means a second unbind fails the check above.
    this.target = null;

    target.phoneNumber = null;

    phoneView.setOnClickListener(null);
    phoneView = null;
  }
}
