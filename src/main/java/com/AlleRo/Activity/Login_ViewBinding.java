/*
 * Connects a Login activity to its layout. It assigns the five annotated view fields from a root
 * view and routes clicks on the forgot, login and sign-up views through debouncing listeners to
 * Login.onViewClicked. unbind reverses this, nulling the fields and listeners, and can run only
 * once.
 */
package com.AlleRo.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.AlleRo.R;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  private View forgotView;
  private View loginView;
  private View signUpView;

  /**
   * Uses the window's decor view as root, so the content view must already be set.
   */
  public Login_ViewBinding(Login target) {
    this(target, target.getWindow().getDecorView());
  }

  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted description if the id is missing or has another
    // view type.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.txt_forgot, "field 'txtForgot' and method 'onViewClicked'");
    target.txtForgot = Utils.castView(view, R.id.txt_forgot, "field 'txtForgot'", TextView.class);
    forgotView = view;
    // The debounced listener forwards the clicked view, so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", AppCompatButton.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_signUp, "field 'txtSignUp' and method 'onViewClicked'");
    target.txtSignUp = Utils.castView(view, R.id.txt_signUp, "field 'txtSignUp'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    Login target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPassword = null;
    target.txtForgot = null;
    target.btnLogin = null;
    target.txtSignUp = null;

    // Removing the listeners drops their references to the activity, since each one captured
    // target.
    forgotView.setOnClickListener(null);
    forgotView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
  }
}
