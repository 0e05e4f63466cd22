/*
 * Shows a member's AEPS wallet balances and bank details, and lets the member edit and resubmit
 * those details. Setup inflates the layout, binds the views, fills the bank spinner from a string
 * array and reads the member code and id from shared preferences, then fetches balances. A
 * successful balance reply leads to a bank-details fetch, and a successful update leads to another
 * one. Each request runs on its own thread behind a progress dialog the user cannot dismiss;
 * results are written to views on the UI thread and cached in the same preferences file. The
 * update button's label holds the current mode, view or edit.
 */
package com.AlleRo.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.AlleRo.R;
import com.AlleRo.Utills.ApiConstants;
import com.AlleRo.Utills.GetResponce;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; setBodyUI registers only the update button, and onClick
 * checks for that button by identity.
 */
public class AepsHome extends Fragment implements View.OnClickListener {

    private View parentView;
    Context mContext;
    /**
     * The spinner shows this array. The same array turns a spinner position into the name sent on
     * update and turns a fetched name back into a position, so both depend on the adapter keeping
     * the array's order.
     */
    private String[] ListBanks;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by the balance and bank-detail callbacks; each commit() writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    private TextView aepsWalletBalance,UsableWalletBalance,FundRequestWalletBalance;
    private LinearLayout ll_bankDetails,ll_bankDetailsEditable;
    private Button UpdateBankDetails;
    private TextView bankName,ifscCode,accountNumber,AccountHolderName,branchName;
    private EditText branchName_editable,ifscCode_editable,accountNumber_editable,accountHolderName_editable;
    private Spinner spinner_bankName;
    /**
     * Copies of the edit form. onClick fills them right before calling updateBankDetail, which
     * reads them into the request.
     */
    private String selected_bankName,selected_bankIfsc,selected_bankAccount,selected_branchName,selected_custmorname;

