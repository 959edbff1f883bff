/*
 * Wraps the prize list under the JSON key prizes as SMPrize items. The list is null, not empty,
 * when the key is absent, and toString prints each prize through its own toString.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMPrizesResponse implements Serializable {

    @SerializedName("prizes")
    @Expose
    private List<SMPrize> prizes = null;

    public SMPrizesResponse() {
    }

    public List<SMPrize> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<SMPrize> prizes) {
        this.prizes = prizes;
    }

    @Override
    public String toString() {
        return "SMPrizesResponse{" +
                "prizes=" + prizes +
                '}';
    }
}
