/*
 * Runs one document-scan step of a larger flow: it defines the screen and presenter interfaces and
 * the presenter that drives them. The presenter takes its options in onModuleStart and prepares
 * the screen on first attach, but only when the adapter code is "frs". It then checks permissions
 * and launches the scanner. Each scanner result passes through handleScanResult: a failed result
 * is reported, and a successful one is previewed, stored in the DataManager and kept in
 * scanResult. saveKycInfo then watermarks the images when getPlmaRequired() is "YES", filters the
 * OCR map by extraction mode, uploads it and posts the module result or routes the error to the
 * SdkBus; it reads scanResult, so it runs after a successful scan.
 */
package com.lantelio.ocrsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.util.Pair;

import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.DocScanner.DocScannerResult;
import com.lantelio.base.flow.module.DocScanner.DocSide;
import com.lantelio.base.flow.module.DocScanner.DocType;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.ui.mvp.PermissionsView.PermissionStatus;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import static com.lantelio.base.flow.module.DocScanner.DocType.AADHAAR_QR;
import static com.lantelio.base.flow.module.DocScanner.Status.FAILED;
import static com.lantelio.base.flow.module.DocScanner.Status.SUCCESS;

/**
 * Groups the view and presenter interfaces, the extraction modes and the presenter implementation
 * for the scan step.
 */
public interface DocScanContract {

    /**
     * Chooses which entries of the OCR map filterExtractionData keeps: ALL keeps every entry, FACE
     * keeps only "doc_face", and OCR keeps every entry except "doc_face".
     */
    enum ExtractionType {
        ALL, FACE, OCR
    }

    /**
     * Screen operations the presenter calls; permission checks and loading indicators come from
     * the extended interfaces.
     */
    interface ScanView extends BaseView, LoadingView, PermissionsView {

        void showInsProceedBtn();

        void init(String extraMsg);

        void showInstructions();

        void hideInstructions();

        boolean areInstructionsVisible();

        void showDocButton();

        void hideDocButton();

        void displayDocImage(Bitmap doc);

        void displayDocImage(int docImageResource);

        void deleteDocImage();

        void enableGPS();

        String getLoc();

        void startScannerActivity(DocType docType, DocSide side, boolean docIdMasked);

        void showProceedButton();

        void hideProceedButton();

        void initFrsDocScanner();


        /**
         * Used as a pair with getWatermarkedImage: saveKycInfo first passes the parameters for one
         * side here, then reads the result back through getWatermarkedImage.
         */
        void setWatermarkParam(DocType docType, String side,
                               String name, String cafNumber, String agentName,
                               String agentId, Bitmap docBitmap);

        Bitmap getWatermarkedImage();

    }

    /**
     * Presenter operations the screen calls in response to user actions and scanner results.
     */
    interface ScanPresenter extends BasePresenter<ScanView>, FlowModulePresenter {

        void checkPermissionsAndStart();

        void handleScanResult(Observable<DocScannerResult> scanResult);


        void resetForRetry();

        void onCloseClicked();

        void onInstructionsDismissed();

        void onBackPressed();

        String getLicenseKey();

        void saveKycInfo();

        Document toDocument(DocType docType);

        Utility.Side toUtilSide(DocSide docSide);
    }

