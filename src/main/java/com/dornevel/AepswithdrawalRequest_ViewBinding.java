/*
 * Wires each annotated field of AepswithdrawalRequest to its view: the constructors look every id
 * up under a root view with ButterKnife's required-view lookup and cast it to the field's type,
 * and unbind clears the same thirteen fields. ButterKnife.bind in onCreate relies on this class,
 * so each field needs a matching id in the layout.
 */
package com.dornevel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AepswithdrawalRequest_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private AepswithdrawalRequest target;

  @UiThread
  public AepswithdrawalRequest_ViewBinding(AepswithdrawalRequest target) {
    // Uses the activity window's decor view as the root, so any view in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AepswithdrawalRequest_ViewBinding(AepswithdrawalRequest target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message, so a layout mismatch fails here rather than later.
    target.memberid = Utils.findRequiredViewAsType(source, R.id.memberid, "field 'memberid'", TextView.class);
    target.membername = Utils.findRequiredViewAsType(source, R.id.membername, "field 'membername'", TextView.class);
    target.walletbal = Utils.findRequiredViewAsType(source, R.id.walletbal, "field 'walletbal'", EditText.class);
    target.withdrawamount = Utils.findRequiredViewAsType(source, R.id.withdrawamount, "field 'withdrawamount'", EditText.class);
    target.bankname = Utils.findRequiredViewAsType(source, R.id.bankname, "field 'bankname'", EditText.class);
    target.inputbankedit = Utils.findRequiredViewAsType(source, R.id.inputbankedit, "field 'inputbankedit'", TextInputLayout.class);
    target.bankspinner = Utils.findRequiredViewAsType(source, R.id.bankspinner, "field 'bankspinner'", SearchableSpinnerBank.class);
    target.accountname = Utils.findRequiredViewAsType(source, R.id.accountname, "field 'accountname'", EditText.class);
    target.accountno = Utils.findRequiredViewAsType(source, R.id.accountno, "field 'accountno'", EditText.class);
    target.reenteraccount = Utils.findRequiredViewAsType(source, R.id.reenteraccount, "field 'reenteraccount'", EditText.class);
    target.accounttype = Utils.findRequiredViewAsType(source, R.id.accounttype, "field 'accounttype'", Spinner.class);
    target.ifsccode = Utils.findRequiredViewAsType(source, R.id.ifsccode, "field 'ifsccode'", EditText.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AepswithdrawalRequest target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected while the activity object lives on;
    // code reading these fields after unbind sees null.
    target.memberid = null;
    target.membername = null;
    target.walletbal = null;
    target.withdrawamount = null;
    target.bankname = null;
    target.inputbankedit = null;
    target.bankspinner = null;
    target.accountname = null;
    target.accountno = null;
    target.reenteraccount = null;
    target.accounttype = null;
    target.ifsccode = null;
    target.submit = null;
  }
}
