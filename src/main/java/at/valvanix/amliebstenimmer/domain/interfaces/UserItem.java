/*
 * Read-only contract for a user: names, email, gender, tour date, store, and linked office.
 */
package at.valvanix.amliebstenimmer.domain.interfaces;

public interface UserItem {

    DistributionOffice distributionOffice();

    String firstName();

    String lastName();

    String email();

    String gender();

    String nextTourDate();

    int storeId();
}
