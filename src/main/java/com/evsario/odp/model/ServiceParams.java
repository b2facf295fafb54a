/*
 * Plain mutable holder for four strings (soc, bnumber, ussd, desc) with getters and setters; each
 * field stays null until its setter is called, and nothing is validated.
 */
package com.evsario.odp.model;

public class ServiceParams {
    private String soc;
    private String bnumber;
    private String ussd;
    private String desc;

    public ServiceParams() {

    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getBnumber() {
        return bnumber;
    }

    public void setBnumber(String bnumber) {
        this.bnumber = bnumber;
    }

    public String getUssd() {
        return ussd;
    }

    public void setUssd(String ussd) {
        this.ussd = ussd;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
