package model;

/**
 * One facility address of the prison map list, with its print split settings.
 */
public final class AddressItem {
    public String address1;
    public String address2;
    public String facilityName;
    public String city;
    public String state;
    public String zip;
    public int printSplitCount = -1;
    public boolean inmatePass;
    public String printSizeBlock;
}
