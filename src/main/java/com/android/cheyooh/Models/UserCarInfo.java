package com.android.cheyooh.Models;

import android.content.Context;

import com.android.cheyooh.database.UserCarDatabase;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's cars: plate (lpn), the city whose rules it is queried under (vao), engine
 * number (vin), frame number (vfn), registration number (rn), owner, and the last query's
 * violation count, points and fine. carId identifies the car on this device and on the server.
 * local is "1" once the car is on the server, "0" while it is on this device only; type is where
 * the record came from: TYPE_DEVICE (added here) or TYPE_SERVER (the server's list of the user's
 * cars). The fields take the names of the server's car object.
 */
public class UserCarInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_SERVER = 2;

    private String carId = "";
    private String lpn = "";
    private String vao = "";
    private String vin = "";
    private String vfn = "";
    private String rn = "";
    private String owner = "";
    private String illegalCount = "";
    private String points = "";
    private String fine = "";
    private String local = "0";
    private int type = TYPE_DEVICE;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getLpn() {
        return lpn;
    }

    public void setLpn(String lpn) {
        this.lpn = lpn;
    }

    public String getVao() {
        return vao;
    }

    public void setVao(String vao) {
        this.vao = vao;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVfn() {
        return vfn;
    }

    public void setVfn(String vfn) {
        this.vfn = vfn;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getIllegalCount() {
        return illegalCount;
    }

    public void setIllegalCount(String illegalCount) {
        this.illegalCount = illegalCount;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getFine() {
        return fine;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The same car: the same carId. */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserCarInfo && carId != null && carId.equals(((UserCarInfo) o).carId);
    }

    @Override
    public int hashCode() {
        return carId == null ? 0 : carId.hashCode();
    }

    /** Stores the car: a new one is added, a stored one (same carId) is overwritten. */
    public void saveToDb(Context context) {
        UserCarDatabase.instance(context).save(this);
    }

    /** Writes this car's fields over its stored record. */
    public void updateCarInfo(Context context) {
        UserCarDatabase.instance(context).update(this);
    }

    /** This car as stored now, or null when it is no longer stored. */
    public UserCarInfo isExsitsInDb(Context context) {
        return UserCarDatabase.instance(context).find(this);
    }

    public static void deleteCarByType(Context context, int type) {
        UserCarDatabase.instance(context).deleteByType(type);
    }

    /** Stores the server's list of the user's cars. */
    public static void insertCarList(Context context, List<UserCarInfo> cars) {
        UserCarDatabase.instance(context).insertServerCars(cars);
    }
}
