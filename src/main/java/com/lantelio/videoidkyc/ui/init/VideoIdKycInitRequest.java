/*
 * Holds the values needed to start a video KYC flow in a Parcelable object that Android can pass
 * between components in an Intent or Bundle. Callers fill the nested Builder, whose constructor
 * takes five values and whose chained setters take the optional ones, and build() hands the
 * builder to the private constructor, which copies each field across. writeToParcel and the Parcel
 * constructor form a pair that must write and read the same fields in the same order and types,
 * and CREATOR is the static entry Android uses to rebuild an instance. Fields are set only at
 * construction and the getters only read them.
 */
package com.lantelio.videoidkyc.ui.init;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantelio.base.ui.base.ModuleFactory;

import java.util.ArrayList;
import java.util.List;

public final class VideoIdKycInitRequest implements Parcelable {

    private String plmaRequired;
    private String customerId;
    private String cafNumber;
    private String agentName;
    private String agentId;
    private String clientCode;
    private String apiKey;
    private String purpose;
    private String requestId;
    private String hash;
    private String otpType;
    private String email;
    private String mobile;
    private String screenTitle;
    /**
     * Starts at 0 from the Builder constructor and crosses the parcel as a primitive int.
     */
    private Integer font;
    private String salt;

    /**
     * This is the same list object the builder filled, not a copy, and getModuleFactoryList
     * returns that same object, so a change made through either reference is seen by every holder.
     */
    private List<ModuleFactory> moduleFactoryList;

    /**
     * Returns the stored string exactly as given, not a boolean, and null when plmaRequired was
     * never called on the builder.
     */
    public final String isPlmaRequired() {
        return plmaRequired;
    }

    public final String getCafNumber() {
        return cafNumber;
    }

    public final String getAgentName() {
        return agentName;
    }

    public final String getAgentId() {
        return agentId;
    }

