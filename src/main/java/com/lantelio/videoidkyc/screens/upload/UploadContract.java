/*
 * Drives the Aadhaar document upload screen. The presenter takes the document type from the module
 * params; on first attach it resets the form, sets the instruction text and loads two instruction
 * images. It then checks storage permission and opens a file picker for PDF (eAadhaar) or ZIP and
 * XML (the UIDAI type). A picked file's name, extension and size are checked and its URI and
 * format recorded. Submitting converts the file to Base64 and uploads it with the share code, then
 * reports success on the SDK bus or routes the error to a fatal exit or a popup.
 */
package com.lantelio.videoidkyc.screens.upload;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Contract between the upload screen and corresponding mvp ui logic
 */
public interface UploadContract {
    /**
     * Calls the fragment makes into the presenter. The implementations below show what each one
     * does: showFileName starts the upload with the entered share code, and hideError requests the
     * previous module.
     */
    interface UploadPresenterContract extends BasePresenter<UploadView>, FlowModulePresenter {
        void showPreview();

        /**
         * The implementation treats the first argument as the picker's result code and compares it
         * with RESULT_OK.
         */
        void handleFileResult(int requestCode, Intent intent);

        void showFileName(String shareCode);

        void showUploadReady();

        void hideFilePrompt();

        void hideInstructions();

        void hideError();

        void clearShareCode();
    }

    /**
     * Adds the screen's own setters to the loading and permission support of the base interfaces.
     */
    interface UploadView extends BaseView, LoadingView, PermissionsView {
        void showPreview();

        void showDocType(BaseConstants.AadhaarDocType docType);

        void showFirstImage(Bitmap bitmap);

        void showFileName(String fileName);

        void showFilePicker(String title, String... fileTypes);

        void showUploadReady();

        void showSecondImage(Bitmap bitmap);

        void showFileSize(String fileSizeStr);

        void hideFilePrompt();

        void showPrimaryInstruction(String instruction);

        void hideInstructions();

        void showSecondaryInstruction(String instruction);

        void hideError();

        void showShareCodeError(String message);

        void clearShareCode();

        void setShareCode(String code);

        void showPasswordField();

        void hideUploadInfo();

        boolean isOnFirstStep();

        void showRetryPrompt();

        void showUploadScreen();

        float getImageWidth();

        void showTncLoading();

        void showTncError();

        void showTncImages();

        void hideTncLoading();
    }

    /**
     * Presenter logic
     */
    final class UploadPresenter extends BasePresenterImpl<UploadView> implements
        UploadPresenterContract {
        private final String logTag = Util.getLogTag(this);
        /**
         * Used after askPermissions: GRANTED opens the file picker, while DENIED_PERMANENTLY and
         * DENIED only show a toast.
         */
        private PermissionsView.PermissionsResultListener permissionListener;
        /**
         * Set only after a picked file passes every check in handleFileResult, and read when
         * uploading.
         */
        private Uri documentUri;
        /**
         * Null until a file is accepted; XML drops the share-code requirement and the password
         * field.
         */
        private DocumentFormat fileFormat;
        /**
         * Set in onModuleStart from the "doc_type" param; only EAADHAAR and UIDAI_PORTAL_XML_IDO
         * get instructions and a picker.
         */
        private BaseConstants.AadhaarDocType docType;

        @Inject
        UploadPresenter(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);

            permissionListener = new PermissionsView.PermissionsResultListener() {
                @Override
                public void onPermissionResult(PermissionsView.PermissionStatus status) {
                    switch (status) {
                        case GRANTED:
                            showRetryPrompt();
                            break;

                        case DENIED_PERMANENTLY:
                            getView().showToast("Please go to settings and grant permissions!");
                            break;

                        case DENIED:
                            getView().showToast("Please give permissions!");
                            break;
                    }
                }
            };
        }

        @Override
        protected void onAttach(boolean isFirstAttachToView) {
            // Only the first attach sets up instructions and starts the image load, so a
            // reattached view keeps what it shows.
            if (isFirstAttachToView) {
                showPasswordField();
            }
        }

