/*
 * Text-only record with getters and setters for first and last name, postal code, country, phone
 * and address. categoryId, notes and isOtherAndActive can be set but have no getters in this
 * class. Nothing is checked, so any field stays null until its setter is called.
 */
package app.model;

/**
 * A record of text fields; OtherTransactions keeps one SMS transaction in it.
 */
public class UserProfile {
    private String firstName;
    private String lastName;
    /**
     * Postal code and phone are text, so leading zeros and a leading + stay as typed.
     */
    private String postalCode;
    private String country;
    private String phone;
    private String address;
    /**
     * When OtherTransactions uses this record, these three carry the SMS transaction's category,
     * note and flag.
     */
    private String categoryId;
    private String notes;
    private String isOtherAndActive;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setIsOtherAndActive(String isOtherAndActive) {
        this.isOtherAndActive = isOtherAndActive;
    }
}
