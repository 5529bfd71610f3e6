package jp.co.elviro.rtoaster.api.beans;

import java.net.URI;

/**
 * Immutable holder of account ID, member and location. Only the three-argument constructor can
 * build it.
 */
public final class RtoasterBasicData {

    /*
     * Fields
     */
    private String accountId;

    /** User identifier */
    private String member;

    private URI location;

    /*
     * Constructors
     */
    @SuppressWarnings("unused")
    private RtoasterBasicData() {
        // Disable default constructor
    }

    /**
     * 
     * @param accountId
     *            An account ID.
     * @param member
     *            A member ID, may be null.
     * @param location
     *            Current location.
     */
    public RtoasterBasicData(final String accountId, final String member, final URI location) {
        // Fields are assigned as passed. Member may be null, and getMember then returns null.
        this.accountId = accountId;
        this.member = member;
        this.location = location;
    }

    /*
     * Public Methods
     */

    /**
     * @return the accountId
     */
    public String getAccountId() {
        return this.accountId;
    }

    /**
     * @return the member
     */
    public String getMember() {
        return this.member;
    }

    /**
     * @return the location
     */
    public URI getLocation() {
        return this.location;
    }
}
