/*
 * Describes one service attached to a user: its name, image URL, active or inactive status, and an
 * optional list of activation methods. parse fills the first three from SAX attributes, and
 * methods are then added one at a time. The two find methods search that list by type or by exact
 * class. User keeps lists of these and stores them as JSON.
 */
package com.zenveria.android.pieces.user;

import com.zenveria.android.pieces.ActivationMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class UserService {

    public static enum Status {

        ACTIVE, INACTIVE;

        /**
         * Matches case-insensitively; null or unknown text returns defaultStatus.
         */
        public static Status valueOf(String value, Status defaultStatus) {
            if ("active".equalsIgnoreCase(value)) {
                return ACTIVE;
            }
            else if ("inactive".equalsIgnoreCase(value)) {
                return INACTIVE;
            }

            return defaultStatus;
        }

    }


    private String name;
    private String imageUrl;
    private Status status;
    private List<ActivationMethod> activationMethods;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static UserService parse(Attributes attributes) {
        final UserService service = new UserService();
        service.name = attributes.getValue("name");
        service.imageUrl = attributes.getValue("imageUrl");
        // A missing or unrecognised status attribute becomes INACTIVE.
        service.status = Status.valueOf(attributes.getValue("status"), Status.INACTIVE);
        return service;
    }

    /**
     * Creates the list on the first add; duplicates are kept.
     */
    public void addActivationMethod(ActivationMethod method) {
        if (activationMethods == null) {
            activationMethods = new ArrayList<ActivationMethod>(2);
        }

        activationMethods.add(method);
    }

    /**
     * Returns an empty immutable list until a method has been added.
     */
    public List<ActivationMethod> getActivationMethods() {
        return activationMethods == null ? Collections.<ActivationMethod>emptyList() : activationMethods;
    }

    /**
     * Returns the first method whose type matches, or null when none does or the list is unset.
     */
    public ActivationMethod findActivationMethod(ActivationMethod.Type type) {
        if (activationMethods != null && activationMethods.size() > 0) {
            for (ActivationMethod activationMethod : activationMethods) {
                if (activationMethod.getType() == type) {
                    return activationMethod;
                }
            }
        }

        return null;
    }

    /**
     * Compares classes exactly, so a subclass of methodClass is not matched; the unchecked cast
     * holds because the classes were equal.
     */
    public <M extends ActivationMethod> M findActivationMethod(Class<M> methodClass) {
        if (activationMethods != null && activationMethods.size() > 0) {
            for (ActivationMethod method : activationMethods) {
                if (method.getClass() == methodClass) {
                    return (M) method;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "UserService[name=" + name + ",status=" + status +
                ",imageUrl=" + imageUrl + ",methods=" + activationMethods + "]";
    }

}
