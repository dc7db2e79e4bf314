package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * One accident record: when it happened, the folder that holds its photos, videos and audio
 * (recordDataPath, one folder per record), the scene text, and the outcome: disposal state (0 being
 * dealt with, 1 dealt with, 2 settled privately), liability (4097 none, 4098 equal, 4099 full), the
 * insurer, the report number and a memo. It is passed between screens as a Serializable extra.
 */
public class AccidentRecordData implements Serializable {

    /**
     * Keep this at 1L. A serialized record whose id differs fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long time;
    private String recordDataPath;
    private String scene;
    private String accidentDescription;
    private String insuranceCompany;
    private String reportNumber;
    /**
     * The default 0 reads as "being dealt with".
     */
    private int disposalState;
    /**
     * The liability codes start at 4097, so the default 0 is none of them until set.
     */
    private int liability;
    private String memo;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRecordDataPath() {
        return recordDataPath;
    }

    public void setRecordDataPath(String recordDataPath) {
        this.recordDataPath = recordDataPath;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getAccidentDescription() {
        return accidentDescription;
    }

    public void setAccidentDescription(String accidentDescription) {
        this.accidentDescription = accidentDescription;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public String getReportNumber() {
        return reportNumber;
    }

    public void setReportNumber(String reportNumber) {
        this.reportNumber = reportNumber;
    }

    public int getDisposalState() {
        return disposalState;
    }

    public void setDisposalState(int disposalState) {
        this.disposalState = disposalState;
    }

    public int getLiability() {
        return liability;
    }

    public void setLiability(int liability) {
        this.liability = liability;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
