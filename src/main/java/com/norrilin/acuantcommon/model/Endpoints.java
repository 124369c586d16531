/*
 * Holds the base addresses of several remote services, starting from built-in defaults or null,
 * and lets callers override them through setters. Each setter ignores null or blank input and
 * keeps the current value. The other setters trim the input, and all but setIdEndpoint append a
 * fixed version path. The acas and ozone setters check the input first; on rejection they store a
 * sentinel string and return false, and they return true both when the value is accepted and when
 * the input is ignored.
 */
package com.norrilin.acuantcommon.model;

import com.norrilin.acuantcommon.initializer.NorrilinInitializer;

public class Endpoints {
    /**
     * Starts null, as plEndpoint does, so its getter returns null until a non-blank value is set.
     */
    private String frmEndpoint = null;
    private String healthInsuranceEndpoint = "https://cssnwebservices.com";
    private String idEndpoint = "https://services.assureid.net";
    private String plEndpoint = null;
    private String acasEndpoint = "https://acas.norrilin.net";
    /**
     * Keeps the acas base without the version suffix, while acasEndpoint carries it; both start
     * equal.
     */
    private String acasEndpointTrimmed = "https://acas.norrilin.net";
    private String ozoneEndpoint = "https://ozone.norrilin.net";

    private static final String ACAS_SERVICE_VERSION = "/v1";
    private static final String FRM_SERVICE_VERSION = "/api/v1";
    private static final String PASSIVE_SERVICE_VERSION = "/api/v1";
    private static final String MEDISCAN_SERVICE_VERSION = "/api/v1";
    /**
     * Accepted ozone values are matched by suffix against these host names.
     */
    private final String[] listOfAcceptableOzone = {"ozone.norrilin.net", "ozone.norrilin-dev.net"};

    public String getFrmEndpoint() {
        return frmEndpoint;
    }

    public String getIdEndpoint() {
        return idEndpoint;
    }

    public String getHealthEndpoint() {
        return healthInsuranceEndpoint;
    }

    public String getPlEndpoint() {
        return plEndpoint;
    }

    public String getAcasEndpoint() {
        return acasEndpoint;
    }

    public String getAcasEndpointTrimmed() {
        return acasEndpointTrimmed;
    }

    public String getOzoneEndpoint() {
        return ozoneEndpoint;
    }

    public void setFrmEndpoint(String frmEndpoint) {
        // For example, " a.b " becomes "a.b/api/v1"; the same trim-and-append rule is used for the
        // health and pl endpoints.
        if (frmEndpoint != null && !frmEndpoint.trim().equalsIgnoreCase("")) {
            this.frmEndpoint = frmEndpoint.trim() + FRM_SERVICE_VERSION;
        }
    }

    public void setHealthInsuranceEndpoint(String healthInsuranceEndpoint) {
        if (healthInsuranceEndpoint != null && !healthInsuranceEndpoint.trim().equalsIgnoreCase("")) {
            this.healthInsuranceEndpoint = healthInsuranceEndpoint.trim() + MEDISCAN_SERVICE_VERSION;
        }
    }

    public void setIdEndpoint(String idEndpoint) {
        if (idEndpoint != null && !idEndpoint.trim().equalsIgnoreCase("")) {
            // Unlike the other setters, no version path is appended here.
            this.idEndpoint = idEndpoint.trim();
        }
    }

    public void setPlEndpoint(String plEndpoint) {
        if (plEndpoint != null && !plEndpoint.trim().equalsIgnoreCase("")) {
            this.plEndpoint = plEndpoint.trim() + PASSIVE_SERVICE_VERSION;
        }
    }

    public boolean setAcasEndpoint(String acasEndpoint) {
        if (acasEndpoint != null && !acasEndpoint.trim().equalsIgnoreCase("")) {
            // The check receives the untrimmed input, while the stored values are trimmed.
            if (NorrilinInitializer.isValidAcasEndpoint(acasEndpoint)) {
                this.acasEndpoint = acasEndpoint.trim() + ACAS_SERVICE_VERSION;
                this.acasEndpointTrimmed = acasEndpoint.trim();
                return true;
            } else {
                // On rejection only acasEndpoint gets the sentinel; acasEndpointTrimmed keeps
                // whatever it held before.
                this.acasEndpoint = "unApprovedAcasEndpoint";
                return false;
            }
        }
        // Null or blank input changes nothing and still reports success.
        return true;
    }

    public boolean setOzoneEndpoint(String ozoneEndpoint) {
        if (ozoneEndpoint != null && !ozoneEndpoint.trim().equalsIgnoreCase("")) {
            boolean isAcceptableOzone = false;
            for (String s : listOfAcceptableOzone) {
                // The match runs on the raw, untrimmed string, so a value with trailing spaces or
                // a trailing path or slash does not match any entry.
                if (ozoneEndpoint.endsWith(s)) {
                    isAcceptableOzone = true;
                    break;
                }
            }
            if (isAcceptableOzone) {
                this.ozoneEndpoint = ozoneEndpoint.trim();
                return true;
            } else {
                this.ozoneEndpoint = "unApprovedOzoneEndpoint";
                return false;
            }
        }
        return true;
    }
}
