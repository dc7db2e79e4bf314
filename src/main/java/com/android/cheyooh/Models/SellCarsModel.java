/*
 * Holds one car listing as the user's sell flow edits and stores it, and is Serializable so it can
 * be passed around whole or kept as a draft. The constructor gives each new instance a local "L"
 * id and the UNCOMMITTED status. Status is stored as a raw int, so server codes can be set
 * directly; getStatus maps it back to the enum. clone gives an independent copy that a form can
 * edit without touching the original.
 */
package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * A car the user sells: the fields of the publish form, the car's status and, from the server, its
 * picture and how long the listing stays valid. A new model gets a local id of its own (its photo
 * folder and its row in UncommittedCarTable) and the status UNCOMMITTED; the server's cars keep the
 * server's id. The option fields hold indexes: includeTransfer 0 or 1, carColor 0 to 9, the
 * certificates 1 to 3; -1 (0 for the certificates) is "not chosen".
 */
public class SellCarsModel implements Serializable, Cloneable {
    /**
     * Fixes the serialized form's version, so stored or passed drafts keep reading back while the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /** The status codes: UNCOMMITTED -1 (only on this device), then the server's 0 to 4. */
    public enum SellCarsStatus {
        UNCOMMITTED(-1), EXAMINATE(0), SELLING(1), SOLD(2), NOPASS(3), OUTOFDATE(4);

        private final int code;

        SellCarsStatus(int code) {
            this.code = code;
        }

        /**
         * A linear scan over the six constants; any code not listed, such as 5, yields null, so
         * callers of getStatus must handle null.
         */
        static SellCarsStatus of(int code) {
            for (SellCarsStatus s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * A local id starts with "L"; server ids are set over it with setId.
     */
    private String id;
    /**
     * Kept as an int rather than the enum so setStatus can take the server's code as it comes.
     */
    private int status = SellCarsStatus.UNCOMMITTED.code;
    private String brandId;
    private String brandName;
    /**
     * Starts at -1, like the option fields named above, until the form sets it.
     */
    private int gearbox = -1;
    private String outputVolume;
    private int includeTransfer = -1;
    private String prePrice;
    private String mileage;
    private String cityName;
    private String cityCode;
    private int carColor = -1;
    private String owner;
    private String phone;
    private String regDate;
    private String useRange;
    private String annualExamination;
    private String vehicleInsurance;
    /**
     * These three default to 0, their "not chosen" value, since int fields start at zero.
     */
    private int vehicleLicense;
    private int registrationCertificate;
    private int invoice;
    private String contactTime;
    private String QQ;
    private String ownerDes;
    private String iconUrl;
    private String validity;
    /**
     * Transient: it is only list UI state, so it is not serialized and reads back as false.
     */
    private transient boolean showDelete;

    public SellCarsModel() {
        // String concatenation, not addition: for example a clock of 1700000000000 and a random
        // 0.4567 give "L1700000000000456". The random part is 0 to 999 and is not padded, so ids
        // vary in length.
        id = "L" + System.currentTimeMillis() + (int) (Math.random() * 1000);
    }

    /** A model of a server's car or of a stored draft says it is new only while uncommitted. */
    public boolean isPublishNewCar() {
        return status == SellCarsStatus.UNCOMMITTED.code;
    }

    @Override
    public SellCarsModel clone() {
        // Object.clone makes a shallow field copy without running the constructor, so the copy
        // keeps the same id, status and showDelete. Every field is a String or a primitive, so
        // edits to the copy leave the original alone.
        try {
            return (SellCarsModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, so it is turned into an unchecked
            // error.
            throw new AssertionError(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SellCarsStatus getStatus() {
        return SellCarsStatus.of(status);
    }

    /**
     * No range check: any int is stored, and one outside -1 to 4 makes getStatus return null.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getGearbox() {
        return gearbox;
    }

    public void setGearbox(int gearbox) {
        this.gearbox = gearbox;
    }

    public String getOutputVolume() {
        return outputVolume;
    }

    public void setOutputVolume(String outputVolume) {
        this.outputVolume = outputVolume;
    }

    public int getIncludeTransfer() {
        return includeTransfer;
    }

    public void setIncludeTransfer(int includeTransfer) {
        this.includeTransfer = includeTransfer;
    }

    public String getPrePrice() {
        return prePrice;
    }

    public void setPrePrice(String prePrice) {
        this.prePrice = prePrice;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getCarColor() {
        return carColor;
    }

    public void setCarColor(int carColor) {
        this.carColor = carColor;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUseRange() {
        return useRange;
    }

    public void setUseRange(String useRange) {
        this.useRange = useRange;
    }

    public String getAnnualExamination() {
        return annualExamination;
    }

    public void setAnnualExamination(String annualExamination) {
        this.annualExamination = annualExamination;
    }

    public String getVehicleInsurance() {
        return vehicleInsurance;
    }

    public void setVehicleInsurance(String vehicleInsurance) {
        this.vehicleInsurance = vehicleInsurance;
    }

    public int getVehicleLicense() {
        return vehicleLicense;
    }

    public void setVehicleLicense(int vehicleLicense) {
        this.vehicleLicense = vehicleLicense;
    }

    public int getRegistrationCertificate() {
        return registrationCertificate;
    }

    public void setRegistrationCertificate(int registrationCertificate) {
        this.registrationCertificate = registrationCertificate;
    }

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public String getContactTime() {
        return contactTime;
    }

    public void setContactTime(String contactTime) {
        this.contactTime = contactTime;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String qq) {
        QQ = qq;
    }

    public String getOwnerDes() {
        return ownerDes;
    }

    public void setOwnerDes(String ownerDes) {
        this.ownerDes = ownerDes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * No setter; it is only filled for cars that come from the server.
     */
    public String getValidity() {
        return validity;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
