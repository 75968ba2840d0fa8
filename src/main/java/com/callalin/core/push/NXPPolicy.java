package com.callalin.core.push;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy of the signed-in user, as the server lists it: its type (1 phone number, 2 email, 4 ad
 * push, 5 night push, 6 open API), its status (0 none, 1 on, 2 off), its title, the terms it is
 * linked to, and whether the user is to be told of turning it on or off.
 */
public class NXPPolicy {
    private int type;
    private int status;
    private String title = "";
    private List<NXToyTerm> termsList = new ArrayList<>();
    private int agreeToast;
    private int disagreeToast;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public List<NXToyTerm> getTermsList() {
        return termsList;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }

    public int isAgreeToast() {
        return agreeToast;
    }

    public int isDisagreeToast() {
        return disagreeToast;
    }
}
