/*
 * Shows document fields for the user to check and correct, then sends them to a FormContract
 * presenter. The presenter fills the form through showDocFields and decides which fields can be
 * edited through setFieldsEnabled. Both go through setFieldValue, which empties a field and hides
 * it when given null. Every input gets an upper-case filter. The date of birth is picked in a
 * dialog whose result goes back to the presenter and then into the field through showDob. The
 * proceed button submits the text of every field, with hidden ones as empty strings, plus only the
 * first document number.
 */
package com.lantelio.videoidkyc.verifydetails;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

/* Lets the user review and edit the document details before proceeding. */
public final class VerifyDetailsFragment extends MvpFragment<FormContract.FormView, FormContract.Presenter> implements FormContract.FormView {

    private TextView docNo1Label;
    private TextView docNo2Label;
    /**
     * Serves as the label of nameInput in showDocFields and setFieldsEnabled.
     */
    private TextView detailsLabel;
    private TextView fatherNameLabel;
    private TextView motherNameLabel;
    private TextView genderLabel;
    private TextView dobLabel;
    private TextView addressLabel;
    EditText docNo1Input;
    private EditText docNo2Input;
    EditText nameInput;
    EditText fatherNameInput;
    EditText motherNameInput;
    EditText genderInput;
    EditText dobInput;
    EditText addressInput;

    private RelativeLayout parentLayout;

