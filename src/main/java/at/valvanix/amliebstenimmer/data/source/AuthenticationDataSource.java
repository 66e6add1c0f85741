/*
 * Declares the asynchronous account operations: login yields a token string, getUser takes that
 * token and yields a UserItem, registration yields an Integer, and forgotPassword reports only
 * status.
 */
package at.valvanix.amliebstenimmer.data.source;

import at.valvanix.amliebstenimmer.data.ReschRepository;
import at.valvanix.amliebstenimmer.domain.interfaces.UserItem;

public interface AuthenticationDataSource {
    void login(String mail, String password, ReschRepository.OnSingleResult<String> callback);

    void getUser(String token, ReschRepository.OnSingleResult<UserItem> callback);

    void registerUser(String email, Integer gender, String firstname, String lastname, String password, String dob,
                      final ReschRepository.OnSingleResult<Integer> callback);

    void forgotPassword(String email, final ReschRepository.OnResult callback);
}
