/*
 * Holds the settings of one LDAP realm as a mutable bean, tagged "LdapRealm" through Jackson's
 * @JsonTypeName so Jackson can name the type when it writes type information. Values enter through
 * the setters or the two-argument constructor and leave through the getters; no method here checks
 * or combines them. equals and hashCode use the same thirteen connection and search settings, so
 * instances can sit in hash-based collections. toString reports the name, description and settings
 * with the bind password masked, while the user and group sets stay internal.
 */
package com.tibco.tea.agent.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This <code>LdapRealmConfig</code> class contains all the required details
 * for a LDAP realm.
 *
 */
@JsonTypeName("LdapRealm")
public class LdapRealmConfig implements RealmConfig {

    @JsonIgnore
    private final Set<String> users = new HashSet<String>();
    /**
     * Same rules as users: ignored by JSON, equals, hashCode and toString.
     */
    @JsonIgnore
    private final Set<String> groups = new HashSet<String>();

    /**
     * realmName and description are left out of equals and hashCode, so two configs that differ
     * only in name or description compare equal and hash alike.
     */
    private String realmName;
    private String description;

    /**
     * serverUrl, like every string setting here, is kept verbatim with no format check, and null
     * is allowed.
     */
    private String serverUrl;
    /**
     * Any int is stored as given, including zero or a negative value; nothing here checks the
     * range or fixes a unit.
     */
    private int searchTimeOut;

    /**
     * The bind credentials are held as plain strings, and getBindPassword returns the raw value;
     * only toString masks it.
     */
    private String bindUserDN;
    private String bindPassword;

    /**
     * The five group settings are opaque strings to this class, and each one takes part in equals
     * and hashCode.
     */
    private String groupIdAttribute;
    private String groupUsersAttribute;
    private String subGroupsAttribute;
    private String groupSearchBaseDN;
    private String groupSearchExpression;

    /**
     * The four user settings follow the same rules as the group settings above: stored as given
     * and compared null-safely.
     */
    private String userIdAttribute;
    private String userSearchBaseDN;
    private String userSearchExpression;
    private String userPasswordAttribute;

    /**
     * The no-argument constructor leaves every field at its default, so Jackson can create an
     * instance and then fill it through the setters.
     */
    public LdapRealmConfig() {
    }

    /**
     * Sets only the name and description; every LDAP setting stays null and searchTimeOut stays 0.
     */
    public LdapRealmConfig(String realmName, String description) {
        this.realmName = realmName;
        this.description = description;
    }

