/*
 * Animator callback tied to one QrScanFragment. The end of the subtitle fade sets that fragment's
 * animating flag back to false, which lets setText start another fade while the subtitle's alpha
 * is still below 1; start, cancel and repeat callbacks do nothing.
 */
package com.zennetia.android.sdk.scanid.fragments;

import android.animation.Animator;

// Clears the fragment's animating flag when an animation ends

public final class QrScanAnimatorListener implements Animator.AnimatorListener {

    final QrScanFragment fragment;

    public QrScanAnimatorListener(QrScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
