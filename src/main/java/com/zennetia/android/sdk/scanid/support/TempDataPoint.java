/*
 * Carries one set of fields read from a scanned identity or bank document, all held as strings.
 * The public fields can be set directly after the empty constructor. The private address, place,
 * issue, issuing-country and parent fields are written only by the long constructor and read only
 * by toString. The fields that start as empty strings are touched by neither the long constructor
 * nor toString.
 */
package com.zennetia.android.sdk.scanid.support;

public final class TempDataPoint {

    public String name1;
    public String name2;
    public String dateOfBirth;
    public String gender;
    public String address1;
    /**
     * No getters or setters exist here, so once the long constructor sets these values they can be
     * seen only through toString.
     */
    private String address2;
    private String address3;
    private String address4;
    private String city;
    private String state;
    private String country;
    private String postCode;

    public String expiryDate;
    private String issuingCountry;
    private String issueDate;

    private String parent1;
    private String parent2;


    public String value1;
    public String value2;
    // Earlier reads a parser compares the next frame with; start empty, as results copy them.
    public String value3 = "";
    public String value4 = "";
    public String documentNumber = "";
    public String licenceType = "";
    public String firstName = "";
    public String lastName = "";
    public String address = "";

    /**
     * These two are separate from documentNumber and, unlike it, start null rather than empty.
     */
    public String documentNumber1;
    public String documentNumber2;

    public String bankIfsc;
    public String bankAccntNo;


    /**
     * Leaves the constructor's fields null; callers fill the public fields directly.
     */
    public TempDataPoint() {
    }

    /**
     * Argument order differs from field order: the two document numbers come first and dob fills
     * dateOfBirth. Because every parameter is a String, a positional mix-up still compiles.
     * Arguments are stored as given, null included, and the empty-string fields keep their
     * defaults.
     */
    public TempDataPoint(String documentNumber1, String documentNumber2, String name1, String name2, String parent1,
                         String parent2, String gender, String address1, String address2, String address3,
                         String address4, String city, String state, String country,
                         String postCode, String dob, String issueDate, String expiryDate, String issuingCountry,
                         String bankAccntNo, String bankIfsc, String value1, String value2) {
        this.name1 = name1;
        this.name2 = name2;
        this.dateOfBirth = dob;
        this.gender = gender;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postCode = postCode;
        this.expiryDate = expiryDate;
        this.issueDate=issueDate;
        this.issuingCountry = issuingCountry;
        this.value1 = value1;
        this.value2 = value2;
        this.documentNumber1 = documentNumber1;
        this.documentNumber2 = documentNumber2;
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.bankAccntNo = bankAccntNo;
        this.bankIfsc = bankIfsc;
    }


    @Override
    public final String toString() {
        // Builds the text by plain concatenation, so null fields print as the word null; value3,
        // value4, documentNumber, licenceType, firstName, lastName and address are left out.
        return "TempDataPoint{" +
                "documentNumber1='" + documentNumber1 + '\'' +
                ", documentNumber2='" + documentNumber2 + '\'' +
                ", name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", parent1='" + parent1 + '\'' +
                ", parent2='" + parent2 + '\'' +
                ", gender='" + gender + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", address3='" + address3 + '\'' +
                ", address4='" + address4 + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", postCode='" + postCode + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", issuingCountry='" + issuingCountry + '\'' +
                ", bankAccntNo='" + bankAccntNo + '\'' +
                ", bankIfsc='" + bankIfsc + '\'' +
                ", value1='" + value1 + '\'' +
                ", value2='" + value2 + '\'' +
                '}';
    }

}