        /**
         * Resets the form, writes both instructions for the two known types, then starts loading
         * the instruction images. Any other type leaves the instructions unset but still loads the
         * images.
         */
        private void showPasswordField() {
            // Called for its view resets only; it returns nothing.
            isOnFirstStep();

            if (docType == BaseConstants.AadhaarDocType.EAADHAAR) {
                getView().showPrimaryInstruction("Upload the Downloaded eAadhaar Document");
                getView().showSecondaryInstruction("Enter the eAadhaar Password below");
            } else if (docType == BaseConstants.AadhaarDocType.UIDAI_PORTAL_XML_IDO) {
                getView().showPrimaryInstruction("Upload the ZIP File Downloaded from UIDAI");
                getView().showSecondaryInstruction("Your Share Code");
            }

            hideUploadInfo();
        }

        private void hideUploadInfo() {
            // Loads the two instruction images scaled to the view's width and cancels the load on
            // cleanup. Their base URL is the setting vikyc.static.server, by default this machine.
            String imageServer = System.getProperty("vikyc.static.server", "http://127.0.0.1:8090/");
            // Kept for cleanup so the load is disposed with the presenter; it runs on the io
            // scheduler and updates the view on the main thread.
            addToCleanup(
                Util.createLoadImageCompletable(getView().getImageWidth(),
                    imageServer + "img/step_website_1.png",
                    imageServer + "img/step_website_2.png")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // While the images load, the retry buttons (showTncLoading) and the
                            // proceed button (hideTncLoading) are both hidden.
                            getView().showTncLoading();

                            getView().hideTncLoading();
                        }
                    })
                    .subscribe(
                        new Consumer<List<Bitmap>>() {
                            @Override
                            public void accept(List<Bitmap> bitmapList) throws Exception {
                                // Reads indexes 0 and 1, so the completable must emit a list of at
                                // least two bitmaps.
                                getView().showFirstImage(bitmapList.get(0));
                                getView().showSecondImage(bitmapList.get(1));
                                getView().showTncImages();
                            }
                        },
                        new Consumer<Throwable>() {
                            //noinspection ThrowablePrintedToSystemOut
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                Log.e(logTag, "loadTncImages: onError: " + throwable.getMessage(), throwable);

                                // The error is shown on screen before the shared interceptor
                                // inspects the throwable.
                                getView().showTncError();

                                Util.ioExceptionInterceptor(throwable, getSdkBus());
                            }
                        })
            );
        }

        /**
         * Resets the form with six view calls, ending with an empty share code and a null
         * share-code error; it changes no presenter state.
         */
        private void isOnFirstStep() {
            getView().hideInstructions();
            getView().hideError();
            getView().clearShareCode();
            getView().hideUploadInfo();
            getView().setShareCode("");
            getView().showShareCodeError(null);
        }

        @Override
        public void onModuleStart(Map<String, String> params) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when "doc_type" is absent, so the module must be started with a
            // valid type name.
            docType = BaseConstants.AadhaarDocType.valueOf(params.get("doc_type"));
        }

        @Override
        public void onModuleBack() {
            // Sends -1 on goToPreviousModule; hideError always ends here, and so does
            // hideInstructions when the view is on its first step.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void showFileName(final String shareCode) {
            // Every format except XML needs a share code: a ZIP with "" stops here with an error,
            // while an XML with null goes on to upload.
            if (fileFormat != DocumentFormat.XML && (shareCode == null || shareCode.isEmpty())) {
                getView().showShareCodeError("Share code cannot be empty.");
                return;
            }

            // Starts from documentUri as it is now; RxJava's just rejects null, so a file must
            // have been accepted before this runs.
            addToCleanup(
                Observable.just(documentUri)
                    .map(new Function<Uri, String>() {
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public String apply(Uri documentUri) throws Exception {
                            // A null conversion becomes an error, so it reaches the error consumer
                            // and no upload is attempted.
                            String base64File = getDataManager().convertUriToBase64(documentUri);
                            if (base64File == null) {
                                throw new IllegalArgumentException("Could not convert file to base64.");
                            }
                            return base64File;
                        }
                    })
                    .flatMapCompletable(new Function<String, Completable>() {
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public Completable apply(String base64File) throws Exception {
                            // Label sent to the API: ZIP or XML for the UIDAI type, PDF for
                            // eAadhaar. It stays empty if a UIDAI file was accepted as PDF.
                            String docFormat = "";
                            switch (docType) {
                                case UIDAI_PORTAL_XML_IDO:
                                    if (fileFormat == DocumentFormat.ZIP) {
                                        docFormat = "ZIP";
                                    } else if (fileFormat == DocumentFormat.XML) {
                                        docFormat = "XML";
                                    }
                                    break;

                                case EAADHAAR:
                                    docFormat = "PDF";
                                    break;
                            }
                            // The completable returned here decides success; the file name is read
                            // again from the same URI.
                            return getDataManager().uploadDocument(
                                getDataManager().getClientCode(),
                                getDataManager().getApiKey(),
                                getDataManager().getSessionId(),
                                getDataManager().getUserId(),
                                getDataManager().getTxnId(),
                                docType,
                                base64File, shareCode,
                                docFormat,
                                getDataManager().getFileName(documentUri),
                                getDataManager().getMobileNumber(),
                                getDataManager().getAutoEmail()
                            );
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        // Loading is shown on subscription and hidden in both terminal handlers
                        // below.
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            getView().showLoading("Processing file...");
                        }
                    })
                    .subscribe(
                        new Action() {
                            @SuppressWarnings("NullableProblems")
                            @Override
                            public void run() {
                                getView().hideLoading();
                                // A null payload with SUCCESS status moves the flow on to the next
                                // module.
                                getSdkBus().flowModuleResult.onNext(
                                    new FlowModule.FlowModuleResult(
                                        null,
                                        FlowModule.FlowModuleResult.Status.SUCCESS
                                    )
                                );
                            }
                        },
                        new Consumer<Throwable>() {
                            //noinspection ThrowablePrintedToSystemOut
                            @Override
                            public void accept(final Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                Log.e(logTag, "onProceedClicked: OnError: " + throwable.getMessage(), throwable);

                                getView().hideLoading();

                                // The shared interceptor sees the error first; the routing below
                                // runs only when it returns false.
                                if (!Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                                    if (throwable instanceof ApiException) {
                                        ApiException apiException = (ApiException) throwable;
                                        // API error codes lead to a fatal exit, a retry popup,
                                        // a popup back to product selection or a plain popup
                                        switch (apiException.getCode()) {
                                            // These eleven codes end the SDK through
                                            // fatalException, with the code and message taken from
                                            // Util.
                                            case 380011:
                                            case 380012:
                                            case 380027:
                                            case 380028:
                                            case 380029:
                                            case 380030:
                                            case 380032:
                                            case 380053:
                                            case 380054:
                                            case 380055:
                                            case 380056:
                                                getSdkBus().fatalException.onNext(
                                                    new Pair<>(
                                                        Util.getErrorCode(apiException),
                                                        Util.getErrorMessage(apiException)
                                                    )
                                                );
                                                break;

                                            // The message is shown with retryListener, which
                                            // resets the form and asks for the retry prompt.
                                            case 380086:
                                                getSdkBus().showPopup.onNext(
                                                    new Pair<>(
                                                        Util.getErrorMessage(apiException),
                                                        retryListener
                                                    )
                                                );
                                                break;

                                            // These five codes pair the message with
                                            // settingsListener, which leads back to product
                                            // selection.
                                            case 380066:
                                            case 380069:
                                            case 380070:
                                            case 380071:
                                            case 380073:
                                                getSdkBus().showPopup.onNext(
                                                    new Pair<>(
                                                        Util.getErrorMessage(apiException),
                                                        settingsListener
                                                    )
                                                );
                                                break;

                                            // Any other API code shows its message with a null
                                            // listener.
                                            default:
                                                getSdkBus().showPopup.onNext(
                                                    new Pair<>(
                                                        Util.getErrorMessage(apiException),
                                                        null
                                                    )
                                                );
                                                break;
                                        }
                                    } else {
                                        // Errors that are not ApiException and that the
                                        // interceptor returned false for end the SDK as fatal.
                                        getSdkBus().fatalException.onNext(
                                            new Pair<>(
                                                Util.getErrorCode(throwable),
                                                Util.getErrorMessage(throwable)
                                            )
                                        );
                                    }
                                }
                            }
                        }
                    ));
        }

        /**
         * Initialised when the presenter is constructed, so it exists before any upload error can
         * reference it. It cancels the dialog, resets the form and asks the view for the retry
         * prompt.
         */
        private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

                isOnFirstStep();

                getView().showRetryPrompt();
            }
        };

        /**
         * Cancels the dialog and sends true on loadProductSelectScreen.
         */
        private DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

                getSdkBus().loadProductSelectScreen.onNext(true);
            }
        };

        @Override
        public void showPreview() {
            // Only GRANTED and DENIED are handled; DENIED_PERMANENTLY or any other status from
            // checkPermissions does nothing.
            switch (getView().checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                case GRANTED:
                    showRetryPrompt();
                    break;

                case DENIED:
                    getView().askPermissions(permissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
            }
        }

        /**
         * Opens the picker with MIME types for the document type; any other type opens nothing.
         */
        private void showRetryPrompt() {
            if (docType == BaseConstants.AadhaarDocType.EAADHAAR) {
                getView().showFilePicker("Choose File to Upload...", "application/pdf");
            } else if (docType == BaseConstants.AadhaarDocType.UIDAI_PORTAL_XML_IDO) {
                getView().showFilePicker("Choose File to Upload...", "application/zip", "text/xml");
            }
        }

        @Override
        public void handleFileResult(int resultCode, Intent data) {
            // The checks are nested: the result must be OK, and the intent, URI, name, extension
            // and size must all be non-null. Any failure falls through to the toast at the end.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String docName = getDataManager().getFileName(uri);
                    if (docName != null) {
                        String docExt = getDataManager().getFileExtension(uri);
                        if (docExt != null) {
                            Long fileSize = getDataManager().getFileSize(uri);
                            if (fileSize != null) {
                                try {
                                    // The extension must match an enum name after upper-casing, so
                                    // "zip", "xml" and "pdf" pass.
                                    fileFormat = DocumentFormat.valueOf(docExt.toUpperCase());
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();

                                    Log.e(logTag, "handleFileChooserResult: File type " + docExt.toUpperCase() + " is not supported.", ex);

                                    getView().showToast("File type " + docExt.toUpperCase()
                                        + " is not supported, please select XML/ZIP file.");

                                    return;
                                }
                                documentUri = uri;
                                getView().showFileName(docName);
                                // Bytes are divided by 1000 in integer division: 1,536,000 bytes
                                // shows as "1536 KB", and anything under 1000 bytes as "0 KB".
                                getView().showFileSize(String.format(Locale.UK, "%d KB", fileSize / 1000));
                                getView().showUploadReady();
                                getView().showPreview();

                                // XML files need no share code, so only the other formats show the
                                // password field.
                                if (fileFormat != DocumentFormat.XML) {
                                    getView().showPasswordField();
                                }

                                getView().hideFilePrompt();

                                // Returning here skips the failure toast below.
                                return;
                            }
                        }
                    }
                }
            }

            getView().showToast("Invalid/unsupported file selected. Please try again!");
        }

        /**
         * Only resets the form; it does not call the view's own showUploadReady.
         */
        @Override
        public void showUploadReady() {
            isOnFirstStep();
        }

        @Override
        public void hideFilePrompt() {
            // Rebuilds the instructions and restarts the image load before showing the document
            // type and the upload screen.
            showPasswordField();

            getView().showDocType(docType);

            getView().showUploadScreen();
        }

        @Override
        public void hideInstructions() {
            // On the first step this acts as back; on later steps it resets the form and shows the
            // retry prompt instead.
            if (getView().isOnFirstStep()) {
                onModuleBack();
            } else {
                isOnFirstStep();

                getView().showRetryPrompt();
            }
        }

        @Override
        public void hideError() {
            // Always requests the previous module, whatever step the view is on.
            onModuleBack();
        }

        @Override
        public void clearShareCode() {
            // Restarts the instruction-image load without resetting the form or instructions,
            // unlike hideFilePrompt.
            hideUploadInfo();

            getView().showTncLoading();
        }
    }

    /**
     * Supported formats
     */
    enum DocumentFormat {
        /**
         * Constant names are matched against upper-cased file extensions in handleFileResult. The
         * label sent on upload is chosen separately from the document type.
         */
        XML,
        ZIP,
        PDF,
    }
}
