/*
 * Holds the detail's further facts as display text, read through getters only. UsedCarDetailModel
 * uses the mileage when it builds a collected row. Gearbox, colour and transfer are text here, not
 * the indexes that SellCarsModel uses.
 */
package com.android.cheyooh.Models;

/**
 * The further facts of a car's detail. The owner's description and the appraisal are HTML and are
 * empty, never null, when the answer has none.
 */
public class UsedCarDetailMoreInfo {
    private String newCarPrice;
    private String outputVolume;
    private String gearbox;
    private String mileage;
    private String carColor;
    private String useRange;
    private String annualExamination;
    private String vehicleInsurance;
    private String quality;
    /**
     * Text, unlike the 0 or 1 index that SellCarsModel keeps for the same fact.
     */
    private String includeTransfer;
    private String carStruct;
    private String QQ;
    private String carParam;
    /**
     * These defaults hold until the data is filled in, so the two can be shown without a null
     * check.
     */
    private String ownerDes = "";
    private String appraise = "";

    public String getNewCarPrice() {
        return newCarPrice;
    }

    public String getOutputVolume() {
        return outputVolume;
    }

    public String getGearbox() {
        return gearbox;
    }

    /**
     * Copied into the collected list row by UsedCarDetailModel.addToCollect.
     */
    public String getMileage() {
        return mileage;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getUseRange() {
        return useRange;
    }

    public String getAnnualExamination() {
        return annualExamination;
    }

    public String getVehicleInsurance() {
        return vehicleInsurance;
    }

    public String getQuality() {
        return quality;
    }

    public String getIncludeTransfer() {
        return includeTransfer;
    }

    public String getCarStruct() {
        return carStruct;
    }

    public String getQQ() {
        return QQ;
    }

    public String getCarParam() {
        return carParam;
    }

    public String getOwnerDes() {
        return ownerDes;
    }

    public String getAppraise() {
        return appraise;
    }
}