    private WifiManager wm;
    /**
     * Read once per setBodyUI call and reused by all three requests; mcode and memberid fall back
     * to an empty string when the preference is absent.
     */
    private String devip, mcode, memberid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_aeps_home, container, false);
        // Must be set before setBodyUI, which uses it for the adapter, the WifiManager lookup and
        // the requests.
        mContext =getActivity();
        setBodyUI();
        return parentView;
    }

    private void setBodyUI(){
        aepsWalletBalance = parentView.findViewById(R.id.aepsWalletBalance);
        UsableWalletBalance = parentView.findViewById(R.id.UsableWalletBalance);
        FundRequestWalletBalance = parentView.findViewById(R.id.FundRequestWalletBalance);
        bankName = parentView.findViewById(R.id.bankName);
        branchName = parentView.findViewById(R.id.branchName);
        ifscCode = parentView.findViewById(R.id.ifscCode);
        accountNumber = parentView.findViewById(R.id.accountNumber);
        AccountHolderName = parentView.findViewById(R.id.AccountHolderName);
        ll_bankDetails = parentView.findViewById(R.id.ll_bankDetails);
        spinner_bankName = parentView.findViewById(R.id.spinner_bankName);
        branchName_editable = parentView.findViewById(R.id.branchName_editable);
        ifscCode_editable = parentView.findViewById(R.id.ifscCode_editable);
        accountNumber_editable = parentView.findViewById(R.id.accountNumber_editable);
        accountHolderName_editable = parentView.findViewById(R.id.accountHolderName_editable);
        ll_bankDetailsEditable = parentView.findViewById(R.id.ll_bankDetailsEditable);
        UpdateBankDetails = parentView.findViewById(R.id.UpdateBankDetails);
        UpdateBankDetails.setOnClickListener(this);

        ListBanks = getResources().getStringArray(R.array.bank_name);
        // The same row layout is used for the closed spinner and for its dropdown rows.
        ArrayAdapter<String> adapterBank = new ArrayAdapter<String>(mContext,R.layout.spinner_textview,ListBanks);
        adapterBank.setDropDownViewResource(R.layout.spinner_textview);
        spinner_bankName.setAdapter(adapterBank);

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("MyCode","");
        memberid = sharedPreferences.getString("Memberid","");

        // Starts the load chain. Bank details are fetched only from inside the balance callback,
        // so they load only after a balance reply parses.
        aepsData();

    }

    private void aepsData() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        // Not cancelable, so the user cannot dismiss it while the request runs; only the
        // pd.cancel() calls below close it.
        pd.setCancelable(false);

        // key and data are parallel lists. Entry i of key names entry i of data, so both must be
        // appended in the same order. The first pair carries the base URL and the second the
        // operation name, which the reply then uses as the key of its result array.
        ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("aepsbal");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");

        Log.d("params aeps balance",ApiConstants.BaseUrl+"..."+"aepsbal"+"..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid);

        Thread objThread = new Thread() {
            public void run() {
                // The worker thread waits on execute().get() until the reply string arrives, so
                // the wait stays off the UI thread.
                GetResponce request = new GetResponce(mContext, key, data);
                try {
                    String response = request.execute().get();
                    Log.d("response", response);

                    JSONObject jsonObject = new JSONObject(response);

                    // Closes the dialog once the reply parses as JSON. The finally block cancels
                    // it again, so it also closes when the request fails or parsing throws.
                    pd.cancel();

                    // Expects an array under the operation name with at least one object. A
                    // missing key or an empty array throws and lands in the catch blocks, which
                    // tell the user the reply could not be read.
                    JSONObject jsonObject1 = jsonObject.getJSONArray("aepsbal").getJSONObject(0);
                    final String usebal = jsonObject1.getString("usebal");
                    final String walletbal = jsonObject1.getString("walletbal");
                    final String fzbal = jsonObject1.getString("fzbal");


                    // Views and the editor are touched only inside this runnable on the UI thread;
                    // the values it uses were extracted on the worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            aepsWalletBalance.setText(walletbal);
                            UsableWalletBalance.setText(usebal);
                            FundRequestWalletBalance.setText(fzbal);

                            // Caches only the usable balance under "useablebalance" for readers of
                            // the same preferences file; the wallet and fund-request figures are
                            // shown but not stored.
                            editor.putString("useablebalance",usebal);
                            editor.commit();

                            // Runs on the UI thread, so getBankDetail creates its dialog there and
                            // then starts its own worker thread.
                            getBankDetail();

                        }
                    });

                } catch (InterruptedException e) {
                    // Interrupted and failed requests are only logged; the user sees the dialog
                    // close with no message.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posting through the root view moves the toast onto the UI thread, because
                    // this catch block runs on the worker thread.
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.reply_unreadable, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Any other failure, for example a runtime error from the request or the
                    // callbacks, is also only logged.
                    e.printStackTrace();
                }finally {
                    pd.cancel();
                }


            }
        };
        objThread.start();

    }

    /**
     * Fetches the saved bank account with the same six parameters as the balance call. It is
     * called after the balance load and after a successful update.
     */
    private void getBankDetail(){

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("getbankdtl");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");

        Log.d("params get bank detail",ApiConstants.BaseUrl+"...."+"getbankdtl"+"..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid);

        Thread objThread = new Thread() {
            public void run() {
                GetResponce request = new GetResponce(mContext, key, data);
                try {
                    String response = request.execute().get();
                    Log.d("response", response);

                    JSONObject jsonObject = new JSONObject(response);

                    pd.cancel();

                    // A missing "getbankdtl" array, an empty array or any missing field throws
                    // JSONException, so no field is updated unless all five are present.
                    JSONObject jsonObject1 = jsonObject.getJSONArray("getbankdtl").getJSONObject(0);
                    final String bankname = jsonObject1.getString("bankname");
                    final String bankifsc = jsonObject1.getString("bankifsc");
                    final String bankac = jsonObject1.getString("bankac");
                    final String branchname = jsonObject1.getString("branchname");
                    final String custmername = jsonObject1.getString("custmername");


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each value goes into both the read-only view and its editable twin,
                            // so the edit form opens already filled with the current details.
                            bankName.setText(bankname);
                            ifscCode.setText(bankifsc);
                            ifscCode_editable.setText(bankifsc);
                            accountNumber.setText(bankac);
                            accountNumber_editable.setText(bankac);
                            AccountHolderName.setText(custmername);
                            accountHolderName_editable.setText(custmername);
                            branchName.setText(branchname);
                            branchName_editable.setText(branchname);

                            // The name matches a spinner entry case-insensitively. If the server
                            // returns "state bank" and the array holds "State Bank" at index 3,
                            // the spinner moves to 3. With no match the selection stays where it
                            // was, and if several entries match, the last one wins.
                            for (int i = 0; i < ListBanks.length; i++){
                                if (ListBanks[i].equalsIgnoreCase(bankname))
                                    spinner_bankName.setSelection(i);
                            }

                            // Caches three of the five fields; branch name and holder name are
                            // shown but not stored.
                            editor.putString("bankName",bankname);
                            editor.putString("bankifsc",bankifsc);
                            editor.putString("bankac",bankac);
                            editor.commit();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.reply_unreadable, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    pd.cancel();
                }


            }
        };
        objThread.start();

    }


    /**
     * Sends the edited details. onClick must fill the selected_* fields first, because they are
     * read here when the data list is built.
     */
    private void updateBankDetail(){

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add("ubankdtl");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        // Five more key/data pairs follow the common six, added in the same order on both lists.
        data.add(selected_bankName);
        data.add(selected_bankIfsc);
        data.add(selected_bankAccount);
        data.add(selected_branchName);
        data.add(selected_custmorname);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("bankname");
        key.add("bankifsc");
        key.add("bankac");
        key.add("branchname");
        key.add("custmername");

        // The log line covers only the common parameters, not the bank fields.
        Log.d("params update bank detail",ApiConstants.BaseUrl+"...."+"ubankdtl"+"..."+mcode+"..."+ApiConstants.deviceid+"..."+devip+"..."+memberid);

        Thread objThread = new Thread() {
            public void run() {
                GetResponce request = new GetResponce(mContext, key, data);
                try {
                    String response = request.execute().get();
                    Log.d("response", response);

                    JSONObject jsonObject = new JSONObject(response);

                    pd.cancel();

                    // Only the first object in the "ubankdtl" array is read; its RESPONSE and
                    // RESP_MSG decide what follows.
                    JSONObject jsonObject1 = jsonObject.getJSONArray("ubankdtl").getJSONObject(0);
                    final String RESPONSE = jsonObject1.getString("RESPONSE");
                    final String RESP_MSG = jsonObject1.getString("RESP_MSG");

                    // Only "SUCCESS", in any case, switches back to view mode and reloads the
                    // details. Any other RESPONSE leaves the edit form open and toasts the
                    // server's message.
                    if (RESPONSE.equalsIgnoreCase("SUCCESS")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getActivity(),RESP_MSG, Toast.LENGTH_SHORT).show();
                                // Resets the label to the exact text onClick checks for, so the
                                // next tap opens the edit form again.
                                UpdateBankDetails.setText("Update Bank Details");
                                ll_bankDetails.setVisibility(View.VISIBLE);
                                ll_bankDetailsEditable.setVisibility(View.GONE);

                                // Refetches from the server so the read-only views and the cached
                                // preferences show the stored values rather than the submitted
                                // ones.
                                getBankDetail();

                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),RESP_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.reply_unreadable, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    pd.cancel();
                }


            }
        };
        objThread.start();

    }


    @Override
    public void onClick(View v) {

        // The first tap switches to edit mode. A later tap while the label reads anything else
        // validates and submits.
        if (v == UpdateBankDetails){
            // The mode comes from the label text, compared case-insensitively; changing either
            // string here or at the reset on success breaks the toggle.
            if (UpdateBankDetails.getText().toString().equalsIgnoreCase("Update Bank Details")){
                UpdateBankDetails.setText("Submit");
                ll_bankDetails.setVisibility(View.GONE);
                ll_bankDetailsEditable.setVisibility(View.VISIBLE);
            }else {
                // Position 0 counts as no selection, so the first entry of the bank_name array can
                // never be submitted. Picking index 2 passes this check.
                if (spinner_bankName.getSelectedItemPosition() == 0){
                    Toast.makeText(getActivity(),"please select bank name", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(ifscCode_editable.getText().toString())){
                    Toast.makeText(getActivity(),"please fill IFSC Code", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(accountNumber_editable.getText().toString())){
                    Toast.makeText(getActivity(),"please fill Account Number", Toast.LENGTH_SHORT).show();
                }else {

                    // Possible because the spinner's adapter was built from this same array, so
                    // the position indexes it directly.
                    selected_bankName = ListBanks[spinner_bankName.getSelectedItemPosition()];
                    selected_bankIfsc = ifscCode_editable.getText().toString();
                    selected_bankAccount = accountNumber_editable.getText().toString();
                    selected_branchName = branchName_editable.getText().toString();
                    selected_custmorname = accountHolderName_editable.getText().toString();

                    // Runs only after all three checks pass; each failed check shows its own toast
                    // and sends nothing.
                    updateBankDetail();
                }
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // parentView is null until onCreateView runs, so an early hint is ignored. Later, each
        // time the fragment becomes visible, the whole setup runs again: views are rebound,
        // preferences reread and the balance and bank-detail requests sent anew.
        if (isVisibleToUser && parentView != null) {
            setBodyUI();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
