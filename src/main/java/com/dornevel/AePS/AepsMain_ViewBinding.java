/*
 * Connects AepsMain's view fields to the views with matching ids and clears them again. The
 * two-argument constructor finds each id under the given root and casts it, failing when a view is
 * missing or of another type; the one-argument form uses the activity window's decor view as root.
 * unbind may run once and nulls the target and every field.
 */
package com.dornevel.AePS;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dornevel.R;

public class AepsMain_ViewBinding implements Unbinder {
  private AepsMain target;

  @UiThread
  public AepsMain_ViewBinding(AepsMain target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AepsMain_ViewBinding(AepsMain target, View source) {
    this.target = target;

    // The quoted field name labels the error raised when lookup or cast fails.
    target.bankspinner = Utils.findRequiredViewAsType(source, R.id.bankspinner, "field 'bankspinner'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", EditText.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", CheckBox.class);
    target.proceed = Utils.findRequiredViewAsType(source, R.id.proceed, "field 'proceed'", Button.class);
    target.withdrawaeps = Utils.findRequiredViewAsType(source, R.id.withdrawaeps, "field 'withdrawaeps'", RadioButton.class);
    target.balancecheck = Utils.findRequiredViewAsType(source, R.id.balancecheck, "field 'balancecheck'", RadioButton.class);
    target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AepsMain target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bankspinner = null;
    target.name = null;
    target.mobile = null;
    target.amount = null;
    target.terms = null;
    target.proceed = null;
    target.withdrawaeps = null;
    target.balancecheck = null;
    target.result = null;
  }
}