    /**
     * Holds the state of one scan step across permission checks, scanner results and the upload;
     * most fields are set in onModuleStart and read by later callbacks.
     */
    final class DocScanPresenterImpl
            extends BasePresenterImpl<ScanView> implements ScanPresenter {

        final String logTag = Util.getLogTag(this);

        /**
         * Default only; onModuleStart overwrites it from the required "doc_type" option.
         */
        DocType docType = DocType.PAN;

        private String adapterCode;

        /**
         * Slot under which a successful result is stored in the DataManager; index 0 also shows
         * instructions on attach and makes back press reset the scan rather than leave.
         */
        int docScanIndex;

        private DocSide docSide;
        private ExtractionType extractionType = ExtractionType.ALL;

        /**
         * Incremented on each handleScanResult call and reset to 0 on first attach; sent with
         * failure reports and with the upload.
         */
        private int attemptCount = 0;

        /**
         * Passed to the scanner activity; true when the "doc_id_masked" option is absent.
         */
        private boolean docIdMasked;

        /**
         * Watermarked images set in saveKycInfo and base64-encoded into the upload map by
         * filterExtractionData under the same condition.
         */
        private Bitmap frontImage;
        private Bitmap backImage;

        /**
         * startTime is set when the scanner is launched or the instructions are dismissed; endTime
         * is set when a result arrives. Both go with failure reports and the upload.
         */
        private String startTime;
        private String endTime;

        /**
         * Last successful scan result; set in the result subscriber and cleared by resetDocState.
         */
        DocScannerResult scanResult;
        /**
         * Written by loadDocBitmapAndShow on an io thread and then displayed on the main thread.
         */
        Bitmap docBitmap;

        /**
         * Receives the answer to askPermissions from checkPermissionsAndStart.
         */
        private PermissionsView.PermissionsResultListener permissionListener =
                new PermissionsView.PermissionsResultListener() {
                    @Override
                    public final void onPermissionResult(PermissionStatus status) {
                        switch (status) {
                            case DENIED:
                                getView().showToast("Please give permissions!");
                                break;
                            case DENIED_PERMANENTLY:
                                getView().showToast("Please go to settings and grant permissions!");
                                break;
                            // Mirrors the GRANTED branch of checkPermissionsAndStart.
                            case GRANTED:
                                // The match is case-sensitive, so only the exact string "YES"
                                // turns GPS on before the scanner starts.
                                if (getDataManager().getPlmaRequired().equals("YES")) {
                                    getView().enableGPS();
                                }
                                startTime = TimeUtil.getCurDateTime();
                                getView().startScannerActivity(docType, docSide, docIdMasked);
                                break;
                        }
                    }
                };


        @Inject
        public DocScanPresenterImpl(SdkBus sdkBus,
                                    DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        @Override
        public final void onModuleStart(Map<String, String> optionDataMap) {
            // "doc_type" is required: valueOf throws for a missing or unknown name, while the
            // other keys fall back to defaults when absent.
            docType = DocType.valueOf(optionDataMap.get("doc_type"));
            adapterCode = optionDataMap.get("adapter_code");
            final String extractionType = optionDataMap.get("extraction_type");
            this.extractionType = (extractionType != null) ? ExtractionType.valueOf(extractionType) : ExtractionType.ALL;
            final String docIndexStr = optionDataMap.get("doc_scan_index");
            // A non-numeric value makes parseInt throw NumberFormatException; an absent key gives
            // index 0.
            docScanIndex = (docIndexStr != null) ? Integer.parseInt(docIndexStr) : 0;
            final String docSide = optionDataMap.get("doc_side");
            this.docSide = docSide != null ? DocSide.valueOf(docSide) : DocSide.BOTH;
            final String docIdMaskedStr = optionDataMap.get("doc_id_masked");
            // A missing key gives true, "yes" in any case gives true, and any other value, for
            // example "no", gives false.
            this.docIdMasked = (docIdMaskedStr != null) ? docIdMaskedStr.equalsIgnoreCase("YES") : true;
        }

        @Override
        public final void onModuleBack() {
            // Close and back (except the index-0 reset case) both leave the module through this
            // emission on the bus.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        /**
         * Builds the upload payload. When getPlmaRequired() is "YES" and the type is not
         * AADHAAR_QR, it first puts the base64 front and back images into the given map itself,
         * and then applies the extraction mode.
         */
        private Map<String, String> filterExtractionData(Map<String, String> data) {

            if (getDataManager().getPlmaRequired().equals("YES") && !docType.equals(AADHAAR_QR)) {

                data.put("doc_front", Util.encodeTobase64(frontImage));

                // The back image is added only when a second photo path exists, which matches the
                // case in which saveKycInfo sets backImage.
                if (!scanResult.getDocumentPhoto2().equals(""))
                    data.put("doc_back", Util.encodeTobase64(backImage));
            }
            // For data {name, dob, doc_face, doc_front}: ALL returns it unchanged, OCR returns
            // {name, dob, doc_front}, and FACE returns {doc_face}.
            switch (extractionType) {
                case ALL:
                    return data;
                case FACE: {
                    final HashMap<String, String> map = new HashMap<>();
                    // Copies whatever value data holds for "doc_face", null if the key is absent;
                    // the image entries added above are dropped in this mode.
                    map.put("doc_face", data.get("doc_face"));
                    return map;
                }
                case OCR: {
                    final HashMap<String, String> map = new HashMap<>();
                    for (String key : data.keySet()) {
                        if (!key.equals("doc_face")) {
                            map.put(key, data.get(key));
                        }
                    }
                    return map;
                }
                default:
                    return data;
            }
        }

        @Override
        public final void checkPermissionsAndStart() {

            PermissionStatus permissionStatus;

            // The location permissions are checked only when getPlmaRequired() is "YES", and the
            // same lists are used for askPermissions below.
            if (getDataManager().getPlmaRequired().equals("YES")) {
                permissionStatus = getView().checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
            } else {
                permissionStatus = getView().checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
            }

            // Only GRANTED and DENIED are handled here; any other status, such as
            // DENIED_PERMANENTLY, leaves the screen as it is.
            switch (permissionStatus) {
                case GRANTED:

                    if (getDataManager().getPlmaRequired().equals("YES") ) {
                        getView().enableGPS();
                    }
                    // Marks the start of the attempt timing that is later sent with failure
                    // reports and the upload.
                    startTime = TimeUtil.getCurDateTime();
                    getView().startScannerActivity(docType, docSide, docIdMasked);
                    break;
                case DENIED:

                    if (getDataManager().getPlmaRequired().equals("YES")) {
                        // Once the user answers, permissionListener shows a toast or, on GRANTED,
                        // starts the scanner the same way as the branch above.
                        getView().askPermissions(permissionListener,
                                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"
                        );
                    } else {
                        getView().askPermissions(permissionListener,
                                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"
                        );
                    }


                    break;
            }
        }

        @Override
        public final void handleScanResult(Observable<DocScannerResult> scanResult) {
            Log.d(logTag, "handleDocScannerResult: Called." + this.hashCode());
            // endTime and attemptCount change before the stream is subscribed, so every result,
            // failed ones included, counts as an attempt.
            endTime = TimeUtil.getCurDateTime();
            attemptCount++;
            Log.d(logTag, "processDocResult: doc bitmap: " + docBitmap);
            // Failed results pass straight through. Successful ones first show a preview (the QR
            // icon for AADHAAR_QR, otherwise the decoded first photo) and are then re-emitted
            // unchanged. The subscription goes to addToCleanup.
            addToCleanup(scanResult.flatMap(new Function<DocScannerResult, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(final DocScannerResult result) throws Exception {
                    Log.d(logTag, "processDocResult: Result = " + result);
                    if (result.getStatus() == FAILED) {
                        return Observable.just(result);
                    }
                    if (docType == AADHAAR_QR) {
                        return Observable.just(result)
                                .flatMap(new Function<DocScannerResult, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(final DocScannerResult result) throws Exception {

                                        return showQrIconAndPass(result);
                                    }
                                });
                    } else {

                        Log.d(logTag, "processDocResult: Result = " + result);
                        return Observable.just(result)
                                .flatMap(new Function<DocScannerResult, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(DocScannerResult result) throws Exception {
                                        return loadDocBitmapAndShow(result);
                                    }
                                });

                    }

                }

            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // The loading indicator is shown when the subscription starts and is
                            // hidden in both the success and the error consumer.
                            getView().showLoading("Processing scanned document...");
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Each branch of the flatMap re-emits the DocScannerResult it
                            // received, so the cast matches what arrives here.
                            final DocScannerResult result = (DocScannerResult) o;
                            Log.d(logTag, "handleDocScannerResult: Doc scanner result = " + result);

                            getView().hideLoading();
                            if (result.getStatus() == SUCCESS) {
                                // Stored in the DataManager at docScanIndex and kept locally,
                                // because saveKycInfo reads the local copy.
                                getDataManager().addDocScannerResult(docScanIndex, result);
                                DocScanPresenterImpl.this.scanResult = result;

                                getView().showProceedButton();
                                getView().showToast("Document scanned successfully.");
                            } else if (result.getStatus() == FAILED) {
                                getView().showToast(result.getFailureMessage());
                                getView().showInstructions();
                                // Uses the failure code supplied by the scanner result, together
                                // with the current attemptCount.
                                reportFailure(result.getFailureCode());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Log.e(logTag, "handleDocScannerResult: Some exception occurred.", e);
                            e.printStackTrace();
                            getView().showToast("Document couldn't be scanned: " + e.getLocalizedMessage());
                            getView().hideLoading();
                            getView().showInstructions();
                            // Stream errors, including a null bitmap from loadDocBitmapAndShow,
                            // are reported with the fixed code 814.
                            reportFailure(814);
                        }
                    }));
        }

