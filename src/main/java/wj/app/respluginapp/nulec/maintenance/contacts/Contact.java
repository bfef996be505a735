/*
 * Mutable holder with no constructor arguments: every field is null until its setter runs, so a
 * contact whose phone was never set returns null from getPhone.
 */
package wj.app.respluginapp.nulec.maintenance.contacts;

/**
 * One phone-book contact as ContactsLoader reads it: the contact _ID (a numeric string), the
 * display name and the last non-empty phone number found for it.
 */
public class Contact {

    private String id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
