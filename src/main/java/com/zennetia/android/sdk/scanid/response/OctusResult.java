/*
 * Carries one scan result as 48 nullable String fields so it can travel between Android components
 * inside a Bundle or Intent. A result is built either with the all-arguments constructor or with
 * the no-argument constructor followed by setters, and it is read back through getters.
 * writeToParcel flattens it, and CREATOR rebuilds it by calling the Parcel constructor. Both walk
 * the fields in one fixed sequence, and that shared sequence is the only thing that maps each
 * value to its field. No field is parsed, checked or normalised here, so dates, statuses and
 * scores pass through exactly as the producer wrote them.
 */
package com.zennetia.android.sdk.scanid.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is mutable and unsynchronised, so an instance shared between threads needs outside
 * coordination. equals and hashCode are not overridden, so two results with identical field values
 * still compare unequal.
 */
public class OctusResult implements Parcelable {

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR. Renaming or removing it still compiles, but reading the object from a Parcel or
     * Bundle then fails at runtime.
     */
    public static final Parcelable.Creator<OctusResult> CREATOR = new Parcelable.Creator<OctusResult>() {
        @Override
        public OctusResult createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which consumes exactly 48 strings
            // starting at the parcel's current read position.
            return new OctusResult(source);
        }

        @Override
        public OctusResult[] newArray(int size) {
            // Returns an array of the requested length with every slot null; it is used when a
            // whole array of results is read back.
            return new OctusResult[size];
        }
    };

    /**
     * Every field is a String and starts as null, and nothing enforces a format, so the consumer
     * must parse values that look numeric, such as dates or scores. The declaration order matches
     * the order used by the Parcel constructor, writeToParcel, the all-arguments constructor's
     * parameters and toString, which makes it easy to check all four side by side.
     */
    private String code;
    private String code1;
    private String code2;
    private String documentType;
    private String documentNumber1;
    private String documentNumber2;
    private String name1;
    private String name2;
    private String parent1;
    private String parent2;
    private String spouse;
    private String gender;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String city;
    private String state;
    private String country;
    private String postCode;
    private String mobileNumber;
    private String dateOfBirth;
    private String yearOfBirth;
    private String issueDate;
    private String expiryDate;
    private String issuingCountry;
    /**
     * Image values are held as strings too, so whatever encoding the producer used crosses the
     * parcel unchanged. Large strings here enlarge every parcel that carries this object, and
     * Binder transactions have a size limit.
     */
    private String face;
    private String photo1;
    private String photo2;
    private String bankAccountNumber;
    private String bankIfsCode;
    private String GSTN;
    private String specialCode1;
    private String specialCode2;
    /**
     * ScanResultReceiver reports a failed scan with a separate ERROR_CODE string, not through this
     * object, so this field is set and read independently of that failure path.
     */
    private String errorCode;
    private String licenceType;
    private String issuingAuthority;
    private String frontIdScanStatus;
    private String backIdScanStatus;
    private String aadhaarNumberValidation;
    private String aadhaarMaskStatus;
    /**
     * Both confidence values are strings, and this class checks no numeric range for them.
     */
    private String confidenceIndexF;
    private String confidenceIndexB;
    private String signatureValidation;
    private String mobileHash;
    private String emailHash;
    private String frameLog;
    private String mrzChecksumValidityStatus;

    /**
     * Leaves all 48 fields null. Callers fill only the fields they need through setters, and any
     * field left unset still parcels and prints as null.
     */
    public OctusResult() {
    }

    /**
     * Reads in the exact sequence that writeToParcel writes. Parcel strings carry no field names,
     * so reading one field out of place shifts every later value into the wrong field without
     * raising an error. Adding a field means adding a read here and a write in writeToParcel at
     * the same position. Because the constructor is protected, a subclass can call it, but it must
     * then read its own extra data after these 48 strings.
     */
    protected OctusResult(Parcel in) {
        // This is the first of 48 reads. A null written by writeString comes back as null from
        // readString, so absent values survive the round trip.
        this.code = in.readString();
        this.code1 = in.readString();
        this.code2 = in.readString();
        this.documentType = in.readString();
        this.documentNumber1 = in.readString();
        this.documentNumber2 = in.readString();
        this.name1 = in.readString();
        this.name2 = in.readString();
        this.parent1 = in.readString();
        this.parent2 = in.readString();
        this.spouse = in.readString();
        this.gender = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.address3 = in.readString();
        this.address4 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.postCode = in.readString();
        this.mobileNumber = in.readString();
        this.dateOfBirth = in.readString();
        this.yearOfBirth = in.readString();
        this.issueDate = in.readString();
        this.expiryDate = in.readString();
        this.issuingCountry = in.readString();
        this.face = in.readString();
        this.photo1 = in.readString();
        this.photo2 = in.readString();
        this.bankAccountNumber = in.readString();
        this.bankIfsCode = in.readString();
        this.GSTN = in.readString();
        this.specialCode1 = in.readString();
        this.specialCode2 = in.readString();
        this.errorCode = in.readString();
        this.licenceType = in.readString();
        this.issuingAuthority = in.readString();
        this.frontIdScanStatus = in.readString();
        this.backIdScanStatus = in.readString();
        this.aadhaarNumberValidation = in.readString();
        this.aadhaarMaskStatus = in.readString();
        this.confidenceIndexF = in.readString();
        this.confidenceIndexB = in.readString();
        this.signatureValidation = in.readString();
        this.mobileHash = in.readString();
        this.emailHash = in.readString();
        this.frameLog = in.readString();
        // After this last read, the parcel position sits just past this object's data, where any
        // following item written by the caller begins.
        this.mrzChecksumValidityStatus = in.readString();
    }

    /**
     * constructor declaration for OCTUS Result
     */
    public OctusResult(String code, String code1, String code2, String documentType,
                       String documentNumber1, String documentNumber2,
                       String name1, String name2, String parent1,
                       String parent2, String spouse, String gender,
                       String address1, String address2, String address3,
                       String address4, String city, String state, String country,
                       String postCode, String mobileNumber, String dateOfBirth,
                       String yearOfBirth, String issueDate, String expiryDate,
                       String issuingCountry, String face, String photo1,
                       String photo2, String bankAccountNumber, String bankIfsCode,
                       String GSTN, String specialCode1, String specialCode2,
                       String errorCode, String licenceType, String issuingAuthority,
                       String frontIdScanStatus, String backIdScanStatus, String aadhaarNumberValidation,
                       String aadhaarMaskStatus, String confidenceIndexF, String confidenceIndexB,
                       String signatureValidation, String mobileHash, String emailHash,
                       String frameLog, String mrzChecksumValidityStatus) {

        // All 48 parameters are positional Strings, so a call that passes two of them in swapped
        // order still compiles and stores each value in the other's field. For example, swapping
        // bankAccountNumber and bankIfsCode makes getBankAccountNumber return the value meant for
        // bankIfsCode.
        this.code = code;
        this.code1 = code1;
        this.code2 = code2;
        this.documentType = documentType;
        this.documentNumber1 = documentNumber1;
        this.documentNumber2 = documentNumber2;
        this.name1 = name1;
        this.name2 = name2;
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.spouse = spouse;
        this.gender = gender;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postCode = postCode;
        this.mobileNumber = mobileNumber;
        this.dateOfBirth = dateOfBirth;
        this.yearOfBirth = yearOfBirth;
        this.issueDate = issueDate;
        this.expiryDate = expiryDate;
        this.issuingCountry = issuingCountry;
        this.face = face;
        this.photo1 = photo1;
        this.photo2 = photo2;
        // These two assignments run in a different order from the parameter list. That is
        // harmless, because each assignment targets its field by name; only the parameter
        // positions matter to callers.
        this.bankIfsCode = bankIfsCode;
        this.bankAccountNumber = bankAccountNumber;
        this.GSTN = GSTN;
        this.specialCode1 = specialCode1;
        this.specialCode2 = specialCode2;
        this.errorCode = errorCode;
        this.licenceType = licenceType;
        this.issuingAuthority = issuingAuthority;
        this.frontIdScanStatus = frontIdScanStatus;
        this.backIdScanStatus = backIdScanStatus;
        this.aadhaarNumberValidation = aadhaarNumberValidation;
        this.aadhaarMaskStatus = aadhaarMaskStatus;
        this.confidenceIndexF = confidenceIndexF;
        this.confidenceIndexB = confidenceIndexB;
        this.signatureValidation = signatureValidation;
        this.mobileHash = mobileHash;
        this.emailHash = emailHash;
        this.frameLog = frameLog;
        this.mrzChecksumValidityStatus = mrzChecksumValidityStatus;
    }

    //getter methods
    public String getAadhaarMaskStatus() {
        // Getters and setters are arranged alphabetically, not in declaration or parcel order, so
        // when adding a field, check its coverage against the field list or writeToParcel. Each
        // getter returns the stored reference, which is null if the field was never set.
        return aadhaarMaskStatus;
    }

    public String getAadhaarNumberValidation() {
        return aadhaarNumberValidation;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getBackIdScanStatus() {
        return backIdScanStatus;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankIfsCode() {
        return bankIfsCode;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public String getConfidenceIndexB() {
        return confidenceIndexB;
    }

    public String getConfidenceIndexF() {
        return confidenceIndexF;
    }

    public String getCountry() {
        return country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDocumentNumber1() {
        return documentNumber1;
    }

    public String getDocumentNumber2() {
        return documentNumber2;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getEmailHash() {
        return emailHash;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFace() {
        return face;
    }

    public String getFrameLog() {
        return frameLog;
    }

    public String getFrontIdScanStatus() {
        return frontIdScanStatus;
    }

    public String getGSTN() {
        return GSTN;
    }

    public String getGender() {
        return gender;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getIssuingCountry() {
        return issuingCountry;
    }

    public String getLicenceType() {
        return licenceType;
    }

    public String getMobileHash() {
        return mobileHash;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMrzChecksumValidityStatus() {
        return mrzChecksumValidityStatus;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getParent1() {
        return parent1;
    }

    public String getParent2() {
        return parent2;
    }

    public String getPhoto1() {
        return photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getSignatureValidation() {
        return signatureValidation;
    }

    public String getSpecialCode1() {
        return specialCode1;
    }

    public String getSpecialCode2() {
        return specialCode2;
    }

    public String getSpouse() {
        return spouse;
    }

    public String getState() {
        return state;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    //setter methods
    public void setAadhaarMaskStatus(String aadhaarMaskStatus) {
        // Each setter overwrites one field with no validation. Null is accepted and is what
        // writeToParcel will then write. A change made after the object was parcelled does not
        // reach copies already rebuilt from that parcel, because each rebuilt copy is a separate
        // object.
        this.aadhaarMaskStatus = aadhaarMaskStatus;
    }

    public void setAadhaarNumberValidation(String aadhaarNumberValidation) {
        this.aadhaarNumberValidation = aadhaarNumberValidation;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public void setBackIdScanStatus(String backIdScanStatus) {
        this.backIdScanStatus = backIdScanStatus;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankIfsCode(String bankIfsCode) {
        this.bankIfsCode = bankIfsCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public void setConfidenceIndexB(String confidenceIndexB) {
        this.confidenceIndexB = confidenceIndexB;
    }

    public void setConfidenceIndexF(String confidenceIndexF) {
        this.confidenceIndexF = confidenceIndexF;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDocumentNumber1(String documentNumber1) {
        this.documentNumber1 = documentNumber1;
    }

    public void setDocumentNumber2(String documentNumber2) {
        this.documentNumber2 = documentNumber2;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setEmailHash(String emailHash) {
        this.emailHash = emailHash;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setFrameLog(String frameLog) {
        this.frameLog = frameLog;
    }

    public void setFrontIdScanStatus(String frontIdScanStatus) {
        this.frontIdScanStatus = frontIdScanStatus;
    }

    public void setGSTN(String GSTN) {
        this.GSTN = GSTN;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public void setIssuingCountry(String issuingCountry) {
        this.issuingCountry = issuingCountry;
    }

    public void setLicenceType(String licenceType) {
        this.licenceType = licenceType;
    }

    public void setMobileHash(String mobileHash) {
        this.mobileHash = mobileHash;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMrzChecksumValidityStatus(String mrzChecksumValidityStatus) {
        this.mrzChecksumValidityStatus = mrzChecksumValidityStatus;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setParent1(String parent1) {
        this.parent1 = parent1;
    }

    public void setParent2(String parent2) {
        this.parent2 = parent2;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setSignatureValidation(String signatureValidation) {
        this.signatureValidation = signatureValidation;
    }

    public void setSpecialCode1(String specialCode1) {
        this.specialCode1 = specialCode1;
    }

    public void setSpecialCode2(String specialCode2) {
        this.specialCode2 = specialCode2;
    }

    public void setSpouse(String spouse) {
        this.spouse = spouse;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }


    /**
     * toString method to print/return readable content
     */
    @Override
    public String toString() {
        // Builds a single brace-wrapped line with every field written as name='value'. String
        // concatenation turns a null field into the text null inside the quotes, so code='null'
        // looks the same as a field that really holds the word null. Every field, including the
        // image strings, appears in full, so the output grows with the face and photo values.
        return "{" +
                "code='" + code + '\'' +
                ", code1='" + code1 + '\'' +
                ", code2='" + code2 + '\'' +
                ", documentType='" + documentType + '\'' +
                ", documentNumber1='" + documentNumber1 + '\'' +
                ", documentNumber2='" + documentNumber2 + '\'' +
                ", name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", parent1='" + parent1 + '\'' +
                ", parent2='" + parent2 + '\'' +
                ", spouse='" + spouse + '\'' +
                ", gender='" + gender + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", address3='" + address3 + '\'' +
                ", address4='" + address4 + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", postCode='" + postCode + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", yearOfBirth='" + yearOfBirth + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", issuingCountry='" + issuingCountry + '\'' +
                ", face='" + face + '\'' +
                ", photo1='" + photo1 + '\'' +
                ", photo2='" + photo2 + '\'' +
                ", bankAccountNumber='" + bankAccountNumber + '\'' +
                ", bankIfsCode='" + bankIfsCode + '\'' +
                ", GSTN='" + GSTN + '\'' +
                ", specialCode1='" + specialCode1 + '\'' +
                ", specialCode2='" + specialCode2 + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", licenceType='" + licenceType + '\'' +
                ", issuingAuthority='" + issuingAuthority + '\'' +
                ", frontIdScanStatus='" + frontIdScanStatus + '\'' +
                ", backIdScanStatus='" + backIdScanStatus + '\'' +
                ", aadhaarNumberValidation='" + aadhaarNumberValidation + '\'' +
                ", aadhaarMaskStatus='" + aadhaarMaskStatus + '\'' +
                ", confidenceIndexF='" + confidenceIndexF + '\'' +
                ", confidenceIndexB='" + confidenceIndexB + '\'' +
                ", signatureValidation='" + signatureValidation + '\'' +
                ", mobileHash='" + mobileHash + '\'' +
                ", emailHash='" + emailHash + '\'' +
                ", frameLog='" + frameLog + '\'' +
                ", mrzChecksumValidityStatus='" + mrzChecksumValidityStatus + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the flattened data contains no file descriptors; every field is
        // a plain string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order, and the Parcel constructor mirrors that order one to one.
        // The flags argument is not consulted.
        dest.writeString(this.code);
        dest.writeString(this.code1);
        dest.writeString(this.code2);
        dest.writeString(this.documentType);
        dest.writeString(this.documentNumber1);
        dest.writeString(this.documentNumber2);
        dest.writeString(this.name1);
        dest.writeString(this.name2);
        dest.writeString(this.parent1);
        dest.writeString(this.parent2);
        dest.writeString(this.spouse);
        dest.writeString(this.gender);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.address3);
        dest.writeString(this.address4);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.postCode);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.yearOfBirth);
        dest.writeString(this.issueDate);
        dest.writeString(this.expiryDate);
        dest.writeString(this.issuingCountry);
        dest.writeString(this.face);
        dest.writeString(this.photo1);
        dest.writeString(this.photo2);
        dest.writeString(this.bankAccountNumber);
        dest.writeString(this.bankIfsCode);
        dest.writeString(this.GSTN);
        dest.writeString(this.specialCode1);
        dest.writeString(this.specialCode2);
        dest.writeString(this.errorCode);
        dest.writeString(this.licenceType);
        dest.writeString(this.issuingAuthority);
        dest.writeString(this.frontIdScanStatus);
        dest.writeString(this.backIdScanStatus);
        dest.writeString(this.aadhaarNumberValidation);
        dest.writeString(this.aadhaarMaskStatus);
        dest.writeString(this.confidenceIndexF);
        dest.writeString(this.confidenceIndexB);
        dest.writeString(this.signatureValidation);
        dest.writeString(this.mobileHash);
        dest.writeString(this.emailHash);
        dest.writeString(this.frameLog);
        // This last write must stay paired with the last read in the Parcel constructor. A write
        // added here without a matching read leaves unread data, which the next item read from the
        // same parcel would wrongly consume.
        dest.writeString(this.mrzChecksumValidityStatus);
    }
}
