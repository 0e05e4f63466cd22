/*
 * Holds the scanner settings and carries them across the Intent to the scanning activity as a
 * Parcelable. A caller fills a Builder, whose setters reject a null scan mode, country or document
 * type and an empty licence key, then calls build, which copies each field into a new config.
 * writeToParcel and the Parcel constructor must stay in step field by field, and the getters
 * expose the values on the receiving side.
 */
package com.zennetia.android.sdk.scanid.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennetia.android.sdk.scanid.exception.OctusInitException;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

public class OctusConfig implements Parcelable {

    /**
     * Fields must be read in exactly the order writeToParcel writes them; enums travel as
     * ordinals, so reordering an enum's constants changes what a stored parcel decodes to. An
     * unset language, alert, sub type or side travels as -1 and is read back as null.
     */
    protected OctusConfig(Parcel in) {
        // The licence key may be null if the builder never set it; Parcel.readString returns the
        // null that writeString wrote.
        licenseKey = in.readString();
        int ordinal = in.readInt();
        language = ordinal < 0 ? null : Utility.Language.values()[ordinal];
        showInstruction = in.readByte() != 0;
        ordinal = in.readInt();
        scanAlertType = ordinal < 0 ? null : Utility.Alert.values()[ordinal];
        dataPointsAll = in.readByte() != 0;
        orientationFlat = in.readByte() != 0;
        // Country, document type and scan mode have no -1 guard, because writeToParcel always
        // writes a real ordinal for them, so a config with any of them unset cannot be parceled in
        // the first place.
        documentCountry = Country.values()[in.readInt()];
        documentType = Document.values()[in.readInt()];
        ordinal = in.readInt();
        documentSubType = ordinal < 0 ? null : Utility.SubType.values()[ordinal];
        ordinal = in.readInt();
        documentSide = ordinal < 0 ? null : Utility.Side.values()[ordinal];
        aadhaarNumberMasked = in.readByte() != 0;
        scanMode = Utility.ScanMode.values()[in.readInt()];
    }


    /**
     * Android finds this field by the name CREATOR when it rebuilds the config from a parcel, and
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<OctusConfig> CREATOR = new Creator<OctusConfig>() {
        @Override
        public OctusConfig createFromParcel(Parcel in) {
            return new OctusConfig(in);
        }

        @Override
        public OctusConfig[] newArray(int size) {
            return new OctusConfig[size];
        }
    };

    public Country getDocumentCountry() {
        return documentCountry;
    }

    public Utility.Side getDocumentSide() {
        return documentSide;
    }

    public Utility.SubType getDocumentSubType() {
        return documentSubType;
    }

    /**
     * Country, document type and scan mode must be set before the config is parceled; the other
     * enums may stay null and the flags default to false.
     */
    private Country documentCountry;
    private Utility.SubType documentSubType;
    private Utility.Side documentSide;
    private Document documentType;
    private Utility.Language language;
    private String licenseKey;
    private Utility.Alert scanAlertType;
    private Utility.ScanMode scanMode;
    private boolean dataPointsAll;
    private boolean orientationFlat;
    private boolean showInstruction;
    private boolean aadhaarNumberMasked;

    /**
     * Values are copied when build runs, so later changes to the builder do not alter this config;
     * an unset enum stays null and an unset flag stays false.
     */
    public OctusConfig(Builder builder) {
        licenseKey = builder.licenseKey;
        language = builder.language;
        showInstruction = builder.showInstruction;
        scanAlertType = builder.scanAlertType;
        dataPointsAll = builder.dataPointsAll;
        orientationFlat = builder.orientationFlat;
        documentCountry = builder.documentCountry;
        documentType = builder.documentType;
        documentSubType = builder.documentSubType;
        documentSide = builder.documentSide;
        aadhaarNumberMasked = builder.aadhaarNumberMasked;
        scanMode = builder.scanMode;
    }

    public Document getDocumentType() {
        return documentType;
    }

    public Utility.ScanMode getScanMode() {
        return scanMode;
    }

    public boolean isAadhaarNumberMasked() {
        return aadhaarNumberMasked;
    }

