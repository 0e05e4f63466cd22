/*
 * Drives the face-capture step of a module flow: the presenter takes its adapter code and camera
 * from onModuleStart, checks the setup on first attach, gets camera permission and launches the
 * scanner through the view. Scan output comes back through handleFaceScanResult. A success is
 * stored in faceScanResult, and proceed then watermarks the photo and uploads it. A failure clears
 * that field, shows the instructions again and reports the attempt with its start time, end time
 * and attempt count. Outcomes leave through the SdkBus subjects: flowModuleResult after a finished
 * upload, and fatalException, showPopup or goToPreviousModule otherwise.
 */
package com.lantelio.facesdk;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FaceScanner;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;

public interface FaceCaptureContract {

    /**
     * Implemented by the screen; the Rx chains below move to the main thread with observeOn before
     * they call into it.
     */
    interface FaceCaptureView extends BaseView, LoadingView, PermissionsView {
        /**
         * proceed calls this with the customer and agent data and the decoded scan photo, and only
         * then calls getWatermarkedImage, so the parameters are set before the image is requested.
         */
        void setWatermarkParam(String customerName, String cafNumber, String agentName, String agentId, Bitmap bitmap);

        boolean hasFrontCamera();

        void initFrsFaceScanner();

        /**
         * proceed splits the returned string on ", " and passes the first and second parts as the
         * two location arguments of the upload, so it must not return null.
         */
        String getLoc();

        boolean areInstructionsVisible();

        String getTitle();

        void showInstructions();

        Bitmap getWatermarkedImage();

        void hideInstructions();

        void showInsProceedBtn();

        /**
         * Every call in the presenter passes selectCamera(): from proceed when no successful scan
         * is stored, and from both GRANTED permission branches.
         */
        void startScannerActivity(FaceScanner.Camera camera);
    }

    /**
     * proceed relaunches the scanner while no successful scan is stored and uploads otherwise, so
     * it can be called before or after a scan.
     */
    interface FaceCapturePresenter extends BasePresenter<FaceCaptureView>, FlowModulePresenter {
        void proceed();

        void handleFaceScanResult(Observable<FaceScanner.FaceScannerResult> scanResult);

        void showCancelDialog();

        void checkCameraPermission();

        void toggleInstructions();

        String getFaceLicenseKey();
    }


    /**
     * All scan state lives in the fields below and carries over between scan attempts in one
     * presenter.
     */
    final class FaceCapturePresenterImpl extends BasePresenterImpl<FaceCaptureView> implements FaceCapturePresenter {
        /**
         * Tag for the Log.e calls in the two error handlers.
         */
        final String logTag = Util.getLogTag(this);

