/*
 * Hosts the SDK flow: onCreate reads the VideoIdKycInitRequest from the launching intent and
 * injects an InitPresenterImpl, which drives the screen through the InitView methods here. The
 * presenter swaps module fragments into the moduleFl container and shows popups, loading and
 * toasts. It ends the activity through close or closeSdkWithError. The getters pass the caller's
 * request fields and the device memory to the presenter, and getModuleFactories passes on the
 * factories the caller supplied.
 */
package com.lantelio.videoidkyc.ui.init;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lantelio.base.SdkBus;
import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.base.ui.mvp.MvpActivity;
import com.lantelio.base.ui.mvp.MvpActivity_MembersInjector;
import com.lantelio.videoidkyc.R;

import java.util.List;

/**
 * The SDK's start screen: start it for a result with the VideoIdKycInitRequest in extra
 * INIT_REQUEST. It shows the flow's module screens and ends with RESULT_OK and the result JSON in
 * extra RESULT, or with the error code, message and user id in ERROR_CODE, ERROR_MESSAGE and
 * USER_ID.
 */
public class InitActivity extends MvpActivity<InitContract.InitView, InitContract.InitPresenter>
        implements InitContract.InitView {

    /**
     * Intent extra keys shared with the calling app; changing a value breaks callers that use the
     * old key.
     */
    public static final String INIT_REQUEST = "init_request";
    public static final String RESULT = "result";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String USER_ID = "user_id";

    /**
     * Comes from the INIT_REQUEST extra; the getters below all read it, so the extra must be
     * present.
     */
    private VideoIdKycInitRequest request;
    private View loadingView;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vikyc_activity_init);
        loadingView = findViewById(R.id.loadingParentV);
        loadingText = findViewById(R.id.loadingTv);
        request = getIntent().getParcelableExtra(INIT_REQUEST);
        // Injected after the request is read, so the presenter can use the getters from the moment
        // it is attached.
        MvpActivity_MembersInjector.injectPresenter(this,
                new InitContract.InitPresenterImpl(getSdkComponent().sdkBus(), getSdkComponent().dm()));
    }

    /**
     * The current module screen gets the back press first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.moduleFl);
        // Falls back to the default back handling, which finishes the activity with whatever
        // result was set, when the container holds no module screen or the screen returns false.
        if (!(fragment instanceof ModuleFragment) || !((ModuleFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.moduleFl);
        // Results of activities that a module screen started go to that screen first; if
        // passActivityResult returns false, or there is no module screen, they go to the default
        // handling.
        if (!(fragment instanceof ModuleFragment)
                || !((ModuleFragment) fragment).passActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loadFragment(ModuleFragment fragment) {
        // Replacing drops the previous module screen and adds no back stack entry, so a back press
        // never returns to it through the fragment manager; commit() applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.moduleFl, fragment).commit();
    }

    @Override
    public void showPopup(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    @Override
    public void showPopup(SdkBus.PopupRequest request) {
        // Both buttons come from the request, so the presenter decides the labels, the listeners
        // and whether the dialog can be dismissed outside them.
        new AlertDialog.Builder(this)
                .setMessage(request.getMessage())
                .setCancelable(request.isCancelable())
                .setPositiveButton(request.getPositiveButtonText(), request.getPositiveButtonOnClickListener())
                .setNegativeButton(request.getNegativeButtonText(), request.getNegativeButtonOnClickListener())
                .show();
    }

    @Override
    public void close(String resultJson) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT, resultJson));
        finish();
    }

    @Override
    public void closeSdkWithError(int errorCode, String errorMessage, String userId, int resultCode) {
        // The result code is the caller's choice, not fixed, so an error can end with any code,
        // including RESULT_OK.
        setResult(resultCode, new Intent()
                .putExtra(ERROR_CODE, errorCode)
                .putExtra(ERROR_MESSAGE, errorMessage)
                .putExtra(USER_ID, userId));
        finish();
    }

    @Override
    public void showLoading(String message) {
        // The text is set before the view is shown, so the previous message is never visible.
        loadingText.setText(message);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(String message) {
        // Same long toast as showToast; errors are not shown any differently.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getDynamicTitle() {
        return request.getScreenTitle();
    }

    @Override
    public String getCustomerId() {
        return request.getCustomerId();
    }

    @Override
    public String getHash() {
        return request.getHash();
    }

    @Override
    public String getPurpose() {
        return request.getPurpose();
    }

    @Override
    public String getRequestId() {
        return request.getRequestId();
    }

    @Override
    public String getApiKey() {
        return request.getApiKey();
    }

    @Override
    public String getClientCode() {
        return request.getClientCode();
    }

    @Override
    public String getTotalMemory() {
        // totalMem is the device memory in bytes, returned as a decimal string; for example, 3 GiB
        // gives "3221225472".
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }

    @Override
    public String getAutoAgentId() {
        return request.getAgentId();
    }

    @Override
    public String getAutoAgentName() {
        return request.getAgentName();
    }

    @Override
    public String getAutoOtpType() {
        return request.getOtpType();
    }

    @Override
    public String getAutoEmail() {
        return request.getEmail();
    }

    @Override
    public String getAutoMobileNumber() {
        return request.getMobile();
    }

    @Override
    public String getAutoPlmaRequired() {
        return request.isPlmaRequired();
    }

    @Override
    public String getAutoCafNumber() {
        return request.getCafNumber();
    }

    @Override
    public String getSalt() {
        return request.getSalt();
    }

    @Override
    public List<ModuleFactory> getModuleFactories() {
        // The caller's own factories, passed on as given.
        return request.getModuleFactoryList();
    }
}
