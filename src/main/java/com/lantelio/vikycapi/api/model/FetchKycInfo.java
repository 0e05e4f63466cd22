/*
 * Gson models for the fetchKYCInfo call. Req is serialized as the request body, and Res is filled
 * from the response data. @SerializedName maps snake_case JSON keys onto camelCase fields, and a
 * field without it, such as hash, uses its own name as the key. Res keeps kyc_info only as a
 * string. The nested classes describe a KycInfo tree of photo match, original and declared data,
 * document images and agent status, which is filled only when such a string is parsed into KycInfo
 * separately. Classes nested in an interface are implicitly public and static, so they need no
 * outer instance.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

public interface FetchKycInfo {

    class Req {

        /**
         * Gson omits null fields by default, so a null argument here normally drops that key from
         * the request body rather than sending null.
         */
        public Req(String userId, String hash, String apiKey) {
            this.userId = userId;
            this.hash = hash;
            this.apiKey = apiKey;
        }

        @SerializedName("user_id")
        private String userId;

        private String hash;

        @SerializedName("api_key")
        private String apiKey;
    }

    /**
     * Has no constructor or setters. Gson fills the private fields by reflection, and any key
     * missing from the response leaves its field null.
     */
    class Res {

        private String encrypted;
        private String hash;
        /**
         * Declared as a String, so Gson maps this key to plain text and never builds a KycInfo
         * from it.
         */
        @SerializedName("kyc_info")
        private String kycInfo;
        private String location;

        public String getEncrypted() {
            return encrypted;
        }

        public String getKycInfo() {
            return kycInfo;
        }

        public String getHash() {
            return hash;
        }

        public String getLocation() {
            return location;
        }

        public static class VerifiedAgent {

            @SerializedName("status")
            public VerifiedAgentStatus status;

            public VerifiedAgentStatus getStatus() {
                return status;
            }
        }

        /**
         * Gson matches enum values by constant name, and a status that matches no constant becomes
         * null. getStatus can therefore return null as well as NA.
         */
        public enum VerifiedAgentStatus {
            PENDING, APPROVED, REJECTED, NA
        }

        /**
         * Used for both original_kyc_info and declared_kyc_info in KycInfo, so the two sets of
         * data share the same JSON keys and can be compared field by field.
         */
        public static class KycData {

            private String name;

            @SerializedName("father_name")
            private String fatherName;

            @SerializedName("mother_name")
            private String motherName;

            private String gender;

            /**
             * Kept as an unparsed string, so no date format is applied or checked here.
             */
            private String dob;

            private String email;

            private String mobile;

            private String address;

            @SerializedName("doc_type")
            private String docType;

            @SerializedName("document_id")
            private String documentId;

            @SerializedName("verified_by")
            private String verifiedBy;

            @SerializedName("verified_using")
            private String verifiedUsing;

            @SerializedName("document_verification_status")
            private String documentVerificationStatus;

            @SerializedName("document_verification_code")
            private String documentVerificationCode;

            @SerializedName("document_verification_message")
            private String documentVerificationMessage;

            public String getDocumentVerificationCode() {
                return documentVerificationCode;
            }

            public String getDocumentVerificationMessage() {
                return documentVerificationMessage;
            }

            public String getName() {
                return name;
            }

            public String getFatherName() {
                return fatherName;
            }

            public String getMotherName() {
                return motherName;
            }

            public String getGender() {
                return gender;
            }

            public String getDob() {
                return dob;
            }

            public String getEmail() {
                return email;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAddress() {
                return address;
            }

            public String getDocType() {
                return docType;
            }

            public String getDocumentId() {
                return documentId;
            }

            public String getVerifiedBy() {
                return verifiedBy;
            }

            public String getVerifiedUsing() {
                return verifiedUsing;
            }

            public String getDocumentVerificationStatus() {
                return documentVerificationStatus;
            }
        }

        /**
         * Groups the parts of one KYC record, each under its own key. Any part missing from the
         * JSON leaves its getter returning null.
         */
        public static class KycInfo {

            private Photo photo;

            @SerializedName("original_kyc_info")
            private KycData originalKycData;

            @SerializedName("declared_kyc_info")
            private KycData declaredKycData;

            @SerializedName("doc_image")
            private Document document;

            @SerializedName("verified_agent")
            private VerifiedAgent verifiedAgent;

            public Photo getPhoto() {
                return photo;
            }

            public KycData getOriginalKycData() {
                return originalKycData;
            }

            public KycData getDeclaredKycData() {
                return declaredKycData;
            }

            public Document getDocument() {
                return document;
            }

            public VerifiedAgent getVerifiedAgent() {
                return verifiedAgent;
            }
        }

        /**
         * Fields are public and also have getters. Each holds the raw string for one side of one
         * document type, and sides absent from the response stay null.
         */
        public static class Document {
            public String pan;

            @SerializedName("aadhaar_front")
            public String aadhaarFront;

            @SerializedName("aadhaar_back")
            public String aadhaarBack;

            @SerializedName("passport_front")
            public String passportFront;

            @SerializedName("passport_back")
            public String passportBack;

            @SerializedName("voter_id_front")
            public String voterIdFront;

            @SerializedName("voter_id_back")
            public String voterIdBack;

            public String getPan() {
                return pan;
            }

            public String getAadhaarFront() {
                return aadhaarFront;
            }

            public String getAadhaarBack() {
                return aadhaarBack;
            }

            public String getPassportFront() {
                return passportFront;
            }

            public String getPassportBack() {
                return passportBack;
            }

            public String getVoterIdFront() {
                return voterIdFront;
            }

            public String getVoterIdBack() {
                return voterIdBack;
            }
        }

        public enum MatchStatus {
            SUCCESS, UNCERTAIN, FAIL
        }

        /**
         * matchRate is a boxed Double, so a missing match_rate stays null rather than 0.0.
         * matchStatus follows the same name-matching rule as the other enums, so an unknown value
         * becomes null.
         */
        public static class Photo {
            @SerializedName("live_image")
            private String liveFace;

            @SerializedName("document_image")
            private String docFace;

            @SerializedName("match_status")
            private MatchStatus matchStatus;

            @SerializedName("match_rate")
            private Double matchRate;

            public String getDocFace() {
                return docFace;
            }

            public String getLiveFace() {
                return liveFace;
            }

            public Double getMatchRate() {
                return matchRate;
            }

            public MatchStatus getMatchStatus() {
                return matchStatus;
            }
        }
    }
}
