/*
 * Defines the contract between the registration screen and its presenter: the presenter receives
 * the raw form values in one register call, and the view offers one callback per validation
 * failure, server outcome and progress state, so the presenter decides what to show and the view
 * decides how.
 */
package at.valvanix.amliebstenimmer.feature.registration;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RegistrationContract {

  interface Presenter extends BasePresenter<View> {
    void register(String anrede, String firstName, String surName, String email,
        String birthday, String password, String passwordConfirm, boolean acceptedPrivacyCondition, boolean acceptedAgbCondition, boolean acceptedNewsletter, boolean acceptedNewsletterGlutenFree);
  }

  interface View extends BaseView<Presenter> {
    void showEmptyAnredeError();

    void showEmptyFirstNameError();

    void showEmptySurNameError();

    void showEmptyEmailError();

    void showInvalidEmailError();

    void showEmptyBirthdayError();

    void showEmptyPasswordError();

    void showPasswordToShort();

    void showNotAcceptedPrivacyCondition();

    void showNotAcceptedAgbCondition();

    void showRegisterError(String error);

    void showRegistrationSuccess();

    void showProgress(boolean progress);

    void registeredAndLoggedIn(String token);

    void showEmptyPasswordConfirmError();

    void showPasswordsNotMatchError();

    void showUserAlreadyExistsError();
  }

  /**
   * Salutation words offered in the form; with source retention the annotation is gone at runtime,
   * but the constants stay usable, and the presenter codes gender by comparing against these same
   * words.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface Gender{
    String MALE = "Herr";
    String FEMALE = "Frau";
  }
}
