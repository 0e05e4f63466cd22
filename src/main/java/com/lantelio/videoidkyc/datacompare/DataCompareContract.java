/*
 * Compares the OCR fields of two stored document scan results and ends the module with success or
 * a fatal error. onModuleStart reads two result indices and two comma-separated key lists from the
 * module params, so it must run before onAttach, which reads those lists. On a recreated view,
 * onAttach loads both results from the DataManager and checks every "all" key, then the "at least
 * one" keys, on a new thread. It posts the verdict on the main thread to the SdkBus.
 */
package com.lantelio.videoidkyc.datacompare;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public interface DataCompareContract {
    interface Presenter extends BasePresenter<DataCompareView> {}

    interface DataCompareView extends BaseView, LoadingView {}

    final class DataComparePresenter extends BasePresenterImpl<DataCompareView> implements Presenter {
        final String logTag = Util.getLogTag(this);
        /**
         * Positions of the two results in the DataManager; both default to 0, in which case a
         * result is compared with itself.
         */
        private int docResultIndex1 = 0;
        private int docResultIndex2 = 0;
        /**
         * Keys that must all match; stays null until onModuleStart runs.
         */
        List<MatchKey> matchKeys;
        /**
         * Keys of which at least one must match; an empty list skips this check.
         */
        List<MatchKey> atLeastOneKeys;

        /**
         * Compares one field chosen by matchKey; each case reads the same OCR key from both
         * results and delegates to valuesMatch.
         */
        final boolean matchField(MatchKey matchKey, DocScanner.DocScannerResult docResult1, DocScanner.DocScannerResult docResult2) {
            new StringBuilder("match: Matching for key = ").append(matchKey);
            boolean matched;
            switch(matchKey) {
                case DOB_FULL:
                    matched = valuesMatch(docResult1.getOcrField("dob"), docResult2.getOcrField("dob"));
                    break;
                case DOC_TYPE:
                    matched = valuesMatch(docResult1.getOcrField("doc_type"), docResult2.getOcrField("doc_type"));
                    break;
                case DOB_YEAR:
                    matched = valuesMatch(Util.getYearFromDate(docResult1.getOcrField("dob")), Util.getYearFromDate(docResult2.getOcrField("dob")));
                    break;
                case DOC_NO_FULL:
                    matched = valuesMatch(docResult1.getOcrField("doc_no_1_full"), docResult2.getOcrField("doc_no_1_full"));
                    break;
                case GENDER:
                    matched = valuesMatch(docResult1.getOcrField("gender"), docResult2.getOcrField("gender"));
                    break;
                case ADDRESS:
                    matched = valuesMatch(docResult1.getOcrField("address"), docResult2.getOcrField("address"));
                    break;
                case NAME:
                    matched = valuesMatch(docResult1.getOcrField("name"), docResult2.getOcrField("name"));
                    break;
                case PIN_CODE:
                    matched = valuesMatch(docResult1.getOcrField("pin_code"), docResult2.getOcrField("pin_code"));
                    break;
                case DOC_NO_MASKED:
                    // Compare only the last four characters of the document numbers
                    String maskedNumber1 = docResult1.getOcrField("doc_no_1").substring(docResult1.getOcrField("doc_no_1").length() - 4);
                    String maskedNumber2 = docResult2.getOcrField("doc_no_1").substring(docResult2.getOcrField("doc_no_1").length() - 4);
                    matched = valuesMatch(maskedNumber1, maskedNumber2);
                    break;
                default:
                    matched = false;
            }

            return matched;
        }

        /**
         * A null on either side counts as a mismatch, so a field absent from both results does not
         * match. Otherwise the comparison is exact and case-sensitive, so "ABC" and "abc" differ.
         */
        private boolean valuesMatch(String value1, String value2) {
            new StringBuilder("matchAct: Matching ").append(value1).append(" and ").append(value2);
            if (value1 == null) {
                return false;
            } else if (value2 == null) {
                return false;
            } else {
                return value1.equals(value2);
            }
        }

        @Override
        public final void onModuleStart(Map<String, String> params) {
            String index1 = params.get("doc_result_index_1");
            // A non-numeric index makes parseInt throw NumberFormatException here.
            this.docResultIndex1 = index1 != null ? Integer.parseInt(index1) : 0;
            String index2 = params.get("doc_result_index_2");
            this.docResultIndex2 = index2 != null ? Integer.parseInt(index2) : 0;
            this.matchKeys = new ArrayList<>();
            String allMatchKeys = params.get("all_match_keys");
            if (allMatchKeys != null) {
                // Tokens are not trimmed and must equal an enum name exactly. "NAME, GENDER" fails
                // on " GENDER", and an empty param string yields one empty token. In both cases
                // valueOf throws IllegalArgumentException.
                String[] keyStrings = allMatchKeys.split(",");
                byte start = 0;
                int length = keyStrings.length;

                for(int i = start; i < length; ++i) {
                    String keyString = keyStrings[i];
                    this.matchKeys.add(MatchKey.valueOf(keyString));
                }
            }

            this.atLeastOneKeys = new ArrayList<>();
            String atLeastOneMatchKeys = params.get("atleast_one_match_keys");
            if (atLeastOneMatchKeys != null) {
                String[] atLeastOneKeysStrings = atLeastOneMatchKeys.split(",");
                byte start = 0;
                int length = atLeastOneKeysStrings.length;

                for(int i = start; i < length; ++i) {
                    String keyString = atLeastOneKeysStrings[i];
                    this.atLeastOneKeys.add(MatchKey.valueOf(keyString));
                }
            }

        }

        @Override
        public final void onModuleBack() {}

        @Override
        protected final void onAttach(boolean viewRecreated) {
            // The comparison runs only when viewRecreated is true.
            if (viewRecreated) {
                // Observable.just evaluates its argument immediately, so both results are fetched
                // on the calling thread. Only the map below runs on the new thread.
                this.addToCleanup(Observable.just(new Pair(this.getDataManager().getDocScannerResult(this.docResultIndex1), this.getDataManager().getDocScannerResult(this.docResultIndex2))).map(new Function<Pair, Boolean>() {
                    // Every "all" key must match; if "at least one" keys are given, one of them must match too
                    @Override
                    public Boolean apply(Pair resultPair) throws Exception {
                        boolean matchResult = true;
                        DocScanner.DocScannerResult docResult1 = (DocScanner.DocScannerResult)resultPair.first;
                        DocScanner.DocScannerResult docResult2 = (DocScanner.DocScannerResult)resultPair.second;

                        // The &= operator does not short-circuit, so every "all" key is evaluated
                        // even after a mismatch. An exception from a later key still reaches the
                        // error consumer. With no "all" keys, matchResult stays true.
                        for (MatchKey matchKey : DataComparePresenter.this.matchKeys) {
                            matchResult &= DataComparePresenter.this.matchField(matchKey, docResult1, docResult2);
                        }

                        if (!matchResult) {
                            return false;
                        } else if (DataComparePresenter.this.atLeastOneKeys.size() == 0) {
                            return true;
                        } else {
                            boolean anyMatch = false;

                            // Also evaluates every key. For example, with NAME failing and ADDRESS
                            // matching, the result is true.
                            for (MatchKey matchKey : DataComparePresenter.this.atLeastOneKeys) {
                                anyMatch |= DataComparePresenter.this.matchField(matchKey, docResult1, docResult2);
                            }

                            return anyMatch;
                        }
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public final void accept(Disposable disposable) throws Exception {
                        DataComparePresenter.this.getView().showLoading("Validating info...");
                    }
                }).subscribe(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean it) throws Exception {
                        // The loading overlay shown on subscription is hidden before either
                        // outcome is posted.
                        DataComparePresenter.this.getView().hideLoading();
                        if (it) {
                            // Success carries no data, only the SUCCESS status.
                            DataComparePresenter.this.getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
                        } else {
                            // Any mismatch is reported as fatal code 222 with a fixed message,
                            // whichever key failed.
                            DataComparePresenter.this.getSdkBus().fatalException.onNext(new Pair<>(222, "Aadhaar Card and Aadhaar QR Details do not match. Please initiate process with the same Aadhaar Card for OCR Scan and QR."));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) throws Exception {
                        it.printStackTrace();
                        Log.e(DataComparePresenter.this.logTag, "initUi: OnError: " + it.getMessage(), it);
                        // Errors from the map, such as a bad substring or a null field, are
                        // converted to a code and message by Util and posted as a fatal exception.
                        DataComparePresenter.this.getSdkBus().fatalException.onNext(new Pair<>(Util.getErrorCode(it), Util.getErrorMessage(it)));
                    }
                }));
            }

        }

        /**
         * Constructed directly by DataCompareComponent.inject, or through this constructor by
         * Dagger.
         */
        @Inject
        DataComparePresenter(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }
    }

    /**
     * Constant names double as the tokens accepted in the key params.
     */
    enum MatchKey {
        DOC_TYPE,
        DOB_FULL,
        DOB_YEAR,
        DOC_NO_FULL,
        DOC_NO_MASKED,
        PIN_CODE,
        NAME,
        ADDRESS,
        GENDER;
    }
}