        @Override
        public final void resetForRetry() {
            // Clears the current scan, returns to the instructions and reports code 813 as a
            // failed attempt.
            resetDocState();
            getView().showInstructions();
            reportFailure(813);
        }

        /**
         * Clearing scanResult together with the preview and proceed button keeps the screen and
         * the stored state in step.
         */
        private void resetDocState() {
            scanResult = null;
            getView().deleteDocImage();
            getView().showDocButton();
            getView().hideProceedButton();
        }

        @Override
        public final void onCloseClicked() {
            onModuleBack();
        }

        @Override
        public final void onInstructionsDismissed() {
            getView().hideInstructions();
            // Restarts the timing here, so the measured time begins when the user leaves the
            // instructions.
            startTime = TimeUtil.getCurDateTime();

        }

        @Override
        public final void onBackPressed() {
            // At index 0 with the instructions hidden, back returns to the instructions and clears
            // the scan. In all other cases it leaves the module.
            if (docScanIndex == 0 && !getView().areInstructionsVisible()) {
                resetDocState();
                getView().showInstructions();
            } else {
                onModuleBack();
            }

        }

        @Override
        public String getLicenseKey() {
            return getDataManager().getFrsScanLicenseKey();
        }


        // Fire-and-forget report of a failed scan attempt; errors are swallowed.
        private void reportFailure(int failCode) {
            // The parameters match addKycInfo, but with failCode in place of the data map; unlike
            // the other streams, the subscription is not passed to addToCleanup.
            getDataManager().addFailedOperation(
                    getDataManager().getClientCode(),
                    getDataManager().getSessionId(),
                    getDataManager().getUserId(),
                    getDataManager().getTxnId(),
                    getDataManager().getOptionCode(),
                    getDataManager().getSubOptionCode(),
                    docType,
                    adapterCode,
                    startTime,
                    endTime,
                    failCode,
                    attemptCount
            ).subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            Log.d(logTag, "saveKycInfo: Operation to queue db.");
                        }
                    })
                    .onErrorComplete()
                    .subscribe();
        }

        @Override
        protected final void onAttach(boolean firstAttach) {
            // Setup runs only on the first attach, so reattaching keeps the current scan on
            // screen.
            if (firstAttach) {
                // Any adapter code other than "frs" (case-insensitive) posts fatal code 333
                // instead of preparing the screen.
                if (adapterCode.equalsIgnoreCase("frs")) {
                    getView().initFrsDocScanner();

                    String docName = "";
                    // Types not listed leave docName empty, giving the title "Upload your ".
                    switch (docType) {
                        case AADHAAR_OCR:
                            docName = "Aadhaar Card";
                            break;
                        case AADHAAR_QR:
                            docName = "QR Code";
                            break;
                        case PAN:
                            docName = "PAN Card";
                            break;
                        case DL:
                            docName = "Driving License";
                            break;
                        case PASSPORT:
                            docName = "Passport";
                            break;
                        case VOTER_ID:
                            docName = "Voter ID";
                            break;
                        default:
                            break;
                    }

                    getView().init(
                            "Upload your " + docName
                    );

                    // Starts from a clean state: no stored result, preview cleared, scan button
                    // shown and proceed hidden.
                    resetDocState();

                    // Instructions appear only for the first document (index 0); later documents
                    // go straight to the scan button.
                    if (docScanIndex == 0) {
                        getView().showInstructions();
                    } else {
                        getView().hideInstructions();
                    }
                    attemptCount = 0;

                    getView().showInsProceedBtn();
                } else {
                    getSdkBus().fatalException.onNext(new Pair<>(333, "You have invalid config! Please " + "contact support."));
                }

            }
        }

        @Override
        public final void saveKycInfo() {


            // This is the same condition filterExtractionData checks, so frontImage and backImage
            // are set in exactly the case where they are encoded into the upload.
            if (getDataManager().getPlmaRequired().equals("YES") && !docType.equals(AADHAAR_QR)) {

                getDataManager().setCustomerName(scanResult.getOcrField("name"));

                try {
                    // Reads the first photo file into base64 and decodes it back to a bitmap for
                    // watermarking. On IOException the stack trace is printed and execution
                    // continues.
                    getView().setWatermarkParam(docType, "front", scanResult.getOcrField("name"),
                            getDataManager().getCAFNumber(), getDataManager().getAgentName()
                            ,getDataManager().getAgentId(), Util.base64ToBitmap(Util.convertFilePathToBase64
                                    (scanResult.getDocumentPhoto1())));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Must follow setWatermarkParam, because the view produces the image from the
                // parameters set last.
                frontImage = getView().getWatermarkedImage();
                // Adds the view's current location string to the DataManager.
                getDataManager().addLocation(getView().getLoc());

                Log.d(logTag, "addKycInfo: document photo 2" + scanResult.getDocumentPhoto1());

                // An empty second photo path means only the front side exists, so no back image is
                // produced.
                if (!scanResult.getDocumentPhoto2().equals("")) {

                    try {
                        Log.d(logTag, "name is addKycInfo: " + scanResult.getOcrField("name"));
                        getView().setWatermarkParam(docType, "back", scanResult.getOcrField("name"),
                                getDataManager().getCAFNumber(), getDataManager().getAgentName(), getDataManager().getAgentId(),Util.base64ToBitmap(Util.convertFilePathToBase64(scanResult.getDocumentPhoto2())));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    backImage = getView().getWatermarkedImage();
                }

            }

            // The OCR map is filtered just before the upload. On completion the loading indicator
            // is hidden, a toast is shown and SUCCESS is posted on the flow result subject; errors
            // go to the interceptor first and then to handleApiError.
            addToCleanup(
                    getDataManager().addKycInfo(
                            getDataManager().getClientCode(),
                            getDataManager().getSessionId(),
                            getDataManager().getUserId(),
                            getDataManager().getTxnId(),
                            getDataManager().getOptionCode(),
                            getDataManager().getSubOptionCode(),
                            docType,
                            adapterCode,
                            startTime,
                            endTime,
                            attemptCount,
                            filterExtractionData(scanResult.getOcrMap())
                    )
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    getView().showLoading("Uploading Document...");
                                }
                            })
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    getView().hideLoading();
                                    getView().showToast(
                                            "Document uploaded successfully."
                                    );

                                    getSdkBus().flowModuleResult.onNext(
                                            new FlowModule.FlowModuleResult(
                                                    null,
                                                    FlowModule.FlowModuleResult.Status.SUCCESS
                                            )
                                    );
                                }
                            })
                            .subscribe(new Action() {
                                // The completion work happens in doOnComplete above, so this
                                // callback is empty.
                                @Override
                                public void run() throws Exception {

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    e.printStackTrace();
                                    Log.e(logTag, "onProceedClicked"
                                            + ": OnError: " + e.getMessage(), e);
                                    getView().hideLoading();

                                    // A true return means the interceptor has already dealt with
                                    // the error, so no popup or fatal event is added.
                                    if (Util.fatalAndIoExceptionInterceptor(e, getSdkBus())) {
                                        return;
                                    }

                                    handleApiError(DocScanPresenterImpl.this, e, getSdkBus());
                                }
                            })
            );

        }

        // Listed API error codes end the flow; any other API error only shows a popup.
        static void handleApiError(final DocScanPresenterImpl presenter, Throwable e, SdkBus sdkBus) {
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // The switch matches on exception.getCode(), while the event carries the code and
                // message produced by Util.
                final int errorCode = Util.getErrorCode(exception);
                final String errorMsg = Util.getErrorMessage(exception);

                switch (exception.getCode()) {

                    case 380011:
                    case 380012:
                    case 380013:
                    case 380014:
                    case 380015:
                    case 380016:
                    case 380017:
                    case 380018:
                    case 380019:
                    case 380020:
                    case 380021:
                    case 380022:
                    case 380027:
                    case 380028:
                    case 380029:
                    case 380030:
                    case 380032:
                    case 380033:
                    case 380034:
                    case 380035:
                    case 380044:
                    case 380052:
                    case 380087:
                    case 380074:
                    case 380075:

                    // Each case listed above falls through to this one, so all of them end the
                    // flow with a fatal exception.
                    case 380047:
                        sdkBus.fatalException.onNext(
                                new Pair<>(
                                        errorCode, errorMsg
                                )
                        );
                        break;

                    default:
                        // Any other API code shows a popup with the message and a null second
                        // value, and the flow continues.
                        sdkBus.showPopup.onNext(new Pair(errorMsg, null));
                }

            } else {
                // Errors that are not ApiException always end the flow.
                sdkBus.fatalException.onNext(new Pair<>(Util.getErrorCode(e), Util.getErrorMessage(e)));
            }

        }

        /**
         * Looks up the icon on an io thread, shows it on the main thread in place of the scan
         * button, and then re-emits the original result so the subscriber still gets a
         * DocScannerResult.
         */
        private Observable showQrIconAndPass(final DocScannerResult result) {


            return Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    if (docType ==AADHAAR_QR) {
                        return R.drawable.ic_aadhaar_qr;
                    } else
                        return 0;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer image) throws Exception {
                            getView().hideDocButton();
                            getView().displayDocImage(image);
                        }
                    })
                    .flatMap(new Function<Integer, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Integer image) throws Exception {
                            return Observable.just(result);
                        }
                    });
        }

        private Observable loadDocBitmapAndShow(final DocScannerResult result) {


            // Decodes the first photo at full size with default options. If decodeFile returns
            // null, RxJava's fromCallable emits a NullPointerException, which reaches the error
            // consumer in handleScanResult.
            return Observable.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    Log.d(logTag, "showFileBitmap: Doc path = " + result.getDocumentPhoto1());
                    docBitmap = BitmapFactory.decodeFile(
                            result.getDocumentPhoto1(),
                            options
                    );
                    Log.d(logTag, "showFileBitmap: Doc bitmap = " + docBitmap);


                    Log.d(logTag, "call: " + getView().getWatermarkedImage());

                   return docBitmap;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap docBitmap) throws Exception {

                            getView().hideDocButton();
                            getView().displayDocImage(docBitmap);
                        }
                    })
                    .flatMap(new Function<Bitmap, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Bitmap bitmap) throws Exception {
                            return Observable.just(result);
                        }
                    });
        }

        @Override
        public Document toDocument(DocType type) {
            // Both Aadhaar types map to ADR. PAN, DL and any other type fall to PAN, so for
            // example DL gives Document.PAN.
            switch (type) {
                case AADHAAR_OCR:
                case AADHAAR_QR:
                    return Document.ADR;

                case PASSPORT:
                    return Document.PPT;

                case VOTER_ID:
                    return Document.VID;

                case PAN:
                default:
                    return Document.PAN;
            }
        }

        @Override
        public Utility.Side toUtilSide(DocSide side) {
            // Only BOTH gives FRONT_BACK; every other side maps to FRONT.
            switch (side) {
                case BOTH:
                    return Utility.Side.FRONT_BACK;

                default:
                    return Utility.Side.FRONT;
            }
        }

    }

}