        /**
         * Also sent with every failure report; onAttach accepts only "frs", in any letter case.
         */
        private String adapterCode;
        /**
         * GRANTED must mirror the GRANTED branch of checkCameraPermission: hide instructions,
         * launch the scanner and stamp scanStartTime, which the failure report later sends.
         */
        private PermissionsView.PermissionsResultListener permissionListener =  new PermissionsView.PermissionsResultListener() {
            @Override
            public void onPermissionResult(PermissionsView.PermissionStatus permissionStatus) {
                switch (permissionStatus) {
                    case DENIED:
                        getView().showToast("Please give permissions!");
                        break;
                    case DENIED_PERMANENTLY:
                        getView().showToast("Please go to settings and grant permissions!");
                        break;
                    case GRANTED:
                        getView().hideInstructions();
                        getView().startScannerActivity(selectCamera());
                        scanStartTime = TimeUtil.getCurDateTime();
                        break;
                }
            }
        };
        /**
         * Requested camera; onModuleStart sets it on every start, so a missing "camera" param
         * always means FRONT rather than an earlier choice.
         */
        private FaceScanner.Camera camera = FaceScanner.Camera.FRONT;
        /**
         * Attached to the popup built in showCancelDialog; confirming leaves the module the same
         * way a back press does.
         */
        private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onModuleBack();
            }
        };
        /**
         * Stamped when the scanner is launched after a GRANTED permission status and sent as the
         * attempt's start time in failure reports.
         */
        private String scanStartTime;
        /**
         * Stamped at the start of handleFaceScanResult, before the result has been seen, and sent
         * as the attempt's end time.
         */
        private String scanEndTime;
        /**
         * Counts every call to handleFaceScanResult, success or failure, and is reset to 0 only on
         * the first attach with the "frs" adapter; e.g. two failures then a success leave it at 3.
         */
        private int scanAttemptCount = 0;
        private Bitmap facePhotoBitmap;
        private String imageBase64;
        private Bitmap watermarkedImage;
        /**
         * Non-null only after a SUCCESS result; proceed uses it to choose between relaunching the
         * scanner and uploading, and both failure paths set it back to null.
         */
        private FaceScanner.FaceScannerResult faceScanResult;

        @Inject
        FaceCapturePresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        // Falls back to the back camera when the front one is requested but not present
        private FaceScanner.Camera selectCamera() {
            // A requested BACK camera is returned unchanged; only FRONT is checked against the
            // device.
            if (camera == FaceScanner.Camera.FRONT && !getView().hasFrontCamera()) {
                return FaceScanner.Camera.BACK;
            }
            return camera;
        }

        @Override
        public void onModuleStart(Map<String, String> params) {
            // adapterCode may be null here; onAttach treats a missing "adapter_code" as an invalid
            // config.
            adapterCode = params.get("adapter_code");
            // valueOf needs the exact name of an enum constant, e.g. "BACK"; any other non-null
            // string throws IllegalArgumentException out of onModuleStart.
            if (params.get("camera") != null) {
                camera = FaceScanner.Camera.valueOf(params.get("camera"));
            } else {
                camera = FaceScanner.Camera.FRONT;
            }
        }

        @Override
        public void onModuleBack() {
            // Posts -1 on goToPreviousModule; used both for back navigation and for the cancel
            // popup's action.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void proceed() {
            // With no stored successful scan there is nothing to upload, so the scanner is
            // launched again instead.
            if (faceScanResult == null) {
                getView().startScannerActivity(selectCamera());
                return;
            }
            // The scanner returns its photo as Base64; it is decoded here so the view can draw the
            // watermark on it.
            facePhotoBitmap = Util.base64ToBitmap(faceScanResult.getFacePhoto());
            getView().setWatermarkParam(
                    getDataManager().getCustomerName(),
                    getDataManager().getCAFNumber(),
                    getDataManager().getAgentName(),
                    getDataManager().getAgentId(),
                    facePhotoBitmap
            );

            getDataManager().addLocation(getView().getLoc());
            // The watermarked image is built even when the setting below leads to the raw photo
            // being uploaded.
            watermarkedImage = getView().getWatermarkedImage();

            // Only an exact, case-sensitive "YES" uploads the watermarked image re-encoded to
            // Base64; any other value uploads the scanner's own Base64 photo unchanged. equals is
            // called on the returned value, so it must not be null.
            if (getDataManager().getPlmaRequired().equals("YES")) {
                imageBase64 = Util.encodeTobase64(watermarkedImage);
            } else {
                imageBase64 = this.faceScanResult.getFacePhoto();
            }
            {
                // For example "12.9, 77.5" gives "12.9" and "77.5"; a string without ", " gives
                // one part, and the second location argument becomes empty.
                String[] latLong = getView().getLoc().split(", ");
                // The upload runs on a new thread, and observeOn moves its completion and error
                // callbacks to the main thread so they can touch the view; the loading message is
                // shown from doOnSubscribe when subscribe is called.
                addToCleanup(getDataManager().uploadSelfieImage(
                        getDataManager().getClientCode(),
                        getDataManager().getSessionId(),
                        getDataManager().getUserId(),
                        getDataManager().getTxnId(),
                        imageBase64,
                        "JPG",
                        latLong[0],
                        latLong.length > 1 ? latLong[1] : "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getView().showLoading("Processing image...");
                            }
                        })
                        .subscribe(new Action() {
                            @Override
                            public void run() {
                                // A finished upload ends the module with a SUCCESS result and no
                                // payload.
                                getView().hideLoading();
                                getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                Log.e(logTag, "onProceedClicked: OnError: " + throwable.getMessage(), throwable);
                                getView().hideLoading();
                                // When the interceptor returns true nothing more happens here;
                                // otherwise an ApiException with one of the four codes below
                                // becomes fatal, any other ApiException shows a popup, and any
                                // other error becomes fatal.
                                if (!Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                                    if (throwable instanceof ApiException) {
                                        ApiException ex = (ApiException) throwable;
                                        int errCode = Util.getErrorCode(ex);
                                        String errMsg = Util.getErrorMessage(ex);
                                        // The switch tests the raw ex.getCode(), while the fatal
                                        // pair carries the code returned by Util.getErrorCode.
                                        switch (ex.getCode()) {
                                            case 380027:
                                            case 380028:
                                            case 380029:
                                            case 380030:
                                                getSdkBus().fatalException.onNext(new Pair<>(errCode, errMsg));
                                                break;
                                            default:
                                                // The popup gets only the message, with a null
                                                // second element.
                                                getSdkBus().showPopup.onNext(new Pair<>(errMsg, null));
                                        }
                                    } else {
                                        getSdkBus().fatalException.onNext(new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                                    }
                                }
                            }
                        })
                );
            }
        }

        @Override
        public void handleFaceScanResult(Observable<FaceScanner.FaceScannerResult> scanResult) {
            // Time and count are recorded when the observable is handed in, before it emits, so a
            // failure report carries this attempt's end time and number.
            scanEndTime = TimeUtil.getCurDateTime();
            scanAttemptCount++;
            // Subscribed on a new thread with callbacks on the main thread, like the upload in
            // proceed.
            addToCleanup(
                    scanResult.subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    getView().showLoading("Processing face image...");
                                }
                            })
                            .subscribe(new Consumer<FaceScanner.FaceScannerResult>() {
                                @Override
                                public void accept(FaceScanner.FaceScannerResult result) throws Exception {
                                    getView().hideLoading();
                                    if (result.getStatus() == FaceScanner.Status.SUCCESS) {
                                        faceScanResult = result;
                                        getView().showToast("Face scanned successfully.");
                                        // A success continues straight to watermarking and upload
                                        // without another user action.
                                        proceed();
                                    } else if (result.getStatus() == FaceScanner.Status.FAILED) {
                                        // Cleared so a later proceed relaunches the scanner
                                        // instead of uploading an older result.
                                        faceScanResult = null;
                                        if (result.getFailureReason() != null) {
                                            getView().showToast(result.getFailureReason());
                                        }
                                        getView().showInstructions();
                                        // The failure report runs on the io scheduler, and
                                        // onErrorComplete drops its errors, so a failing report
                                        // never reaches the user and its outcome is not observed
                                        // on the main thread.
                                        addToCleanup(
                                                getDataManager().addFaceScanFailedOperation(
                                                        getDataManager().getClientCode(),
                                                        getDataManager().getSessionId(),
                                                        getDataManager().getUserId(),
                                                        getDataManager().getTxnId(),
                                                        getDataManager().getOptionCode(),
                                                        getDataManager().getSubOptionCode(),
                                                        adapterCode,
                                                        scanStartTime,
                                                        scanEndTime,
                                                        result.getFailureCode(),
                                                        scanAttemptCount
                                                )
                                                        .subscribeOn(Schedulers.io())
                                                        .doOnSubscribe(new PresenterSubscribeConsumer(FaceCapturePresenterImpl.this))
                                                        .onErrorComplete()
                                                        .subscribe()
                                        );
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                    Log.e(logTag, "handleFaceScannerResult: Some exception occurred.", throwable);
                                    // Same handling as a FAILED status, but with a fixed toast and
                                    // failure code 907 in place of the scanner's own code.
                                    faceScanResult =null;
                                    getView().showToast("Face scan failed.");
                                    getView().showInstructions();
                                    addToCleanup(
                                            getDataManager().addFaceScanFailedOperation(
                                                    getDataManager().getClientCode(),
                                                    getDataManager().getSessionId(),
                                                    getDataManager().getUserId(),
                                                    getDataManager().getTxnId(),
                                                    getDataManager().getOptionCode(),
                                                    getDataManager().getSubOptionCode(),
                                                    adapterCode,
                                                    scanStartTime,
                                                    scanEndTime,
                                                    907,
                                                    scanAttemptCount
                                            )
                                                    .subscribeOn(Schedulers.io())
                                                    .doOnSubscribe(new PresenterSubscribeConsumer(FaceCapturePresenterImpl.this))
                                                    .onErrorComplete()
                                                    .subscribe()
                                    );
                                }
                            })
            );
        }

        @Override
        public void showCancelDialog() {
            // The title from the view is placed into the question; cancelClickListener fills the
            // last listener slot, and the slot before it is null.
            getSdkBus().showPopupEx.onNext(new SdkBus.PopupRequest(
                    "Are you sure you want to cancel the "+getView().getTitle()+" ?",
                    false,
                    "No",
                    "I want to cancel",
                    null,
                    cancelClickListener
            ));
        }

        @Override
        public void checkCameraPermission() {
            // CAMERA and WRITE_EXTERNAL_STORAGE are checked and requested together; DENIED asks
            // through permissionListener, GRANTED launches the scanner at once, and any other
            // status does nothing here.
            PermissionsView.PermissionStatus permissionStatus = getView().checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            switch (permissionStatus) {
                case DENIED:
                    getView().askPermissions(permissionListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case GRANTED:
                    getView().hideInstructions();
                    getView().startScannerActivity(selectCamera());
                    scanStartTime = TimeUtil.getCurDateTime();
                    break;
            }
        }

        @Override
        public void toggleInstructions() {
            // When the instructions are already showing, the toggle asks whether to cancel the
            // module; otherwise it brings the instructions back.
            if (getView() != null) {
                if (getView().areInstructionsVisible()) {
                    showCancelDialog();
                } else {
                    getView().showInstructions();
                }
            }
        }

        @Override
        public String getFaceLicenseKey() {
            return getDataManager().getFrsFaceLicenseKey();
        }

        @Override
        protected void onAttach(boolean firstAttach) {
            // Runs only on the first attach and relies on onModuleStart having set adapterCode by
            // then; any other adapter code, including null because equalsIgnoreCase(null) is
            // false, raises fatal code 333.
            if (firstAttach) {
                getDataManager().setResultCode(1);
                if ("frs".equalsIgnoreCase(adapterCode)) {
                    getView().initFrsFaceScanner();
                    scanAttemptCount = 0;
                    getView().showInsProceedBtn();
                } else {
                    getSdkBus().fatalException.onNext(
                            new Pair<>(
                                    333,
                                    "You have invalid config! Please contact support."
                            )
                    );
                }
            }
        }
    }
}
