package com.callalin.core.session.model;

/**
 * One term of service the user is asked to agree to: its id, title, kind, how it is shown, and
 * whether it is agreed (1) or not (0).
 */
public class NXToyTerm {
    public enum ExposureType {
        DEFAULT, GDPR
    }

    public int termID;
    public String title;
    public int type;
    public ExposureType exposureType = ExposureType.DEFAULT;
    public int isAgree;
}
