/*
 * Plain holder for one run_status row, which RunStatusDao fills through the public fields.
 */
package com.alrilor.cup.admin.lib.db.table;

public class RunStatusEntity {

    public int id;
    public String projectNumber;
    public String managerPwd;
    public String guestToken;

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getManagerPwd() {
        return managerPwd;
    }
}