    public Utility.Alert getScanAlertType() {
        return scanAlertType;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public Utility.Language getLanguage() {
        return language;
    }

    public boolean isShowInstruction() {
        return showInstruction;
    }

    public boolean isDataPointsAll() {
        return dataPointsAll;
    }

    public boolean isOrientationFlat() {
        return orientationFlat;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The builder rejects null for scan mode, country and document type; a language, alert,
        // sub type or side left unset is written as -1.
        dest.writeString(licenseKey);
        dest.writeInt(language == null ? -1 : language.ordinal());
        dest.writeByte((byte) (showInstruction ? 1 : 0));
        dest.writeInt(scanAlertType == null ? -1 : scanAlertType.ordinal());
        dest.writeByte((byte) (dataPointsAll ? 1 : 0));
        dest.writeByte((byte) (orientationFlat ? 1 : 0));
        // These three calls throw NullPointerException if the matching setter was never called,
        // since build checks nothing itself.
        dest.writeInt(documentCountry.ordinal());
        dest.writeInt(documentType.ordinal());
        dest.writeInt(documentSubType == null ? -1 : documentSubType.ordinal());
        dest.writeInt(documentSide == null ? -1 : documentSide.ordinal());
        dest.writeByte((byte) (aadhaarNumberMasked ? 1 : 0));
        dest.writeInt(scanMode.ordinal());
    }

    /**
     * Setters return the builder for chaining and may be called in any order; each check runs only
     * when its setter is called, so a field that is never set is never checked.
     */
    public static class Builder {


        private String licenseKey;
        private Utility.Language language;
        private boolean showInstruction;
        private Utility.Alert scanAlertType;
        private boolean dataPointsAll;
        private boolean orientationFlat;
        private Country documentCountry;
        private Document documentType;
        private Utility.SubType documentSubType;
        private Utility.Side documentSide;
        private boolean aadhaarNumberMasked;
        private Utility.ScanMode scanMode;

        public Builder() {

        }

        public Builder setScanMode(Utility.ScanMode scanMode) {
            // The outer throw is never reached, because sneakyThrow throws first; writing throw
            // only lets the compiler treat the branch as ending.
            if (scanMode == null)
                throw sneakyThrow(new OctusInitException("Invalid Octus Settings -> Scan mode should not be empty -> [AUTO,MANUAL]"));
            this.scanMode = scanMode;
            return this;
        }

        public Builder setDocumentCountry(Country country) {
            if (country == null)
                throw sneakyThrow(new OctusInitException("Invalid Octus Settings -> Document country should not be empty"));
            this.documentCountry = country;
            return this;
        }

        public Builder aadhaarNumberMasked(boolean aadhaarNumberMasked) {
            this.aadhaarNumberMasked = aadhaarNumberMasked;
            return this;
        }

        /**
         * Null is accepted here and travels through the parcel as -1.
         */
        public Builder setDocumentSubType(Utility.SubType documentSubType) {
            this.documentSubType = documentSubType;
            return this;
        }

        public Builder setDocumentSide(Utility.Side documentSide) {
            this.documentSide = documentSide;
            return this;
        }

        public Builder setDocumentType(Document documentType) {
            if (documentType == null)
                throw sneakyThrow(new OctusInitException("Invalid Octus Settings -> Document type should not be empty"));
            this.documentType = documentType;
            return this;
        }

        public Builder setLicenseKey(String licenseKey) {
            // A null key throws NullPointerException from isEmpty before this check, and a key
            // made only of spaces passes.
            if (licenseKey.isEmpty())
                throw sneakyThrow(new OctusInitException("Invalid Octus Settings -> licence key should not be empty"));
            this.licenseKey = licenseKey;
            return this;
        }

        public Builder setScanAlertType(Utility.Alert scanAlertType) {
            this.scanAlertType = scanAlertType;
            return this;
        }


        public Builder setLanguage(Utility.Language language) {
            this.language = language;
            return this;
        }


        public Builder showInstruction(boolean showInstruction) {
            this.showInstruction = showInstruction;
            return this;
        }

        public Builder dataPointsAll(boolean dataPointsAll) {
            this.dataPointsAll = dataPointsAll;
            return this;
        }

        public Builder orientationFlat(boolean orientationFlat) {
            this.orientationFlat = orientationFlat;
            return this;
        }

        /**
         * Each call returns a separate config holding the builder's current values, so one builder
         * can produce several configs.
         */
        public OctusConfig build() {
            return new OctusConfig(this);
        }

        // Throws the given exception without requiring it to be declared.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call site, and the cast is erased at
            // runtime, so the original exception object propagates unchanged.
            throw (T) throwable;
        }

    }


}
