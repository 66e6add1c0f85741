/*
 * Read-only contract for an office record: identifier, name, address, and contact details as
 * strings.
 */
package at.valvanix.amliebstenimmer.domain.interfaces;

public interface DistributionOffice {

    String id();
    String name();
    String street();
    String zipcode();
    String city();
    String country();
    String phone();
    String fax();
    String mail();
}