    public final String getClientCode() {
        return clientCode;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final String getPurpose() {
        return purpose;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final String getHash() {
        return hash;
    }

    public final String getCustomerId() {
        return customerId;
    }

    public final String getOtpType() {
        return otpType;
    }

    public final String getEmail() {
        return email;
    }

    public final String getMobile() {
        return mobile;
    }

    public final String getScreenTitle() {
        return screenTitle;
    }

    public final List<ModuleFactory> getModuleFactoryList() {
        return moduleFactoryList;
    }

    public final Integer getFont() {
        return font;
    }

    public final String getSalt() {
        return salt;
    }

    /**
     * Each setter stores its value and returns this, so calls chain in any order before build(). A
     * later call to the same setter overwrites the earlier value.
     */
    public static final class Builder {

        private String plmaRequired;
        private String cafNumber;
        private String agentName;
        private String agentId;
        private String customerId;
        private String clientCode;
        private String apiKey;
        private String purpose;
        private String requestId;
        private String hash;
        private String otpType;
        private String email;
        private String mobile;
        private String screenTitle;
        private Integer font;
        private List<ModuleFactory> moduleFactoryList;
        private String salt;

        /**
         * Every request gets these five values. All other fields stay null unless their setter is
         * called, except font, which starts at 0, and the module list, which starts empty.
         */
        public Builder(String clientCode, String apiKey, String purpose,
                       String requestId, String hash) {
            this.clientCode = clientCode;
            this.apiKey = apiKey;
            this.purpose = purpose;
            this.requestId = requestId;
            this.hash = hash;
            font = 0;
            moduleFactoryList = new ArrayList<>();
        }

        public final Builder plmaRequired(String value) {
            this.plmaRequired = value;
            return this;
        }

        public final Builder customerId(String customerId) {
            this.customerId = customerId;
            return this;
        }


        public final Builder cafNumber(String cafNumber) {
            this.cafNumber = cafNumber;
            return this;
        }

        public final Builder agentName(String agentName) {
            this.agentName = agentName;
            return this;
        }

        public final Builder agentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        public final Builder otpType(String otpType) {
            this.otpType = otpType;
            return this;
        }

        public final Builder email(String email) {
            this.email = email;
            return this;
        }

        public final Builder mobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public final Builder screenTitle(String screenTitle) {
            this.screenTitle = screenTitle;
            return this;
        }

        /**
         * Appends rather than replaces, so two calls add two entries in call order, and duplicates
         * are kept.
         */
        public final Builder moduleFactory(ModuleFactory module) {
            this.moduleFactoryList.add(module);
            return this;
        }

        public final Builder font(Integer font) {
            this.font = font;
            return this;
        }

        public final Builder salt(String salt) {
            this.salt = salt;
            return this;
        }

        /**
         * Each call creates a new request, but all requests built from one builder share its
         * module list, so a module added after build() also appears in requests already built.
         */
        public final VideoIdKycInitRequest build() {
            return new VideoIdKycInitRequest(this);
        }
    }

    /**
     * Copies each builder field by reference. The builder's list is taken as is, which is how the
     * sharing described on build() arises.
     */
    private VideoIdKycInitRequest(Builder builder) {
        this.plmaRequired = builder.plmaRequired;
        this.cafNumber = builder.cafNumber;
        this.agentName = builder.agentName;
        this.agentId = builder.agentId;
        this.clientCode = builder.clientCode;
        this.apiKey = builder.apiKey;
        this.purpose = builder.purpose;
        this.requestId = builder.requestId;
        this.hash = builder.hash;
        this.customerId = builder.customerId;
        new StringBuilder("VideoIdKycInitRequest: ").append(customerId);
        this.otpType = builder.otpType;
        this.email = builder.email;
        this.mobile = builder.mobile;
        this.screenTitle = builder.screenTitle;
        this.font = builder.font;
        this.moduleFactoryList = builder.moduleFactoryList;
        this.salt = builder.salt;
    }

    /**
     * Reads in exactly the order writeToParcel writes: customerId, the five constructor values,
     * plmaRequired through screenTitle, font as an int, salt, then the list. Changing one side
     * without the other shifts every later field onto the wrong member.
     */
    private VideoIdKycInitRequest(Parcel in) {
        customerId = in.readString();
        clientCode = in.readString();
        apiKey = in.readString();
        purpose = in.readString();
        requestId = in.readString();
        hash = in.readString();
        plmaRequired = in.readString();
        cafNumber = in.readString();
        agentName = in.readString();
        agentId = in.readString();
        otpType = in.readString();
        email = in.readString();
        mobile = in.readString();
        screenTitle = in.readString();
        font = in.readInt();
        salt = in.readString();
        // A fresh list is created before readList fills it, so the rebuilt request never shares
        // its list with the sending side.
        moduleFactoryList = new ArrayList<>();
        // The ModuleFactory class loader is passed so that readList can rebuild the list's
        // elements.
        in.readList(moduleFactoryList, ModuleFactory.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<VideoIdKycInitRequest> CREATOR = new Creator<VideoIdKycInitRequest>() {
        @Override
        public VideoIdKycInitRequest createFromParcel(Parcel in) {
            return new VideoIdKycInitRequest(in);
        }

        @Override
        public VideoIdKycInitRequest[] newArray(int size) {
            return new VideoIdKycInitRequest[size];
        }
    };

    @Override
    public final int describeContents() {
        // Returning 0 tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        dest.writeString(customerId);
        dest.writeString(clientCode);
        dest.writeString(apiKey);
        dest.writeString(purpose);
        dest.writeString(requestId);
        dest.writeString(hash);
        dest.writeString(plmaRequired);
        dest.writeString(cafNumber);
        dest.writeString(agentName);
        dest.writeString(agentId);
        dest.writeString(otpType);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(screenTitle);
        // The Integer is unboxed and written as a primitive int, which matches the readInt on the
        // reading side.
        dest.writeInt(font);
        dest.writeString(salt);
        dest.writeList(moduleFactoryList);
    }
}