    private View loadingParentView;
    private TextView loadingLabel;

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        // Builds a new component from the activity's SdkComponent on each call and injects the
        // presenter, which onCreateView reads for the title and the button actions.
        FormComponent.builder()
                .setSdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.vikyc_fragment_verify_details, container, false);

        docNo1Label = rootView.findViewById(R.id.docNo1LabelTv);
        docNo2Label = rootView.findViewById(R.id.docNo2LabelTv);
        detailsLabel = rootView.findViewById(R.id.detailsLabelTv);
        fatherNameLabel = rootView.findViewById(R.id.fatherNameLabelTv);
        motherNameLabel = rootView.findViewById(R.id.motherNameLabelTv);
        genderLabel = rootView.findViewById(R.id.genderLabelTv);
        dobLabel = rootView.findViewById(R.id.dobLabelTv);
        addressLabel = rootView.findViewById(R.id.addressLabelTv);

        docNo1Input = rootView.findViewById(R.id.docNo1Et);
        // Each of the eight inputs gets the upper-case filter on top of its layout filters.
        applyAllCaps(docNo1Input);
        docNo2Input = rootView.findViewById(R.id.docNo2Et);
        applyAllCaps(docNo2Input);
        nameInput = rootView.findViewById(R.id.nameEt);
        applyAllCaps(nameInput);
        fatherNameInput = rootView.findViewById(R.id.fatherNameEt);
        applyAllCaps(fatherNameInput);
        motherNameInput = rootView.findViewById(R.id.motherNameEt);
        applyAllCaps(motherNameInput);
        genderInput = rootView.findViewById(R.id.genderEt);
        applyAllCaps(genderInput);
        dobInput = rootView.findViewById(R.id.dobEt);
        applyAllCaps(dobInput);
        addressInput = rootView.findViewById(R.id.addressEt);
        applyAllCaps(addressInput);

        Button proceedBtn = rootView.findViewById(R.id.proceedBtn);
        parentLayout = rootView.findViewById(R.id.parentRl);
        loadingParentView = rootView.findViewById(R.id.loadingParentV);
        loadingLabel = rootView.findViewById(R.id.loadingTv);

        ImageButton calendarBtn = rootView.findViewById(R.id.datePickerIb);
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current text so the presenter can choose the picker's starting date;
                // the picker is opened through showDatePicker.
                presenter.openDatePicker(dobInput.getText().toString());
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields hidden by setFieldValue were emptied, so they are submitted as empty
                // strings; docNo2Input is not sent.
                presenter.submit(
                        nameInput.getText().toString(),
                        fatherNameInput.getText().toString(),
                        motherNameInput.getText().toString(),
                        genderInput.getText().toString(),
                        dobInput.getText().toString(),
                        addressInput.getText().toString(),
                        docNo1Input.getText().toString()
                );
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // Requires the presenter to be injected before the view is created.
        toolbar.setTitle(presenter.getScreenTitle());
        return rootView;
    }

    /**
     * Appends rather than replaces, so filters from the layout, such as a length limit, stay in
     * force. For example, one existing filter gives a two-element array ending in AllCaps.
     * TextView also applies filters to setText, so values from the presenter are shown in upper
     * case too.
     */
    private static void applyAllCaps(final EditText input) {
        InputFilter[] oldFilters = input.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length+1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = new InputFilter.AllCaps();
        input.setFilters(newFilters);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public boolean onBackPressed() {
        presenter.onModuleBack();
        // Hands back handling to the presenter and returns true, reporting the press as handled.
        return true;
    }

    @Override
    public void showDocFields(final String name, final String fatherName, final String motherName,
                              final String gender, final String dob, final String address,
                              final String docNo1Label, final String docNo1, final String docNo2Label,
                              final String docNo2) {
        // A null value hides the field and its label, while a non-null value, even an empty one,
        // shows it.
        setFieldValue(name, detailsLabel, nameInput);
        setFieldValue(fatherName, fatherNameLabel, fatherNameInput);
        setFieldValue(motherName, motherNameLabel, motherNameInput);
        setFieldValue(gender, genderLabel, genderInput);
        setFieldValue(dob, dobLabel, dobInput);
        setFieldValue(address, addressLabel, addressInput);
        // Only the first row uses the presenter's label and number; the second row is always
        // hidden.
        setDocNoValues(docNo1Label, docNo1, this.docNo1Label, docNo1Input);
        setDocNoValues(null, null, this.docNo2Label, docNo2Input);
    }

    @Override
    public void showDatePicker(final int yy, final int mm, final int dd) {
        // yy, mm and dd set the initial selection; the month is zero-based as in DatePickerDialog,
        // so March is 2.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Forwards the raw year, zero-based month and day; the field changes only if the
                // presenter calls showDob.
                presenter.onDatePicked(year, month, day);
            }
        }, yy, mm, dd
        );
        datePickerDialog.show();
    }

    @Override
    public void showDob(final String dob) {
        dobInput.setText(dob);
    }

    @Override
    public void showNameError(final String errorMsg) {
        // Passing null clears the error marker.
        nameInput.setError(errorMsg);
    }

    @Override
    public void showGenderError(final String errorMsg) {
        genderInput.setError(errorMsg);
    }

    @Override
    public void showDocNumberError(final String errorMsg) {
        docNo1Input.setError(errorMsg);
    }

    @Override
    public void showDobError(String errorMsg) {
        dobInput.setError(errorMsg);
    }

    @Override
    public void setFieldsEnabled(final boolean editName, final boolean editFatherName,
                                       final boolean editMotherName, final boolean editGender, final boolean editDob,
                                       final boolean editRegAddress, final boolean editDocNo1, final boolean editDocNo2,
                                       final boolean docNo1Visible, final boolean docNo2Visible) {
        // Name and date of birth stay visible whatever their flags, because their current text is
        // passed as non-null; their flags only enable or disable the input. Other fields are
        // hidden when their edit flag is false.
        setFieldValue(nameInput.getText().toString(), detailsLabel, nameInput);
        nameInput.setEnabled(editName);
        // A false flag hides the field, and because setFieldValue empties it first, its text is
        // lost. For example, with editGender false, genderInput is hidden and holds "", which
        // submit then sends.
        setFieldValue(editFatherName ? fatherNameInput.getText().toString() : null, fatherNameLabel, fatherNameInput);
        setFieldValue(editMotherName ? motherNameInput.getText().toString() : null, motherNameLabel, motherNameInput);
        setFieldValue(editGender ? genderInput.getText().toString() : null, genderLabel, genderInput);
        setFieldValue(dobInput.getText().toString(), dobLabel, dobInput);
        dobInput.setEnabled(editDob);
        setFieldValue(editRegAddress ? addressInput.getText().toString() : null, addressLabel, addressInput);
        // Reuses the label's current text, so the first document row keeps whatever showDocFields
        // last set. The visibility flags for document numbers are not read.
        setDocNoValues(docNo1Label.getText().toString(), docNo1Input.getText().toString(), docNo1Label, docNo1Input);
        docNo1Input.setEnabled(editDocNo1);
        setDocNoValues(null, null, docNo2Label, docNo2Input);
    }

    private static void setFieldValue(final String value, final TextView label, final EditText input) {
        // Clears the text first, so a hidden field never keeps stale text.
        input.setText("");
        if(value == null) {
            label.setVisibility(View.GONE);
            input.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            input.setVisibility(View.VISIBLE);
            input.setText(value);
        }
    }

    private static void setDocNoValues(final String docNoLabel, final String docNo, final TextView label,
                                       final EditText input) {
        // Unlike setFieldValue, hiding leaves the input's text as it was, and a shown row also
        // gets its label text.
        if(docNoLabel == null) {
            label.setVisibility(View.GONE);
            input.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(docNoLabel);
            input.setVisibility(View.VISIBLE);
            input.setText(docNo);
        }
    }

    @Override
    public void showLoading(String labelTxt) {
        loadingLabel.setText(labelTxt);
        loadingParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingParentView.setVisibility(View.GONE);
    }

    @Override
    public void showError(final String errorMsg) {
        // Anchored to parentLayout and shown briefly, whereas showToast uses a long toast.
        Snackbar.make(parentLayout, errorMsg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Fragment-scoped Dagger component that takes SdkComponent as a dependency and installs
     * VerifyDetailsModule.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = VerifyDetailsModule.class)
    interface VerifyDetailsComponent extends FragmentComponent<VerifyDetailsFragment> {}

    @Module
    public abstract static class VerifyDetailsModule {
        /**
         * Binds the Presenter interface to FormPresenter for Dagger injection.
         */
        @Binds
        public abstract FormContract.Presenter bindPresenter(FormContract.FormPresenter presenter);
    }

}
