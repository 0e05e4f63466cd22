/*
 * Sets the two injected members of AadhaarInputFragment. injectMembers takes the presenter and the
 * mask transformation from their providers, while the static injectTransformationMethod lets a
 * component assign the transformation directly, as AadhaarInputComponentImpl does.
 */
package com.lantelio.videoidkyc.aadhaar;

import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;
import com.lantelio.videoidkyc.masking.PasswordMaskTransformation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AadhaarInputMembersInjector implements MembersInjector<AadhaarInputFragment> {
  private Provider<UidaiFlowContracts.AadhaarPresenter> presenterProvider;

  private Provider<PasswordMaskTransformation> transformationProvider;

  @Override
  public void injectMembers(AadhaarInputFragment instance) {
    MvpFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    instance.transformationMethod = transformationProvider.get();
  }

  public static void injectTransformationMethod(
      AadhaarInputFragment instance, PasswordMaskTransformation transformationMethod) {
    // Writes the fragment's public field directly, with no provider involved.
    instance.transformationMethod = transformationMethod;
  }
}
