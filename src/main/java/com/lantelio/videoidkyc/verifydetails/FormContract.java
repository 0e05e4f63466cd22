/*
 * Defines the view and presenter for a screen that shows the fields read from a scanned identity
 * document, lets the user edit them, and then saves the result. onModuleStart takes the document
 * type and the scan-result index from its input map. onAttach uses both to fill the view from the
 * data manager's scanner result and to choose which fields are editable; if onModuleStart has not
 * run, both keep their defaults. submit validates the edited values, sends them through the data
 * manager and reports the outcome on the SdkBus. openDatePicker and onDatePicked convert the date
 * of birth between dd/MM/yyyy text and the picker's numbers, and the presenter's dob field serves
 * as the fallback.
 */
package com.lantelio.videoidkyc.verifydetails;

import android.util.Log;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public interface FormContract {

    interface FormView extends BaseView, LoadingView {

        /**
         * Labels and values come in pairs for up to two document numbers. The presenter passes
         * null for fields that the current document type does not use, and an empty string for
         * fields that the scan left blank.
         */
        void showDocFields(
                String name,
                String fatherName,
                String motherName,
                String gender,
                String dob,
                String address,
                String labelDocNo1,
                String value_doc_no_1,
                String labelDocNo2,
                String value_doc_no_2
        );

        /**
         * The flags follow the same order as the parameters of showDocFields.
         */
        void setFieldsEnabled(
                boolean nameEnabled,
                boolean fatherNameEnabled,
                boolean motherNameEnabled,
                boolean genderEnabled,
                boolean dobEnabled,
                boolean addressEnabled,
                boolean label1Enabled,
                boolean docNo1Enabled,
                boolean label2Enabled,
                boolean docNo2Enabled
        );

        void showNameError(String msg);
        void showGenderError(String msg);
        void showDocNumberError(String msg);
        void showDobError(String msg);

        void showDob(String dob);
        /**
         * The month is zero-based, as openDatePicker passes it after subtracting one.
         */
        void showDatePicker(int year, int month, int dayOfMonth);
    }

    interface Presenter extends BasePresenter<FormView>, FlowModulePresenter {

        /**
         * Only one document number is submitted. It is checked with the validator for the current
         * document type.
         */
        void submit(
                String name,
                String fName,
                String mName,
                String gender,
                String dob,
                String address,
                String docNo
        );

        void openDatePicker(String dob);
        /**
         * The month arrives zero-based and is stored one-based in the dd/MM/yyyy text.
         */
        void onDatePicked(int year, int month, int dayOfMonth);
    }

    final class FormPresenter extends BasePresenterImpl<FormView> implements Presenter {

        private final String logTag = Util.getLogTag(this);
        /**
         * Stays at this default until onModuleStart reads doc_type from its input map.
         */
        private DocScanner.DocType docType = DocScanner.DocType.AADHAAR_OCR;
        /**
         * Fallback date for openDatePicker when the date it receives is invalid. It is replaced by
         * a valid scanned date of birth in onAttach and by every picked date.
         */
        private String dob = "17/12/1993";
        private int docResultIndex = 0;
        /**
         * Incremented before each save request, so the first request sends 1 and a retry after a
         * failure sends 2. It is reset to 0 on the first attach.
         */
        private int submitCount = 0;
        /**
         * Keyed by scan-result index, it holds the scanner result last used to fill the form.
         * onAttach compares against it to avoid refilling the fields from the same result.
         */
        private SparseArrayCompat<DocScanner.DocScannerResult> docResultCache = new SparseArrayCompat<>();

        @Inject
        FormPresenter(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        // Returns an error message, or null when the date (dd/MM/yyyy, dd-MM-yyyy or a bare year)
        // is valid.
        private static String verifyDate(String date, boolean isRequired) {
            // A null date is an error even when the field is optional.
            if (date == null) {
                return "Date should not be empty.";
            }
            // A blank date is an error only when the field is required.
            if (date.trim().equals("")) {
                if (isRequired) {
                    return "Date should not be empty.";
                }
                return null;
            }
            // Non-lenient parsing rejects out-of-range values such as 31/02/1990 instead of
            // rolling them over into March.
            SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.UK);
            fullFormat.setLenient(false);
            yearFormat.setLenient(false);
            int yearLength;
            try {
                // Replacing '-' with '/' lets one pattern accept both separators, so "05-11-1990"
                // is parsed as "05/11/1990".
                parseWhole(fullFormat, date.replace('-', '/'));
                // A yyyy pattern still accepts short years: "05/11/90" parses as the year 90. The
                // length of the third piece (2) is therefore measured and then rejected below.
                yearLength = date.split("[/\\-]")[2].length();
            } catch (ParseException e) {
                try {
                    // Falls back to a bare year such as "1990". Here the whole text is the year,
                    // so "990" parses but fails the length check.
                    parseWhole(yearFormat, date);
                    yearLength = date.length();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    return "Invalid date, it should be dd/MM/yyyy.";
                }
            }
            if (yearLength < 4) {
                return "Invalid date year!";
            }
            return null;
        }

        // Unlike parse(String), which stops at the first character it cannot use, this throws
        // unless the whole text is a date, so "05/1990" or "1990abc" are not taken as years.
        private static void parseWhole(SimpleDateFormat format, String date) throws ParseException {
            ParsePosition position = new ParsePosition(0);
            // parse returns null when nothing matches. The index check catches text left over
            // after a valid prefix.
            if (format.parse(date, position) == null || position.getIndex() != date.length()) {
                throw new ParseException("Unparseable date: " + date, position.getIndex());
            }
        }

        @Override
        public void onModuleStart(Map<String, String> inputMap) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when doc_type is missing.
            docType = DocScanner.DocType.valueOf(inputMap.get("doc_type"));
            String docResultIndexStr = inputMap.get("doc_result_index");
            // A missing index means the first scanner result. Non-numeric text makes parseInt
            // throw NumberFormatException.
            docResultIndex = docResultIndexStr != null ? Integer.parseInt(docResultIndexStr) : 0;
        }

        @Override
        public void onModuleBack() {
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        /**
         * Every check runs before the early return, so all field errors appear together rather
         * than one at a time.
         */
        @Override
        public void submit(String name, String fName, String mName, String gender, String dob, String address, String docNo) {
            boolean isValid = true;

            // A null name blocks the save but shows no message on the view.
            if(name != null) {
                String error = Util.verifyName(name);
                if(error != null) {
                    isValid = false;
                    getView().showNameError(error);
                }
            } else {
                isValid = false;
            }

            // PAN skips gender completely. For other types a null gender is not checked.
            if(docType != DocScanner.DocType.PAN && gender != null) {
                String error = Util.verifyGender(gender);
                if(error != null) {
                    isValid = false;
                    getView().showGenderError(error);
                }
            }

            // A null docNo, or a type without a validator in this switch, adds no document-number
            // error.
            if(docNo != null) {
                String error;
                switch(docType) {
                    case AADHAAR_OCR:
                    case AADHAAR_QR:
                        error = Util.verifyAadhaarNumberNoVh(docNo);
                        break;
                    case PAN:
                        error = Util.verifyPanNumber(docNo);
                        break;
                    case PASSPORT:
                        error = Util.verifyPassportNumber(docNo);
                        break;
                    case VOTER_ID:
                        error = Util.verifyVoterId(docNo);
                        break;
                    default:
                        error = null;
                        break;
                }
                if(error != null) {
                    isValid = false;
                    getView().showDocNumberError(error);
                }
            }

            // isRequired is false, so a blank date of birth passes here and is turned into the
            // "NULL" marker below.
            if(dob != null) {
                String error = verifyDate(dob, false);
                if(error != null) {
                    isValid = false;
                    getView().showDobError(error);
                }
            }

            if(!isValid) {
                return;
            }

            // Only the fields used by each document type are converted. For PAN, for example,
            // gender and address pass through unchanged, whatever they hold.
            switch(docType) {
                case AADHAAR_OCR:
                case AADHAAR_QR:
                    name = orNullMarker(name);
                    gender = orNullMarker(gender);
                    dob = orNullMarker(dob);
                    address = orNullMarker(address);
                    docNo = orNullMarker(docNo);
                    break;
                case PAN:
                    name = orNullMarker(name);
                    fName = orNullMarker(fName);
                    dob = orNullMarker(dob);
                    docNo = orNullMarker(docNo);
                    break;
                case PASSPORT:
                    name = orNullMarker(name);
                    fName = orNullMarker(fName);
                    mName = orNullMarker(mName);
                    gender = orNullMarker(gender);
                    dob = orNullMarker(dob);
                    address = orNullMarker(address);
                    docNo = orNullMarker(docNo);
                    break;
                case VOTER_ID:
                    name = orNullMarker(name);
                    gender = orNullMarker(gender);
                    dob = orNullMarker(dob);
                    address = orNullMarker(address);
                    docNo = orNullMarker(docNo);
                    break;
                case DL:
                    getSdkBus().fatalException.onNext(new Pair<>(444, "DL, not supported yet!"));
                default:
                    break;
            }

            // The anonymous Consumer below needs this reference, because inside it "this" means
            // the Consumer, not the presenter.
            FormPresenter presenter = this;
            // The work runs on a new thread and the results arrive on the main thread, so the view
            // calls in the callbacks run on the UI thread. The pre-increment makes the first
            // attempt send 1.
            addToCleanup(getDataManager()
                    .addEditedKycInfo(
                            getDataManager().getClientCode(),
                            getDataManager().getApiKey(),
                            getDataManager().getSessionId(),
                            getDataManager().getUserId(),
                            getDataManager().getTxnId(),
                            ++submitCount,
                            docNo,
                            name,
                            fName, mName,
                            gender,
                            dob,
                            address
                    )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        // The loading indicator appears when the request is subscribed, before any
                        // network work starts.
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            presenter.getView().showLoading("Saving info...");
                        }
                    })
                    .subscribe(
                            () -> {
                                presenter.getView().hideLoading();
                                // On success the module reports SUCCESS with a null payload, and
                                // the flow moves on from there.
                                presenter.getSdkBus().flowModuleResult.onNext(
                                        new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS)
                                    );
                            },
                            (error) -> {
                                error.printStackTrace();
                                Log.e(presenter.logTag, "onProceedClicked: OnError: " + error.getMessage(), error);
                                presenter.getView().hideLoading();

                                // When the interceptor returns true it has already reported the
                                // error, so nothing more is done here.
                                if(Util.fatalAndIoExceptionInterceptor(error, presenter.getSdkBus())) return;

                                SdkBus sdkBus = presenter.getSdkBus();

                                if(error instanceof ApiException) {
                                    ApiException aE = (ApiException) error;
                                    int errorCode = Util.getErrorCode(aE);
                                    String errorMsg = Util.getErrorMessage(aE);

                                    // These API codes end the flow through fatalException with
                                    // Util's code and message. Any other ApiException code shows
                                    // the message in a popup instead and leaves the user on the
                                    // form.
                                    switch(aE.getCode()) {
                                        case 380027:
                                        case 380028:
                                        case 380029:
                                        case 380032:
                                        case 380041:
                                        case 380042:
                                        case 380043:
                                            sdkBus.fatalException.onNext(new Pair<>(errorCode, errorMsg));
                                            return;
                                    }

                                    sdkBus.showPopup.onNext(new Pair<>(errorMsg, null));
                                } else {
                                    // Any error that is not an ApiException is treated as fatal.
                                    sdkBus.fatalException.onNext(new Pair<>(Util.getErrorCode(error), Util.getErrorMessage(error)));
                                }
                            }
                    )
            );
        }

        // Empty fields are sent as the literal "NULL".
        private static String orNullMarker(String field) {
            // Only the exact empty string is replaced, so "  " is sent as it is. The field must
            // not be null, because equals is called on it.
            return field.equals("") ? "NULL" : field;
        }

        /**
         * The parameter dob hides the field of the same name, and the field is only read when the
         * given date fails validation.
         */
        @Override
        public void openDatePicker(String dob) {
            // Required validation treats blank or unreadable text as missing and falls back to the
            // stored date.
            if(verifyDate(dob, true) != null) dob = this.dob;
            String[] dateFrags = dob.split("[/\\-]");

            // A bare year such as "1990" splits into one piece and becomes 01/01/1990.
            if(dateFrags.length < 3) {
                dateFrags = new String[] { "01", "01", dateFrags[dateFrags.length - 1] };
            }

            // Rejoining with '/' and splitting again gives exactly three pieces, so "05-11-1990"
            // leads to showDatePicker(1990, 10, 5).
            dob = dateFrags[0] + "/" + dateFrags[1] + "/" + dateFrags[2];
            dateFrags = dob.split("[/\\-]");

            // The parser skips spaces before each number, so a valid date may still hold them.
            getView().showDatePicker(
                    Integer.parseInt(dateFrags[2].trim()),
                    Integer.parseInt(dateFrags[1].trim()) - 1,
                    Integer.parseInt(dateFrags[0].trim())
            );
        }

        @Override
        public void onDatePicked(int year, int month, int dayOfMonth) {
            // Day and month are padded to two digits, so (1990, 10, 5) becomes "05/11/1990".
            // Storing it in the field makes it the fallback for the next openDatePicker call.
            dob = String.format(Locale.UK, "%02d", dayOfMonth) + "/" +
                    String.format(Locale.UK, "%02d", month + 1) + "/" +
                    year;

            getView().showDob(dob);
        }

        @Override
        protected void onAttach(boolean isFirstAttach) {
            // The fields are set only on the first attach. Later attaches leave the view as it is.
            if(isFirstAttach) {
                submitCount = 0;
                DocScanner.DocScannerResult docScannerResult = getDataManager().getDocScannerResult(docResultIndex);

                // Compares references: a result that is already cached means the form was filled
                // from it, so only the enabled states are applied again. On the first run both
                // sides can be null, and that case also takes this branch.
                if(docScannerResult == docResultCache.get(docResultIndex)) {
                    switch(docType) {
                        case AADHAAR_OCR:
                        case AADHAAR_QR:
                            // In order, the flags enable the name, gender, date of birth, address
                            // and the first document label and number. The parent names and the
                            // second document pair stay disabled.
                            getView().setFieldsEnabled(
                                    true, false, false, true,
                                    true, true, true, true,
                                    false, false
                            );
                            break;
                        case VOTER_ID:
                            getView().setFieldsEnabled(
                                    true, false, false, true,
                                    true, true, true, true,
                                    false, false
                            );
                            break;
                        case PAN:
                            // PAN enables the name, father's name, date of birth and the first
                            // document label and number.
                            getView().setFieldsEnabled(
                                    true, true, false, false,
                                    true, false, true, true,
                                    false, false
                            );
                            break;
                        case PASSPORT:
                            getView().setFieldsEnabled(
                                    true, true, true, true,
                                    true, true, true, true,
                                    false, false
                            );
                            break;
                        case DL:
                            getSdkBus().fatalException.onNext(new Pair<>(444, "DL, not supported yet!"));
                            break;
                    }
                    return;
                }

                // The result is cached before the form is filled, so the next first attach with
                // the same result takes the branch above.
                docResultCache.put(docResultIndex, docScannerResult);
                Map<String, String> scannedMap = docScannerResult.getOcrMap();
                String temp = scannedMap.get("dob");

                // Only a valid scanned date replaces the stored fallback. An invalid one keeps the
                // previous value.
                if(verifyDate(temp, true) == null) {
                    dob = temp;
                }

                switch(docType) {
                    case VOTER_ID:
                        temp = scannedMap.get("dob");
                        // This local dob hides the field. For voter ID an invalid scanned date is
                        // shown empty, while the other types show the scanned text unchanged.
                        String dob = temp != null && verifyDate(temp, true) == null ? temp : "";

                        temp = scannedMap.get("doc_no_1");
                        // A null field is not used for this document type, and an empty string
                        // means the scan had no value for that field.
                        getView().showDocFields(
                                /* name */      scannedMap.get("name") == null ? "" : scannedMap.get("name"),
                                /* fat_name */  null,
                                /* mot_name */  null,
                                /* gender */    scannedMap.get("gender") == null ? "" : scannedMap.get("gender"),
                                /* dob */       dob,
                                /* address */   scannedMap.get("address") == null ? "" : scannedMap.get("address"),
                                /* doc_no_1 */  "Voter Id number",
                                /* val_doc_1 */ temp == null ? "" : temp,
                                /* doc_no_2 */  null,
                                /* val_doc_2 */ null
                        );
                        break;
                    case PAN:
                        temp = scannedMap.get("doc_no_1");
                        getView().showDocFields(
                                /* name */      scannedMap.get("name") == null ? "" : scannedMap.get("name"),
                                /* fat_name */  scannedMap.get("father_name") == null ? "" : scannedMap.get("father_name"),
                                /* mot_name */  null,
                                /* gender */    null,
                                /* dob */       scannedMap.get("dob") == null ? "" : scannedMap.get("dob"),
                                /* address */   null,
                                /* doc_no_1 */  "PAN number",
                                /* val_doc_1 */ temp == null ? "" : temp,
                                /* doc_no_2 */  null,
                                /* val_doc_2 */ null
                        );
                        break;
                    case PASSPORT:
                        temp = scannedMap.get("doc_no_1");
                        getView().showDocFields(
                                /* name */      scannedMap.get("name") == null ? "" : scannedMap.get("name"),
                                /* fat_name */  scannedMap.get("father_name") == null ? "" : scannedMap.get("father_name"),
                                /* mot_name */  scannedMap.get("mother_name") == null ? "" : scannedMap.get("mother_name"),
                                /* gender */    scannedMap.get("gender") == null ? "" : scannedMap.get("gender"),
                                /* dob */       scannedMap.get("dob") == null ? "" : scannedMap.get("dob"),
                                /* address */   scannedMap.get("address") == null ? "" : scannedMap.get("address"),
                                /* doc_no_1 */  "Passport number",
                                /* val_doc_1 */ temp == null ? "" : temp,
                                /* doc_no_2 */  null,
                                /* val_doc_2 */ null
                        );
                        break;
                    case AADHAAR_OCR:
                    case AADHAAR_QR:
                        temp = scannedMap.get("doc_no_1");
                        getView().showDocFields(
                                /* name */      scannedMap.get("name") == null ? "" : scannedMap.get("name"),
                                /* fat_name */  null,
                                /* mot_name */  null,
                                /* gender */    scannedMap.get("gender") == null ? "" : scannedMap.get("gender"),
                                /* dob */       scannedMap.get("dob") == null ? "" : scannedMap.get("dob"),
                                /* address */   scannedMap.get("address") == null ? "" : scannedMap.get("address"),
                                /* doc_no_1 */  "Aadhaar number",
                                /* val_doc_1 */ temp == null ? "" : temp,
                                /* doc_no_2 */  null,
                                /* val_doc_2 */ null
                        );
                        break;
                    case DL:
                        getSdkBus().fatalException.onNext(new Pair<>(444, "DL, not supported yet!"));
                        break;
                }
            }
        }
    }
}
