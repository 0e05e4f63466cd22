/*
 * Leads the user through a Form 16 in five steps: employer block, employee block, PAN, assessment
 * year and amount paid. Each step is accepted only after the one before it, and progress is held
 * in boolean flags on the session, which persist across frames. The next step's instruction is
 * shown with a step index from 0 to 5. Values go into fields of the shared result, and once all
 * five are filled the document type is set and the result is reported.
 */
package com.zennetia.android.sdk.scanid.parser.document;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormSixteenParser {
    private TempDataPoint state;
    private IdDocumentDetector session;
    private OctusResult result;
    private ScanStepCallback callback;

    public FormSixteenParser(IdDocumentDetector session, OctusResult result, ScanStepCallback callback) {
        this.session = session;
        this.callback = callback;
        this.result = result;
    }

    public final void parse(String frame, TempDataPoint state) {
        this.state = state;

        // The step 1 instruction is shown again on every frame until the employer block is
        // captured.
        if(!session.qrFound){

            session.showInstruction("Step 1 : Focus on Name and address of the Employer",0);

        }
        if(frame.contains("Name and address of the Employer")&&!session.qrFound){
            int n1Startindex = frame.lastIndexOf("Name and address of the Employer");
            // The block runs to the last ".com" in the frame, and that suffix is included. With
            // the label at 10 and ".com" at 80, the text taken is from 43 up to 84, since the
            // label is 32 characters long.
            int n1Endindex = frame.lastIndexOf(".com");
            if(n1Startindex>0&&n1Endindex>0){
                // skip the label and the character following it
                String employerName = frame.substring(n1Startindex+("Name and address of the Employer".length()+1),n1Endindex+".com".length()).trim();
                result.setName1(employerName);
                session.qrFound = true;
                session.showInstruction("Step 2 : Focus on Name and address of the Employee",1);
            }
        }
        if(frame.contains("Name and address of the Employee")&&!session.faceFound&&session.qrFound){
            int n2Startindex = frame.lastIndexOf("Name and address of the Employee");
            // The first six-digit run after the label ends the employee block (its last occurrence
            // in the frame is taken), so the employer's postcode above the label is passed over.
            Pattern panPattern= Pattern.compile("\\d{6}");
            Matcher panmatcher = panPattern.matcher(frame);
            // Searching from the label's position means only digits at or after the employee label
            // can end the block.
            if(panmatcher.find(n2Startindex)){
                int n2Endindex = frame.lastIndexOf(panmatcher.group());
                if(n2Startindex>0&&n2Endindex>0) {
                    // skip the label and the character following it
                    String employerName1 = frame.substring(n2Startindex + ("Name and address of the Employee".length() + 1), n2Endindex + 6).trim();
                    result.setName2(employerName1);
                    session.faceFound = true;
                    if (session.qrFound) {
                        session.showInstruction("Step 3 : Focus on PAN of the Employee",2);
                    }
                }
            }
        }

        // The PAN shape is five letters, four digits and a letter. The first such match anywhere
        // in the frame is used, but only when the frame also holds the "PAN of the Employee"
        // label.
        Pattern pattern = Pattern.compile("[a-zA-Z]{5}\\d{4}[a-zA-Z]");
        Matcher matcher = pattern.matcher(frame);
        if(matcher.find()&&frame.contains("PAN of the Employee")&&!session.stableFound&&session.faceFound) {
            String PanNum = matcher.group().trim();
            result.setDocumentNumber1(PanNum);
            session.stableFound = true;
            if (session.qrFound&&session.faceFound) {
                session.showInstruction("Step 4 : Focus on Assessment Year",3);
            }
        }
        // The assessment year takes a form such as "2021-22", and it is stored in the result's
        // date-of-birth field.
        Pattern acntPattern = Pattern.compile("\\d{4}(-)\\d{2}");
        Matcher acntMatcher = acntPattern.matcher(frame);
        if(acntMatcher.find()&&frame.contains("Assessment Year")&&!session.rotated&&session.stableFound){

            String assmntYear = acntMatcher.group().trim();
            result.setDateOfBirth(assmntYear);
            session.rotated = true;
            if (session.qrFound&&session.faceFound&&session.stableFound) {
                session.showInstruction("Step 5 : Focus on Amount Paid/Credited",4);
            }
        }
        // An amount is digits, a dot and digits, such as "48500.00". It is stored in the
        // expiry-date field and is read only after the assessment year step.
        Pattern amntPattern = Pattern.compile("\\d+\\.\\d+");
        Matcher amntMatcher = amntPattern.matcher(frame);
        // the last amount found in the frame wins
        while(amntMatcher.find()&&frame.contains("Amount paid/credited")&&session.rotated){
            String amntPaid = amntMatcher.group().trim();
            result.setExpiryDate(amntPaid);
            result.setCode("ID_FRM");
            session.amountFound = true;
        }
        // "You're Done" is shown on every frame once all five flags are set.
        if (session.qrFound&&session.faceFound&&session.stableFound&&session.rotated&&session.amountFound) {
            session.showInstruction("You're Done",5);
        }
        String empName = result.getName1();
        String empName2 = result.getName2();
        String panNumber = result.getDocumentNumber1();
        String Year = result.getDateOfBirth();
        String amnt = result.getExpiryDate();

        // The check runs on every call, so once all fields are filled the callback fires again for
        // each later frame.
        if(empName.length()>0&&empName2.length()>0&&panNumber.length()>5&&Year.length()>0&&amnt.length()>0){
            result.setDocumentType(Document.FRM16.toString());
            callback.onResult(result);
            result.getName1();
            result.getName2();
            result.getDocumentNumber1();
            result.getDateOfBirth();
            result.getExpiryDate();
        }




    }
}
