package com.callalin.core.session.model;

/**
 * One term of service the user is asked to agree to: its id, title, kinds (such as "parentaliv"),
 * whether it may be left unagreed (optional 1), the term it belongs under (pTermsID), how it is
 * shown, and whether it is agreed (1) or not (0).
 */
public class NXToyTerm {
    public enum ExposureType {
        DEFAULT, GDPR
    }

    public int termID;
    public String title;
    public String type;
    public int optional;
    public int pTermsID;
    public ExposureType exposureType = ExposureType.DEFAULT;
    public int isAgree;
}
