/*
 * Renders the message screen. It inflates a layout with a text view, a proceed button and a
 * toolbar, and forwards button taps and back navigation to the injected presenter, which calls
 * showMessage in turn. Injection builds a new component each time from the activity's
 * SdkComponent. onCreateView reads presenter for the toolbar title, so injection has to happen
 * before the view is created.
 */
package com.lantelio.videoidkyc.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;

import javax.inject.Inject;

public final class MessageFragment extends MvpFragment<MessageContract.MessageView, MessageContract.MessagePresenter> implements MessageContract.MessageView {
    private Button proceedButton;
    private TextView messageTextView;

    @Inject
    public MessageFragment() {
    }

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        DaggerMessageFragmentComponent.builder()
                .sdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vikyc_fragment_msg, container, false);

        messageTextView = view.findViewById(R.id.messageTv);

        proceedButton = view.findViewById(R.id.proceedBtn);
        // Tapping proceed lets the presenter report SUCCESS to the flow; the fragment passes none
        // of its own data.
        proceedButton.setOnClickListener(v -> {
            presenter.proceed();
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        toolbar.setTitle(presenter.getScreenTitle());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press; the presenter moves the flow to the previous
        // module instead.
        presenter.onModuleBack();
        return true;
    }

    @Override
    public void showMessage(String message) {
        // Needs onCreateView to have run, since messageTextView is only set there.
        messageTextView.setText(message);
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request; this screen takes no activity results.
        return false;
    }

    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = MessageFragmentModule.class)
    interface MessageFragmentComponent extends FragmentComponent<MessageFragment> {
    }

    @dagger.Module
    public static abstract class MessageFragmentModule {

        /**
         * Lets requests for the MessagePresenter interface be met with MessagePresenterImpl.
         */
        @Binds
        public abstract MessageContract.MessagePresenter bindPresenter(MessageContract.MessagePresenterImpl presenter);
    }
}
