/*
 * Holds one term row and keeps a parent term and its child terms in step. Calling setChecked
 * writes the term's agreement value and notifies HIGH listeners and then LOW ones, each over a
 * copy of its list. A child registers itself as a listener of its parent, and its onCheckedChanged
 * unchecks and disables it when the parent is unchecked. Calling setEnabled notifies property
 * listeners, such as a bound row. onCleared drops every listener so the items can be released.
 */
package com.callalin.platform.ui.auth.terms.viewmodel;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the terms list: the term, its text (the prefix, then the title), whether it is
 * checked, and whether it can be checked. Checking writes the term's agreement (1, or 2 for shown
 * and not agreed). As the listener of its parent term, a child term can be checked only while the
 * parent is, and is unchecked with it.
 */
public class NUITermsRecyclerItem implements NUITermsCheckedChangeListener {
    public enum PropertyType { ENABLED, DESCRIPTION }

    public interface NUITermsPropertyChangeListener {
        void onPropertyChanged(NUITermsRecyclerItem item, PropertyType property);
    }

    public interface NUITermsItemClickListener {
        void onClickTerms(int termsID);

        void onClickSpannableText(String link);
    }

    private final NXToyTerm terms;
    private final CharSequence description;
    private boolean checked;
    private boolean enabled;
    private NUITermsItemClickListener termsItemClickListener;
    private final List<NUITermsCheckedChangeListener> highListeners = new ArrayList<>();
    private final List<NUITermsCheckedChangeListener> lowListeners = new ArrayList<>();
    private final List<NUITermsPropertyChangeListener> propertyListeners = new ArrayList<>();

    public NUITermsRecyclerItem(NXToyTerm terms, String prefix, boolean enabled) {
        this.terms = terms;
        // With an empty prefix, the description is the title alone. With prefix "a" and title "T",
        // it is "a T".
        this.description = prefix.isEmpty() ? terms.title : prefix + " " + terms.title;
        this.enabled = enabled;
    }

    public int getId() {
        return terms.termID;
    }

    public int getOptional() {
        return terms.optional;
    }

    public int getParentTermsID() {
        return terms.pTermsID;
    }

    public String getTypes() {
        return terms.type;
    }

    public CharSequence getDescription() {
        return description;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing and notifies no one, which ends a chain of parent
        // and child updates.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The term's agreement is written before any listener runs, so listeners read the updated
        // value.
        terms.isAgree = checked ? 1 : 2;
        // Each list is copied before the loop, so a listener can add or remove listeners while it
        // is being notified.
        for (NUITermsCheckedChangeListener listener : new ArrayList<>(highListeners)) {
            listener.onCheckedChanged(this, checked);
        }
        for (NUITermsCheckedChangeListener listener : new ArrayList<>(lowListeners)) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Listeners are notified even when the value has not changed.
        this.enabled = enabled;
        for (NUITermsPropertyChangeListener listener : new ArrayList<>(propertyListeners)) {
            listener.onPropertyChanged(this, PropertyType.ENABLED);
        }
    }

    public NUITermsItemClickListener getTermsItemClickListener() {
        return termsItemClickListener;
    }

    public void setTermsItemClickListener(NUITermsItemClickListener listener) {
        termsItemClickListener = listener;
    }

    /**
     * A listener added twice is notified twice. A single remove call takes out one entry from each
     * list.
     */
    public void addCheckedChangeListener(NUITermsCheckedChangeListener listener, Priority priority) {
        (priority == Priority.HIGH ? highListeners : lowListeners).add(listener);
    }

    public void removeCheckedChangeListener(NUITermsCheckedChangeListener listener) {
        highListeners.remove(listener);
        lowListeners.remove(listener);
    }

    public void addPropertyChangeListener(NUITermsPropertyChangeListener listener) {
        propertyListeners.add(listener);
    }

    public void removePropertyChangeListener(NUITermsPropertyChangeListener listener) {
        propertyListeners.remove(listener);
    }

    /** The parent term was checked or unchecked. */
    @Override
    public void onCheckedChanged(NUITermsRecyclerItem parent, boolean isChecked) {
        // When the parent is unchecked, this child is unchecked first, which notifies its own
        // listeners, and then disabled. When the parent is checked, the child is only enabled and
        // stays unchecked.
        if (!isChecked) {
            setChecked(false);
        }
        setEnabled(isChecked);
    }

    public void onCleared() {
        highListeners.clear();
        lowListeners.clear();
        propertyListeners.clear();
        termsItemClickListener = null;
    }
}