    /**
     * Renaming changes neither equals nor hashCode, so an instance already stored in a HashSet
     * stays reachable after this call.
     */
    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public String getRealmName() {
        return realmName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live set itself, not a copy, so any change made through the result changes this
     * object's state.
     */
    private Set<String> getUsers() {
        return users;
    }

    /**
     * Adds to the existing set rather than replacing it. Duplicates collapse, the result is true
     * only if the set grew, and a null collection throws NullPointerException.
     */
    private boolean setUsers(Collection<String> users) {
        return this.users.addAll(users);
    }

    private Set<String> getGroups() {
        return groups;
    }

    /**
     * Same merge rules as setUsers.
     */
    private boolean setGroups(Collection<String> groups) {
        return this.groups.addAll(groups);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Unlike the name and description setters, this setter and the other setters of compared
     * settings change hashCode, so mutating an instance while it is a key in a hash-based
     * collection can make it unreachable there.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getSearchTimeOut() {
        return searchTimeOut;
    }

    public void setSearchTimeOut(int searchTimeOut) {
        this.searchTimeOut = searchTimeOut;
    }

    public String getBindUserDN() {
        return bindUserDN;
    }

    public void setBindUserDN(String bindUserDN) {
        this.bindUserDN = bindUserDN;
    }

    /**
     * The getter hands out the unmasked password, so any caller that logs this value bypasses the
     * masking in toString.
     */
    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }

    public String getGroupIdAttribute() {
        return groupIdAttribute;
    }

    public void setGroupIdAttribute(String groupIdAttribute) {
        this.groupIdAttribute = groupIdAttribute;
    }

    public String getGroupUsersAttribute() {
        return groupUsersAttribute;
    }

    public void setGroupUsersAttribute(String groupUsersAttribute) {
        this.groupUsersAttribute = groupUsersAttribute;
    }

    public String getSubGroupsAttribute() {
        return subGroupsAttribute;
    }

    public void setSubGroupsAttribute(String subGroupsAttribute) {
        this.subGroupsAttribute = subGroupsAttribute;
    }

    public String getGroupSearchBaseDN() {
        return groupSearchBaseDN;
    }

    public void setGroupSearchBaseDN(String groupSearchBaseDN) {
        this.groupSearchBaseDN = groupSearchBaseDN;
    }

    public String getGroupSearchExpression() {
        return groupSearchExpression;
    }

    public void setGroupSearchExpression(String groupSearchExpression) {
        this.groupSearchExpression = groupSearchExpression;
    }

    public String getUserIdAttribute() {
        return userIdAttribute;
    }

    public void setUserIdAttribute(String userIdAttribute) {
        this.userIdAttribute = userIdAttribute;
    }

    public String getUserSearchBaseDN() {
        return userSearchBaseDN;
    }

    public void setUserSearchBaseDN(String userSearchBaseDN) {
        this.userSearchBaseDN = userSearchBaseDN;
    }

    public String getUserSearchExpression() {
        return userSearchExpression;
    }

    public void setUserSearchExpression(String userSearchExpression) {
        this.userSearchExpression = userSearchExpression;
    }

    public String getUserPasswordAttribute() {
        return userPasswordAttribute;
    }

    public void setUserPasswordAttribute(String userPasswordAttribute) {
        this.userPasswordAttribute = userPasswordAttribute;
    }

    /**
     * Must mix exactly the fields that equals compares, so a field added to one needs adding to
     * the other. A null field contributes 0, and the int arithmetic wraps on overflow without harm
     * to hashing.
     */
    @Override
    public int hashCode() {
        // With every string null and searchTimeOut 0, the result is 1 multiplied by 31 thirteen
        // times, wrapped to an int.
        final int prime = 31;
        int result = 1;
        // Worked example: with bindPassword "a" and everything else unset, this step gives 31*1+97
        // = 128, and the twelve later steps each only multiply by 31 before wrapping.
        result = prime * result
                + ((bindPassword == null) ? 0 : bindPassword.hashCode());
        result = prime * result
                + ((bindUserDN == null) ? 0 : bindUserDN.hashCode());
        result = prime * result
                + ((groupIdAttribute == null) ? 0 : groupIdAttribute.hashCode());
        result = prime * result
                + ((groupSearchBaseDN == null) ? 0 : groupSearchBaseDN.hashCode());
        result = prime
                * result
                + ((groupSearchExpression == null) ? 0 : groupSearchExpression
                        .hashCode());
        result = prime
                * result
                + ((groupUsersAttribute == null) ? 0 : groupUsersAttribute
                        .hashCode());
        // The int is added directly with no null check; for example, a timeout of 30 adds 30 at
        // this step.
        result = prime * result + searchTimeOut;
        result = prime * result
                + ((serverUrl == null) ? 0 : serverUrl.hashCode());
        result = prime
                * result
                + ((subGroupsAttribute == null) ? 0 : subGroupsAttribute.hashCode());
        result = prime * result
                + ((userIdAttribute == null) ? 0 : userIdAttribute.hashCode());
        result = prime
                * result
                + ((userPasswordAttribute == null) ? 0 : userPasswordAttribute
                        .hashCode());
        result = prime * result
                + ((userSearchBaseDN == null) ? 0 : userSearchBaseDN.hashCode());
        result = prime
                * result
                + ((userSearchExpression == null) ? 0 : userSearchExpression
                        .hashCode());
        // The field order above fixes the exact hash values; reordering it keeps the contract but
        // changes every result.
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early, so comparing an instance with itself never walks the
        // fields.
        if (this == obj) {
            return true;
        }
        // Returning false for null is what the equals contract requires, and it keeps
        // obj.getClass() below from throwing.
        if (obj == null) {
            return false;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // an LdapRealmConfig, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The class check above guarantees this cast cannot throw ClassCastException.
        LdapRealmConfig other = (LdapRealmConfig) obj;
        // Each string field is compared null-safely: two nulls match, and null never matches a
        // non-null value.
        if (bindPassword == null) {
            if (other.bindPassword != null) {
                return false;
            }
        }
        else if (!bindPassword.equals(other.bindPassword)) {
            return false;
        }
        if (bindUserDN == null) {
            if (other.bindUserDN != null) {
                return false;
            }
        }
        else if (!bindUserDN.equals(other.bindUserDN)) {
            return false;
        }
        if (groupIdAttribute == null) {
            if (other.groupIdAttribute != null) {
                return false;
            }
        }
        else if (!groupIdAttribute.equals(other.groupIdAttribute)) {
            return false;
        }
        if (groupSearchBaseDN == null) {
            if (other.groupSearchBaseDN != null) {
                return false;
            }
        }
        else if (!groupSearchBaseDN.equals(other.groupSearchBaseDN)) {
            return false;
        }
        if (groupSearchExpression == null) {
            if (other.groupSearchExpression != null) {
                return false;
            }
        }
        else if (!groupSearchExpression.equals(other.groupSearchExpression)) {
            return false;
        }
        if (groupUsersAttribute == null) {
            if (other.groupUsersAttribute != null) {
                return false;
            }
        }
        else if (!groupUsersAttribute.equals(other.groupUsersAttribute)) {
            return false;
        }
        // searchTimeOut is a primitive, so == is used here instead of a null-safe equals.
        if (searchTimeOut != other.searchTimeOut) {
            return false;
        }
        if (serverUrl == null) {
            if (other.serverUrl != null) {
                return false;
            }
        }
        else if (!serverUrl.equals(other.serverUrl)) {
            return false;
        }
        if (subGroupsAttribute == null) {
            if (other.subGroupsAttribute != null) {
                return false;
            }
        }
        else if (!subGroupsAttribute.equals(other.subGroupsAttribute)) {
            return false;
        }
        if (userIdAttribute == null) {
            if (other.userIdAttribute != null) {
                return false;
            }
        }
        else if (!userIdAttribute.equals(other.userIdAttribute)) {
            return false;
        }
        if (userPasswordAttribute == null) {
            if (other.userPasswordAttribute != null) {
                return false;
            }
        }
        else if (!userPasswordAttribute.equals(other.userPasswordAttribute)) {
            return false;
        }
        if (userSearchBaseDN == null) {
            if (other.userSearchBaseDN != null) {
                return false;
            }
        }
        else if (!userSearchBaseDN.equals(other.userSearchBaseDN)) {
            return false;
        }
        if (userSearchExpression == null) {
            if (other.userSearchExpression != null) {
                return false;
            }
        }
        else if (!userSearchExpression.equals(other.userSearchExpression)) {
            return false;
        }
        // Reaching here means all thirteen settings matched; for example, two configs whose only
        // set values are the same serverUrl and a timeout of 0 on both are equal.
        return true;
    }

    @Override
    public String toString() {
        // A null field appends the text "null", so unset settings show as null rather than being
        // left out.
        StringBuilder builder = new StringBuilder();
        // Prints realmName and description, which equals ignores, but not users or groups. The
        // bind password is masked.
        builder.append("LdapRealmConfig [realmName=").append(realmName)
                .append(", description=").append(description)
                .append(", serverUrl=").append(serverUrl)
                .append(", searchTimeOut=").append(searchTimeOut)
                .append(", bindUserDN=").append(bindUserDN)
                .append(", bindPassword=").append(bindPassword == null ? null : "****")
                .append(", groupIdAttribute=").append(groupIdAttribute)
                .append(", groupUsersAttribute=").append(groupUsersAttribute)
                .append(", subGroupsAttribute=").append(subGroupsAttribute)
                .append(", groupSearchBaseDN=").append(groupSearchBaseDN)
                .append(", groupSearchExpression=")
                .append(groupSearchExpression).append(", userIdAttribute=")
                .append(userIdAttribute).append(", userSearchBaseDN=")
                .append(userSearchBaseDN).append(", userSearchExpression=")
                .append(userSearchExpression)
                .append(", userPasswordAttribute=")
                .append(userPasswordAttribute).append("]");
        // A set password prints as four asterisks whatever its length, so "secret" and "x" look
        // the same, and an unset one prints as null.
        return builder.toString();
    }

}
