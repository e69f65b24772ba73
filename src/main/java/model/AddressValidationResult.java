package model;

/**
 * What the address service said about an address: its DPV match code, whether it is a prison
 * address and passed the inmate check, and whether the user must correct it. A new result means
 * "validated, nothing to correct".
 */
public class AddressValidationResult {
    public String dpvMatchCode;
    public boolean isPrison;
    public boolean inmatePass;
    public boolean needsCorrection;
}
